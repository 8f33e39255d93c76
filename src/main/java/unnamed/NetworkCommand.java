/*
 * Runs one HTTP request and turns the reply into an ApiResult. onExecute calls executeRequest,
 * retries on IOException up to getMaxAttemptCount attempts, and hands each Response to
 * processResponse. processResponse takes a ResponseDelegate and ResponseProcessor from the factory
 * that the class's ApiService annotation selects. executeRequest sets mSessionSetter, then
 * mHostProvider, then mUrl and mConnection, in that order, because onCreateUrl and
 * onPrepareConnection dereference the first two. The URL comes from ApiPath segments, GET-located
 * params, session and platform params, and a signature; headers come from annotated fields of both
 * the command and its params. The attempt count, HTTP status and result class are recorded as
 * logger params.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.net.Uri.Builder;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * P is the request parameter object, read through getParams() by the ParamLocation helpers. T is
 * the parsed payload that onPostExecuteRequest returns, which is wrapped in a NullableResult on
 * success.
 */
@CommandMarker
@LogConfig(logTag = "NetworkCommand", logLevel = Level.D)
public abstract class NetworkCommand<P, T> extends ParamsLoggingRequest<P, ApiResult<?>> {
    private static final Log LOG = Log.getLog(NetworkCommand.class);

    /**
     * A path segment written as "{name}" is replaced by the URL-located param called name; for
     * example "{id}" becomes the value of param id.
     */
    public static final String URL_PATH_PARAM_PREFIX = "{";
    public static final String URL_PATH_PARAM_SUFFIX = "}";

    /**
     * HttpURLConnection takes these in milliseconds: 20 s to connect and 30 s between reads.
     */
    private static final int PARAM_CONNECT_TIMEOUT = 20000;
    private static final int PARAM_READ_TIMEOUT = 30000;

    /**
     * Marks the command's own field as a User-Agent header to add. addHeaders passes this command
     * itself to ParamLocation.headerAddParams so that such fields are read alongside the params'
     * fields.
     */
    @HttpParam(
            method = ParamLocation.HEADER_ADD,
            name = PARAM_HEADER_USER_AGENT,
            encoded = true,
            valueGetter = "getUserAgent")
    private ApiEnvironment mHostProvider;

    private final Context mContext;
    /**
     * Replaced on each attempt and disconnected in executeRequest's finally block; getConnection
     * returns whichever one was opened last.
     */
    private HttpURLConnection mConnection;
    /**
     * Recreated on every attempt before the URL is built; onSetupSessionInUrl and setUpSession
     * dereference it.
     */
    private ApiService.RequestSetup mSessionSetter;
    private String mUrl;
    private String mAuthToken;

    public static final String PARAM_HEADER_USER_AGENT = "User-Agent";

    private static final int MAX_ATTEMPT_COUNT = 3;
    /**
     * Pseudo status codes outside the HTTP range: getErrorResponse treats -1 as a timeout, and -2
     * marks a malformed URL in executeRequest.
     */
    private static final int STATUS_CODE_TIMEOUT = -1;
    private static final int STATUS_CODE_ERROR = -2;

    public NetworkCommand(Context context, P params) {
        this(context, params, null);
    }

    /**
     * A null hostProvider is resolved lazily by getHostProvider on the first request.
     */
    public NetworkCommand(Context context, P params, ApiEnvironment hostProvider) {
        super(params);

        this.mHostProvider = hostProvider;
        mContext = context;
    }

    /**
     * Being a SessionException subtype, it has to be caught before SessionException in onExecute,
     * which Java's catch ordering enforces.
     */
    public static final class AuthTokenException extends SessionException {

    }

    public static class SessionException extends Exception {

    }

    private ApiEnvironment getHostProviderFromMeta() {
        ApiFieldInfo annotation = getClass().getAnnotation(ApiFieldInfo.class);
        ApiEnvironment hostProvider = annotation != null ? createHostProvider(annotation) : null;
        return hostProvider;
    }

    protected abstract ApiEnvironment createHostProvider(ApiFieldInfo annotation);

    public abstract NoAuthInfo getNoAuthInfo();

    /**
     * Resolution order is constructor value, then the ApiFieldInfo annotation, then the api
     * factory; the first non-null one is cached for later calls.
     */
    protected ApiEnvironment getHostProvider() {
        if (mHostProvider == null) {
            mHostProvider = getHostProviderFromMeta();

            if (mHostProvider == null) {
                mHostProvider = getApiInterface().getApiFactory().getApiHostProvider(mContext);
            }
        }
        return mHostProvider;
    }

    @Override
    protected synchronized void setResult(ApiResult<?> result) {
        super.setResult(result);
        if (result != null) {
            addLoggerParam("result", result.getClass().getSimpleName());
        }
    }

    @Override
    protected ApiResult<?> onExecute() {
        // count is 1 on the first attempt and is logged on every exit path.
        int count = 0;
        while (true) {
            count++;
            final ApiResult<?> result;
            try {
                final Response response = executeRequest();
                // If the command was cancelled while the request ran, the response is not
                // processed and an EmptyResult is returned.
                if (!isCancelled()) {
                    result = processResponse(response);
                    if (result == null) {
                        throw new IllegalStateException("processResponse() must return CommandStatus<?> NOT NULL!");
                    }
                    saveTryCountForLogger(count);
                } else {
                    LOG.w("onExecute() CommandStatus.CANCELLED()");
                    saveTryCountForLogger(count);
                    result = new ApiResult.EmptyResult();
                }
            } catch (IOException e) {
                LOG.w("IOException while requesting server: " + count + "attempt", e);
                // Only IOException is retried, and only while not cancelled. With the default
                // maximum of 3, attempts 1 and 2 loop again and attempt 3 returns a
                // ProtectedDataResult. Non-200 statuses are not retried, because executeRequest
                // returns them as responses.
                if (!isCancelled() && count < getMaxAttemptCount()) {
                    continue;
                }
                // The caught exception is not chained; the result carries this new IOException.
                IOException ex = new IOException("Connection time out " + getMaxAttemptCount() + " times :(");
                LOG.e("Error while sending request to the server", ex);
                saveTryCountForLogger(count);
                return new ApiResult.ProtectedDataResult(ex);
            } catch (AuthTokenException e) {
                LOG.w("Invalid security token", e);
                saveTryCountForLogger(count);
                return new ApiResult.ParsedJsonResult(getNoAuthInfo());
            } catch (SessionException e) {
                LOG.w("No session specified in the context of request", e);
                saveTryCountForLogger(count);
                return new ApiResult.ParsedResult(getNoAuthInfo());
            }
            return result;
        }
    }

    private void saveTryCountForLogger(int count) {
        addLoggerParam("attemptCount", String.valueOf(count));
    }

    /**
     * OK means the stored result is a NullableResult, which only onResponseOk creates.
     */
    protected boolean statusOK() {
        return statusOK(getResult());
    }

    protected int getMaxAttemptCount() {
        return MAX_ATTEMPT_COUNT;
    }

    public String getUserAgent() {
        return mHostProvider.getUserAgent();
    }

    public static boolean statusOK(Object status) {
        return status instanceof ApiResult.NullableResult;
    }

    public static boolean statusRedirect(Object status) {
        return status instanceof ApiResult.ErrorResult;
    }

    protected abstract T onPostExecuteRequest(Response response) throws ApiException;

    /**
     * The cast is unchecked, so T is trusted to match what onPostExecuteRequest produced; any
     * other result type throws IllegalStateException.
     */
    protected T getOkData() {
        if (statusOK()) {
            return ((ApiResult.NullableResult<T>) getResult()).getData();
        }
        throw new IllegalStateException("you try to get result not for OK status !");
    }

    @SuppressWarnings("unchecked")
    public T getOkData(ApiResult<?> result) {
        if (statusOK(result)) {
            return ((ApiResult.NullableResult<T>) result).getData();
        }
        throw new IllegalStateException("you try to get result not for OK status !");
    }

    /**
     * Returning null makes processResponse fall back to the factory's default delegate.
     */
    protected ResponseDelegate getCustomDelegate() {
        return null;
    }

    protected ResponseProcessor getResponseProcessor(Response response, ApiService.ApiDelegateFactory apiFactory, ResponseDelegate delegate) {
        return apiFactory.createResponseProcessor(response, delegate);
    }

    /**
     * The factory supplies a default delegate when the subclass gives none, and the processor it
     * creates turns the Response into the result.
     */
    protected ApiResult<?> processResponse(Response response) {
        ApiService.ApiDelegateFactory apiFactory = getApiInterface().getApiFactory();
        ResponseDelegate customDelegate = getCustomDelegate();
        if (customDelegate == null) {
            customDelegate = apiFactory.createDefaultDelegate(this);
        }
        ResponseProcessor responseProcessor = getResponseProcessor(
                response, apiFactory, customDelegate);

        ApiResult<?> result = responseProcessor.process();
        return result;
    }

    /**
     * Creates a new locator through its no-arg constructor on every call, using the ApiService
     * annotation of the concrete class. Instantiation failures are logged and then reported as
     * IllegalArgumentException naming the api.
     */
    protected ApiService.ApiFactoryHolder getApiInterface() {
        Class<? extends ApiService.ApiFactoryLocator> delegateClass = getAuthInfo().delegateClass();
        try {
            ApiService.ApiFactoryLocator dh = delegateClass.newInstance();
            return dh.findFactory(getAuthInfo().name());
        } catch (InstantiationException e) {
            LOG.e("InstantiationException", e);
        } catch (IllegalAccessException e) {
            LOG.e("IllegalAccessException", e);
        }
        throw new IllegalArgumentException("unknow api:" + getAuthInfo().name());
    }

    /**
     * Only -1 gives a ProtectedDataResult; anything else, such as 500 or -2, gives an empty
     * ValueHolderResult.
     */
    protected ApiResult<?> getErrorResponse(int responseCode) {
        if (responseCode == STATUS_CODE_TIMEOUT) {
            return new ApiResult.ProtectedDataResult();
        }
        return new ApiResult.ValueHolderResult<Object>();
    }

    private Response executeRequest() throws IOException, SessionException {
        int httpStatusCode = -1;
        InputStream input = null;
        try {
            // Must come first, because onCreateUrl (through onSetupSessionInUrl) and
            // onPrepareConnection (through setUpSession) use mSessionSetter.
            mSessionSetter = getApiInterface()
                    .getApiFactory().createSessionSetter(this);
            // onCreateUrl dereferences mHostProvider directly, so it has to be resolved before the
            // URL is built.
            mHostProvider = getHostProvider();
            mUrl = onCreateUrl();
            LOG.d(this + " url: " + trimPassword(mUrl));
            mConnection = (HttpURLConnection) new URL(mUrl).openConnection();
            onPrepareConnection(mConnection);
            mConnection.connect();
            LOG.d(this + " connected");
            // getResponseCode sends the request and waits for the status; timeouts and other
            // IOExceptions leave this method and reach onExecute's retry loop.
            httpStatusCode = mConnection.getResponseCode();
            addLoggerParam("httpStatusCode", String.valueOf(httpStatusCode));
            // Only exactly 200 reads the body; every other status, including other 2xx codes and
            // redirects, gets an empty byte array.
            if (httpStatusCode == HttpURLConnection.HTTP_OK) {
                input = getInputStream();
                byte[] data = getResponseData(input);

                // data can be null when reading hits EOFException; Response then reports an empty
                // string.
                return new Response(httpStatusCode, data, null);
            } else {

                return new Response(httpStatusCode, new byte[0], null);
            }
        } catch (MalformedURLException e) {
            LOG.e("Url encoding error", e);

            // MalformedURLException is an IOException, but catching it here stops onExecute from
            // retrying. It becomes a -2 response that carries the exception.
            return new Response(STATUS_CODE_ERROR, new byte[0], e);
        } finally {
            // Runs on every exit path, closing the body stream before disconnecting.
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    LOG.e("Exception while closing input stream", e);
                }
            }
            if (mConnection != null) {
                LOG.d(this + " disconnected");
                mConnection.disconnect();
            }
        }
    }

    /**
     * Masks the value up to the next '&'; for example "?Password=abc&x=1" is logged as
     * "?Password=***&x=1". The match is case-sensitive.
     */
    private String trimPassword(String url) {
        return url.replaceAll("Password=[^&]+", "Password=***");
    }

    // Whether the response body is handled as a String.
    protected boolean isStringResponse() {
        return true;
    }

    /**
     * Return false if the request is not supposed to have platform specific params.
     */
    protected boolean needPlatformParams() {
        return true;
    }

    /**
     * A non-static inner class, so the delegate can call the command's getErrorResponse,
     * getNoAuthInfo, onPostExecuteRequest and logger.
     */
    public abstract class ResponseDelegate {

        /**
         * The status string is recorded in the logger params before it is returned.
         */
        final String getResponseStatus(String responseString) {
            String status = getResponseStatusImpl(responseString);
            addLoggerParam("status", status);
            return status;
        }

        boolean isStringResponse() {
            return NetworkCommand.this.isStringResponse();
        }

        protected abstract String getResponseStatusImpl(String responseString);

        protected abstract ApiResult<?> onFolderAccessDenied();

        /**
         * The JSON object is ignored by default and the result is always IntResult(400).
         */
        protected ApiResult<?> onBadRequest(JSONObject object) {
            return new ApiResult.IntResult(400);
        }

        protected ApiResult<?> onError(Response response) {
            LOG.d("response status code: " + response.statusCode);
            return getErrorResponse(response.statusCode);
        }

        protected ApiResult<?> onUnauthorized() {
            return new ApiResult.ParsedJsonResult<NoAuthInfo>(getNoAuthInfo());
        }

        /**
         * A null parse result throws IllegalStateException, which this method does not catch; only
         * ApiException becomes a ValueHolderResult that holds the exception.
         */
        protected ApiResult<?> onResponseOk(Response response) {
            try {
                T result = onPostExecuteRequest(response);
                if (result != null) {
                    return new ApiResult.NullableResult<T>(result);
                } else {
                    throw new IllegalStateException("result must not be null!");
                }
            } catch (ApiException e) {
                return new ApiResult.ValueHolderResult<Object>(e);
            }
        }

        protected ApiResult<?> onNotModified() {
            return new ApiResult.OptionalResult<T>();
        }
    }

    /**
     * Holds the status, the body and any exception from one attempt. The body is copied on the way
     * in and on the way out, so callers cannot change it.
     */
    public static final class Response {

        private int statusCode;
        private Exception exception;
        private byte[] data;
        private String stringData;

        public Response(int statusCode, byte[] data, Exception exception) {
            this.statusCode = statusCode;
            this.exception = exception;
            // SECURITY : ArrayCopy
            this.data = data == null ? null : Arrays.copyOf(data, data.length);
        }

        public int getStatusCode() {
            return statusCode;
        }

        public byte[] getData() {
            // SECURITY : ArrayCopy
            return data == null ? null : Arrays.copyOf(data, data.length);
        }

        /**
         * Decodes UTF-8 once and then replaces the byte array with an empty one, so getData
         * returns an empty array after getString has been called. Null data gives "" and is left
         * null.
         */
        private void decodeData() {
            if (data == null) {
                stringData = "";
            } else if (stringData == null) {
                try {
                    // UTF-8 is a charset every Java platform must support, so the catch branch is
                    // not reached in practice.
                    stringData = new String(data, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                data = new byte[0];
            }
        }

        /**
         * Lazy and cached: only the first call decodes.
         */
        public String getString() {
            if (stringData == null) {
                decodeData();
            }
            return stringData;
        }

    }

    public static class ApiException extends Exception {

        public ApiException() {
            super();
        }

        public ApiException(Throwable throwable) {
            super(throwable);
        }
    }

    public Context getContext() {
        return mContext;
    }

    protected HttpURLConnection getConnection() {
        return mConnection;
    }

    /**
     * True for 300 to 305 and for 307, and false for 306 and 308. The non-short-circuit |
     * evaluates every comparison.
     */
    public boolean isRedirect(int status) {
        return status == 304 | status == 307 | status == 301 | status == 302 | status == 300 | status == 304 | status == 303 | status == 305;
    }

    /**
     * Builds in this order: host base, ApiPath segments, GET params, the onPrepareUrl hook, then
     * session and platform params when needPlatformParams is true. Signing comes last, and the
     * calculator is given the URI built after all params are appended. Callable only after
     * executeRequest has set mHostProvider and mSessionSetter.
     */
    public final String onCreateUrl() {
        Builder uriBuilder = onPrepareUrl(appendGetParameters(appendUrlPath(mHostProvider.getUrlBuilder()))).buildUpon();
        if (needPlatformParams()) {
            onSetupSessionInUrl(uriBuilder);

            mHostProvider.getPlatformSpecificParams(uriBuilder);
        }
        mHostProvider.sign(uriBuilder, new Md5SignatureCalculator(uriBuilder.build()));
        return uriBuilder.build().toString();
    }

    /**
     * Each segment is resolved through getSegmentValue, and segments that resolve to empty are
     * skipped rather than adding a "//" gap.
     */
    private Builder appendUrlPath(Builder uriBuilder) {
        ApiPath urlPathAnnotation = getClass().getAnnotation(ApiPath.class);
        if (urlPathAnnotation != null && urlPathAnnotation.segments() != null) {
            for (String segment : urlPathAnnotation.segments()) {
                segment = getSegmentValue(segment);
                if (!TextUtils.isEmpty(segment)) {
                    uriBuilder.appendPath(segment);
                }
            }
        }
        return uriBuilder;
    }

    /**
     * Query params are appended in the order ParamLocation returns them, and repeated names stay
     * as repeated keys.
     */
    private Builder appendGetParameters(Builder uriBuilder) {
        List<NameValuePair> paramsList = ParamLocation.getParams(getParams());

        for (NameValuePair param : paramsList) {
            uriBuilder.appendQueryParameter(param.getName(), param.getValue());
        }
        return uriBuilder;
    }

    /**
     * addRequestProperty appends to any values already set for that name. The list from the first
     * call must be mutable, because the params' headers are added to it; the command's own fields
     * come first.
     */
    private void addHeaders(HttpURLConnection connection) {
        List<NameValuePair> paramsList = null;

        paramsList = ParamLocation.headerAddParams(this);
        paramsList.addAll(ParamLocation.headerAddParams(getParams()));

        for (NameValuePair param : paramsList) {
            connection.addRequestProperty(param.getName(), param.getValue());
        }
    }

    /**
     * setRequestProperty replaces any value for that name. onPrepareConnection calls this before
     * addHeaders, so added headers go alongside set ones.
     */
    private void setHeaders(HttpURLConnection connection) {
        List<NameValuePair> paramsList = null;

        paramsList = ParamLocation.headerSetParams(this);
        paramsList.addAll(ParamLocation.headerSetParams(getParams()));

        for (NameValuePair param : paramsList) {
            connection.setRequestProperty(param.getName(), param.getValue());
        }
    }

    /**
     * For example "{id}" is cut to "id" and looked up as a URL param, while "users" is returned
     * unchanged.
     */
    private String getSegmentValue(String segment) {
        if (segment.startsWith(URL_PATH_PARAM_PREFIX) && segment.endsWith(URL_PATH_PARAM_SUFFIX)) {
            return getUrlPathParam(segment.substring(URL_PATH_PARAM_PREFIX.length(),
                    segment.length() - URL_PATH_PARAM_SUFFIX.length()));
        } else {
            return segment;
        }
    }

    /**
     * The first param with a matching name wins, and a missing name throws
     * IllegalArgumentException, which aborts URL building.
     */
    private String getUrlPathParam(String name) {
        List<NameValuePair> urlParams = ParamLocation.urlParams(getParams());
        for (NameValuePair param : urlParams) {
            if (param.getName().equals(name)) {
                return param.getValue();
            }
        }
        throw new IllegalArgumentException("Can't find param with name " + name);
    }

    /**
     * Returns null when the concrete class has no ApiService annotation, and getApiInterface then
     * fails on it.
     */
    ApiService getAuthInfo() {
        return this.getClass().getAnnotation(
                ApiService.class);
    }

    protected void onSetupSessionInUrl(Builder uriBuilder) {
        mSessionSetter.urlSetup(uriBuilder);
    }

    /**
     * The Content-Encoding check ignores case, and only "gzip" is unwrapped.
     */
    private InputStream getInputStream() throws IOException {
        if ("gzip".equalsIgnoreCase(mConnection.getContentEncoding())) {
            return new GZIPInputStream(mConnection.getInputStream());
        } else {
            return mConnection.getInputStream();
        }
    }

    /**
     * An EOFException is logged and turned into a null result; any other IOException propagates to
     * the retry loop.
     */
    protected byte[] getResponseData(InputStream in) throws IOException {
        byte[] data = null;
        try {
            data = readByParts(in);
        } catch (EOFException e) {
            LOG.e("EOFException occurs while reading response on request '" + mUrl + "'", e);
        }
        return data;
    }

    /**
     * Reads 4048-byte chunks until end of stream. Cancelling stops the loop and returns the bytes
     * read so far; both loop conditions are evaluated each time through the non-short-circuit &.
     */
    private byte[] readByParts(InputStream in) throws IOException {
        final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        final DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
        final byte[] buffer = new byte[4048];
        // each iteration step reads up to buffer.length bytes
        int read = 0;
        while (!isCancelled() & read != -1) {
            read = in.read(buffer, 0, buffer.length);
            if (read > 0) {
                dataOutputStream.write(buffer, 0, read);
            }
        }
        return byteArrayOutputStream.toByteArray();
    }

    /**
     * Fills a fixed array of the given size and stops early on cancellation or end of stream,
     * leaving any unread tail as zeros.
     */
    private byte[] readWhole(InputStream in, int size) throws IOException {
        final byte[] data;
        int readed = 0;
        int read = 0;
        data = new byte[size];
        while (!isCancelled() && readed != size && read != -1) {
            read = in.read(data, readed, size - readed);
            readed += read;
        }
        return data;
    }

    /**
     * Has to finish before connect() in executeRequest, since HttpURLConnection rejects request
     * property changes once connected. Session setup runs after the annotated headers.
     */
    protected void onPrepareConnection(HttpURLConnection connection) {
        setHeaders(connection);
        addHeaders(connection);
        connection.setConnectTimeout(PARAM_CONNECT_TIMEOUT);
        connection.setReadTimeout(PARAM_READ_TIMEOUT);
        connection.setDoInput(true);

        setUpSession(connection);
    }

    protected ApiService.RequestSetup getSessionSetter() {
        return mSessionSetter;
    }

    protected void setUpSession(URLConnection connection) {
        mSessionSetter.cookieSetup(connection);
    }

    /**
     * Joins the raw segments with '_', braces included; for example {"users","{id}"} gives
     * "users_{id}". With no segments it falls back to the class's simple name.
     */
    public String getNameForEventLogger() {
        ApiPath annotation = getClass().getAnnotation(ApiPath.class);
        StringBuilder res = new StringBuilder();
        if (annotation != null && annotation.segments() != null) {
            for (String segment : annotation.segments()) {
                if (res.length() != 0) {
                    res.append("_");
                }
                res.append(segment);
            }
        }

        String result = res.toString();
        if (TextUtils.isEmpty(result)) {
            result = getClass().getSimpleName();
        }
        return result;
    }

    protected void addLoggerParam(String key, String value) {
        getParamsForLogger().put(key, value);
    }

    /**
     * Hook for changing the URL before session and platform params are added; the Uri returned is
     * reopened with buildUpon.
     */
    protected Uri onPrepareUrl(Builder uriBuilder) {
        return uriBuilder.build();
    }

    public String getAuthToken() {
        return mAuthToken;
    }

    protected void setAuthToken(String authToken) {
        this.mAuthToken = authToken;
    }

}
