package unnamed;

/**
 * Drops every stored webview state, for the database upgrade that discards them. The tabs stay and
 * reload their URLs.
 */
public class WebviewStateCleaner {

    public static void clean() {
        WebviewStateStore.getInstance().clearAll();
    }
}
