package ru.pelraro.tapped.retrofit;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * CookieStore kept in SharedPreferences, so cookies survive a restart. Cookies are grouped by the
 * host of the URI they were added for; each host's cookies are written as one entry, every cookie
 * through SerializableHttpCookie followed by its absolute expiry time (-1 for a session cookie),
 * so a reloaded cookie keeps the time it has left rather than starting its max-age again.
 */
public class PersistentCookieStore implements CookieStore {
    private static final String TAG = "PersistentCookieStore";
    private static final String COOKIE_PREFS = "CookiePrefsFile";
    private static final String HOST_PREFIX = "host_";

    private final SharedPreferences mPreferences;
    /**
     * host -> (name|domain|path -> cookie), in the order they were added.
     */
    private final Map<String, Map<String, StoredCookie>> mCookies = new LinkedHashMap<String, Map<String, StoredCookie>>();

    public PersistentCookieStore(Context context) {
        mPreferences = context.getSharedPreferences(COOKIE_PREFS, 0);
        restore();
    }

    @Override
    public synchronized void add(URI uri, HttpCookie cookie) {
        if (cookie == null) {
            throw new NullPointerException("cookie is null");
        }
        String host = getHost(uri, cookie);
        Map<String, StoredCookie> hostCookies = mCookies.get(host);
        if (hostCookies == null) {
            hostCookies = new LinkedHashMap<String, StoredCookie>();
            mCookies.put(host, hostCookies);
        }
        // A cookie that has already expired (max-age 0) deletes the one it replaces.
        hostCookies.remove(getKey(cookie));
        if (!cookie.hasExpired()) {
            long expiresAt = cookie.getMaxAge() < 0 ? -1 : System.currentTimeMillis() + cookie.getMaxAge() * 1000;
            hostCookies.put(getKey(cookie), new StoredCookie(cookie, expiresAt));
        }
        if (hostCookies.isEmpty()) {
            mCookies.remove(host);
        }
        save(host);
    }

    /**
     * Cookies added for this URI's host, and domain cookies whose domain matches it. Path and
     * secure checks are left to the CookieManager.
     */
    @Override
    public synchronized List<HttpCookie> get(URI uri) {
        if (uri == null) {
            throw new NullPointerException("uri is null");
        }
        removeExpired();
        String host = uri.getHost() != null ? uri.getHost().toLowerCase() : "";
        List<HttpCookie> result = new ArrayList<HttpCookie>();
        for (Map.Entry<String, Map<String, StoredCookie>> entry : mCookies.entrySet()) {
            for (StoredCookie stored : entry.getValue().values()) {
                HttpCookie cookie = stored.cookie;
                boolean matches = entry.getKey().equals(host)
                        || (cookie.getDomain() != null && HttpCookie.domainMatches(cookie.getDomain(), host));
                if (matches && !result.contains(cookie)) {
                    result.add(cookie);
                }
            }
        }
        return result;
    }

    @Override
    public synchronized List<HttpCookie> getCookies() {
        removeExpired();
        List<HttpCookie> result = new ArrayList<HttpCookie>();
        for (Map<String, StoredCookie> hostCookies : mCookies.values()) {
            for (StoredCookie stored : hostCookies.values()) {
                if (!result.contains(stored.cookie)) {
                    result.add(stored.cookie);
                }
            }
        }
        return result;
    }

    @Override
    public synchronized List<URI> getURIs() {
        removeExpired();
        List<URI> result = new ArrayList<URI>();
        for (String host : mCookies.keySet()) {
            try {
                result.add(new URI("http", host, null, null));
            } catch (URISyntaxException e) {
                Log.w(TAG, "Bad host " + host, e);
            }
        }
        return result;
    }

    /**
     * With a null uri the cookie is removed wherever it was added.
     */
    @Override
    public synchronized boolean remove(URI uri, HttpCookie cookie) {
        if (cookie == null) {
            throw new NullPointerException("cookie is null");
        }
        boolean removed = false;
        String key = getKey(cookie);
        Iterator<Map.Entry<String, Map<String, StoredCookie>>> iterator = mCookies.entrySet().iterator();
        List<String> changedHosts = new ArrayList<String>();
        String host = uri != null ? getHost(uri, cookie) : null;
        while (iterator.hasNext()) {
            Map.Entry<String, Map<String, StoredCookie>> entry = iterator.next();
            if (host != null && !entry.getKey().equals(host)) {
                continue;
            }
            if (entry.getValue().remove(key) != null) {
                removed = true;
                changedHosts.add(entry.getKey());
                if (entry.getValue().isEmpty()) {
                    iterator.remove();
                }
            }
        }
        for (String changedHost : changedHosts) {
            save(changedHost);
        }
        return removed;
    }

    @Override
    public synchronized boolean removeAll() {
        boolean hadCookies = !mCookies.isEmpty();
        mCookies.clear();
        mPreferences.edit().clear().apply();
        return hadCookies;
    }

    /**
     * The host the cookie was set from; without one, the cookie's own domain.
     */
    private static String getHost(URI uri, HttpCookie cookie) {
        String host = uri != null ? uri.getHost() : null;
        if (host == null) {
            host = cookie.getDomain();
        }
        if (host == null) {
            host = "";
        }
        if (host.startsWith(".")) {
            host = host.substring(1);
        }
        return host.toLowerCase();
    }

    /**
     * A cookie is the same one when its name, domain and path are (RFC 2965, as HttpCookie.equals).
     */
    private static String getKey(HttpCookie cookie) {
        String domain = cookie.getDomain() != null ? cookie.getDomain().toLowerCase() : "";
        String path = cookie.getPath() != null ? cookie.getPath() : "";
        return cookie.getName().toLowerCase() + "|" + domain + "|" + path;
    }

    private void removeExpired() {
        Iterator<Map.Entry<String, Map<String, StoredCookie>>> iterator = mCookies.entrySet().iterator();
        List<String> changedHosts = new ArrayList<String>();
        while (iterator.hasNext()) {
            Map.Entry<String, Map<String, StoredCookie>> entry = iterator.next();
            Iterator<StoredCookie> cookies = entry.getValue().values().iterator();
            while (cookies.hasNext()) {
                if (cookies.next().cookie.hasExpired()) {
                    cookies.remove();
                    if (!changedHosts.contains(entry.getKey())) {
                        changedHosts.add(entry.getKey());
                    }
                }
            }
            if (entry.getValue().isEmpty()) {
                iterator.remove();
            }
        }
        for (String host : changedHosts) {
            save(host);
        }
    }

    private void save(String host) {
        SharedPreferences.Editor editor = mPreferences.edit();
        Map<String, StoredCookie> hostCookies = mCookies.get(host);
        if (hostCookies == null || hostCookies.isEmpty()) {
            editor.remove(HOST_PREFIX + host);
        } else {
            String encoded = encode(hostCookies);
            if (encoded != null) {
                editor.putString(HOST_PREFIX + host, encoded);
            }
        }
        editor.apply();
    }

    private void restore() {
        long now = System.currentTimeMillis();
        for (Map.Entry<String, ?> entry : mPreferences.getAll().entrySet()) {
            if (!entry.getKey().startsWith(HOST_PREFIX) || !(entry.getValue() instanceof String)) {
                continue;
            }
            String host = entry.getKey().substring(HOST_PREFIX.length());
            Map<String, StoredCookie> hostCookies = new LinkedHashMap<String, StoredCookie>();
            for (StoredCookie stored : decode((String) entry.getValue())) {
                if (stored.expiresAt >= 0) {
                    long secondsLeft = (stored.expiresAt - now) / 1000;
                    if (secondsLeft <= 0) {
                        continue;
                    }
                    stored.cookie.setMaxAge(secondsLeft);
                }
                hostCookies.put(getKey(stored.cookie), stored);
            }
            if (!hostCookies.isEmpty()) {
                mCookies.put(host, hostCookies);
            }
        }
    }

    private static String encode(Map<String, StoredCookie> hostCookies) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeInt(hostCookies.size());
            for (StoredCookie stored : hostCookies.values()) {
                out.writeObject(new SerializableHttpCookie(stored.cookie));
                out.writeLong(stored.expiresAt);
            }
            out.close();
            return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
        } catch (IOException e) {
            Log.w(TAG, "Failed to save cookies", e);
            return null;
        }
    }

    /**
     * An entry that cannot be read gives the cookies read before the failure.
     */
    private static List<StoredCookie> decode(String encoded) {
        List<StoredCookie> result = new ArrayList<StoredCookie>();
        try {
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(encoded, Base64.NO_WRAP)));
            int count = in.readInt();
            for (int i = 0; i < count; i++) {
                HttpCookie cookie = ((SerializableHttpCookie) in.readObject()).getCookie();
                long expiresAt = in.readLong();
                result.add(new StoredCookie(cookie, expiresAt));
            }
            in.close();
        } catch (IOException e) {
            Log.w(TAG, "Failed to read cookies", e);
        } catch (ClassNotFoundException e) {
            Log.w(TAG, "Failed to read cookies", e);
        } catch (IllegalArgumentException e) {
            Log.w(TAG, "Failed to read cookies", e);
        }
        return result;
    }

    private static class StoredCookie {
        final HttpCookie cookie;
        /**
         * Milliseconds since the epoch, or -1 for a cookie that lasts for the session.
         */
        final long expiresAt;

        StoredCookie(HttpCookie cookie, long expiresAt) {
            this.cookie = cookie;
            this.expiresAt = expiresAt;
        }
    }
}
