/*
 * Shows stored browsing history in a paged sticky-header list, where the user can pick an entry,
 * swipe entries away or clear everything. onCreate opens the HistoryDao and loads the first page
 * of up to pageSize rows plus the total row count. LoadMoreTask appends later pages from the
 * footer button, while onDismissed and the clear dialog remove rows and add to removedCount.
 * totalCount minus removedCount is the number of rows still stored, and the visibility and footer
 * decisions compare the loaded list against it. The DAO stays open from onCreate to onDestroy, and
 * items is the list the adapter shows, so each change to it is followed by notifyDataSetChanged.
 */
package ru.pelraro.amigo.history;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.PopupMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import java.util.ArrayList;

import ru.pelraro.amigo.R;
import ru.pelraro.amigo.base.ActionBarActivity;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import unnamed.BookmarkHistoryAdapter;
import unnamed.HistoryDao;
import unnamed.SwipeDismissTouchListener;

public class HistoryActivity extends ActionBarActivity implements BookmarkHistoryAdapter.OnItemActionListener, SwipeDismissTouchListener.DismissCallback {

    /**
     * Row count read once in onCreate; later deletions are tracked in removedCount instead of
     * counting again.
     */
    int totalCount;
    LinearLayout container;
    StickyListHeadersListView listView;
    View footerView;
    Button loadMoreButton;
    ProgressBar progressBar;
    BookmarkHistoryAdapter adapter;
    HistoryDao historyManager;
    ArrayList<HistoryDao.HistoryEntry> items;

    /**
     * Zero-based index of the last page loaded. With no deletions, the offset of page n is
     * n * pageSize, so page 1 starts at row 100.
     */
    int page = 0;
    int pageSize = 100;
    /**
     * Rows deleted since onCreate, by swipe or by clearing; subtracted from totalCount to give the
     * rows still stored.
     */
    int removedCount = 0;

    SwipeDismissTouchListener swipeHelper;

    public HistoryActivity() {
        super(R.layout.activity_history);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setActionBarTitle(getString(R.string.history));
        setMenuButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PopupMenu moreMenu = new PopupMenu(HistoryActivity.this, view);
                moreMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
                        switch (item.getItemId()) {
                            case R.id.menu_clear_history:
                                showClearDialog(HistoryActivity.this, historyManager, new OnDialogConfirmed() {
                                    @Override
                                    public void onConfirmed() {
                                        // Only the rows loaded so far are added to removedCount;
                                        // the list is hidden directly here rather than through the
                                        // totalCount check.
                                        removedCount += items.size();
                                        items.clear();
                                        listView.setVisibility(View.GONE);
                                        adapter.notifyDataSetChanged();
                                    }
                                });
                                return true;
                        }
                        return false;
                    }
                });
                moreMenu.getMenuInflater().inflate(R.menu.history_activity_context_menu, moreMenu.getMenu());
                // Clearing is offered only while at least one entry is loaded.
                moreMenu.getMenu().findItem(R.id.menu_clear_history).setEnabled(items.size() > 0);
                moreMenu.show();
            }
        });

        container = (LinearLayout)findViewById(R.id.container);
        View noHistoryView = LayoutInflater.from(this).inflate(R.layout.view_no_history, null);
        container.addView(noHistoryView);

        listView = (StickyListHeadersListView) findViewById(R.id.list);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // Positions at or past the loaded entries, such as the footer row, return nothing
                // and leave the activity open.
                if (position >= items.size()) {
                    return;
                }
                intent.putExtra("history_url", items.get(position).getUrl());
                // The chosen URL goes back to the caller under "history_url"; onBackPressed then
                // finishes the activity so the result is delivered.
                setResult(RESULT_OK, intent);
                getTracker().sendFlurryHistoryOpen(items.get(position).getUrl());
                getTracker().sendGaHistoryOpen(items.get(position).getUrl());
                onBackPressed();
            }
        });

        historyManager = new HistoryDao(this);
        // Opened before the first query and closed in onDestroy.
        historyManager.open();

        // page is 0 here, so the first query reads rows 0 to 99.
        items = historyManager.getHistoryPage(pageSize, page * pageSize);
        totalCount = historyManager.countHistory();

        footerView = getLayoutInflater().inflate(R.layout.history_footer, null);
        loadMoreButton = (Button) footerView.findViewById(R.id.load_more);
        loadMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new LoadMoreTask().execute();
            }
        });
        progressBar = (ProgressBar) footerView.findViewById(R.id.progress);

        // Example: with 250 stored rows and 100 loaded, the footer with the load-more button is
        // added; with 80 stored rows all fit and no footer is added.
        if (items.size() < (totalCount - removedCount)) {
            listView.addFooterView(footerView);
        }

        // The list is shown only while stored rows remain.
        if (totalCount - removedCount > 0) {
            listView.setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.GONE);
        }

        adapter = new BookmarkHistoryAdapter(this, items, this);
        listView.setAdapter(adapter);

        // Swipes on the inner list of the sticky-header view end in onDismissed, with this
        // activity as the callback.
        swipeHelper = new SwipeDismissTouchListener(listView.getWrappedList(), this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Inflated again so the empty-state view uses the resources of the new configuration; the
        // old one is removed first so only one stays.
        View noHistoryView = LayoutInflater.from(this).inflate(R.layout.view_no_history, null);
        container.removeAllViews();
        container.addView(noHistoryView);
    }

    @Override
    public void onStart() {
        super.onStart();
        getTracker().sendScreenHistory();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        historyManager.close();
    }

    @Override
    public void onItemAction(View anchorView, int position) {
        // A row's action button runs the same dismiss animation as a swipe, so the deletion goes
        // through onDismissed.
        swipeHelper.animateDismiss(anchorView, position, true);
    }

    @Override
    public void onDismissed(ListView wrappedList, int[] reverseSortedPositions) {
        // Positions arrive highest first, so removing one never shifts the indices still to come;
        // for example, [7, 3] removes index 7, and index 3 then still names the same entry.
        for (int position : reverseSortedPositions) {
            HistoryDao.HistoryEntry entry = items.remove(position);
            // Each entry is deleted in the database by id on its own background task; the list has
            // already dropped it.
            RemoveEntryTask task = new RemoveEntryTask(entry.getId());
            task.execute();
            removedCount++;
        }

        if (totalCount - removedCount > 0) {
            listView.setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.GONE);
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * Deletes one history row off the main thread; its field holds the entry id passed in by
     * onDismissed.
     */
    class RemoveEntryTask extends AsyncTask<Void, Void, Void> {
        int position;
        public RemoveEntryTask(int position) {
            super();
            this.position = position;
        }

        @Override
        protected Void doInBackground(Void... params) {
            historyManager.deleteHistory(position);
            return null;
        }
    }

    class LoadMoreTask extends AsyncTask<Void, Void, Void> {
        int offset;
        ArrayList<HistoryDao.HistoryEntry> loaded;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Taken on the main thread before the background step, from the list after any
            // deletions, so it equals the rows loaded and still stored.
            offset = items.size();

            // The button is swapped for the progress bar, so it can't be pressed again while this
            // page loads.
            loadMoreButton.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The offset is the number of rows loaded and still stored, so deleted rows do not
            // shift later rows out of reach.
            page++;
            loaded = historyManager.getHistoryPage(pageSize, offset);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // Runs on the main thread, so the list the adapter reads changes only here and in
            // other UI callbacks.
            items.addAll(loaded);
            adapter.notifyDataSetChanged();

            loadMoreButton.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);

            // Example: 250 stored and 3 deleted leaves 247; after the list holds 100, 200 and then
            // 247 entries, the footer is removed.
            if (items.size() >= totalCount - removedCount) {
                listView.removeFooterView(footerView);
            }
        }
    }

    /**
     * Asks for confirmation before clearing; the dialog can't be cancelled from outside, only
     * closed by one of its two buttons. The positive button clears the table through the DAO and
     * then calls listener if one was given; the negative button just cancels.
     */
    public static void showClearDialog(Context context, final HistoryDao historyDao, final OnDialogConfirmed listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(
                context.getResources().getString(R.string.are_you_sure_clear_history))
                .setCancelable(false)
                .setPositiveButton(context.getResources().getString(R.string.clear_history),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                historyDao.clearHistory();
                                if (listener != null) {
                                    listener.onConfirmed();
                                }
                            }
                        })
                .setNegativeButton(context.getResources().getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
        // Any exception from showing the dialog is printed and dropped, so the caller carries on
        // with nothing cleared.
        try {
            builder.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Called from the positive button's click, after clearHistory has returned.
     */
    public interface OnDialogConfirmed {
        void onConfirmed();
    }
}
