// A replacement of the app's outside servers for runs and tests: an OAuth provider's user-info endpoint (Google's www.googleapis.com, Microsoft's apis.live.net).
package replacement;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;

/**
 * {@code GET PATH} with an access token of its provider ({@link OAuthProviderHost}): the token's owner,
 * as Google answers {@code /oauth2/v1/userinfo} ({@code Authorization: Bearer TOKEN}; {@code id},
 * {@code email}) or Microsoft {@code /v5.0/me} ({@code ?access_token=TOKEN}; {@code id},
 * {@code emails.account}); an unknown token 401.
 */
final class UserInfoHost implements HttpHandler {

    private final OAuthProviderHost provider;
    private final String path;
    private final boolean bearer;

    /** bearer: the token comes in the Authorization header (Google), else in the query (Microsoft). */
    UserInfoHost(OAuthProviderHost provider, String path, boolean bearer) {
        this.provider = provider;
        this.path = path;
        this.bearer = bearer;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        if (!exchange.getRequestURI().getPath().equals(path)) {
            ReplacementServer.send(exchange, 404, "text/plain; charset=utf-8", "Not found\n");
            return;
        }
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        String token = bearer ? (authorization != null && authorization.startsWith("Bearer ") ? authorization.substring(7) : null)
                : ReplacementServer.query(exchange).get("access_token");
        String email = provider.ownerOfAccessToken(token);
        if (email == null) {
            ReplacementServer.send(exchange, 401, "application/json", "{\"error\":\"invalid_token\"}");
        } else if (bearer) {
            ReplacementServer.send(exchange, 200, "application/json", "{\"id\":" + ReplacementServer.json(Integer.toString(email.hashCode()))
                    + ",\"email\":" + ReplacementServer.json(email) + ",\"verified_email\":true}");
        } else {
            ReplacementServer.send(exchange, 200, "application/json", "{\"id\":" + ReplacementServer.json(Integer.toString(email.hashCode()))
                    + ",\"emails\":{\"account\":" + ReplacementServer.json(email) + ",\"preferred\":" + ReplacementServer.json(email) + "}}");
        }
    }
}
