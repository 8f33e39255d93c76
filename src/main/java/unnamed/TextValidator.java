/*
 * Checks an EditText's content, returning true when it is valid.
 */
package unnamed;

import android.widget.EditText;

public interface TextValidator {

    boolean validate(EditText editText);
}
