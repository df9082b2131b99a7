/*
 * Runs the message screen. onCreate binds the input field, message list and send button, gives the
 * list a bottom-anchored LinearLayoutManager and the shared adapter, wires the send button to a
 * ClickHandler, and launches MessagesRefreshTask in the lifecycle scope. showMessages swaps the
 * adapter's items, redraws every row and scrolls to the last one. binding and adapter are the
 * state both paths share, so showMessages depends on onCreate having run first.
 */
package pl.sybebex.sartrack.ui;

import pl.sybebex.sartrack.R;

import pl.sybebex.sartrack.databinding.MessagesActivityBinding;

import androidx.appcompat.app.AppCompatActivity;

import kotlinx.coroutines.BuildersKt;

import app.tasks.MessagesAdapter;
import app.tasks.MessagesRefreshTask;

import listeners.ClickHandler;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.CoroutineStart;

import kotlin.jvm.internal.Intrinsics;

import androidx.viewbinding.ViewBindings;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.List;

import androidx.lifecycle.LifecycleOwnerKt;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;

import pl.sybebex.sartrack.data.local.MessageEntity;

public final class MessagesActivity extends AppCompatActivity {
    public MessagesActivityBinding binding;
    /**
     * Created together with the activity, so it exists before onCreate attaches it and whenever
     * showMessages runs.
     */
    public final MessagesAdapter adapter = new MessagesAdapter();

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View view = getLayoutInflater().inflate(R.layout.activity_messages, null, false);
        // missingId follows each lookup so the exception below names the first view absent from
        // the layout, for example R.id.send.
        int missingId = R.id.input;
        EditText input = (EditText) ViewBindings.findChildViewById(view, R.id.input);
        if (input != null) {
            missingId = R.id.list;
            RecyclerView list = (RecyclerView) ViewBindings.findChildViewById(view, R.id.list);
            if (list != null) {
                missingId = R.id.send;
                MaterialButton send = (MaterialButton) ViewBindings.findChildViewById(view, R.id.send);
                if (send != null) {
                    // The inflated root must be a LinearLayout or this cast throws.
                    LinearLayout root = (LinearLayout) view;
                    this.binding = new MessagesActivityBinding(root, input, list, send);
                    this.setContentView(root);

                    // binding was assigned just above, so these checks do not throw here. Each read of binding
                    // repeats the same guard.
                    MessagesActivityBinding binding = this.binding;
                    if (binding == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                        throw null;
                    }

                    LinearLayoutManager manager = new LinearLayoutManager(this);
                    // Stacking from the end keeps a short list against the bottom edge of the
                    // RecyclerView.
                    manager.setStackFromEnd(true);
                    binding.list.setLayoutManager(manager);
                    binding = this.binding;
                    if (binding == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                        throw null;
                    }

                    binding.list.setAdapter(this.adapter);
                    binding = this.binding;
                    if (binding == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                        throw null;
                    }

                    ClickHandler sendListener = new ClickHandler(3, this);
                    binding.send.setOnClickListener(sendListener);
                    // Launched last, after the list and adapter are in place; the lifecycle scope
                    // cancels it when the activity is destroyed.
                    BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(this), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new MessagesRefreshTask(this));
                    return;
                }
            }
        }

        String message = "Missing required view with ID: ".concat(view.getResources().getResourceName(missingId));
        throw new NullPointerException(message);
     }

    /** Shows the stored messages, the newest at the bottom. */
    public final void showMessages(List<MessageEntity> list) {
        // The list reference is stored as it is, so later edits to that list show only after
        // another notify.
        this.adapter.items = list;
        this.adapter.notifyDataSetChanged();
        // binding is read here without the guard used in onCreate, so this must not run before
        // onCreate. With five messages it scrolls to position 4.
        this.binding.list.scrollToPosition(list.size() - 1);
    }
}
