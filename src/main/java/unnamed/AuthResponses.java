/*
 * Groups concrete ApiResult subtypes for authentication and registration calls. Each one fixes the
 * value type carried as its data: strings, login credentials, registration parameters, SMS-code
 * errors or numeric status codes. A few keep a second value beside the data, read through its own
 * getter and not through getData. Those built with null, such as VoidResult or StringResult(),
 * make getData throw.
 */
package unnamed;

import ru.pelraro.auth.DoregistrationParameter;
import ru.pelraro.auth.request.SendSmsCode;

public class AuthResponses {

    public static class ValueErrorResult<V> extends ApiResult.ValueHolderResult<V> {
        public ValueErrorResult(V value) {
            super(value);
        }
    }

    public static class GenericResult<V> extends ApiResult.ValueHolderResult<V> {
        public GenericResult(V value) {
            super(value);
        }
    }

    public static class VoidResult extends ApiResult.ValueHolderResult<Void> {
        public VoidResult() {
            // Passes null, so getData on a VoidResult always throws IllegalStateException; only
            // the type of the result carries meaning.
            super(null);
        }
    }

    /**
     * Extends StringErrorResult, so an instanceof StringErrorResult check also matches server
     * string errors.
     */
    public static class ServerStringError extends StringErrorResult {
        public ServerStringError(String value) {
            super(value);
        }
    }

    public static class StringErrorResult extends ApiResult.ValueHolderResult<String> {
        public StringErrorResult(String s) {
            super(s);
        }
    }

    public static class StringResult extends ApiResult.ValueHolderResult<String> {
        public StringResult(String s) {
            super(s);
        }

        public StringResult() {
            super(null);
        }
    }

    public static class LoginResult extends ApiResult.ValueHolderResult<LoginResult.LoginCredentials> {
        public LoginResult(LoginCredentials credentials) {
            super(credentials);
        }

        public static class LoginCredentials {
            private final String login;
            private final String password;

            public LoginCredentials(String login, String password) {
                this.login = login;
                this.password = password;
            }

            public String getLogin() {
                return login;
            }

            public String getPassword() {
                return password;
            }
        }

    }

    public static class DoregistrationResult extends ApiResult.ValueHolderResult<DoregistrationParameter> {
        public DoregistrationResult(DoregistrationParameter registrationParameter) {
            super(registrationParameter);
        }
    }

    /**
     * Carries the SendSmsError as its data and the Result in a separate field. getData throws when
     * the error is null, while getResult returns the stored result whether it is null or not.
     */
    public static class SendSmsResult extends SendSmsErrorResult {
        private final SendSmsCode.Result result;

        public SendSmsResult(SendSmsCode.SendSmsError error, SendSmsCode.Result result) {
            super(error);
            this.result = result;
        }

        public SendSmsCode.Result getResult() {
            return result;
        }
    }

    public static class SendSmsErrorResult extends ApiResult.ValueHolderResult<SendSmsCode.SendSmsError> {
        public SendSmsErrorResult(SendSmsCode.SendSmsError error) {
            super(error);
        }
    }

    /**
     * Keeps the response code as its boxed data, so getData never throws, and keeps the message
     * separately, where it may be null.
     */
    public static class StatusMessageResult extends ApiResult.IntResult {
        private final String message;

        public StatusMessageResult(int responseCode, String message) {
            super(responseCode);
            this.message = message;
        }

        public String getMessage() {
            return message;
        }
    }

    public static class DataResult<V> extends ApiResult.ValueHolderResult<V> {
        public DataResult(V value) {
            super(value);
        }
    }

}
