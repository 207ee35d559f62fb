/*
 * Base for the typed messages carried by a BtConnection. Each has one type byte and a payload that
 * the subclass reads from the stream and exposes for sending, and create maps a type byte to an
 * instance.
 */
package unnamed;

import java.io.InputStream;

public abstract class Message {

    public static final byte MOVE_MESSAGE = (byte)1;
    public static final byte HELLO = (byte) 2;
    public static final byte CLOSE_CONN = (byte) 3;
    public static final byte HEARTBEAT = (byte) 16;

    public byte type;

    public byte getType() {
        return type;
    }

    private static Record cachedMessage = null;

    public static Message create(byte type) {
        if (type == MOVE_MESSAGE) {
            return new MoveMessage();
        } else if (type == HELLO) {
            return new HelloMessage();
        } if (type == HEARTBEAT) {
            // Heartbeats share one Record, made on first request; any other unlisted type returns
            // null, which receive treats as unknown.
            if (cachedMessage == null) {
                cachedMessage = new Record();
            }

            return cachedMessage;
        } else if (type == CLOSE_CONN) {
            return new ReadableData();
        }

        return null;
    }
    
    public abstract boolean read(InputStream in);
    public abstract Object getPayload();

    public String toString() {
        return new StringBuffer().append("").append(type).toString();
    }
}
