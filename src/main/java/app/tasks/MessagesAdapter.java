/*
 * RecyclerView adapter for chat messages, with items holding MessageEntity objects indexed by
 * adapter position and starting as an empty list. onCreateViewHolder inflates the item layout and
 * wraps it in a MessageViewHolder. onBindViewHolder fills in text, alignment and bubble colour
 * from the message. Own messages sit at the end edge with a delivery marker, while others sit at
 * the start edge with the sender's name.
 */
package app.tasks;

import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;

import pl.sybebex.sartrack.R;
import pl.sybebex.sartrack.databinding.ItemMessageBinding;
import java.util.Collections;
import androidx.viewbinding.ViewBindings;
import pl.sybebex.sartrack.data.local.MessageEntity;
import androidx.recyclerview.widget.RecyclerView;
import kotlin.jvm.internal.Intrinsics;

public final class MessagesAdapter extends RecyclerView.Adapter<MessageViewHolder> {
    /**
     * Short time style in the device locale, used for the sentAt timestamp in the meta line.
     */
    public final DateFormat timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT);
    /**
     * Not final and never replaced here, so callers must set it; every element must be a
     * MessageEntity for the cast in onBindViewHolder.
     */
    public List items = Collections.EMPTY_LIST;

    @Override // RecyclerView.Adapter
    public final int getItemCount() {
        return this.items.size();
    }

    @Override // RecyclerView.Adapter
    public final void onBindViewHolder(MessageViewHolder holder, int position) {
        MessageEntity messageEntity = (MessageEntity) this.items.get(position);
        ItemMessageBinding binding = holder.binding;
        binding.bodyText.setText(messageEntity.getBody());
        // The suffix applies only to own messages: no serverId yet means still pending, and any
        // serverId means delivered. For example, an unsent own message gets a meta line like "Ja ·
        // 14:05 · ⏳ oczekuje na wysłanie".
        String statusSuffix = !messageEntity.getOwn() ? "" : messageEntity.getServerId() == null ? " · ⏳ oczekuje na wysłanie" : " · ✔ dostarczono";
        String sender = messageEntity.getOwn() ? "Ja" : messageEntity.getSender();
        // The acknowledgement note is added only to other people's messages that require it.
        String metaLine = sender + " · " + this.timeFormat.format(new Date(messageEntity.getSentAt())) + statusSuffix + (messageEntity.getRequiresAck() && !messageEntity.getOwn() ? " · wymaga potwierdzenia" : "");
        TextView metaView = binding.metaText;
        metaView.setText(metaLine);
        LinearLayout container = binding.container;
        container.setGravity(messageEntity.getOwn() ? Gravity.END : Gravity.START);
        LinearLayout bubble = binding.bubble;
        // Dark red is used only for high-priority messages from others, so an own high-priority
        // message keeps the own-message blue. areEqual treats a null priority as simply not high.
        bubble.setBackgroundColor(Intrinsics.areEqual(messageEntity.getPriority(), "high") && !messageEntity.getOwn() ? Color.rgb(127, 29, 29) : messageEntity.getOwn() ? Color.rgb(13, 51, 88) : Color.rgb(35, 43, 53));
    }

    @Override // RecyclerView.Adapter
    public final MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The binding is assembled by hand. missingId holds the ID currently being looked up, so the
        // exception names the first missing view.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_message, parent, false);
        int missingId = R.id.body;
        TextView bodyText = (TextView) ViewBindings.findChildViewById(itemView, R.id.body);
        if (bodyText != null) {
            missingId = R.id.bubble;
            LinearLayout bubble = (LinearLayout) ViewBindings.findChildViewById(itemView, R.id.bubble);
            if (bubble != null) {
                missingId = R.id.meta;
                TextView metaText = (TextView) ViewBindings.findChildViewById(itemView, R.id.meta);
                if (metaText != null) {
                    // The layout's root must be a LinearLayout, as this cast requires.
                    LinearLayout root = (LinearLayout) itemView;
                    ItemMessageBinding binding = new ItemMessageBinding(root, bodyText, bubble, metaText);
                    return new MessageViewHolder(binding);
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(itemView.getResources().getResourceName(missingId)));
    }
}
