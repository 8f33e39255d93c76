/*
 * Shows the stored geolocation permissions in two pager tabs, one for allowed sites and one for
 * denied sites. onCreate opens the PermissionTable, splits its rows by isAllowed into two
 * in-memory lists, and then builds list adapters directly over those lists. A row can be removed
 * by swipe or by its button; both routes end in removeSites, which drops the row from memory at
 * once and deletes it from the table in a background task. The action-button popup offers bulk
 * clears through a confirm dialog. Every change edits the shared list, calls notifyDataSetChanged
 * on its adapter and hides a list that is left empty. The table stays open until onDestroy.
 */
package ru.pelraro.amigo.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.astuetz.PagerSlidingTabStrip;

import java.util.ArrayList;

import ru.pelraro.amigo.R;
import ru.pelraro.amigo.base.ActionBarActivity;
import ru.pelraro.amigo.util.ThisApplication;

import unnamed.PermissionTable;
import unnamed.UrlListAdapter;
import unnamed.SwipeDismissTouchListener;

public class GeolocationSitesActivity extends ActionBarActivity {

	/**
	 * overridePendingTransition has to follow startActivity so that it applies to this transition.
	 */
	public static void start(Activity activity) {
		Intent intent = new Intent(activity, GeolocationSitesActivity.class);
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.slide_open_enter, R.anim.slide_open_exit);
	}

	private PagerSlidingTabStrip tabStrip;
	private ViewPager viewPager;

	private ListView disabledSitesList;
	private ListView enabledSitesList;

	private UrlListAdapter disabledAdapter;
	private UrlListAdapter enabledAdapter;

	private SwipeDismissTouchListener disabledSelection;
	private SwipeDismissTouchListener enabledSelection;
	private PermissionTable geoManager;

	/**
	 * The adapters hold these same list objects, so clearing or removing entries here and then
	 * notifying the adapter is what refreshes the screen.
	 */
	private ArrayList<PermissionTable.Permission> disabledSites;
	private ArrayList<PermissionTable.Permission> enabledSites;

	public GeolocationSitesActivity() {
		super(R.layout.geo_site_list);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setActionBarTitle(getString(R.string.geo_title_list));
		// The popup menu is rebuilt on each tap, so the enabled states below reflect the list
		// sizes at that moment.
		setActionButtonClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PopupMenu popup = new PopupMenu(GeolocationSitesActivity.this, v);
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
                        boolean isHandled = false;
                        switch (item.getItemId()) {
                            case R.id.svp_menu_clear_all_allowed:
                            case R.id.svp_menu_clear_all_denied:
                            case R.id.svp_menu_clear_all:
                            	// All three bulk actions only open the confirm dialog. Nothing is
                            	// deleted until the user presses its positive button.
                            	showConfirmDialog(item.getItemId());
                                isHandled = true;
                                break;
                        }
                        return isHandled;
                    }
                });
                popup.getMenuInflater().inflate(R.menu.menu_geo_bulk_delete,popup.getMenu());
                // An item is enabled only when there is something for it to delete. For example,
                // with 0 denied and 3 allowed sites, clear-denied is greyed out while
                // clear-allowed and clear-all stay enabled.
                popup.getMenu().findItem(R.id.svp_menu_clear_all_denied).setEnabled(disabledSites.size() > 0);
                popup.getMenu().findItem(R.id.svp_menu_clear_all_allowed).setEnabled(enabledSites.size() > 0);
                popup.getMenu().findItem(R.id.svp_menu_clear_all).setEnabled(disabledSites.size() > 0 || enabledSites.size() > 0);
                popup.show();
			}
		});

		// tabStrip
		tabStrip = (PagerSlidingTabStrip) findViewById(R.id.pager_tabs);
		tabStrip.setShouldExpand(true);
		tabStrip.setIndicatorColor(getResources().getColor(R.color.buttons_dark_half));

		viewPager = (ViewPager) findViewById(R.id.pager);
		// The pager shows views that already exist in the layout; see TabPagerAdapter.
		TabPagerAdapter pagerAdapter = new TabPagerAdapter();

		viewPager.setAdapter(pagerAdapter);
		tabStrip.setViewPager(viewPager);

		geoManager = new PermissionTable(this);
		// The table must be open before getAllPermissions and stays open for the activity's
		// lifetime.
		geoManager.open();
		
		ArrayList<PermissionTable.Permission> permissions = geoManager.getAllPermissions();
		enabledSites = new ArrayList<PermissionTable.Permission>();
		disabledSites = new ArrayList<PermissionTable.Permission>();
		
		// A null or empty result leaves both lists empty, so setupLists hides both of them.
		if (permissions != null && permissions.size() > 0) {
			for (PermissionTable.Permission permission : permissions) {
				if (permission.isAllowed()) {
					enabledSites.add(permission);
				} else {
					disabledSites.add(permission);
				}
			}
		}
		// Must run after the partition, because the adapters wrap the filled lists and visibility
		// depends on their sizes.
		setupLists();
	}

	public void setupLists() {
		enabledSitesList = (ListView) findViewById(R.id.enabled_sites_list);
		enabledSelection = new SwipeDismissTouchListener(enabledSitesList, new SwipeDismissTouchListener.DismissCallback() {

			@Override
			public void onDismissed(ListView listView, int[] reversedPositions) {
				// Each list passes its own data and adapter, so a dismissal in one tab never
				// touches the other tab.
				removeSites(enabledSitesList, enabledSites, enabledAdapter, reversedPositions);
			}

		});
		enabledAdapter = new UrlListAdapter(this, enabledSites, new UrlListAdapter.OnItemButtonClickListener() {

			@Override
			public void onItemButtonClick(View view, int position) {
				// The row button does not remove anything itself. It hands off to the swipe
				// listener's animateDismiss, so the removal still arrives through onDismissed.
				enabledSelection.animateDismiss(view, position, true);
			}
		});
		enabledSitesList.setAdapter(enabledAdapter);

		disabledSitesList = (ListView) findViewById(R.id.disabled_sites_list);
		disabledSelection = new SwipeDismissTouchListener(disabledSitesList, new SwipeDismissTouchListener.DismissCallback() {

			@Override
			public void onDismissed(ListView listView, int[] reversedPositions) {
				removeSites(disabledSitesList, disabledSites, disabledAdapter, reversedPositions);
			}
		});
		disabledAdapter = new UrlListAdapter(this, disabledSites, new UrlListAdapter.OnItemButtonClickListener() {

			@Override
			public void onItemButtonClick(View view, int position) {
				disabledSelection.animateDismiss(view, position, true);
			}

		});
		disabledSitesList.setAdapter(disabledAdapter);
		// An empty list is hidden instead of being shown with no rows.
		if (enabledSites.size() > 0) enabledSitesList.setVisibility(View.VISIBLE);
		else enabledSitesList.setVisibility(View.GONE);
		
		if (disabledSites.size() > 0) disabledSitesList.setVisibility(View.VISIBLE);
		else disabledSitesList.setVisibility(View.GONE);
	}

	/**
	 * action is one of the three bulk menu ids. It selects the dialog message, and the positive
	 * button runs the matching deletion.
	 */
	public void showConfirmDialog(final int action) {
	
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		switch (action) {
			case R.id.svp_menu_clear_all_allowed:
				alertDialogBuilder.setMessage(getResources().getString(R.string.geo_clear_all_confirm_allowed));
				break;
			case R.id.svp_menu_clear_all_denied:
				alertDialogBuilder.setMessage(getResources().getString(R.string.geo_clear_all_confirm_denied));
				break;
			case R.id.svp_menu_clear_all:
				alertDialogBuilder.setMessage(getResources().getString(R.string.geo_clear_all_confirm));
				break;
		}
		
		alertDialogBuilder.setPositiveButton(getResources().getString(R.string.proxy_bypass_lists_dialog_delete_button), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				switch (action) {
					case R.id.svp_menu_clear_all_allowed:
						// deleteByGeo(true) targets the allowed rows, which are the ones onCreate
						// put into enabledSites through isAllowed.
						enabledSites.clear();
						geoManager.deleteByGeo(true);
						enabledSitesList.setVisibility(View.GONE);
						enabledAdapter.notifyDataSetChanged();
						break;
					case R.id.svp_menu_clear_all_denied:
						disabledSites.clear();
						geoManager.deleteByGeo(false);
						disabledSitesList.setVisibility(View.GONE);
						disabledAdapter.notifyDataSetChanged();
						break;
					case R.id.svp_menu_clear_all:
						// Clears the table once and then empties and hides both lists.
						geoManager.deleteAll();
						disabledSites.clear();
						disabledSitesList.setVisibility(View.GONE);
						disabledAdapter.notifyDataSetChanged();
						enabledSites.clear();
						enabledSitesList.setVisibility(View.GONE);
						enabledAdapter.notifyDataSetChanged();
						break;
				}
				
			}
		});
		alertDialogBuilder.setNegativeButton(getResources().getString(R.string.proxy_bypass_lists_dialog_cancel_button),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Cancelling leaves both the lists and the table unchanged.
						dialog.cancel();

					}
				});
		alertDialogBuilder.show();
	}
	
	/**
	 * Runs deleteByOrigin off the UI thread, with one task started for each removed row.
	 */
	class RemoveSiteTask extends AsyncTask<Void,Void,Void> {

		String site;
		
		public RemoveSiteTask(String site) {
			this.site = site;
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			geoManager.deleteByOrigin(site);
			return null;
		}
		
	}

	public void removeSites(ListView listView, ArrayList<PermissionTable.Permission> data,
			UrlListAdapter adapter, int[] reversedPositions) {
		// Positions are removed one at a time, so they must arrive highest first. For example,
		// {3,1} on [a,b,c,d] removes d and then b, leaving [a,c]. In ascending order, {1,3} would
		// shrink the list to three items before trying index 3, and that removal would fail.
		for (int position : reversedPositions) {

		    PermissionTable.Permission permission = data.remove(position);
			// The row leaves memory and the screen immediately, while the table delete finishes
			// later on the background task.
			new RemoveSiteTask(permission.getOrigin()).execute();
		}
		if (data.size() > 0) listView.setVisibility(View.VISIBLE);
		else listView.setVisibility(View.GONE);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onStart() {
		super.onStart();
		getTracker().sendScreenGeolocationSites();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the table that was opened in onCreate.
		geoManager.close();
	}

	/**
	 * Position 0 is the allowed tab and position 1 is the denied tab, and the order of titles must
	 * match that.
	 */
	public class TabPagerAdapter extends PagerAdapter {

		/**
		 * The titles are read through the application context when the adapter is constructed.
		 */
		private final String[] titles = { 
				ThisApplication.appContext.getResources().getString(R.string.geo_allowed_list),
				ThisApplication.appContext.getResources().getString(R.string.geo_denied_list) };

		@Override
		public int getCount() {
			return titles.length;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles[position];
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// getCount is 2, so only positions 0 and 1 occur and tabId is always replaced.
			int tabId = 0;
			switch (position) {
			case 0:
				tabId = R.id.tab_allowed_sites;
				break;
			case 1:
				tabId = R.id.tab_denied_sites;
				break;
			}
			// Returns a view that is already in the activity layout instead of inflating one into
			// container.
			View view = findViewById(tabId);
			return view;
		}

		@Override
		public boolean isViewFromObject(View view, Object o) {
			// Each page's key object is its own view.
			return view == (View) o;
		}
	}
}
