package unnamed;

import java.io.InputStream;

/**
 * Message containing only the type field.
 */
public class ReadableData extends Message {
	public ReadableData() {
		// Type code 3; the message carries no body.
		this.type = CLOSE_CONN;
	}

	public Object getPayload() {
		return null;
	}
	
	/**
	 * There is no body to read, so this always reports success without touching the stream.
	 */
	public boolean read(InputStream is) {
		// We do not read any additional data, but did manage to get the type
		// code.
		// Return true to indicate that the message has been read.
		return true;
	}

	public String toString() {
		return "Type:"+getType();
	}
}
