// A replacement of the app's outside servers for runs and tests: an OAuth provider's sign-in, as Google (accounts.google.com) and Microsoft (login.live.com) answer it.
package replacement;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * An OAuth 2 provider for installed apps:
 * <ul>
 * <li>{@code GET AUTHORIZE?client_id&redirect_uri&response_type=code&scope[&state][&login_hint]}: the
 * sign-in page; the request is kept under the cookie {@code oauth_request}.
 * <li>{@code POST AUTHORIZE} with the form {@code email}, {@code password} (and that cookie): for one of
 * its accounts (data/*-accounts.txt), a redirect to {@code redirect_uri?code=...[&state]}; for a wrong
 * pair, the page again.
 * <li>{@code POST TOKEN} with {@code grant_type=authorization_code&code} (once per code) or
 * {@code grant_type=refresh_token&refresh_token}: {@code access_token}, {@code token_type},
 * {@code expires_in}, {@code refresh_token}; an unknown code or token 400 {@code invalid_grant}.
 * </ul>
 * The client's id and secret are not checked (the app's are placeholders).
 */
final class OAuthProviderHost implements HttpHandler {

    private static final String COOKIE = "oauth_request";

    private final String authorizePath;
    private final String tokenPath;
    /** E-mail -> password. */
    private final Map<String, String> accounts = new HashMap<>();
    /** Cookie -> {redirect_uri, state}. */
    private final Map<String, String[]> requests = new ConcurrentHashMap<>();
    /** Code -> e-mail. */
    private final Map<String, String> codes = new ConcurrentHashMap<>();
    private final Map<String, String> refreshTokens = new ConcurrentHashMap<>();
    private final Map<String, String> accessTokens = new ConcurrentHashMap<>();

    /** Lines "E-MAIL PASSWORD". */
    OAuthProviderHost(List<String> accountLines, String authorizePath, String tokenPath) {
        for (String line : accountLines) {
            String[] fields = line.split("\\s+");
            accounts.put(fields[0], fields[1]);
        }
        this.authorizePath = authorizePath;
        this.tokenPath = tokenPath;
    }

    /** The owner of an access token it gave, or null. */
    String ownerOfAccessToken(String accessToken) {
        return accessToken == null ? null : accessTokens.get(accessToken);
    }

    /** The owner of a refresh token it gave, or null. */
    String ownerOfRefreshToken(String refreshToken) {
        return refreshToken == null ? null : refreshTokens.get(refreshToken);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        if (path.equals(authorizePath) && method.equals("GET")) {
            Map<String, String> query = ReplacementServer.query(exchange);
            if (query.get("redirect_uri") == null || !"code".equals(query.get("response_type"))) {
                ReplacementServer.send(exchange, 400, "text/plain; charset=utf-8", "invalid_request\n");
                return;
            }
            String id = UUID.randomUUID().toString();
            requests.put(id, new String[] {query.get("redirect_uri"), query.get("state")});
            exchange.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + id + "; Path=/");
            page(exchange, "Sign in", query.getOrDefault("login_hint", ""));
        } else if (path.equals(authorizePath) && method.equals("POST")) {
            String[] request = requests.get(String.valueOf(cookie(exchange)));
            Map<String, String> form = ReplacementServer.form(exchange);
            String email = form.get("email");
            if (request == null) {
                ReplacementServer.send(exchange, 400, "text/plain; charset=utf-8", "No sign-in request\n");
            } else if (email != null && form.get("password") != null && form.get("password").equals(accounts.get(email))) {
                requests.remove(cookie(exchange));
                String code = UUID.randomUUID().toString();
                codes.put(code, email);
                String location = request[0] + (request[0].contains("?") ? "&" : "?") + "code=" + code
                        + (request[1] == null ? "" : "&state=" + URLEncoder.encode(request[1], StandardCharsets.UTF_8));
                exchange.getResponseHeaders().set("Location", location);
                ReplacementServer.send(exchange, 302, "text/plain; charset=utf-8", "");
            } else {
                page(exchange, "Wrong e-mail or password", email == null ? "" : email);
            }
        } else if (path.equals(tokenPath) && method.equals("POST")) {
            Map<String, String> form = ReplacementServer.form(exchange);
            String email;
            if ("authorization_code".equals(form.get("grant_type"))) {
                email = form.get("code") == null ? null : codes.remove(form.get("code"));
            } else if ("refresh_token".equals(form.get("grant_type"))) {
                email = ownerOfRefreshToken(form.get("refresh_token"));
            } else {
                email = null;
            }
            if (email == null) {
                ReplacementServer.send(exchange, 400, "application/json", "{\"error\":\"invalid_grant\"}");
                return;
            }
            String access = UUID.randomUUID().toString();
            String refresh = UUID.randomUUID().toString();
            accessTokens.put(access, email);
            refreshTokens.put(refresh, email);
            ReplacementServer.send(exchange, 200, "application/json", "{\"access_token\":" + ReplacementServer.json(access)
                    + ",\"token_type\":\"Bearer\",\"expires_in\":3600,\"refresh_token\":" + ReplacementServer.json(refresh) + "}");
        } else {
            ReplacementServer.send(exchange, 404, "text/plain; charset=utf-8", "Not found\n");
        }
    }

    private static String cookie(HttpExchange exchange) {
        String cookies = exchange.getRequestHeaders().getFirst("Cookie");
        if (cookies != null) {
            for (String cookie : cookies.split(";\\s*")) {
                if (cookie.startsWith(COOKIE + "=")) {
                    return cookie.substring(COOKIE.length() + 1);
                }
            }
        }
        return null;
    }

    private void page(HttpExchange exchange, String title, String email) throws IOException {
        String hint = email.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
        ReplacementServer.send(exchange, 200, "text/html; charset=utf-8", "<!DOCTYPE html><html><head><title>" + title
                + "</title></head><body><form method=\"post\" action=\"" + authorizePath + "\"><input name=\"email\" value=\""
                + hint + "\"><input name=\"password\" type=\"password\"><button>Sign in</button></form></body></html>\n");
    }
}
