package unnamed;

import android.content.Context;

/**
 * The device id the requests send: the device hash that DeviceInfo computes once per install.
 */
public class DeviceIdProvider {
    public String getDeviceId(Context context) {
        return DeviceInfo.getDeviceHash(context);
    }
}
