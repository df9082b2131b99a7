/*
 * Groups the messages screen's input box, message list and send button with their root, so the
 * screen works through fields. The constructor stores each view exactly as passed, with no lookup
 * or check.
 */
package pl.sybebex.sartrack.databinding;

import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;

/**
 * Views of layout activity_messages, built by MessagesActivity.
 */
public final class MessagesActivityBinding {
    public final LinearLayout root;
    public final EditText input;
    public final RecyclerView list;
    public final MaterialButton send;

    public MessagesActivityBinding(LinearLayout root, EditText input, RecyclerView list, MaterialButton send) {
        this.root = root;
        this.input = input;
        this.list = list;
        this.send = send;
    }

    public LinearLayout getRoot() {
        return root;
    }
}
