/*
 * Base class for network requests built on NetworkCommand. It takes host settings from
 * PreferenceHostProvider instances and uses DefaultApiInterface. That interface's DefaultFactory
 * supplies a response delegate that reports every status as HTTP 200, a logging response processor
 * and a session setter that changes nothing. The class also offers helpers that pull a named
 * cookie value out of a connection's Set-Cookie headers.
 */
package ru.pelraro.auth.request;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import java.net.HttpURLConnection;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

import unnamed.ApiEnvironment;
import unnamed.ApiFieldInfo;
import unnamed.ApiResult;
import unnamed.ApiService;
import ru.pelraro.amigo.R;
import unnamed.Command;
import unnamed.ExtendedDeviceInfo;
import unnamed.LoggingResponseProcessor;
import unnamed.NetworkCommand;
import unnamed.NoAuthInfo;
import unnamed.PreferenceHostProvider;
import unnamed.RequestMarker;
import unnamed.ResponseProcessor;

@RequestMarker
@LogConfig(logLevel = Level.V, logTag = "AsyncTaskCmd")
public abstract class SingleRequest<P, T> extends NetworkCommand<P, T> {

	private static final Log LOG = Log.getLog(SingleRequest.class);
	
	/**
	 * Окончание паттерна для метода extractCookieInternal(String cookieString, String cookieName)
	 */
	public static final String COOKIE_REGEX = "\\s*=\\s*(.*?);.*?";

	public SingleRequest(Context context, P params) {
		super(context, params);
	}

	public SingleRequest(Context context, P params, ApiEnvironment provider) {
		super(context, params, provider);
	}
	
	@Override
	protected ApiEnvironment createHostProvider(ApiFieldInfo info) {
		// Builds host settings from the field annotation's name and length bounds, using the
		// application context instead of the command's own context.
		return new PreferenceHostProvider(getContext().getApplicationContext(), info.name(), info.minLength(), info.maxLength());
	}

	@Override
	protected ApiService.ApiFactoryHolder getApiInterface() {
		return new DefaultApiInterface();
	}

	/**
	 * Возвращает значение cookie с именем <b>cookieName</b> из заголовков Set-Cookie
	 * соединения conn
	 * 
	 */
	protected String extractCookie(HttpURLConnection conn, String cookieName) {
		String cookieValue = null;
		List<String> headers = null;
		// Header map keys are looked up exactly, so the two spellings of the header name are tried
		// in turn; only the first one present is read.
		Map<String, List<String>> headersMap = conn.getHeaderFields();
		if (headersMap.containsKey("Set-cookie")) {
			headers = conn.getHeaderFields().get("Set-cookie");
		} else if (headersMap.containsKey("set-cookie")) {
			headers = conn.getHeaderFields().get("set-cookie");
		} else {
			LOG.w("neither Set-cookie or set-cookie headers exist in connection");
		}
		// The first Set-cookie line that yields a value wins; null is returned when no header
		// exists or none matches cookieName.
		if (headers != null) {
			for (String header : headers) {
				String value = extractCookieInternal(header, cookieName);
				if (value != null) {
					cookieValue = value;
					break;
				}
			}
		}
		return cookieValue;
	}

	@Override
	public NoAuthInfo getNoAuthInfo() {
		return null;
	}

	/**
	 * <b>cookieName - имя cookie</b><br/>
	 * <b>cookieString - строка заголовка Set-Cookie</b>
	 * <p>
	 * Создает паттерн с cookieName=cookieValue,
	 * с помощью паттерна создает matcher и проверяет matches ли ответ.
	 * <p>
	 * Если not matches значит вернет null
	 */
	protected static String extractCookieInternal(String cookieString, String cookieName) {
		String value = null;
		// cookieName is inserted as-is and read as regex syntax. matches() needs the whole line to
		// fit: for cookieName "sid", "sid=abc123; Path=/" gives "abc123", while "sid=abc123" with
		// no semicolon, or "xsid=1;", gives null.
		Pattern thePattern = Pattern.compile(cookieName + COOKIE_REGEX);
		Matcher theMatcher = thePattern.matcher(cookieString);
		LOG.v(String.format("extract cookie %s", cookieName));
		if (theMatcher.matches()) {
			value = theMatcher.group(1);
			LOG.d(String.format("extracted cookie %s", cookieName));
		}
		return value;
	}

	public static class DefaultApiInterface implements ApiService.ApiFactoryHolder {

		@Override
		public ApiService.ApiDelegateFactory getApiFactory() {
			return new DefaultFactory();
		}

		public String getTokenType() {
			return null;
		}
	}

	public static class DefaultFactory implements ApiService.ApiDelegateFactory {

		public static final String PREF_KEY = "registration";

		@Override
		public NetworkCommand.ResponseDelegate createDefaultDelegate(final NetworkCommand command) {
			// requireNonNull rejects a null command with a NullPointerException before the
			// inner-class delegate is created. The delegate reports status 200 for any location
			// and answers denied folder access with an empty ValueHolderResult.
			return Objects.requireNonNull(command).new ResponseDelegate() {

				@Override
				protected String getResponseStatusImpl(String location) {
					return String.valueOf(HttpURLConnection.HTTP_OK);
				}

				@Override
				protected ApiResult<?> onFolderAccessDenied() {
					return new ApiResult.ValueHolderResult<>();
				}
			};
		}

		@Override
		public ResponseProcessor createResponseProcessor(final NetworkCommand.Response response,
				NetworkCommand.ResponseDelegate delegate) {
			return new LoggingResponseProcessor(response, delegate);
		}

		@Override
		public ApiService.RequestSetup createSessionSetter(NetworkCommand command) {
			// Returns a DefaultSessionSetter, which leaves request URIs and connections unchanged.
			return new DefaultSessionSetter();
		}

		public Command<?, ApiResult<?>> createAuthCmd(Context ctx, String login) {
			return null;
		}

		@Override
		public ApiEnvironment getApiHostProvider(Context context) {
			// Host settings are stored under the "registration" preference key and default to the
			// scheme and host string resources. They carry device details in the arguments bundle
			// under "deviceInfo".
			Bundle args = new Bundle();
			args.putSerializable("deviceInfo", new ExtendedDeviceInfo(context));
			return new PreferenceHostProvider(context, PREF_KEY, R.string.registration_default_scheme,
					R.string.registration_default_host, args);
		}

	}

	public static class DefaultSessionSetter implements ApiService.RequestSetup {

		@Override
		public void urlSetup(Uri.Builder builder) {
		}

		@Override
		public void cookieSetup(URLConnection conn) {
		}
	}
}
