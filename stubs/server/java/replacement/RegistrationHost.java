// A replacement of the app's outside servers for runs and tests: the registration host, where the auth library checks logins and signs new accounts up.
package replacement;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * registration.example, as the auth library's registration requests call it (form-encoded POSTs;
 * the query's platform parameters and {@code md5_signature} are not checked). Every API answer is
 * 200 with a JSON {@code status}: 200 with the {@code body}, or 400 with {@code body} mapping each
 * bad field to {@code {"error": TEXT}} in the texts the library maps to its error codes.
 * <ul>
 * <li>{@code POST /api/v1/user/exists[/phone]} ({@code email}, or just {@code name}): the address's
 * login as {@code email}, whether the address is taken (data/registration-logins.txt plus those it
 * registered) and free alternatives.
 * <li>{@code POST /api/v1/user/signup} ({@code name}, {@code login}, {@code domain}, {@code password},
 * {@code device}, [{@code phones}]): checks the form and keeps a pending sign-up, whose id is the body.
 * <li>{@code POST /api/v1/tokens/send} ({@code reg_token} with the sign-up's {@code id} and its phone
 * as {@code address}): "sends" a code by SMS ({@link #sentCode}).
 * <li>{@code POST /api/v1/user/signup/confirm} ({@code email} and {@code reg_token} {@code {id,
 * value[, capcha]}} or {@code reg_anketa} {@code {id, capcha}}): with the code sent by SMS, and the text
 * of the captcha picture of the key in its {@code Cookie} ({@code mrcu=KEY}, or the bare key) when it
 * sends a {@code capcha} ({@link #captcha}), it registers the address and answers the cookie URL.
 * <li>{@code GET /signup/session?token=...}: the cookie URL, once: sets the new account's session
 * cookie.
 * </ul>
 */
public final class RegistrationHost implements HttpHandler {

    private static final String HOME = "https://registration.example";
    private static final List<String> DOMAINS = List.of("pelraro.ru", "inbox.pelraro.ru", "list.pelraro.ru");
    private static final SecureRandom RANDOM = new SecureRandom();

    /** A sign-up waiting for its confirmation. */
    private static final class Pending {
        final String email;
        final String phone;
        volatile String code;

        Pending(String email, String phone) {
            this.email = email;
            this.phone = phone;
        }
    }

    private static final Set<String> TAKEN = Collections.synchronizedSet(new HashSet<String>());
    /** Sign-up id -> the pending sign-up. */
    private static final Map<String, Pending> PENDING = new ConcurrentHashMap<>();
    /** Captcha key -> the text of its picture. */
    private static final Map<String, String> CAPTCHAS = new ConcurrentHashMap<>();
    /** Cookie URL token -> the address it signs in. */
    private static final Map<String, String> COOKIE_TOKENS = new ConcurrentHashMap<>();

    RegistrationHost(List<String> takenAddresses) {
        TAKEN.addAll(takenAddresses);
    }

    /** The code last sent by SMS to the pending sign-up of this address, or null. */
    public static String sentCode(String email) {
        if (ServerCopy.elsewhere(RegistrationHost.class)) {
            return (String) ServerCopy.call(RegistrationHost.class, "sentCode", email);
        }
        Pending pending = pending(email);
        return pending == null ? null : pending.code;
    }

    /** The text of the captcha picture of this key, made when the picture is first shown. */
    public static String captcha(String key) {
        if (ServerCopy.elsewhere(RegistrationHost.class)) {
            return (String) ServerCopy.call(RegistrationHost.class, "captcha", key);
        }
        return CAPTCHAS.computeIfAbsent(key, shown -> digits(5));
    }

    private static Pending pending(String email) {
        for (Pending pending : PENDING.values()) {
            if (pending.email.equals(email)) {
                return pending;
            }
        }
        return null;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.equals("/signup/session")) {
            String email = COOKIE_TOKENS.remove(String.valueOf(ReplacementServer.query(exchange).get("token")));
            if (email == null) {
                ReplacementServer.send(exchange, 404, "text/plain; charset=utf-8", "No such sign-up\n");
            } else {
                exchange.getResponseHeaders().add("Set-Cookie", "Mpop=" + UUID.randomUUID() + "; Path=/; Domain=.pelraro.ru");
                ReplacementServer.send(exchange, 200, "text/plain; charset=utf-8", "Signed in as " + email + "\n");
            }
            return;
        }
        if (!exchange.getRequestMethod().equals("POST")) {
            ReplacementServer.send(exchange, 404, "text/plain; charset=utf-8", "Not found\n");
            return;
        }
        Map<String, String> form = ReplacementServer.form(exchange);
        Map<String, Object> errors = new LinkedHashMap<>();
        Map<String, Object> answer;
        switch (path) {
            case "/api/v1/user/exists":
            case "/api/v1/user/exists/phone":
                answer = exists(form, errors);
                break;
            case "/api/v1/user/signup":
                answer = signup(form, errors);
                break;
            case "/api/v1/tokens/send":
                answer = sendCode(form, errors);
                break;
            case "/api/v1/user/signup/confirm":
                answer = confirm(form, exchange.getRequestHeaders().getFirst("Cookie"), errors);
                break;
            default:
                ReplacementServer.send(exchange, 404, "text/plain; charset=utf-8", "Not found\n");
                return;
        }
        if (!errors.isEmpty()) {
            answer = new LinkedHashMap<>();
            answer.put("status", 400);
            answer.put("body", errors);
        }
        ReplacementServer.send(exchange, 200, "application/json; charset=utf-8", Json.write(answer));
    }

    private Map<String, Object> exists(Map<String, String> form, Map<String, Object> errors) {
        String email = form.get("email");
        Map<String, Object> name = object(form.get("name"));
        if (email == null) {
            if (name == null || empty(name.get("first"))) {
                errors.put("name.first", error("required"));
                return null;
            }
            email = (name.get("first") + (empty(name.get("last")) ? "" : "." + name.get("last"))).toLowerCase() + "@" + DOMAINS.get(0);
        } else if (!email.matches("[A-Za-z0-9._-]+@[a-z0-9.-]+")) {
            errors.put("email", error("invalid"));
            return null;
        }
        String login = email.substring(0, email.indexOf('@'));
        List<String> candidates = new ArrayList<>();
        for (String domain : DOMAINS) {
            candidates.add(login + "@" + domain);
        }
        Map<String, Object> birthday = object(form.get("birthday"));
        if (birthday != null && birthday.get("year") != null) {
            candidates.add(login + birthday.get("year") + "@" + DOMAINS.get(0));
        }
        for (int i = 1; i <= 3; i++) {
            candidates.add(login + "." + i + "@" + DOMAINS.get(0));
        }
        List<String> alternatives = new ArrayList<>();
        for (String candidate : candidates) {
            if (!candidate.equals(email) && !TAKEN.contains(candidate)) {
                alternatives.add(candidate);
            }
        }
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("exists", TAKEN.contains(email));
        body.put("alternatives", alternatives);
        return ok(login, body);
    }

    private Map<String, Object> signup(Map<String, String> form, Map<String, Object> errors) {
        Map<String, Object> name = object(form.get("name"));
        for (String part : new String[] {"first", "last"}) {
            if (name == null || empty(name.get(part))) {
                errors.put("name." + part, error("required"));
            }
        }
        String login = form.get("login");
        String domain = form.get("domain");
        String password = form.get("password");
        if (empty(login)) {
            errors.put("login", error("required"));
        } else if (!login.matches("[A-Za-z0-9._-]+")) {
            errors.put("login", error("invalid"));
        } else if (TAKEN.contains(login + "@" + domain)) {
            errors.put("login", error("exists"));
        }
        if (!DOMAINS.contains(domain)) {
            errors.put("domain", error("invalid"));
        }
        if (empty(password)) {
            errors.put("password", error("required"));
        } else if (password.matches("[0-9]+")) {
            errors.put("password", error("invalid_only_digits"));
        } else if (password.equalsIgnoreCase(login)) {
            errors.put("password", error("invalid_as_username"));
        } else if (login != null && password.toLowerCase().contains(login.toLowerCase())) {
            errors.put("password", error("invalid_like_username"));
        } else if (password.length() < 6) {
            errors.put("password", error("invalid_weak"));
        }
        Map<String, Object> device = object(form.get("device"));
        if (device == null || empty(device.get("id"))) {
            errors.put("device", error("invalid"));
        }
        String phone = null;
        if (form.containsKey("phones")) {
            Object phones = parse(form.get("phones"));
            Object first = phones instanceof List && !((List<?>) phones).isEmpty() ? ((List<?>) phones).get(0) : null;
            phone = first instanceof Map ? (String) ((Map<?, ?>) first).get("phone") : null;
            if (empty(phone)) {
                errors.put("phones[0].phone", error("required"));
            }
        }
        if (!errors.isEmpty()) {
            return null;
        }
        String id = UUID.randomUUID().toString();
        PENDING.put(id, new Pending(login + "@" + domain, phone));
        return ok(null, id);
    }

    private Map<String, Object> sendCode(Map<String, String> form, Map<String, Object> errors) {
        Map<String, Object> token = object(form.get("reg_token"));
        Pending pending = token == null ? null : PENDING.get(String.valueOf(token.get("id")));
        if (pending == null) {
            errors.put("reg_token.id", error("invalid"));
        } else if (pending.phone == null || !pending.phone.equals(token.get("address"))) {
            errors.put("reg_token.address", error("invalid"));
        } else {
            pending.code = digits(6);
            return ok(pending.email, "");
        }
        return null;
    }

    private Map<String, Object> confirm(Map<String, String> form, String cookie, Map<String, Object> errors) {
        boolean anketa = form.containsKey("reg_anketa");
        Map<String, Object> token = object(form.get(anketa ? "reg_anketa" : "reg_token"));
        String field = anketa ? "reg_anketa" : "reg_token";
        Pending pending = token == null ? null : PENDING.get(String.valueOf(token.get("id")));
        if (pending == null) {
            errors.put(field + ".id", error("invalid"));
        } else if (!pending.email.equals(form.get("email"))) {
            errors.put("email", error("invalid"));
        } else if ((anketa || token.containsKey("capcha"))
                && !String.valueOf(CAPTCHAS.get(String.valueOf(cookie).replaceFirst(".*mrcu=([^;]*).*", "$1"))).equals(token.get("capcha"))) {
            errors.put(field + ".capcha", error("invalid"));
        } else if (!anketa && (pending.code == null || !pending.code.equals(token.get("value")))) {
            errors.put("reg_token.value", error("invalid"));
        } else {
            PENDING.remove(String.valueOf(token.get("id")));
            TAKEN.add(pending.email);
            String cookieToken = UUID.randomUUID().toString();
            COOKIE_TOKENS.put(cookieToken, pending.email);
            Map<String, Object> answer = ok(pending.email, HOME + "/signup/session?token=" + cookieToken);
            answer.put("last_modified", System.currentTimeMillis() / 1000);
            return answer;
        }
        return null;
    }

    private static Map<String, Object> ok(String email, Object body) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("status", 200);
        if (email != null) {
            answer.put("email", email);
        }
        answer.put("body", body);
        return answer;
    }

    private static Map<String, Object> error(String text) {
        return Map.of("error", text);
    }

    private static boolean empty(Object value) {
        return value == null || value.toString().isEmpty();
    }

    /** The JSON object a form field holds, or null. */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> object(String text) {
        Object value = parse(text);
        return value instanceof Map ? (Map<String, Object>) value : null;
    }

    /** The JSON value a form field holds, or null. */
    private static Object parse(String text) {
        try {
            return text == null ? null : Json.parse(text);
        } catch (IllegalArgumentException notJson) {
            return null;
        }
    }

    private static String digits(int count) {
        StringBuilder digits = new StringBuilder();
        for (int i = 0; i < count; i++) {
            digits.append(RANDOM.nextInt(10));
        }
        return digits.toString();
    }
}
