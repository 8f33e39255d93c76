/*
 * Binds the five views of a drawer category row to the fields of a
 * DrawerListAdapter.ViewHolderCategory through ButterKnife's Finder, and clears them on reset.
 * Every lookup is required, so both drawer row layouts must contain clickable_star,
 * star_image_view, clickable_root, image and title, or inject fails for that row.
 */
package ru.pelraro.tapped.drawer;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import ru.pelraro.amigo.R;

public class DrawerListAdapter$ViewHolderCategory$$ViewInjector<T extends DrawerListAdapter.ViewHolderCategory> implements ButterKnife.Injector<T> {

    /**
     * The quoted field description is what the error message names when an id is missing or its
     * view has the wrong type.
     */
    @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
        View view;

        view = (View) finder.findRequiredView(source, R.id.clickable_star, "field 'mClickableStar'");
        target.mClickableStar = (ViewGroup) finder.castView(view, R.id.clickable_star, "field 'mClickableStar'");

        view = (View) finder.findRequiredView(source, R.id.star_image_view, "field 'mStarImageView'");
        target.mStarImageView = (ImageView) finder.castView(view, R.id.star_image_view, "field 'mStarImageView'");

        view = (View) finder.findRequiredView(source, R.id.clickable_root, "field 'mClickableRoot'");
        target.mClickableRoot = (ViewGroup) finder.castView(view, R.id.clickable_root, "field 'mClickableRoot'");

        view = (View) finder.findRequiredView(source, R.id.image, "field 'mImageView'");
        target.mImageView = (ImageView) finder.castView(view, R.id.image, "field 'mImageView'");

        view = (View) finder.findRequiredView(source, R.id.title, "field 'mTextView'");
        target.mTextView = (TextView) finder.castView(view, R.id.title, "field 'mTextView'");
    }

    /**
     * Nulls the same five fields that inject set, dropping the holder's references to the row
     * views.
     */
    @Override public void reset(T target) {
        target.mClickableStar = null;
        target.mStarImageView = null;
        target.mClickableRoot = null;
        target.mImageView = null;
        target.mTextView = null;
    }
}
