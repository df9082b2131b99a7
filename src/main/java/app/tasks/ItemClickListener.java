package app.tasks;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import java.util.List;

import pl.sybebex.sartrack.data.local.ArchiveOpEntity;
import pl.sybebex.sartrack.ui.HistoryActivity;
import kotlin.jvm.internal.Ref.ObjectRef;

/**
 * Opens HistoryActivity for the clicked archived operation. holder.element must be a List of
 * ArchiveOpEntity in the same order as the adapter positions.
 */
public final class ItemClickListener implements AdapterView.OnItemClickListener {

    public final HistoryActivity activity;
    public final ObjectRef holder;

    public ItemClickListener(HistoryActivity historyActivity, ObjectRef objectRef) {
        this.activity = historyActivity;
        this.holder = objectRef;
    }

    @Override // android.widget.AdapterView.OnItemClickListener
    public final void onItemClick(AdapterView parent, View v, int position, long id) {
        HistoryActivity historyActivity = this.activity;
        // The chosen entry's key is passed as the "op_key" extra.
        historyActivity.startActivity(new Intent(historyActivity, (Class<?>) HistoryActivity.class).putExtra("op_key", ((ArchiveOpEntity) ((List) this.holder.element).get(position)).getOpKey()));
    }
}
