package ru.pelraro.util.log;

/**
 * Minimum level a class logs at, in android.util.Log's order.
 */
public enum Level {
    V(android.util.Log.VERBOSE), D(android.util.Log.DEBUG), I(android.util.Log.INFO),
    W(android.util.Log.WARN), E(android.util.Log.ERROR);

    final int priority;

    Level(int priority) {
        this.priority = priority;
    }
}
