/*
 * Swing front end that loads a text file of square-packing problems, lets the user pick one and a
 * side length for the enclosing square, then builds and solves the packing with a ScheduleSolver
 * chosen by class name and draws the placed squares. Opening a file fills the problem list.
 * Clicking a problem parses its reference and minimum side. The start button reads the slider,
 * loads a solver, rebuilds the rectangles and limit from the file, posts constraints, labels once
 * and opens a result window. These steps share the fields file, problemRef, minSize, rects and
 * limit, so each step depends on the ones before it.
 */
package de.fendedor.first.fd.example;

import de.fendedor.first.fd.Rect;
import de.fendedor.first.fd.ScheduleSolver;
import de.fendedor.first.fd.UninstantiatedException;
import de.fendedor.first.fd.Var;
import de.fendedor.first.fd.sicstus.Solver;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;

public class SquarePlacement {

    /** Selected Board file */
    File file;

    /** Problem reference */
    private int problemRef;

    /** Problem Names */
    Vector problemNames;

    /** Limit for packing */
    private Var limit;


    SquarePlacement() {
        final JList problemList = new JList();

        final JSlider sqSize = new JSlider();

        JButton button = new JButton("start");

        final JFrame frame = new JFrame("Perfect Square Placement");

        frame.addWindowListener(new WindowAdapter() {
            // Closing the window ends the process with status 0, whereas the exit menu item uses
            // status 1.
            public void windowClosing(WindowEvent e) {
                System.exit(0);
            }
        });

        // Browser container

        JMenuBar menu = new JMenuBar();
        JMenu fileMenu = new JMenu("File");
        menu.add(fileMenu);
        JMenuItem openMenuItem = new JMenuItem("open file");
        fileMenu.add(openMenuItem);
        openMenuItem.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent event) {
                    JFileChooser chooser = new JFileChooser("home/user/POOC/benchmarks/squares_data");
                    int n = chooser.showOpenDialog(frame);
                    // Only an approved choice replaces the file and the list; cancelling keeps the
                    // previous state.
                    if (n == JFileChooser.APPROVE_OPTION) {
                        setFile(chooser.getSelectedFile());
						getProblems(file);
                        // Names come from the first field of each line, and the list stays
                        // disabled until a file has been loaded.
                        problemList.setListData(problemNames);
                        problemList.updateUI();
                        problemList.setEnabled(true);
                    }
                }
            });

        JMenuItem exitMenuItem = new JMenuItem("exit");
        fileMenu.add(exitMenuItem);
        exitMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                System.exit(1);
            }
        });
        // Problem container
        problemList.setEnabled(false);
        problemList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        problemList.addMouseListener(new MouseAdapter() {
                public void mouseClicked(MouseEvent e) {
                    // A double click also delivers a first event with count 1, so it is handled
                    // here too.
                    if (e.getClickCount()==1) {
                        String pname = (String) problemList.getSelectedValue();
                        setProblem(pname);
						// readLimit stores the problem's minimum side in minSize, which the slider
						// setup below depends on.
						readLimit(file, pname);
						// The slider spans minSize to three times minSize, with labels every
						// minSize; for minSize 10 that is 10 to 30 with labels at 10, 20 and 30.
						sqSize.setMinimum(minSize);
						sqSize.setMaximum(3*minSize);
						sqSize.setLabelTable(sqSize.createStandardLabels(minSize));
						sqSize.setPaintLabels(true);
						sqSize.setEnabled(true);
						sqSize.updateUI();
						// Start is enabled only after a problem is chosen, so problemRef and
						// minSize are set before any solve.
						button.setEnabled(true);
                    }
                }
            });
        problemList.setVisibleRowCount(5);
        JScrollPane problemSel = new JScrollPane(problemList);
		JPanel problemFrame = new JPanel();
		problemFrame.setLayout(new BorderLayout());
		problemFrame.add(new JLabel("Select a problem"), BorderLayout.NORTH);
		problemFrame.add(problemSel, BorderLayout.CENTER);

		// Square size selection
		sqSize.setEnabled(false);
		JPanel sqSizeFrame = new JPanel();
		sqSizeFrame.setLayout(new BorderLayout());
		sqSizeFrame.add(new JLabel("Select size of large square"), BorderLayout.NORTH);
		sqSizeFrame.add(sqSize, BorderLayout.CENTER);

		// Solver selection
		JTextField solverText = new JTextField("de.fendedor.first.fd.sicstus.Solver", 20);
		JPanel solverFrame = new JPanel(new BorderLayout());
		solverFrame.add(new JLabel("POOC interface of solver to use:"), BorderLayout.NORTH);
		solverFrame.add(solverText, BorderLayout.CENTER);

		// Start button
		button.setEnabled(false);
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				// Set size of large square
				minSize = sqSize.getValue();
				// Read solver
				ScheduleSolver solver = readSolver(frame, solverText.getText());
				// Read data file
				readDataFile(problemRef,solver);
				// The order matters: readDataFile must run first because it creates rects and
				// limit with this same solver, and showResult reads their solved values
				// afterwards.
				solveProblem(solver);
				showResult(frame);
				solver = null;
			}
		});

		frame.getContentPane().setLayout(new BorderLayout());
		JPanel selectFrame = new JPanel(new GridLayout(1,2));
		JPanel controlFrame = new JPanel(new GridLayout(2,1));

		// GridLayout ignores the BorderLayout constraints, so the rows fill in add order: slider
		// on top, solver field below.
		controlFrame.add(sqSizeFrame, BorderLayout.NORTH);
		controlFrame.add(solverFrame, BorderLayout.CENTER);

		selectFrame.add(problemFrame);
		selectFrame.add(controlFrame);
		frame.getContentPane().add(selectFrame, BorderLayout.CENTER);
		frame.getContentPane().add(button, BorderLayout.SOUTH);
        frame.getContentPane().add(menu, BorderLayout.NORTH);
        frame.pack();
        frame.setVisible(true);
    }

    private ScheduleSolver readSolver(JFrame f, String solverClass) {
		ScheduleSolver solver = null;
		try {
			// Any failure here, including a class that is not a ScheduleSolver, falls back to the
			// sicstus Solver. If that fails too, the program quits.
			solver = (ScheduleSolver) Class.forName(solverClass).newInstance();
		} catch (Exception e1) {
			JOptionPane.showMessageDialog(f, "Specified solver not found, using sicstus", "Error", JOptionPane.ERROR_MESSAGE);
			try {
				solver = new Solver();
			} catch (Exception e2) {
				System.out.println("No solver found, Quitting");
				System.exit(1);
			}
		}
		return solver;
    }

    private void solveProblem(ScheduleSolver solver) {
		// Disjunct constraints
		solver.disjoint(rects);
		// Cumulative constraints
		solver.cumulative(getVars(1,rects), getVars(3,rects), getVars(4,rects), limit);
		// Like the x line above, this caps the total extent stacked across any cut at limit, here
		// with y starts, heights as durations and widths as resource use.
		solver.cumulative(getVars(2,rects), getVars(4,rects), getVars(3,rects), limit);
		// Symmetry-breaking constraint
		solver.geq(rects[0].getX(), rects[rects.length-1].getX());
		// Together with the line above, the first square's x and y may not be smaller than the
		// last square's.
		solver.geq(rects[0].getY(), rects[rects.length-1].getY());

		System.out.println("Starting Labeling... ");
		long t0_diff = System.currentTimeMillis();
		// Labels x, y, w and h of every square, starting with the last square, and asks for the
		// first solution only.
		solver.newLabeling(getVars(5,rects)).nextSolution();
		System.out.println("Finished Labeling after " + (System.currentTimeMillis() - t0_diff) + " msec");
	}

    private void showResult(JFrame f) {
		JFrame r = new JFrame("Result");
		// limit was created with equal bounds, so its maximum is the chosen side, which becomes
		// the panel's size in pixels.
		ResultPanel rpanel = new ResultPanel(this,limit.getMax());
		r.getContentPane().add(rpanel);
		r.pack();
		r.setVisible(true);
	}

    /** this class is in charge of displaying the result as computed by the solver
     *
     * uses fillRect to display the packing of the squares
     *
     */
    private static class ResultPanel extends JPanel {
		public ResultPanel(SquarePlacement sp, int size_limit) {
			owner = sp;
			this.size = size_limit;
		}

		// Displaying result
		public Dimension getPreferredSize() {
			// One unit of length is drawn as one pixel.
			return new Dimension(size, size);
		}

		public void paintComponent(Graphics g) {
			super.paintComponent(g);
			// Colours are drawn fresh on each repaint, so a square's colour changes whenever the
			// window is redrawn.
			Random rnd = new Random();
			for (int i=0; i<owner.rects.length; i++) {
				g.setColor(new Color(rnd.nextInt(256), rnd.nextInt(256), rnd.nextInt(256)));
				try {
					// Each square is filled from its top-left corner (x, y) with width w and
					// height h; a square whose variable has no value is reported and skipped.
					g.fillRect(owner.rects[i].getX().getVal(), owner.rects[i].getY().getVal(), owner.rects[i].getW().getVal(), owner.rects[i].getH().getVal());
				} catch (UninstantiatedException e2) {
					System.out.println("Error in printing result: Variable uninstantiated");
				}
			}
		}

		private final SquarePlacement owner;
		int size;

    }

    // Methods for problem selection

    private void setFile(File f) {
		file = f;
	}

    final void setProblem(String pref) {
		// The list entry must be the integer reference; readDataFile later uses it to locate the
		// problem's line.
		problemRef = Integer.parseInt(pref);
	}

    private void getProblems(File nf) {
		FileInputStream ins = null;
		try {
			problemNames = new Vector();
			ins = new FileInputStream(nf);
			// The buffer is sized from available() and filled with one read, and the bytes are
			// decoded with the platform default charset.
			byte[] name = new byte[ins.available()];
			ins.read(name);
			String sname = new String(name);
			int pos = 0;
			int nextpos = 0;
			// Each pass takes the text from the line start up to the next comma as a name, then
			// moves pos just past the next newline; for "3,2,5,[...]\n4,..." this yields "3" and
			// then "4".
			while (pos>=0 && nextpos >=0) {
				nextpos = sname.indexOf(",", pos);
				if (nextpos>0) {
					problemNames.add(sname.substring(pos,nextpos));
					pos = sname.indexOf("\n", pos);
					// no further line: pos stays negative and ends the loop
					if (pos>=0) {
						pos++;
					}
				}
			}
			ins.close();
		} catch (IOException e2) {
			JOptionPane.showMessageDialog(null,"Wrong file format, quitting");
			System.exit(1);
		}
	}

    // Read-In for dimension of large square
    final void readLimit(File nf, String problem) {
		FileInputStream ins = null;
		try {
			ins = new FileInputStream(nf);

			byte[] name = new byte[ins.available()];
			ins.read(name);
			String sname = new String(name);
			String pName = problem;
			int pint = Integer.parseInt(pName);
			// This finds the line that starts with the reference after a newline, skips two commas
			// and starts after the second; for "\n7,3,10,[5,3,2]" cref points at 10, which becomes
			// minSize.
			int cref = sname.indexOf(",",sname.indexOf(",", sname.indexOf("\n"+pint+",") ) +1) +1;
			minSize = Integer.parseInt(sname.substring(cref,sname.indexOf(",", cref)));
			ins.close();
		} catch (IOException e2) {
			JOptionPane.showMessageDialog(null,"Wrong file format, quitting");
			System.exit(1);
		}
	}

    // Extract variables from rectangles

    private Var[] getVars(int mode, Rect[] rect) {
		Var[] vars;
		// Mode 5 returns x, y, w and h of all squares, walking rects backwards; for three squares
		// the order is x2 y2 w2 h2, then x1 to h1, then x0 to h0.
		if (mode==5) {
			vars = new Var[rect.length*4];
			int pos = 0;
			for (int i=rect.length-1; i>=0; i--) {
				vars[pos++] = rect[i].getX();
				vars[pos++] = rect[i].getY();
				vars[pos++] = rect[i].getW();
				vars[pos++] = rect[i].getH();
			}
			return vars;
		}
		// Modes 1 to 4 pick x, y, w or h of each square in rects order; any other mode leaves
		// every entry null.
		vars = new Var[rect.length];
		for (int i=0; i<rect.length; i++) {
			if (mode==1) { vars[i] = rect[i].getX(); }
			if (mode==2) { vars[i] = rect[i].getY(); }
			if (mode==3) { vars[i] = rect[i].getW(); }
			if (mode==4) { vars[i] = rect[i].getH(); }
		}
		return vars;
	}


    /**
     * This is the side of the enclosing square: first the third field of the chosen line, then
     * replaced by the slider value on start. readDataFile bounds every coordinate with it.
     */
    int minSize = 0;

    /**
     * Holds one rectangle per square in file order; it is rebuilt on each start and read by
     * ResultPanel when painting.
     */
    private Rect[] rects;


    // Methods for data input

    private void readDataFile(int selRef, ScheduleSolver solver) {
		FileInputStream ins = null;
		try {
			ins = new FileInputStream(file);
			byte[] name = new byte[ins.available()];
			ins.read(name);
			String sname = new String(name);

			// Length

			int pos = sname.indexOf("\n"+selRef+",");
			// pos2 marks the closing bracket of this problem's size list and bounds the last size.
			int pos2 = sname.indexOf("]", pos);
			int pos3 = sname.indexOf(",", pos) +1;
			// The second field of the line gives the number of squares; for "\n7,3,10,[5,3,2]"
			// jobNum is 3.
			int jobNum = Integer.parseInt(sname.substring(pos3,sname.indexOf(",", pos3)));

			rects = new Rect[jobNum];
			// limit is fixed to the chosen side, so the cumulative constraints cap the stacked
			// extent at exactly that side.
			limit = solver.newVar(minSize, minSize);

			// Interval borders
			pos3 = sname.indexOf("[", pos) +1;
			int pos4 = 0;
			int j=0;

			// squares
			for (int i=0; i<jobNum; i++) {
				pos4 = sname.indexOf(",", pos3);
				// The last size ends at "]" rather than a comma. For example, "[50,42]" yields 50,
				// then 42. On the last line of a file no comma follows at all.
				pos4 = pos4 < 0 ? pos2 : min(pos4,pos2);
				j = Integer.parseInt(sname.substring(pos3,pos4));
				// A square of side j may start anywhere from 0 to minSize - j, so it stays inside;
				// with minSize 10 and j 5, x ranges from 0 to 5.
				Var xv = solver.newVar(0, minSize-j);
				Var yv = solver.newVar(0, minSize-j);
				// Width and height are fixed to j, so the search only has positions to choose.
				Var wv = solver.newVar(j,j);
				Var hv = solver.newVar(j,j);
				rects[i] = solver.newRect(xv, yv, wv, hv);
				// This skips the separator; after the last size it points past the bracket, which
				// is not read again.
				pos3 = pos4+1;
			}

			ins.close();
		} catch (IOException e2) {
			JOptionPane.showMessageDialog(null,"Wrong file format, quitting");
			System.exit(1);
		}
	}


    private static int min(int int1, int int2) {
		if (int1<=int2) {
			return int1;
		} else {
			return int2;
		}
	}


    /**
     * Building the object creates and shows the window, and the Swing event thread keeps the
     * program running after main returns.
     */
    public static void main(String[] args) throws Exception {
		SquarePlacement sp = new SquarePlacement();
    }

}
