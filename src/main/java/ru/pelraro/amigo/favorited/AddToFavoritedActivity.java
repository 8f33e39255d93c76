/*
 * Lets the user save the page passed in the intent's "url" extra as a favorite, or retitle it if
 * the favorites table already holds it. onCreate opens the favorites DAO for the activity's
 * lifetime, looks the URL up in WebInfoTable and picks the mode, then fills the title, URL text,
 * save button icon and label, and a preview image to match. The save button checks the title. It
 * then either inserts a row or updates the existing one. When an inserted page has a preview
 * bitmap, the bitmap is stored through ImageLoader first. After saving, it reports to the tracker,
 * sets RESULT_OK and leaves through onBackPressed.
 */
package ru.pelraro.amigo.favorited;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cocosw.undobar.UndoBarController;

import ru.pelraro.amigo.R;
import ru.pelraro.amigo.base.ActionBarActivity;
import ru.pelraro.amigo.customviews.TopCropImageView;
import ru.pelraro.amigo.util.ThisApplication;

import unnamed.BitmapLoader;
import unnamed.FavoritesDao;
import unnamed.ImageLoader;
import unnamed.UrlUtils;
import unnamed.WebInfoTable;

/**
 * Экран добавления страницы в избранное
 */
public class AddToFavoritedActivity extends ActionBarActivity {

    LinearLayout saveButton;
    LinearLayout cancelButton;

    TopCropImageView previewImage;

    EditText titleEdit;
    TextView urlView;
    ImageView iconView;
    TextView  labelView;

    /**
     * Opened in onCreate before any early exit and closed in onDestroy; the save handler uses it
     * between those two calls.
     */
    FavoritesDao favorites;

    /**
     * Key of the favorite row: the intent extra, replaced by the stored page URL when the page is
     * already a favorite; null or empty makes save refuse to write.
     */
    String url = null;
    // 2 - add a new favorite, 1 - the page is already in favorites
    int    mode = 2;

    public AddToFavoritedActivity() {
        super(R.layout.activity_add_to_favorited);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setActionBarTitle(getString(R.string.add_to_favorited_title));

        favorites = new FavoritesDao(this);
        favorites.open();

        saveButton = (LinearLayout)findViewById(R.id.save_button);
        iconView   = (ImageView)saveButton.findViewById(R.id.icon);
        labelView  = (TextView)saveButton.findViewById(R.id.text);

        // The listener reads previewImage and titleEdit, which are assigned further down; that
        // works because a click can only arrive after onCreate has returned.
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed once here, so "  News " is stored as "News", and a title of only spaces
                // becomes empty and is rejected below.
                final String title = titleEdit.getText().toString().trim();

                // check title and url

                if (title.trim().equals("") || url == null || url.equals("")) {
                    // Clearing the field drops whitespace-only input so the user types a fresh
                    // title.
                    titleEdit.setText("");
                    UndoBarController.show(AddToFavoritedActivity.this, ThisApplication.instance.getResources().getString(R.string.favorite_title_empty));
                    return;
                }

                // Add mode. A preview holding a BitmapDrawable is stored first. With any other
                // drawable, such as before the delayed screenshot load has set one, the row is
                // inserted at once without an image.
                if (mode == 2) {
                    // save image if it is set

                    if (previewImage != null && previewImage.getDrawable() instanceof BitmapDrawable) {

                        Bitmap bitmap = ((BitmapDrawable) previewImage.getDrawable()).getBitmap();

                        // When a preview is shown, the DB insert, result and exit all wait for
                        // this callback, so the screen stays open until onLoaded fires.
                        ImageLoader.getInstance().saveImage(url, bitmap, new ImageLoader.ImageLoadCallback() {
                            @Override
                            public void onLoaded() {
                                // add to db
                                favorites.addFavorite(url, title);

                                // The result must be set before onBackPressed leaves the screen,
                                // or the caller would not receive RESULT_OK.
                                AddToFavoritedActivity.this.setResult(Activity.RESULT_OK);

                                // report the new favorite

                                getTracker().sendFlurryFavoritedAdd(url);
                                // Each add is reported to both tracker channels with the page URL;
                                // edits below are reported without it.
                                getTracker().sendGaFavoritedAdd(url);

                                AddToFavoritedActivity.this.onBackPressed();
                            }
                        });

                    }
                    else {
                        // add to db
                        favorites.addFavorite(url, title);

                        AddToFavoritedActivity.this.setResult(Activity.RESULT_OK);

                        // report the new favorite

                        getTracker().sendFlurryFavoritedAdd(url);
                        getTracker().sendGaFavoritedAdd(url);

                        AddToFavoritedActivity.this.onBackPressed();
                    }

                } else {
                    // Edit mode updates the existing row and reports an edit instead of an add.
                    favorites.updateFavorite(url, title);
                    getTracker().sendFlurryFavoritedEdit();
                    getTracker().sendGaFavoritedEdit();

                    AddToFavoritedActivity.this.setResult(Activity.RESULT_OK);
                    AddToFavoritedActivity.this.onBackPressed();
                }
            }
        });

        cancelButton = (LinearLayout)findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No result is set, so the caller gets Android's default RESULT_CANCELED.
                AddToFavoritedActivity.this.onBackPressed();
            }
        });

        // controls

        previewImage = (TopCropImageView)findViewById(R.id.preview_image);

        titleEdit = (EditText)findViewById(R.id.title);
        urlView   = (TextView)findViewById(R.id.url);

        url = getIntent().getStringExtra("url");

        // The early return keeps the lookup below from running with a null URL.
        if (url == null ) {
            onBackPressed();
            return;
        }

        // initialize

        WebInfoTable wit = new WebInfoTable(this);
        // This table is opened and closed around a single lookup, unlike the favorites DAO.
        wit.open();
        WebInfoTable.WebInfo info = wit.findByUrl(url);
        wit.close();

        if (info != null) {
            // The favorite is looked up by the stored page URL, not by the raw intent extra.
            FavoritesDao.FavoriteEntry favoriteEntry = favorites.getFavorite(info.getUrl());

            mode = 2;

            if (favoriteEntry != null) {
                // the page is already in favorites
                mode = 1;
                // edit the existing row, which is keyed by the stored page URL
                url = info.getUrl();
            }

            // Mode 1 is only set when favoriteEntry is non-null, so the dereferences in this
            // branch cannot hit null.
            if (mode == 1) {
                // Shows the image ImageLoader keeps for this URL, the key saveImage used when the
                // favorite was added.
                ImageLoader.getInstance().display(favoriteEntry.getUrl(), previewImage, null);

                iconView.setImageDrawable(getResources().getDrawable(R.drawable.ic_favorite_save));
                labelView.setText(getResources().getString(R.string.favorite_save));

                titleEdit.setText(favoriteEntry.getTitle());
            }
            else {

                // show screenshot preview with a delay

                Handler h = new Handler();
                // After 500 ms the "screenshot" extra is loaded into the preview; a save pressed
                // sooner may find no bitmap and store the favorite without one.
                h.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        String thumb = getIntent().getStringExtra("screenshot");
                        BitmapLoader.getInstance().display(thumb, previewImage, null);
                    }
                }, 500);

                iconView.setImageDrawable(getResources().getDrawable(R.drawable.ic_favorite_add));
                labelView.setText(getResources().getString(R.string.favorite_add));

                titleEdit.setText(info.getTitle());
            }

            urlView.setText(UrlUtils.toUnicodeUrl(info.getUrl()));
        } else {
            // A page with no WebInfoTable record cannot be added, so the screen closes.
            onBackPressed();
            return;
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so returning to the screen reports another view.
        getTracker().sendScreenAddToFavorited();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The DAO was opened before any early exit in onCreate, so it is open on every path that
        // reaches here.
        favorites.close();
    }
}
