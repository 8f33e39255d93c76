/*
 * Sends the account's registration fields to api/v1/user/signup and returns the response body text
 * as the result.
 */
package unnamed;

import android.content.Context;

@ApiPath(segments = {"api", "v1", "user", "signup"})
public class SignupRequest extends RegServerIdRequest<BaseRegRequest.RegParams> {

    public SignupRequest(Context context, AccountData accountData) {
        super(context, new RegParams(context, accountData));
    }

}
