/*
 * Drives a home screen made of a header grid of bookmark slots and a paged news feed beneath it in
 * one list. The constructor builds the adapter and header once and leaves the container invisible.
 * show() makes it visible, calls refresh() when no documents are held, then resume(), which
 * registers a connectivity receiver and installs view-in/out event logging. refresh() replaces the
 * feed through setFeed(), while onScroll() and the connectivity receiver request further pages
 * that appendFeed() adds. The flags loadingMore, hasMoreFeed and retryPending are shared by these
 * paths and decide whether another page request may start; pause() undoes what resume() set up.
 */
package ru.pelraro.amigo.customviews.homeview;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.PopupMenu;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cocosw.undobar.UndoBarController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import retrofit.RetrofitError;

import ru.pelraro.amigo.MainActivity;
import ru.pelraro.amigo.R;
import ru.pelraro.amigo.retrofit.RbSlotWeb;
import ru.pelraro.amigo.util.ThisApplication;
import ru.pelraro.tapped.DaoSessionSingleton;
import ru.pelraro.tapped.FeedAdapter;
import ru.pelraro.tapped.prefs.CategoriesStorage;
import ru.pelraro.tapped.prefs.MainPreferences;
import ru.pelraro.tapped.retrofit.MailRuFeed;
import ru.pelraro.tapped.retrofit.WebLogger;
import ru.pelraro.tapped.retrofit.enums.Preset;
import ru.pelraro.tapped.retrofit.model.BaseResponse;
import ru.pelraro.tapped.retrofit.model.Document;
import ru.pelraro.tapped.retrofit.model.FeedResponse;
import ru.pelraro.tapped.retrofit.model.Source;
import ru.pelraro.tapped.widget.ViewInOutListView;

import unnamed.AnalyticsTracker;
import unnamed.BitmapUtils;
import unnamed.CardList;
import unnamed.NetworkUtils;
import unnamed.ScreenInfo;
import unnamed.UrlUtils;

public class HomeView implements AbsListView.OnScrollListener {
	/**
	 * The adapter receives this list by reference in setupAdapter, so setFeed and appendFeed
	 * change it in place and then call notifyDataSetChanged instead of handing over a new list.
	 */
	public ArrayList<Document> documents = new ArrayList<Document>();
	public Map<Long, Source> sourcesById = new HashMap<Long, Source>();
	/**
	 * Rows from the end at which onScroll asks for the next page: with 30 rows in total, a request
	 * starts once the first visible index plus the visible count reaches 25.
	 */
	private final int prefetchDistance = 5;
	private FeedAdapter feedAdapter = null;
	private ViewGroup container;
	private ViewInOutListView listView;
	private SwipeRefreshLayout refreshLayout;
	private Context context;
	/**
	 * True while a next-page request is in flight; cleared only in appendFeed, so at most one page
	 * request runs at a time.
	 */
	private boolean loadingMore = false;
	/**
	 * False while any request is running or after a short or failed page, which stops onScroll
	 * from asking for more.
	 */
	private boolean hasMoreFeed = true;
	/**
	 * Works as a flag: resume does its setup only while this is 0, and pause sets it back to 0, so
	 * repeated resume calls do not stack listeners or receivers.
	 */
	private int resumeCount = 0;
	private MainActivity activity;
	private ScreenInfo.DisplaySize screenSize;
	/**
	 * Slot views indexed by CardList position, filled once in buildHeaderView and read by
	 * bindSlot.
	 */
	private View[] slotViews;
	/**
	 * Set by the first non-card view-out, so max-position analytics are sent only after one has
	 * been reported; refresh resets it.
	 */
	private boolean viewedOut = false;
	ViewGroup footerView;

	public HomeView(ViewGroup _container, MainActivity activity) {
		container = _container;
		listView = (ViewInOutListView) _container.findViewById(R.id.home);
		this.activity = activity;
		context = activity;
		refreshLayout = (SwipeRefreshLayout) _container
				.findViewById(R.id.swipe_container);
		screenSize = ScreenInfo.getDisplaySize(activity);

		documents = new ArrayList<Document>();
		sourcesById = new HashMap<Long, Source>();
		setupAdapter(documents, sourcesById);
		// No scroll listener until setFeed installs one, so no next-page request is made before a
		// first feed is shown.
		listView.setOnScrollListener(null);
		LayoutInflater inflater = LayoutInflater.from(activity);
		footerView = (ViewGroup) inflater.inflate(R.layout.view_list_footer,
				null);
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				AnalyticsTracker.getInstance().sendFlurryRnewsRefresh();
				AnalyticsTracker.getInstance().sendGaRnewsRefresh();

				refresh();
			}
		});
		// Starts hidden; resume and pause only act while the container is visible, so nothing is
		// registered until show() is called.
		_container.setVisibility(View.INVISIBLE);
	}

	public void resume() {
		// The visibility check and the counter together make this run once per visible period.
		if (container.getVisibility() == View.VISIBLE && resumeCount == 0) {
			Log.d("ONSCREEN", "ONRESUME");
			resumeCount++;
			// The receiver tracks its own registration so a second registerReceiver call is never
			// made for the same instance.
			if (!networkReceiver.isRegistered()) {
				context.registerReceiver(networkReceiver,
						new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
				networkReceiver.setRegistered(true);
			}

			listView.clearViewInOutCache();

			listView.setViewInOutListener(new ViewInOutListView.OnViewInOutListener() {
				@Override
				public void onViewIn(int index, boolean isCard) {
					// List index 0 is the bookmark header, so list indexes are shifted by one to
					// reach adapter items: list index 3 logs adapter item 2.
					if (feedAdapter.getCount() > 0
							&& index < feedAdapter.getCount() && index > 0) {
						Log.d("ONSCREEN", "VIEWIN index=" + (index - 1)
								+ " id=" + feedAdapter.getItem(index - 1).getId());
						DaoSessionSingleton
								.getInstance()
								.saveEvent(WebLogger.EventAction.VIEW_IN,
										feedAdapter.getItem(index - 1));
					}

				}

				@Override
				public void onViewOut(int index, boolean isCard,
						boolean isFullView) {
					if (feedAdapter.getCount() > 0
							&& index < feedAdapter.getCount() && index > 0) {
						Log.d("ONSCREEN", "VIEWOUT index=" + (index - 1)
								+ " id=" + feedAdapter.getItem(index - 1).getId());
						// A non-card row leaving the screen reports its position; a card row
						// reports a maximum position only if it was fully shown and a non-card
						// view-out came first.
						if (!isCard) {
							viewedOut = true;
							AnalyticsTracker.getInstance().sendFlurryRnewsPostPosition(index - 1);
							AnalyticsTracker.getInstance().sendGaRnewsPostPosition(index - 1);
						} else if (viewedOut && isFullView) {
							AnalyticsTracker.getInstance().sendFlurryRnewsMaxPosition(index - 1);
							AnalyticsTracker.getInstance().sendGaRnewsMaxPosition(index - 1);
						}
						DaoSessionSingleton
								.getInstance()
								.saveEvent(WebLogger.EventAction.VIEW_OUT,
										feedAdapter.getItem(index - 1));
					}
				}

				@Override
				public boolean onScreen(int index, View view) {
					// The header row never counts as on screen, so it produces no view events.
					if (index > 0) {
						return FeedAdapter.isOnScreen(listView, view);
					}
					return false;
				}
			});

		}

	}

	/**
	 * Only acts while visible, which is why hide() calls this before making the container
	 * invisible.
	 */
	public void pause() {
		if (container.getVisibility() == View.VISIBLE) {
			resumeCount = 0;
			networkReceiver.unregister(context);
			Log.d("ONSCREEN", "ONPAUSE");
			// Sends view-out events for the rows still on screen while the listener is still set,
			// then removes it so no events arrive while paused.
			listView.sendAllViewOut();
			listView.setViewInOutListener(null);
		}
	}

	/**
	 * On a connectivity broadcast, retries a page load that failed in onScroll, but only when
	 * retryPending is set and no load is running.
	 */
	public class NetworkChangeReceiver extends BroadcastReceiver {
		private boolean registered = false;

		@Override
		public void onReceive(final Context context, final Intent intent) {
			if (retryPending && !loadingMore) {
				if (NetworkUtils.isOnline()
						&& CategoriesStorage.getInstance().getCategories() != null) {
					// Same flag changes as in onScroll, so a scroll cannot start a second request
					// while this one runs.
					loadingMore = true;
					hasMoreFeed = false;

					MailRuFeed.getInstance().getNext(
							Preset.getPresetForScreenSize(screenSize),
							new MailRuFeed.Callback() {
								public void onFeedLoaded(
										FeedResponse feedResponse) {
									appendFeed(feedResponse.getFeed(),
											feedResponse.getSources());
									retryPending = false;
								}

								@Override
								public void onSuccess(BaseResponse resp) {

									onFeedLoaded((FeedResponse) resp);
								}

								@Override
								public void onError(BaseResponse resp) {
									appendFeed(null, null);
									// retryPending is cleared even on failure here, so a failed
									// retry is not repeated on the next broadcast; only onScroll's
									// error path sets it again.
									retryPending = false;
								}
							});

				}
			}

		}

		private NetworkChangeReceiver setRegistered(boolean r2) {
			registered = r2;
			return this;
		}

		public boolean isRegistered() {
			return registered;
		}

		/**
		 * Any Throwable from unregisterReceiver is swallowed; in that case the flag stays set.
		 */
		private void unregister(Context context) {
			try {
				if (isRegistered()) {
					context.unregisterReceiver(this);
					setRegistered(false);
				}
			} catch (Throwable e) {

			}
		}
	}

	public void showUndoBar() {
		UndoBarController.show((Activity) context, ThisApplication.instance
				.getResources().getString(R.string.nonetwork));
	}

	/**
	 * Entries with an id already present are overwritten; the map is never cleared, so sources
	 * build up across refreshes and pages.
	 */
	public void cacheSources(ArrayList<Source> sources) {
		for (Source source : sources) {
			sourcesById.put(source.getId(), source);
		}
	}

	public void setFeed(ArrayList<Document> feed, ArrayList<Source> sources) {
		// A null feed or source list is how the error path in refresh arrives: paging stops and
		// view logging is paused, while the old documents stay.
		if (feed == null || sources == null) {
			hasMoreFeed = false;
			pause();

		} else {
			listView.setOnScrollListener(null);
			cacheSources(sources);
			hasMoreFeed = true;
			// Pausing before the list is cleared lets sendAllViewOut look up the old items through
			// the adapter, so the view-out events name what was actually on screen.
			pause();
			documents.clear();
			documents.addAll(feed);
			listView.smoothScrollToPosition(0);
			resume();
			listView.setOnScrollListener(this);
			// A page of fewer than 10 items is taken as the last one: with 7 items no footer is
			// shown and onScroll makes no further requests.
			if (feed.size() < 10) {
				hasMoreFeed = false;
			}
		}

		if (documents != null && documents.size() > 0) {
			if (hasMoreFeed) {
				// Removing before adding keeps a single footer when setFeed runs again with more
				// pages still available.
				listView.removeFooterView(footerView);
				listView.addFooterView(footerView, null, false);
			} else {
				listView.removeFooterView(footerView);
			}
		}
		refreshLayout.setRefreshing(false);
		feedAdapter.notifyDataSetChanged();
	}

	/**
	 * Matches documents by indexOf, so it relies on Document equality; documents absent from the
	 * given feed keep their flags. Each document is searched for in the whole feed.
	 */
	public void updateBookmarks(ArrayList<Document> feed) {
		if (documents != null) {
			for (Document item : documents) {
				int index = feed.indexOf(item);
				if (index >= 0) {
					item.setBookmarkedAndLiked(feed.get(index).isBookmarked(),
							feed.get(index).isLiked(), feed.get(index)
									.isDisliked());
				}

			}

			feedAdapter.notifyDataSetChanged();
		}

	}

	/**
	 * Fetches a bookmark for one card slot off the UI thread, then writes it into CardList at
	 * slotIndex and rebinds that slot on the UI thread.
	 */
	public class BookmarkLoadTask extends
			AsyncTask<Void, Void, Void> {

		CardList.CardItem slot;
		int slotIndex;
		BookmarkCallback callback;

		public BookmarkLoadTask(final CardList.CardItem slot, int slotIndex,
				BookmarkCallback callback) {
			this.slot = slot;
			this.slotIndex = slotIndex;
			this.callback = callback;
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			try {
				bookmark = RbSlotWeb.getInstance().getBookmark();
			} catch (RetrofitError e) {
				bookmark = null;
				e.printStackTrace();

			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Runs before the slot is replaced and rebound. The callback from bindSlot clears the
			// card's enabled flag, so the rebind of that item shows its content instead of
			// starting another load.
			callback.onDone();
			if (bookmark != null && bookmark.getLink() != null) {
				int color;
				try {
					color = Color.parseColor(bookmark.getColor());
				} catch (Exception e) {
					// A colour string that Color.parseColor rejects falls back to a fixed light
					// grey.
					color = Color.parseColor("#D6D6D6");
				}
				CardList.getInstance().replaceWithCard(slotIndex,
						bookmark.getTitle(), bookmark.getLink(),
						BitmapUtils.replaceNearWhite(color));
				bindSlot(slotIndex);
			} else {
				// no bookmark from the server: fall back to the slot's own link and colour
				CardList.getInstance().replaceWithCard(slotIndex,
						slot.getThumbnail(), slot.getThumbnail(),
						BitmapUtils.replaceNearWhite(slot.getSortOrder()));
				bindSlot(slotIndex);
			}
		}

		/**
		 * Written in doInBackground and read in onPostExecute; AsyncTask makes the background
		 * thread's writes visible to onPostExecute.
		 */
		RbSlotWeb.RbSlotBookmark bookmark;

	}

	public static interface BookmarkCallback {
		public void onDone();
	}

	/**
	 * In the category home mode this asks for the first page again and hands it to setFeed.
	 * Otherwise it disables swipe-to-refresh and empties the feed, leaving only the bookmark
	 * header.
	 */
	public void refresh() {
		if (MainPreferences.getInstance().isCategoryHomeView()) {
			refreshLayout.setEnabled(true);
			// Cleared while the new first page loads so onScroll cannot ask for a next page of the
			// old feed in the meantime.
			hasMoreFeed = false;
			viewedOut = false;
			listView.removeFooterView(footerView);
			MailRuFeed.getInstance().getNew(
					Preset.getPresetForScreenSize(screenSize),
					new MailRuFeed.Callback() {
						public void onFeedLoaded(FeedResponse feedResponse) {
							setFeed(feedResponse.getFeed(),
									feedResponse.getSources());
							retryPending = false;

						}

						@Override
						public void onSuccess(BaseResponse resp) {
							onFeedLoaded((FeedResponse) resp);
						}

						@Override
						public void onError(BaseResponse resp) {
							// On failure the old documents stay, the spinner stops in setFeed and
							// a no-network bar is shown.
							setFeed(null, null);
							showUndoBar();
						}
					});
		} else {
			// No page request follows here, because onScroll checks the category mode before
			// loading.
			hasMoreFeed = true;
			refreshLayout.setEnabled(false);
			listView.removeFooterView(footerView);
			pause();
			documents.clear();

			feedAdapter.notifyDataSetChanged();
		}

	}

	/**
	 * Shows one handled entry; any other item id returns false so the menu framework treats it as
	 * unhandled.
	 */
	private void showSlotMenu(final int position, View v) {
		final PopupMenu menu = new PopupMenu(activity, v);
		menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem item) {
				boolean handled = true;

				switch (item.getItemId()) {

				case R.id.menu_remove_slot:
					menu.dismiss();
					activity.editSlot(position);
					break;

				default:
					handled = false;
					break;
				}

				return handled;
			}

		});
		menu.getMenuInflater().inflate(R.menu.slot_menu, menu.getMenu());
		menu.show();
	}

	private void showBookmarkMenu(final int position, View v) {
		final PopupMenu menu = new PopupMenu(activity, v);
		menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem item) {
				boolean handled = true;

				switch (item.getItemId()) {

				case R.id.menu_do_not_recommend:
					menu.dismiss();
					activity.doNotRecommend(position);
					break;
				case R.id.menu_remove_bookmark:
					menu.dismiss();
					activity.removeBookmark(position);
					break;
				default:
					handled = false;
					break;
				}

				return handled;
			}

		});
		menu.getMenuInflater().inflate(R.menu.bookmark_menu, menu.getMenu());
		menu.show();
	}

	/**
	 * Hides the empty, text and card layouts, then shows the one matching the item type, so a
	 * reused slot view never shows two at once. Types other than 0, 1 and 2 leave the slot blank.
	 */
	public void bindSlot(final int position) {
		View slotView = slotViews[position];
		CardList.Item item = (CardList.Item) CardList.getInstance().getItems().get(position);
		ViewGroup emptySlot = (ViewGroup) slotView
				.findViewById(R.id.empty_slot);
		emptySlot.setVisibility(View.INVISIBLE);

		ViewGroup textSlot = (ViewGroup) slotView.findViewById(R.id.text_slot);
		textSlot.setVisibility(View.INVISIBLE);

		ViewGroup bookmarkSlot = (ViewGroup) slotView
				.findViewById(R.id.bookmark_slot);
		bookmarkSlot.setVisibility(View.INVISIBLE);

		// item types: 0 empty slot, 1 text bookmark, 2 card bookmark
		switch (item.getType()) {
		case 0:
			emptySlot.setVisibility(View.VISIBLE);
			// The empty slot's click handlers read the position from the tag instead of capturing
			// it.
			slotView.setTag(Integer.valueOf(position));
			slotView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					int position = ((Integer) v.getTag()).intValue();
					activity.editSlot(position);

				}

			});

			slotView.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					int position = ((Integer) v.getTag()).intValue();
					showSlotMenu(position, v);
					return true;
				}

			});
			break;
		case 2:
			bookmarkSlot.setVisibility(View.VISIBLE);
			final CardList.CardItem cardItem = (CardList.CardItem) item;

			View loader = bookmarkSlot.findViewById(R.id.progressBar_loadbookmark);
			View content = bookmarkSlot.findViewById(R.id.bookmark_normal);

			// An enabled card is loaded first: a spinner shows until BookmarkLoadTask finishes.
			// The task's callback disables the card and the task rebinds the slot, which takes the
			// else branch below.
			if (cardItem.isEnabled()) {
				new BookmarkLoadTask(cardItem, position, new BookmarkCallback() {

					@Override
					public void onDone() {
						cardItem.setEnabled(false);

					}
				}).execute();
				loader.setVisibility(View.VISIBLE);
				content.setVisibility(View.GONE);
			} else {
				// The second bind re-enables the card and shows its domain, subdomain and colour,
				// after which clicks open it.
				cardItem.setEnabled(true);
				loader.setVisibility(View.GONE);
				content.setVisibility(View.VISIBLE);
				TextView domainView = (TextView) slotView
						.findViewById(R.id.card_domain);
				// The subtitle is parsed as a URI and its host is split by UrlUtils into the
				// domain and subdomain shown.
				domainView.setText(UrlUtils.getDomainName(Uri.parse(cardItem
						.getSubtitle()).getHost()));
				TextView subdomainView = (TextView) slotView
						.findViewById(R.id.card_subdomain);
				subdomainView.setText(UrlUtils.getSubdomain(Uri.parse(cardItem.getSubtitle()).getHost()));
				LinearLayout panel = (LinearLayout) slotView
						.findViewById(R.id.card_panel);
				panel.setBackgroundColor(BitmapUtils.replaceNearWhite(cardItem.getCount()));
			}

			slotView.setTag(cardItem);
			slotView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					CardList.CardItem item = (CardList.CardItem) v.getTag();
					// Clicks on a card are ignored while it is disabled, that is, between the
					// start of a load and the rebind that follows it.
					if (item.isEnabled()) {
						activity.openCard(item.getSubtitle());
					}
				}
			});

			slotView.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					// Long clicks use the position captured at bind time rather than the view tag,
					// which holds the item here.
					showBookmarkMenu(position, v);

					return true;
				}

			});
			break;

		case 1:
			textSlot.setVisibility(View.VISIBLE);

			final CardList.TextItem textItem = (CardList.TextItem) item;

			TextView domainView = (TextView) slotView
					.findViewById(R.id.text_domain);
			domainView.setText(UrlUtils.getDomainName(Uri.parse(textItem
					.getText()).getHost()));

			TextView subdomainView = (TextView) slotView
					.findViewById(R.id.text_subdomain);
			subdomainView.setText(UrlUtils.getSubdomain(Uri.parse(textItem
					.getText()).getHost()));
			LinearLayout panel = (LinearLayout) slotView
					.findViewById(R.id.text_panel);
			// The text item's value is used as the panel colour after near-white values are
			// replaced.
			panel.setBackgroundColor(BitmapUtils.replaceNearWhite(textItem.getValue()));

			slotView.setTag(textItem);
			slotView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					CardList.TextItem item = (CardList.TextItem) v.getTag();
					activity.openBookmark(item.getText());
				}
			});

			slotView.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					showBookmarkMenu(position, v);

					return true;
				}

			});

			break;
		default:
			break;
		}

	}

	/**
	 * Builds one header holding all bookmark slots. The number of slots is read from CardList once
	 * here and fixes the size of slotViews.
	 */
	private View buildHeaderView() {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout header = (LinearLayout) inflater.inflate(
				R.layout.home_header, null);
		int count = CardList.getInstance().getItems().size();
		slotViews = new View[count];
		// Any CardList change rebinds only the affected slot.
		CardList.getInstance().setChangeListener(new CardList.ItemChangedListener() {

			@Override
			public void onItemChanged(int itemPosition) {
				bindSlot(itemPosition);
			}
		});
		View row = null;
		// four slots per row, looked up as wrap_bookmarks1..wrap_bookmarks4
		for (int i = 0; i < count; i++) {
			// Slot i goes into row i / 4 at position i % 4 + 1: for i = 5, the second row's
			// wrap_bookmarks2 view. With 6 items, the second row has only its first two slots
			// bound.
			int slotIndex = i % 4 + 1;
			if (i % 4 == 0) {
				row = inflater.inflate(
						R.layout.bookmarks_row, null);
				header.addView(row);
			}
			// The slot view id is looked up by name at run time, so the row layout must define
			// wrap_bookmarks1 to wrap_bookmarks4.
			int resId = context.getResources().getIdentifier(
					"wrap_bookmarks" + slotIndex, "id", context.getPackageName());
			View slot = row.findViewById(resId);
			slotViews[i] = slot;
			bindSlot(i);

		}

		LinearLayout notified_tabair = (LinearLayout) inflater.inflate(
				R.layout.notified_tabair, null);
		header.addView(notified_tabair);

		return header;

	}

	/**
	 * Creates the feed adapter over the shared document list and source map, with an item click
	 * handler and a banner click handler, then attaches it with the bookmark header.
	 */
	private void setupAdapter(ArrayList<Document> feed,
			Map<Long, Source> sources) {
		listView.setVisibility(View.VISIBLE);
		feedAdapter = new FeedAdapter(context, feed, sources,
				new FeedAdapter.OnItemClick() {
					@Override
					public void onItemClick(int position) {
						// Logs an open event and analytics for the clicked document before opening
						// its URL.
						Document item = feedAdapter.getItem(position);
						DaoSessionSingleton.getInstance().saveEvent(
								WebLogger.EventAction.OPEN, item);

						AnalyticsTracker.getInstance().sendGaOpenNews();
						AnalyticsTracker.getInstance().sendFlurryOpenNews();
						AnalyticsTracker.getInstance().sendFlurryRnewsStartOpen(item.getId().longValue());
						AnalyticsTracker.getInstance().sendGaRnewsStartOpen(item.getId().longValue());
						activity.openUrl(item.getUrl());

					}
				}).setAuthSuggest(true).addPulseBanner(
						new FeedAdapter.OnPulseBannerClickListener() {

							@Override
							public void onBannerClicked() {
								// On API level 11 and lower the banner link opens directly; later
								// versions start MainActivity with the link as data and an extra
								// flag set.
								if (Build.VERSION.SDK_INT <= 11) {
									activity.openUrl("http://redirect.example/n259859965?rfr=750037");
								} else {
									Intent openLinkIntent = new Intent(activity,
											MainActivity.class);
									openLinkIntent
											.setData(Uri
													.parse("http://redirect.example/n259859965?rfr=750037"));
									openLinkIntent.putExtra(
											"intent_calling_this_app", true);
									activity.startActivity(openLinkIntent);
								}

							}
						});
		// The header is added before setAdapter, which older ListView versions require.
		listView.addHeaderView(buildHeaderView());
		listView.setAdapter(feedAdapter);
	}

	public boolean isShown() {
		return container.getVisibility() == View.VISIBLE;
	}

	public void hide() {
		Log.d("ONSCREEN", "HIDE");
		// pause() must run while the container is still visible, or its guard skips the cleanup.
		pause();
		container.setVisibility(View.INVISIBLE);
	}

	public void show() {
		Log.d("ONSCREEN", "SHOW");
		// The scroll reset and visibility change come before refresh and resume, which both check
		// or depend on a visible container.
		container.scrollTo(0, 0);
		container.setVisibility(View.VISIBLE);
		if (documents == null || documents.size() == 0) {
			refresh();
		}
		resume();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	/**
	 * Adds a next page to the end of the list. Unlike setFeed, it leaves the scroll listener and
	 * view logging alone, never adds the footer and only removes it when the feed has ended.
	 */
	public void appendFeed(ArrayList<Document> feed,
			ArrayList<Source> sources) {

		if (feed == null || sources == null) {
			hasMoreFeed = false;
		} else {
			cacheSources(sources);
			hasMoreFeed = true;
			documents.addAll(feed);
			if (feed.size() < 10) {
				hasMoreFeed = false;
			}
		}
		if (!hasMoreFeed) {
			listView.removeFooterView(footerView);
		}

		// Cleared in every case, so a failed page still lets later scrolls or a connectivity retry
		// make requests.
		loadingMore = false;
		feedAdapter.notifyDataSetChanged();
	}

	private NetworkChangeReceiver networkReceiver = new NetworkChangeReceiver();
	private boolean retryPending = false;

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Example: 30 rows in total, first visible 20, 6 visible; 30 - 5 = 25 is at most 26, so
		// the next page is requested.
		if (MainPreferences.getInstance().isCategoryHomeView()) {
			// load the next page once the list is close to its end
			if (!loadingMore && hasMoreFeed
					&& CategoriesStorage.getInstance().getCategories() != null
					&& totalItemCount != 0
					&& (totalItemCount - prefetchDistance <= (firstVisibleItem + visibleItemCount))) {
				loadingMore = true;
				// Set before the request so further scroll callbacks during it do nothing.
				hasMoreFeed = false;
				MailRuFeed.getInstance().getNext(
						Preset.getPresetForScreenSize(screenSize),
						new MailRuFeed.Callback() {
							public void onFeedLoaded(FeedResponse feedResponse) {

								appendFeed(feedResponse.getFeed(),
										feedResponse.getSources());
								retryPending = false;
							}

							@Override
							public void onSuccess(BaseResponse resp) {
								onFeedLoaded((FeedResponse) resp);
							}

							@Override
							public void onError(BaseResponse resp) {
								appendFeed(null, null);
								// A failed page marks a retry for NetworkChangeReceiver, which
								// tries again on the next connectivity broadcast.
								retryPending = true;
							}
						});

			}
		}
	}

	public void refreshAdapter() {
		feedAdapter.notifyDataSetChanged();
	}
}
