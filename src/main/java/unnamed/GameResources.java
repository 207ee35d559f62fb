/*
 * Holds the game's static shared state and helpers: screen and key settings, fonts, sounds,
 * localized texts and a one-record save format. Saving is startWriting, then write calls that
 * append to buffer, then saveRecord, which stores those bytes as the store's single record.
 * Loading is loadRecord, which points input at the last record's bytes, then read calls in the
 * order the values were written. loadLanguages fills languageNames and languageFiles, and
 * loadTexts then reads the file at languageIndex into texts.
 */
package unnamed;

import com.sonyericsson.app.game.minigolf.MiniGolfMidlet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

/**
 * This class contains the shared resources for the game/classes.
 *
 */
public class GameResources {

    /** The canvas width. */
    public static int screenWidth;

    /** The canvas height. */
    public static int screenHeight;

    public static int layoutX;

    public static int layoutY;

    /**
     *  The right limit of the ball on the screen
     */
    public static int ballMaxX;

    /** The bottom limit of the ball on the screen.*/
    public static int ballMaxY;

    /** If it is a server or a client */
    public static int networkRole;

    // Keys
    public static int leftKey = -6;

    public static int rightKey = -7;

    public static int backKey = -11;

    /** Image file paths. */
    public static final String[] rightImages = new String[] {
        "/right1.png",
        "/right2.png",
        "/right3.png"
    };

    public static final int[] colors = new int[] {
        0xFFFF00,
        0x00FF00,
        0xFF8404,
        0x9290FF
    };

    /**
     * Bold proportional at medium size, so it is larger than mediumBoldFont, which uses the small
     * size.
     */
    public static final Font smallBoldFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);

    public static final Font largeBoldFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);

    public static Font mediumBoldFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);

    public static Font mediumFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    /**
     *  The current language index
     */
    public static int languageIndex = 0;

    /**
     * A value of 1 makes playSound return at once; any other value lets sounds play.
     */
    public static int musicOff = 0;

    public static int vibrationOff = 0;

    public static String midletName;

    public static String midletVersion;
    
    public static String phoneModel;

    public static final int[][] positions = new int[][]{new int[]{30, 36}, new int[]{48, 36}, new int[]{70, 36}};
    
    public static final String[] soundFiles = new String[] {
        "/tock1.mid",
        "/tock2.mid",
        "/inhole1.mid",
        "/inhole2.mid"
    };

    public static String [] texts;
    
    /**
     * Target of the write methods; it exists only after startWriting.
     */
    public static DataOutputStream output;
    /**
     * Source of the read methods, set by a successful loadRecord; each read moves past the
     * previous value.
     */
    public static DataInputStream input;
    public static ByteArrayOutputStream buffer;

    /**
     * The player started last; playSound stops it before starting the next one.
     */
    public static Player currentPlayer = null;
    public static Player[] players;

    private static boolean soundsLoaded;
    /**
     * Set after the first loadSounds call even if creating a player failed, so later calls do not
     * retry; soundsLoaded records whether every player was created.
     */
    private static boolean soundsInitialized;


    private static MiniGolfMidlet midlet;
    /**
     * Created by loadTexts and emptied at the start of each replace call, so replace needs
     * loadTexts to have run first.
     */
    private static StringBuffer replaceBuffer;
    public static String aboutText;
    public static String [] languageNames;
    public static String [] languageFiles;
    public static boolean bluetoothAvailable = false;
    public static boolean bluetoothGame;

    public static void setMidlet(MiniGolfMidlet m) {
        midlet = m;
    }

    public static void loadSounds() {
        if(soundsInitialized) {
            return;
        }
        soundsLoaded = false;
        int len = soundFiles.length;
        players = new Player[len];
        try {
            for (int i = 0; i < len; i++) {
                // String's class is used only to reach getResourceAsStream with an absolute
                // resource path.
                InputStream is = ("audio/midi").getClass().getResourceAsStream(soundFiles[i]);
                players[i] = Manager.createPlayer(is, "audio/midi");
            }
            soundsLoaded = true;
        } catch (Exception e) { }
        soundsInitialized = true;            
    }

    public static void playSound(int sound) {
        if (musicOff == 1) {    
            return;
        }
        try {
            if(currentPlayer != null) {
                currentPlayer.stop();
            }
            // sound indexes soundFiles; for example, 2 plays inhole1.mid. An out-of-range index or
            // missing players throws and is ignored, leaving the old player stopped.
            currentPlayer = players[sound];
            currentPlayer.start();
        } catch (Exception e) {
        }
    }

    public static void vibrate() {
        if(vibrationOff==1){
            return;
        }
        try {
            // Vibrates for 500 ms on the display of the midlet given to setMidlet.
            Display.getDisplay(midlet).vibrate(500);
        } catch (Exception e) {
        }

    }

    public static boolean loadRecord(String recordName, int recordNum) {
        boolean success = false;
        byte[] data = null;
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore(recordName, true);
        } catch (Exception e) {
            return success;
        }
        try {
            // Reads the record with the highest id issued so far: after one addRecord the first id
            // is 1 and the next is 2, so 2 - 1 picks record 1. A new, empty store has no record 0,
            // so this throws and the method returns false.
            data = rs.getRecord(rs.getNextRecordID() - 1);

            if (data == null) {
                rs.closeRecordStore();
                return success;
            }
            ByteArrayInputStream bis = new ByteArrayInputStream(data);
            input = new DataInputStream(bis);
            closeStore(rs);
        } catch(Exception e) {
            closeStore(rs);
            return success;
        }
        // Zero-length data gives false even though input has already been set.
        return data.length == 0 ? false:true;
    }

    /**
     * Saves the written buffer in record store
     *
     * @return returns true if save was successful
     */
    public static boolean saveRecord(String recordName, int recordNum) {
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore(recordName, true);
        } catch (Exception e) {
            return false;
        }
        try {
            byte[] data = buffer.toByteArray();
            // The first save adds a record; later saves overwrite the last issued id, so the store
            // keeps a single record.
            if (rs.getNumRecords() == 0) {
                rs.addRecord(data, 0, data.length);
            }
            else {
                rs.setRecord(rs.getNextRecordID() - 1, data, 0, data.length);
            }
            closeStore(rs);
        } catch (Exception e) {
            e.printStackTrace();
            closeStore(rs);
            return false;
        }
        return true;
    }

    private static void closeStore(RecordStore recordStore) {
        try {
            if (recordStore != null) {
                recordStore.closeRecordStore();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void startWriting() {
        buffer = new ByteArrayOutputStream();
        output = new DataOutputStream(buffer);
    }

    public static void writeIntArray(int[] theArray) {

        // Written as a count followed by that many ints, the layout readIntArray reads back; write
        // errors are ignored.
        int numItems = theArray.length;
        try {
            output.writeInt(numItems);
            for (int i = 0; i < numItems; i++) {
                output.writeInt(theArray[i]);
            }
        } catch (Exception e) {
        }
    }

    public static void writeInt(int number) {
        try {
            output.writeInt(number);
        } catch (Exception e) {
        }
    }

    public static void writeString(String s) {
        try {
            output.writeUTF(s);
        } catch (Exception e) {
        }
    }

    /**
     * Returns null if the count cannot be read; a failure after the count returns the array with
     * the remaining slots left at 0.
     */
    public static int[] readIntArray() {
        int[] theArray = null;
        try {
            int numItems = input.readInt();
            theArray = new int[numItems];
            for (int i = 0; i < numItems; i++) {
                theArray[i] = input.readInt();
            }
        } catch (Exception e) {
        }

        return theArray;
    }

    public static int readInt() {
        // -1 is returned on failure, so a stored -1 cannot be told apart from a read error.
        int number = -1;
        try {
            number = input.readInt();
        } catch (Exception e) {
        }
        return number;
    }

    public static String readString() {
        String res = null;
        try {
            res = input.readUTF();
        } catch (Exception e) {
        }
        return res;
    }

    public static long readLong() {
        long res = -1L;
        try {
            res = input.readLong();
        } catch (Exception e) {
        }
        return res;
    }

    public static final  void writeLong(long number) {
        try {
            output.writeLong(number);
        } catch (Exception e) {
        }
    }
    
    /** Helper method for loading game resources. */
    public static final byte[] loadResource(String imagePath, int imageSize) {
        // The result always has imageSize bytes. A shorter resource leaves the tail zero; a longer
        // one makes arraycopy throw, which is caught, returning the bytes copied so far.
        byte[] data = new byte[imageSize];
        try {
            byte[] b = new byte[2064];
            int index = 0;
            InputStream is = data.getClass().getResourceAsStream(imagePath);
            int res = is.read(b);
            for (; res > 0; res = is.read(b)) {
                System.arraycopy(b, 0, data, index, res);
                index += res;
            }
            is.close();
        } catch(Exception e) {
        }
        return data;
    }

    public static void loadTexts() {
        replaceBuffer = new StringBuffer();
        StringBuffer fileAsStringBuffer = new StringBuffer(1024);
        try{
            InputStreamReader isr = new InputStreamReader(fileAsStringBuffer.getClass().getResourceAsStream(languageFiles[languageIndex]),"UTF-8");
            char[] chars = new char[1024];
            int bytesRead = 0;
            while((bytesRead = isr.read(chars,0,chars.length)) != -1){
                fileAsStringBuffer.append(chars,0,bytesRead);
            }
            isr.close();
            String strLanguageLines = fileAsStringBuffer.toString();
            // Entries are separated by carriage returns. texts[64] holds literal backslash-n
            // pairs, which become real newlines in aboutText.
            texts = split(strLanguageLines, "\r");
            aboutText = replace(texts[64],"\\n", "\n");
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    //Method to populate an array with the languageFile names and the paths to those files for this
    // platform.  Success depends on correctly formating the file "language.dat".
    public static void loadLanguages(){
        StringBuffer fileAsStringBuffer = new StringBuffer(100);
        try{
            InputStreamReader isr = new InputStreamReader(fileAsStringBuffer.getClass().getResourceAsStream("/language.dat"),"UTF-8");
            char[] chars = new char[1024];
            int bytesRead = 0;
            while((bytesRead = isr.read(chars,0,chars.length)) != -1){
                fileAsStringBuffer.append(chars,0,bytesRead);
            }
            isr.close();
            // trim drops trailing line breaks so split makes no blank last line; each line is
            // name,file, so a line English,/en.txt gives the name English and the file /en.txt.
            String strLanguageLines = fileAsStringBuffer.toString().trim();
            String [] languagLines = split(strLanguageLines,"\r");
            languageNames = new String[languagLines.length];
            languageFiles = new String[languagLines.length];
            String[] lineElements;
            for(int i = 0; i < languagLines.length; i++){
                lineElements = split(languagLines[i],",");
                languageNames[i] = lineElements[0];
                languageFiles[i] = lineElements[1];
            }
        }catch (Exception e){
            System.out.println("***MiniGolfProperties.readLanguage() catch (Exception e).");
            e.printStackTrace();
        }
    }

    public static String replace(String source, String find, String replace) {
        int position1 = 0;
        int position2 = 0;
        int findLen = find.length();
        int res = 0;
        int l = 0;
        l = replaceBuffer.length();
        if(l>0) {
            replaceBuffer.delete(0, l);
        }
        // Example: replace("a\\nb", "\\n", "\n") finds the pair at 1, appends "a" and a newline,
        // moves to 3, then appends the rest, "b".
        while((res = source.indexOf(find,position1)) >= 0) {
            position2 = res;
            String substring = source.substring(position1,position2);
            replaceBuffer.append(substring);
            replaceBuffer.append(replace);
            position1 = position2 + findLen;
        }
        if (position1 < source.length()) {
            position2 = source.length();
            String substring = source.substring(position1,position2);
            replaceBuffer.append(substring);
        }
        return replaceBuffer.toString();
    }

    public static String[] split(String source, String delimiter){
        int countElements = 0;
        int position1 = 0;
        int position2 = 0;
        int delimeterLen = delimiter.length();
        int res = 0;
        // A first pass counts the pieces and a second cuts them. split("a,,b", ",") gives "a", "",
        // "b", while split("a,b,", ",") gives only "a" and "b", since text after the last
        // delimiter counts only when it is non-empty.
        while((res = source.indexOf(delimiter,position1)) >= 0) {
            countElements++;
            position2 = res;
            position1 = position2 + delimeterLen;
        }
        if (position1 < source.length())
            countElements++;
        String [] result = new String[countElements];
        position1 = 0;
        position2 = 0;
        for(int i = 0; i < countElements; i++){
            position2 = source.indexOf(delimiter,position1);
            if ( i==countElements-1 && position2==-1){
                result[i] = source.substring(position1);
            }else{
                result[i] = source.substring(position1,position2);
            }
            position1 = position2+delimeterLen;
        }
        return result;
    }
}
