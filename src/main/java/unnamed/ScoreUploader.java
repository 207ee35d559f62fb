package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public class ScoreUploader implements Runnable {
    private Thread           worker;
    private String           payload;
    public HttpConnection    connection = null;
    public DataOutputStream  requestStream;
    public ByteArrayOutputStream byteBuffer;
    public DataOutputStream  dataStream;
    public boolean cancelled;
    public HighScoreScreen callback;

    public static String serverUrl    = null;
    public static String userAgent    = null;
    public static final String[] requestKeys = {
        "v=", "srl=", "m=", "gn=", "gv=", "ng=", "usr=", "pwd=", "lang=",
        "n", "l", "d", "s", "key=", "pos=", "infLogin=", "infHelp=", "infMore="
    };
    public static final int[] digitMap = {8, 9, 0, 1, 2, 3, 4, 5, 6, 7};
    private static String responseBody;
    public static int responseCode;
    public static String posValue     = null;
    public static String serialNumber = null;
    public static String loginInfo    = null;
    public static String helpInfo     = null;
    public static String moreInfo     = null;

    public ScoreUploader(HighScoreScreen callback) {
        this.callback = callback;
    }

    public void run() {
        OutputStream out = null;
        this.cancelled = false;

        try {
            connection = (HttpConnection) Connector.open(serverUrl);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "text/plain");
            connection.setRequestProperty("User-Agent", userAgent);
            connection.setRequestProperty(
                "Content-Language", GameResources.texts[66]);

            out           = connection.openOutputStream();
            requestStream = new DataOutputStream(out);
            requestStream.writeUTF(new String(payload.getBytes("UTF-8"), "UTF-8"));
            requestStream.close();
            requestStream = null;
        } catch (Exception ex) {
            if (this.cancelled) {
                callback.onResult(2);
                return;
            }

            try {
                if (out != null) out.close();
                if (connection != null) connection.close();
            } catch (Exception closeEx) {}

            if (this.cancelled) {
                callback.onResult(2);
                return;
            }

            callback.onResult(-1);
            return;
        }

        if (this.cancelled) {
            callback.onResult(2);
            return;
        }

        InputStream in = null;
        try {
            responseCode = connection.getResponseCode();
            // Only a 200 answer has a body to read; the host refuses the stream of a failed one.
            in = responseCode == 200 ? connection.openInputStream() : new ByteArrayInputStream(new byte[0]);

            StringBuffer sb   = new StringBuffer();
            long totalRead    = 0L;
            int bytePos       = 0;
            long contentLen   = connection.getLength();

            if (contentLen != -1L) {
                int data;
                for (; bytePos < contentLen; ++bytePos) {
                    if ((data = in.read()) != -1)
                        sb.append((char) data);
                }
            } else {
                int data;
                while ((data = in.read()) != -1) {
                    totalRead += in.available();
                    sb.append((char) data);
                }
            }

            responseBody = new String(sb.toString().getBytes(), "UTF-8");
            in.close();

            if (responseCode == 200) {
                posValue     = extractValue("pos=");
                serialNumber = extractValue("srl=");
                loginInfo    = extractValue("infLogin=");
                helpInfo     = extractValue("infHelp=");
                moreInfo     = extractValue("infMore=");
            }
        } catch (Exception ex) {
            if (this.cancelled) {
                callback.onResult(2);
                return;
            }
            callback.onResult(-1);
            return;
        } finally {
            try {
                if (in != null) in.close();
                connection.close();
            } catch (Exception closeEx) {}
        }

        callback.onResult(0);
    }

    public void send(Vector scores,
                     String usr, String pwd, String lang) {
        payload = buildRequestBody(scores, usr, pwd, lang);
        worker = new Thread(this);
        worker.start();
    }

    public void cancel() {
        cancelled = true;
        try {
            if (connection != null) {
                connection.close();
                connection = null;

                if (requestStream  != null) { requestStream.close();  requestStream = null; }
                if (dataStream     != null) { dataStream.close();     dataStream = null; }
                if (byteBuffer     != null) { byteBuffer.close();     byteBuffer = null; }
            }
        } catch (Exception ex) {}
    }

    private static String extractValue(String key) {
        int startIdx = responseBody.indexOf(key);
        if (startIdx == -1) return null;

        // values are separated by form feed characters
        int endIdx = responseBody.indexOf(12, startIdx);
        if (endIdx == -1) endIdx = responseBody.length();

        return responseBody.substring(startIdx + key.length(), endIdx);
    }

    private static String buildRequestBody(Vector scores,
                                           String usr, String pwd, String lang) {
        StringBuffer body = new StringBuffer();
        int count = 0;

        // only the leading entries with fewer than 99 strokes are sent
        for (int i = 0; i < scores.size() &&
                ((ScoreEntry) scores.elementAt(i)).strokes < 99; i++)
            count++;

        body.append(requestKeys[0]);
        body.append(11);
        body.append('\f');

        if (serialNumber != null) {
            body.append(requestKeys[1]);
            body.append(serialNumber);
        } else {
            body.append("srl=\u0000");
        }
        body.append('\f');

        String m = GameResources.phoneModel;
        body.append(requestKeys[2]);
        body.append(m);
        body.append('\f');

        body.append(requestKeys[3]);
        body.append(GameResources.midletName);
        body.append('\f');

        body.append(requestKeys[4]);
        body.append(GameResources.midletVersion);
        body.append('\f');

        body.append(requestKeys[5]);
        body.append(count);
        body.append('\f');

        body.append(requestKeys[6]);
        body.append(usr);
        body.append('\f');

        body.append(requestKeys[7]);
        body.append(pwd);
        body.append('\f');

        body.append(requestKeys[8]);
        body.append(lang);
        body.append('\f');

        for (int i = 0; i < count; i++) {
            ScoreEntry entry = (ScoreEntry) scores.elementAt(i);

            body.append(requestKeys[9]);
            body.append(i);
            body.append("=");
            String name = entry.playerName;
            if (name.length() == 0) name = "   ";
            body.append(name);
            body.append('\f');

            body.append(requestKeys[11]);
            body.append(i);
            body.append("=");
            if (entry.rankKey != -1)
                body.append(entry.rankKey);
            else
                body.append("-99");
            body.append('\f');

            body.append(requestKeys[10]);
            body.append(i);
            body.append("=");
            if (entry.rankTieBreak != -1)
                body.append(entry.rankTieBreak);
            else
                body.append(0);
            body.append('\f');

            body.append(requestKeys[12]);
            body.append(i);
            body.append("=");
            body.append(entry.strokes);
            body.append('\f');
        }

        String key = checksum(body.toString(), 11);
        body.append(requestKeys[13]);
        body.append(key);
        body.append('\f');

        return body.toString();
    }

    // Derives the request key from the sum of all characters of the text.
    public static String checksum(String text, int method) {
        int sum  = 0;
        char[] chars1 = text.toCharArray();
        for (int i = 0; i < chars1.length; i++)
            sum += chars1[i];

        char[] chars2 = Integer.toString(sum).toCharArray();
        StringBuffer result = new StringBuffer();
        int total = 0, i = 0;
        while (i < chars2.length) {
            int d = chars2[i] - 48;
            result.append(digitMap[d]);
            total += digitMap[d];
            result.append(chars2[i]);
            total += d;
            ++i;
        }

        result.insert(0, total);
        if (total < 100)
            result.insert(0, '0');

        if (method == 12) {
            if (total % 2 == 0)
                result.insert(0, '1');
            else
                result.insert(0, '0');
        }

        return result.toString();
    }
}
