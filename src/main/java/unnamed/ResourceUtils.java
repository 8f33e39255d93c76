/*
 * Resolves references written as "@type/name" to a string or an id in the app's own package; for
 * example, "@string/app_name" gives type "string" and name "app_name".
 */
package unnamed;

import android.content.Context;

public class ResourceUtils {
	
	public static String getStringByRef(Context ctx, String ref) {
		// Any failure is swallowed and the ref itself is returned, such as a ref without "/" or a
		// name that resolves to id 0 and so makes getString throw.
		String result = ref;
		
		try {
			String[] parts = ref.split("/");
			String refType = parts[0].replace("@", "");
			String refName = parts[1];
			int resId = ctx.getResources().getIdentifier(refName, refType, ctx.getPackageName());
			result = ctx.getResources().getString(resId);
		} catch (Exception e) {
		}
		
		return result;
		
	}
	
	public static int getResourceId(Context ctx, String ref) {
		// Stays 0 when the ref is malformed or no such resource exists.
		int resId = 0;
		
		try {
			String[] parts = ref.split("/");
			String refType = parts[0].replace("@", "");
			String refName = parts[1];
			resId = ctx.getResources().getIdentifier(refName, refType, ctx.getPackageName());
		} catch (Exception e) {
		}
		
		return resId;
		
	}
}
