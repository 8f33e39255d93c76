// A replacement of the app's outside servers for runs and tests: the mail server's sign-in and token host (goauth), where the auth library signs accounts in.
package replacement;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * goauth.example, the auth library's mail server (the query's platform parameters and signature are not
 * checked, nor the placeholder client ids):
 * <ul>
 * <li>{@code POST /cgi-bin/auth} ({@code Login}, {@code Password}, {@code agent}): for one of its
 * accounts (data/goauth-accounts.txt) 200 and the session cookie {@code Mpop}, with the second step's
 * cookie {@code tsa} for an account marked so; else 403.
 * <li>{@code POST /cgi-bin/oauth2_send_agent} ({@code client_id}, {@code token}): a refresh token that
 * Google's or Microsoft's replacement gave ({@link OAuthProviderHost}), or one it gave, signs in its owner's mail
 * account: {@code refresh_token}, {@code access_token}; 302 (register required) for an owner with no mail
 * account yet (one of {@link #linked}); else 401.
 * <li>{@code GET /cgi-bin/oauth2_google_token} and {@code /cgi-bin/oauth2_outlook_token}
 * ({@code refresh_token} of that provider, {@code o2client}): {@code {"status":"ok","code":...}}, a code
 * of the owner for the app {@code o2client}; else {@code {"status":"fail"}}.
 * <li>{@code POST /cgi-bin/oauth2_token}: {@code grant_type=authorization_code&code} (once per code) or
 * {@code grant_type=refresh_token&refresh_token} (one it gave): the app's {@code access_token} and
 * {@code refresh_token}; else 400 {@code invalid_grant}.
 * </ul>
 */
final class MailTokenHost implements HttpHandler {

    private final OAuthProviderHost google;
    private final OAuthProviderHost microsoft;
    /** Login -> password. */
    private final Map<String, String> accounts = new HashMap<>();
    private final Set<String> twoStep = new HashSet<>();
    /** Outside addresses with a mail account, signed in by their provider's OAuth; DoregHost registers more. */
    final Set<String> linked = ConcurrentHashMap.newKeySet();
    /** Code of an app -> owner. */
    private final Map<String, String> codes = new ConcurrentHashMap<>();
    /** Refresh token it gave -> owner; the send agent takes these back as well as the providers'. */
    private final Map<String, String> refreshTokens = new ConcurrentHashMap<>();

    /** Lines "LOGIN PASSWORD [tsa]", or "E-MAIL" alone for an outside address with a mail account. */
    MailTokenHost(List<String> accountLines, OAuthProviderHost google, OAuthProviderHost microsoft) {
        for (String line : accountLines) {
            String[] fields = line.split("\\s+");
            if (fields.length == 1) {
                linked.add(fields[0]);
                continue;
            }
            accounts.put(fields[0], fields[1]);
            if (fields.length > 2 && fields[2].equals("tsa")) {
                twoStep.add(fields[0]);
            }
        }
        this.google = google;
        this.microsoft = microsoft;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        boolean post = exchange.getRequestMethod().equals("POST");
        if (path.equals("/cgi-bin/auth") && post) {
            Map<String, String> form = ReplacementServer.form(exchange);
            String login = form.get("Login");
            if (login == null || form.get("Password") == null || !form.get("Password").equals(accounts.get(login))) {
                ReplacementServer.send(exchange, 403, "application/json", "{\"status\":\"fail\"}");
                return;
            }
            exchange.getResponseHeaders().add("Set-Cookie", "Mpop=" + UUID.randomUUID() + "; Path=/");
            if (twoStep.contains(login)) {
                exchange.getResponseHeaders().add("Set-Cookie", "tsa=" + UUID.randomUUID() + "; Path=/");
            }
            ReplacementServer.send(exchange, 200, "application/json", "{\"status\":\"ok\"}");
        } else if (path.equals("/cgi-bin/oauth2_send_agent") && post) {
            String token = ReplacementServer.form(exchange).get("token");
            String owner = google.ownerOfRefreshToken(token) != null ? google.ownerOfRefreshToken(token) : microsoft.ownerOfRefreshToken(token);
            owner = owner != null || token == null ? owner : refreshTokens.get(token);
            if (owner == null) {
                ReplacementServer.send(exchange, 401, "application/json", "{\"error\":\"invalid_token\"}");
            } else if (!linked.contains(owner)) {
                ReplacementServer.send(exchange, 302, "application/json", "{\"error\":\"register_required\"}");
            } else {
                tokens(exchange, owner);
            }
        } else if (path.equals("/cgi-bin/oauth2_google_token") || path.equals("/cgi-bin/oauth2_outlook_token")) {
            Map<String, String> query = ReplacementServer.query(exchange);
            OAuthProviderHost provider = path.endsWith("google_token") ? google : microsoft;
            String owner = provider.ownerOfRefreshToken(query.get("refresh_token"));
            if (owner == null || query.get("o2client") == null) {
                ReplacementServer.send(exchange, 200, "application/json", "{\"status\":\"fail\"}");
            } else {
                String code = UUID.randomUUID().toString();
                codes.put(code, owner);
                ReplacementServer.send(exchange, 200, "application/json", "{\"status\":\"ok\",\"code\":" + ReplacementServer.json(code) + "}");
            }
        } else if (path.equals("/cgi-bin/oauth2_token") && post) {
            Map<String, String> form = ReplacementServer.form(exchange);
            String owner = null;
            if ("authorization_code".equals(form.get("grant_type")) && form.get("code") != null) {
                owner = codes.remove(form.get("code"));
            } else if ("refresh_token".equals(form.get("grant_type")) && form.get("refresh_token") != null) {
                owner = refreshTokens.get(form.get("refresh_token"));
            }
            if (owner == null) {
                ReplacementServer.send(exchange, 400, "application/json", "{\"error\":\"invalid_grant\"}");
            } else {
                tokens(exchange, owner);
            }
        } else {
            ReplacementServer.send(exchange, 404, "text/plain; charset=utf-8", "Not found\n");
        }
    }

    private void tokens(HttpExchange exchange, String owner) throws IOException {
        String refresh = UUID.randomUUID().toString();
        refreshTokens.put(refresh, owner);
        ReplacementServer.send(exchange, 200, "application/json", "{\"refresh_token\":" + ReplacementServer.json(refresh)
                + ",\"access_token\":" + ReplacementServer.json(UUID.randomUUID().toString()) + "}");
    }
}
