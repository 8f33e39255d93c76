/*
 * Fills a ViewHeaderHolder with the title text view and the check icon found by id in the source
 * view. CategoriesListActivity's header binding then sets the uppercase category name and the
 * checked or unchecked icon through these fields. unbind nulls both fields.
 */
package ru.pelraro.amigo;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import ru.pelraro.amigo.R;

public class CategoriesListActivity$ViewHeaderHolder$$ViewBinder<T extends ru.pelraro.amigo.CategoriesListActivity.ViewHeaderHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.title, "field 'mTitleView'");
    target.mTitleView = finder.castView(view, R.id.title, "field 'mTitleView'");
    view = finder.findRequiredView(source, R.id.category_check_imageview, "field 'mCheckCategoryImageView'");
    target.mCheckCategoryImageView = finder.castView(view, R.id.category_check_imageview, "field 'mCheckCategoryImageView'");
  }

  @Override public void unbind(T target) {
    target.mTitleView = null;
    target.mCheckCategoryImageView = null;
  }
}
