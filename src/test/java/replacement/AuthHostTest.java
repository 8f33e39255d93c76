package replacement;

import static org.junit.Assert.assertEquals;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

/**
 * The auth host of the server replacement (https://auth.pelraro.ru), asked as the app's hidden WebView
 * asks it: the login form signs in only an account it holds with its password, the mailbox is shown to
 * a signed-in session only, and signing out ends the session.
 */
public class AuthHostTest {

    /** The answer's status, where it redirects and the session cookie it sets (or null for each). */
    private static String[] ask(String method, String path, String form, String cookie) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL("https://auth.pelraro.ru" + path).openConnection();
        connection.setInstanceFollowRedirects(false);
        connection.setRequestMethod(method);
        if (cookie != null) {
            connection.setRequestProperty("Cookie", cookie);
        }
        if (form != null) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        String status = String.valueOf(connection.getResponseCode());
        String setCookie = connection.getHeaderField("Set-Cookie");
        String session = setCookie == null ? null : setCookie.split(";")[0];
        String location = connection.getHeaderField("Location");
        try (InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            if (in != null) {
                in.readAllBytes();
            }
        }
        return new String[] {status, location, session};
    }

    @Test
    public void anAccountItHoldsSignsInWithItsPasswordAndOutAgain() throws IOException {
        ReplacementServer.start();
        String[] wrong = ask("POST", "/cgi-bin/auth", "Login=anna@pelraro.ru&Password=rose8", null);
        assertEquals("302", wrong[0]);
        assertEquals("https://auth.pelraro.ru/login?fail=1", wrong[1]);
        assertEquals(null, wrong[2]);
        assertEquals("https://auth.pelraro.ru/login?fail=1",
                ask("POST", "/cgi-bin/auth", "Login=nobody@pelraro.ru&Password=rose7", null)[1]);

        String[] signedIn = ask("POST", "/cgi-bin/auth", "Login=anna@pelraro.ru&Password=rose7", null);
        assertEquals("https://auth.pelraro.ru/messages/inbox/", signedIn[1]);
        String session = signedIn[2];
        assertEquals("200", ask("GET", "/messages/inbox/", null, session)[0]);
        assertEquals("https://auth.pelraro.ru/login", ask("GET", "/messages/inbox/", null, null)[1]);

        assertEquals("https://auth.pelraro.ru/?from=logout", ask("GET", "/cgi-bin/logout?Login=anna@pelraro.ru", null, session)[1]);
        assertEquals("https://auth.pelraro.ru/login", ask("GET", "/messages/inbox/", null, session)[1]);
    }
}
