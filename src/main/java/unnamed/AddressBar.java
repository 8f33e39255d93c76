/*
 * Drives the browser's top bar, a URL field that switches between browse mode, which shows the
 * current page address, and search mode, where typing feeds a SuggestController and the suggest
 * backdrop is shown. Focus, long click, the back key and taps on the backdrop all call
 * setSearchActive, which swaps the two mode layouts and reports to the AddressBarListener.
 * updateActionButton then picks clear, reload or stop for the one action button from the field
 * text, the loading flag and currentUrl. Submitted text goes through navigate: host-like typed
 * input goes to onUrlPreview and everything else to onNavigate. The listener is optional, and
 * every call to it is null-checked.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.net.IDN;

import ru.pelraro.amigo.MainActivity;
import ru.pelraro.amigo.customviews.SearchLayout;
import ru.pelraro.amigo.R;

public class AddressBar implements TabManager2.ProgressListener {

  private EditText urlField;
  private TextView tabCountView;
  /**
   * Last URL given to setUrl. It is restored into the field whenever search mode ends, and
   * updateActionButton reads it to decide whether reload is offered.
   */
  private String currentUrl;

  /** True when the browser is currently loading a page and false otherwise. */
  private boolean loading = false;

  /**
   * Values of actionMode that the action button's click handler dispatches on. ACTION_NONE matches
   * no case, so a click does nothing while it is set.
   */
  private static final int ACTION_NONE = -1;
  private static final int ACTION_CLEAR = 0;
  private static final int ACTION_RELOAD = 1;
  private static final int ACTION_STOP = 2;
  /**
   * Public, so other classes can read which action the button performs. Within this class only
   * updateActionButton writes it.
   */
  public int actionMode = ACTION_NONE;
  private ImageButton actionButton;
  private RelativeLayout browseModeLayout;

  /** Whether the search button should be shown or not. */
  private boolean searchButtonEnabled = true;

  private AddressBarListener listener;
  private RelativeLayout suggestLayout;
  private RelativeLayout searchModeLayout;
  private SuggestController suggestController = null;
  private boolean searchActive = false;
  private Context context;

  public interface AddressBarListener {
    public void onSearchActiveChanged(boolean active);
    public void onNavigate(String url, String referrer);
    public void onUrlPreview(String url);
    public void onClearClicked();
    public void onStopClicked();
    public void onReloadClicked();
    public void onBackClicked();
    public void onForwardClicked();
    public void onSearchClosed();
  }

  public AddressBar(MainActivity activity) {
    this.context = activity;
    tabCountView = (TextView) activity.findViewById(R.id.tab_count);
    searchModeLayout = (RelativeLayout) activity.findViewById(R.id.search_mode_layout);
    // A tap on the search-mode layout is reported as onBackClicked, and a tap on the browse-mode
    // layout as onForwardClicked.
    searchModeLayout.setOnClickListener(new View.OnClickListener() {
      
      @Override
      public void onClick(View v) {
        if (listener != null)
          listener.onBackClicked();
      }
    });
    browseModeLayout = (RelativeLayout) activity.findViewById(R.id.browse_mode_layout);
    browseModeLayout.setOnClickListener(new View.OnClickListener() {
      
      @Override
      public void onClick(View v) {
        if (listener != null)
          listener.onForwardClicked();
      }
    });
    // searchActive is still false here, so the bar starts in browse mode.
    updateLayoutVisibility();
    //search suggest
    suggestController = new SuggestController(activity, this);
    suggestController.setListener(new SuggestController.SuggestListener() {

      @Override
      public void onQuerySubmitted(String query, String params) {
        // A query picked from the list is navigated with isTyped false, so it always reaches
        // onNavigate with its tracking params, even when the text looks like a host.
        navigate(query, params, false);
        hideKeyboard();
      }

      @Override
      public void onSuggestionTyped(String url, int suggestType) {
        // suggestType uses Suggestion's type codes: 0 site, 2 favorited, 3 history. Any other code
        // is still previewed but sends no analytics.
        switch (suggestType) {
          case 0:
        	AnalyticsTracker.getInstance().sendFlurrySearchSuggestNavigation(url);
        	AnalyticsTracker.getInstance().sendGaSearchSuggestNavigation(url);
           break;
          case 2:
        	AnalyticsTracker.getInstance().sendFlurryFavoritedSuggest(url);
        	AnalyticsTracker.getInstance().sendGaFavoritedSuggest(url);
            break;
          case 3:
        	AnalyticsTracker.getInstance().sendFlurryHistorySuggest(url);
        	AnalyticsTracker.getInstance().sendGaHistorySuggest(url);
            break;
          default:
            break;
        }
        if (listener != null)
          listener.onUrlPreview(url);
        hideKeyboard();
      }

      @Override
      public void onSuggestionSelected(String suggest) {
        // Only copies the suggestion into the field, with the cursor at the end. The edit then
        // fires afterTextChanged, which asks for new suggestions while search is active.
        setInputText(suggest);
      }
    });
    suggestLayout = (RelativeLayout) activity.findViewById(R.id.suggest_layout);
    suggestLayout.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        // Tapping the backdrop around the list leaves search mode in the same way as the back key.
        setSearchActive(false);
        if (listener != null)
          listener.onSearchClosed();
        updateActionButton(false);
        hideKeyboard();
      }
    });
    actionButton = (ImageButton) activity.findViewById(R.id.action_button);
    actionButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        switch (actionMode) {
          case ACTION_CLEAR:
            urlField.setText("");
            if (listener != null)
              listener.onClearClicked();
            break;
          case ACTION_RELOAD:
            if (listener != null)
              listener.onReloadClicked();
            break;
          case ACTION_STOP:
            if (listener != null)
              listener.onStopClicked();
            break;
        }
      }
    });

    urlField = (EditText) activity.findViewById(R.id.url_input);
    urlField.setInputType(InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE);
    urlField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      public boolean onEditorAction(TextView tw, int actionId, KeyEvent event) {
    	  
        DebugLog.debugLog("AddressBar", "setOnEditorActionListener: onEditorAction");
        boolean handled = false;
        // Next, Search, Done and the Enter key all submit. The Enter key comes here on its press
        // and again on its release: it submits once. Other IME actions return false so the
        // framework handles them.
        if (actionId == EditorInfo.IME_ACTION_NEXT ||
            actionId == EditorInfo.IME_ACTION_SEARCH ||
            actionId == EditorInfo.IME_ACTION_DONE ||
            (actionId == EditorInfo.IME_NULL && event != null)) {
          if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
            submitCurrentText();
          }
          // handled is also true for the Enter key's release, so the framework does not process
          // that release itself.
          handled = true;
        }
        return handled;
      }
    });

    urlField.setOnKeyListener(new View.OnKeyListener() {

      @Override
      public boolean onKey(View v, int keyCode, KeyEvent event) {
        DebugLog.debugLog("AddressBar", "setOnKeyListener: onKey");
        boolean handled = false;
        if (keyCode == KeyEvent.KEYCODE_BACK &&
            event.getAction() == KeyEvent.ACTION_DOWN) {
          setSearchActive(false);
          if (listener != null)
            listener.onSearchClosed();
          updateActionButton(false);
          handled = true;
        }
        return handled;
      }
    });

    urlField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        // Gaining focus enters search mode, refreshes suggestions for the text already in the
        // field, and schedules the keyboard. Losing focus leaves search mode and hides the list.
        setSearchActive(hasFocus);
        updateActionButton(hasFocus);
        if (hasFocus) {
          // Show the suggestions when the URL field has focus.
          suggestController.onQueryChanged(urlField.getText().toString());
          showKeyboardDelayed();
        } else {
          suggestController.hideList();
        }
      }
    });

    urlField.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View v) {
        setSearchActive(true);
        updateActionButton(true);
        return false;    // Let the framework handle the long click as well.
      }
    });

    urlField.addTextChangedListener(new TextWatcher() {

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count,
          int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before,
          int count) {
      }

      @Override
      public void afterTextChanged(Editable s) {
        // Runs for every edit, including setText from setUrl and setInputText.
        // setSearchActive(false) clears searchActive before it calls setUrl, so the edit that
        // restores the address hides the list rather than starting a query.
        updateActionButton(searchActive);
        if (searchActive)
          suggestController.onQueryChanged(urlField.getText().toString());
        else
          suggestController.hideList();
      }
    });
  }

  public void setListener(AddressBarListener listener) {
    this.listener = listener;
  }

  @Override
  public void onProgressChanged(int tabId, int progress) {
	  // Shows the progress number in the tab count view. Values of 100 or more show "99", so at
	  // most two digits appear.
	  if(progress < 100){
	     tabCountView.setText("" + progress);
	  }
	  else{
		 tabCountView.setText("99"); 
	  }
  }

  public void setLoading(boolean loading) {
    // Update the action button.
    this.loading = loading;
    // While loading, the button becomes stop whatever the mode is, and it goes back to clear or
    // reload once loading turns false.
    updateActionButton(searchActive);
  }

  public String getUrlText() {
    return urlField.getText().toString();
  }

  /**
   * Sets the URL displayed at the top of the browser.
   * @param url the URL string, if empty a empty entry gets set.
   */
  public void setUrl(String url) {
    currentUrl = url;
    // When UrlUtils extracts a search query from the URL, the field shows that query instead of
    // the address. Otherwise an empty URL clears the field, and a normal URL is rewritten for
    // display only outside search mode, so text being edited is not overwritten.
    if (url != null && UrlUtils.getGoMailRuQuery(url) != null) {
      String query = UrlUtils.getGoMailRuQuery(url);
      urlField.setText(query);
    } else if (UrlUtils.isEmptyUrl(url)) {
      urlField.setText("");
    } else if (url != null && !isSearchActive()) {
      Uri urlUri = Uri.parse(url);
      if (urlUri.getHost() != null) {
        String urlText = urlUri.getEncodedSchemeSpecificPart();
        if (urlUri.getEncodedFragment() != null)
          urlText += "#" + urlUri.getEncodedFragment();
        // IDN.toUnicode turns an ASCII-compatible punycode host into its Unicode form, which then
        // replaces the host in the display text. An ASCII-only host comes back unchanged.
        String punyHost = IDN.toUnicode(urlUri.getHost());
        urlText = urlText.replace("//", "");
        urlText = urlText.replace(urlUri.getHost(), punyHost);
        urlField.setText(urlText);
      }else
    	  urlField.setText(url);
    }
  }

  /**
   * Text the user submits from the keyboard counts as typed, so host-like input is previewed as a
   * URL.
   */
  private void submitQuery(String query) {
     navigate(query, null, true);
  }

  private void navigate(String query, String params, boolean isTyped) {
    // Empty text submits nothing and only closes search mode, as the back key does.
    if (query == null || query.equals("")) {
      setSearchActive(false);
      if (listener != null)
        listener.onSearchClosed();
      updateActionButton(false);
      hideKeyboard();  
    } else if (isTyped && UrlUtils.isHostAddressUrl(query)) {
      if (UrlUtils.needsScheme(query))
        query = "http://" + query;
      if (listener != null)
        listener.onUrlPreview(query);
      AnalyticsTracker.getInstance().sendFlurrySearchInputUrl(query);
      AnalyticsTracker.getInstance().sendGaSearchInputUrl(query);
      hideKeyboard();  
    } else {
      // Analytics for this branch is sent only when a listener exists, and the query goes out with
      // its params, which are null for typed text.
      if (listener != null) {
    	AnalyticsTracker.getInstance().sendFlurrySearchSuggest(query);  
    	AnalyticsTracker.getInstance().sendGaSearchSuggest(query);
        listener.onNavigate(query, params);
      }
      hideKeyboard();  
    }

  }


  private void submitCurrentText() {
    submitQuery(urlField.getText().toString());
  }

  public void setInputText(String text) {
    urlField.setText(text);
    // Moves the cursor to the end of the new text so that further typing appends.
    urlField.setSelection(urlField.getText().length());
  }

  private void updateLayoutVisibility(){
	  if(searchActive){
		  searchModeLayout.setVisibility(View.VISIBLE);
		  browseModeLayout.setVisibility(View.GONE);
	  }else{
		  browseModeLayout.setVisibility(View.VISIBLE);
		  searchModeLayout.setVisibility(View.GONE);
	  }
  }
  
  public boolean isSearchActive() {
    return searchActive;
  }

  private void setSearchActive(boolean active) {
    // The listener is told before the field changes, so isSearchActive still returns the old value
    // during onSearchActiveChanged. Nothing checks whether the state actually changes, so repeated
    // calls notify the listener each time.
    if (listener != null)
      listener.onSearchActiveChanged(active);
    searchActive = active; 
    if (!searchActive) {
      // Leaving search mode puts the page address back in the field and clears SearchLayout's
      // activity reference. Entering sets that reference and shows the backdrop only while the
      // search button is enabled.
      setUrl(currentUrl);
      SearchLayout.setSearchActivity(null);
      suggestLayout.setVisibility(View.GONE);
    } else {
    	SearchLayout.setSearchActivity((Activity) context);
    	if (searchButtonEnabled)
    		suggestLayout.setVisibility(View.VISIBLE);
    	else
    		suggestLayout.setVisibility(View.GONE);
    }
    updateLayoutVisibility();
  }

  /**
   * Enables or disables the search button.
   */
  public void setSearchButtonEnabled(boolean enabled) {
    searchButtonEnabled = enabled;
    // Disabling hides the backdrop at once. Enabling does not show it again until the next
    // setSearchActive(true).
    if (!searchButtonEnabled)
      suggestLayout.setVisibility(View.GONE);
  }

  /**
   * The parameter shadows the searchActive field. Priority order: empty text hides the button;
   * loading selects ACTION_STOP; search mode selects ACTION_CLEAR; a non-empty currentUrl
   * selects ACTION_RELOAD; otherwise the button is hidden with ACTION_NONE.
   */
  public void updateActionButton (boolean searchActive) {
    if (urlField.getText().toString().equals("")) {
      actionMode = ACTION_NONE;
      actionButton.setVisibility(View.GONE);
    } else {
      actionButton.setVisibility(View.VISIBLE);
      // Example: typing while a page loads shows stop, not clear, because loading is checked
      // before search mode.
      if (loading) {
        actionMode = ACTION_STOP;
        actionButton.setImageResource(R.drawable.ic_action_stop);
      } else if (searchActive) {
        actionMode = ACTION_CLEAR;
        actionButton.setImageResource(R.drawable.ic_action_clear);
      } else if (!UrlUtils.isEmptyUrl(currentUrl)) {
        actionMode = ACTION_RELOAD;
        actionButton.setImageResource(R.drawable.ic_action_reload);
      } else {
        actionMode = ACTION_NONE;
        actionButton.setVisibility(View.GONE);
      }
    }
  }

  public void focusUrlField() {
    // If focus actually moves, the focus listener enters search mode and also schedules the
    // keyboard. The explicit call below also covers a field that already had focus.
    urlField.requestFocus();
    urlField.requestFocusFromTouch();
    showKeyboardDelayed();
  }

  public void showKeyboardDelayed() {
    // Show the keyboard after a short delay.
    Handler keyboardHandler = new Handler();
    // new Handler() binds to the calling thread's looper, so this must be called on the main
    // thread. Nothing cancels the post, so a hideKeyboard within the 250 ms window is followed by
    // the keyboard showing.
    keyboardHandler.postDelayed(new Runnable() {
      @Override
      public void run() {
        ViewUtils.showKeyboard(urlField);
      }
    }, 250L);
  }

  public void hideKeyboard() {
    ViewUtils.hideKeyboard(urlField);
  }

}
