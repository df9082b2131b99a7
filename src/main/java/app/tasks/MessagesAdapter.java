package app.tasks;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;

import pl.sybebex.sartrack.databinding.ItemMessageBinding;
import java.util.Collections;
import androidx.viewbinding.ViewBindings;
import pl.sybebex.sartrack.data.local.MessageEntity;
import androidx.recyclerview.widget.RecyclerView;
import kotlin.jvm.internal.Intrinsics;

/**
 * Adapter for message rows. items starts as an empty list.
 */
public final class MessagesAdapter extends RecyclerView.Adapter<MessageViewHolder> {
    public final DateFormat timeFormat = DateFormat.getTimeInstance(3);
    public List items = Collections.EMPTY_LIST;

    @Override // recycler.RecyclerAdapter
    public final int getItemCount() {
        return this.items.size();
    }

    @Override // recycler.RecyclerAdapter
    public final void onBindViewHolder(MessageViewHolder viewHolder, int i) {
        MessageViewHolder messageViewHolder = (MessageViewHolder) viewHolder;
        MessageEntity messageEntity = (MessageEntity) this.items.get(i);
        ItemMessageBinding itemMessageBinding = messageViewHolder.binding;
        ((TextView) itemMessageBinding.bodyText).setText(messageEntity.getBody());
        // Only own messages get a status suffix: pending while getServerId is null, delivered once
        // it is set. Incoming messages get none.
        String str = !messageEntity.getOwn() ? "" : messageEntity.getServerId() == null ? " · ⏳ oczekuje na wysłanie" : " · ✔ dostarczono";
        String str2 = messageEntity.getOwn() ? "Ja" : messageEntity.getSender();
        // The meta line is sender (or "Ja" for own messages), the time of getSentAt, the status,
        // and an acknowledgement note that only incoming messages requiring it receive.
        String str3 = str2 + " · " + this.timeFormat.format(new Date(messageEntity.getSentAt())) + str + (messageEntity.getRequiresAck() && !messageEntity.getOwn() ? " · wymaga potwierdzenia" : "");
        TextView textView = (TextView) itemMessageBinding.metaText;
        textView.setText(str3);
        LinearLayout linearLayout = (LinearLayout) itemMessageBinding.container;
        // Own messages and incoming ones are aligned with different gravity values.
        linearLayout.setGravity(messageEntity.getOwn() ? 8388613 : 8388611);
        LinearLayout linearLayout2 = (LinearLayout) itemMessageBinding.bubble;
        // Colour order is high-priority incoming first, then own, then everything else. An own
        // message with high priority takes the own colour.
        linearLayout2.setBackgroundColor(Intrinsics.areEqual(messageEntity.getPriority(), "high") && !messageEntity.getOwn() ? Color.rgb(127, 29, 29) : messageEntity.getOwn() ? Color.rgb(13, 51, 88) : Color.rgb(35, 43, 53));
    }

    @Override // recycler.RecyclerAdapter
    public final MessageViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        Intrinsics.checkNotNullParameter(viewGroup, "p");
        // The binding is assembled by hand. i holds the ID currently being looked up, so the
        // exception names the first missing view.
        View viewInflate = LayoutInflater.from(viewGroup.getContext()).inflate(2131427380, viewGroup, false);
        int i = 2131230818;
        TextView textView = (TextView) ViewBindings.findChildViewById(viewInflate, 2131230818);
        if (textView != null) {
            i = 2131230824;
            LinearLayout linearLayout = (LinearLayout) ViewBindings.findChildViewById(viewInflate, 2131230824);
            if (linearLayout != null) {
                i = 2131231025;
                TextView textView2 = (TextView) ViewBindings.findChildViewById(viewInflate, 2131231025);
                if (textView2 != null) {
                    LinearLayout linearLayout2 = (LinearLayout) viewInflate;
                    ItemMessageBinding itemMessageBinding = new ItemMessageBinding(linearLayout2, textView, linearLayout, textView2);
                    return new MessageViewHolder(itemMessageBinding);
                }
            }
        }
        // Reached when any of the three child lookups returns null.
        throw new NullPointerException("Missing required view with ID: ".concat(viewInflate.getResources().getResourceName(i)));
    }
}
