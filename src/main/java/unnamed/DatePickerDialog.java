/*
 * Wraps an AppDialog from DialogBuilder around an inflated DatePicker and forwards each AppDialog
 * call to it. The constructor builds the picker view, registers itself as the picker's change
 * listener, and only then creates the inner dialog, so the view is already in the params that
 * create() reads. On each date change the picker is re-initialised and, when its calendar view is
 * hidden, the title is rewritten to the new date. onClick reports the picker's date to the
 * OnDateSetListener on a positive click and cancels on a negative one.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;

import java.util.Calendar;

import ru.pelraro.amigo.R;

public class DatePickerDialog implements DialogInterface.OnClickListener, DatePicker.OnDateChangedListener, AppDialog {

    /**
     * Reused for every title; only year, month and day are overwritten, so its time-of-day fields
     * keep the value from construction.
     */
    private final Calendar calendar;
    private final OnDateSetListener listener;
    private AppDialog dialog;
    private final DatePicker datePicker;

    public interface OnDateSetListener {
        void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth);
    }

    @SuppressWarnings("UnusedDeclaration")
    public DatePickerDialog(Context context, OnDateSetListener listener, int year, int monthOfYear, int dayOfMonth) {
        this.listener = listener;
        calendar = Calendar.getInstance();

        AppDialog.DialogBuilder dialogBuilder = new AppDialog.DialogBuilder(context);
        dialogBuilder.setIcon(0);
        // Inflating from the builder's context gives the layout the resolved dialog theme rather
        // than the caller's own theme.
        LayoutInflater inflater = LayoutInflater.from(dialogBuilder.getContext());
        final int layout = R.layout.date_picker_dialog;
        View view = inflater.inflate(layout, null);

        dialogBuilder.setView(view);
        datePicker = (DatePicker) view.findViewById(R.id.datePicker);

        datePicker.init(year, monthOfYear, dayOfMonth, this);

        dialog = dialogBuilder.create();
    }

    @Override
    public void onDateChanged(DatePicker view, int year, int month, int monthDay) {
        // Re-initialising keeps this object as the listener while moving the picker to the chosen
        // date; month stays zero-based, as DatePicker and Calendar both use it.
        datePicker.init(year, month, monthDay, this);
        updateTitle(year, month, monthDay);
    }

    private void updateTitle(int year, int month, int day) {
        // With the calendar view shown, the title is left as it was.
        if (!datePicker.getCalendarViewShown()) {
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, month);
            calendar.set(Calendar.DAY_OF_MONTH, day);
            String title = DateUtils.formatDateTime(getContext(),
                    calendar.getTimeInMillis(),
                    DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_YEAR
                            | DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_ABBREV_WEEKDAY);
            setTitle(title);
        }
    }

    @Override
    public void onClick(DialogInterface d, int which) {
        switch (which) {
            case BUTTON_POSITIVE:
                if (listener != null) {
                    listener.onDateSet(datePicker, datePicker.getYear(),
                            datePicker.getMonth(), datePicker.getDayOfMonth());
                }
                break;
            case BUTTON_NEGATIVE:
                cancel();
                break;
        }
    }

    public DatePicker getDatePicker() {
        return datePicker;
    }

    private AppDialog getDialog() {
        return dialog;
    }

    public void setMessage2(CharSequence text) {
        getDialog().setMessage2(text);
    }

    @Override
    public Context getContext() {
        return getDialog().getContext();
    }

    @Override
    public boolean isShowing() {
        return getDialog().isShowing();
    }

    @Override
    public void show() {
        getDialog().show();
    }

    @Override
    public void dismiss() {
        getDialog().dismiss();
    }

    @Override
    public void setTitle(int titleId) {
        getDialog().setTitle(titleId);
    }

    @Override
    public void setCancelable(boolean flag) {
        getDialog().setCancelable(flag);
    }

    @Override
    public void setCanceledOnTouchOutside(boolean cancel) {
        getDialog().setCanceledOnTouchOutside(cancel);
    }

    @Override
    public void setTitle(CharSequence title) {
        getDialog().setTitle(title);
    }

    @Override
    public void setButton2(int whichButton, CharSequence text, DialogInterface.OnClickListener onClickListener) {
        getDialog().setButton2(whichButton, text, onClickListener);
    }

    @Override
    @Deprecated
    public void setButton3(CharSequence text, OnClickListener listener) {
        getDialog().setButton3(text, listener);
    }

    @Override
    public void setIcon2(int iconId) {
        getDialog().setIcon2(iconId);
    }

    @Override
    public void cancel() {
        getDialog().cancel();
    }
}
