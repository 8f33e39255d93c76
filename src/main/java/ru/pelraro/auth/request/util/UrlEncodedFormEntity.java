package ru.pelraro.auth.request.util;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.annotation.NotThreadSafe;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;

@NotThreadSafe
public class UrlEncodedFormEntity extends StringEntity {

    /**
     * Creates a new url-encoded form entity with the specified parameters and
     * the specified encoding.
     *
     * @param parameters The parameters to include.
     * @param charset    The encoding to use.
     */
    public UrlEncodedFormEntity(final List<? extends NameValuePair> parameters, String charset) {
        // A null charset encodes the form with the HTTP default content charset. The original
        // argument, which may be null, is still passed to the superclass.
        super(URLEncodedUtils.format(parameters, charset != null ? charset : HTTP.DEF_CONTENT_CHARSET.name()), charset);
        setContentType(URLEncodedUtils.CONTENT_TYPE + HTTP.CHARSET_PARAM
                + (charset != null ? charset : HTTP.DEF_CONTENT_CHARSET.name()));
    }

    /**
     * Creates a new url-encoded form entity with the specified parameters and
     * the default HTTP charset.
     *
     * @param parameters The parameters to include.
     */
    public UrlEncodedFormEntity(final List <? extends NameValuePair> parameters) {
        // Passing null selects the default-charset fallback in the two-argument constructor.
        this(parameters, null);
    }

}
