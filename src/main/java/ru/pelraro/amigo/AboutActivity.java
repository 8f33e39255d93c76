/*
 * Shows the about screen: a title, a text made from a string template filled with the installed
 * version name and the current year, and a logo whose long presses are counted in a listener
 * field. Every fourth long press opens a popup with two entries. One shares the push registration
 * id as plain text through a chooser, and the other sets the GCM-initialized preference flag.
 * onStart reports the screen to the tracker.
 */
package ru.pelraro.amigo;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.widget.PopupMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import ru.pelraro.amigo.base.ActionBarActivity;

import unnamed.AppPreferences;
import unnamed.PushRegistrar;

/**
 * Карточка с информацией о программе
 */

public class AboutActivity extends ActionBarActivity {

    /**
     * Counter kept across long presses; it only holds 0 to 3 and is reset to 0 whenever the popup
     * is shown.
     */
    int clickCount = 0;

    public AboutActivity() {
        super(R.layout.activity_about);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarTitle(getString(R.string.about));

        ImageView logotypeImageView = (ImageView) findViewById(R.id.logotype);
        logotypeImageView.setOnLongClickListener(longClickListener);

        // The template gets the version name as its first argument and the year as its second, so
        // its placeholders must follow that order.
        String template = getResources().getString(R.string.about_this_program_template);
        TextView aboutTextView = (TextView) findViewById(R.id.textcotent);
        String currentYear = new SimpleDateFormat("yyyy").format(new Date());

        // Stays empty if the package lookup fails, so the text then shows no version instead of
        // the screen failing.
        String versionName = "";
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionName = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        aboutTextView.setText(String.format(template, versionName, currentYear));
    }

    @Override
    public void onStart() {
        super.onStart();
        getTracker().sendScreenAbout();
    }

    // The fourth long press on the logo opens a hidden debug menu
    View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(final View v) {
            // Presses move the count 0→1→2→3; the press that finds 3 resets it to 0 and builds the
            // menu, so the cycle repeats every four presses.
            if (clickCount != 3) {
                clickCount++;
            } else {
                clickCount = 0;
                final PopupMenu popupMenu = new PopupMenu(AboutActivity.this, v);
                final Menu menu = popupMenu.getMenu();
                // Item ids 1 and 2 are the values the switch in the click listener below matches
                // on; group and order are 0 for both.
                menu.add(0, 1, 0, "Получить токен для уведомлений");
                menu.add(0, 2, 0, "GCM:onTokenRefresh");
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
                        final PopupMenu popup = popupMenu;
                        // The popup is dismissed before the chosen action runs.
                        popup.dismiss();

                        boolean handled = false;

                        // Any id other than 1 or 2 leaves handled false.
                        switch (item.getItemId()) {
                            case 1:
                                String token = PushRegistrar.getRegistrationId();
                                shareText(token);
                                handled = true;
                                break;
                            case 2:
                                AppPreferences.getInstance().setGcmInitialized(true);
                                handled = true;
                                break;
                            default:
                                break;
                        }

                        return handled;
                    }
                });

                popupMenu.show();
            }

            // Returning false leaves the long press unconsumed, so the view's normal long-press
            // handling still proceeds.
            return false;
        }
    };

    /**
     * Wraps the text in an ACTION_SEND intent of type text/plain and shows the system chooser, so
     * the user picks the app that receives it.
     */
    private void shareText(String text) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, text);
        sendIntent.setType("text/plain");
        startActivity(Intent.createChooser(sendIntent, "Send Email"));
    }
}
