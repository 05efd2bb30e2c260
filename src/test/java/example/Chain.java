package example;

/**
 * Input for the field def and use tests: a write to a field of another class, an inner class, and
 * a field defined again on a later line.
 */
public class Chain {
	static class Node {
		Node next;
	}

	class Link {
		int weight = 1;
	}

	int size;

	public static void main(String[] args) {
		Chain c = new Chain();
		Node node = new Node();
		node.next = new Node();
		c.size = 1;
		System.out.println(c.size);
		c.size = 2;
		System.out.println(c.size + c.new Link().weight);
	}
}
