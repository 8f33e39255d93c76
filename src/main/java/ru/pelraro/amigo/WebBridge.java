package ru.pelraro.amigo;

import android.webkit.JavascriptInterface;

import ru.pelraro.amigo.util.ThisApplication;

import unnamed.DebugLog;
import unnamed.TelemetryClient;

/**
 * Специальный JavaScript интерфейс, чтобы получить от ВебВью нужные значения
 */

public class WebBridge {

    private MainActivity activity;

    /**
     * Whether the page in the tab is one of the company's hosts (UrlUtils.isMailRuHost), set as each
     * page starts; other pages' calls are ignored.
     */
    volatile boolean trusted = false;

    final public String TAG = "JavaScriptInterface";

    public WebBridge(MainActivity act) {
        this.activity = act;
    }

    @JavascriptInterface
    public void autoCorrect(final String text) {

        // Передаём текст в активити, если он не пустой и активити не закрывается
        DebugLog.debugLog(TAG, "autoCorect");
        if (!trusted || (text.length() == 0) || activity.isFinishing()) return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.setAddressText(text);
            }
        });
    }

    @JavascriptInterface
    public void mediaURL(String url) {

        // Непустая строка передаётся в активити, пустая сбрасывает значение
        DebugLog.debugLog(TAG, "mediaURL");
        if (!trusted) return;
        if (url.length() != 0) activity.setReferer(url); else activity.clearReferer();
    }

    @JavascriptInterface
    public String i18nGetMessage(String key) {
        if (!trusted) return null;
        String appName = ThisApplication.instance.getPackageName();
        int resId = ThisApplication.instance.getResources().getIdentifier(key, "string", appName);
        return ((resId == 0) ? null : ThisApplication.instance.getResources().getString(resId));
    }


    // Отправка статистики, вызывается из JavaScript
    @JavascriptInterface
    public void onTelemetryLoad(String s1, String s21, String s22, String s31, String s32, String s4) {
        if (!trusted) return;

        TelemetryClient.getInstance().sendTelemetry(s1, s32, s31, s22, s21, "200", s4, new TelemetryClient.TelemetryCallback() {
            @Override
            public void onSuccess() {
                // Do nothing
            }

            @Override
            public void onFailure() {
                // Do nothing
            }
        });
    }

}
