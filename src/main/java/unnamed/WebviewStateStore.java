/*
 * Keeps WebView state Bundles as files, one file per key, in a webview_state folder under the
 * app's files directory. saveState flattens a Bundle through a Parcel into bytes and writes them
 * to a file named after the key. loadState reads the whole file back and unparcels it, and
 * clearAll removes the folder with its contents. getInstance creates the single instance on its
 * first call and then returns it.
 */
package unnamed;

import android.os.Bundle;
import android.os.Parcel;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

import ru.pelraro.amigo.util.ThisApplication;

public class WebviewStateStore {
    private static WebviewStateStore instance = null;
    /**
     * The path is computed when the instance is constructed, so ThisApplication.context must be
     * set before the first getInstance call.
     */
    String basePath = ThisApplication.context.getFilesDir().getAbsolutePath() + "/webview_state/";

    private WebviewStateStore() {
    }

    public static WebviewStateStore getInstance() {
        if (null == instance)
            instance = new WebviewStateStore();
        return instance;
    }

    /**
     * Works depth first: files are deleted, subdirectories are recursed into, and then the entry
     * itself is deleted. The result is that final delete, so a path that never existed gives
     * false.
     */
    private static boolean deleteRecursive(File fileOrDir) {
        if (fileOrDir.exists()) {
            File[] listOfFiles = fileOrDir.listFiles();
            if (listOfFiles == null)
                return true;
            for (int i = 0; i < listOfFiles.length; i++) {
                if (listOfFiles[i].isDirectory()) {
                    deleteRecursive(listOfFiles[i]);
                } else {
                    listOfFiles[i].delete();
                }
            }
        }
        return (fileOrDir.delete());
    }

    public void clearAll() {
        deleteRecursive(new File(basePath));
    }

    public void saveState(String uuid, Bundle bundle) {
        // A null bundle writes nothing. Otherwise any existing file for the same key is
        // overwritten.
        if (bundle == null)
            return;
        try {
            final Parcel parcel = Parcel.obtain();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            bundle.writeToParcel(parcel, 0);
            bos.write(parcel.marshall());
            parcel.recycle();
            File folder = new File(basePath);
            if (!folder.exists()) {
                // mkdir creates only the last directory level, which is enough because its parent
                // is the app's files directory.
                folder.mkdir();
            }
            // The key is used directly as the file name, so it must be a valid file name, as a
            // UUID string is.
            File file = new File(folder, uuid);
            FileOutputStream outputStream = new FileOutputStream(file);
            try {
                bos.writeTo(outputStream);
            } finally {
                outputStream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when the file is missing, unreadable or empty. Errors are printed, not thrown.
     */
    public Bundle loadState(String uuid) {
        File state = new File(basePath, uuid);
        RandomAccessFile f = null;
        byte[] bytes = null;
        try {
            f = new RandomAccessFile(state, "r");
            // The whole file is read into memory at once, with its length cast to int.
            bytes = new byte[(int) f.length()];
            f.readFully(bytes);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (f != null) {
                    f.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        Bundle bundle = null;
        if (bytes != null && bytes.length > 0) {
            final Parcel parcel = Parcel.obtain();
            parcel.unmarshall(bytes, 0, bytes.length);
            // The data position is rewound after unmarshall so that readBundle starts at the first
            // byte.
            parcel.setDataPosition(0);
            bundle = parcel.readBundle();
            parcel.recycle();
        }
        return bundle;
    }
}
