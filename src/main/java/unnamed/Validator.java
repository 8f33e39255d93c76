/*
 * Base for validators that turn a value of type T into a Result. A Result reports isError and a
 * message: ValidResult has no error and a null message, ErrorResult subclasses always report an
 * error, and MessageErrorResult keeps only a string resource id.
 */
package unnamed;

import android.content.Context;

import java.io.Serializable;

import ru.pelraro.util.log.Log;

@SuppressWarnings({"UnusedDeclaration", "CollectionDeclaredAsConcreteClass"})
public abstract class Validator<T> implements Serializable {

    private final static Log log = Log.getLog(Validator.class);

    public static abstract class Result {

        private final Log log = Log.getLog(Result.class);

        public abstract boolean isError();

        public abstract String getMessage(Context context);
    }

    public static abstract class ErrorResult extends Result {

        private final Log log = Log.getLog(ValidResult.class);

        public final boolean isError() {
            return true;
        }

    }

    public static class ValidResult extends Result {

        private final Log log = Log.getLog(ValidResult.class);

        public final boolean isError() {
            return false;
        }

        public String getMessage(Context ctx) {
            return null;
        }
    }

    public static class MessageErrorResult extends ErrorResult {

        private final Log log = Log.getLog(MessageErrorResult.class);

        private int messageResId;

        public MessageErrorResult(int messageResId) {
            this.messageResId = messageResId;
        }

        /**
         * The text is looked up when asked for, with the given Context, so it follows that
         * context's resources rather than those present when the result was built.
         */
        public String getMessage(Context context) {
            return context.getString(messageResId);
        }
    }

    protected Validator() {
    }

    public abstract Result validate(T model);
}
