/*
 * Sets up a screen whose toolbar serves as the action bar. The toolbar shows a drop-down
 * navigation list built by PlatformSpinnerAdapter in place of a title. The screen also inflates an
 * options menu.
 */
package ru.pelraro.uikit.tutorial;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import ru.pelraro.amigo.R;
import unnamed.PlatformSpinnerAdapter;

public class TutorialActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tutorial_activity);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The toolbar must be installed as the support action bar before getSupportActionBar() is
        // called, or actionBar is null and the calls below fail.
        setSupportActionBar(toolbar);
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
        // No navigation listener is passed, so picking an entry in the list runs no callback here.
        actionBar.setListNavigationCallbacks(new PlatformSpinnerAdapter(getApplicationContext()), null);
        // The list starts on its first entry.
        actionBar.setSelectedNavigationItem(0);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.test, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed with no action, and returning true ends handling;
            // every other item goes to the superclass.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
