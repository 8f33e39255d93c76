package unnamed;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.io.IOException;
import java.net.IDN;
import java.net.URL;
import java.util.List;

import com.google.common.net.InternetDomainName;

import org.apache.http.conn.util.InetAddressUtils;

import ru.pelraro.amigo.util.ThisApplication;

public class UrlUtils {

    /**
     * Mobile and language labels that stripPrefixes removes from the front repeatedly, in any
     * combination.
     */
    public static final String[] SUBDOMAIN_PREFIXES = {
            "m.",
            "touch.",
            "mobi.",
            "mobile.",
            "tel.",
            "wap.",
            "pda.",
            "tele.",
            "ru.",
            "en.",
    };

    public static boolean isAboutBlank(final String url) {
        return url != null ? url.equals("about:blank") : false;
    }

    public static boolean isBlankAssetUrl(String url) {
        return url != null ? url.equals("file:///android_asset/blank.html") : false;
    }

    /**
     * Spaces are removed before the test, so " data:text/plain,x" also counts.
     */
    public static boolean isDataUri(String url) {
        return url != null && url.replace(" ", "").startsWith("data:");
    }

    public static boolean isBlank(String url) {
        return isBlankAssetUrl(url);
    }

    /**
     * No page address: null, "", about:blank or the blank asset page (the start page).
     */
    public static boolean isEmptyUrl(String url) {
        return url == null || url.equals("") || isAboutBlank(url) || isBlank(url);
    }

    /**
     * Accepts a host that ends in a known public suffix or is a literal IPv4 or IPv6 address, e.g.
     * "example.com/a" is true and "localhost" false. Null, blank pages, market links and parse
     * errors give false.
     */
    public static boolean isHostAddressUrl(String url) {
        if (url != null && !url.equals("about:blank") && !url.equals("file:///android_asset/blank.html") && !isMarketUrl(url)) {
            Uri uri;
            try {
                if(needsScheme(url)){
                    uri = Uri.parse("http://" + url);
                } else {
                    uri = Uri.parse(url);
                }
                if (uri == null) {
                    return false;
                }
                boolean isCc = false;
                try {isCc = InternetDomainName.from(uri.getHost()).isUnderPublicSuffix();} catch (Exception ignored) {}
                boolean isIPv4 = false;
                if(!isCc) {
                    try { isIPv4 = InetAddressUtils.isIPv4Address(uri.getHost()) || InetAddressUtils.isIPv6Address(uri.getHost()); } catch (Exception ignored) {}
                }
                return isCc || isIPv4;
            } catch (Exception ignored) {}
        }
        return false;
    }

    public static boolean isPlayStoreUrl(String url) {
        return url != null && (url.startsWith("https://play.google.com/") || url.startsWith("http://play.google.com/"));
    }

    public static boolean isMarketUrl(String url) {
        return url != null && url.startsWith("market://");
    }

    public static boolean needsScheme(String url) {
        try {
            new URL(url);
            return false;
        } catch (IOException e) {
            DebugLog.debugLog("isAddPref", "Error: " + e);
            return true;
        }
    }

    /**
     * The URL is parsed again without an added scheme, so a host-like string lacking one has no
     * host here and gives false. It must also carry an nwapp parameter.
     */
    public static boolean isGoMailRuAppUrl(String url) {
        if (UrlUtils.isHostAddressUrl(url)) {
            Uri uri = Uri.parse(url);
            return uri.getHost() != null &&
                    uri.getHost().equals("go.pelraro.ru") && uri.getQueryParameter("nwapp") != null;
        } else {
            return false;
        }
    }

    /**
     * Returns the q parameter only when the host matches exactly, otherwise null.
     */
    public static String getGoMailRuQuery(String url) {
        Uri uri = Uri.parse(url);
        return uri.getHost() != null &&
                uri.getHost().equals("go.pelraro.ru") && uri.getQueryParameter("q") != null ? uri.getQueryParameter("q") : null;
    }

    /**
     * Returns the first path segment, e.g. "/news/1" gives "news", only on the exact host.
     */
    public static String getGoMailRuPathSegment(String url) {
        Uri uri = Uri.parse(url);
        return uri.getHost() != null &&
                uri.getHost().equals("go.pelraro.ru") && uri.getPathSegments().size() > 0 ? uri.getPathSegments().get(0) : null;
    }

    /**
     * Matches the domain itself or any host ending in a dot plus the domain; a host that merely
     * ends in the same letters without the dot is rejected.
     */
    public static boolean isMailRuHost(String url) {
        Uri uri = Uri.parse(url);
        return uri.getHost() != null && (uri.getHost().equals("pelraro.ru") || uri.getHost().endsWith(".pelraro.ru"));
    }

    /**
     * The query argument fills the path after the host and path fills the q parameter, neither
     * URL-encoded. For example, query "search", path "cats", language "en" and no stored id give
     * "...search?android=1&nwapp=1&q=cats&lang=en".
     */
    public static String buildGoMailRuUrl(String query, String path) {
        String gp = DeviceInfo.getStoredAdId();
        String useLang = ThisApplication.getLanguage();
        if (!useLang.equals("ru")) {
            path += "&lang=" + useLang;
        }
        return String.format(
                "http://go.pelraro.ru/%s?android=1&nwapp=1%s&q=%s",
                query,
                gp != null ? "&gp=" + gp : "",
                path);
    }

    public static String stripScheme(String url) {
        String res = null;

        if (url.startsWith("http://")) {
            res = url.replaceFirst("http://","");
        } else if (url.startsWith("https://")) {
            res = url.replaceFirst("https://","");
        }

        if (res != null && res.startsWith("www.")) {
            res = res.replaceFirst("www.","");
        }

        if (res != null) {
            res = res.replaceAll("/$","");
        }

        // Если не https\http
        if (res == null) {
            res = url;
        }
        return res;
    }

    public static void openUrl(String url, Context context) {
        openUrl(url, context, null);
    }

    /**
     * excludeApps selects the target: the first resolving activity whose lower-cased package or
     * class name contains it receives the intent. The value therefore matches only in lower case.
     * With no match, any handler may open the URL.
     */
    public static void openUrl(String url, Context context, String excludeApps) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));

        if (excludeApps != null) {
            List<ResolveInfo> appList = context.getPackageManager().queryIntentActivities(intent, 0);
            if (!appList.isEmpty()) {
                for (ResolveInfo resolveInfo : appList) {
                    if (resolveInfo.activityInfo.packageName.toLowerCase().contains(excludeApps) ||
                            resolveInfo.activityInfo.name.toLowerCase().contains(excludeApps)) {
                        intent.setPackage(resolveInfo.activityInfo.packageName);
                        break;
                    }
                }
            }
        }
        intent.putExtra("INTENT_OF_AMIGO", true);
        intent.putExtra("IGNORE_VIEW_INTENT", true);
        // When no activity can open the URL, the call does nothing.
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException ignore) {
        }
    }

    /**
     * Play Store web links count as external. So does anything without an http, https, ftp or ftps
     * scheme, including scheme-less text such as "example.com", while about:blank is internal. A
     * null url throws.
     */
    public static boolean isExternalUrl(String url) {
        if (url.equals("about:blank")) {
            return false;
        } else if (url.startsWith("https://play.google.com/") || url.startsWith("http://play.google.com/")) {
            return true;
        } else {
            return !url.startsWith("http:") && !url.startsWith("https:") && !url.startsWith("ftp:") && !url.startsWith("ftps:");
        }
    }

    /**
     * Loops until no listed prefix leads, e.g. "m.en.wiki.org" gives "wiki.org". replaceFirst
     * takes a regex, but since the prefix matched at the start, the first match is removed there.
     */
    public static String stripPrefixes(String url) {
        boolean contains;
        do {
            contains = false;

            for(String prefix : SUBDOMAIN_PREFIXES) {
                if (url.startsWith(prefix)) {
                    contains = true;
                    url = url.replaceFirst(prefix, "");
                    break;
                }
            }
        } while(contains);

        return url;
    }


    public static String getDomainName(String url) {
        String domain = "";
        try {
            String host = stripScheme(url);
            domain = host.startsWith("www.") ? host.substring(4) : host;
            domain = stripPrefixes(domain).toUpperCase();
            domain = domain.split("/")[0];
        } catch (Exception ignored) {
        }
        return domain;
    }

    /**
     * The labels of a host in front of its registered domain, with "www." and the listed prefixes
     * stripped; "" when there are none or the host is null or an address. Example:
     * "m.news.example.co.uk" gives "news", "vk.com" gives "".
     */
    public static String getSubdomain(String host) {
        String subdomain = "";
        try {
            String name = stripPrefixes(host.startsWith("www.") ? host.substring(4) : host);
            InternetDomainName domain = InternetDomainName.from(name);
            // Hosts outside the public suffix list count their last two labels as the domain.
            String registered = domain.isUnderPublicSuffix() ? domain.topPrivateDomain().toString()
                    : name.substring(name.lastIndexOf('.', name.lastIndexOf('.') - 1) + 1);
            // Equal lengths mean the name is the registered domain itself; otherwise the labels
            // before it are kept without their joining dot.
            if (name.length() > registered.length()) {
                subdomain = name.substring(0, name.length() - registered.length() - 1);
            }
        } catch (Exception ignored) {
        }
        return subdomain;
    }

    public static String getShortDomainCode(String url) {
        String code = "";
        try {
            String host = stripScheme(url);
            String domain = host.startsWith("www.") ? host.substring(4) : host;
            domain = stripPrefixes(domain);
            domain = domain.replaceAll("\\-", "").replaceAll("_", "").replaceAll("\\.", "").replaceAll("~", "").toUpperCase();
            code = domain.substring(0, 2);
        } catch (Exception ignored) {
        }
        return code;
    }

    public static String toUnicodeUrl(String url){
        boolean scheme = needsScheme(url);
        if(scheme) {
            url = "http://" + url;
        }
        Uri parsedUrl = Uri.parse(url);
        String unicodeUrl = url;
        if(parsedUrl.getHost() != null) {
            String unicodeDomain = IDN.toUnicode(parsedUrl.getHost());
            unicodeUrl = url.replace(parsedUrl.getHost(), unicodeDomain);
        }
        return scheme ? unicodeUrl.replaceFirst("http://", "") : unicodeUrl;
    }
}
