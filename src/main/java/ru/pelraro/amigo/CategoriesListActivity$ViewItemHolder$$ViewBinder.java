/*
 * Fills a ViewItemHolder with the four views of a category row: the group shown when the category
 * is starred, the title, the source image that receives the picture and the tap, and the
 * placeholder image that gets a flat colour. CategoriesListActivity creates a holder for each
 * bound row and reads these fields right after binding. Each lookup is required, so a row layout
 * missing any of these ids fails with that field's name, and unbind nulls all four.
 */
package ru.pelraro.amigo;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import ru.pelraro.amigo.R;

public class CategoriesListActivity$ViewItemHolder$$ViewBinder<T extends ru.pelraro.amigo.CategoriesListActivity.ViewItemHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.category_source_check_viewgroup, "field 'mCheckerViewGroup'");
    target.mCheckerViewGroup = finder.castView(view, R.id.category_source_check_viewgroup, "field 'mCheckerViewGroup'");
    view = finder.findRequiredView(source, R.id.title, "field 'mTitleView'");
    target.mTitleView = finder.castView(view, R.id.title, "field 'mTitleView'");
    view = finder.findRequiredView(source, R.id.categorySourceImageView, "field 'mCategorySourceImageView'");
    target.mCategorySourceImageView = finder.castView(view, R.id.categorySourceImageView, "field 'mCategorySourceImageView'");
    view = finder.findRequiredView(source, R.id.source_category_image_for_placeholder, "field 'mCategorySourceImageViewPlaceholder'");
    target.mCategorySourceImageViewPlaceholder = finder.castView(view, R.id.source_category_image_for_placeholder, "field 'mCategorySourceImageViewPlaceholder'");
  }

  @Override public void unbind(T target) {
    target.mCheckerViewGroup = null;
    target.mTitleView = null;
    target.mCategorySourceImageView = null;
    target.mCategorySourceImageViewPlaceholder = null;
  }
}
