package unnamed;

import java.io.InputStream;
import java.io.OutputStream;

import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.LocalDevice;
import javax.microedition.io.StreamConnection;
import javax.microedition.io.StreamConnectionNotifier;

import com.intel.bluetooth.MicroeditionConnector;

/**
 * The other phone of a Bluetooth game, in its own process on the emulator service:
 * BtPeer servicePort host|join power angle. It waits for the game's first move and prints it as
 * "MOVE power angle", then sends its own move, the bytes split in two writes.
 */
public class BtPeer {

    public static void main(String[] args) throws Exception {
        System.setProperty("bluecove.stack", "emulator");
        System.setProperty("bluecove.emu.rmiRegistryHost", "localhost");
        System.setProperty("bluecove.emu.rmiRegistryPort", args[0]);
        StreamConnection link;
        if (args[1].equals("host")) {
            LocalDevice.getLocalDevice().setDiscoverable(DiscoveryAgent.GIAC);
            StreamConnectionNotifier notifier = (StreamConnectionNotifier) MicroeditionConnector.open(
                    "btspp://localhost:" + BtManager.serviceUuid + ";name=Peer");
            link = notifier.acceptAndOpen();
        } else {
            link = (StreamConnection) MicroeditionConnector.open(LocalDevice.getLocalDevice()
                    .getDiscoveryAgent().selectService(BtManager.serviceUuid, 0, false));
        }
        System.out.println("CONNECTED");
        InputStream in = link.openInputStream();
        OutputStream out = link.openOutputStream();
        for (int type = in.read(); type != Message.MOVE_MESSAGE; type = in.read()) {
            if (type < 0) {
                return;
            }
        }
        MoveMessage move = new MoveMessage();
        move.read(in);
        System.out.println("MOVE " + move.getX() + " " + move.getY());
        move.setX(Integer.parseInt(args[2]));
        move.setY(Integer.parseInt(args[3]));
        byte[] payload = (byte[]) move.getPayload();
        out.write(Message.MOVE_MESSAGE);
        out.write(payload, 0, 3);
        out.flush();
        Thread.sleep(200);
        out.write(payload, 3, payload.length - 3);
        out.flush();
        while (in.read() >= 0) {
        }
    }
}
