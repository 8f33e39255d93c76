/*
 * Base for POST requests whose error responses are turned into a list of ErrorValue items. The
 * inner DefaultDelegate handles any error response: it first reads the JSON envelope's "body" and
 * "status" fields and maps the status to a single error code. If the response is not JSON, or
 * either field is missing, it falls back to the HTTP status code with an empty body. Subclasses
 * supply the rest of the delegate behaviour.
 */
package unnamed;

import android.content.Context;

import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.auth.request.PostRequest;

public abstract class BasePostRequest<P, V> extends PostRequest<P, V> {
    protected BasePostRequest(Context context, P params) {
        super(context, params);
    }

    protected BasePostRequest(Context context, P params, ApiEnvironment hostProvider) {
        super(context, params, hostProvider);
    }

    /**
     * Maps an error response to a list of ErrorValue values based on the status.
     */
    public abstract class DefaultDelegate extends NetworkCommand<P, V>.ResponseDelegate {
        /**
         * "body" is read before "status", so a missing "body" also drops to the catch branch and
         * uses the HTTP code. Example: {"status":500,"body":"oops"} gives SERVERERROR("oops");
         * non-JSON text with HTTP 429 gives LIMIT_EXCEED_MIN("").
         */
        @Override
        protected ApiResult<?> onError(NetworkCommand.Response response) {
            ApiResult.ValueHolderResult result;
            try {
                JSONObject jsonObject = new JSONObject(response.getString());
                String body = jsonObject.getString("body");
                List<ErrorValue> errors = mapStatusToErrors(jsonObject.getInt("status"), body);
                result = new ApiResult.ValueHolderResult(errors);
            } catch (JSONException e) {
                List<ErrorValue> errors = mapStatusToErrors(response.getStatusCode(), "");
                result = new ApiResult.ValueHolderResult(errors);
            }
            return result;
        }

        /**
         * Always returns a one-item immutable list. Only unknown statuses keep the body text as
         * the error value; the five known statuses use an empty value.
         */
        List<ErrorValue> mapStatusToErrors(int status, String body) {
            List<ErrorValue> errors;
            switch (status) {
                case 449:
                    errors = Collections.singletonList(new ErrorValue(ErrorCode.LIMIT_EXCEED, ""));
                    break;
                case 429:
                    errors = Collections.singletonList(new ErrorValue(ErrorCode.LIMIT_EXCEED_MIN, ""));
                    break;
                case 403:
                    errors = Collections.singletonList(new ErrorValue(ErrorCode.ACCESS_DENIED, ""));
                    break;
                case 503:
                    errors = Collections.singletonList(new ErrorValue(ErrorCode.SERVER_UNAVAILABLE, ""));
                    break;
                case 404:
                    errors = Collections.singletonList(new ErrorValue(ErrorCode.METHOD_UNAVAILABLE, ""));
                    break;
                default:
                    errors = Collections.singletonList(new ErrorValue(ErrorCode.SERVERERROR, body));
                    break;
            }
            return errors;
        }
    }

}
