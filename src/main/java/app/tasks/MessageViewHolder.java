/*
 * Keeps an item's ItemMessageBinding so that binding code reaches the body, meta and bubble views
 * directly; the binding's root becomes the item view.
 */
package app.tasks;

import androidx.recyclerview.widget.RecyclerView;
import pl.sybebex.sartrack.databinding.ItemMessageBinding;

public final class MessageViewHolder extends RecyclerView.ViewHolder {
    public final ItemMessageBinding binding;

    public MessageViewHolder(ItemMessageBinding binding) {
        super(binding.root);
        this.binding = binding;
    }
}
