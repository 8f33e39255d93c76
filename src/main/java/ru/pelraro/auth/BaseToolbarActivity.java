package ru.pelraro.auth;

import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

/**
 * Base of the library's screens with a bar at the top whose home button goes back.
 */
public abstract class BaseToolbarActivity extends AppCompatActivity {

    protected void initActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onToolbarHomeButtonClicked();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    protected void onToolbarHomeButtonClicked() {
        onBackPressed();
    }
}
