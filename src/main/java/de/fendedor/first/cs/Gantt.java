/*
 * An applet that draws one bar per cell of a start/duration grid and labels the latest end time as
 * the makespan. Both constructors scale starts and durations by f. The second constructor takes
 * each start from the min of a variable. paint stacks the rows vertically.
 */
package de.fendedor.first.cs;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;

import javax.swing.JApplet;

 // applet that draws a gantt-chart

public class Gantt extends JApplet
{
    public int max;
    public int fac;
    int row, col;
    int [][] start;
    int [][] duration;
    Color [][] color;

    public Gantt (int f, int [][] s, int [][] d, Color [][] colors)
    {
	// Vertical unit: with f=2, fac is 40, so row 1 is drawn at y=80 with height 40.
	fac = 20*f;
	row = s.length;
	// Every row is read using the first row's length.
	col = s[0].length;
	start = new int [row][col];
	duration = new int [row][col];
	color = new Color [row][col];
	max = 0;
	for (int r=0;r<row;r++)
	    for (int c=0;c<col;c++) {
		start[r][c] = f*s[r][c];
		duration[r][c] = f*d[r][c];
		color[r][c] = colors[r][c];
		// max tracks the largest scaled start+duration; with f=1, a start of 3 and a duration of 4
		// give 7.
		if (max < start[r][c]+duration[r][c])
		    max = start[r][c]+duration[r][c];
	    }
    }

    public Gantt (int f, Variable [][] s, int [][] d, Color [][] colors)
    {
	fac = 20*f;
	row = s.length;
	col = s[0].length;
	start = new int [row][col];
	duration = new int [row][col];
	color = new Color [row][col];
	max = 0;
	for (int r=0;r<row;r++)
	    for (int c=0;c<col;c++) {
		start[r][c] = f*s[r][c].min();
		duration[r][c] = f*d[r][c];
		color[r][c] = colors[r][c];
		if (max < start[r][c]+duration[r][c])
		    max = start[r][c]+duration[r][c];
	    }
    }

    public void init() 
    {
        setBackground(Color.white);
    }

    public void paint(Graphics g) 
    {
        Graphics2D g2d = (Graphics2D) g;
	int r, c;

	for (r=0;r<row;r++)
	    for (c=0;c<col;c++) {
		// Row r sits at y=2*r*fac with height fac, which leaves a one-bar gap between rows.
		Shape rectangle = 
		    new Rectangle2D.Double(start[r][c], 2*r*fac, 
					   duration[r][c], 1*fac);
		g2d.setPaint(color[r][c]);
		g2d.fill(rectangle);
		g2d.setPaint(Color.black);
		g2d.draw(rectangle);
	    }
	g2d.setPaint(Color.black);
	// After the loop r equals row, so the label lands in the slot below the last bar.
	g2d.drawString("makespan: "+max, 0, 2*r*fac);
    }
}
