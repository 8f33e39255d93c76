// A replacement of the app's outside servers for runs and tests: the push notification server, which keeps the devices registered with it and what they report.
package replacement;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * notifications.example (SiliconeNotificationServer: JSON bodies, each answer a {@code {"status":...}}
 * that the app reads as a WebLoggerResponse). A device is known by its push token.
 *
 * <ul>
 * <li>{@code POST /register} (SiliconeRegister): keeps the device under {@code token}, with its
 * {@code application_id} (the device hash), {@code platform}, {@code settings.client.version} and
 * {@code settings.client_time_zone}. With an {@code old_token} this server knows, that device moves to
 * the new token, keeping its user and its reports.
 * <li>{@code POST /activity} (SiliconeNotificationAction) of a known token: {@code app_activity.status}
 * ("online") or {@code notify_status} (status "received", "clicked" or "dismissed", with the
 * notification's {@code id} and {@code tag}), kept in the order received.
 * <li>{@code POST /login} (SiliconeLogin) of a known token: links the device to {@code user_id} (its
 * {@code type} and {@code id}, the feed's user hash).
 * <li>{@code GET /icons/NAME.png?size=N}: a notification's icon, N x N (96 by default, at most 512), in
 * a colour computed from NAME.
 * </ul>
 * Answers 200 {@code {"status":"ok"}}; 404 {@code {"status":"unknown token"}} for a token that was
 * not registered; 400 for a body that is not such a request (the app sees 4xx as an error).
 */
public final class NotificationHost implements HttpHandler {

    private static final Pattern ICON = Pattern.compile("/icons/([A-Za-z0-9_.-]+)\\.png");
    private static final List<String> NOTIFY_STATUSES = Arrays.asList("received", "clicked", "dismissed");
    private static final List<String> APP_STATUSES = Arrays.asList("online");

    private static final class Device {
        final Map<String, String> settings = new LinkedHashMap<>();
        String user;
        final List<String> reports = new ArrayList<>();
    }

    /** token -> the device registered with it. */
    private static final Map<String, Device> devices = new HashMap<>();

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Matcher icon = ICON.matcher(path);
        if (icon.matches() && exchange.getRequestMethod().equals("GET")) {
            sendIcon(exchange, icon.group(1));
            return;
        }
        if (!Arrays.asList("/register", "/activity", "/login").contains(path)) {
            ReplacementServer.send(exchange, 404, "text/plain; charset=utf-8",
                    "Served here: POST /register, /activity, /login; GET /icons/NAME.png\n");
            return;
        }
        if (!exchange.getRequestMethod().equals("POST")) {
            exchange.getResponseHeaders().set("Allow", "POST");
            ReplacementServer.send(exchange, 405, "text/plain; charset=utf-8", "Only POST " + path + " is served\n");
            return;
        }
        String body;
        try (InputStream in = exchange.getRequestBody()) {
            body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        int status;
        try {
            Object parsed = Json.parse(body);
            if (!(parsed instanceof Map)) {
                throw new IllegalArgumentException("The body is not a JSON object");
            }
            Map<?, ?> request = (Map<?, ?>) parsed;
            synchronized (devices) {
                switch (path) {
                case "/register":
                    status = register(request);
                    break;
                case "/activity":
                    status = activity(request);
                    break;
                default:
                    status = login(request);
                    break;
                }
            }
        } catch (IllegalArgumentException e) {
            ReplacementServer.send(exchange, 400, "application/json; charset=utf-8",
                    "{\"status\":" + ReplacementServer.json(e.getMessage()) + "}");
            return;
        }
        ReplacementServer.send(exchange, status, "application/json; charset=utf-8",
                status == 200 ? "{\"status\":\"ok\"}" : "{\"status\":\"unknown token\"}");
    }

    private static int register(Map<?, ?> request) {
        String token = text(request, "token", true);
        String oldToken = text(request, "old_token", false);
        Object settings = request.get("settings");
        Object client = settings instanceof Map ? ((Map<?, ?>) settings).get("client") : null;
        Device device = oldToken != null && devices.containsKey(oldToken) ? devices.remove(oldToken)
                : devices.getOrDefault(token, new Device());
        device.settings.put("application_id", text(request, "application_id", true));
        device.settings.put("platform", text(request, "platform", true));
        device.settings.put("application", text(request, "application", false));
        device.settings.put("version", client instanceof Map ? text((Map<?, ?>) client, "version", false) : null);
        device.settings.put("time_zone", settings instanceof Map ? text((Map<?, ?>) settings, "client_time_zone", false) : null);
        devices.put(token, device);
        return 200;
    }

    private static int activity(Map<?, ?> request) {
        Device device = devices.get(text(request, "token", true));
        Object app = request.get("app_activity");
        Object notify = request.get("notify_status");
        if ((app == null) == (notify == null)) {
            throw new IllegalArgumentException("One of app_activity and notify_status is needed");
        }
        String report;
        if (app != null) {
            report = status(app, APP_STATUSES);
        } else {
            Map<?, ?> notification = (Map<?, ?>) notify;
            report = status(notify, NOTIFY_STATUSES) + " " + text(notification, "id", false) + " "
                    + text(notification, "tag", false);
        }
        if (device == null) {
            return 404;
        }
        device.reports.add(report);
        return 200;
    }

    private static int login(Map<?, ?> request) {
        Device device = devices.get(text(request, "token", true));
        if (!"login".equals(request.get("action"))) {
            throw new IllegalArgumentException("action is not login");
        }
        Object user = request.get("user_id");
        if (!(user instanceof Map)) {
            throw new IllegalArgumentException("No user_id");
        }
        String type = text((Map<?, ?>) user, "type", true);
        String id = text((Map<?, ?>) user, "id", true);
        text(request, "application_id", true);
        if (device == null) {
            return 404;
        }
        device.user = type + ":" + id;
        return 200;
    }

    private static String status(Object holder, List<String> statuses) {
        if (!(holder instanceof Map)) {
            throw new IllegalArgumentException("A status is not a JSON object");
        }
        String status = text((Map<?, ?>) holder, "status", true);
        if (!statuses.contains(status)) {
            throw new IllegalArgumentException("Unknown status " + status);
        }
        return status;
    }

    /** The string member, or null when absent and not needed. */
    private static String text(Map<?, ?> object, String name, boolean needed) {
        Object value = object.get(name);
        if (value == null && !needed) {
            return null;
        }
        if (!(value instanceof String) || ((String) value).isEmpty()) {
            throw new IllegalArgumentException(name + " is not a string");
        }
        return (String) value;
    }

    /** Draws the icon: size x size, one colour taken from the name. */
    private static void sendIcon(HttpExchange exchange, String name) throws IOException {
        int size;
        try {
            size = Math.max(1, Math.min(512, Integer.parseInt(ReplacementServer.query(exchange).getOrDefault("size", "96"))));
        } catch (NumberFormatException e) {
            ReplacementServer.send(exchange, 400, "text/plain; charset=utf-8", "size is not a number\n");
            return;
        }
        ReplacementServer.sendPicture(exchange, size, size, name.hashCode() & 0xFFFFFF);
    }

    /**
     * For tests: what this server keeps of the device registered with the token, or null: its
     * settings (application_id, platform, application, version, time_zone), "user" (TYPE:ID, or
     * absent before a login) and "reports" (each "online", or "STATUS ID TAG"), all as strings.
     */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> device(String token) {
        if (ServerCopy.elsewhere(NotificationHost.class)) {
            return (Map<String, Object>) ServerCopy.call(NotificationHost.class, "device", token);
        }
        synchronized (devices) {
            Device device = devices.get(token);
            if (device == null) {
                return null;
            }
            Map<String, Object> kept = new LinkedHashMap<>(device.settings);
            if (device.user != null) {
                kept.put("user", device.user);
            }
            kept.put("reports", new ArrayList<>(device.reports));
            return kept;
        }
    }
}
