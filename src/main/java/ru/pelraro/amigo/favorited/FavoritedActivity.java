/*
 * Hosts two tabs: a grid of the user's saved favorites and a paged feed of bookmark documents
 * fetched over the network. onCreate wires the views and opens FavoritesDao to fill the grid, then
 * asks BookmarksStorage to update; its listener requests the first feed page, and applyFeed
 * replaces the feed list. Scrolling near the end calls appendFeed for each further page. A
 * favorite's menu can remove it (with undo), edit it or put a launcher shortcut on the home
 * screen, all acting on selectedPosition. Tapping any item or pressing back finishes with a result
 * intent that carries the loaded documents.
 */
package ru.pelraro.amigo.favorited;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.PopupMenu;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.cocosw.undobar.UndoBarController;
import com.cocosw.undobar.UndoBarStyle;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import ru.pelraro.amigo.LauncherActivity;
import ru.pelraro.amigo.R;
import ru.pelraro.amigo.base.ActionBarActivity;
import ru.pelraro.amigo.base.BaseActivity;
import ru.pelraro.amigo.util.ThisApplication;
import ru.pelraro.tapped.DaoSessionSingleton;
import ru.pelraro.tapped.FeedAdapter;
import ru.pelraro.tapped.prefs.BookmarksStorage;
import ru.pelraro.tapped.prefs.CategoriesStorage;
import ru.pelraro.tapped.retrofit.MailRuFeed;
import ru.pelraro.tapped.retrofit.WebLogger;
import ru.pelraro.tapped.retrofit.enums.Preset;
import ru.pelraro.tapped.retrofit.model.BaseResponse;
import ru.pelraro.tapped.retrofit.model.Document;
import ru.pelraro.tapped.retrofit.model.FeedResponse;
import ru.pelraro.tapped.retrofit.model.Source;
import ru.pelraro.tapped.widget.ViewInOutListView;

import unnamed.FavoritesDao;
import unnamed.HistoryListAdapter;
import unnamed.IconBuilder;
import unnamed.BitmapUtils;
import unnamed.ScreenInfo;
import unnamed.FaviconCache;
import unnamed.ImageLoader;

/**
 * Serves as the feed list's scroll listener, but only after the first successful page, and as the
 * favorites grid's item-menu listener.
 */
public class FavoritedActivity extends ActionBarActivity implements AbsListView.OnScrollListener, HistoryListAdapter.OnItemClickListener {

    /**
     * Each of the two row containers holds one inflated empty_list_row_template, which is rebuilt
     * on a configuration change.
     */
    LinearLayout leftContainer;
    LinearLayout rightContainer;
    /**
     * Footer shown at the end of the feed only while more pages are expected.
     */
    View footerView;
    ViewInOutListView feedList;
    FeedAdapter feedAdapter;
    /**
     * Shared by reference with FeedAdapter and changed in place, so the adapter sees every change;
     * it is also returned to the caller in finishWithResult.
     */
    ArrayList<Document> documents;
    GridView favoritesGrid;
    HistoryListAdapter favoritesAdapter;
    FavoritesDao favoritesStorage;
    /**
     * Backs favoritesAdapter; it is refilled in place with clear/addAll rather than reassigned, so
     * the adapter keeps pointing at the live list.
     */
    ArrayList<FavoritesDao.FavoriteEntry> favorites;

    private View progressView;
    private SwipeRefreshLayout refreshLayout;
    private SwipeRefreshLayout emptyRefreshLayout;

    private PagerSlidingTabStrip tabStrip;
    private ViewPager viewPager;
    private TabPagerAdapter pagerAdapter;

    /**
     * Used to pick the Preset sent with every feed request.
     */
    private ScreenInfo.DisplaySize screenInfo;
    /**
     * How many items before the end of the list trigger the next page request in onScroll.
     */
    private final int pageSize = 5;
    /**
     * Selects the empty-state message: error text when the last load failed, plain pull hint
     * otherwise.
     */
    private boolean loadFailed = false;

    /**
     * Source lookup by id, shared with FeedAdapter; entries only accumulate across pages and
     * refreshes.
     */
    Map<Long, Source> sourcesById = new HashMap<>();

    /**
     * Index into favorites set by onItemMenuClick and read later by the remove, edit and shortcut
     * actions, possibly from async callbacks.
     */
    int selectedPosition = 0;

    public FavoritedActivity() {
        super(R.layout.activity_favorited);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The views must be looked up before the BookmarksStorage update at the end of this
        // method, because its listener touches progressView, the refresh layouts and feedList.
        super.onCreate(savedInstanceState);
        setActionBarTitle(getString(R.string.menu_favorited));

        // Overflow menu whose only handled action clears every favorite after a confirmation.
        setMenuButtonListener(new View.OnClickListener() {

            @Override
            public void onClick(View anchor) {

                PopupMenu popup = new PopupMenu(FavoritedActivity.this, anchor);
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
                        switch (item.getItemId()) {
                            case R.id.favorited_clear:
                                // confirmClear wipes the stored favorites when the user answers
                                // yes; this callback then empties the in-memory list to match.
                                FavoritedActivity.confirmClear(FavoritedActivity.this, favoritesStorage, new ConfirmListener() {
                                    @Override
                                    public void onConfirmed() {
                                        favorites.clear();
                                        // Right after clear() the list is empty, so this hides the
                                        // grid.
                                        if (favorites.size() > 0) {
                                            favoritesGrid.setVisibility(View.VISIBLE);
                                        } else {
                                            favoritesGrid.setVisibility(View.GONE);
                                        }
                                        favoritesAdapter.notifyDataSetChanged();
                                    }
                                });
                                return true;
                            default:
                                return false;
                        }
                    }
                });
                popup.getMenuInflater().inflate(R.menu.favorites_overflow, popup.getMenu());
                // Clearing is disabled when there is nothing to clear; this must happen after
                // inflate and before show.
                popup.getMenu().findItem(R.id.favorited_clear).setEnabled(favorites.size() > 0);
                popup.show();
            }
        });

        screenInfo = ScreenInfo.getDisplaySize(this);

        footerView = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.extrude_footer, null);

        // Two refresh layouts share one refresh listener: one wraps the feed list, the other the
        // empty-state message, and applyFeed makes exactly one of them visible.
        refreshLayout = (SwipeRefreshLayout)findViewById(R.id.feedContainer);
        emptyRefreshLayout = (SwipeRefreshLayout)findViewById(R.id.emptyFeedContainer);


        tabStrip = (PagerSlidingTabStrip)findViewById(R.id.tabs);
        // Tabs stretch to split the strip's width evenly.
        tabStrip.setShouldExpand(true);
        tabStrip.setIndicatorColor(getResources().getColor(R.color.amigo_orange_full));
        viewPager = (ViewPager)findViewById(R.id.pager);
        pagerAdapter = new TabPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        tabStrip.setViewPager(viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                Log.d("VIEWPAGER", "onPageScrolled "+position+" "+positionOffset);
            }

            @Override
            public void onPageSelected(int position) {
                // view-in/out events are only tracked while the feed tab is shown
                if (position == 1) {
                    feedList.setViewInOutListener(viewInOutListener);
                } else {
                    // Before detaching, every visible row is reported as viewed out, so leaving
                    // the feed tab closes their view periods.
                    feedList.sendAllViewOut();
                    feedList.setViewInOutListener(null);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                Log.d("VIEWPAGER", "onPageScrollStateChanged "+state);
            }
        });

        // Spinner shown until the first feed response or error arrives.
        progressView = findViewById(R.id.loadView);

        leftContainer = (LinearLayout)findViewById(R.id.favoritesRow);
        rightContainer = (LinearLayout)findViewById(R.id.emptyRow);

        LayoutInflater inflater = LayoutInflater.from(FavoritedActivity.this);
        // Two separate inflations are needed because one view can have only one parent.
        View leftView = inflater.inflate(R.layout.empty_list_row_template, null);
        View rightView = inflater.inflate(R.layout.empty_list_row_template, null);


        leftContainer.addView(leftView);
        rightContainer.addView(rightView);



        favoritesGrid = (GridView)findViewById(R.id.favoritesGrid);
        favoritesStorage = new FavoritesDao(this);
        // The DAO must be opened before reading; it stays open until onDestroy closes it.
        favoritesStorage.open();
        favorites = favoritesStorage.getAllFavorites();
        if (favorites.size() > 0) {
            favoritesGrid.setVisibility(View.VISIBLE);
        } else {
            favoritesGrid.setVisibility(View.GONE);
        }
        // The adapter receives the favorites list itself, so later in-place edits followed by
        // notifyDataSetChanged update the grid.
        favoritesAdapter = new HistoryListAdapter(this, favorites);
        favoritesGrid.setAdapter(favoritesAdapter);
        favoritesGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The chosen URL goes back under "favorited_url"; finishWithResult also attaches
                // the documents list, and two analytics events record the open.
                Intent result = new Intent();
                result.putExtra("favorited_url", favorites.get(position).getUrl());
                getTracker().sendFlurryFavoritedOpen(favorites.get(position).getUrl());
                getTracker().sendGaFavoritedOpen(favorites.get(position).getUrl());
                finishWithResult(result);
            }
        });
        // Routes each grid item's menu button to onItemMenuClick.
        favoritesAdapter.setListener(this);

        feedList = (ViewInOutListView) findViewById(R.id.feedList);
        // A fresh map is created before FeedAdapter takes its reference, so both work on the same
        // instance from here on.
        sourcesById = new HashMap<>();
        documents = new ArrayList<>();
        // Feed taps return the document URL the same way as favorites, but without the analytics
        // events.
        feedAdapter = new FeedAdapter(this, documents, sourcesById, new FeedAdapter.OnItemClick() {
            @Override
            public void onItemClick(int position) {
                Intent result = new Intent();
                result.putExtra("favorited_url", feedAdapter.getItem(position).getUrl());
                finishWithResult(result);
            }
        });

        // a footer added before setAdapter lets it be added and removed later on
        feedList.addFooterView(footerView);

        feedList.setAdapter(feedAdapter);

        // Removed straight away; applyFeed attaches it again once a page shows that more may
        // follow.
        feedList.removeFooterView(footerView);

        // Pull-to-refresh on either layout runs the whole load again, from the bookmarks update
        // through a fresh first page that replaces the list.
        SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                BookmarksStorage.getInstance().update(bookmarksListener);
            }
        };
        refreshLayout.setOnRefreshListener(refreshListener);
        emptyRefreshLayout.setOnRefreshListener(refreshListener);

        // Until the first result arrives, both content layouts are hidden and only the spinner
        // shows.
        refreshLayout.setVisibility(View.GONE);
        emptyRefreshLayout.setVisibility(View.GONE);
        progressView.setVisibility(View.VISIBLE);

        BookmarksStorage.getInstance().update(bookmarksListener);
    }

    /**
     * The isNovelty flag is ignored: any completed update fetches the first page. Both error paths
     * hide the spinner, set loadFailed, call applyFeed(null, null) so the empty view shows the
     * error text, and show a retry message.
     */
    BookmarksStorage.UpdateListener bookmarksListener = new BookmarksStorage.UpdateListener() {
        @Override
        public void onUpdated(boolean isNovelty) {
            MailRuFeed.getInstance().getNewBookmarks(Preset.getPresetForScreenSize(screenInfo), new MailRuFeed.Callback() {
                @Override
                public void onSuccess(BaseResponse response) {
                    // Feed requests answer with a FeedResponse, so the base response is cast to
                    // it.
                    handleFeed((FeedResponse)response);
                }

                public void handleFeed(FeedResponse response) {
                    progressView.setVisibility(View.GONE);
                    loadFailed = false;
                    // loadFailed is reset before applyFeed so an empty but successful result shows
                    // the plain hint.
                    applyFeed(response.getFeed(), response.getSources());
                }

                @Override
                public void onError(BaseResponse response) {
                    progressView.setVisibility(View.GONE);
                    loadFailed = true;
                    applyFeed(null, null);
                    showErrorMessage();
                }
            });
        }

        @Override
        public void onError() {
            progressView.setVisibility(View.GONE);
            loadFailed = true;
            applyFeed(null, null);
            showErrorMessage();
        }
    };



    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {

    }

    /**
     * loadingMore is true while a next-page request is in flight; hasMore turns false when a page
     * is short or a request fails.
     */
    private boolean loadingMore = false;
    private boolean hasMore = true;

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // With 20 items loaded and pageSize 5, a request fires once firstVisibleItem +
        // visibleItemCount reaches 15, for example first 10 and 5 visible. Categories must be
        // loaded and the list non-empty.
        if (!loadingMore && hasMore && CategoriesStorage.getInstance().getCategories() != null && totalItemCount != 0 && (totalItemCount-pageSize) <= (firstVisibleItem + visibleItemCount)) {
            loadingMore = true;
            // hasMore is dropped at once so further scroll events can't start a second request;
            // appendFeed sets both flags again.
            hasMore = false;
            MailRuFeed.getInstance().getNextBookmarks(Preset.getPresetForScreenSize(screenInfo), new MailRuFeed.Callback() {
                @Override
                public void onSuccess(BaseResponse response) {
                    handleFeed((FeedResponse)response);
                }

                public void handleFeed(FeedResponse response) {
                    appendFeed(response.getFeed(), response.getSources());
                }

                @Override
                public void onError(BaseResponse response) {
                    // A failed page calls appendFeed(null, null): paging stops, the footer goes
                    // away and loadingMore is reset.
                    appendFeed(null, null);
                    showErrorMessage();
                }
            });
        }
    }

    /**
     * Replaces the feed with a first page. If either list is null it counts as a failure: the
     * current documents stay and paging stops. A page of fewer than 10 documents, for example 7,
     * also ends paging and removes the footer.
     */
    public void applyFeed(ArrayList<Document> additionalDocuments, ArrayList<Source> additionalSources) {
        if (additionalDocuments != null && additionalSources != null) {
            registerSources(additionalSources);
            hasMore = true;
            documents.clear();
            documents.addAll(additionalDocuments);
            // Pagination is only armed after a successful first page, so onScroll can't request
            // more before one has loaded.
            feedList.setOnScrollListener(this);
            if (additionalDocuments.size() < 10) hasMore = false;
        } else {
            hasMore = false;
        }
        if (documents != null && documents.size() > 0) {
            refreshLayout.setVisibility(View.VISIBLE);
            emptyRefreshLayout.setVisibility(View.GONE);

            if (hasMore) {
                // Removing first keeps at most one copy of the footer attached across repeated
                // refreshes.
                feedList.removeFooterView(footerView);
                feedList.addFooterView(footerView);
            } else {
                feedList.removeFooterView(footerView);
            }
        } else {
            refreshLayout.setVisibility(View.GONE);
            emptyRefreshLayout.setVisibility(View.VISIBLE);
            // The empty message lives inside emptyRefreshLayout, so it is looked up there.
            TextView emptyText = (TextView)emptyRefreshLayout.findViewById(R.id.emtyText);
            if (loadFailed) {
                emptyText.setText(R.string.empty_pull_error);
            } else {
                emptyText.setText(R.string.empty_pull);
            }
        }
        // Stops the spinner on both layouts, since either one may have started the refresh.
        refreshLayout.setRefreshing(false);
        emptyRefreshLayout.setRefreshing(false);
        feedAdapter.notifyDataSetChanged();
    }

    /**
     * Adds a further page to the current documents without clearing them. The same short-page rule
     * of under 10 documents applies. loadingMore is reset on every path so a later scroll can ask
     * again.
     */
    public void appendFeed(ArrayList<Document> additionalDocuments, ArrayList<Source> additionalSources) {
        if (additionalDocuments != null && additionalSources != null) {
            registerSources(additionalSources);
            hasMore = true;
            documents.addAll(additionalDocuments);
            if (additionalDocuments.size() < 10) hasMore = false;
        } else {
            hasMore = false;
        }
        // When more pages are expected, the footer already attached by applyFeed stays in place.
        if (!hasMore) feedList.removeFooterView(footerView);

        loadingMore = false;
        feedAdapter.notifyDataSetChanged();
    }

    public void showErrorMessage() {
        UndoBarController.show(this, ThisApplication.instance.getResources().getString(R.string.errorTryAgain));
    }

    /**
     * Logs VIEW_IN and VIEW_OUT events through DaoSessionSingleton for the feed document at each
     * position. It is attached only while the feed tab (page 1) is selected and the activity is
     * resumed.
     */
    public ViewInOutListView.OnViewInOutListener viewInOutListener = new ViewInOutListView.OnViewInOutListener() {
        @Override
        public void onViewIn(int position, boolean multiple) {
            Log.d("VIEW_INOUT_FAVORITED", "VIEW_IN "+position);
            DaoSessionSingleton.getInstance().saveEvent(WebLogger.EventAction.VIEW_IN, feedAdapter.getItem(position));
        }

        @Override
        public void onViewOut(int position, boolean multiple, boolean reachHit) {
            Log.d("VIEW_INOUT_FAVORITED", "VIEW_OUT "+position);
            DaoSessionSingleton.getInstance().saveEvent(WebLogger.EventAction.VIEW_OUT, feedAdapter.getItem(position));
        }

        @Override
        public boolean onScreen(int position, View view) {
            // The on-screen check is delegated to FeedAdapter using the list and the row view.
            return FeedAdapter.isOnScreen(feedList, view);
        }
    };

    @Override
    protected void onResume() {
        super.onResume();

        // Restores the tracking state from the current tab, since onPause always detaches the
        // listener.
        if (viewPager.getCurrentItem() == 1) {
            feedList.setViewInOutListener(viewInOutListener);
        } else {
            feedList.setViewInOutListener(null);
        }
    }

    @Override
    protected void onPause() {
        // Open view-ins are closed before pausing, in the same way as when the user switches tabs.
        feedList.sendAllViewOut();
        feedList.setViewInOutListener(null);
        super.onPause();

    }

    /**
     * A source whose id is already present replaces the earlier entry.
     */
    public void registerSources(ArrayList<Source> sources) {
        for (Source s : sources) {
            sourcesById.put(s.getId(), s);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Sends the screen event on every start, including returns from other activities.
        getTracker().sendScreenFavorited();
    }

    /**
     * Both row templates are inflated again so they pick up resources for the new configuration.
     * The empty-state text is read before the right row is replaced and written back after, so the
     * message chosen by applyFeed, error or plain, survives.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        LayoutInflater inflater = LayoutInflater.from(FavoritedActivity.this);
        View leftView = inflater.inflate(R.layout.empty_list_row_template, null);

        leftContainer.removeAllViews();
        leftContainer.addView(leftView);

        String text = ((TextView)emptyRefreshLayout.findViewById(R.id.emtyText)).getText().toString();

        View rightView = inflater.inflate(R.layout.empty_list_row_template, null);

        rightContainer.removeAllViews();
        rightContainer.addView(rightView);

        ((TextView)emptyRefreshLayout.findViewById(R.id.emtyText)).setText(text);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the DAO opened in onCreate.
        favoritesStorage.close();
    }

    /**
     * Deletes the favorite at selectedPosition from storage, the image cache and the in-memory
     * list, in that order. It then shows an undo bar whose token holds the title, URL and an
     * optional PNG of the screenshot. Undo adds the entry back through storage and reloads the
     * whole list, so its place comes from storage order, not its old index.
     */
    public void removeFavorite(Bitmap screenshot) {
        favoritesStorage.removeFavorite(favorites.get(selectedPosition).getUrl());
        ImageLoader.getInstance().removeImage(favorites.get(selectedPosition).getUrl(), null);
        final FavoritesDao.FavoriteEntry entry = favorites.remove(selectedPosition);

        // everything needed to restore the entry on undo
        Bundle b = new Bundle();
        b.putString("title", entry.getTitle());
        b.putString("url", entry.getUrl());
        if (screenshot != null) {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // PNG is lossless, so the quality argument of 100 has no effect.
            screenshot.compress(Bitmap.CompressFormat.PNG, 100, stream);
            byte[] imageBytes = stream.toByteArray();
            b.putByteArray("screenshot", imageBytes);
        } else {
            b.putByteArray("screenshot", null);
        }

        new UndoBarController.UndoBar(this)
                .message(getResources().getString(R.string.favorite_removed))
                .token(b)
                .style(new UndoBarStyle(R.drawable.ic_stub_light, R.string.undo))
                .listener(new UndoBarController.UndoListener() {
                    @Override
                    public void onUndo(Parcelable parcelable) {
                        // The undo bar hands back the token Bundle built above as a Parcelable.
                        Bundle data = (Bundle)parcelable;
                        String title = data.getString("title");
                        String url = data.getString("url");
                        favoritesStorage.addFavorite(url, title);
                        favorites.clear();
                        // Reloads from storage instead of reinserting locally, so the list matches
                        // whatever the DAO now holds.
                        favorites.addAll(favoritesStorage.getAllFavorites());
                        if (favorites.size() > 0) {
                            favoritesGrid.setVisibility(View.VISIBLE);
                        } else {
                            favoritesGrid.setVisibility(View.GONE);
                        }
                        // When no screenshot was saved or decoding gives null, the grid refreshes
                        // right away.
                        Bitmap screenshot = BitmapUtils.decodeBytes(data.getByteArray("screenshot"));
                        if (screenshot != null) {
                            // The screenshot is stored under the url before the grid refreshes, so
                            // the restored tile shows the image without loading it again. The
                            // refresh waits until the save completes.
                            ImageLoader.getInstance().saveImage(url, screenshot, new ImageLoader.ImageLoadCallback() {
                                @Override
                                public void onLoaded() {
                                    favoritesAdapter.notifyDataSetChanged();
                                }
                            });
                        } else {
                            favoritesAdapter.notifyDataSetChanged();
                        }

                    }
                }).show();
        // Hides the grid when the removal emptied the list.
        if (favorites.size() > 0) {
            favoritesGrid.setVisibility(View.VISIBLE);
        } else {
            favoritesGrid.setVisibility(View.GONE);
        }
        favoritesAdapter.notifyDataSetChanged();
    }

    /**
     * Remembers which favorite the menu belongs to, then shows the remove, edit and add-to-home
     * actions for it.
     */
    @Override
    public void onItemMenuClick(View v, int position) {
        this.selectedPosition = position;

        final PopupMenu popup = new PopupMenu(this, v);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
                switch (item.getItemId()) {
                    case R.id.favorite_remove:
                        popup.dismiss();
                        // The current screenshot is loaded first so the undo can restore it.
                        // Success passes the bitmap and failure passes null, while a cancelled
                        // load leaves the favorite in place.
                        ImageLoader.getInstance().load(favorites.get(selectedPosition).getUrl(), new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String url, View view) {
                            }

                            @Override
                            public void onLoadingFailed(String url, View view, FailReason failReason) {
                                removeFavorite(null);
                            }

                            @Override
                            public void onLoadingComplete(String url, View view, Bitmap loadedImage) {
                                removeFavorite(loadedImage);
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {
                            }
                        });
                        return true;
                    case R.id.favorite_edit:
                        popup.dismiss();
                        Intent editFavorite = new Intent(FavoritedActivity.this, AddToFavoritedActivity.class);
                        editFavorite.putExtra("url", favorites.get(selectedPosition).getUrl());
                        // Request code 45 is matched in onActivityResult to reload the list after
                        // an edit.
                        startActivityForResult(editFavorite, 45);
                        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
                        return true;
                    case R.id.favorite_add_to_home:
                        addHomeShortcut();

                        popup.dismiss();
                        return true;
                    default:
                        return false;
                }
            }
        });
        popup.getMenuInflater().inflate(R.menu.favorites_footer, popup.getMenu());
        popup.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an edit that returns RESULT_OK reloads the favorites from storage and shows a
        // confirmation; other results change nothing.
        if (requestCode == 45) {
            if (resultCode == RESULT_OK) {
                favorites.clear();
                favorites.addAll(favoritesStorage.getAllFavorites());
                favoritesAdapter.notifyDataSetChanged();

                UndoBarController.show(this, getResources().getString(R.string.favorite_edited));
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Shows a dialog that can't be cancelled. Yes clears every stored favorite and then calls the
     * listener, if one is given; no just dismisses. Any exception from show() is printed and
     * swallowed, so then no dialog appears and nothing is cleared.
     */
    public static void confirmClear(Context context, final FavoritesDao favorites, final ConfirmListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(context.getResources().getString(R.string.favorite_remove_confirm)
        )
                .setCancelable(false)
                .setPositiveButton(context.getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        favorites.clearFavorites();
                        if (listener != null) listener.onConfirmed();
                    }
                })
                .setNegativeButton(context.getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        try {
            builder.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the shortcut for the selected favorite, then broadcasts the install request and shows
     * a message. The callback reads favorites.get(selectedPosition) again when it runs, which may
     * be after the icon has loaded.
     */
    private void addHomeShortcut() {
        createShortcut(this, favorites.get(selectedPosition).getUrl(), favorites.get(selectedPosition).getTitle(), favorites.get(selectedPosition).getFaviconHash(), new ShortcutListener() {
            @Override
            public void onShortcutReady(Intent intent) {
                sendInstallShortcut(FavoritedActivity.this, intent, favorites.get(selectedPosition).getTitle());
                UndoBarController.show(FavoritedActivity.this, String.format(FavoritedActivity.this.getResources().getString(R.string.favorite_added_to_home), favorites.get(selectedPosition).getTitle()));
            }
        });

    }

    public interface ShortcutListener {
        void onShortcutReady(Intent shortcut);
    }

    /**
     * The shortcut opens LauncherActivity with the favorite's URL as its data. On GINGERBREAD and
     * later the icon is the favicon, or the stub on failure, tinted by its dominant colour. Older
     * versions use the app icon resource. Analytics are sent on the favicon and old-version paths
     * but not on the stub path. A cancelled load never calls the listener.
     */
    public static void createShortcut(final BaseActivity activity, final String url, String title, int faviconHash, final ShortcutListener listener) {
        Intent shortcutIntent = new Intent(activity, LauncherActivity.class);
        shortcutIntent.setData(Uri.parse(url));

        final Intent intent = new Intent();
        intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, title);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            // the icon is built from the site's favicon, or from the stub icon when it can't be loaded
            FaviconCache.getInstance().loadIcon(faviconHash, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    // The stub is decoded from resources and then goes through the same colouring
                    // as a real favicon.
                    Bitmap newIcon = BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_stub);
                    int bitmapColor = BitmapUtils.dominantColor(newIcon);

                    intent.putExtra(Intent.EXTRA_SHORTCUT_ICON, IconBuilder.createColoredIcon(bitmapColor, newIcon));
                    listener.onShortcutReady(intent);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap originalIcon) {
                    int bitmapColor = BitmapUtils.dominantColor(originalIcon);

                    intent.putExtra(Intent.EXTRA_SHORTCUT_ICON, IconBuilder.createColoredIcon(bitmapColor, originalIcon));
                    activity.getTracker().sendFlurryInstallShortcut(url);
                    activity.getTracker().sendGaFavoritedShortcut(url);
                    listener.onShortcutReady(intent);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                }
            });
        } else {
            // Older platforms get a resource reference instead of a bitmap icon.
            intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(activity, R.drawable.icon));
            activity.getTracker().sendFlurryInstallShortcut(url);
            activity.getTracker().sendGaFavoritedShortcut(url);
            listener.onShortcutReady(intent);
        }
    }

    /**
     * Sets the launcher's install-shortcut action on the prepared intent and broadcasts it.
     */
    public static void sendInstallShortcut(Activity context, Intent intent, String txt) {
        intent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
        context.sendBroadcast(intent);

    }

    public interface ConfirmListener {
        void onConfirmed();
    }

    /**
     * Back counts as a normal finish, so the caller still gets RESULT_OK and the documents list.
     */
    @Override
    public void onBackPressed() {
        finishWithResult(new Intent());
    }

    /**
     * Calls the superclass onBackPressed directly to finish; calling this class's override would
     * lead back here. Documents go under "favorited_data" next to any URL already in the intent.
     */
    public void finishWithResult(Intent intent) {
        if (documents != null) {
            intent.putExtra("favorited_data", documents);
        }
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }

    /**
     * Its pages are views that already exist in the activity layout: instantiateItem finds them by
     * id rather than creating them. The two titles set the page count at two.
     */
    public class TabPagerAdapter extends PagerAdapter {

        private final String[] titles = new String[] { ThisApplication.instance.getResources().getString(R.string.title_bookmarks), ThisApplication.instance.getResources().getString(R.string.bookmarks_feed_fragment_name) };

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public Object instantiateItem(android.view.ViewGroup container, int position) {
            // Only positions 0 and 1 occur, because getCount returns the two titles.
            int id = 0;
            switch (position) {
                case 0:
                    id = R.id.tabFavoritesLayout;
                    break;
                case 1:
                    id = R.id.tabBookmarksFeedLayout;
                    break;
            }
            return findViewById(id);
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Matches by identity, since instantiateItem returns the page view itself as the key.
            return view == (View) object;
        }
    }
}
