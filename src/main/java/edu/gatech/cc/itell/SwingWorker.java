package edu.gatech.cc.itell;

/**
 * Runs construct() on a thread of its own once start() is called.
 */
public abstract class SwingWorker {
	private Object value;

	public abstract Object construct();

	public void start() {
		new Thread(new Runnable() {
			public void run() {
				value = construct();
			}
		}).start();
	}

	public Object get() {
		return value;
	}
}
