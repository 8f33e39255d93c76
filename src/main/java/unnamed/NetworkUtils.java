package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import ru.pelraro.amigo.util.ThisApplication;

public class NetworkUtils {

    public static boolean isOnline() {

        ConnectivityManager cm = (ConnectivityManager) ThisApplication.context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo netInfo = cm.getActiveNetworkInfo();

        // getActiveNetworkInfo returns null when there is no active network; a network that is
        // only connecting counts as offline.
        return (netInfo != null && netInfo.isConnected());
    }


}
