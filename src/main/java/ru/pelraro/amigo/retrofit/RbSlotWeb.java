/*
 * Fetches a single bookmark slot from a fixed HTTP endpoint through a Retrofit 1 REST adapter,
 * which is built once in the private constructor of the eagerly created singleton. Callers use
 * getInstance().getBookmark(), which sends a random query value and returns the parsed response.
 * Only the first bookmark item in that response is exposed, field by field, through
 * RbSlotBookmark.
 */
package ru.pelraro.amigo.retrofit;

import java.util.List;
import java.util.Random;

import retrofit.RestAdapter;

public class RbSlotWeb {

	/**
	 * Created when the class loads, so the adapter and service proxy exist before the first
	 * getInstance call.
	 */
	private static RbSlotWeb mInstance = new RbSlotWeb();

	public static RbSlotWeb getInstance() {
		return mInstance;
	}

    private RestAdapter restAdapter;
    private RbSlotWebInterface rbSlotWeb;
	

	private RbSlotWeb() {
        restAdapter = new RestAdapter.Builder().setEndpoint("http://ads.example/").build();
        // The generated proxy is the only object that performs requests; getBookmark calls through
        // it.
        rbSlotWeb = restAdapter.create(RbSlotWebInterface.class);
	}
	
	static class RbSlotBookmarkItem {
		public String icon;
		public String color;
		public String title;
		public String link;

		private RbSlotBookmarkItem() {}
	}

    public static class RbSlotBookmark {
    	/**
    	 * Filled from the response body by the adapter's converter. Only element 0 is ever read.
    	 */
    	private List<RbSlotBookmarkItem> bookmark;
    	public String getIcon() {
    		// A null list, an empty list or a null first element all give null, and the other
    		// three getters do the same.
    		if (bookmark != null && !bookmark.isEmpty() && bookmark.get(0) != null)
    			return bookmark.get(0).icon;
    		return null;
    	}
    	
    	public String getColor() {
    		if (bookmark != null && !bookmark.isEmpty() && bookmark.get(0) != null)
    			return bookmark.get(0).color;
    		return null;
    	}
    	
    	public String getTitle() {
    		if (bookmark != null && !bookmark.isEmpty() && bookmark.get(0) != null)
    			return bookmark.get(0).title;
    		return null;
    	}
    	
    	public String getLink() {
    		if (bookmark != null && !bookmark.isEmpty() && bookmark.get(0) != null)
    			return bookmark.get(0).link;
    		return null;
    	}
    }

    public static class RbSlotArticle {
    	private String text;
    	private String link;
    	private String image;

    	public String getText() {
    		return text;
    	}

    	public String getLink() {
    		return link;
    	}

    	public String getImage() {
    		return image;
    	}
    }

    public RbSlotBookmark getBookmark() {
    	// The interface method returns its type directly, so in Retrofit 1 this call blocks the
    	// calling thread until the response is parsed. The random rnd value varies the query
    	// string from one call to the next.
    	Random rnd = new Random();
    	return rbSlotWeb.getBookmark(Math.abs(rnd.nextInt()));
    }
}
