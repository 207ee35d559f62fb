/*
 * Contract for a search that can be started and later cancelled.
 */
package unnamed;

public interface DeviceSearch {
	void start();
	
	void cancel();
}
