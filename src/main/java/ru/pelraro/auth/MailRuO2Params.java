/*
 * Supplies OAuth client and secret identifiers for account types, with one provider per client
 * application. Each provider subclasses OauthParamsProvider and returns an OauthParams built from
 * fixed string constants. Every getParams first resolves the type string through
 * Authenticator.ValidAccountTypes and throws IllegalArgumentException when that lookup yields
 * null. The two cloud providers differ only in their client id and answer solely for MAIL_RU. The
 * mail provider picks between a MY_COM pair and a default pair, and a boolean in the default
 * shared preferences can switch both to a test pair.
 */
package ru.pelraro.auth;

import android.content.Context;

import java.util.Arrays;

import ru.pelraro.util.log.Log;

import unnamed.OauthParams;

public class MailRuO2Params {
    private static final Log LOG = Log.getLog(MailRuO2Params.class);

    /**
     * Serves only MAIL_RU: any other valid type reaches the else branch and throws. It has the
     * same secret constant value as CloudOauthParamsProvider and differs only in the client id.
     */
    public static class CloudOauthParamsProvider2 extends OauthParamsProvider {
        private static final Log LOG = Log.getLog(CloudOauthParamsProvider.class);

        private static final String MAILRU_CLIENT_ID = "test_client_id";
        private static final String MAILRU_SECRET_ID = "YOUR_CLOUD_SECRET_ID";

        @Override
        public OauthParams getParams(String type, Context context) {
            final Authenticator.ValidAccountTypes enumByValue = Authenticator.ValidAccountTypes.getEnumByValue(type);
            // A null lookup result means the string matched no account type, so the call fails
            // before any params are built.
            if(enumByValue == null || !Arrays.asList(Authenticator.ValidAccountTypes.values()).contains(enumByValue)) {
                throw new IllegalArgumentException("Unsupported account type = '"+type+"'. QAuth parameters not exist for this account type.");
            }

            if (enumByValue == Authenticator.ValidAccountTypes.MAIL_RU){
                return new OauthParams.Builder()
                        .clientId(MAILRU_CLIENT_ID)
                        .secretId(MAILRU_SECRET_ID)
                        .build();
            }else{
                throw new IllegalArgumentException("There is no OauthParams for "+enumByValue+ " account type");
            }
        }
    }

    public static class CloudOauthParamsProvider extends OauthParamsProvider {
        private static final Log LOG = Log.getLog(CloudOauthParamsProvider.class);

        private static final String MAILRU_CLIENT_ID = "YOUR_CLOUD_CLIENT_ID";
        private static final String MAILRU_SECRET_ID = "YOUR_CLOUD_SECRET_ID";

        @Override
        public OauthParams getParams(String type, Context context) {
            final Authenticator.ValidAccountTypes enumByValue = Authenticator.ValidAccountTypes.getEnumByValue(type);
            if(enumByValue == null || !Arrays.asList(Authenticator.ValidAccountTypes.values()).contains(enumByValue)) {
                throw new IllegalArgumentException("Unsupported account type = '"+type+"'. QAuth parameters not exist for this account type.");
            }

            if (enumByValue == Authenticator.ValidAccountTypes.MAIL_RU){
                return new OauthParams.Builder()
                        .clientId(MAILRU_CLIENT_ID)
                        .secretId(MAILRU_SECRET_ID)
                        .build();
            }else{
                throw new IllegalArgumentException("There is no OauthParams for "+enumByValue+ " account type");
            }
        }
    }

    /**
     * Unlike the cloud providers, it never throws for a valid type: MY_COM gets its own pair and
     * every other valid type falls back to the mail pair.
     */
    public static class MailRuOauthParamsProvider extends OauthParamsProvider {
        private static final Log LOG = Log.getLog(MailRuOauthParamsProvider.class);

        private static final String MAILRU_CLIENT_ID = "YOUR_MAILRU_CLIENT_ID";
        private static final String MYCOM_CLIENT_ID = "YOUR_MYCOM_CLIENT_ID";

        private static final String MAILRU_SECRET_ID = "YOUR_MAILRU_SECRET_ID";
        private static final String MYCOM_SECRET_ID = "YOUR_MYCOM_SECRET_ID";

        private static final String TEST_CLIENT_ID = "YOUR_TEST_CLIENT_ID";
        private static final String TEST_SECRET_ID = "YOUR_TEST_SECRET_ID";

        /**
         * Preference key read through useTestClientId. When it is true, client and secret both
         * switch to the test pair for every account type.
         */
        private static final String USE_TEST_CLIENT_ID = "use_mailru_oauth_test_client_id";

        @Override
        public OauthParams getParams(String type, Context context) {
            final Authenticator.ValidAccountTypes enumByValue = Authenticator.ValidAccountTypes.getEnumByValue(type);
            if(enumByValue == null || !Arrays.asList(Authenticator.ValidAccountTypes.values()).contains(enumByValue)) {
                throw new IllegalArgumentException("Unsupported account type = '"+type+"'. QAuth parameters not exist for this account type.");
            }

            OauthParams result;
            if (enumByValue == Authenticator.ValidAccountTypes.MY_COM){
                // The flag is read separately for the client and for the secret, and each read
                // goes to the default shared preferences, where a missing key means false.
                // Example: with the flag true and MY_COM, the result holds the test client and
                // test secret, not the MY_COM ones.
                String thisClientId = useTestClientId(context, USE_TEST_CLIENT_ID) ? TEST_CLIENT_ID : MYCOM_CLIENT_ID;
                String thisSecretId = useTestClientId(context, USE_TEST_CLIENT_ID) ? TEST_SECRET_ID : MYCOM_SECRET_ID;
                result = new OauthParams.Builder()
                        .clientId(thisClientId)
                        .secretId(thisSecretId)
                        .build();
            } else {
                String thisClientId = useTestClientId(context, USE_TEST_CLIENT_ID) ? TEST_CLIENT_ID : MAILRU_CLIENT_ID;
                String thisSecretId = useTestClientId(context, USE_TEST_CLIENT_ID) ? TEST_SECRET_ID : MAILRU_SECRET_ID;
                result = new OauthParams.Builder()
                        .clientId(thisClientId)
                        .secretId(thisSecretId)
                        .build();
            }

            return result;
        }
    }
}
