/*
 * Describes each supported mail service as one constant of MailServiceResources: its login service
 * key, whether and which logo to show, the default address suffix, two domain-list array
 * resources, whether the domain panel is shown, and the string shown on a failed login. Two static
 * lookups choose a constant: fromString matches the service key and falls back on the account
 * type, and fromAccount matches the address suffix. Both scan values() in declaration order and
 * return the first hit, so moving a constant can change what a shared key or suffix resolves to.
 */
package ru.pelraro.auth;

import android.text.TextUtils;

import ru.pelraro.amigo.R;

public class EmailServiceResources {
    /**
     * Logo id for every constant whose showLogo flag is false; it names no drawable, so a logo id
     * only means something when showLogo() is true.
     */
    public static final int FAKE_RESOURCE_ID = -1;

    public static enum MailServiceResources {
        GOOGLE("LOGIN_TO_GOOGLE_DOMAIN", true, R.drawable.logo_google, "@google.com"),
        OUTLOOK("LOGIN_TO_OUTLOOK_DOMAIN", true, R.drawable.logo_outlook, "@outlook.com"),
        HOTMAIL("LOGIN_TO_OUTLOOK_DOMAIN", true, R.drawable.logo_hotmail, "@hotmail.com"),
        LIVE("LOGIN_TO_LIVE_DOMAIN", true, R.drawable.logo_live, "@live.com"),
        AOL("LOGIN_TO_AOL_DOMAIN", true, R.drawable.logo_aol, "@aol.com"),
        YAHOO("LOGIN_TO_YAHOO_DOMAIN", true, R.drawable.logo_yahoo, "@yahoo.com"),
        MYCOM("LOGIN_TO_MYCOM_DOMAIN", true, R.drawable.logo_mycom_center, "@my.com"),
        MAILRU("LOGIN_TO_MAILRU_DOMAIN", true, R.drawable.logo_mailru, "@pelraro.ru",
                R.array.domain_values, R.array.corp_domains, true),
        /**
         * Its key is a bare domain rather than a LOGIN_TO_ key; fromString also returns it when no
         * key matches and the account type is MAIL_RU.
         */
        MAILRU_DEFAULT("pelraro.ru", true, R.drawable.logo_mailru, "@pelraro.ru", R.array.domain_values, R.array.corp_domains, true),
        /**
         * Empty default domain, so fromAccount skips it; it is reached by the key "my.com" or as
         * the fallback for the MY_COM account type.
         */
        MYCOM_DEFAULT("my.com", false, FAKE_RESOURCE_ID, ""),
        YEAH("LOGIN_TO_YEAH_DOMAIN", true, R.drawable.logo_yeah, "@yeah.net"),
        MYNET("LOGIN_TO_MYNET_DOMAIN", true, R.drawable.logo_mynet, "@mynet.com"),
        QIP("LOGIN_TO_QIP_DOMAIN", true, R.drawable.logo_qip, "@qip.ru"),
        RAMBLER("LOGIN_TO_RAMBLER_DOMAIN", true, R.drawable.logo_rambler, "@rambler.ru"),
        YANDEX("LOGIN_TO_YANDEX_DOMAIN", true, R.drawable.logo_yandex, "@yandex.ru"),
        SINA("LOGIN_TO_SINA_DOMAIN", true, R.drawable.logo_sina, "@sina.com"),
        COM163("LOGIN_TO_163COM_DOMAIN", true, R.drawable.logo_163, "@163.com"),
        COM126("LOGIN_TO_126COM_DOMAIN", true, R.drawable.logo_126, "@126.com"),
        QQ("LOGIN_TO_QQ_DOMAIN", true, R.drawable.logo_qq, "@qq.com"),
        VIRGILIO("LOGIN_TO_VIRGILIO_DOMAIN", true, R.drawable.img_login_logo_virgilio, "@virgilio.it"),
        LAPOSTE("LOGIN_TO_LAPOSTE_DOMAIN", true, R.drawable.logo_laposte, "@laposte.net"),
        LIVE_FR("LOGIN_TO_LIVE_FR_DOMAIN", true, R.drawable.logo_live, "@live.fr"),
        FREE("LOGIN_TO_FREE_DOMAIN", true, R.drawable.logo_free, "@free.fr"),
        HOTMAIL_FR("LOGIN_TO_HOTMAIL_FR_DOMAIN", true, R.drawable.logo_hotmail, "@hotmail.fr"),
        ORANGE("LOGIN_TO_ORANGE_DOMAIN", true, R.drawable.logo_orange, "@orange.com"),
        HOTMAIL_UK("LOGIN_TO_HOTMAIL_UK_DOMAIN", true, R.drawable.logo_hotmail, "@hotmail.co.uk"),
        YAHOO_UK("LOGIN_TO_YAHOO_UK_DOMAIN", true, R.drawable.logo_yahoo, "@yahoo.co.uk"),
        BTINTERNET("LOGIN_TO_BTINTERNET_DOMAIN", true, R.drawable.logo_bt, "@btinternet.com"),
        YAHOO_JP("LOGIN_TO_YAHOO_JP_DOMAIN", true, R.drawable.logo_yahoo, "@yahoo.co.jp"),
        HOTMAIL_JP("LOGIN_TO_HOTMAIL_JP_DOMAIN", true, R.drawable.logo_hotmail, "@hotmail.co.jp"),
        DOCOMO("LOGIN_TO_DOCOMO_DOMAIN", true, R.drawable.logo_docomo, "@docomo.ne.jp"),
        LIVE_JP("LOGIN_TO_LIVE_JP_DOMAIN", true, R.drawable.logo_live, "@live.jp"),
        IG("LOGIN_TO_IG_DOMAIN", true, R.drawable.logo_lg, "@ig.com.br"),
        YAHOO_BR("LOGIN_TO_YAHOO_BR_DOMAIN", true, R.drawable.logo_yahoo, "@yahoo.com.br"),
        BOL("LOGIN_TO_BOL_DOMAIN", true, R.drawable.logo_bol, "@bol.com.br"),
        HOTMAIL_CA("LOGIN_TO_HOTMAIL_CA_DOMAIN", true, R.drawable.logo_hotmail, "@hotmail.ca"),
        YAHOO_CA("LOGIN_TO_YAHOO_CA_DOMAIN", true, R.drawable.logo_yahoo, "@yahoo.ca"),
        LIVE_CA("LOGIN_TO_LIVE_CA_DOMAIN", true, R.drawable.logo_live, "@live.ca"),
        SHAW("LOGIN_TO_SHAW_DOMAIN", true, R.drawable.logo_shaw, "@shaw.ca"),
        ROGERS("LOGIN_TO_ROGERS_DOMAIN", true, R.drawable.logo_rogers, "@rogers.com"),
        HOTMAIL_DE("LOGIN_TO_HOTMAIL_DE_DOMAIN", true, R.drawable.logo_hotmail, "@hotmail.de"),
        GMX("LOGIN_TO_DMX_DOMAIN", true, R.drawable.logo_gmx, "@gmx.de"),
        TONLINE("LOGIN_TO_TONLINE_DOMAIN", true, R.drawable.logo_t_online, "@t-online.de"),
        WEBDE("LOGIN_TO_WEB_DOMAIN", true, R.drawable.logo_web, "@web.de"),
        ARCOR("LOGIN_TO_ARCOR_DOMAIN", true, R.drawable.logo_arcor, "@arcor.de"),
        FREENET("LOGIN_TO_FREENET_DOMAIN", true, R.drawable.logo_freenet, "@freenet.de"),
        HOTMAIL_ES("LOGIN_TO_HOTMAIL_ES_DOMAIN", true, R.drawable.logo_hotmail, "@hotmail.es"),
        OUTLOOK_ES("LOGIN_TO_OUTLOOK_ES_DOMAIN", true, R.drawable.logo_outlook, "@outlook.es"),
        OUTLOOK_SA("LOGIN_TO_OUTLOOK_SA_DOMAIN", true, R.drawable.logo_outlook, "@outlook.sa"),
        YAHOO_MX("LOGIN_TO_YAHOO_MX_DOMAIN", true, R.drawable.logo_yahoo, "@yahoo.com.mx"),
        LIVE_MX("LOGIN_TO_LIVE_MX_DOMAIN", true, R.drawable.logo_live, "@live.com.mx"),
        WINDOWSLIVE("LOGIN_TO_LIVE_DOMAIN", true, R.drawable.logo_live, "@windowslive.com"),
        /**
         * Shares its key with YANDEX, so fromString returns YANDEX for that key; only fromAccount
         * reaches this one.
         */
        YANDEX_COM("LOGIN_TO_YANDEX_DOMAIN", true, R.drawable.logo_yandex, "@yandex.com"),
        YAHOO_ID("LOGIN_TO_YAHOO_ID_DOMAIN", true, R.drawable.logo_yahoo, "@yahoo.com.id"),
        UKRNET("LOGIN_TO_UKR_DOMAIN", true, R.drawable.logo_ukrnet, "@ukr.net"),
        I_UA("LOGIN_TO_UA_DOMAIN", true, R.drawable.logo_ua, "@i.ua"),
        TUTBY("LOGIN_TO_TUT_DOMAIN", true, R.drawable.logo_tutby, "@tut.by"),
        /**
         * Eight-argument form: domain_values as the stable list, no mutable list, and the IOL
         * error text in place of the generic one.
         */
        LIBERO("LOGIN_TO_LIBERO_DOMAIN", true, R.drawable.img_login_logo_libero, "@libero.it",
                R.array.domain_values, R.array.empty, true, R.string.mapp_err_auth_iol),
        /**
         * IOL, INWIND, BLU and GIALLO are the only constants with the domain panel hidden; they
         * share LIBERO's error text and have no logo.
         */
        IOL("LOGIN_TO_IOL_DOMAIN", false, FAKE_RESOURCE_ID, "@iol.it", false, R.string.mapp_err_auth_iol),
        INWIND("LOGIN_TO_INWIND_DOMAIN", false, FAKE_RESOURCE_ID, "@inwind.it", false, R.string.mapp_err_auth_iol),
        BLU("LOGIN_TO_BLU_DOMAIN", false, FAKE_RESOURCE_ID, "@blu.it", false, R.string.mapp_err_auth_iol),
        GIALLO("LOGIN_TO_GIALLO_DOMAIN", false, FAKE_RESOURCE_ID, "@giallo.it", false, R.string.mapp_err_auth_iol),
        /**
         * EXCHANGE and OTHER have empty default domains, so fromAccount never returns EXCHANGE and
         * returns OTHER only as its fallback.
         */
        EXCHANGE("LOGIN_TO_EXCHANGE_DOMAIN", true, R.drawable.logo_exchange, ""),
        OTHER("LOGIN_TO_OTHER_DOMAIN", false, FAKE_RESOURCE_ID, ""),
        WPPL("LOGIN_TO_WP_PL_DOMAIN", true, R.drawable.logo_wppl, "@wp.pl"),
        MAILRU_SIMPLE_LOGIN("SIMPLE_LOGIN_TO_MAILRU", false, FAKE_RESOURCE_ID, "@pelraro.ru",
                R.array.domain_values, R.array.corp_domains, true);

        private final boolean showDomains;
        /**
         * Array resource ids for extra domain lists, R.array.empty where a constant lists none;
         * the constructors take the stable list before the mutable one.
         */
        private final int mAdditionalMutableDomains;
        private final int mAdditionalStableDomains;

        public boolean showDomainsPanel() {
            return showDomains;
        }

        public int getAdditionalMutableDomains() {
            return mAdditionalMutableDomains;
        }

        public int getAdditionalStableDomains() {
            return mAdditionalStableDomains;
        }

        /**
         * Shortest form: both domain lists empty, domain panel shown, generic login error text.
         */
        private MailServiceResources(String service, boolean showLogo, int logoId, String defaultDomain) {
            this(service, showLogo, logoId, defaultDomain, R.array.empty, R.array.empty, true, R.string.mapp_err_auth);
        }

        private MailServiceResources(String service, boolean showLogo, int logoId, String defaultDomain, boolean showDomains, int loginErrorTextId) {
            this(service, showLogo, logoId, defaultDomain, R.array.empty, R.array.empty, showDomains, loginErrorTextId);
        }

        /**
         * MAILRU-style form: MAILRU passes domain_values as the stable list and corp_domains as
         * the mutable one; the error text stays generic.
         */
        private MailServiceResources(String service, boolean showLogo, int logoId, String defaultDomain,
                                     int additionalStableDomains, int additionalMutableDomains, boolean showDomains) {
            this(service, showLogo, logoId, defaultDomain, additionalStableDomains, additionalMutableDomains, showDomains, R.string.mapp_err_auth);
        }

        private MailServiceResources(String service, boolean showLogo, int logoId, String defaultDomain,
                                     int additionalStableDomains, int additionalMutableDomains, boolean showDomains, int loginErrorTextId) {
            this.service = service;
            this.logoResId = logoId;
            this.defaultDomain = defaultDomain;
            this.mAdditionalStableDomains = additionalStableDomains;
            this.mAdditionalMutableDomains = additionalMutableDomains;
            this.showDomains = showDomains;
            this.showLogo = showLogo;
            this.loginErrorTextId = loginErrorTextId;
        }

        private final String service;
        private final int logoResId;
        private final String defaultDomain;
        private final boolean showLogo;
        private final int loginErrorTextId;

        public int getLogoResourceId() {
            return logoResId;
        }

        public String getDefaultDomain() {
            return defaultDomain;
        }

        public int getInvalidLoginTextId() {
            return loginErrorTextId;
        }

        public String getService() {
            return service;
        }

        /**
         * Returns the first constant whose key equals serviceLogo; a null serviceLogo matches
         * none. With no match the account type decides: MY_COM gives MYCOM_DEFAULT, MAIL_RU gives
         * MAILRU_DEFAULT, and any other type throws IllegalArgumentException. Example:
         * "LOGIN_TO_OUTLOOK_DOMAIN" returns OUTLOOK, never HOTMAIL.
         */
        public static MailServiceResources fromString(String serviceLogo, String accountType) {
            MailServiceResources[] allServices = values();
            for (int i = 0; i < allServices.length; i++) {
                if (allServices[i].service.equals(serviceLogo)) {
                    return allServices[i];
                }
            }
            if (Authenticator.ValidAccountTypes.MY_COM.getValue().equals(accountType)) {
                return MYCOM_DEFAULT;
            }
            if (Authenticator.ValidAccountTypes.MAIL_RU.getValue().equals(accountType)) {
                return MAILRU_DEFAULT;
            }
            throw new IllegalArgumentException("unknow account type=" + accountType);
        }

        public static MailServiceResources fromAccount(String account) {
            final MailServiceResources[] services = values();
            for (int serviceIdx = 0; serviceIdx < services.length; ++serviceIdx) {
                final String defaultDomain = services[serviceIdx].getDefaultDomain();
                // Every string ends with "", so the emptiness check keeps MYCOM_DEFAULT, EXCHANGE
                // and OTHER from matching every address.
                if (account.endsWith(defaultDomain) && !TextUtils.isEmpty(defaultDomain)) {
                    return services[serviceIdx];
                }
            }
            // Reached by any address no suffix matches, including one whose domain is in upper
            // case.
            return OTHER;
        }

        /**
         * Decided by the constant's name, not its domain: names containing HOTMAIL, OUTLOOK or
         * LIVE_, plus LIVE and WINDOWSLIVE, return true. Renaming a constant, or adding one whose
         * name contains these parts, changes the answer.
         */
        public boolean isOutlookDomain() {
            final String name = this.name();
            return name.contains("HOTMAIL")
                    || name.contains("OUTLOOK")
                    || name.contains("LIVE_")
                    || name.equals("LIVE")
                    || name.equals("WINDOWSLIVE");
        }

        public boolean showLogo() {
            return showLogo;
        }
    }
}
