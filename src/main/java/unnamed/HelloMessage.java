/*
 * A two-byte message of type HELLO; the same array is both the payload sent and the buffer that
 * read fills.
 */
package unnamed;

import java.io.InputStream;

public class HelloMessage extends Message {    
    private byte[] hello;

    public HelloMessage() {
        this.type = HELLO;
        // 0x4849
        hello = new byte[2];
        hello[0] = 0x48;
        hello[1] = 0x49;
    }

    public Object getPayload() {
        return hello;
    }
    
    public boolean read(InputStream in) {
        try {
            // Succeeds only when one read fills both bytes; a shorter read returns false, and
            // receive then drops the message.
            int bytes = in.read(hello);
            if (bytes == hello.length) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public String toString() {
        return new StringBuffer()
            .append("Type:")
            .append(getType())
            .append(" HI").toString();
    }
}
