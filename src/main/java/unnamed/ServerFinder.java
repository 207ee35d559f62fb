package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.bluetooth.BluetoothStateException;
import javax.bluetooth.DeviceClass;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.DiscoveryListener;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;
import javax.bluetooth.UUID;
import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

/**
 * Finds hosts in two steps: a device inquiry, then one service search per device. The worker
 * thread waits on lock between steps, and the listener callbacks or cancel wake it.
 */
public class ServerFinder implements DeviceSearch, Runnable, DiscoveryListener {
	private DiscoveryAgent agent;
	private Vector/*<RemoteDevice>*/ devices;
	private Vector/*<ServiceRecord>*/ services;
	private static final Object lock = new Object();
	/**
	 * 0x200 is the "phone" major device class in the Bluetooth class-of-device field.
	 */
	private final int majorDeviceClass = 512;
	private final int initialState = 0;
	private final int stateInquiring = 2;
	private final int stateServiceSearch = 4;
	private final int stateDone = 16;
	private int state = initialState;
	/**
	 * Transaction ID of the running service search, kept so cancel can abort it.
	 */
	private int searchTransId = -1;

	private volatile boolean stopped;
	private boolean inquiryFailed;
	/**
	 * Set under lock when a step ends, so that a wait that begins after the step has ended does not
	 * block.
	 */
	private boolean stepDone;
	
	public ServerFinder() {
		stopped = false;
	}

	public void start() {
		stopped = false;
		inquiryFailed = false;
		state = initialState;

		new Thread(this).start();
	}

	/**
	 * Aborts whichever discovery step is running, then wakes the waiting worker so it can see
	 * stopped and return.
	 */
	public void cancel() {
		stopped = true;
		try {
			if (state == stateInquiring) {
				agent.cancelInquiry(this);
			} else if(state==stateServiceSearch) {
				agent.cancelServiceSearch(this.searchTransId);
			}
		} catch (Exception ex) {
		}
		
		try {
			synchronized(lock) {
				lock.notify();
			}
		} catch (Exception ex) {
		}
		
		if (devices!=null) {
			devices.removeAllElements();
			devices = null;
		}
		
		if (services!=null) {
			services.removeAllElements();
			services = null;
		}
	}

	public void run() {
		searchDevices();
		System.out.println(" Find server stoped");
	}

	/**
	 * startInquiry returns immediately. Completion arrives through inquiryCompleted, which
	 * notifies lock.
	 */
	private synchronized void searchDevices() {
		devices = new Vector/*<RemoteDevice>*/(10);
		services = new Vector/*<ServiceRecord>*/(10);
		stepDone = false;

		try {
			agent = LocalDevice.getLocalDevice().getDiscoveryAgent();
			// Start the device inquiry on a separate thread.
			new Thread(){
				public void run() {
					try {
						if(stopped) return;
						
						if (state == initialState) {
							state = stateInquiring;
							agent.startInquiry(DiscoveryAgent.GIAC, ServerFinder.this);
						}
					} catch (Exception ex) {
						System.out.println(" run Ex : "+ex);
						ex.printStackTrace();
						inquiryCompleted(DiscoveryListener.INQUIRY_ERROR);
					}
					System.out.println(" After findServer.. run()111");
				}
			}.start();
		} catch (BluetoothStateException ex) {
			System.out.println(" discover e : "+ex);
			ex.printStackTrace();
			inquiryCompleted(DiscoveryListener.INQUIRY_ERROR);
		}

		// After cancel, return instead of waiting, because no further notify may come.
		if(stopped) return;
		
		synchronized (lock) {
			try {
				while (!stepDone && !stopped) lock.wait();
			} catch (InterruptedException ex) {
			}
		}

		// Set only when the inquiry ends with INQUIRY_ERROR or cannot start.
		if (inquiryFailed) {
			BtManager.getInstance().showHelp(HelpScreen.helpPage);
			return;
		}

		if(stopped) return;
		
		state = stateServiceSearch;

		RemoteDevice dev;

		// Searches run one device at a time; each call blocks until serviceSearchCompleted or
		// cancel.
		for (int i = 0; i < devices.size(); i++) {
			dev = (RemoteDevice) (devices.elementAt(i));

			searchServicesOn(dev);
			
			if(stopped) break;
		}

		if(stopped) return;
		state = stateDone;

		BtManager.getInstance().reportHosts();
	}
	
	private void searchServicesOn(final RemoteDevice device) {
		final UUID[] uuids = new UUID[2];
		uuids[0] = new UUID(0x1101); // Serial Port
		// A record matches only if it contains both UUIDs.
		uuids[1] = BtManager.serviceUuid;
		stepDone = false;

		new Thread(){
			public void run() {
				try {
					// Submit service search without extra attributes.
					searchTransId = agent.searchServices(null, uuids, device,
							ServerFinder.this);
				} catch (BluetoothStateException ex) {
					serviceSearchCompleted(-1, DiscoveryListener.SERVICE_SEARCH_ERROR);
				}
			}
		}.start();

		if(stopped) return;
		
		synchronized (lock) {
			try {
				while (!stepDone && !stopped) lock.wait();
			} catch (InterruptedException ex) {
			}
		}		
	}
	
	// Called when a device is found during a search.
	public void deviceDiscovered(RemoteDevice d, DeviceClass cod) {
		// Skips duplicates and anything that is not a phone, and all after cancel.
		if (stopped) return;
		if (!devices.contains(d) && cod.getMajorDeviceClass() == majorDeviceClass) {
			devices.addElement(d);
		}
	}

	// Called when an inquiry is completed.
	public void inquiryCompleted(int discType) {
		System.out.println(" Inquiry Completed..:"+discType);
		if (discType == DiscoveryListener.INQUIRY_ERROR) {
			inquiryFailed = true;
		}

		// Notify anyone who's waiting for us to finish.
		synchronized (lock) {
			stepDone = true;
			lock.notify();
		}
	}

	// Called by the discovery agent to deliver found service records.
	public void servicesDiscovered(int transID, ServiceRecord[] servRecord) {
		if (stopped) return;
		if(servRecord.length>0) {
			// Only the last record of each batch is kept. This keeps services and the host list in
			// step, one entry each, so a host index works in connectAt.
			int last = servRecord.length-1;
			services.addElement(servRecord[last]);
						
			String serverUrl;
			try {
				// false allows a cached name. If the name can't be read, the address is shown
				// instead.
				serverUrl = servRecord[last].getHostDevice().getFriendlyName(false);
			} catch (IOException ex) {
				serverUrl = servRecord[last].getHostDevice().getBluetoothAddress();
			}

			BtManager.getInstance().addHost(serverUrl);
		}
	}

	// Called when the Service Discovery completes normally or with an error.
	public void serviceSearchCompleted(int transID, int respCode) {
		// Notify anyone waiting for us to finish.
		synchronized (lock) {
			// The response code is ignored; success, error or cancel all release the waiting
			// search.
			stepDone = true;
			lock.notify();
		}
	}
	

	/**
	 * index follows the order of addHost calls. The connection opens on its own thread because
	 * Connector.open blocks.
	 */
	public void connectAt(final int index) {
		new Thread() {
			public void run() {
				ServiceRecord service = (ServiceRecord)services.elementAt(index);
				connect(service);
			}
		}.start();
	}

	public void connect(ServiceRecord service) {
		String url = service.getConnectionURL(ServiceRecord.NOAUTHENTICATE_NOENCRYPT, false);

		try {
			// On IOException, the help page shows instead of onConnected.
			StreamConnection conn = (StreamConnection) Connector.open(url);
			BtConnection btconn = new BtConnection(conn);
			BtManager.getInstance().onConnected(btconn);
		} catch(IOException ex) {
			BtManager.getInstance().showHelp(HelpScreen.helpPage);
		}
	}
}
