/*
 * Answers connectivity questions through ConnectivityManager and reads the Play Services
 * advertising id. isNetworkAvailable takes a caller's context and also counts a network that is
 * still connecting. isOnline uses the application context and requires a connected network.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

import ru.pelraro.amigo.util.ThisApplication;
import ru.pelraro.util.log.Log;

/**
 * Вспомогательные методы для работы с сетью
 */
public class NetworkUtils {
    private static final Log log = Log.getLog(NetworkUtils.class);

    /**
     * Проверка на доступность сети
     *
     * @param context контекст приложения
     * @return true, если есть сеть
     */
    public static final boolean isNetworkAvailable(Context context) {
        boolean networkAvailable = false;

        final ConnectivityManager connectivityManager = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
        if (connectivityManager != null) {
            final NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            // No active network, or a null connectivity service, gives false.
            networkAvailable = networkInfo != null && networkInfo.isConnectedOrConnecting();
        }

        return networkAvailable;
    }

    public static String getAdvertisingId(Context context) {
        String id = null;

        try {
            // This Play Services call blocks and must not run on the main thread. The three caught
            // failures leave the id null, and any other exception propagates.
            id = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (GooglePlayServicesNotAvailableException e) {
            e.printStackTrace();
        } catch (GooglePlayServicesRepairableException e) {
            e.printStackTrace();
        }
        return id;

    }


    public static boolean isOnline() {

        ConnectivityManager cm = (ConnectivityManager) ThisApplication.context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo netInfo = cm.getActiveNetworkInfo();

        // Unlike isNetworkAvailable, a network that is still connecting counts as offline here.
        return (netInfo != null && netInfo.isConnected());
    }


}
