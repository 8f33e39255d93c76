/*
 * Shows an appwall of ad banners from the shared AppwallAdManager. A loading container stays
 * visible until the ad reports no ad, which hides both containers, or a load, which builds the
 * appwall view into the ad container and registers it. Tapping a banner returns its prepared link
 * as the "more_url" result and goes back, and onDestroy unregisters the view. The activity's own
 * WebView only has its timers paused and resumed along with the activity.
 */
package ru.pelraro.amigo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import ru.pelraro.amigo.base.ActionBarActivity;
import ru.pelraro.android.mytarget.Tracer;
import ru.pelraro.android.mytarget.nativeads.NativeAppwallAd;
import ru.pelraro.android.mytarget.nativeads.banners.NativeAppwallBanner;
import ru.pelraro.android.mytarget.nativeads.views.AppwallAdTeaserView;
import ru.pelraro.android.mytarget.nativeads.views.AppwallAdView;

public class MoreMailRuActivity extends ActionBarActivity {

	private LinearLayout loadingView;
	private WebView webView;
	private LinearLayout adContainer;

	private int adSlotId = 6447;
	private AppwallAdView appwallView = null;

	public MoreMailRuActivity() {
		super(R.layout.activity_more_mail_ru);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setActionBarTitle(getString(R.string.label_more_mail_ru));
        loadingView = (LinearLayout) findViewById(R.id.halloween_loading_container);
        loadingView.setVisibility(View.VISIBLE);
		this.webView = new WebView(this);

		Tracer.enabled = true;

		adContainer = (LinearLayout) findViewById(R.id.ad_container);
		adContainer.setVisibility(View.GONE);
		// The listener is set before load so that onLoad or onNoAd reaches this screen.
		AppwallAdManager.getInstance().setAdListener(adListener);
		AppwallAdManager.getInstance().load();
		AppwallAdManager.getInstance().setAdListener(adListener);
	}

	private NativeAppwallAd.AppwallAdListener adListener = new NativeAppwallAd.AppwallAdListener() {

		@Override
		public void onNoAd(String reason, NativeAppwallAd ad) {
			adContainer.setVisibility(View.GONE);
            loadingView.setVisibility(View.GONE);
		}

		@Override
		public void onLoad(NativeAppwallAd ad) {
			adContainer.setVisibility(View.VISIBLE);
			loadingView.setVisibility(View.GONE);

			appwallView = AppwallAdManager.getInstance().createAppwallView();
			adContainer.addView(appwallView);
			// The view is registered after it joins the layout, and onDestroy unregisters this
			// same view.
			AppwallAdManager.getInstance().registerView(appwallView);
			appwallView.setBannerClickListener(new AppwallAdView.BannerClickListener() {

				@Override
				public void onBannerClick(AppwallAdTeaserView teaserView) {
					String link = AppwallAdManager.getInstance()
							.prepareBannerLink(teaserView.getBanner());

					Intent intent = new Intent();
					intent.putExtra("more_url", link);
					setResult(RESULT_OK, intent);
					onBackPressed();
				}
			});

		}

		@Override
		public void onClick(NativeAppwallBanner banner, NativeAppwallAd ad) {
		}

        @Override
        public void onDismissDialog(NativeAppwallAd appwallAd) {
        }

	};

	@Override
	public void onStart() {
		super.onStart();
		getTracker().sendScreenMoreMailRu();
	}

	@Override
	protected void onResume() {
		super.onResume();
		webView.resumeTimers();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// pauseTimers and resumeTimers affect every WebView in the process, not only this one.
		webView.pauseTimers();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (appwallView != null) {
			AppwallAdManager.getInstance().unregisterView(appwallView);
		}

	}
}
