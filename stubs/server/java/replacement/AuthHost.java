// A replacement of the app's outside servers for runs and tests: the auth host, where the app's hidden WebView signs the accounts in and out.
package replacement;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * auth.pelraro.ru, as {@code unnamed.AuthManager} drives it in a WebView:
 * <ul>
 * <li>{@code POST /cgi-bin/auth} with the form {@code Login=...&Password=...}: when the pair is one of
 * the accounts it holds (data/auth-accounts.txt), it opens a session (cookie {@code Mpop}) and
 * redirects to the mailbox, {@code /messages/inbox/}; otherwise to the login page, {@code /login?fail=1}.
 * <li>{@code GET /cgi-bin/logout?Login=...}: ends the cookie's session and redirects to
 * {@code /?from=logout}.
 * <li>{@code GET /messages/...}: the mailbox page of the session's account; without a session, a
 * redirect to {@code /login}. {@code GET /login} and {@code GET /}: plain pages.
 * </ul>
 * AuthManager reads the outcome from the URL the WebView lands on.
 */
final class AuthHost implements HttpHandler {

    private static final String HOME = "https://auth.pelraro.ru";
    private static final String COOKIE = "Mpop";

    /** Login -> password. */
    private final Map<String, String> accounts = new HashMap<>();
    /** Session id -> login. */
    private final Map<String, String> sessions = new ConcurrentHashMap<>();

    /** Lines "LOGIN PASSWORD". */
    AuthHost(List<String> accountLines) {
        for (String line : accountLines) {
            String[] fields = line.split("\\s+");
            accounts.put(fields[0], fields[1]);
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        if (path.equals("/cgi-bin/auth") && method.equals("POST")) {
            Map<String, String> form = ReplacementServer.form(exchange);
            String login = form.get("Login");
            if (login != null && form.get("Password") != null && form.get("Password").equals(accounts.get(login))) {
                String session = UUID.randomUUID().toString();
                sessions.put(session, login);
                exchange.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + session + "; Path=/");
                redirect(exchange, "/messages/inbox/");
            } else {
                redirect(exchange, "/login?fail=1");
            }
        } else if (path.equals("/cgi-bin/logout")) {
            String session = session(exchange);
            if (session != null) {
                sessions.remove(session);
            }
            exchange.getResponseHeaders().add("Set-Cookie", COOKIE + "=; Path=/; Max-Age=0");
            redirect(exchange, "/?from=logout");
        } else if (path.startsWith("/messages/")) {
            String session = session(exchange);
            if (session == null) {
                redirect(exchange, "/login");
            } else {
                page(exchange, "Inbox of " + sessions.get(session));
            }
        } else if (path.equals("/login")) {
            page(exchange, "Sign in");
        } else if (path.equals("/")) {
            page(exchange, "Mail");
        } else {
            ReplacementServer.send(exchange, 404, "text/plain; charset=utf-8", "Not found\n");
        }
    }

    /** The request's open session, from its cookie, or null. */
    private String session(HttpExchange exchange) {
        String cookies = exchange.getRequestHeaders().getFirst("Cookie");
        if (cookies != null) {
            for (String cookie : cookies.split(";\\s*")) {
                if (cookie.startsWith(COOKIE + "=") && sessions.containsKey(cookie.substring(COOKIE.length() + 1))) {
                    return cookie.substring(COOKIE.length() + 1);
                }
            }
        }
        return null;
    }

    private static void redirect(HttpExchange exchange, String path) throws IOException {
        exchange.getResponseHeaders().set("Location", HOME + path);
        ReplacementServer.send(exchange, 302, "text/plain; charset=utf-8", "");
    }

    private static void page(HttpExchange exchange, String title) throws IOException {
        String text = title.replace("&", "&amp;").replace("<", "&lt;");
        ReplacementServer.send(exchange, 200, "text/html; charset=utf-8",
                "<!DOCTYPE html><html><head><title>" + text + "</title></head><body><h1>" + text + "</h1></body></html>\n");
    }
}
