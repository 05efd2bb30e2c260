package example;

/** Input for the branch probe tests: two jumps of one kind on one line, and a nested call. */
public class Nested {

	static int both(int a, int b) {
		if (a > 0 && b > 0) {
			return 1;
		}
		return 0;
	}

	static int outer(int a) {
		if (a < 0) {
			a = -a;
		}
		int r = both(a, a);
		if (r == 0) {
			return -1;
		}
		return r;
	}

	public static void main(String[] args) {
		System.out.println(both(1, 1));
		System.out.println(both(1, 0));
		System.out.println(both(0, 1));
		System.out.println(outer(1));
	}
}
