/*
 * Runs commands either asynchronously, returning a Future, or inline for registration commands.
 */
package unnamed;

import java.util.concurrent.Future;

public interface TaskRunner {
    <R> Future<R> submit(Command<?, R> command);
    Object execute(BaseRegistrationCommand command);
}
