/*
 * Holds one shared native appwall ad object for the whole process and wraps its calls. Screens set
 * a listener, call load, and once the ad has loaded they build a view, register it and later
 * unregister it. Banner lists are copied before slicing, and click links are prepared through the
 * same ad object.
 */
package ru.pelraro.amigo;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.amigo.util.ThisApplication;
import ru.pelraro.android.mytarget.nativeads.NativeAppwallAd;
import ru.pelraro.android.mytarget.nativeads.banners.NativeAppwallBanner;
import ru.pelraro.android.mytarget.nativeads.factories.NativeViewsFactory;
import ru.pelraro.android.mytarget.nativeads.views.AppwallAdView;

public class AppwallAdManager
{
    /**
     * Created lazily by getInstance on first use. The ad inside is built with the application
     * context held by ThisApplication, so that context must be set before the first call.
     */
    private static AppwallAdManager instance = null;

    NativeAppwallAd appwallAd;

    private AppwallAdManager()
    {
        appwallAd = new NativeAppwallAd(6447, ThisApplication.context);
    }

    public static AppwallAdManager getInstance()
    {
        if (instance == null)
        {
            instance = new AppwallAdManager();
        }

        return instance;
    }

    public void load()
    {
        appwallAd.load();
    }

    /**
     * Returns a fresh copy, so callers can slice or change it without touching the ad's own list.
     */
    public ArrayList<NativeAppwallBanner> getBanners()
    {
        return new ArrayList<>(appwallAd.getBanners());
    }

    /**
     * Keeps at most the first five banners, as a sublist view of that copy: eight banners give
     * five, and three give all three.
     */
    public List<NativeAppwallBanner> getTopBanners()
    {
        List<NativeAppwallBanner> banners = getBanners();
        List<NativeAppwallBanner> topBanners = null;

        if (banners != null)
        {
            if (banners.size() > 5)
            {
                topBanners = banners.subList(0, 5);
            }
            else
            {
                topBanners = banners.subList(0, banners.size());
            }
        }

        return topBanners;
    }

    public void setAdListener(NativeAppwallAd.AppwallAdListener listener)
    {
        appwallAd.setListener(listener);
    }

    public void showBanners(List<NativeAppwallBanner> banners)
    {
        appwallAd.handleBannersShow(banners);
    }

    public AppwallAdView createAppwallView()
    {
        return NativeViewsFactory.getAppwallView(appwallAd, ThisApplication.context);
    }

    /**
     * Registering also dismisses the ad's dialog.
     */
    public void registerView(AppwallAdView view)
    {
        appwallAd.registerAppwallAdView(view);
        appwallAd.dismissDialog();
    }

    public void unregisterView(AppwallAdView view)
    {
        appwallAd.unregisterAppwallAdView(view);
    }

    public String prepareBannerLink(NativeAppwallBanner banner)
    {
        return appwallAd.prepareBannerClickLink(banner);
    }
}
