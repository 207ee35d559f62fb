package unnamed;

import javax.bluetooth.DataElement;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.ServiceRecord;
import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;
import javax.microedition.io.StreamConnectionNotifier;

/**
 * Advertises a serial-port service under BtManager.serviceUuid and accepts one client on its own
 * thread.
 */
public class BtServer implements Runnable, DeviceSearch {

    private LocalDevice localDevice;
    private StreamConnectionNotifier notifier;
    private ServiceRecord serviceRecord;
    private String url;
    private StreamConnection connection = null;
    private volatile boolean stopped;

    public BtServer() {
        url = new StringBuffer()
            .append("btspp://localhost:")
            .append(BtManager.serviceUuid.toString())
            .append(";name=MinigolfGame Server")
            .toString();
    }

    public void start() {
        stopped = false;
        new Thread(this).start();
    }

    /**
     * Closing the notifier makes a pending acceptAndOpen in run throw; run sees stopped and
     * returns quietly.
     */
    public void cancel() {
        stopped = true;
        try {
            if (notifier != null) {
                notifier.close();
                notifier = null;
            }

            if (connection != null) {
                connection.close();
                connection = null;
            }

            localDevice.setDiscoverable(DiscoveryAgent.NOT_DISCOVERABLE);
        } catch (Exception e) {}
    }

    public void run() {
        try {
            // A notifier left by an earlier start is closed before a new one is opened on the
            // same URL.
            if (notifier != null) {
                try {
                    notifier.close();
                    localDevice.setDiscoverable(DiscoveryAgent.NOT_DISCOVERABLE);
                } catch (Exception ignore) {}
            }
            localDevice = LocalDevice.getLocalDevice();
            // GIAC lets any inquiring device find this one.
            localDevice.setDiscoverable(DiscoveryAgent.GIAC);
            notifier = (StreamConnectionNotifier) Connector.open(url);

            BtManager.getInstance().log(new StringBuffer()
                    .append(" Notifier Success for URL : ")
                    .append(url)
                    .toString());
            serviceRecord = localDevice.getRecord(notifier);

            BtManager.getInstance().log(" Record Creation Success");
            // add the service name to the service record (ServiceName, 0x0100)
            DataElement serviceNameElement =
                new DataElement(DataElement.STRING, "Minigolf BT Game Service");
            serviceRecord.setAttributeValue(0x0100, serviceNameElement);
            BtManager.getInstance().log(" Waiting for Client to join the game");

            // Wait for a connection.
            if (!stopped) {
                // Blocks until a client connects. Only one connection is accepted per start.
                connection = notifier.acceptAndOpen();
                BtConnection conn = new BtConnection(connection);
                BtManager.getInstance().onConnected(conn);
            } else {
                // A cancel that came before the notifier opened closed nothing.
                cancel();
            }
        } catch (Exception e) {
            if (stopped) return;
            BtManager.getInstance().log(new StringBuffer()
                    .append("Exception")
                    .append(e)
                    .toString());
            e.printStackTrace();
            BtManager.getInstance().showHelp(HelpScreen.helpPage);
        }
    }


}
