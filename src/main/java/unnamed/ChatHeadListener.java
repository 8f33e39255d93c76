package unnamed;

/**
 * Told by ChatHeadManager when its heads are gone for good (the user dismissed them), so the
 * owner can end.
 */
public interface ChatHeadListener {
    void onFinish();
}
