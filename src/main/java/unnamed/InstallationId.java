/*
 * Gives each app installation a random UUID stored in an INSTALLATION file under the app's files
 * directory. The id is read once per process and then cached; the method is synchronized so
 * concurrent first calls don't both write the file.
 */
package unnamed;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;
import java.util.UUID;

public class InstallationId {
	private static String cachedId = null;
	
	public synchronized static String getInstallationId(Context context) {
		if (cachedId == null) {
			File installation = new File(context.getFilesDir(), "INSTALLATION");
			try {
				if (!installation.exists()) 
					writeNewId(installation);
				cachedId = readFile(installation);
			} catch (Exception e) {
				// Failures surface unchecked and leave the cache null, so the next call tries
				// again.
				throw new RuntimeException(e);
			}
			
		}
		return cachedId;
	}

	private static String readFile(File file) throws IOException {
		RandomAccessFile f = new RandomAccessFile(file, "r");
		byte[] bytes = new byte[(int) f.length()];
		f.readFully(bytes);
		f.close();
		return new String(bytes, Charset.defaultCharset());
	}

	private static void writeNewId(File installation) throws IOException {
		FileOutputStream out = new FileOutputStream(installation);
		boolean written = false;
		try {
			String id = UUID.randomUUID().toString();
			out.write(id.getBytes(Charset.defaultCharset()));
			// Set only after a full write; otherwise the finally block deletes the partial file so
			// a later call writes a fresh id.
			written = true;
		} finally {
			try {
				out.close();
			} finally {
				if (!written)
					installation.delete();
			}
		}
	}
}
