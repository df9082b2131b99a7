/*
 * Click handler for the main screen's buttons, with the action code picking the behaviour. It
 * recentres the map on the last tracked location, opens the report or messages screen, starts
 * tracking or offers to stop it, builds the overflow popup menu from the current device context,
 * or hides a confirmed SOS banner. Each branch reads state from the MainActivity passed in (its
 * binding, repository session and last SOS entry) and from TrackingService's static lastLocation
 * and isRunning values. Menu clicks go to MainMenuItemClickListener, and the stop dialog's choices
 * go to MainDialogListener with code 1.
 */
package app.tasks;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.view.View;
import android.widget.PopupMenu;

import java.util.List;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.LifecycleOwnerKt;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import org.osmdroid.util.GeoPoint;

import pl.sybebex.sartrack.R;
import pl.sybebex.sartrack.data.local.OutboxEntity;
import pl.sybebex.sartrack.data.remote.DeviceContext;
import pl.sybebex.sartrack.data.remote.LatLngDto;
import pl.sybebex.sartrack.data.remote.OperationDto;
import pl.sybebex.sartrack.data.remote.SpontaneousDto;
import pl.sybebex.sartrack.data.remote.UnitDto;
import pl.sybebex.sartrack.location.TrackingService;
import pl.sybebex.sartrack.databinding.MainActivityBinding;
import pl.sybebex.sartrack.ui.MainActivity;
import pl.sybebex.sartrack.ui.MessagesActivity;
import pl.sybebex.sartrack.ui.ReportActivity;

public final class MainButtonClickListener implements View.OnClickListener {
    // Selects which main screen button this listener serves.
    public final int action;
    public final MainActivity activity;

    public MainButtonClickListener(MainActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        OperationDto operation;
        SpontaneousDto spontaneous;
        String state = null;
        MainActivity activity = this.activity;
        switch (this.action) {
            case 0:
                // Following is switched on before the null check, so it is enabled even when no
                // location is available and the map is not moved.
                activity.mapFollowing = true;
                Location location = TrackingService.lastLocation.getValue();
                if (location != null) {
                    MainActivityBinding binding = activity.binding;
                    // binding is a late-initialised property; reading it before it is set throws
                    // rather than returning null.
                    if (binding == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                        throw null;
                    }
                    binding.map.getController().animateTo(new GeoPoint(location.getLatitude(), location.getLongitude()));
                    return;
                }
                return;
            case 1:
                activity.startActivity(new Intent(activity, ReportActivity.class));
                return;
            case 2:
                activity.startActivity(new Intent(activity, MessagesActivity.class));
                return;
            case 3:
                // Tracking starts only when ACCESS_FINE_LOCATION is granted; otherwise
                // requestLocationPermissions is the only step taken on this click.
                if (!TrackingService.isRunning.getValue().booleanValue()) {
                    boolean granted = true;
                    if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        granted = false;
                    }
                    if (!granted) {
                        activity.requestLocationPermissions();
                    } else {
                        // Order of steps: the patrol_active flag is saved first, then the
                        // foreground TrackingService is started, then FieldStatusSaver is
                        // launched, and finally requestBatteryExemption is called with false (the
                        // menu's battery item passes true).
                        activity.getRepo().session.prefs().edit().putBoolean("patrol_active", true).apply();
                        activity.startForegroundService(new Intent(activity, TrackingService.class));
                        BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(activity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new FieldStatusSaver(activity));
                        activity.requestBatteryExemption(false);
                    }
                } else {
                    // When tracking is already running, a list dialog offers a break or return to
                    // base, or ending operations; the choice goes to MainDialogListener with code
                    // 1, and Cancel just closes the dialog.
                    MaterialAlertDialogBuilder alertDialogBuilder = new MaterialAlertDialogBuilder(activity);
                    alertDialogBuilder.setTitle("Zatrzymać rejestrację?");
                    MainDialogListener mainDialogListener = new MainDialogListener(1, activity);
                    alertDialogBuilder.setItems(new String[]{"Przerwa / powrót do bazy", "Zakończenie działań"}, mainDialogListener);
                    alertDialogBuilder.setNegativeButton("Anuluj", null);
                    alertDialogBuilder.show();
                }
                return;
            case 4:
                // A popup menu needs an anchor view, so a null view fails here with an exception.
                Intrinsics.checkNotNull(view);
                PopupMenu popupMenu = new PopupMenu(activity, view);
                popupMenu.getMenuInflater().inflate(R.menu.menu_main, popupMenu.getMenu());
                // Extra items use numeric ids 90 to 99, which MainMenuItemClickListener matches
                // alongside the ids from R.menu.menu_main.
                popupMenu.getMenu().add(0, 99, 0, "Informacje o akcji");
                popupMenu.getMenu().add(0, 98, 0, "Warstwa mapy");
                popupMenu.getMenu().add(0, 97, 0, "Typ sieci (LTE/5G) – zezwól");
                popupMenu.getMenu().add(0, 96, 0, "Aktualizacja aplikacji");
                popupMenu.getMenu().add(0, 95, 0, "Dźwięki");
                popupMenu.getMenu().add(0, 94, 0, "⚙ Ustawienia");
                popupMenu.getMenu().add(0, 93, 0, "🗺 Moje trasy");
                // Ids 90, 92 and 91 are added only when the device context supports them: 90 when
                // the unit has a base position, 92 when the operation has a spontaneous record,
                // and 91 when that record's state is "claimed".
                final DeviceContext deviceContext = activity.getRepo().session.deviceContext();
                UnitDto unit;
                LatLngDto base;
                if (deviceContext != null && (unit = deviceContext.getUnit()) != null) {
                    base = unit.getBase();
                } else {
                    base = null;
                }
                if (base != null) {
                    popupMenu.getMenu().add(0, 90, 0, "🚒 Prowadź do remizy");
                }
                if (deviceContext != null && (operation = deviceContext.getOperation()) != null) {
                    spontaneous = operation.getSpontaneous();
                } else {
                    spontaneous = null;
                }
                if (spontaneous != null) {
                    popupMenu.getMenu().add(0, 92, 0, "▦ Kod akcji spontanicznej (QR)");
                }
                // state stays null unless the whole chain is present; areEqual accepts null, so a
                // missing context simply leaves item 91 out.
                if (deviceContext != null && (operation = deviceContext.getOperation()) != null && (spontaneous = operation.getSpontaneous()) != null) {
                    state = spontaneous.getState();
                }
                if (Intrinsics.areEqual(state, "claimed")) {
                    popupMenu.getMenu().add(0, 91, 0, "⚠ To nie nasz sztab");
                }
                popupMenu.setOnMenuItemClickListener(new MainMenuItemClickListener(activity));
                popupMenu.show();
                return;
            // Any other action: only a banner tagged "confirmed" is acted on, and other tags leave
            // it unchanged.
            default:
                MainActivityBinding binding = activity.binding;
                if (binding != null) {
                    Object tag = binding.bannerSos.getTag();
                    if (Intrinsics.areEqual(tag, "confirmed")) {
                        MainActivityBinding mainActivityBinding3 = activity.binding;
                        if (mainActivityBinding3 != null) {
                            OutboxEntity outboxEntity = activity.lastSos;
                            // The tag becomes "hidden:" plus the last SOS entry's client id (the
                            // text null if there is none), so the banner no longer matches
                            // "confirmed" and a further tap does nothing until the tag changes.
                            mainActivityBinding3.bannerSos.setTag("hidden:" + (outboxEntity != null ? outboxEntity.getClientId() : null));
                            MainActivityBinding mainActivityBinding4 = activity.binding;
                            if (mainActivityBinding4 != null) {
                                // View.GONE, so the hidden banner takes no layout space.
                                mainActivityBinding4.bannerSos.setVisibility(View.GONE);
                                return;
                            }
                        }
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                        throw null;
                    }
                    return;
                }
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                throw null;
        }
    }
}
