/*
 * Applet that draws each task as a bar in a single row. Each bar starts at its scaled start time
 * and is as wide as its scaled duration; the row sits a quarter of the panel height down and is a
 * quarter high. The constructors scale by 20 or by a given factor and record in max the rightmost
 * bar end in pixels.
 */
package de.fendedor.first.cs;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

import javax.swing.JApplet;

public class Bars extends JApplet {

  public int max;

  int length;
  int[] start;
  int[] duration;
  Color color[];

  /**
   * Same as the factor constructor with a factor of 20: start 3 and duration 2 give a bar from x =
   * 60 to 100.
   */
  public Bars (int[] start1, int[] duration1, Color[] color1) {
    length = start1.length;
    start = new int[length];
    duration = new int[length];
    color = new Color[length];
    max = 0; 
    for (int i = 0; i < length; i++) {
      start[i] = 20 * start1[i];
      duration[i] = 20 * duration1[i];
      color[i] = color1[i];
      if (max < (start[i] + duration[i])) max = start[i] + duration[i];
    }
  }

  public Bars (int factor, int[] start1, int[] duration1, Color[] color1) {
    length = start1.length;
    start = new int[length];
    duration = new int[length];
    color = new Color[length];
    max = 0; 
    for (int i = 0; i < length; i++) {
      start[i] = factor * start1[i];
      duration[i] = factor * duration1[i];
      color[i] = color1[i];
      if (max < (start[i] + duration[i])) max = start[i] + duration[i];
    }
    
  } 
  
  public void init() {
    setBackground(Color.white);
  }
    public void paint(Graphics g) {
      final Graphics2D g2 = (Graphics2D) g;

    Dimension d = this.getSize();
    int boxWidth = d.width;
    int boxHeight = d.height / 4;
    
    for (int i = 0; i < length; i++) {
    g2.setPaint(Color.black);
    // Each bar is outlined in black first and then filled with the task's colour on the same
    // rectangle.
    g2.draw(new Rectangle2D.Double(start[i], boxHeight, duration[i], boxHeight));
    g2.setPaint(color[i]);
    g2.fill(new Rectangle2D.Double(start[i], boxHeight, duration[i], boxHeight));
    }

    }
}
