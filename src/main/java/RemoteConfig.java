/*
 * Keeps a table of entries in five parallel public arrays, filled from text fetched over HTTP,
 * from a serialized copy in record storage, or from a built-in default string. loadRemote fetches
 * and parses the text, swaps in all five arrays only after every entry parses, then writes them
 * back through saveCache. loadLocal reads that saved copy and falls back to the default string
 * when nothing is stored or reading fails. split does the comma and colon parsing for both paths.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class RemoteConfig {
	/**
	 * Index i in names, values, numbers, flags and order describes the same entry, and each load
	 * gives all five the same length.
	 */
	public static String[] names;
	public static String[] values;
	public static int[] numbers;
	public static byte[] flags;
	public static int[] order;
    // Entries are comma separated, each one "name:value:number:flag"
    private static String defaultEntry = "NsoBlue:127.0.0.1:0:0";

	/**
	 * Returns the whole body decoded as UTF-8, or null on any exception, including a status other
	 * than 200; the finally block closes reader, stream and connection in reverse order of
	 * opening.
	 */
	private static String fetch(String urlStr) {
		StringBuffer sb = new StringBuffer();
		HttpConnection connection = null;
        InputStream inputStream = null;
        InputStreamReader streamReader = null;

		try {
			connection = (HttpConnection) Connector.open(urlStr);
			
			if (connection.getResponseCode() != HttpConnection.HTTP_OK) {
                throw new IOException(connection.getResponseMessage());
			}
			
			inputStream = connection.openInputStream();
			streamReader = new InputStreamReader(inputStream, "UTF-8");
			char[] buffer = new char[256];
            int n;

            // Reads up to 256 chars per pass until read returns -1 at end of stream.
            while ((n = streamReader.read(buffer)) != -1) {
                sb.append(buffer, 0, n);
            }

		} catch (Exception e) {
            e.printStackTrace();
			return null;
		} finally {
	        try {
	            if (streamReader != null) streamReader.close();
	            if (inputStream != null) inputStream.close();
	            if (connection != null) connection.close();
	        } catch (IOException e) {
	            e.printStackTrace();
	        }
		}
		
		return sb.toString();
	}

    public static boolean loadRemote() {
        String[] entries;
        String text;

        // A null or empty body leaves the current arrays untouched and reports failure.
        if ((text = fetch(new String(new char[]{
            'h', 't', 't', 'p', ':', '/', '/', 'c', 'o', 'n', 'f',
            'i', 'g', '.', 'e', 'x', 'a', 'm', 'p', 'l', 'e', '/',
            'n', 's', 'o', '/', 's', 'e', 'r', 'v', 'e', 'r', 's'
        }))) == null || text.equals("")) {
            return false;
        }

        // For example "a:b:1:0,c:d:2:1" gives two entries, each then split into four fields.
        entries = split(text.trim(), ",", 0);
        String[] newNames = new String[entries.length];
        String[] newValues = new String[entries.length];
        int[] newNumbers = new int[entries.length];
		byte[] newFlags = new byte[entries.length];
		int[] newOrder = new int[entries.length];

        for (int i = 0; i < entries.length; i++) {
            String[] fields = split(entries[i].trim(), ":", 0);

            // Fields past the fourth are ignored; fewer than four aborts the whole load.
            if (fields.length < 4) {
                return false;
            }

            newNames[i] = fields[0];
            newValues[i] = fields[1];
			try {
				newNumbers[i] = Integer.parseInt(fields[2].trim());
				newFlags[i] = Byte.parseByte(fields[3].trim());
			} catch (NumberFormatException e) {
				return false;
			}
			newOrder[i] = i;
        }

        // Assigning only after the loop means a bad entry never leaves the public arrays half
        // replaced.
        names = newNames;
        values = newValues;
        numbers = newNumbers;
		flags = newFlags;
		order = newOrder;

		saveCache();

        return true;
    }

    public static void loadLocal() {
        try {
			DataInputStream dis = new DataInputStream(
				new ByteArrayInputStream(RmsStorage.load("abcdip")
				)
			);

            // A record with no bytes skips to the default entry below.
            if (dis.available() > 0) {
                int len = dis.readInt();

                names = new String[len];
                values = new String[len];
                numbers = new int[len];
    			flags = new byte[len];
    			order = new int[len];
    
                for (int j = 0; j < len; j++) {
                    names[j] = dis.readUTF();
                    values[j] = dis.readUTF();
                    numbers[j] = dis.readInt();
    				flags[j] = dis.readByte();
    				// order is not stored, so it is rebuilt as 0..len-1.
    				order[j] = j;
                }

                dis.close();
                return;
            }
        } catch (Exception e) {}
		
        // Also reached when reading throws; all five arrays are reassigned here from the one
        // default entry, which is then saved for the next loadLocal.
        String[] entries = split(defaultEntry.trim(), ",", 0);
        names = new String[entries.length];
        values = new String[entries.length];
        numbers = new int[entries.length];
		flags = new byte[entries.length];
		order = new int[entries.length];

        for (int i = 0; i < entries.length; i++) {
            String[] fields = split(entries[i].trim(), ":", 0);

            names[i] = fields[0];
            values[i] = fields[1];
			numbers[i] = Integer.parseInt(fields[2]);
			flags[i] = Byte.parseByte(fields[3]);
			order[i] = i;
        }
		
		saveCache();
    }
	
	// Recursive split; depth counts the parts before this one so the array is sized at the end
	private static String[] split(String str, String splitter, int depth) {
		// Worked trace for split("a,b,c", ",", 0): the comma at 1 recurses on "b,c" at depth 1,
		// then "c" at depth 2 finds none and allocates three slots; unwinding fills [2]="c",
		// [1]="b", [0]="a". A trailing splitter yields a trailing empty part.
		int index = str.indexOf(splitter);
		String[] result;

		if (index >= 0) {
			String right = str.substring(index + splitter.length());
			result = split(right, splitter, depth + 1);
		} else {
			result = new String[depth + 1];
			index = str.length();
		}

		result[depth] = str.substring(0, index);
		return result;
	}

	private static void saveCache() {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		
		try {
			int len = names.length;
			
			// The layout is count, then per entry UTF, UTF, int, byte, the exact order loadLocal
			// reads back.
			dos.writeInt(len);

			for (int i = 0; i < len; i++) {
				dos.writeUTF(names[i]);
				dos.writeUTF(values[i]);
				dos.writeInt(numbers[i]);
				dos.writeByte(flags[i]);
			}

			dos.flush();
			baos.flush();

			RmsStorage.save("abcdip", baos.toByteArray());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
