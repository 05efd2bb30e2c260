/*
 * Prints a load notice, then a divisibility score for each of 9 down to 0.
 */
package example;

public class Simple {
	
	static {
		System.out.println("Simple loaded");
	}
	
	public static Simple simple;

	public static void main(String[] args) {
		
		simple = new Simple();
		
		int i = 10;
		while (i-->0) {
			count(i);
		}
		
	}
	
	public static void count(int i) {
		int b = 0;
		if (i%2 == 0) {
			b = 2;
		}
		if (i%3 == 0) {
			// Adds to the even bonus, so 6 prints 5.
			b = b + 3;
		}
		System.out.println(b);
	}
}
