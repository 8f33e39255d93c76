package replacement;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * doreg.example, the auth library's external account registration
 * (ExternalAccountRegistrationRequest): {@code POST /api/v1/user/doregistration} with the form
 * {@code login} (an outside mail address), {@code password}, {@code name.first}, {@code name.last}
 * and {@code scheme}. It registers the address once: 200 with a JSON {@code status} 200 and the
 * {@code email}, or {@code status} 400 with {@code body} mapping each bad field to
 * {@code {"error": TEXT}} (required, invalid, exists), as the registration host answers. The addresses
 * are the mail server's ({@link MailTokenHost#linked}), which then signs them in.
 */
public final class DoregHost implements HttpHandler {

    private final Set<String> registered;

    DoregHost(Set<String> registered) {
        this.registered = registered;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        if (!exchange.getRequestMethod().equals("POST") || !exchange.getRequestURI().getPath().equals("/api/v1/user/doregistration")) {
            ReplacementServer.send(exchange, 404, "text/plain; charset=utf-8", "Not found\n");
            return;
        }
        Map<String, String> form = ReplacementServer.form(exchange);
        Map<String, Object> errors = new LinkedHashMap<>();
        for (String field : new String[] {"login", "password", "name.first", "name.last", "scheme"}) {
            if (form.getOrDefault(field, "").isEmpty()) {
                errors.put(field, Map.of("error", "required"));
            }
        }
        String login = form.getOrDefault("login", "").toLowerCase();
        if (!errors.containsKey("login") && !login.matches("[a-z0-9._-]+@[a-z0-9-]+(\\.[a-z0-9-]+)+")) {
            errors.put("login", Map.of("error", "invalid"));
        } else if (errors.isEmpty() && !registered.add(login)) {
            errors.put("login", Map.of("error", "exists"));
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        if (errors.isEmpty()) {
            answer.put("status", 200);
            answer.put("email", login);
            answer.put("body", "");
        } else {
            answer.put("status", 400);
            answer.put("body", errors);
        }
        ReplacementServer.send(exchange, 200, "application/json; charset=utf-8", Json.write(answer));
    }
}
