package ru.pelraro.registration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import replacement.ReplacementServer;
import ru.pelraro.amigo.Host;
import ru.pelraro.amigo.HostedTest;
import ru.pelraro.amigo.R;
import unnamed.AccountData;

/**
 * The registration form as the library's caller starts it: the local checks first, then the
 * registration host's answer on the login, then the confirmation screen's intent.
 */
public class RegistrationFormTest extends HostedTest {

    private Activity form;

    @Before
    public void open() {
        ReplacementServer.start();
        Intent intent = new Intent("ru.pelraro.auth.REGISTRATION");
        form = Robolectric.buildActivity(RegistrationActivity.class, intent).setup().get();
    }

    private void type(int id, String text) {
        ((TextView) form.findViewById(id)).setText(text);
    }

    private void fill(String login) {
        type(R.id.username, "Olga");
        type(R.id.last_name, "Orlova");
        type(R.id.email, login);
        type(R.id.password, "kite-moon-7");
        form.findViewById(R.id.agreement_checkbox).performClick();
    }

    private static List<String> shownErrors(View errors) {
        List<String> texts = new ArrayList<>();
        collect(errors, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view instanceof TextView && view.isShown()) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                collect(((android.view.ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    @Test
    public void aFreeLoginGoesOnToTheConfirmationAndItsResultEndsTheForm() {
        String login = "olga" + System.nanoTime();
        fill(login);
        form.findViewById(R.id.next).performClick();
        ShadowActivity shadow = shadowOf(form);
        Host.waitFor(() -> shadow.peekNextStartedActivityForResult() != null);

        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        // the fragment's request code, under the index the support library adds for the fragment
        assertEquals(211, started.requestCode & 0xffff);
        assertEquals("ru.pelraro.auth.CONFIRM_REGISTRATION", started.intent.getAction());
        assertEquals("confirmation_code_action", started.intent.getStringExtra("confirmation_action"));
        AccountData account = (AccountData) started.intent.getSerializableExtra("account_data");
        assertEquals(login + "@pelraro.ru", account.getEmail());
        assertEquals("kite-moon-7", account.getPassword());

        Intent confirmed = new Intent().putExtra("authAccount", login + "@pelraro.ru");
        shadow.receiveResult(started.intent, Activity.RESULT_OK, confirmed);
        assertTrue(form.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals(login + "@pelraro.ru", shadow.getResultIntent().getStringExtra("authAccount"));
    }

    @Test
    public void aTakenLoginShowsTheFreeAlternatives() {
        fill("ivan.petrov");
        AutoCompleteTextView email = form.findViewById(R.id.email);
        email.requestFocus();
        Host.waitFor(() -> email.getAdapter() != null);

        ListAdapter alternatives = email.getAdapter();
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < alternatives.getCount(); i++) {
            shown.add(String.valueOf(alternatives.getItem(i)));
        }
        // the birth date the form starts with is a year back
        int year = new GregorianCalendar().get(Calendar.YEAR) - 1;
        assertEquals(List.of("ivan.petrov@list.pelraro.ru", "ivan.petrov" + year + "@pelraro.ru", "ivan.petrov.1@pelraro.ru", "Show more"), shown);
        assertTrue(email.isPopupShowing());
    }

    @Test
    public void aTakenLoginIsToldOnLeavingTheField() {
        fill("anna");
        form.findViewById(R.id.password).requestFocus();
        View errors = form.findViewById(R.id.reg_erros);
        Host.waitFor(() -> !shownErrors(errors).isEmpty());

        assertEquals(List.of("This address is already taken"), shownErrors(errors));
    }

    @Test
    public void anEmptyRequiredFieldIsCaughtBeforeAnyRequest() {
        fill("olga" + System.nanoTime());
        type(R.id.last_name, "");
        form.findViewById(R.id.next).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(shadowOf(form).getNextStartedActivityForResult());
        assertEquals(List.of("Enter your last name"), shownErrors(form.findViewById(R.id.reg_erros)));
        assertTrue(form.findViewById(R.id.last_name).getDrawableState().length > 0);
    }
}
