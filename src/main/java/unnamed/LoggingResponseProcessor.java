/*
 * Logs each response, either its text or only its status code depending on the delegate, before
 * dispatching it. Exactly status 200 goes to onResponseOk; every other code, including other 2xx
 * codes, goes to onError.
 */
package unnamed;

import ru.pelraro.util.log.Log;

public class LoggingResponseProcessor extends ResponseProcessor {
    private static final Log log = Log.getLog(LoggingResponseProcessor.class);

    public LoggingResponseProcessor(NetworkCommand.Response response, NetworkCommand.ResponseDelegate delegate) {
        super(response, delegate);
    }

    @Override
    public ApiResult<?> process() {
        if (getDelegate().isStringResponse()) {
            log.d("response " + getResponse().getString());
        } else {
            log.d("response status = " + getResponse().getStatusCode());
        }
        return getResponse().getStatusCode() != 200 ? getDelegate().onError(getResponse())
                : getDelegate().onResponseOk(getResponse());
    }
}
