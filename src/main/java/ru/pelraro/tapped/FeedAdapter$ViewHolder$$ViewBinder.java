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
    // Each field must exist in the row layout, because findRequiredView requires it. castView
    // checks that the found view matches the field's declared type.
    holder.mRootClickable = ((ViewGroup)finder.castView((View)finder.findRequiredView(source, 2131689734, "field 'mRootClickable'"), 2131689734, "field 'mRootClickable'"));
    holder.mShareButton = ((ViewGroup)finder.castView((View)finder.findRequiredView(source, 2131689936, "field 'mShareButton'"), 2131689936, "field 'mShareButton'"));
    holder.mFavsButton = ((ViewGroup)finder.castView((View)finder.findRequiredView(source, 2131689938, "field 'mFavsButton'"), 2131689938, "field 'mFavsButton'"));
    holder.mFavsImageView = ((ImageView)finder.castView((View)finder.findRequiredView(source, 2131689939, "field 'mFavsImageView'"), 2131689939, "field 'mFavsImageView'"));
    holder.mLikeButton = ((ViewGroup)finder.castView((View)finder.findRequiredView(source, 2131689940, "field 'mLikeButton'"), 2131689940, "field 'mLikeButton'"));
    holder.mLikeImageView = ((ImageView)finder.castView((View)finder.findRequiredView(source, 2131689941, "field 'mLikeImageView'"), 2131689941, "field 'mLikeImageView'"));
    holder.mDislikeButton = ((ViewGroup)finder.castView((View)finder.findRequiredView(source, 2131689942, "field 'mDislikeButton'"), 2131689942, "field 'mDislikeButton'"));
    holder.mDislikeImageView = ((ImageView)finder.castView((View)finder.findRequiredView(source, 2131689943, "field 'mDislikeImageView'"), 2131689943, "field 'mDislikeImageView'"));
    holder.mCategorySourceImageView = ((ImageView)finder.castView((View)finder.findRequiredView(source, 2131689796, "field 'mCategorySourceImageView'"), 2131689796, "field 'mCategorySourceImageView'"));
    holder.mSourceTextView = ((TextView)finder.castView((View)finder.findRequiredView(source, 2131689926, "field 'mSourceTextView'"), 2131689926, "field 'mSourceTextView'"));
    holder.mCategorySourceImageViewBackground = ((ImageView)finder.castView((View)finder.findRequiredView(source, 2131689925, "field 'mCategorySourceImageViewBackground'"), 2131689925, "field 'mCategorySourceImageViewBackground'"));
    holder.mCategorySourceDomainTextView = ((TextView)finder.castView((View)finder.findRequiredView(source, 2131689889, "field 'mCategorySourceDomainTextView'"), 2131689889, "field 'mCategorySourceDomainTextView'"));
    holder.mImageIndicator = ((ImageView)finder.castView((View)finder.findRequiredView(source, 2131689930, "field 'mImageIndicator'"), 2131689930, "field 'mImageIndicator'"));
    holder.mImageContainer = ((LinearLayout)finder.castView((View)finder.findRequiredView(source, 2131689929, "field 'mImageContainer'"), 2131689929, "field 'mImageContainer'"));
    // Resolved through the app's R, imported above, to match the R.id.title used in
    // FeedAdapter.ViewHolder's @Bind.
    holder.mTitleTextView = ((TextView)finder.castView((View)finder.findRequiredView(source, R.id.title, "field 'mTitleTextView'"), R.id.title, "field 'mTitleTextView'"));
    holder.mSnippetTextView = ((TextView)finder.castView((View)finder.findRequiredView(source, 2131689931, "field 'mSnippetTextView'"), 2131689931, "field 'mSnippetTextView'"));
    holder.mCategoryTextView = ((TextView)finder.castView((View)finder.findRequiredView(source, 2131689768, "field 'mCategoryTextView'"), 2131689768, "field 'mCategoryTextView'"));
    // Declared as a plain View, so no cast is needed.
    holder.mDislikeFadeArea = (View)finder.findRequiredView(source, 2131689932, "field 'mDislikeFadeArea'");
  }
  
  @Override
  public void unbind(T holder)
  {
    // Clearing the fields drops the holder's references to the row's views, so they no longer hold
    // on to the layout.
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
