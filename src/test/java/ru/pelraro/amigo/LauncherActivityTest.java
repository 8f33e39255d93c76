package ru.pelraro.amigo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

public class LauncherActivityTest extends HostedTest {

    @Test
    public void opensMainActivityWithTheUrlAndFinishes() {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.org/page"));
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class, view).setup().get();

        Intent started = Shadows.shadowOf(launcher).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("https://example.org/page", started.getDataString());
        assertEquals(0, started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void queryWithDataStartsANewTask() {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.org/")).putExtra("query", "q");
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class, view).setup().get();

        Intent started = Shadows.shadowOf(launcher).getNextStartedActivity();
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, started.getFlags());
    }
}
