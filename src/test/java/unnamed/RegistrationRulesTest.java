package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import ru.pelraro.amigo.HostedTest;

/**
 * The rules the registration screens check before they send anything (the validators of the form
 * and of the confirmation), and which server errors end the confirmation for the form to show.
 */
public class RegistrationRulesTest extends HostedTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** The message a value gets, or null when it passes. */
    private String check(Validator<String> validator, String value) {
        Validator.Result result = validator.validate(value);
        return result.isError() ? result.getMessage(context) : null;
    }

    @Test
    public void namesNeedATextUpToFortyWithoutMarkupOrControlCharacters() {
        NameValidator first = new NameValidator(context);
        assertEquals("Enter your first name", check(first, "  "));
        assertEquals("The first name is too long", check(first, "x".repeat(41)));
        assertEquals("The first name must not contain <, > and :", check(first, "a<b>c:d<"));
        assertNull(check(first, "Ольга-Мария"));
        assertEquals("Enter your last name", check(new SurnameValidator(context), ""));
    }

    @Test
    public void aMailboxNameIsLatinLettersDigitsAndPunctuationBetweenThem() {
        EmailValidator email = new EmailValidator(context);
        assertEquals("Enter a mailbox name", check(email, ""));
        assertEquals("The mailbox name is too long", check(email, "x".repeat(32)));
        assertEquals("The mailbox name must contain a Latin letter", check(email, "12345"));
        assertEquals("The mailbox name must start with a letter or a digit", check(email, ".olga"));
        assertEquals("The mailbox name must end with a letter or a digit", check(email, "olga-"));
        assertEquals("The mailbox name must not contain @ and space", check(email, "ol@ga x"));
        assertNull(check(email, "olga.orlova+1"));
    }

    @Test
    public void aPasswordIsSixToFortyPrintableCharactersNotTheNameNorSimple() {
        PasswordValidator password = new PasswordValidator(context);
        password.setUsername("olga");
        assertEquals("Enter a password", check(password, ""));
        assertEquals("The password is too short", check(password, "kite7"));
        assertEquals("The password is too long", check(password, "k".repeat(41)));
        assertEquals("The password must not be digits only", check(password, "123456"));
        assertEquals("The password is too simple", check(password, "12.34.56"));
        assertEquals("The password is too simple", check(password, "qwerty"));
        assertEquals("The password is too simple", check(password, "abcabcab"));
        assertEquals("The password must not contain space", check(password, "kite moon"));
        assertNull(check(password, "kite-moon-7"));
        password.setUsername("kite-moon-7");
        assertEquals("The password must not match the name", check(password, "kite-moon-7"));
    }

    @Test
    public void theConfirmationFieldsTakeAPhoneDigitsAndLatinCaptchaCodes() {
        assertEquals("Enter a phone number", check(new PhoneNumberValidator(context), ""));
        assertEquals("The phone number must not contain ( and )", check(new PhoneNumberValidator(context), "+7 (999) 000"));
        assertNull(check(new PhoneNumberValidator(context), "+7 999 000-11-22"));
        assertEquals("The code must contain digits only", check(new PhoneCodeValidator(context), "12a4"));
        assertNull(check(new PhoneCodeValidator(context), "123456"));
        assertEquals("The code from the picture must not contain ж", check(new CaptchaValidator(context), "ab1ж"));
        assertNull(check(new CaptchaValidator(context), "ab12C"));
    }

    @Test
    public void errorsOfTheFormsFieldsAndTheAccountLimitEndTheConfirmationOthersStayAtItsFields() {
        for (String formField : new String[] {"login", "email", "domain", "name.first", "name.last", "password"}) {
            assertTrue(formField, ErrorChecker.isBlockingError(new ErrorValue(ErrorCode.INVALID, formField)));
        }
        assertTrue(ErrorChecker.isBlockingError(new ErrorValue(ErrorCode.REACHED_ACCOUNTS, "phones[0].phone")));
        assertFalse(ErrorChecker.isBlockingError(new ErrorValue(ErrorCode.INVALID, "reg_token.value")));
        assertFalse(ErrorChecker.isBlockingError(new ErrorValue(ErrorCode.INVALID, "phones[0].phone")));
        assertFalse(ErrorChecker.isBlockingError(new ErrorValue(ErrorCode.SERVER_UNAVAILABLE, "")));
    }
}
