/*
 * Text view that holds a calendar date and shows it as day, abbreviated month and year each time
 * setDate is called.
 */
package ru.pelraro.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;

public class DateEditor extends TextView {

    private GregorianCalendar date = new GregorianCalendar();

    public DateEditor (Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GregorianCalendar getDate() {
        return date;
    }

    public void setDate(GregorianCalendar date) {
        this.date = date;
        setText(getBirthdayText());
    }

    private final String getBirthdayText() {
        // A new formatter is built on each call, and it uses the default locale for the month
        // name.
        return new SimpleDateFormat("dd MMM yyyy").format(date.getTime());
    }
}
