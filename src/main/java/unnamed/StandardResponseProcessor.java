/*
 * Turns a network response into an ApiResult by routing it to one of the delegate's callbacks. A
 * non-200 HTTP code, or a body status other than 200 or 400, goes to onError. Status 200 goes to
 * onResponseOk, and status 400 goes to onBadRequest with the body parsed as JSON. The delegate
 * reads this status from the body; it is separate from the HTTP code.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.util.log.Log;

public class StandardResponseProcessor extends ResponseProcessor {

    private final static Log LOG = Log.getLog(StandardResponseProcessor.class);

    public StandardResponseProcessor(NetworkCommand.Response response, NetworkCommand.ResponseDelegate delegate) {
        super(response, delegate);
    }

    @Override
    public ApiResult<?> process() {
        ApiResult<?> result;
        // The body is logged only when the delegate treats the response as text; otherwise only
        // the HTTP code is logged.
        if (getDelegate().isStringResponse()) {
            LOG.d("response " + getResponse().getString());
        } else {
            LOG.d("response status = " + getResponse().getStatusCode());
        }

        if (getResponse().getStatusCode() != 200) {
            result = getDelegate().onError(getResponse());
        } else {
            String r = getDelegate().getResponseStatus(getResponse().getString());
            // A missing or non-integer status goes to onError.
            int status;
            try {
                status = Integer.parseInt(r);
            } catch (NumberFormatException e) {
                return getDelegate().onError(getResponse());
            }
            switch (status) {
                case 200:
                    result = getDelegate().onResponseOk(getResponse());
                    break;
                case 400:
                    // A 400 whose body is not valid JSON falls back to onError.
                    try {
                        JSONObject object = new JSONObject(getResponse().getString());
                        result = getDelegate().onBadRequest(object);
                    } catch (JSONException e) {
                        result = getDelegate().onError(getResponse());
                    }
                    break;

                default:
                    result = getDelegate().onError(getResponse());
            }
        }
        return result;
    }
}
