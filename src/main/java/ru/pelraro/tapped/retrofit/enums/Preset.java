/*
 * Image presets whose toString is the preset name used by the server; getPresetForScreenSize
 * chooses one from the display size.
 */
package ru.pelraro.tapped.retrofit.enums;

import unnamed.ScreenInfo;

/**
 * Пресеты для картинок
 */
public enum Preset {
    ANDROID_640("android_640"),
    ANDROID_960("android_960"),
    ANDROID_1280("android_1280"),
    ANDROID_1920("android_1920");

    private final String item;

    private Preset(String item) {
        this.item = item;
    }

    @Override
    public String toString() {
        return item;
    }

    /**
     * Picks the first bound that is at least the larger screen side. For example, 1080 is above
     * 960 and at most 1280, so it gets ANDROID_1280. Any side above 1280, even above 1920, gets
     * ANDROID_1920.
     */
    public static Preset getPresetForScreenSize(ScreenInfo.DisplaySize displaySize) {
            int screenSize = displaySize.getLargerSide();
            if (screenSize <= 640){
                return ANDROID_640;
            } else if (screenSize <= 960){
                return ANDROID_960;
            } else if (screenSize <= 1280) {
                return ANDROID_1280;
            }
            return ANDROID_1920;
    }
}
