package unnamed;

import android.content.Context;
import android.net.Uri;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.net.URLConnection;

/**
 * Describes an API service
 */
@Inherited
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface ApiService {

    /**
     * Name of API service
     */
    String name();

    /**
     * Class that implements ApiFactoryLocator for this service.
     * ApiFactoryLocator will then get factory for API command
     */
    Class<? extends ApiFactoryLocator> delegateClass();

    /**
     * Creates ResponseDelegate for API call and provides ApiEnvironment
     */
    interface ApiDelegateFactory<T extends NetworkCommand> {
        /**
         * Gives the base URL, user agent and signing used for this command's requests.
         */
        ApiEnvironment getApiHostProvider(Context context);

        ResponseProcessor createResponseProcessor(NetworkCommand.Response response, NetworkCommand.ResponseDelegate delegate);

        NetworkCommand.ResponseDelegate createDefaultDelegate(T command);

        /**
         * urlSetup changes the request URL, and cookieSetup works on the open connection.
         */
        RequestSetup createSessionSetter(T command);
    }

    interface RequestSetup {

        void urlSetup(Uri.Builder builder);

        void cookieSetup(URLConnection connection);
    }

    interface ApiFactoryHolder {
        ApiDelegateFactory getApiFactory();
    }

    interface ApiFactoryLocator {
        /**
         * Maps a command name to the holder of the delegate factory for that command.
         */
        ApiFactoryHolder findFactory(String commandName);
    }
}
