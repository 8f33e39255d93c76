package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import replacement.ReplacementServer;
import ru.pelraro.amigo.Host;
import ru.pelraro.amigo.HostedTest;
import ru.pelraro.amigo.R;
import ru.pelraro.registration.ui.DoregistrationActivity;

/**
 * An outside mail address registered as an account through the doreg host: the screen ends once
 * it is registered; registering it again is refused and the screen stays with the message.
 */
public class ExternalAccountRegistrationTest extends HostedTest {

    @Before
    public void serve() {
        ReplacementServer.start();
    }

    private static void register(DoregistrationActivity screen, String login, java.util.function.BooleanSupplier done) {
        new ExternalAccountRegistrationTask(login, "outside-pass", "Olga", "Orlova", "imap", screen).execute();
        Host.waitFor(done);
    }

    @Test
    public void anOutsideAddressIsRegisteredOnce() {
        String login = "olga" + System.nanoTime() + "@outside.example";
        DoregistrationActivity first = Robolectric.buildActivity(DoregistrationActivity.class).setup().get();
        register(first, login, first::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(first).getResultCode());

        DoregistrationActivity again = Robolectric.buildActivity(DoregistrationActivity.class).setup().get();
        TextView error = again.findViewById(R.id.doreg_error);
        register(again, login, () -> error.length() > 0);
        assertFalse(again.isFinishing());
        assertEquals("This address is already taken", error.getText().toString());
    }
}
