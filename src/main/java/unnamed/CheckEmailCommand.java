/*
 * Extends the alternative-email lookup with the account's email as an extra "email" POST field.
 * URL, host, response parsing and error handling are all inherited unchanged.
 */
package unnamed;

import android.content.Context;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.V, logTag = "CheckEmailCmd")
public class CheckEmailCommand<P extends CheckEmailCommand.CheckEmailParams> extends GetAltEmailByNameCommand<P> {
    private static final Log log = Log.getLog(CheckEmailCommand.class);

    public CheckEmailCommand(Context context, P aParams) {
        super(context, aParams);
    }

    static public class CheckEmailParams extends GetAltEmailByNameCommand.AltEmailParams {

        @HttpParam(name = "email", method = ParamLocation.POST)
        private final String email;

        public CheckEmailParams(AccountData accountData) {
            // A null token leaves the inherited phone URL parameter empty.
            this(accountData, null);
        }

        public CheckEmailParams(AccountData accountData, String auth_token) {
            super(accountData, auth_token);
            this.email = accountData.getEmail();
        }
    }

}
