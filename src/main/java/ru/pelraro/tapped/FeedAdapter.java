/*
 * Feeds a list view with news documents mixed with three kinds of extra rows: an optional login
 * suggestion at position 1, a pulse banner after the first two documents, and a native ad row
 * every ten positions starting at position ten. getItemViewType, getItem and getCount each
 * recompute this same layout from the authSuggest and pulseBanner flags plus two AppPreferences
 * close switches, so all three must change together. getView picks a row kind by type, recycles
 * document and banner rows through ButterKnife holders and loads pictures with Glide. Ads are
 * requested lazily per slot and cached in mAdsMap, and their callbacks call notifyDataSetChanged
 * so the slot redraws.
 */
package ru.pelraro.tapped;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import ru.pelraro.amigo.R;
import ru.pelraro.android.mytarget.nativeads.NativeAd;
import ru.pelraro.android.mytarget.nativeads.factories.NativeViewsFactory;
import ru.pelraro.android.mytarget.nativeads.views.ContentStreamAdView;
import ru.pelraro.tapped.retrofit.WebLogger;
import ru.pelraro.tapped.retrofit.model.Category;
import ru.pelraro.tapped.retrofit.model.Document;
import ru.pelraro.tapped.retrofit.model.Picture;
import ru.pelraro.tapped.retrofit.model.Source;
import ru.pelraro.tapped.util.FastUtil;

import unnamed.AnalyticsTracker;
import unnamed.AppPreferences;
import com.bumptech.glide.Priority;
import com.bumptech.glide.Glide;
import unnamed.LoginPanel;
import unnamed.UrlUtils;

public class FeedAdapter extends ArrayAdapter<Document> {

	/**
	 * Receives the list position of the tapped document row, which counts auth, banner and ad
	 * rows, not the index into the document list.
	 */
	public static interface OnItemClick {
		public void onItemClick(int position);
	}

	/**
	 * Called when the pulse banner body is tapped; the close button does not go through this
	 * listener.
	 */
	public static interface OnPulseBannerClickListener {
		public void onBannerClicked();
	}

	Context mContext;
	ArrayList<Document> mItems;
	OnItemClick mOnItemClickListener;

	/**
	 * Sources keyed by source id; getView reads from this map and writes a generated color into
	 * any Source that has none.
	 */
	Map<Long, Source> mSources;

	/**
	 * These flags only request the extra rows; each row is shown only while its matching
	 * AppPreferences close flag is still false.
	 */
	boolean authSuggest = false;
	boolean pulseBanner = false;

	OnPulseBannerClickListener mOnPulseBannerClickListener = null;
	/**
	 * Position of the first ad row and spacing between ad rows, in list positions; both shift by
	 * one when the auth row is shown.
	 */
	private static int ADS_FROM = 10;
	private static int ADS_EVERY = 10;

	/**
	 * Ad wrappers keyed by ad ordinal from getAdPosition (0 for the first ad row, 1 for the next),
	 * so a slot that scrolls off and back reuses its wrapper instead of requesting a new ad.
	 */
	Map<Integer, NativeAdWrapper> mAdsMap;

	/**
	 * Row type values must stay in the range 0 to ITEM_TYPE_COUNT - 1, because ListView uses them
	 * to index its per-type recycling pools.
	 */
	private int ITEM_TYPE_COMMON = 0;
	private int ITEM_TYPE_AUTH = 1;
	private int ITEM_TYPE_ADS = 2;
	private int ITEM_TYPE_BANNER = 3;
	private int ITEM_TYPE_COUNT = 4;

	public FeedAdapter(Context context, ArrayList<Document> items,
			Map<Long, Source> sources, OnItemClick onItemClickListener) {
		// Resource id 0 is passed because getView inflates every row itself; the same list object
		// goes to super and into mItems.
		super(context, 0, items);

		mContext = context;
		mItems = items;
		mOnItemClickListener = onItemClickListener;
		mSources = sources;
		mAdsMap = new HashMap<Integer, FeedAdapter.NativeAdWrapper>();
	}

	/**
	 * These setters return this for chaining and do not call notifyDataSetChanged, so the caller
	 * must refresh the list before the change shows.
	 */
	public FeedAdapter setAuthSuggest(boolean value) {
		authSuggest = value;
		return this;
	}

	public FeedAdapter addPulseBanner(OnPulseBannerClickListener listener) {
		pulseBanner = true;
		mOnPulseBannerClickListener = listener;
		return this;
	}

	public FeedAdapter removePulseBanner() {
		pulseBanner = false;
		mOnPulseBannerClickListener = null;
		return this;
	}

	/*
	 * view type
	 * 
	 * 0 - обычный новостной айтем,
	 * 
	 * 1 - баннер авторизации,
	 * 
	 * 2 - нативное объявление,
	 * 
	 * 3 - баннер про приложение
	 */
	@Override
	public int getItemViewType(int position) {
		// The checks run in a fixed order: the auth row takes position 1, then ad positions are
		// tested, then the banner, so an ad position never shows the banner.
		boolean hasAuth = authSuggest && !AppPreferences.getInstance().isAuthCloseClicked();
		if (hasAuth && position == 1) {
			return ITEM_TYPE_AUTH;
		}

		// Without the auth row, ads fall on positions 10, 20, 30 and so on; with it, on 11, 21,
		// 31.
		int from = ADS_FROM + (hasAuth ? 1 : 0);
		if ((position >= from) && (position - from) % ADS_EVERY == 0) {
			return ITEM_TYPE_ADS;
		}

		boolean hasPulseBanner = pulseBanner && !AppPreferences.getInstance().isPulseBannerClosed();
		// The banner follows the first two documents: position 2, or position 3 when the auth row
		// occupies position 1.
		if (hasPulseBanner && ((!hasAuth && position == 2) || (hasAuth && position == 3))) {
			return ITEM_TYPE_BANNER;
		}

		return ITEM_TYPE_COMMON;
	}

	@Override
	public int getViewTypeCount() {
		return ITEM_TYPE_COUNT;
	}

	@Override
	public Document getItem(int position) {
		// Maps a list position back to a document index by removing the rows in front of it: one
		// for the auth row, one for the banner, then one for each ad.
		boolean hasAuth = authSuggest && !AppPreferences.getInstance().isAuthCloseClicked();

		int index = position;
		if (hasAuth) {
			if (position >= 1) index--;
		}

		// the banner check uses the list position, not the already shifted index
		boolean hasPulse = pulseBanner && !AppPreferences.getInstance().isPulseBannerClosed();
		if (hasPulse && position >= (hasAuth ? 3 : 2)) {
			index--;
		}

		// numAds counts the ad rows at or before index: index 9 gives 0, 10 to 19 give 1, 20 gives
		// 2. For example, position 15 with no extra rows gives index 15, one ad, and document 14.
		int numAds = index < ADS_FROM ? 0 : (index - ADS_FROM) / ADS_EVERY + 1;
		// getCount returns 0 for an empty list, so getView is not asked for rows then and this
		// null is not reached from it.
		return mItems.size() > 0 ? mItems.get(index - numAds) : null;
	}

	@Override
	public int getCount() {
		// The banner row is counted only when there are at least two documents, since it sits
		// after the second one.
		int authBannerCount = authSuggest && !AppPreferences.getInstance().isAuthCloseClicked() ? 1 : 0;
		int pulseBannerCount = pulseBanner && !AppPreferences.getInstance().isPulseBannerClosed()
				&& mItems.size() >= 2 ? 1 : 0;
		// Ad rows add (size - 10) / 9 + 1 once there are 10 documents: 10 documents give 1, 19
		// give 2, 25 give 2. An empty list gives a count of 0, which also hides the auth and
		// banner rows.
		return mItems.size() > 0 ? (mItems.size() + authBannerCount + pulseBannerCount
				+ (mItems.size() - ADS_FROM < 0 ? 0 : ((mItems.size() - ADS_FROM) / (ADS_EVERY - 1) + 1))) : 0;
	}

	/**
	 * Turns the list position of an ad row into its ordinal, the mAdsMap key. Without the auth
	 * row, 10 gives 0, 20 gives 1 and 30 gives 2; positions before the first ad give 0.
	 */
	public int getAdPosition(int realPosition) {
		boolean hasAuth = authSuggest && !AppPreferences.getInstance().isAuthCloseClicked();
		int position = 0;
		int from = ADS_FROM + (hasAuth ? 1 : 0);
		position += realPosition - from < 0 ? 0 : (realPosition - from) / ADS_EVERY;
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The type picks the branch; document and banner rows reuse convertView, while ad rows are
		// built anew on every call.
		int viewType = getItemViewType(position);

		if (viewType == ITEM_TYPE_COMMON) {
			final ViewHolder holder;
			View view = convertView;
			// A new view stores its holder as the tag. ListView recycles views per view type, so a
			// recycled document row's tag is a ViewHolder.
			if (convertView == null) {
				view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_source_v2, parent, false);
				holder = new ViewHolder(view);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			// This is reset first because a recycled row may come from a video document that
			// showed the play indicator.
			holder.mImageIndicator.setVisibility(View.GONE);

			if (getItem(position).isNews()) {

				// The image container is emptied and refilled on every bind so pictures from the
				// recycled row's previous document do not stay.
				LinearLayout imageLayer = (LinearLayout) LayoutInflater.from(parent.getContext()).inflate(
						R.layout.item_news_image_big, null);
				holder.mImageContainer.removeAllViews();
				holder.mImageContainer.addView(imageLayer);
				ImageView image = (ImageView) imageLayer.findViewById(R.id.image1);
				// getView is asked only for positions below getCount(), so every document row
				// gets its image.
				if (position < getCount()) {
					if (getItem(position).getMainImage() != null) {
						if (getItem(position).getMainImage() != null
								&& getItem(position).getMainImage().getImagewidth() > 0
								&& getItem(position).getMainImage().getImageHeight() > 0) {
							int w, h;
							w = parent.getWidth();
							// The height keeps the picture's aspect ratio at full list width;
							// multiplying before dividing keeps integer precision. An 800x600
							// picture in a 1080-pixel list gets 1080 * 600 / 800 = 810 pixels.
							h = parent.getWidth() * getItem(position).getMainImage().getImageHeight()
									/ getItem(position).getMainImage().getImagewidth();
							// getMaxHeight exists only from API 16, so older devices skip the
							// height cap.
							if (android.os.Build.VERSION.SDK_INT >= 16 && h > image.getMaxHeight()) {
								h = image.getMaxHeight();
							}

							LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(w, h);

							image.setLayoutParams(params);

							// Glide decodes at the picture's reported pixel size rather than the
							// image view's measured size.
							Glide.with(mContext).load(getItem(position).getMainImage().getPreview())
									.override(getItem(position).getMainImage().getImagewidth(),
											getItem(position).getMainImage().getImageHeight())
									.priority(Priority.HIGH).into(image);
						}
					} else {
						// Without a main picture, the freshly inflated image view is cleared
						// explicitly.
						image.setImageBitmap(null);
					}
				}
			}

			// If a document reports more than one kind, each later branch empties the container
			// again, so image content replaces news content and video replaces both.
			if (getItem(position).isImage()) {
				holder.mImageIndicator.setVisibility(View.GONE);

				LinearLayout imageLayer = (LinearLayout) LayoutInflater.from(parent.getContext()).inflate(
						R.layout.item_news_image_big, null);
				holder.mImageContainer.removeAllViews();
				holder.mImageContainer.addView(imageLayer);
				ImageView image = (ImageView) imageLayer.findViewById(R.id.image1);
				if (position < getCount()) {
					if (getItem(position).getMainImage() != null) {
						if (getItem(position).getMainImage() != null
								&& getItem(position).getMainImage().getImagewidth() > 0
								&& getItem(position).getMainImage().getImageHeight() > 0) {
							int w, h;
							w = parent.getWidth();
							h = parent.getWidth() * getItem(position).getMainImage().getImageHeight()
									/ getItem(position).getMainImage().getImagewidth();
							if (android.os.Build.VERSION.SDK_INT >= 16 && h > image.getMaxHeight()) {
								h = image.getMaxHeight();
							}

							LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(w, h);

							image.setLayoutParams(params);

							Glide.with(mContext).load(getItem(position).getMainImage().getPreview())
									.override(getItem(position).getMainImage().getImagewidth(),
											getItem(position).getMainImage().getImageHeight())
									.priority(Priority.HIGH).into(image);
						}
					} else {
						image.setImageBitmap(null);
					}
				}

				/*
				 * Дополнительные изображения
				 */
				if (getItem(position).getImages() != null && getItem(position).getImages().size() > 1) {
					LinearLayout imagesAdditionalLayout = null;
					if (getItem(position).getImages().size() == 2) {
						imagesAdditionalLayout = (LinearLayout) LayoutInflater.from(parent.getContext()).inflate(
								R.layout.item_news_images_2, null);
					} else if (getItem(position).getImages().size() == 3) {
						imagesAdditionalLayout = (LinearLayout) LayoutInflater.from(parent.getContext()).inflate(
								R.layout.item_news_images_3, null);
					} else if (getItem(position).getImages().size() > 3) {
						imagesAdditionalLayout = (LinearLayout) LayoutInflater.from(parent.getContext()).inflate(
								R.layout.item_news_images_additional, null);
					}

					holder.mImageContainer.addView(imagesAdditionalLayout);

					if (getItem(position).getImages().size() >= 2) {
						ImageView image2 = (ImageView) imagesAdditionalLayout.findViewById(R.id.image1);
						Glide.with(mContext).load(((Picture) getItem(position).getImages().get(1)).getPreview())
								.priority(Priority.HIGH).into(image2);
					}
					if (getItem(position).getImages().size() >= 3) {
						ImageView image3 = (ImageView) imagesAdditionalLayout.findViewById(R.id.image2);
						Glide.with(mContext).load(((Picture) getItem(position).getImages().get(2)).getPreview())
								.priority(Priority.HIGH).into(image3);
					}
					if (getItem(position).getImages().size() >= 4) {
						ImageView image4 = (ImageView) imagesAdditionalLayout.findViewById(R.id.image3);
						Glide.with(mContext).load(((Picture) getItem(position).getImages().get(3)).getPreview())
								.priority(Priority.HIGH).into(image4);
						ViewGroup fadeLayer = ((ViewGroup) imagesAdditionalLayout.findViewById(R.id.fadeLayer));
						TextView fadeCount = (TextView) fadeLayer.findViewById(R.id.fadeCount);
						// With more than four pictures, the third extra slot gets an overlay
						// counting the rest: seven pictures show "+3".
						if (getItem(position).getImages().size() > 4) {
							fadeLayer.setVisibility(View.VISIBLE);
							fadeCount.setText("+" + (getItem(position).getImages().size() - 4));
						} else {
							fadeLayer.setVisibility(View.GONE);
						}
					}

				}
			}

			if (getItem(position).isVideo()) {
				holder.mImageIndicator.setVisibility(View.VISIBLE);
				holder.mImageIndicator.setImageResource(R.drawable.ic_square_play);

				LinearLayout imageLayer = (LinearLayout) LayoutInflater.from(parent.getContext()).inflate(
						R.layout.item_news_image_big, null);
				holder.mImageContainer.removeAllViews();
				holder.mImageContainer.addView(imageLayer);
				ImageView image = (ImageView) imageLayer.findViewById(R.id.image1);

				// The width must be positive because it is the divisor; unlike the branches above,
				// this one loads without a size override.
				if (getItem(position).getMainImage() != null
						&& getItem(position).getMainImage().getImagewidth() > 0) {
					int w, h;
					w = parent.getWidth();
					h = parent.getWidth() * getItem(position).getMainImage().getImageHeight()
							/ getItem(position).getMainImage().getImagewidth();
					if (android.os.Build.VERSION.SDK_INT >= 16 && h > image.getMaxHeight()) {
						h = image.getMaxHeight();
					}

					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(w, h);

					image.setLayoutParams(params);

					Glide.with(mContext).load(getItem(position).getMainImage().getPreview())
							.priority(Priority.HIGH).into(image);
				} else {
					image.setImageBitmap(null);
				}
			}

			// Each listener captures the final position and fetches the document again at click
			// time; notifyDataSetChanged then rebinds the row so its icon shows the toggled state.
			boolean isFavouritesClick = getItem(position).isBookmarked();
			holder.mFavsImageView.setImageResource(isFavouritesClick ? R.drawable.ic_square_fav_on
					: R.drawable.ic_square_fav);
			holder.mFavsButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Document document = getItem(position);
					if (!getItem(position).isBookmarked()) {
						document.bookmark();
					} else {
						document.removeBookmark();
					}
					notifyDataSetChanged();
				}
			});

			boolean isLiked = getItem(position).isLiked();
			holder.mLikeImageView.setImageResource(isLiked ? R.drawable.ic_square_like_on : R.drawable.ic_square_like);
			holder.mLikeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Document document = getItem(position);
					// Analytics events are sent only when a like is added, not when it is removed;
					// the dislike handler below follows the same rule.
					if (getItem(position).isLiked()) {
						document.removeLike();
					} else {
						document.like();
						AnalyticsTracker.getInstance().sendFlurryRnewsLike(document.getId());
						AnalyticsTracker.getInstance().sendGaRnewsLike(document.getId());
					}
					notifyDataSetChanged();
				}
			});

			boolean isDisliked = getItem(position).isDisliked();
			// The fade overlay is visible exactly while the document is disliked.
			holder.mDislikeFadeArea.setVisibility(isDisliked ? View.VISIBLE : View.GONE);
			holder.mDislikeImageView.setImageResource(isDisliked ? R.drawable.ic_square_dislike_on
					: R.drawable.ic_square_dislike);
			holder.mDislikeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Document document = getItem(position);
					if (getItem(position).isDisliked()) {
						document.removeDislike();
					} else {
						document.dislike();
						AnalyticsTracker.getInstance().sendFlurryRnewsDislike(document.getId());
						AnalyticsTracker.getInstance().sendGaRnewsDislike(document.getId());
					}
					notifyDataSetChanged();
				}
			});

			holder.mShareButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Sends analytics, records a SHARE event through DaoSessionSingleton, then
					// hands the document URL to FastUtil.share.
					Document document = getItem(position);
					AnalyticsTracker.getInstance().sendFlurryRnewsShare(document.getId());
					AnalyticsTracker.getInstance().sendGaRnewsShare(document.getId());
					DaoSessionSingleton.getInstance().saveEvent(WebLogger.EventAction.SHARE, document);
					FastUtil.share(mContext, document.getUrl());
				}
			});

			// A null or empty title hides the view instead of leaving the previous text of a
			// recycled row; the snippet below is handled the same way.
			if (getItem(position).getTitle() != null && !getItem(position).getTitle().equals("")) {
				holder.mTitleTextView.setText(getItem(position).getTitle());
				holder.mTitleTextView.setVisibility(View.VISIBLE);
			} else {
				holder.mTitleTextView.setVisibility(View.GONE);
			}

			if (getItem(position).getSnippet() != null && !getItem(position).getSnippet().equals("")) {
				holder.mSnippetTextView.setText(getItem(position).getSnippet());
				holder.mSnippetTextView.setVisibility(View.VISIBLE);
			} else {
				holder.mSnippetTextView.setVisibility(View.GONE);
			}

			// When the source id is not in mSources, the category text stays empty and the source
			// title falls back to the link's domain.
			Source currentSourse = mSources.get(getItem(position).getSourceId());
			Category currentCategory = null;
			if (currentSourse != null) {
				currentCategory = currentSourse.getCategory();
			}

			// Both views are hidden first, so a recycled row shows the domain badge only when the
			// else branch below turns it on.
			holder.mCategorySourceDomainTextView.setVisibility(View.GONE);
			holder.mCategorySourceImageViewBackground.setVisibility(View.GONE);

			// An icon URL that is empty or only "http" or "https" counts as missing, and the
			// source gets a colored badge with its domain name instead.
			if (currentSourse != null && currentSourse.getImage() != null && !currentSourse.getImage().equals("")
					&& !currentSourse.getImage().equals("https") && !currentSourse.getImage().equals("http")) {
				Glide.with(mContext).load(currentSourse.getImage()).into(holder.mCategorySourceImageView);

			} else if (currentSourse != null) {
				// The color is derived once from the source id and stored on the shared Source
				// object, so every row from that source shows the same badge color.
				if (currentSourse.getColor() == null) {
					Integer color = RandomColorSource.getColor(currentSourse.getId());
					currentSourse.setColor(color);
				}

				Document document = getItem(position);
				holder.mCategorySourceDomainTextView.setVisibility(View.VISIBLE);
				holder.mCategorySourceImageViewBackground.setVisibility(View.VISIBLE);
				String siteName = UrlUtils.getDomainName(Uri.parse(document.getUrl()).getHost());
				holder.mCategorySourceDomainTextView.setText(siteName);

				Drawable drawable = new ColorDrawable(currentSourse.getColor());
				holder.mCategorySourceImageViewBackground.setImageDrawable(drawable);
			}

			String sourceTitle = null;

			if (currentSourse != null) {
				sourceTitle = currentSourse.getTitle();
			}

			// The source title falls back to the domain of the document's URL; both the title and
			// the category are shown upper-cased.
			if (sourceTitle == null || sourceTitle.equals("")) {
				sourceTitle = UrlUtils.getDomainName(Uri.parse(getItem(position).getUrl()).getHost());
			}

			holder.mSourceTextView.setText(sourceTitle != null ? sourceTitle.toUpperCase() : "");

			holder.mCategoryTextView
					.setText((currentCategory != null && currentCategory.getName() != null) ? currentCategory
							.getName().toUpperCase() : "");

			// This passes the list position, which includes the extra rows, so the listener must
			// go through getItem to reach the document.
			holder.mRootClickable.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mOnItemClickListener.onItemClick(position);
				}
			});

			return view;
		} else if (viewType == ITEM_TYPE_AUTH) {
			return LoginPanel.getInstance().buildView(getContext(), LoginPanel.viewTypeMain, convertView, parent);
		} else if (viewType == ITEM_TYPE_ADS) { /* checking native teaser loading */
			View view;
			// Wrappers are looked up by ordinal: the first request for a slot starts a load, and
			// later calls reuse the same wrapper and its state.
			int position_ = getAdPosition(position);
			NativeAdWrapper wrapper = mAdsMap.get(position_);
			if (wrapper == null) {
				wrapper = getNewAd();
				mAdsMap.put(position_, wrapper);
			}

			// There are three states: loaded with an ad, loaded without one (an empty layout), or
			// still loading (a placeholder inside the ad frame). The wrapper's callbacks call
			// notifyDataSetChanged, which brings the row back here when loading ends.
			if (wrapper.loaded) {
				if (wrapper.success) {
					// show teaser
					view = LayoutInflater.from(mContext).inflate(R.layout.fbadnew_newsfeed, parent, false);
					ContentStreamAdView contentStreamAdView = NativeViewsFactory.getContentStreamView(wrapper.ad,
							mContext);
					contentStreamAdView.getAdvertisingTextView();
					contentStreamAdView.getAgeRestrictionTextView();
					contentStreamAdView.getDisclaimerTextView();
					contentStreamAdView.getTitleTextView();
					contentStreamAdView.getSecondTitleTextView();
					contentStreamAdView.getDescriptionTextView();
					contentStreamAdView.getCtaButtonView();
					contentStreamAdView.getVotesTextView();
					contentStreamAdView.getStarsRatingView();
					contentStreamAdView.getDomainOrCategoryTextView();
					contentStreamAdView.getSecondDomainOrCategoryTextView();
					contentStreamAdView.getMediaAdView();
					contentStreamAdView.getIconImageView();
	
					// loadImages fills the ad view's pictures and registerView ties the view to
					// this ad before the view is added into the frame.
					contentStreamAdView.loadImages();
					wrapper.ad.registerView(contentStreamAdView);
	
					LinearLayout layout = (LinearLayout) view.findViewById(R.id.adMainLinearLayout);
					layout.addView(contentStreamAdView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				} else {
					// ad failed. show empty layout
					view = new LinearLayout(mContext);
				}
			} else {
				// ad is loading. show loading view
				view = LayoutInflater.from(mContext).inflate(R.layout.fbadnew_newsfeed, parent, false);
				RelativeLayout loadingLayout = (RelativeLayout) LayoutInflater.from(mContext).inflate(
						R.layout.item_native_loading_view, parent, false);
				LinearLayout layout = (LinearLayout) view.findViewById(R.id.adMainLinearLayout);
				layout.addView(loadingLayout, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			}

			return view;
		} else if (viewType == ITEM_TYPE_BANNER) {
			final BannerViewHolder holder;
			View view = convertView;
			if (convertView == null) {
				view = LayoutInflater.from(parent.getContext()).inflate(R.layout.pulse_banner, parent, false);
				holder = new BannerViewHolder(view);
				view.setTag(holder);
			} else {
				holder = (BannerViewHolder) view.getTag();
			}

			// Listeners are set on every bind; the body click does nothing while no banner
			// listener is set.
			holder.mContent.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mOnPulseBannerClickListener != null) {
						mOnPulseBannerClickListener.onBannerClicked();
					}
				}
			});

			holder.mCloseButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Setting the preference makes getItemViewType, getItem and getCount all drop
					// the banner row, and the refresh shifts later documents up by one position.
					AppPreferences.getInstance().setPulseBannerClosed(true);
					notifyDataSetChanged();
				}
			});

			// With inJustDecodeBounds set, decoding only fills the drawable's width and height
			// into options, without allocating pixels.
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeResource(mContext.getResources(), R.drawable.bimpos_banner, options);
			int w, h;
			w = parent.getWidth();
			// Same aspect-ratio sizing as for document pictures: the list width times the
			// drawable's height over its width, capped from API 16 on.
			h = parent.getWidth() * options.outHeight / options.outWidth;
			if (android.os.Build.VERSION.SDK_INT >= 16 && h > holder.mMainImage.getMaxHeight()) {
				h = holder.mMainImage.getMaxHeight();
			}

			RelativeLayout.LayoutParams params;
			params = new RelativeLayout.LayoutParams(w, h);
			holder.mMainImage.setLayoutParams(params);

			Glide.with(mContext).load(R.drawable.bimpos_banner).asBitmap()
					.override(options.outWidth, options.outHeight).priority(Priority.HIGH).into(holder.mMainImage);

			return view;
		}

		// getItemViewType returns only the four types handled above, so its results never lead
		// here.
		return convertView;
	}

	/**
	 * Returns the largest power of two that keeps both sides at or above the requested size after
	 * dividing. A 4000x3000 bitmap asked for 1000x750 goes 1, 2, 4 and returns 4, which decodes
	 * 1000x750; a bitmap no larger than requested on either side returns 1.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {

			final int halfHeight = height / 2;
			final int halfWidth = width / 2;

			while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
				inSampleSize *= 2;
			}
		}

		return inSampleSize;
	}

	/**
	 * Decodes the same resource twice: the first pass reads only the bounds, the second decodes
	 * pixels subsampled by the computed factor. inJustDecodeBounds must be set back to false, or
	 * the second call returns no bitmap.
	 */
	public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int reqWidth, int reqHeight) {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(res, resId, options);

		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeResource(res, resId, options);
	}

	/**
	 * Returns true when the view holds both marker children and at least one child's top lies at
	 * or below the list's top while at least one lies at or above its bottom. Only the top edges
	 * are compared, and a null list or a missing child gives false.
	 */
	public static boolean isOnScreen(final ListView list, final View view) {
		boolean onScreen = false;

		final View mImageContainer = view.findViewById(R.id.isOnScreenImageContainer);
		final View mSnippetTextView = view.findViewById(R.id.isOnScreenSnippet);

		if (list != null && mImageContainer != null && mSnippetTextView != null) {
			final int[] loc1 = new int[2];
			mImageContainer.getLocationOnScreen(loc1);
			final int[] loc2 = new int[2];
			mSnippetTextView.getLocationOnScreen(loc2);
			final int[] loc3 = new int[2];
			list.getLocationOnScreen(loc3);
			final int listTop = loc3[1];
			final int listBottom = loc3[1] + list.getHeight();

			if ((loc1[1] >= listTop || loc2[1] >= listTop) && (loc1[1] <= listBottom || loc2[1] <= listBottom)) {
				onScreen = true;
			}
		}

		return onScreen;
	}

	/**
	 * ButterKnife.bind fills these fields through the generated
	 * FeedAdapter$ViewHolder$$ViewBinder, which assigns them directly, so none of them may be
	 * private.
	 */
	public static class ViewHolder {
		@Bind(R.id.rootClickable)
		ViewGroup mRootClickable;

		@Bind(R.id.shareFlipper)
		ViewGroup mShareButton;
		@Bind(R.id.octFavsFlipper)
		ViewGroup mFavsButton;
		@Bind(R.id.octFavsImageView)
		ImageView mFavsImageView;
		@Bind(R.id.octLikesFlipper)
		ViewGroup mLikeButton;
		@Bind(R.id.octLikesImageView)
		ImageView mLikeImageView;
		@Bind(R.id.octShakeFlipper)
		ViewGroup mDislikeButton;
		@Bind(R.id.octDislikeImageView)
		ImageView mDislikeImageView;
		@Bind(R.id.categorySourceImageView)
		public ImageView mCategorySourceImageView;
		@Bind(R.id.sourceTextView)
		public TextView mSourceTextView;
		@Bind(R.id.categorySourceImageViewBackground)
		ImageView mCategorySourceImageViewBackground;
		@Bind(R.id.categorySourceDomainTextView)
		TextView mCategorySourceDomainTextView;
		@Bind(R.id.imageIndicator)
		public ImageView mImageIndicator;
		@Bind(R.id.imageContainer)
		public LinearLayout mImageContainer;
		@Bind(R.id.title)
		public TextView mTitleTextView;
		@Bind(R.id.snippet)
		public TextView mSnippetTextView;
		@Bind(R.id.categoryTextView)
		public TextView mCategoryTextView;
		@Bind(R.id.octDislikeFadeArea)
		public View mDislikeFadeArea;

		public ViewHolder(View view) {
			ButterKnife.bind(this, view);
		}

	}

	/**
	 * Holds the banner row's close button, picture and clickable body; binding fails if the
	 * inflated pulse_banner lacks any of the three ids.
	 */
	public static class BannerViewHolder {
		@Bind(R.id.pulseBannerCloseButton)
		View mCloseButton;
		@Bind(R.id.mainImageView)
		ImageView mMainImage;
		@Bind(R.id.adMainLinearLayout)
		ViewGroup mContent;

		public BannerViewHolder(View view) {
			ButterKnife.bind(this, view);
		}
	}

	public static class RandomColorSource {
		private static String[] colors = { "#0052dd", "#f15f1f", "#f89824", "#36bbb6", "#007eff", "#6dab1a", "#b7c00e",
				"#ddb10e", "#341e64", "#00aced", "#0098b3", "#3b2c97", "#d63700", "#12329a", "#6456bb" };

		/**
		 * The same id always maps to the same palette entry, because the index is the absolute
		 * hashCode modulo 15: id 20 picks entry 5. A null id throws NullPointerException.
		 */
		public static int getColor(Long id) {
			int index = Math.abs(id.hashCode()) % colors.length;
			return Color.parseColor(colors[index]);
		}
	}

	/**
	 * Each call starts a new request for the fixed slot number, and the listener is set before
	 * load so the callbacks reach this wrapper.
	 */
	private NativeAdWrapper getNewAd() {
		NativeAdWrapper wrapper = new NativeAdWrapper();
		wrapper.ad = new NativeAd(54401, mContext);
		wrapper.ad.setListener(wrapper.nativeAdListener);
		wrapper.ad.load();
		return wrapper;
	}

	/**
	 * A non-static inner class, so its listener can call notifyDataSetChanged on the adapter that
	 * owns it.
	 */
	class NativeAdWrapper {
		NativeAd ad;

		/**
		 * loaded turns true once the request ends either way, and success says which way; getView
		 * reads both.
		 */
		boolean success = false;
		boolean loaded = false;

		NativeAd.NativeAdListener nativeAdListener = new NativeAd.NativeAdListener() {
			// Both outcomes mark the wrapper loaded and refresh the list, so the ad row leaves its
			// loading placeholder.
			@Override
			public void onLoad(NativeAd ad) {
				NativeAdWrapper.this.loaded = true;
				NativeAdWrapper.this.success = true;
				FeedAdapter.this.notifyDataSetChanged();
			}

			@Override
			public void onNoAd(String reason, NativeAd ad) {
				NativeAdWrapper.this.loaded = true;
				NativeAdWrapper.this.success = false;
				FeedAdapter.this.notifyDataSetChanged();
			}

			@Override
			public void onClick(NativeAd ad) {

			}
		};

		/**
		 * This private constructor can still be called from code inside FeedAdapter, such as
		 * getNewAd.
		 */
		private NativeAdWrapper() {
		}
	}

}
