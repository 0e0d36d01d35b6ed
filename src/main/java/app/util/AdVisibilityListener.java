package app.util;

/**
 * Told by AdManager whether the banner loaded (shown) or failed (hidden).
 */
public interface AdVisibilityListener {
    /**
     * The banner loaded and is shown.
     */
    void onAdShown();

    /**
     * The banner failed to load and is hidden.
     */
    void onAdHidden();
}
