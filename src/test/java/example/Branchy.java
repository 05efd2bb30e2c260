package example;

/** Input for the branch probe tests: compound conditions that share a target, and a switch. */
public class Branchy {

	static int classify(int a, int b) {
		if (a > 0 && b > a) {
			return 1;
		}
		if (a < 0 || b < 0) {
			return -1;
		}
		return 0;
	}

	static int name(int day) {
		switch (day) {
		case 1:
			return 10;
		case 2:
			return 20;
		default:
			return 0;
		}
	}

	public static void main(String[] args) {
		System.out.println(classify(1, 2));
		System.out.println(classify(2, 1));
		System.out.println(classify(-1, 5));
		System.out.println(classify(0, 0));
		System.out.println(name(1));
		System.out.println(name(3));
	}
}
