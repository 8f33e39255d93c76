/*
 * Splits base64 data URIs such as "data:image/png;base64,..." into a MIME type and the encoded
 * payload, and decodes the image lazily through BitmapUtils.decodeBytes.
 */
package unnamed;

import android.graphics.Bitmap;
import android.util.Base64;

public class DataUri {

	String mimeType;
	String data;
	Bitmap bitmap;

	private DataUri(String aMimeType, String aData) {
		mimeType = aMimeType;
		data = aData;
		bitmap = null;
	}

	public String getMimeType() {
		return mimeType;
	}

	public String getData() {
		return data;
	}

	public Bitmap getBitmap() {
		// The decoded bitmap is cached, and a null decode result is retried on the next call.
		if(bitmap == null) {
			bitmap = BitmapUtils.decodeBytes(Base64.decode(data, Base64.DEFAULT));
		}
		return bitmap;
	}

	private static String identity(String s) {
		return s;
	}

	private static String extractMimeType(String s) {
		String[] args = s.replace("data:", "").split(";");
		if(args.length > 0) {
			return args[0];
		} else {
			return null;
		}
	}

	public static DataUri parse(String uri) {
		if (uri != null) {
			// Exactly one ";base64," separator followed by data is required. "data:x;base64,"
			// splits into one part because String.split drops the trailing empty string, so parse
			// returns null.
			String[] parts = uri.split(";base64,");
			if (parts.length == 2) {
				String mimeType = extractMimeType(parts[0]);
				String data = identity(parts[1]);
				return new DataUri(mimeType, data);
			}
		}
		return null;
	}
}
