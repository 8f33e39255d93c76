package ru.pelraro.amigo;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A test run in the host, Robolectric, where each test is a fresh install of the app.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class HostedTest {

    @Before
    public void newInstall() throws ReflectiveOperationException {
        Host.newInstall();
    }

    @After
    public void forgetTheInstall() {
        // Background work the test started (feed requests, pings) ends within it, not in the next.
        Host.settle();
        Host.freshInstall();
    }
}
