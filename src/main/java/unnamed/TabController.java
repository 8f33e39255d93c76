/*
 * Builds tabs from the tabs XML resource and binds them to a ViewPager whose pages are blank
 * views, so paging only moves the tab strip's selection. Each tab has a title and a key; the
 * current tab is tracked by key, and the listener hears when the user picks a different one. Call
 * init once the activity's layout holds the pager and strip, then refresh to show the strip on the
 * current tab; hide hides only the strip.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.astuetz.PagerSlidingTabStrip;

import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

import ru.pelraro.amigo.R;
import ru.pelraro.amigo.util.ThisApplication;

public class TabController {
	private ViewPager viewPager;
	private PagerSlidingTabStrip tabStrip;
	private TabPagerAdapter adapter;
	private Context context;
	private ArrayList<TabItem> tabs;
	int selectedIndex = -1;
	/**
	 * Key selected before any setCurrentTab; if no parsed tab has it, the index is -1.
	 */
	private String currentTab = "msearch_app";
	private TabListener listener;
	
	public TabController(Activity context, TabListener listener) {
		this.context = context;
		// Needs context, set just above, since tab strings resolve through it.
		tabs = loadTabs();
		adapter = new TabPagerAdapter();
		this.listener = listener;
	}
	public String getCurrentTab() {
		return currentTab;
	}
	
	private int indexOfCurrentTab() {
		for (TabItem tabItem : tabs) {
			if (tabItem.getKey().equals(currentTab)) {
				return tabs.indexOf(tabItem);
			}
		}
		return -1;
	}
	
	/**
	 * Only records the key; the pager moves to it on the next refresh.
	 */
	public void setCurrentTab(String currentTab) {
		this.currentTab = currentTab;
	}
	
	public void init() {
		viewPager = (ViewPager) ((Activity)context).findViewById(R.id.viewPager);
		viewPager.setAdapter(adapter);
		tabStrip = (PagerSlidingTabStrip) ((Activity)context).findViewById(R.id.tabstrip);
		tabStrip.setViewPager(viewPager);
		tabStrip.setIndicatorColor(context.getResources().getColor(R.color.orange));
		tabStrip.setDividerColor(context.getResources().getColor(R.color.primary_dark));
		tabStrip.setBackgroundColor(Color.WHITE);
	}
	
	public void refresh() {
		// Does nothing before init or while the pager is not visible; since hide leaves the pager
		// alone, refresh after hide shows the strip again.
		if (viewPager != null && viewPager.getVisibility() == View.VISIBLE) {
			show();
		}
	}
	
	private void show() {
		tabStrip.setVisibility(View.VISIBLE);
		// Captured before the listener is attached. onPageSelected compares against it and
		// keeps it updated, so selecting the page that is already current raises no change.
		selectedIndex = indexOfCurrentTab();
		// ViewPager treats -1 as the first page, so an unknown key shows page 0 while
		// selectedIndex stays -1.
		viewPager.setCurrentItem(selectedIndex);
		tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				if (selectedIndex != position) {
					selectedIndex = position;
					setCurrentTab(tabs.get(position).getKey());
					if (listener != null) {
						listener.onTabChanged();
						// Below API 11 the strip is redrawn and rebuilt after a change, and only
						// when a listener is set.
						if (Build.VERSION.SDK_INT < 11) {
							tabStrip.invalidate();
							tabStrip.notifyDataSetChanged();
						}
					}
				}
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
	}
	
	public void hide() {
		tabStrip.setVisibility(View.GONE);
	}
	
	private ArrayList<TabItem> loadTabs() {
		ArrayList<TabItem> result = new ArrayList<TabController.TabItem>();
		result.clear();
		try {
			// The XML comes from the application's resources, while its strings resolve through
			// the activity context.
			XmlPullParser xml = ThisApplication.instance.getResources().getXml(R.xml.tabs);
			String s = null, s1 = null;
			while(xml.getEventType() != XmlPullParser.END_DOCUMENT) {
				switch(xml.getEventType()) { 
				// For an item element, the start tag sets the key from its pref attribute and the
				// text sets the title. The end tag adds TabItem(title, key) and clears both, so an
				// item with no text gets a null title.
				case XmlPullParser.START_TAG:
					if(xml.getName().equals("item"))
						s1 = ResourceUtils.getStringByRef(context, xml.getAttributeValue(null, "pref"));
				break;
				case XmlPullParser.END_TAG:
					if(xml.getName().equals("item")) {
						result.add(new TabItem(s, s1));
						s = s1 = null;
					}
				break;
				case XmlPullParser.TEXT:
					s = ResourceUtils.getStringByRef(context, xml.getText());
				break;
				}
				xml.next();
			}

		} catch (Throwable e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public class TabPagerAdapter extends PagerAdapter {

		@Override
		public CharSequence getPageTitle(int position) {
			return tabs.get(position).getTitle();
		}

		@Override
		public int getCount() {
			return tabs.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return false;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Each page is a blank View; the pages exist only so the strip gets a count and
			// titles.
			View view = new View(context);
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeViewAt(0);
		}
		
	}
	public class TabItem {
		private String title;
		private String key;
		
		public TabItem(String title, String key) {
			this.title = title;
			this.key = key;
		}
		public String getTitle() {
			return title;
		}
		public String getKey() {
			return key;
		}
	}
	public interface TabListener {
		public void onTabChanged();
	}
}
