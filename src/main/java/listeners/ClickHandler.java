/*
 * Sends the trimmed input text by launching MessageSendTask in the activity's lifecycleScope,
 * which cancels the task together with the activity.
 */
package listeners;

import android.view.View;

import androidx.lifecycle.LifecycleOwnerKt;

import app.tasks.MessageSendTask;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import pl.sybebex.sartrack.ui.MessagesActivity;

/**
 * The messages screen's send button (kind 3): queues the typed text and clears the field. A blank
 * field sends nothing.
 */
public final class ClickHandler implements View.OnClickListener {
    public final int kind;
    public final MessagesActivity activity;

    public ClickHandler(int kind, MessagesActivity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        String text = activity.binding.input.getText().toString().trim();
        // Whitespace-only input trims to empty and stops here, leaving the field as typed.
        if (text.isEmpty()) return;
        BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(activity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new MessageSendTask(activity, text));
        // The field is cleared right after launch, before the send finishes; the task already
        // holds the text.
        activity.binding.input.setText("");
    }
}
