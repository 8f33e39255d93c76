/*
 * Base for requests sent as HTTP POST. When the connection is prepared, the method is switched to
 * POST and a UTF-8 URL-encoded form body is written from the POST-located fields of the params.
 * The list of POST parameters is built once and reused both for the body and for signing. The host
 * provider is wrapped so that sign builds its signature input from the request URL together with
 * those POST parameters. IOExceptions are rethrown without being declared, via sneakyThrow.
 */
package ru.pelraro.auth.request;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;

import ru.pelraro.auth.request.util.UrlEncodedFormEntity;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

import unnamed.ApiFieldInfo;
import unnamed.ApiEnvironment;
import unnamed.NoAuthInfo;
import unnamed.ParamLocation;
import unnamed.RequestBase;
import unnamed.SignedUriParams;

@RequestBase
@LogConfig(logLevel = Level.V, logTag = "PostRequest")
public abstract class PostRequest<P, T> extends SingleRequest<P, T> {
    private final static Log LOG = Log.getLog(PostRequest.class);

    /**
     * Null until the first call to getPostParams, and then cached for the life of the request.
     */
    private List<NameValuePair> mPostParams;

    protected PostRequest(Context context, P params) {
        super(context, params);
    }

    protected PostRequest(Context context, P params, ApiEnvironment hostProvider) {
        super(context, params, hostProvider);
    }

    @Override
    protected ApiEnvironment getHostProvider() {
        // Each call returns a new wrapper around the parent's provider.
        return new PostHostProvider(super.getHostProvider());
    }

    @Override
    protected void onPrepareConnection(HttpURLConnection connection) {
        super.onPrepareConnection(connection);
        try {
            // The method and doOutput must be set before encodeRequestBody calls getOutputStream,
            // because HttpURLConnection rejects these settings once it is connected.
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            encodeRequestBody(connection, onPrepareRequestBody());
        } catch (IOException e) {
            LOG.e("IOException", e);
            // sneakyThrow always throws the IOException itself; the outer throw only satisfies the
            // compiler's flow check.
            throw sneakyThrow(e);
        }
    }

    /**
     * Subclasses can override this to send a different body; the default form body uses the cached
     * POST parameters.
     */
    protected HttpEntity onPrepareRequestBody() {
        return new UrlEncodedFormEntity(getPostParams(), "UTF-8");
    }

    protected void encodeRequestBody(HttpURLConnection connection, HttpEntity httpEntity) {
        try {
            OutputStream stream = null;
            try {
                stream = getOutputStream(connection);
                httpEntity.writeTo(stream);
            } finally {
                if (stream != null) {
                    stream.flush();
                    stream.close();
                }
            }
        } catch (Throwable thrown) {
            // Any failure, including one from flush or close, is rethrown unchanged.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Hook for subclasses that need to wrap or replace the connection's stream.
     */
    protected OutputStream getOutputStream(HttpURLConnection connection) throws IOException {
        return connection.getOutputStream();
    }

    protected List<NameValuePair> getPostParams() {
        if (mPostParams == null) {
            mPostParams = ParamLocation.postParams(getParams());
        }
        return mPostParams;
    }

    @Override
    protected ApiEnvironment createHostProvider(ApiFieldInfo mValue) {
        // Returns the same kind of POST-signing wrapper as getHostProvider.
        return new PostHostProvider(super.getHostProvider());
    }

    // Rethrows any exception, checked ones included, without declaring it
    @SuppressWarnings("unchecked")
    private static <E extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws E {
        // The cast is unchecked because of erasure, so it never fails at runtime and the original
        // throwable propagates as is.
        throw (E) thrown;
    }

    class PostHostProvider implements ApiEnvironment {
        private ApiEnvironment mBaseProvider;

        PostHostProvider(ApiEnvironment hostProvider) {
            mBaseProvider = hostProvider;
        }

        @Override
        public Uri.Builder getUrlBuilder() {
            return mBaseProvider.getUrlBuilder();
        }

        @Override
        public String getUserAgent() {
            return mBaseProvider.getUserAgent();
        }

        @Override
        public void getPlatformSpecificParams(Uri.Builder builder) {
            mBaseProvider.getPlatformSpecificParams(builder);
        }

        @Override
        public void sign(Uri.Builder builder, SignatureProvider signatureProvider) {
            // Signs with a SignedUriParams built from the current URL plus the POST parameters in
            // place of the supplied signatureProvider, so the signature covers the body fields as
            // well.
            mBaseProvider.sign(builder, new SignedUriParams(builder.build(), getPostParams()));
        }
    }

    @Override
    public NoAuthInfo getNoAuthInfo() {
        // POST requests built on this base report no NoAuthInfo.
        return null;
    }
}
