/*
 * Callback handed the Command once it has completed.
 */
package unnamed;

public interface CommandCompleteListener {
    void onCommandComplete(Command task);
}
