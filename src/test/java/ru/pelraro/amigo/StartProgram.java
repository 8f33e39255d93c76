package ru.pelraro.amigo;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;
import java.util.UUID;

import unnamed.AppPreferences;
import unnamed.TabInfo;

/**
 * The program's start in its host, with the server replacement running: LauncherActivity gets an intent (the URL in -Durl, or none) and
 * is followed to MainActivity; the licence is accepted as a user does, the page's load is played
 * through the WebView's callbacks, and what the screen shows is printed and drawn to
 * target/screen.png. Then the app is closed and started again, which restores its tabs. Run by the
 * README's start command; not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartProgram {

    @Test
    public void start() throws Exception {
        replacement.ReplacementServer.start();
        String url = System.getProperty("url", "");
        ActivityController<MainActivity> first = Host.start(url.isEmpty() ? null : url);
        MainActivity main = first.get();
        if (!AppPreferences.getInstance().isLicenseAccepted()) {
            System.out.println("Licence dialog shown; accepting it.");
            Host.click(R.id.positive_button);
        }
        if (!url.isEmpty()) {
            Host.load(main.tabs.getCurrentTab().fragment.webView, null);
        }
        show(main);
        draw(main, new File("target/screen.png"));

        first.pause().stop().destroy();
        System.out.println("\nSecond start:");
        show(Host.start(null).get());
    }

    private static void show(MainActivity main) {
        System.out.println("Screen: " + main.getClass().getName() + ", intent data " + main.getIntent().getDataString());
        System.out.println("Tabs (" + main.tabs.getTabCount() + "):");
        for (Map.Entry<UUID, TabInfo> tab : main.tabs.tabs.entrySet()) {
            System.out.println((tab.getKey().equals(main.tabs.getCurrentTabId()) ? "  * " : "    ")
                    + tab.getValue().getTitle() + " <" + tab.getValue().getUrl() + ">");
        }
        System.out.println("Views:");
        print(main.getWindow().getDecorView(), "  ");
    }

    private static void draw(Activity activity, File png) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + (id.isEmpty() ? "" : " #" + id) + text);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i), indent + "  ");
        }
    }
}
