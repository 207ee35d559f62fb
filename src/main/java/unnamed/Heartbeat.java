/*
 * Lazily created singleton that, once started with a connection, sends the same Record over it
 * every 1.5 seconds on its own thread. stop only sets a flag, so a stop during the sleep takes
 * effect at the next loop check.
 */
package unnamed;

public class Heartbeat implements Runnable {
	private static Heartbeat instance = null;
	
	private volatile boolean stopRequested;
	private BtConnection connection;
	/**
	 * The loop of the latest start; an earlier loop that sees another thread here ends.
	 */
	private volatile Thread thread;
	private Record heartbeatMessage;

	private Heartbeat() {
		heartbeatMessage = new Record();
	}
	
	public static Heartbeat getInstance() {
		if(instance == null) {
			instance = new Heartbeat();
		}
		
		return instance;
	}
	
	public void startHeartbeat(BtConnection connection) {
		this.stopRequested = false;
		this.connection = connection;

		thread = new Thread(this);
		thread.start();
	}

	public void stop() {
		stopRequested = true;
	}

	public void handleMessage(Record msg) {
	}
	
	public void run() {
		try {
			while (!stopRequested && thread == Thread.currentThread()) {
				// A false return from send ends the loop and calls the canvas's handleFire. An
				// exception only prints its trace and ends the loop without that call.
				if(!connection.send(heartbeatMessage)) {
					System.out.println(" HBT fails..");
					stop();
					BtManager.getInstance().gameCanvas.handleFire();
					return;
				}
				
				Thread.sleep(1500);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
