/*
 * Turns a stream connection into a message channel. open gets both streams and starts a thread
 * whose run loop reads each byte as a message type, builds and fills that Message through receive,
 * and routes it in dispatch. Heartbeats and close requests are handled at once; other messages
 * wait in a first-in, first-out queue that poll drains. open must come before send and run, which
 * use the streams it sets.
 */
package unnamed;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.StreamConnection;

public class BtConnection implements Runnable {

    private OutputStream output;
    private InputStream input;
    private StreamConnection connection;
    /**
     * Incoming messages other than heartbeats and close requests, oldest first; starts with room
     * for 6 and grows by 4.
     */
    private Vector queue;
    private boolean closed;

    public BtConnection(StreamConnection conn) {
        this.connection = conn;
        queue = new Vector(6, 4);
    }

    public boolean open() {
        closed = false;
        try {
            output = connection.openOutputStream();
            input = connection.openInputStream();
        } catch (Exception e) {
            return false;
        }
        new Thread(this).start();
        return true;
    }

    public void close() {
        closed = true;
        try {
            try {
                if (output != null) {
                    output.close();
                    output = null;
                }
            } catch (Exception ignore) {}
            try {
                if (input != null) {
                    input.close();
                    input = null;
                }
            } catch (Exception ignore) {}
            try {
                if (connection != null) {
                    connection.close();
                    connection = null;
                }
            } catch (Exception ignore) {}
         } catch (Exception ignore) {}
        System.out.println(" Connection closed..");
    }

    public synchronized Message poll() {
        Message msg = null;
        if (queue.size() > 0) {
            msg = (Message) queue.elementAt(0);
            queue.removeElementAt(0);
        }

        return msg;
    }

    public synchronized void dispatch(Message msg) {
        if (msg.getType() == Message.HEARTBEAT) {
            Heartbeat.getInstance().handleMessage((Record) msg);
        } else if(msg.getType() == Message.CLOSE_CONN){
            System.out.println("Close Connection Received");
            BtManager.getInstance().stopGame();
        }
        else {
            queue.addElement(msg);
        }

    }

    public synchronized boolean send(Message msg) {
        if (msg == null) {
            return false;
        }

        try {
            // On the wire a message is its type byte followed by its raw payload; for example, a
            // hello goes out as three bytes: type 2, then its two payload bytes.
            output.write(msg.getType());
            if (msg.getPayload() != null) {
                output.write((byte[])msg.getPayload());
            }
            output.flush();
        } catch (Exception e) {
            return false;
        }

        return true;
    }

    public void sendDisconnect() {
        send(Message.create(Message.CLOSE_CONN));
    }

    public void receive(byte type) {
        Message msg = Message.create(type);
        if (msg != null) {
            // A payload is read only when the type is known; an unknown byte is dropped, and the
            // next byte is taken as a new type.
            if (msg.read(input)) {
                dispatch(msg);
            }
        }
    }

    public void run() {
        byte[] buf = new byte[1];
        while (!closed) {
            try {
                // Once close has nulled input, this throws; the catch swallows it, and the loop
                // ends on the closed check.
                int bytes = input.read(buf);
                if (bytes > 0) {
                    receive(buf[0]);
                } else {
                    Thread.sleep(50);
                }
            } catch (Exception e) {}
        }
    }
}
