package example;

import java.util.function.IntSupplier;

/**
 * Input for the instrumenter tests, compiled by javac 17 as it is: string concatenation
 * (invokedynamic), a lambda, an inner class reading a private field (nest members), and a
 * subclass of another class in the same folder.
 */
public class Modern {
	private int secret = 41;

	class Inner {
		int reveal() {
			return secret + 1;
		}
	}

	static class Base {
		int size() {
			return 2;
		}
	}

	static class Sub extends Base {
		int size() {
			return super.size() + 1;
		}
	}

	public static void main(String[] args) {
		Modern m = new Modern();
		IntSupplier s = () -> m.new Inner().reveal();
		Base b = args.length > 0 ? new Base() : new Sub();
		System.out.println("answer " + s.getAsInt() + " size " + b.size());
	}
}
