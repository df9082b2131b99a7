package app.tasks;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.Date;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

import pl.sybebex.sartrack.data.local.ArchiveOpEntity;
import pl.sybebex.sartrack.ui.HistoryActivity;

/** Wiersz historii akcji – nr, nazwa, data/czas, zespół i dystans. */
public final class HistoryAdapter extends ArrayAdapter<ArchiveOpEntity> {
    public final HistoryActivity activity;
    public final Ref.ObjectRef itemsRef;

    public HistoryAdapter(HistoryActivity hostActivity, Ref.ObjectRef itemsRef) {
        // Rows come from itemsRef.element, which must be a List of ArchiveOpEntity. The same list is handed
        // to the adapter, so its count and positions match the rows read in getView.
        super(hostActivity, android.R.layout.simple_list_item_2, android.R.id.text1, (List) itemsRef.element);
        this.activity = hostActivity;
        this.itemsRef = itemsRef;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        View itemView = super.getView(position, convertView, parent);
        // The row is read from itemsRef.element by position, not through getItem.
        ArchiveOpEntity archiveOpEntity = (ArchiveOpEntity) ((List) this.itemsRef.element).get(position);
        ((TextView) itemView.findViewById(android.R.id.text1)).setText(archiveOpEntity.getNumber() + " – " + archiveOpEntity.getName());
        TextView textView = (TextView) itemView.findViewById(android.R.id.text2);
        String dateText = activity.dateFormat.format(new Date(archiveOpEntity.getFirstTs()));
        String teamCode = archiveOpEntity.getTeamCode();
        String teamName = archiveOpEntity.getTeamName();
        // "%.1f" uses the default locale, so the decimal separator follows the device. Rows whose
        // source is "server" get an extra suffix.
        textView.setText(dateText + " · " + teamCode + " " + teamName + " · " + String.format("%.1f", archiveOpEntity.getDistanceM() / 1000) + " km · " + archiveOpEntity.getPoints() + " pkt" + (Intrinsics.areEqual(archiveOpEntity.getSource(), "server") ? " · z serwera" : ""));
        return itemView;
    }
}
