/*
 * Holds the views of one chat row that the caller has already inflated and found, and the
 * constructor looks nothing up. root is also stored as container, so both fields and getRoot
 * return the same LinearLayout.
 */
package pl.sybebex.sartrack.databinding;

import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Views of layout item_message (one chat row). container is the root, whose gravity places the
 * bubble.
 */
public final class ItemMessageBinding {
    public final LinearLayout root;
    public final TextView bodyText;
    public final LinearLayout bubble;
    public final TextView metaText;
    public final LinearLayout container;

    public ItemMessageBinding(LinearLayout root, TextView bodyText, LinearLayout bubble, TextView metaText) {
        this.root = root;
        this.bodyText = bodyText;
        this.bubble = bubble;
        this.metaText = metaText;
        this.container = root;
    }

    public LinearLayout getRoot() {
        return root;
    }
}
