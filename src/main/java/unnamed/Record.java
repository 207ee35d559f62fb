/*
 * A heartbeat message with no payload; read consumes nothing and always reports success.
 */
package unnamed;

import java.io.InputStream;

public class Record extends Message {
	public Record(){
		type = HEARTBEAT;
	}

	public Object getPayload() {
		return null;
	}

	public boolean read(InputStream in) {
		return true;
	}

	public String toString() {
		StringBuffer strBuf = new StringBuffer();
		strBuf.append("Type:");
		strBuf.append(this.getType());

		return strBuf.toString();
	}
}
