/*
 * Base for registration requests whose successful result is the raw text of the response
 * envelope's "body" field. Error handling, including sorted field errors on bad requests, is
 * inherited from the registration base.
 */
package unnamed;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.V, logTag = "RegServerIdRequest")
public abstract class RegServerIdRequest<P> extends BaseRegRequest {
    private static final Log log = Log.getLog(RegServerIdRequest.class);

    @Override
    protected Object onPostExecuteRequest(Response response) throws ApiException {
        return parseBody(response);
    }

    public RegServerIdRequest(Context context, Object aParams) {
        super(context, aParams);
    }

    /**
     * Returns the "body" field as text. Malformed JSON or a missing "body" is logged and rethrown
     * as ApiException.
     */
    protected String parseBody(Response response) throws ApiException {
        try {
            JSONObject jsonObject = new JSONObject(response.getString());
            String body = jsonObject.getString("body");
            return body;
        } catch (JSONException e) {
            log.e("Error parsing response " + e);
            throw new ApiException(e);
        }
    }

}
