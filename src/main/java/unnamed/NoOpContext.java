/*
 * A ContextWrapper with a null base, so delegated calls have no context.
 */
package unnamed;

import android.content.ContextWrapper;

public class NoOpContext extends ContextWrapper {
    public NoOpContext() {
        super(null);
    }
}
