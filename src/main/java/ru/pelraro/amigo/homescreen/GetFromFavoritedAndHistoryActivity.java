package ru.pelraro.amigo.homescreen;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;

import ru.pelraro.amigo.R;
import ru.pelraro.amigo.base.ActionBarActivity;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import unnamed.FavoritesDao;
import unnamed.HistoryDao;
import unnamed.MixedListAdapter;
import unnamed.SiteCatalog;

/**
 * Picks a site for a start page slot from the favourites, the recent history and the catalog of
 * popular sites, one section each. Tapping a row returns its URL as the "url" result together
 * with the "position" extra the screen was started with; back returns RESULT_CANCELED.
 */
public class GetFromFavoritedAndHistoryActivity extends ActionBarActivity {

    StickyListHeadersListView listView;
    MixedListAdapter adapter;
    ArrayList<MixedItem> items;

    /**
     * The slot being edited, handed back unchanged with the result.
     */
    int position;
    /**
     * Only the newest history rows are offered.
     */
    int historySize = 20;

    public GetFromFavoritedAndHistoryActivity() {
        super(R.layout.activity_get_from_favorited_and_history);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setActionBarTitle(getString(R.string.get_from_favorited_and_history_title));

        position = getIntent().getIntExtra("position", -1);

        // The sections follow the type order 0, 1, 2, so each header is shown once.
        items = new ArrayList<MixedItem>();

        FavoritesDao favoritesDao = new FavoritesDao(this);
        favoritesDao.open();
        for (FavoritesDao.FavoriteEntry favorite : favoritesDao.getAllFavorites()) {
            items.add(new MixedItem(0, favorite));
        }
        favoritesDao.close();

        HistoryDao historyDao = new HistoryDao(this);
        historyDao.open();
        for (HistoryDao.HistoryEntry history : historyDao.getHistoryPage(historySize, 0)) {
            items.add(new MixedItem(1, history));
        }
        historyDao.close();

        for (SiteCatalog.Site site : SiteCatalog.getInstance().getSites()) {
            items.add(new MixedItem(2, site));
        }

        listView = (StickyListHeadersListView) findViewById(R.id.list);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MixedItem item = items.get(position);
                String url = null;
                switch (item.getType()) {
                    case 0:
                        url = ((FavoritesDao.FavoriteEntry) item.getPayload()).getUrl();
                        getTracker().sendFlurryQuickAccessFavorited();
                        getTracker().sendGaQuickAccessFavorited();
                        break;
                    case 1:
                        url = ((HistoryDao.HistoryEntry) item.getPayload()).getUrl();
                        getTracker().sendFlurryQuickAccessHistory();
                        getTracker().sendGaQuickAccessHistory();
                        break;
                    case 2:
                        url = ((SiteCatalog.Site) item.getPayload()).getUrl();
                        getTracker().sendFlurryQuickAccessRecommended();
                        getTracker().sendGaQuickAccessRecommended();
                        break;
                }

                Intent intent = new Intent();
                intent.putExtra("url", url);
                intent.putExtra("position", GetFromFavoritedAndHistoryActivity.this.position);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        adapter = new MixedListAdapter(this, items);
        listView.setAdapter(adapter);
    }

    /**
     * One row of the list: the type picks the section and the class of the payload, 0 a
     * FavoritesDao.FavoriteEntry, 1 a HistoryDao.HistoryEntry, 2 a SiteCatalog.Site.
     */
    public static class MixedItem {
        private int type;
        private Object payload;

        public MixedItem(int type, Object payload) {
            this.type = type;
            this.payload = payload;
        }

        public int getType() {
            return type;
        }

        public Object getPayload() {
            return payload;
        }
    }
}
