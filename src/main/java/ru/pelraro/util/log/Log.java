package ru.pelraro.util.log;

/**
 * A class's logger over android.util.Log: the tag and minimum level come from the class's
 * {@link LogConfig}; without one, the simple class name and {@link Level#V}.
 */
public class Log {

    private final String tag;
    private final Level level;

    private Log(String tag, Level level) {
        this.tag = tag;
        this.level = level;
    }

    public static Log getLog(Class<?> owner) {
        LogConfig config = owner.getAnnotation(LogConfig.class);
        return config == null ? new Log(owner.getSimpleName(), Level.V)
                : new Log(config.logTag(), config.logLevel());
    }

    private boolean enabled(Level at) {
        return at.priority >= level.priority;
    }

    public void v(String msg) {
        v(msg, null);
    }

    public void v(String msg, Throwable tr) {
        if (enabled(Level.V)) android.util.Log.v(tag, msg, tr);
    }

    public void d(String msg) {
        d(msg, null);
    }

    public void d(String msg, Throwable tr) {
        if (enabled(Level.D)) android.util.Log.d(tag, msg, tr);
    }

    public void i(String msg) {
        i(msg, null);
    }

    public void i(String msg, Throwable tr) {
        if (enabled(Level.I)) android.util.Log.i(tag, msg, tr);
    }

    public void w(String msg) {
        w(msg, null);
    }

    public void w(String msg, Throwable tr) {
        if (enabled(Level.W)) android.util.Log.w(tag, msg, tr);
    }

    public void e(String msg) {
        e(msg, null);
    }

    public void e(String msg, Throwable tr) {
        if (enabled(Level.E)) android.util.Log.e(tag, msg, tr);
    }
}
