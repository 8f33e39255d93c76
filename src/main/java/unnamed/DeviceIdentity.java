/*
 * Pairs a device id with a DeviceInfo2 snapshot; create fills both from one context, calling
 * DeviceIdProvider here and again inside DeviceInfo2's constructor.
 */
package unnamed;

import android.content.Context;

import ru.pelraro.util.log.Log;

public class DeviceIdentity {
	private static final Log LOG = Log.getLog(DeviceIdentity.class);
	private final String id;
	private final DeviceInfo2 info;

	public DeviceIdentity(String id, DeviceInfo2 info) {
		this.id = id;
		this.info = info;
	}

	public String getId() {
		return id;
	}
	
	public DeviceInfo2 getInfo() {
		return info;
	}
	
	public static DeviceIdentity create(Context context) {
		return new DeviceIdentity(new DeviceIdProvider().getDeviceId(context), new DeviceInfo2(context));
	}
}
