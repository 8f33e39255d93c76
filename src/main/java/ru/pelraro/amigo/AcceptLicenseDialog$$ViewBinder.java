/*
 * Binds an AcceptLicenseDialog's message text and its positive and negative buttons to the views
 * with matching ids in the given source, and nulls the three fields again on unbind.
 * findRequiredView fails with the quoted field description when an id is absent, and castView
 * converts the found view to the field's type.
 */
package ru.pelraro.amigo;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;

public class AcceptLicenseDialog$$ViewBinder<T extends ru.pelraro.amigo.AcceptLicenseDialog> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.messasge_text, "field 'messageTextView'");
    target.messageTextView = finder.castView(view, R.id.messasge_text, "field 'messageTextView'");
    view = finder.findRequiredView(source, R.id.positive_button, "field 'positiveButton'");
    target.positiveButton = finder.castView(view, R.id.positive_button, "field 'positiveButton'");
    view = finder.findRequiredView(source, R.id.negative_button, "field 'negativeButton'");
    target.negativeButton = finder.castView(view, R.id.negative_button, "field 'negativeButton'");
  }

  @Override public void unbind(T target) {
    target.messageTextView = null;
    target.positiveButton = null;
    target.negativeButton = null;
  }
}
