package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import replacement.RegistrationHost;
import replacement.ReplacementServer;
import ru.pelraro.amigo.HostedTest;
import ru.pelraro.auth.request.AuthorizeRequestCommand;

/**
 * The auth library's requests to the registration host, made as its caller makes them: whether a
 * login is free, and a sign-up confirmed with the code sent by SMS or with a captcha, which ends in
 * the new account's cookie.
 */
public class RegistrationRequestsTest extends HostedTest {

    private Context context;

    @Before
    public void serve() {
        ReplacementServer.start();
        context = RuntimeEnvironment.getApplication();
    }

    /** A new person's form, with a login no earlier test registered. */
    static AccountData newAccount() {
        return new AccountData("Olga", "Orlova", new GregorianCalendar(1990, Calendar.MARCH, 5),
                AccountData.Gender.WOMAN, "olga" + System.nanoTime(), "pelraro.ru", "kite-moon-7");
    }

    static GetAltEmailByNameCommand.AltEmailResult checkEmail(Context context, AccountData account) {
        Object result = new CheckEmailCommand<>(context, new CheckEmailCommand.CheckEmailParams(account)).execute();
        return (GetAltEmailByNameCommand.AltEmailResult) ((ApiResult.NullableResult<?>) result).getData();
    }

    @Test
    public void aTakenLoginIsReportedWithFreeAlternativesAndAFreeOneIsNot() {
        AccountData taken = new AccountData("Ivan", "Petrov", new GregorianCalendar(1985, Calendar.JUNE, 1),
                AccountData.Gender.MAN, "ivan.petrov", "pelraro.ru", "x");
        GetAltEmailByNameCommand.AltEmailResult answer = checkEmail(context, taken);
        assertTrue(answer.isExists());
        assertEquals("ivan.petrov", answer.getEmail());
        assertEquals(List.of("ivan.petrov@list.pelraro.ru", "ivan.petrov1985@pelraro.ru", "ivan.petrov.1@pelraro.ru",
                "ivan.petrov.2@pelraro.ru", "ivan.petrov.3@pelraro.ru"), answer.getAlternatives());

        AccountData free = newAccount();
        answer = checkEmail(context, free);
        assertFalse(answer.isExists());
        assertEquals(free.getLogin(), answer.getEmail());
    }

    @Test
    public void aSignUpIsConfirmedWithTheCodeSentBySmsAndNotWithAnother() {
        AccountData account = newAccount();
        account.setPhone("+79990001122");
        assertTrue(new RegistrationCommand(context, account).execute() instanceof ApiResult.NullableResult);
        String code = RegistrationHost.sentCode(account.getEmail());

        Object wrong = new SignUpWithCookieCommand(context, account, code + "0").execute();
        assertEquals("INVALID reg_token.value", CommandFrameworkTest.errors(wrong));
        assertFalse(checkEmail(context, account).isExists());

        Object right = new SignUpWithCookieCommand(context, account, code).execute();
        assertTrue(((ApiResult.NullableResult<?>) right).getData() instanceof AuthorizeRequestCommand.Result);
        assertTrue(checkEmail(context, account).isExists());
    }

    @Test
    public void aSecretSignUpIsConfirmedWithTheCaptchaTyped() {
        AccountData account = newAccount();
        account.setCaptchaKey("key" + System.nanoTime());
        account.setToken(RegistrationHost.captcha(account.getCaptchaKey()));

        Object result = new SecretRegistrationCommand(account, context).execute();
        assertTrue(((ApiResult.NullableResult<?>) result).getData() instanceof AuthorizeRequestCommand.Result);
        assertTrue(checkEmail(context, account).isExists());
    }
}
