package example;

/**
 * Input for the instrumenter tests: what example.Simple lacks. An instance field, a call that
 * throws as the last instruction of a try block, narrowing casts (one chained), and static state.
 */
public class Probed {
	static int counter;

	int value;

	static {
		System.out.println("Probed loaded");
	}

	Probed(int value) {
		this.value = value;
	}

	int get() {
		return value;
	}

	static void fail() {
		throw new IllegalStateException("failed");
	}

	public static void main(String[] args) {
		Probed p = new Probed(3);
		p.value = p.get() + 1;
		counter = counter + 1;
		try {
			fail();
		} catch (IllegalStateException e) {
			System.out.println(e.getMessage());
		}
		double d = 3.7;
		long l = 65601L;
		System.out.println((int) d);
		System.out.println((char) l);
	}
}
