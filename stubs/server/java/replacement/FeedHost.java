// A replacement of the app's outside servers for runs and tests: the news feed API of the start page, with its own store of documents and the state its users send.
package replacement;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * feed-api.example: {@code GET /mobile?query_type=...} (MailRuFeed), answered from the store in
 * data/feed.json (categories, sources, documents) and from what each user has sent. Every answer is
 * 200 with a JSON object holding {@code error_code}: 0, or -1 (SESSION_TIMEOUT) when the request has
 * no known session cookie, or -100 (OTHER) for a bad request (an unknown query_type, a list or number
 * that does not parse, an unknown external_type or preset); errors carry {@code error_list}.
 *
 * <ul>
 * <li>{@code login}: without external_type a new anonymous user; with {@code external_type=vk|mail|ok}
 * and {@code code} the user of that external account (the same code gives the same account id), which
 * is linked to the session's user if the account is new. Either way a new session, set as the cookie
 * {@code feed_session}, and the user's {@code user_hash}.
 * <li>{@code account_info}: all categories, {@code subscribed} on the user's; {@code user_creds}. It
 * also restarts the session's feed (the app asks it before a first page and a refresh, not before a
 * next page), so a refresh gives the first page again.
 * <li>{@code edit_categories}, {@code edit_bookmarks}: {@code add_list} then {@code remove_list}
 * (comma-joined ids) applied to the user's child categories / bookmarked documents; ids the store does
 * not hold (or root categories) are ignored.
 * <li>{@code recommends}: the next {@code n} (10) documents not yet served in this session, of the
 * sources in the user's categories, newest first; a page with fewer than n is the last. Each carries
 * {@code bookmarked} and the {@code like}/{@code dislike} left by the LIKE, UNLIKE, DISLIKE, UNDISLIKE
 * events the stat host received for the user ({@link StatLogHost#marks}); a picture, drawn by this
 * host at the {@code preset}'s width, when the store gives the document a simhash. {@code sources}
 * lists the page's sources.
 * <li>{@code bookmark_list}: the same for the user's bookmarks, newest bookmark first; {@code reset=1}
 * starts again from the first.
 * <li>{@code global_settings} (no session needed): {@code oauth_url} of each provider, a page of this
 * host that redirects to a URL with a fresh {@code code=}, as the provider's sign-in does.
 * <li>{@code unlink_account}: removes the {@code external_type} account from the user.
 * </ul>
 * Also served: {@code /img/DOC.png?w=W&h=H} (a document's picture, in the colour of its simhash) and
 * the {@code /oauth/TYPE} pages.
 */
public final class FeedHost implements HttpHandler {

    private static final String COOKIE = "feed_session";
    private static final int SUCCESS = 0, SESSION_TIMEOUT = -1, OTHER = -100;
    private static final List<String> EXTERNAL_TYPES = List.of("vk", "mail", "ok");
    private static final Pattern PRESET = Pattern.compile("android_(640|960|1280|1920)");
    private static final Pattern IMAGE = Pattern.compile("/img/(\\d+)\\.png");
    private static final Pattern OAUTH = Pattern.compile("/oauth/(vk|mail|ok)(/done)?");
    private static final SecureRandom random = new SecureRandom();

    private static final class User {
        final String hash = token(8);
        final Set<Integer> categories = new LinkedHashSet<>();
        /** Newest bookmark first. */
        final LinkedList<Long> bookmarks = new LinkedList<>();
        /** external_type -> the account's id. */
        final Map<String, String> accounts = new LinkedHashMap<>();
    }

    private static final class Session {
        final User user;
        /** How many of the feed's documents, and of the bookmarks, this session has been served. */
        int served, bookmarksServed;

        Session(User user) {
            this.user = user;
        }
    }

    // The users' state, one per server (per JVM); guarded by the class.
    private static final Map<String, User> users = new HashMap<>();
    private static final Map<String, Session> sessions = new HashMap<>();
    /** "type:code" -> external account id, and "type:id" -> its user. */
    private static final Map<String, String> accountIds = new HashMap<>();
    private static final Map<String, User> accounts = new HashMap<>();

    /** The store, as data/feed.json holds it (documents newest first). */
    private final Map<Integer, Map<String, Object>> categories = new LinkedHashMap<>();
    private final Map<Long, Map<String, Object>> sources = new LinkedHashMap<>();
    private final Map<Long, Map<String, Object>> documents = new LinkedHashMap<>();

    @SuppressWarnings("unchecked")
    FeedHost(Path store) throws IOException {
        Map<String, Object> data = (Map<String, Object>) Json.parse(Files.readString(store, StandardCharsets.UTF_8));
        for (Object category : (List<Object>) data.get("categories")) {
            categories.put(((Long) ((Map<String, Object>) category).get("category_id")).intValue(), (Map<String, Object>) category);
        }
        for (Object source : (List<Object>) data.get("sources")) {
            sources.put((Long) ((Map<String, Object>) source).get("source_id"), (Map<String, Object>) source);
        }
        for (Object document : (List<Object>) data.get("documents")) {
            documents.put((Long) ((Map<String, Object>) document).get("doc_id"), (Map<String, Object>) document);
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Matcher image = IMAGE.matcher(path);
        Matcher oauth = OAUTH.matcher(path);
        if (path.equals("/mobile")) {
            Map<String, Object> answer;
            List<String> cookies = new ArrayList<>();
            synchronized (FeedHost.class) {
                answer = answer(ReplacementServer.query(exchange), session(exchange), cookies, base(exchange));
            }
            for (String cookie : cookies) {
                exchange.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + cookie + "; Path=/");
            }
            ReplacementServer.send(exchange, 200, "application/json; charset=utf-8", Json.write(answer));
        } else if (image.matches() && documents.containsKey(Long.valueOf(image.group(1)))) {
            sendPicture(exchange, documents.get(Long.valueOf(image.group(1))));
        } else if (oauth.matches() && oauth.group(2) == null) {
            exchange.getResponseHeaders().set("Location", base(exchange) + path + "/done?code=" + token(6));
            ReplacementServer.send(exchange, 302, "text/plain; charset=utf-8", "");
        } else if (oauth.matches()) {
            ReplacementServer.send(exchange, 200, "text/html; charset=utf-8",
                    "<html><body>Signed in with " + oauth.group(1) + "</body></html>\n");
        } else {
            ReplacementServer.send(exchange, 404, "text/plain; charset=utf-8",
                    "Served here: /mobile?query_type=..., /img/DOC.png, /oauth/TYPE\n");
        }
    }

    /** The answer to a /mobile query, from the request's session (or null); sets cookies to send. */
    private Map<String, Object> answer(Map<String, String> query, Session session, List<String> cookies, String base) {
        String type = String.valueOf(query.get("query_type"));
        if (type.equals("login")) {
            return login(query, session, cookies);
        } else if (type.equals("global_settings")) {
            Map<String, Object> urls = new LinkedHashMap<>();
            for (String provider : EXTERNAL_TYPES) {
                urls.put(provider, base + "/oauth/" + provider);
            }
            return answer(SUCCESS, "oauth_url", urls);
        } else if (!List.of("account_info", "edit_categories", "edit_bookmarks", "recommends", "bookmark_list",
                "unlink_account").contains(type)) {
            return error(OTHER, "Unknown query_type " + type);
        } else if (session == null) {
            return error(SESSION_TIMEOUT, "No session: log in first");
        }
        User user = session.user;
        try {
            switch (type) {
            case "account_info":
                session.served = 0;
                return accountInfo(user);
            case "edit_categories":
                List<Long> add = ids(query.get("add_list")), remove = ids(query.get("remove_list"));
                for (Long id : add) {
                    if (isChild(id)) {
                        user.categories.add(id.intValue());
                    }
                }
                for (Long id : remove) {
                    user.categories.remove(id.intValue());
                }
                return answer(SUCCESS);
            case "edit_bookmarks":
                List<Long> bookmark = ids(query.get("add_list")), unbookmark = ids(query.get("remove_list"));
                for (Long id : bookmark) {
                    if (documents.containsKey(id) && !user.bookmarks.contains(id)) {
                        user.bookmarks.addFirst(id);
                    }
                }
                user.bookmarks.removeAll(unbookmark);
                return answer(SUCCESS);
            case "recommends":
                List<Long> feed = new ArrayList<>();
                for (Map<String, Object> document : documents.values()) {
                    Object category = sources.get(document.get("source_id")).get("category_id");
                    if (user.categories.contains(((Long) category).intValue())) {
                        feed.add((Long) document.get("doc_id"));
                    }
                }
                List<Long> page = page(feed, session.served, query);
                session.served += page.size();
                return feed(user, page, query, base);
            case "bookmark_list":
                if ("1".equals(query.get("reset"))) {
                    session.bookmarksServed = 0;
                }
                List<Long> bookmarks = page(user.bookmarks, session.bookmarksServed, query);
                session.bookmarksServed += bookmarks.size();
                return feed(user, bookmarks, query, base);
            default: // unlink_account
                String provider = query.get("external_type");
                if (!EXTERNAL_TYPES.contains(provider)) {
                    return error(OTHER, "Unknown external_type " + provider);
                }
                String id = user.accounts.remove(provider);
                if (id != null) {
                    accounts.remove(provider + ":" + id);
                }
                return answer(SUCCESS);
            }
        } catch (IllegalArgumentException e) {
            return error(OTHER, e.getMessage());
        }
    }

    private Map<String, Object> login(Map<String, String> query, Session session, List<String> cookies) {
        String provider = query.get("external_type");
        User user;
        if (provider == null) {
            user = new User();
        } else if (!EXTERNAL_TYPES.contains(provider)) {
            return error(OTHER, "Unknown external_type " + provider);
        } else if (query.get("code") == null || query.get("code").isEmpty()) {
            return error(OTHER, "No code for external_type " + provider);
        } else {
            String id = accountIds.computeIfAbsent(provider + ":" + query.get("code"),
                    code -> String.valueOf(100000 + accountIds.size()));
            user = accounts.get(provider + ":" + id);
            if (user == null) {
                // A new account joins the user signed in on this session, or a new one.
                user = session != null ? session.user : new User();
                String old = user.accounts.put(provider, id);
                if (old != null) {
                    accounts.remove(provider + ":" + old);
                }
                accounts.put(provider + ":" + id, user);
            }
            // The account signed in last comes first in user_creds, which the client shows (a switch).
            Map<String, String> others = new LinkedHashMap<>(user.accounts);
            others.remove(provider);
            user.accounts.clear();
            user.accounts.put(provider, id);
            user.accounts.putAll(others);
        }
        users.put(user.hash, user);
        String cookie = token(12);
        sessions.put(cookie, new Session(user));
        cookies.add(cookie);
        return answer(SUCCESS, "user_hash", user.hash);
    }

    private Map<String, Object> accountInfo(User user) {
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> category : categories.values()) {
            Map<String, Object> item = new LinkedHashMap<>(category);
            if (isChild((Long) category.get("category_id"))) {
                item.put("subscribed", user.categories.contains(((Long) category.get("category_id")).intValue()));
            }
            list.add(item);
        }
        List<Object> creds = new ArrayList<>();
        for (Map.Entry<String, String> account : user.accounts.entrySet()) {
            Map<String, Object> cred = new LinkedHashMap<>();
            cred.put("id", account.getValue());
            cred.put("type", account.getKey());
            creds.add(cred);
        }
        return answer(SUCCESS, "categories", list, "user_creds", creds);
    }

    /** The n (10) ids after the first {@code served} of the list. */
    private static List<Long> page(List<Long> all, int served, Map<String, String> query) {
        int n = number(query.getOrDefault("n", "10"), "n");
        if (n < 1) {
            throw new IllegalArgumentException("n must be at least 1");
        }
        return new ArrayList<>(all.subList(Math.min(served, all.size()), Math.min(served + n, all.size())));
    }

    /** A feed answer: the documents as the user sees them, and their sources. */
    private Map<String, Object> feed(User user, List<Long> ids, Map<String, String> query, String base) {
        String preset = query.getOrDefault("preset", "android_640");
        Matcher size = PRESET.matcher(preset);
        if (!size.matches()) {
            throw new IllegalArgumentException("Unknown preset " + preset);
        }
        int width = Integer.parseInt(size.group(1)), height = width * 9 / 16;
        Map<Long, boolean[]> marks = StatLogHost.marks(user.hash);
        List<Object> feed = new ArrayList<>();
        Map<Object, Object> pageSources = new LinkedHashMap<>();
        for (Long id : ids) {
            Map<String, Object> stored = documents.get(id);
            Map<String, Object> document = new LinkedHashMap<>();
            for (String name : new String[] {"doc_id", "source_id", "title", "snippet", "url"}) {
                document.put(name, stored.get(name));
            }
            document.put("bookmarked", user.bookmarks.contains(id));
            boolean[] mark = marks.getOrDefault(id, new boolean[2]);
            document.put("like", mark[0] ? Boolean.TRUE : null);
            document.put("dislike", mark[1] ? Boolean.TRUE : null);
            if (stored.get("simhash") != null) {
                Map<String, Object> picture = new LinkedHashMap<>();
                String url = base + "/img/" + id + ".png?w=" + width + "&h=" + height;
                picture.put("preview", url);
                picture.put("url", url);
                picture.put("preview_width", width);
                picture.put("preview_height", height);
                picture.put("simhash", stored.get("simhash"));
                document.put("pictures", List.of(picture));
            }
            if (stored.get("video") != null) {
                document.put("video", Map.of("url", stored.get("video")));
            }
            feed.add(Map.of("type", "document", "content", document));
            pageSources.put(stored.get("source_id"), sources.get(stored.get("source_id")));
        }
        return answer(SUCCESS, "feed", feed, "sources", pageSources.values());
    }

    /** Draws a document's picture: W x H (at most 1920 x 1080) in the colour of its simhash. */
    private static void sendPicture(HttpExchange exchange, Map<String, Object> document) throws IOException {
        Map<String, String> query = ReplacementServer.query(exchange);
        int width, height;
        try {
            width = Math.max(1, Math.min(1920, number(query.getOrDefault("w", "640"), "w")));
            height = Math.max(1, Math.min(1080, number(query.getOrDefault("h", "360"), "h")));
        } catch (IllegalArgumentException e) {
            ReplacementServer.send(exchange, 400, "text/plain; charset=utf-8", e.getMessage() + "\n");
            return;
        }
        String simhash = String.valueOf(document.get("simhash"));
        int rgb = simhash.matches("[0-9a-fA-F]{6}") ? Integer.parseInt(simhash, 16) : 0xD6D6D6;
        ReplacementServer.sendPicture(exchange, width, height, rgb);
    }

    private boolean isChild(Long id) {
        Map<String, Object> category = categories.get(id.intValue());
        return category != null && ((Long) category.get("parent_id")) != 0;
    }

    /** The session of the request's feed_session cookie, or null. */
    private static Session session(HttpExchange exchange) {
        for (String header : exchange.getRequestHeaders().getOrDefault("Cookie", List.of())) {
            for (String cookie : header.split(";")) {
                String[] pair = cookie.strip().split("=", 2);
                if (pair.length == 2 && pair[0].equals(COOKIE) && sessions.containsKey(pair[1])) {
                    return sessions.get(pair[1]);
                }
            }
        }
        return null;
    }

    /** This host as the request named it: scheme://host. */
    private static String base(HttpExchange exchange) {
        return (exchange instanceof HttpsExchange ? "https://" : "http://")
                + exchange.getRequestHeaders().getFirst("Host");
    }

    /** A comma-joined list of ids; none when absent. */
    private static List<Long> ids(String list) {
        List<Long> ids = new ArrayList<>();
        if (list != null && !list.isEmpty()) {
            for (String id : list.split(",")) {
                ids.add((long) number(id, "an id in a list"));
            }
        }
        return ids;
    }

    private static int number(String text, String name) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Not a number: " + name + " " + text);
        }
    }

    private static Map<String, Object> answer(int errorCode, Object... fields) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("error_code", errorCode);
        for (int i = 0; i < fields.length; i += 2) {
            answer.put((String) fields[i], fields[i + 1]);
        }
        return answer;
    }

    private static Map<String, Object> error(int errorCode, String message) {
        return answer(errorCode, "error_list", List.of(message));
    }

    private static String token(int bytes) {
        StringBuilder token = new StringBuilder();
        for (int i = 0; i < bytes; i++) {
            token.append(String.format("%02x", random.nextInt(256)));
        }
        return token.toString();
    }

    /**
     * For tests: the user of the user_hash as this host keeps it ("categories": subscribed ids,
     * "bookmarks": doc ids newest first, "accounts": external_type -> id), or null for an unknown one.
     */
    public static Map<String, Object> user(String userHash) {
        if (ServerCopy.elsewhere(FeedHost.class)) {
            @SuppressWarnings("unchecked")
            Map<String, Object> user = (Map<String, Object>) ServerCopy.call(FeedHost.class, "user", userHash);
            return user;
        }
        synchronized (FeedHost.class) {
            if (users.isEmpty()) {
                throw new IllegalStateException("This JVM's feed host has no users: the replacement server of"
                        + " another JVM may serve port 80 (see ReplacementServer.start)");
            }
            User user = users.get(userHash);
            if (user == null) {
                return null;
            }
            Map<String, Object> state = new HashMap<>();
            state.put("categories", new ArrayList<>(user.categories));
            state.put("bookmarks", new ArrayList<>(user.bookmarks));
            state.put("accounts", new HashMap<>(user.accounts));
            return state;
        }
    }
}
