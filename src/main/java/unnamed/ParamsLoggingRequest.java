/*
 * Command base class that owns a map of string parameters for logging; getParamsForLogger returns
 * that same map, so callers fill it in place.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

public abstract class ParamsLoggingRequest<C, R> extends Command<C, R> {

    private final Map<String, String> mLoggerParams;

    public ParamsLoggingRequest(C parameters) {
        super(parameters);
        mLoggerParams = new HashMap<String, String>();
    }

    public Map<String, String> getParamsForLogger() {
        return mLoggerParams;
    }
}
