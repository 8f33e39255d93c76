package ru.pelraro.registration.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import example.ExampleConfirmationActivity;
import replacement.RegistrationHost;
import replacement.ReplacementServer;
import ru.pelraro.amigo.Host;
import ru.pelraro.amigo.HostedTest;
import ru.pelraro.amigo.R;
import unnamed.AccountData;
import unnamed.ErrorValue;

/**
 * The confirmation screen as the registration form starts it (through the caller's example
 * screen): by the code sent by SMS, or by the code of the captcha picture, each wrong once and
 * then right; and the end with the form's errors when the login was taken meanwhile.
 */
public class ConfirmationTest extends HostedTest {

    private AccountData account;

    @Before
    public void serve() {
        ReplacementServer.start();
        account = new AccountData("Olga", "Orlova", new GregorianCalendar(1990, Calendar.MARCH, 5),
                AccountData.Gender.WOMAN, "olga" + System.nanoTime(), "pelraro.ru", "kite-moon-7");
    }

    private Activity open(String confirmationAction) {
        Intent intent = new Intent("ru.pelraro.auth.CONFIRM_REGISTRATION")
                .putExtra("confirmation_action", confirmationAction)
                .putExtra("account_data", account);
        return Robolectric.buildActivity(ExampleConfirmationActivity.class, intent).setup().get();
    }

    private static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
    }

    private static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    private static List<String> shownErrors(Activity screen) {
        List<String> texts = new ArrayList<>();
        collect(screen.findViewById(R.id.reg_errors), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view instanceof TextView && view.isShown()) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private void assertRegistered(Activity screen) {
        assertTrue(screen.isFinishing());
        ShadowActivity shadow = shadowOf(screen);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals(account.getEmail(), shadow.getResultIntent().getStringExtra("authAccount"));
        assertEquals("DEFAULT", shadow.getResultIntent().getStringExtra("accountType"));
    }

    @Test
    public void theCodeSentBySmsConfirmsTheRegistrationAndAWrongOneIsShownAtItsField() {
        Activity screen = open("confirmation_code_action");
        assertFalse(screen.findViewById(R.id.send_code).isEnabled());
        type(screen, R.id.phone, "+79990001122");
        assertTrue(screen.findViewById(R.id.send_code).isEnabled());
        click(screen, R.id.send_code);
        Host.waitFor(() -> screen.findViewById(R.id.code).isEnabled());
        String code = RegistrationHost.sentCode(account.getEmail());

        type(screen, R.id.code, code + "0");
        click(screen, R.id.confirm);
        Host.waitFor(() -> !shownErrors(screen).isEmpty());
        assertEquals(List.of("The field Code from SMS is filled in incorrectly"), shownErrors(screen));
        assertFalse(screen.isFinishing());

        type(screen, R.id.code, code);
        click(screen, R.id.confirm);
        Host.waitFor(screen::isFinishing);
        assertRegistered(screen);
    }

    @Test
    public void theCaptchaCodeConfirmsTheRegistrationAndAWrongOneIsShownAtItsField() {
        Activity screen = open("confirmation_link_action");
        String captcha = RegistrationHost.captcha(account.getCaptchaKey());

        type(screen, R.id.captcha, captcha + "0");
        click(screen, R.id.confirm);
        Host.waitFor(() -> !shownErrors(screen).isEmpty());
        assertEquals(List.of("The field Code from the picture is filled in incorrectly"), shownErrors(screen));

        type(screen, R.id.captcha, captcha);
        click(screen, R.id.confirm);
        Host.waitFor(screen::isFinishing);
        assertRegistered(screen);
    }

    @Test
    public void aLoginTakenMeanwhileEndsTheScreenWithTheErrorForTheForm() {
        account = new AccountData("Ivan", "Petrov", new GregorianCalendar(1985, Calendar.JUNE, 1),
                AccountData.Gender.MAN, "ivan.petrov", "pelraro.ru", "kite-moon-7");
        Activity screen = open("confirmation_code_action");
        type(screen, R.id.phone, "+79990001122");
        click(screen, R.id.send_code);
        Host.waitFor(screen::isFinishing);

        ShadowActivity shadow = shadowOf(screen);
        assertEquals(Activity.RESULT_CANCELED, shadow.getResultCode());
        assertEquals("confirmation_code_action", shadow.getResultIntent().getStringExtra("confirmation_action"));
        List<?> errors = (List<?>) shadow.getResultIntent().getSerializableExtra("errors_list");
        assertEquals("login", ((ErrorValue) errors.get(0)).getValue());
    }
}
