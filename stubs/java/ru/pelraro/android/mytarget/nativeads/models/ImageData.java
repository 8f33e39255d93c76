// Stand-in for an ad image of the app's repackaged ad SDK (myTarget): the member this app reads.
package ru.pelraro.android.mytarget.nativeads.models;

public class ImageData {
    private String url;

    public String getUrl() {
        return url;
    }
}
