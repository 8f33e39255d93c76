/*
 * Ties each client application's package name to its OAuth params provider, with each constant
 * holding one shared provider instance. valueOfPackage scans the constants in declaration order
 * and throws IllegalArgumentException for an unknown or null package name.
 */
package ru.pelraro.auth;

enum O2AuthApp {
    MAIL(new MailRuO2Params.MailRuOauthParamsProvider(), "ru.pelraro.mailapp"),
    CLOUD(new MailRuO2Params.CloudOauthParamsProvider(), "ru.pelraro.cloud"),
    CLOUD_TEST(new MailRuO2Params.CloudOauthParamsProvider2(), "ru.pelraro.cloud.test");

    private final OauthParamsProvider mParamsProvider;
    private final String mPackageName;

    O2AuthApp(OauthParamsProvider mailProvider, String packageName) {
        mParamsProvider = mailProvider;
        mPackageName = packageName;
    }

    static O2AuthApp valueOfPackage(String packageName) {
        for (O2AuthApp app : O2AuthApp.values()) {
            if (app.getPackageName().equals(packageName)) {
                return app;
            }
        }
        throw new IllegalArgumentException("Unknown application " + packageName);
    }

    public OauthParamsProvider getOauthParamsProvider() {
        return mParamsProvider;
    }

    public String getPackageName() {
        return mPackageName;
    }
}
