/*
 * Forwards its launch intent to MainActivity in the same package and finishes at once. The
 * new-task and clear-top flags are set only when the intent has both a "query" extra and a data
 * string, and they replace any flags copied from the original intent.
 */
package ru.pelraro.amigo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class LauncherActivity extends Activity
{

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Intent intent = new Intent(getIntent());
        intent.setClassName(getApplicationContext().getPackageName(),
                MainActivity.class.getName());

        String query = getIntent().getStringExtra("query");
        String text = getIntent().getDataString();
        if (query != null && text != null)
        {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        startActivity(intent);
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
    }
}
