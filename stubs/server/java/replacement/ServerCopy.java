// A replacement of the app's outside servers for runs and tests: lets a test read a host's state from the copy of its class that the running server uses.
package replacement;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Robolectric loads test classes anew in each sandbox, this package's too, while the server runs in
 * the copies that the system class loader holds (see {@link ReplacementServer#start()}). A host's
 * static accessor for tests hands the call to the server's copy of its class through
 * {@link #call}, when it is not that copy itself ({@link #elsewhere}). The answers cross class loaders,
 * so accessors give JDK types only.
 */
final class ServerCopy {

    private ServerCopy() {
    }

    /** Whether the server runs in another copy of this host class than the caller's. */
    static boolean elsewhere(Class<?> host) {
        ClassLoader system = ClassLoader.getSystemClassLoader();
        if (host.getClassLoader() == system) {
            return false;
        }
        try {
            return Class.forName(host.getName(), false, system) != host;
        } catch (ClassNotFoundException notOnTheSystemClassPath) {
            return false;
        }
    }

    /** The public static method of that name (one of a name) on the server's copy of the host class. */
    static Object call(Class<?> host, String name, Object... args) {
        try {
            Class<?> copy = Class.forName(host.getName(), true, ClassLoader.getSystemClassLoader());
            for (Method method : copy.getMethods()) {
                if (method.getName().equals(name)) {
                    return method.invoke(null, args);
                }
            }
            throw new IllegalArgumentException(host.getName() + " has no method " + name);
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause()
                    : new IllegalStateException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
