package ru.pelraro.amigo;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * The browser screen.
 */
public class MainActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }
}
