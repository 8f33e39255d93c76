package ru.pelraro.amigo.base;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;

import ru.pelraro.amigo.R;

/**
 * A secondary screen with an action bar (its theme must give one): the layout passed to the
 * constructor is set in onCreate, the bar shows the title, an up arrow that acts as the back key,
 * and two buttons, action and menu, each shown once a listener is set. A listener gets its button
 * as the view to anchor a popup menu to.
 */
public class ActionBarActivity extends BaseActivity {

    private final int layoutId;
    private ImageButton actionButton;
    private ImageButton menuButton;

    public ActionBarActivity(int layoutId) {
        this.layoutId = layoutId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layoutId);

        View buttons = getLayoutInflater().inflate(R.layout.action_bar_buttons, null);
        actionButton = (ImageButton) buttons.findViewById(R.id.action_bar_action_button);
        menuButton = (ImageButton) buttons.findViewById(R.id.action_bar_menu_button);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setCustomView(buttons, new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT,
                ActionBar.LayoutParams.MATCH_PARENT, Gravity.END | Gravity.CENTER_VERTICAL));
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    public void setActionBarTitle(String title) {
        getSupportActionBar().setTitle(title);
    }

    public void setMenuButtonListener(View.OnClickListener listener) {
        menuButton.setOnClickListener(listener);
        menuButton.setVisibility(listener != null ? View.VISIBLE : View.GONE);
    }

    public void setActionButtonClickListener(View.OnClickListener listener) {
        actionButton.setOnClickListener(listener);
        actionButton.setVisibility(listener != null ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up goes through onBackPressed, where the screens set their results.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
