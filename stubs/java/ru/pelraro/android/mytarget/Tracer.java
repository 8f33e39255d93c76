// Stand-in for the log switch of the app's repackaged ad SDK (myTarget): the member this app sets.
package ru.pelraro.android.mytarget;

public class Tracer {
    public static boolean enabled;
}
