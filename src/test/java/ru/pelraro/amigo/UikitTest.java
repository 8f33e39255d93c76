package ru.pelraro.amigo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import ru.pelraro.uikit.tutorial.TutorialActivity;
import ru.pelraro.uikit.utils.TypeFaceUtil;
import ru.pelraro.uikit.view.FontAutoCompleteTextView;
import ru.pelraro.uikit.view.FontButton;
import ru.pelraro.uikit.view.FontEditText;
import ru.pelraro.uikit.view.FontTextView;
import ru.pelraro.uikit.view.FontToggleButton;

/**
 * The uikit: its tutorial screen and its views, which draw their text in the app's fonts
 * (assets/fonts, loaded by TypeFaceUtil under the names of RobotoFont).
 */
public class UikitTest extends HostedTest {

    private static Typeface font(Activity activity, String name) {
        Typeface font = TypeFaceUtil.getTypeface(activity, "fonts/" + name + ".ttf");
        assertNotNull(name, font);
        return font;
    }

    @Test
    public void theTutorialListsPlatformsInItsToolbarTheChosenOneInTheMediumFont() {
        TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class).setup().get();
        // The toolbar's list navigation is a spinner of the platforms, the first one selected.
        Spinner platforms = (Spinner) SettingsScreensTest.find(tutorial.findViewById(R.id.toolbar), Spinner.class);
        SpinnerAdapter rows = platforms.getAdapter();
        assertEquals(5, rows.getCount());
        assertEquals(0, platforms.getSelectedItemPosition());
        TextView chosen = (TextView) rows.getDropDownView(2, null, platforms);
        TextView other = (TextView) rows.getDropDownView(0, null, platforms);
        assertEquals("Symbian", chosen.getText().toString());
        assertSame(font(tutorial, "Roboto-Medium"), chosen.getTypeface());
        assertEquals("Android", other.getText().toString());
        assertSame(font(tutorial, "Roboto-Regular"), other.getTypeface());
    }

    @Test
    public void eachFontViewDrawsInTheFontItsLayoutNames() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String[] names = {"Roboto-Bold", "Roboto-Regular", "Roboto-Medium", "Roboto-Light"};
        String[] values = {"roboto_bold", "roboto_regular", "roboto_medium", "roboto_light"};
        for (int i = 0; i < names.length; i++) {
            AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.font, values[i]).build();
            Typeface expected = font(activity, names[i]);
            assertSame(names[i], expected, new FontTextView(activity, attrs).getTypeface());
            assertSame(names[i], expected, new FontButton(activity, attrs).getTypeface());
            assertSame(names[i], expected, new FontEditText(activity, attrs).getTypeface());
            assertSame(names[i], expected, new FontAutoCompleteTextView(activity, attrs).getTypeface());
            assertSame(names[i], expected, new FontToggleButton(activity, attrs).getTypeface());
        }
    }
}
