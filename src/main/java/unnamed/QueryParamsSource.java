/*
 * Supplies a list of name-value pairs to be used as query parameters.
 */
package unnamed;

import java.util.List;

import org.apache.http.NameValuePair;

public interface QueryParamsSource {
    List<NameValuePair> getParams();
}
