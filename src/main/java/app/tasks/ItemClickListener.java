package app.tasks;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import java.util.List;

import pl.sybebex.sartrack.data.local.ArchiveOpEntity;
import pl.sybebex.sartrack.ui.HistoryActivity;
import kotlin.jvm.internal.Ref.ObjectRef;

/**
 * Opens HistoryActivity for the clicked archived operation. itemsRef.element must be a List of
 * ArchiveOpEntity in the same order as the adapter positions.
 */
public final class ItemClickListener implements AdapterView.OnItemClickListener {

    public final HistoryActivity activity;
    public final ObjectRef itemsRef;

    public ItemClickListener(HistoryActivity historyActivity, ObjectRef itemsRef) {
        this.activity = historyActivity;
        this.itemsRef = itemsRef;
    }

    @Override // android.widget.AdapterView.OnItemClickListener
    public final void onItemClick(AdapterView parent, View v, int position, long id) {
        // The chosen entry's key is passed as the "op_key" extra.
        activity.startActivity(new Intent(activity, HistoryActivity.class).putExtra("op_key", ((ArchiveOpEntity) ((List) this.itemsRef.element).get(position)).getOpKey()));
    }
}
