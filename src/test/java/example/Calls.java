package example;

/**
 * Input for the call and entry probe tests, in a class that is not public: calls that return a
 * long, a double and null, a call whose argument is a condition, and null arguments.
 */
class Calls {
	static long twice(long x) {
		return 2 * x;
	}

	static String pick(boolean zero) {
		return zero ? "zero" : null;
	}

	static void show(String s, Object o) {
		System.out.println(s);
	}

	public static void main(String[] args) {
		int n = args.length;
		System.out.println(twice(21) + Math.sqrt(4.0));
		show(pick(n == 0), null);
		show(pick(n != 0), null);
	}
}
