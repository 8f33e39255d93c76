/*
 * Assigns the pulse banner row's three holder fields from the views under their ids in the
 * inflated row, failing with the field's name when an id is missing or has the wrong type, and
 * clears them on unbind.
 */
package ru.pelraro.tapped;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.ButterKnife;
import ru.pelraro.amigo.R;

public class FeedAdapter$BannerViewHolder$$ViewBinder<T extends FeedAdapter.BannerViewHolder>
  implements ButterKnife.ViewBinder<T>
{
  @Override
  public void bind(ButterKnife.Finder finder, T holder, Object source)
  {
    // A plain View field needs no castView check, since findRequiredView already returns a View.
    holder.mCloseButton = (View)finder.findRequiredView(source, R.id.pulseBannerCloseButton, "field 'mCloseButton'");
    holder.mMainImage = ((ImageView)finder.castView((View)finder.findRequiredView(source, R.id.mainImageView, "field 'mMainImage'"), R.id.mainImageView, "field 'mMainImage'"));
    holder.mContent = ((ViewGroup)finder.castView((View)finder.findRequiredView(source, R.id.adMainLinearLayout, "field 'mContent'"), R.id.adMainLinearLayout, "field 'mContent'"));
  }
  
  @Override
  public void unbind(T holder)
  {
    holder.mCloseButton = null;
    holder.mMainImage = null;
    holder.mContent = null;
  }
}
