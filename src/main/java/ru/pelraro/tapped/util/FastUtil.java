package ru.pelraro.tapped.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class FastUtil {

    /**
     * Sends the link through a system chooser, so the user picks the target app. A context that is
     * not an activity starts the chooser in a new task.
     */
    public static void share(Context context, String url) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, url);
        sendIntent.setType("text/plain");
        Intent chooser = Intent.createChooser(sendIntent, null);
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }
}
