/*
 * Swing demo that places n unit tasks on an n by n grid. Start times are non-decreasing, a
 * cumulative resource limit is applied where the solver supports it, and no two rectangles may
 * overlap. start() labels all variables in turn and repaints after each solution with a short
 * pause, and paintComponent draws whichever rectangles are instantiated.
 */
package de.fendedor.first.fd.example;

import de.fendedor.first.fd.Labeling;
import de.fendedor.first.fd.Rect;
import de.fendedor.first.fd.ScheduleSolver;
import de.fendedor.first.fd.Solver;
import de.fendedor.first.fd.Var;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * A simple scheduling problem where rectangles (tasks) must not overlap.
 **/
public class Schedule extends JPanel {
    /**
     * Pixel size of one grid unit.
     */
    static final int WIDTH = 30;

    Solver s;

    Dimension prefSize;

    Rect[] rects;

    /**
     * Labeling order: limit first, then x, y, width and height for each task.
     */
    Vector vars;

    // just to see the x coordinates
    Var[] starts;

    Var[] durations;

    Var[] resources;

    Var limit;

    public String toString() {
	String s = limit.toString();
	for (int i = 0; i < rects.length; i++)
	    s += " " + rects[i].toString();
	return s;
    }

    Schedule(ScheduleSolver s, int n) {
	this.s = s;

	// n+1 units per side; for example, n = 4 gives 150 by 150 pixels.
	prefSize = new Dimension(WIDTH * (n + 1), WIDTH * (n + 1));

	rects = new Rect[n];
	vars = new Vector();

	starts = new Var[n];
	durations = new Var[n];
	resources = new Var[n];

	limit = s.newVar(1, n);
	vars.add(limit);

	for (int i = 0; i < n; i++) {
	    // Range 0..n-1 keeps each unit rectangle inside the drawn area.
	    Var xv = s.newVar(0, n - 1);
	    vars.add(xv);
	    starts[i] = xv;

	    Var yv = s.newVar(0, n - 1);
	    vars.add(yv);

	    // Width and height are fixed at 1, so every task is a unit square.
	    Var wv = s.newVar(1, 1);
	    vars.add(wv);
	    durations[i] = wv;

	    Var hv = s.newVar(1, 1);
	    vars.add(hv);
	    resources[i] = hv;

	    rects[i] = s.newRect(xv, yv, wv, hv);

	    // Ordering the starts removes orderings that only swap identical tasks.
	    if (i > 0)
		s.leq(starts[i - 1], starts[i]);
	}
	// Prints the domains before cumulative and disjoint are posted.
	System.out.println(this);

	try {
	    s.cumulative(starts, durations, resources, limit);
	} catch (UnsupportedOperationException ex) {
	    // The fallback posts only the trivial limit == limit, so limit stays unconstrained by the
	    // tasks.
	    s.eq(limit, limit);

	    System.err.println(ex.toString() + " (Does not really matter.)");
	}

	s.disjoint(rects);
    }

    /**
     * It is synchronized because wait requires holding this object's monitor.
     */
    synchronized void start() {
	// Pause between solutions shrinks quickly with the problem size
	int time = starts.length;
	// For example, n = 2 gives 2000/4 = 500, plus 1 = 501 ms, and n = 3 gives 74+1 = 75 ms; the +1
	// avoids wait(0), which waits indefinitely.
	int sleepTime = (int) Math.round(2000 / Math.pow(time, time)) + 1;

	Labeling l = s.newLabeling(vars);
	while (l.nextSolution()) {
	    System.out.println(Schedule.this);
	    repaint();
	    try {
		// wait serves only as a timed pause, and interruptions are ignored.
		wait(sleepTime);
	    } catch (Exception is) {
	    }
	}
    }

    public Dimension getPreferredSize() {
	return prefSize;
    }

    /**
     * Twelve colours, indexed by task number and repeated from the thirteenth task.
     */
    Color[] cols = { new Color(1.0f, 0.0f, 0.0f), new Color(0.0f, 1.0f, 0.0f), new Color(0.0f, 0.0f, 1.0f),
	    new Color(0.0f, 1.0f, 1.0f), new Color(1.0f, 0.0f, 1.0f), new Color(1.0f, 1.0f, 0.0f),
	    new Color(0.6f, 0.0f, 0.0f), new Color(0.0f, 0.6f, 0.0f), new Color(0.0f, 0.0f, 0.6f),
	    new Color(0.0f, 0.6f, 0.6f), new Color(0.6f, 0.0f, 0.6f), new Color(0.6f, 0.6f, 0.0f), };

    /**
     * getVal throws while a variable is undetermined, which ends drawing at the first such
     * rectangle.
     */
    public void paintComponent(Graphics g) {
	super.paintComponent(g);
	try {
	    for (int i = 0; i < rects.length; i++) {
		// The colours cycle every 12 tasks.
		g.setColor(cols[i % cols.length]);
		g.fillRect(WIDTH * rects[i].getX().getVal(), WIDTH * rects[i].getY().getVal(),
			WIDTH * rects[i].getW().getVal(), WIDTH * rects[i].getH().getVal());
	    }
	} catch (Exception ex) {
	}
    }

    public static void main(String[] args) throws Exception {
	// args[0] names a ScheduleSolver class, and args[1] gives the task count.
	ScheduleSolver s = (ScheduleSolver) Class.forName(args[0]).newInstance();
	Schedule sched = new Schedule(s, Integer.parseInt(args[1]));
	JFrame f = new JFrame("Schedule");
	f.addWindowListener(new WindowAdapter() {
	    public void windowClosing(WindowEvent e) {
		// Exiting the JVM also stops the search loop running in start.
		System.exit(0);
	    }
	});

	Container contentPane = f.getContentPane();
	contentPane.setLayout(new BoxLayout(contentPane, BoxLayout.Y_AXIS));

	contentPane.add(sched);

	f.pack();
	f.setVisible(true);

	// The search runs on the main thread, and repaint only schedules drawing on the Swing thread.
	sched.start();
    }
}
