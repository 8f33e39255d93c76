package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import replacement.ReplacementServer;
import ru.pelraro.auth.request.ProgressLoginCmd;
import ru.pelraro.amigo.Host;
import ru.pelraro.amigo.HostedTest;

/**
 * The rules the auth library's network commands rest on: how a request's URL is built, how the
 * registration server's answers map to results and error codes, the failure after the tries, and
 * AsyncCommand's report on the main thread.
 */
public class CommandFrameworkTest extends HostedTest {

    private Context context;

    @Before
    public void serve() {
        ReplacementServer.start();
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void theUrlIsTheHostThePathWithItsParamsThePlatformParamsAndLastTheSignatureOfThemAndTheBody() {
        GetAltEmailByNameCommand.AltEmailParams params = new GetAltEmailByNameCommand.AltEmailParams(
                RegistrationRequestsTest.newAccount(), "token");
        List<URLConnection> sent = new ArrayList<>();
        Object result = new GetAltEmailByNameCommand<GetAltEmailByNameCommand.AltEmailParams>(context, params) {
            @Override
            protected void setUpSession(URLConnection connection) {
                super.setUpSession(connection);
                sent.add(connection);
                assertTrue(connection.getRequestProperty("User-Agent").matches("mobmail android \\S+ ru\\.pelraro\\.amigo"));
            }
        }.execute();
        assertTrue(result instanceof ApiResult.NullableResult);

        Uri url = Uri.parse(sent.get(0).getURL().toString());
        assertEquals("https://registration.example/api/v1/user/exists/phone", url.buildUpon().clearQuery().build().toString());
        assertEquals("android", url.getQueryParameter("mp"));
        assertEquals(DeviceInfo.getDeviceHash(context), url.getQueryParameter("DeviceID"));
        assertEquals("Android", url.getQueryParameter("os"));
        List<String> names = new ArrayList<>(url.getQueryParameterNames());
        assertEquals("md5_signature", names.get(names.size() - 1));
        Uri.Builder unsigned = url.buildUpon().clearQuery();
        for (String name : names.subList(0, names.size() - 1)) {
            unsigned.appendQueryParameter(name, url.getQueryParameter(name));
        }
        assertEquals(new SignedUriParams(unsigned.build(), ParamLocation.postParams(params)).getSignature(),
                url.getQueryParameter("md5_signature"));
    }

    /** The codes and values of a result's errors. */
    static String errors(Object result) {
        List<String> errors = new ArrayList<>();
        for (Object error : (List<?>) ((ApiResult<?>) result).getData()) {
            errors.add(((ErrorValue) error).getCode() + " " + ((ErrorValue) error).getValue());
        }
        return String.join(", ", errors);
    }

    /** The result the sign-up request's own delegate makes of an answer. */
    private ApiResult<?> answer(int httpStatus, String body) {
        SignupRequest request = new SignupRequest(context, RegistrationRequestsTest.newAccount());
        NetworkCommand.Response response = new NetworkCommand.Response(httpStatus, body.getBytes(StandardCharsets.UTF_8), null);
        return new StandardResponseProcessor(response, request.getCustomDelegate()).process();
    }

    @Test
    public void aBadRequestGivesTheFieldErrorsInFormOrderAndOtherStatusesTheirCodes() {
        AccountData account = new AccountData("", "Orlova", null, AccountData.Gender.WOMAN, "anna", "pelraro.ru", "12345678");
        Object result = new SignupRequest(context, account).execute();
        assertEquals("REQUIRED name.first, EXISTS login, DIGISTS password", errors(result));

        assertEquals("LIMIT_EXCEED ", errors(answer(200, "{\"status\":449,\"body\":\"\"}")));
        assertEquals("SERVERERROR busy", errors(answer(200, "{\"status\":500,\"body\":\"busy\"}")));
        assertEquals("SERVER_UNAVAILABLE ", errors(answer(503, "")));
        assertEquals("id", ((ApiResult.NullableResult<?>) answer(200, "{\"status\":200,\"body\":\"id\"}")).getData());
        assertTrue(answer(200, "{\"status\":200}").getData() instanceof NetworkCommand.ApiException);
    }

    @Test
    public void aServerThatCannotBeReachedFailsAfterThreeTriesAndTheSignUpReportsItUnavailable() {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(PreferenceHostProvider.HOST_PREFIX + "registration", "127.0.0.1:9").commit();
        SignupRequest request = new SignupRequest(context, RegistrationRequestsTest.newAccount());
        assertTrue(request.execute() instanceof ApiResult.ProtectedDataResult);
        assertEquals("3", request.getParamsForLogger().get("attemptCount"));

        Object result = new RegistrationCommand(context, RegistrationRequestsTest.newAccount()).execute();
        assertEquals("SERVER_UNAVAILABLE ", errors(result));
    }

    @Test
    public void aSignInStepThatThrowsEndsTheSignInWithItsError() {
        ProgressLoginCmd login = new ProgressLoginCmd();
        login.addCommand(new Command<Void, Object>(null) {
            @Override
            protected Object onExecute() {
                throw new IllegalStateException("no answer");
            }
        });
        login.execute();
        ApiResult<?> result = (ApiResult<?>) login.getResult();
        assertTrue(((ApiResult.ValueHolderResult<?>) result).getData() instanceof ExecutionException);
    }

    @Test
    public void anAsyncCommandRunsItsCommandInTheBackgroundAndReportsOnTheMainThread() {
        CheckEmailCommand<?> check = new CheckEmailCommand<>(context,
                new CheckEmailCommand.CheckEmailParams(RegistrationRequestsTest.newAccount()));
        List<Thread> reported = new ArrayList<>();
        new AsyncCommand(check) {
            @Override
            public void onAsyncCommandCompleted() {
                reported.add(Thread.currentThread());
            }
        }.execute();
        Host.waitFor(() -> !reported.isEmpty());
        assertEquals(List.of(Looper.getMainLooper().getThread()), reported);
        assertTrue(check.getResult() instanceof ApiResult.NullableResult);
    }
}
