/*
 * Adapts a string Validator to an EditText: validate reads the field's current text, and on an
 * error result passes the message to the subclass's showError and returns false, otherwise true.
 */
package unnamed;

import android.content.Context;
import android.widget.EditText;

import ru.pelraro.util.log.Log;

public abstract class AbstractTextValidator implements TextValidator {
    private static final Log log = Log.getLog(AbstractTextValidator.class);

    private Validator validator;

    protected abstract Context getContext();

    public AbstractTextValidator(Validator validator) {
        this.validator = validator;
    }

    @Override
    public boolean validate(EditText editText) {
        Validator.Result result = validator.validate(editText.getText().toString());
        if (result.isError()) {
            // The subclass's context is needed to resolve the error message text.
            showError(result.getMessage(getContext()));
            return false;
        } else {
            return true;
        }
    }

    abstract protected void showError(String error);
}
