package unnamed;

import java.io.InputStream;

/**
 * One shot sent to the other phone: x is the power and y the angle, each written as four bytes,
 * high byte first.
 */
public class MoveMessage extends Message {
    private byte[] move;
    private int received;

    public MoveMessage() {
        this.type = MOVE_MESSAGE;
        move = new byte[8];
    }

    public void setX(int x) {
        put(0, x);
    }

    public void setY(int y) {
        put(4, y);
    }

    public int getX() {
        return get(0);
    }

    public int getY() {
        return get(4);
    }

    private void put(int offset, int value) {
        for (int i = 0; i < 4; i++) {
            move[offset + i] = (byte) (value >> (24 - 8 * i));
        }
    }

    private int get(int offset) {
        int value = 0;
        for (int i = 0; i < 4; i++) {
            value = (value << 8) | (move[offset + i] & 0xff);
        }
        return value;
    }

    public Object getPayload() {
        return move;
    }

    /**
     * Reads until all eight bytes arrived, however the stream splits them; false if it ends first.
     */
    public boolean read(InputStream in) {
        try {
            while (received < move.length) {
                int bytes = in.read(move, received, move.length - received);
                if (bytes < 0) {
                    return false;
                }
                received += bytes;
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
