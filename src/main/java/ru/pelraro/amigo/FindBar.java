/*
 * Drives an in-page search bar for a WebView. Typed text is searched on every edit, on the
 * keyboard's search, done or next action and on Enter. The next and previous buttons step through
 * the matches, and a counter shows the current match out of the total. The constructor wires every
 * listener to views found in the activity layout. setWebView must run before searching:
 * performSearch does nothing without it, and the buttons call straight into the stored WebView.
 * hide resets the searchActive flag and clears highlights as well as hiding the bar.
 */
package ru.pelraro.amigo;

import android.content.Context;
import android.os.Build;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.lang.reflect.Method;

import unnamed.ViewUtils;

/**
 *
 *     Поисковая панель для поиска на странице
 *
 */
public class FindBar {

    private Context context;

    private RelativeLayout bar;
    private EditText searchInput;
    private TextView matchCount;
    private ImageButton nextButton;
    private ImageButton previousButton;
    private ImageButton closeButton;
    private FindBarCallbacks callbacks;
    /**
     * True once performSearch has started a search for non-empty text, and reset by hide; when it
     * is false, the next and previous buttons run the search first so findNext has matches to move
     * through.
     */
    private boolean searchActive = false;

    // ВебВью, в котором ищем
    private WebView webView;

    //--------------------------------------------------------------------------------------------------------
    // Интерфейс
    public interface FindBarCallbacks {

        // Поисковик появился
        void onShow();

        // Поисковик исчез
        void onHide();
    }

    //---------------------------------------------------------------------------------------------------------
    // Конструктор
    public FindBar(MainActivity act, FindBarCallbacks callbacks) {

        // The callbacks may be null, since show and hide check them before calling.
        this.context = act;
        this.callbacks = callbacks;

        // Находим элементы поисковой панели в xml-разметке
        bar = (RelativeLayout) act.findViewById(R.id.searchBar);
        searchInput = (EditText) act.findViewById(R.id.searchInput);
        matchCount = (TextView) act.findViewById(R.id.matchCount);
        nextButton = (ImageButton) act.findViewById(R.id.nextButton);
        previousButton = (ImageButton) act.findViewById(R.id.previousButton);
        closeButton = (ImageButton) act.findViewById(R.id.closeButton);

        // Установить режим ввода
        searchInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE);

        // На событие ввода
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Search, Done and Next IME actions all run the search and close the keyboard.
                // Returning true consumes the action, and any other action falls through to
                // default handling.
                if ((actionId == EditorInfo.IME_ACTION_SEARCH) ||
                        (actionId == EditorInfo.IME_ACTION_DONE) || (actionId == EditorInfo.IME_ACTION_NEXT)) {

                    // Сам поиск
                    performSearch();
                    ViewUtils.hideKeyboard(searchInput);

                    return true;
                }
                return false;
            }
        });

        // An empty click listener makes the bar clickable, so taps on its background are consumed
        // instead of reaching views underneath.
        bar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // На событие нажатия кнопки
        searchInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Back is handled on key down, closing the bar and consuming the event. Enter is
                // handled on key up, so the search runs once per press.
                if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                    hide();
                    return true;
                }

                // Нажатие на энтер
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (keyCode == KeyEvent.KEYCODE_ENTER) {

                        // Сам поиск
                        performSearch();
                        ViewUtils.hideKeyboard(searchInput);

                        return true;
                    }
                }
                return false;
            }
        });

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Searching after each edit updates highlights as the user types; when the field
                // becomes empty, performSearch clears matches and hides the counter instead.
                performSearch();
            }
        });

        // Кнопка "далее"
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty input does nothing. Otherwise, if no search has run since the bar was last
                // hidden, one is started first, then findNext(true) moves to the following match.
                if (!searchInput.getText().toString().equals("")) {
                    if (!searchActive) performSearch();
                    webView.findNext(true);
                    ViewUtils.hideKeyboard(searchInput);
                }
            }
        });
        // Same steps as the next button, but findNext(false) moves to the previous match.
        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!searchInput.getText().toString().equals("")) {
                    if (!searchActive) performSearch();
                    webView.findNext(false);
                    ViewUtils.hideKeyboard(searchInput);
                }
            }
        });

        // Кнопка закрытия поисковой строки
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });

    }

    // --------------------------------------------------------------------------------------------------------
    // Присоединиться к вебвью
    public void setWebView(CustomWebView webView) {
        this.webView = webView;
        // The find listener is only registered from API 16 on, so on older versions the match
        // counter is never updated.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            this.webView.setFindListener(new WebView.FindListener() {
                @Override
                public void onFindResultReceived(int activeMatchOrdinal, int numberOfMatches, boolean isDoneCounting) {
                    // activeMatchOrdinal is zero-based, so the first of five matches shows as 1/5.
                    // Zero matches hide the counter rather than showing a count.
                    if (numberOfMatches != 0) {
                        matchCount.setText((activeMatchOrdinal + 1) + "/" + numberOfMatches);
                        matchCount.setVisibility(View.VISIBLE);
                    } else {
                        matchCount.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    // --------------------------------------------------------------------------------------------------------
    // Открыть поисковую строку
    public void show() {
        bar.setVisibility(View.VISIBLE);
        // Focus is requested both normally and from touch so the field gets it whether or not the
        // window is in touch mode, before the keyboard is opened for it.
        searchInput.requestFocus();
        searchInput.requestFocusFromTouch();
        ViewUtils.showKeyboard(searchInput);
        if (callbacks != null) callbacks.onShow();
    }

    // --------------------------------------------------------------------------------------------------------
    // Закрыть поисковую строку
    public void hide() {
        // Resetting searchActive makes the next and previous buttons run a fresh search after the
        // bar is reopened. Matches are cleared only if a WebView has been attached.
        searchActive = false;
        bar.setVisibility(View.GONE);
        matchCount.setVisibility(View.GONE);
        ViewUtils.hideKeyboard(searchInput);
        if (callbacks != null) callbacks.onHide();
        if (webView != null) webView.clearMatches();
    }

    public boolean isShowing() {
        // Only the bar's own visibility is checked, so GONE (set by hide) and INVISIBLE both count
        // as not showing.
        return bar.getVisibility() == View.VISIBLE;
    }

    //-----------------------------------------------------------------------------------------------------------
    // Процедура самого поиска
    private void performSearch() {
        String pattern = searchInput.getText().toString();
        // A search needs an attached WebView and non-empty text. Otherwise any previous highlights
        // are cleared and the counter is hidden.
        if (webView != null && pattern != null && !pattern.equals("")) {
            searchActive = true;
            // API 16 and below use the synchronous findAll. Later versions use findAllAsync, whose
            // results arrive through the find listener set in setWebView.
            if (Build.VERSION.SDK_INT <= 16) {
                webView.findAll(pattern);
            } else {
                webView.findAllAsync(pattern);
            }
            // setFindIsUp is reached by reflection. If it cannot be found or invoked on this
            // platform, the Throwable is swallowed and the search already started is unaffected.
            try {
                Method m = WebView.class.getMethod("setFindIsUp", Boolean.TYPE);
                m.invoke(webView, true);
            } catch (Throwable ignored) {
            }
        } else {
            if (webView != null) webView.clearMatches();
            matchCount.setVisibility(View.GONE);
        }
    }

}
