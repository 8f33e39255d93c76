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

    protected BasePostRequest(Context context, P params, HostProvider hostProvider) {
        super(context, params, hostProvider);
    }

    /**
     * Maps an error response to a list of ApiError values based on the status.
     */
    public abstract class DefaultDelegate extends Request<P, V>.ResponseDelegate {
        @Override
        protected CommandResult<?> onError(Request.Response response) {
            CommandResult.ErrorResult result;
            // The JSON body's own "status" takes precedence over the HTTP code. If the text is not
            // JSON, or lacks "body" or an integer "status", the HTTP code is used with empty body
            // text.
            try {
                JSONObject jsonObject = new JSONObject(response.getString());
                String body = jsonObject.getString("body");
                List<ApiError> errors = mapStatusToErrors(jsonObject.getInt("status"), body);
                result = new CommandResult.ErrorResult(errors);
            } catch (JSONException e) {
                List<ApiError> errors = mapStatusToErrors(response.getStatusCode(), "");
                result = new CommandResult.ErrorResult(errors);
            }
            return result;
        }

        /**
         * Listed statuses map to fixed codes with empty text. Any other status yields SERVERERROR
         * carrying the body, which is empty on the fallback path.
         */
        List<ApiError> mapStatusToErrors(int status, String body) {
            List<ApiError> errors;
            switch (status) {
                case 449:
                    errors = Collections.singletonList(new ApiError(ErrorCode.LIMIT_EXCEED, ""));
                    break;
                case 429:
                    errors = Collections.singletonList(new ApiError(ErrorCode.LIMIT_EXCEED_MIN, ""));
                    break;
                case 403:
                    errors = Collections.singletonList(new ApiError(ErrorCode.ACCESS_DENIED, ""));
                    break;
                case 503:
                    errors = Collections.singletonList(new ApiError(ErrorCode.SERVER_UNAVAILABLE, ""));
                    break;
                case 404:
                    errors = Collections.singletonList(new ApiError(ErrorCode.METHOD_UNAVAILABLE, ""));
                    break;
                default:
                    errors = Collections.singletonList(new ApiError(ErrorCode.SERVERERROR, body));
                    break;
            }
            return errors;
        }
    }

}
