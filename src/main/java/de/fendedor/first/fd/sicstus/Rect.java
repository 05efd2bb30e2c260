/*
 * Holds a rectangle's x, y, width and height variables. The sicstus solver converts it into an
 * r(X, W, Y, H) Prolog term, and toString prints the four values in constructor order.
 */
package de.fendedor.first.fd.sicstus;

public class Rect implements de.fendedor.first.fd.Rect {
  private de.fendedor.first.fd.Var x, y, w, h;
  Rect(de.fendedor.first.fd.Var x, de.fendedor.first.fd.Var y,
			de.fendedor.first.fd.Var w, de.fendedor.first.fd.Var h) {
	this.x = x;
	this.y = y;
	this.w = w;
	this.h = h;
  }
  public de.fendedor.first.fd.Var getX(){return x;}
  public de.fendedor.first.fd.Var getY(){return y;}
  public de.fendedor.first.fd.Var getW(){return w;}
  public de.fendedor.first.fd.Var getH(){return h;}

  public String toString() {
	return "[ " + x + "," + y + "," + w + "," + h + " ]"; 
  }
}
