/*
 * Fills each field of a document row's ViewHolder with the view found under its id in the inflated
 * item_source_v2 row, and nulls the same fields on unbind. ButterKnife runs bind from the
 * ViewHolder constructor, with the row view as source. findRequiredView fails when an id is absent
 * and castView fails when the view is not of the field's type; each names the field through the
 * quoted description string.
 */
package ru.pelraro.tapped;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import ru.pelraro.amigo.R;

public class FeedAdapter$ViewHolder$$ViewBinder<T extends FeedAdapter.ViewHolder>
  implements ButterKnife.ViewBinder<T>
{
  @Override
  public void bind(ButterKnife.Finder finder, T holder, Object source)
  {
    // The root, share, favourite, like and dislike targets bind as ViewGroup because getView
    // attaches click listeners to these containers; the ImageView field after each one carries
    // that button's on or off icon.
    holder.mRootClickable = ((ViewGroup)finder.castView((View)finder.findRequiredView(source, R.id.rootClickable, "field 'mRootClickable'"), R.id.rootClickable, "field 'mRootClickable'"));
    holder.mShareButton = ((ViewGroup)finder.castView((View)finder.findRequiredView(source, R.id.shareFlipper, "field 'mShareButton'"), R.id.shareFlipper, "field 'mShareButton'"));
    holder.mFavsButton = ((ViewGroup)finder.castView((View)finder.findRequiredView(source, R.id.octFavsFlipper, "field 'mFavsButton'"), R.id.octFavsFlipper, "field 'mFavsButton'"));
    holder.mFavsImageView = ((ImageView)finder.castView((View)finder.findRequiredView(source, R.id.octFavsImageView, "field 'mFavsImageView'"), R.id.octFavsImageView, "field 'mFavsImageView'"));
    holder.mLikeButton = ((ViewGroup)finder.castView((View)finder.findRequiredView(source, R.id.octLikesFlipper, "field 'mLikeButton'"), R.id.octLikesFlipper, "field 'mLikeButton'"));
    holder.mLikeImageView = ((ImageView)finder.castView((View)finder.findRequiredView(source, R.id.octLikesImageView, "field 'mLikeImageView'"), R.id.octLikesImageView, "field 'mLikeImageView'"));
    // The dislike button field maps to the octShakeFlipper id, the same id named by the @Bind on
    // mDislikeButton, so a layout without it fails here at bind time rather than later at click
    // time.
    holder.mDislikeButton = ((ViewGroup)finder.castView((View)finder.findRequiredView(source, R.id.octShakeFlipper, "field 'mDislikeButton'"), R.id.octShakeFlipper, "field 'mDislikeButton'"));
    holder.mDislikeImageView = ((ImageView)finder.castView((View)finder.findRequiredView(source, R.id.octDislikeImageView, "field 'mDislikeImageView'"), R.id.octDislikeImageView, "field 'mDislikeImageView'"));
    // These four views form the source badge: getView loads an icon into the first, or else shows
    // the colored background and domain text of the third and fourth, while the second always gets
    // the source title.
    holder.mCategorySourceImageView = ((ImageView)finder.castView((View)finder.findRequiredView(source, R.id.categorySourceImageView, "field 'mCategorySourceImageView'"), R.id.categorySourceImageView, "field 'mCategorySourceImageView'"));
    holder.mSourceTextView = ((TextView)finder.castView((View)finder.findRequiredView(source, R.id.sourceTextView, "field 'mSourceTextView'"), R.id.sourceTextView, "field 'mSourceTextView'"));
    holder.mCategorySourceImageViewBackground = ((ImageView)finder.castView((View)finder.findRequiredView(source, R.id.categorySourceImageViewBackground, "field 'mCategorySourceImageViewBackground'"), R.id.categorySourceImageViewBackground, "field 'mCategorySourceImageViewBackground'"));
    holder.mCategorySourceDomainTextView = ((TextView)finder.castView((View)finder.findRequiredView(source, R.id.categorySourceDomainTextView, "field 'mCategorySourceDomainTextView'"), R.id.categorySourceDomainTextView, "field 'mCategorySourceDomainTextView'"));
    // getView shows the indicator only for videos, and it empties and refills the container with
    // image layouts on every bind.
    holder.mImageIndicator = ((ImageView)finder.castView((View)finder.findRequiredView(source, R.id.imageIndicator, "field 'mImageIndicator'"), R.id.imageIndicator, "field 'mImageIndicator'"));
    holder.mImageContainer = ((LinearLayout)finder.castView((View)finder.findRequiredView(source, R.id.imageContainer, "field 'mImageContainer'"), R.id.imageContainer, "field 'mImageContainer'"));
    // Resolved through the app's R, imported above, to match the R.id.title used in
    // FeedAdapter.ViewHolder's @Bind.
    holder.mTitleTextView = ((TextView)finder.castView((View)finder.findRequiredView(source, R.id.title, "field 'mTitleTextView'"), R.id.title, "field 'mTitleTextView'"));
    holder.mSnippetTextView = ((TextView)finder.castView((View)finder.findRequiredView(source, R.id.snippet, "field 'mSnippetTextView'"), R.id.snippet, "field 'mSnippetTextView'"));
    holder.mCategoryTextView = ((TextView)finder.castView((View)finder.findRequiredView(source, R.id.categoryTextView, "field 'mCategoryTextView'"), R.id.categoryTextView, "field 'mCategoryTextView'"));
    // A plain View field needs no castView, since findRequiredView already returns View.
    holder.mDislikeFadeArea = (View)finder.findRequiredView(source, R.id.octDislikeFadeArea, "field 'mDislikeFadeArea'");
  }
  
  @Override
  public void unbind(T holder)
  {
    // Clearing every field stops the holder from referring to the row's views once it is unbound;
    // the fields are independent, so their order does not matter.
    holder.mRootClickable = null;
    holder.mShareButton = null;
    holder.mFavsButton = null;
    holder.mFavsImageView = null;
    holder.mLikeButton = null;
    holder.mLikeImageView = null;
    holder.mDislikeButton = null;
    holder.mDislikeImageView = null;
    holder.mCategorySourceImageView = null;
    holder.mSourceTextView = null;
    holder.mCategorySourceImageViewBackground = null;
    holder.mCategorySourceDomainTextView = null;
    holder.mImageIndicator = null;
    holder.mImageContainer = null;
    holder.mTitleTextView = null;
    holder.mSnippetTextView = null;
    holder.mCategoryTextView = null;
    holder.mDislikeFadeArea = null;
  }
}
