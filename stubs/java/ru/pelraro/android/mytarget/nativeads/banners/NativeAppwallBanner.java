// Stand-in for an appwall banner of the app's repackaged ad SDK (myTarget): the members this app
// reads. The stand-in ads never hold one.
package ru.pelraro.android.mytarget.nativeads.banners;

import ru.pelraro.android.mytarget.nativeads.models.ImageData;

public class NativeAppwallBanner {
    private String title;
    private ImageData icon;

    public String getTitle() {
        return title;
    }

    public ImageData getIcon() {
        return icon;
    }
}
