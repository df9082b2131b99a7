/*
 * Binds the map screen by inflating activity_main and resolving each child by resource id once, so
 * callers reach the map, action buttons, banners and status line through fields. inflate is the
 * entry point: it builds the view tree with no parent and hands its root to the constructor, which
 * does every lookup up front.
 */
package pl.sybebex.sartrack.databinding;

import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;

import org.osmdroid.views.MapView;

import pl.sybebex.sartrack.R;
import pl.sybebex.sartrack.ui.SosButton;

/**
 * Views of layout activity_main (the map screen).
 */
public final class MainActivityBinding {
    public final LinearLayout root;
    public final MapView map;
    public final MaterialButton fabMenu;
    public final SosButton btnSos;
    public final MaterialButton btnPatrol;
    public final MaterialButton btnMapLayers;
    public final MaterialButton btnTrail;
    public final MaterialButton btnMyLocation;
    public final MaterialButton btnReport;
    public final MaterialButton btnMessages;
    public final TextView bannerSos;
    public final TextView targetInfo;
    public final TextView statusTeam;
    public final TextView statusTeamStatus;
    public final TextView statusGps;
    public final TextView statusBattery;
    public final TextView statusNetwork;
    public final TextView statusPending;

    /**
     * findViewById returns null when the inflated layout has no view with that id. A view of
     * another class fails with ClassCastException at the assignment. The layout and these fields
     * must therefore change together.
     */
    public MainActivityBinding(LinearLayout root) {
        this.root = root;
        this.map = root.findViewById(R.id.map);
        this.fabMenu = root.findViewById(R.id.fab_menu);
        this.btnSos = root.findViewById(R.id.btn_sos);
        this.btnPatrol = root.findViewById(R.id.btn_patrol);
        this.btnMapLayers = root.findViewById(R.id.btn_map_layers);
        this.btnTrail = root.findViewById(R.id.btn_trail);
        this.btnMyLocation = root.findViewById(R.id.btn_my_location);
        this.btnReport = root.findViewById(R.id.btn_report);
        this.btnMessages = root.findViewById(R.id.btn_messages);
        this.bannerSos = root.findViewById(R.id.banner_sos);
        this.targetInfo = root.findViewById(R.id.target_info);
        this.statusTeam = root.findViewById(R.id.status_team);
        this.statusTeamStatus = root.findViewById(R.id.status_team_status);
        this.statusGps = root.findViewById(R.id.status_gps);
        this.statusBattery = root.findViewById(R.id.status_battery);
        this.statusNetwork = root.findViewById(R.id.status_network);
        this.statusPending = root.findViewById(R.id.status_pending);
    }

    public static MainActivityBinding inflate(LayoutInflater inflater) {
        // Because no parent is given, the root element's layout parameters are not applied until
        // the root is attached to a parent. The cast requires the layout's top element to be a
        // LinearLayout.
        return new MainActivityBinding((LinearLayout) inflater.inflate(R.layout.activity_main, null, false));
    }

    public LinearLayout getRoot() {
        return root;
    }
}
