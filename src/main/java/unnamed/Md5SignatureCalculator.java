package unnamed;

import android.net.Uri;
import android.text.TextUtils;

import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.http.NameValuePair;

import ru.pelraro.util.log.Log;

/**
 * Signs a request by hashing its query string with MD5. The query pairs are read from the Uri
 * given at construction, sorted into a canonical order, joined with "&" and followed by a fixed
 * secret before hashing. Only parameters already in that Uri are covered, so it must be built
 * after all other parameters are appended.
 */
public class Md5SignatureCalculator implements ApiEnvironment.SignatureProvider {
    private static final Log log = Log.getLog(Md5SignatureCalculator.class);
    private Uri uri;

    public Md5SignatureCalculator(Uri uri) {
        this.uri = uri;
    }

    @Override
    public String getSignature() {
        // When MD5 is unavailable, the error is logged and null is returned as the signature.
        String wholeString = buildQueryString(uri) + getSigningSecret();
        String signature = null;
        try {
            signature = Md5Util.md5(wholeString);
        } catch (NoSuchAlgorithmException e) {
            log.e(e.getMessage(), e);
        }
        return signature;
    }

    // Query pairs sorted by name, equal names keep their position order
    protected String buildQueryString(Uri uri) {
        List<NameValuePair> pairs = getQueryPairs(uri);
        Collections.sort(pairs, new Comparator<NameValuePair>() {
            @Override
            public int compare(NameValuePair origin, NameValuePair dest) {
                int res = origin.getName().compareTo(dest.getName());
                if (res == 0 && origin instanceof OrderedNameValuePair && dest instanceof OrderedNameValuePair) {
                    res = ((OrderedNameValuePair) origin).getPosition() - ((OrderedNameValuePair) dest).getPosition();
                }
                return res;
            }
        });
        // Each pair is rendered through its own toString, so that method decides the exact text
        // being signed.
        return TextUtils.join("&", pairs);
    }

    /**
     * One pair is produced per value, so repeated names such as a=1&a=2 give two pairs. Values
     * come back decoded from the Uri.
     */
    protected List<NameValuePair> getQueryPairs(Uri uri) {
        List<String> names = new ArrayList<>(uri.getQueryParameterNames());
        List<NameValuePair> pairs = new ArrayList<>();
        for (String name : names) {
            List<String> values = uri.getQueryParameters(name);
            for (String value : values) {
                pairs.add(new OrderedNameValuePair(name, value));
            }
        }
        return pairs;
    }

    protected String getSigningSecret() {
        return "SIGNING_SECRET_PLACEHOLDER";
    }
}
