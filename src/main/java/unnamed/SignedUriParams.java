package unnamed;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Puts the extra params first, followed by the URI's query pairs that are not among them.
 */
public class SignedUriParams extends Md5SignatureCalculator {
    private List<NameValuePair> extraParams;

    public SignedUriParams(Uri uri, List<NameValuePair> params) {
        super(uri);
        this.extraParams = params;
    }

    /**
     * Returns a new list and leaves extraParams unchanged. Duplicates are judged by each query
     * pair's equals.
     */
    @Override
    public List<NameValuePair> getQueryPairs(Uri uri) {
        List<NameValuePair> queryPairs = super.getQueryPairs(uri);
        List<NameValuePair> scoped = new ArrayList<NameValuePair>(extraParams);
        for (NameValuePair pair : queryPairs) {
            if (!extraParams.contains(pair)) {
                scoped.add(pair);
            }
        }
        return scoped;
    }
}
