package ru.pelraro.util.log;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import ru.pelraro.amigo.HostedTest;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

public class LogTest extends HostedTest {

    @LogConfig(logTag = "Configured", logLevel = Level.W)
    static class Configured {
    }

    static class Plain {
    }

    @Test
    public void configuredClassLogsUnderItsTagFromItsLevelUp() {
        ShadowLog.clear();
        Log log = Log.getLog(Configured.class);
        log.d("hidden");
        log.i("hidden");
        log.w("shown");
        log.e("shown too", new RuntimeException());

        List<ShadowLog.LogItem> items = ShadowLog.getLogsForTag("Configured");
        assertEquals(2, items.size());
        assertEquals("shown", items.get(0).msg);
        assertEquals(android.util.Log.ERROR, items.get(1).type);
    }

    @Test
    public void plainClassLogsEverythingUnderItsSimpleName() {
        ShadowLog.clear();
        Log.getLog(Plain.class).v("verbose");
        assertEquals("verbose", ShadowLog.getLogsForTag("Plain").get(0).msg);
    }
}
