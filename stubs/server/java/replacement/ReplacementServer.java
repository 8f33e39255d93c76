// A replacement of the app's outside servers for runs and tests: the one program that answers the hosts the app calls.
package replacement;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Listens on 127.0.0.1, port 80 (http) and 443 (https, with the self-signed certificate that
 * stubs/server/make-cert.sh makes), and hands each request to the handler of its Host header. Each
 * handler computes its answer from the request and from its own state and data files
 * (stubs/server/data). stubs/server/hosts points the app's host names at 127.0.0.1.
 *
 * <p>Adding a host: one class implementing {@link HttpHandler}, and one line in {@link #hosts()}.
 */
public final class ReplacementServer {

    /** The hosts served, each by its own handler. */
    private static Map<String, HttpHandler> hosts() throws IOException {
        Map<String, HttpHandler> hosts = new HashMap<>();
        hosts.put("completion.example", new CompletionHost(lines("completion-words.txt")));
        hosts.put("updates.portal.example", new UpdatesHost(lines("updates-versions.txt")));
        hosts.put("telemetry.example", new TelemetryHost());
        hosts.put("www.googleadservices.com", new AdServicesHost(lines("adservices-links.txt")));
        hosts.put("auth.pelraro.ru", new AuthHost(lines("auth-accounts.txt")));
        hosts.put("feed-api.example", new FeedHost(HOME.resolve("data").resolve("feed.json")));
        hosts.put("statlog.example", new StatLogHost());
        hosts.put("ads.example", new AdsHost());
        hosts.put("notifications.example", new NotificationHost());
        hosts.put("registration.example", new RegistrationHost(lines("registration-logins.txt")));
        OAuthProviderHost google = new OAuthProviderHost(lines("google-accounts.txt"), "/o/oauth2/auth", "/o/oauth2/token");
        OAuthProviderHost microsoft = new OAuthProviderHost(lines("live-accounts.txt"), "/oauth20_authorize.srf", "/oauth20_token.srf");
        hosts.put("accounts.google.com", google);
        hosts.put("www.googleapis.com", new UserInfoHost(google, "/oauth2/v1/userinfo", true));
        hosts.put("login.live.com", microsoft);
        hosts.put("apis.live.net", new UserInfoHost(microsoft, "/v5.0/me", false));
        MailTokenHost mail = new MailTokenHost(lines("goauth-accounts.txt"), google, microsoft);
        hosts.put("goauth.example", mail);
        hosts.put("doreg.example", new DoregHost(mail.linked));
        return hosts;
    }

    /** stubs/server, where the data files are (a path relative to the project's folder by default). */
    static final Path HOME = Paths.get(System.getProperty("replacement.home", "stubs/server"));
    /** The key and certificate, made by make-cert.sh during the Maven build. */
    static final Path KEYSTORE = Paths.get(System.getProperty("replacement.keystore", "target/replacement/server.p12"));
    private static final char[] PASSWORD = "replacement".toCharArray();
    private static final int HTTP_PORT = 80;
    private static final int HTTPS_PORT = 443;

    private static boolean started;

    private ReplacementServer() {
    }

    /** Runs the server alone until the process is stopped. */
    public static void main(String[] args) throws Exception {
        start();
        Thread.currentThread().join();
    }

    /**
     * Starts the server, once per JVM: later calls return at once. Its threads are daemons, so it ends
     * with the JVM. Robolectric loads test classes anew in each sandbox; the copy that the system class
     * loader holds is the one that runs the server, so all sandboxes share one.
     */
    public static synchronized void start() {
        ClassLoader system = ClassLoader.getSystemClassLoader();
        if (ReplacementServer.class.getClassLoader() != system) {
            try {
                Class.forName(ReplacementServer.class.getName(), true, system).getMethod("start").invoke(null);
                return;
            } catch (ClassNotFoundException notOnTheSystemClassPath) {
                // This class loader's copy runs it.
            } catch (InvocationTargetException e) {
                throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause()
                        : new IllegalStateException(e.getCause());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        if (started) {
            return;
        }
        // The server's dispatcher threads take their daemon flag from the thread that starts them.
        FutureTask<Void> task = new FutureTask<>(() -> {
            serve();
            return null;
        });
        Thread starter = new Thread(task, "replacement-start");
        starter.setDaemon(true);
        starter.start();
        try {
            task.get();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        } catch (ExecutionException e) {
            throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause()
                    : new IllegalStateException("The replacement server did not start: " + e.getCause(), e.getCause());
        }
        started = true;
    }

    private static void serve() throws Exception {
        Map<String, HttpHandler> hosts = hosts();
        HttpHandler router = exchange -> route(hosts, exchange);
        Executor threads = Executors.newCachedThreadPool(job -> {
            Thread thread = new Thread(job, "replacement");
            thread.setDaemon(true);
            return thread;
        });
        InetAddress loopback = InetAddress.getLoopbackAddress();
        HttpServer http;
        try {
            http = HttpServer.create(new InetSocketAddress(loopback, HTTP_PORT), 0);
        } catch (BindException e) {
            if (isReplacement()) {
                // Another run on this machine (its own JVM) serves the same hosts.
                System.out.println("replacement: port 80 is served by another replacement server; using it");
                return;
            }
            throw new IllegalStateException("Port " + HTTP_PORT + " is taken by another program (or this user may not bind it)", e);
        }
        HttpsServer https = HttpsServer.create(new InetSocketAddress(loopback, HTTPS_PORT), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        for (HttpServer server : new HttpServer[] {http, https}) {
            server.createContext("/", router);
            server.setExecutor(threads);
            server.start();
        }
        System.out.println("replacement: serving " + new TreeMap<>(hosts).keySet() + " on http://127.0.0.1:"
                + HTTP_PORT + " and https://127.0.0.1:" + HTTPS_PORT);
    }

    private static boolean isReplacement() {
        try {
            HttpURLConnection probe = (HttpURLConnection) new URL("http://127.0.0.1:" + HTTP_PORT + "/").openConnection();
            probe.setConnectTimeout(2000);
            probe.setReadTimeout(2000);
            probe.getResponseCode();
            return "replacement".equals(probe.getHeaderField("Server"));
        } catch (IOException e) {
            return false;
        }
    }

    private static SSLContext sslContext() throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(KEYSTORE)) {
            keys.load(in, PASSWORD);
        } catch (NoSuchFileException e) {
            throw new IllegalStateException("No certificate at " + KEYSTORE.toAbsolutePath()
                    + ": the Maven build makes it (mvn test-compile), or run stubs/server/make-cert.sh target/replacement", e);
        }
        // The JDK's own provider, whatever providers a Robolectric sandbox adds to the JVM.
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        keyManagers.init(keys, PASSWORD);
        SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
        context.init(keyManagers.getKeyManagers(), null, null);
        return context;
    }

    private static void route(Map<String, HttpHandler> hosts, HttpExchange exchange) throws IOException {
        String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "")
                .toLowerCase(Locale.ROOT);
        String url = (exchange instanceof HttpsExchange ? "https://" : "http://") + host + exchange.getRequestURI();
        exchange.getResponseHeaders().set("Server", "replacement");
        try {
            HttpHandler handler = hosts.get(host);
            if (handler == null) {
                send(exchange, 404, "text/plain; charset=utf-8", "No replacement serves " + host + "\n");
            } else {
                handler.handle(exchange);
            }
        } catch (IOException | RuntimeException e) {
            System.out.println("replacement: " + url + " failed: " + e);
            if (exchange.getResponseCode() == -1) {
                send(exchange, 500, "text/plain; charset=utf-8", e + "\n");
            }
        } finally {
            exchange.close();
        }
        System.out.println("replacement: " + exchange.getRequestMethod() + " " + url + " -> " + exchange.getResponseCode());
    }

    // Helpers for the hosts' handlers.

    /** The request's query parameters, decoded as UTF-8 (the last value of a repeated name). */
    static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> params = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String name = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    /** The request's url-encoded form body, decoded as UTF-8, in its order (pairs with no name or '=' left out). */
    static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> fields = new LinkedHashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return fields;
    }

    /** Sends the whole answer. */
    static void send(HttpExchange exchange, int status, String contentType, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Sends a PNG picture of width x height in one colour (0xRRGGBB). */
    static void sendPicture(HttpExchange exchange, int width, int height, int rgb) throws IOException {
        BufferedImage picture = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        int[] pixels = new int[width * height];
        Arrays.fill(pixels, rgb);
        picture.setRGB(0, 0, width, height, pixels, 0, width);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(picture, "png", png);
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        exchange.sendResponseHeaders(200, png.size());
        try (OutputStream out = exchange.getResponseBody()) {
            png.writeTo(out);
        }
    }

    /**
     * A JSON string literal. Characters outside ASCII are escaped, so the body reads the same whatever
     * charset the client decodes it with.
     */
    static String json(String text) {
        StringBuilder out = new StringBuilder("\"");
        for (char c : text.toCharArray()) {
            if (c == '"' || c == '\\') {
                out.append('\\').append(c);
            } else if (c < 0x20 || c > 0x7e) {
                out.append(String.format("\\u%04x", (int) c));
            } else {
                out.append(c);
            }
        }
        return out.append('"').toString();
    }

    /** The lines of a data file in stubs/server/data, less blank lines and lines starting with '#'. */
    static List<String> lines(String dataFile) throws IOException {
        List<String> lines = new ArrayList<>();
        for (String line : Files.readAllLines(HOME.resolve("data").resolve(dataFile), StandardCharsets.UTF_8)) {
            if (!line.isBlank() && !line.startsWith("#")) {
                lines.add(line.strip());
            }
        }
        return lines;
    }
}
