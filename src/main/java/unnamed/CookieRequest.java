/*
 * Runs a CookieRequestCommand for one given URL through the AuthorizeRequest machinery.
 */
package unnamed;

import android.content.Context;

import ru.pelraro.auth.request.AuthorizeRequest;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.V, logTag = "CookieRequest")
public class CookieRequest extends AuthorizeRequest<CookieRequestCommand> {
    private static final Log log = Log.getLog(CookieRequest.class);

    protected CookieRequest(Context context, String url) {
        super(context, new CookieRequestCommand(context, url));
    }
}
