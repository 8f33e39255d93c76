package ru.pelraro.amigo;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;

public class AcceptLicenseDialog$$ViewBinder<T extends ru.pelraro.amigo.AcceptLicenseDialog> implements ButterKnife.ViewBinder<T> {
  /**
   * Looks up each required view by id and casts it to the field's type. A missing view fails the
   * bind.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, 2131689690, "field 'messageTextView'");
    target.messageTextView = finder.castView(view, 2131689690, "field 'messageTextView'");
    // The button ids are the same ones used by LicenseAlertDialog's binder.
    view = finder.findRequiredView(source, 2131689687, "field 'positiveButton'");
    target.positiveButton = finder.castView(view, 2131689687, "field 'positiveButton'");
    view = finder.findRequiredView(source, 2131689688, "field 'negativeButton'");
    target.negativeButton = finder.castView(view, 2131689688, "field 'negativeButton'");
  }

  /**
   * Clears the fields so the dialog no longer holds its views.
   */
  @Override public void unbind(T target) {
    target.messageTextView = null;
    target.positiveButton = null;
    target.negativeButton = null;
  }
}
