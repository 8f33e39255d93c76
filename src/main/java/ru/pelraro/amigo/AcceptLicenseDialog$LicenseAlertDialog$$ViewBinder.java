/*
 * Looks up the positive and negative buttons of a LicenseAlertDialog by id in the source and
 * stores them in the dialog's fields; unbind sets both back to null so the dialog stops holding
 * the views. A missing id makes the required lookup fail with the field name in its message.
 */
package ru.pelraro.amigo;

import android.view.View;
import android.widget.Button;

import butterknife.ButterKnife;

public class AcceptLicenseDialog$LicenseAlertDialog$$ViewBinder<T extends ru.pelraro.amigo.AcceptLicenseDialog.LicenseAlertDialog> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.positive_button, "field 'positiveButton'");
    target.positiveButton = finder.castView(view, R.id.positive_button, "field 'positiveButton'");
    view = finder.findRequiredView(source, R.id.negative_button, "field 'negativeButton'");
    target.negativeButton = finder.castView(view, R.id.negative_button, "field 'negativeButton'");
  }

  @Override public void unbind(T target) {
    target.positiveButton = null;
    target.negativeButton = null;
  }
}
