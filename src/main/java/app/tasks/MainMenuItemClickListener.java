/*
 * Handles items of the main screen's popup menu, both the ids from R.menu.menu_main and the
 * numeric ids 90 to 99 that MainButtonClickListener adds. Most items read the session's device
 * context, then open another activity, launch a coroutine task in the activity's lifecycle scope,
 * or build a dialog. Dialog clicks go to ChoiceDialogClickListener or DialogClickListener with an
 * action code. The team status and map layer dialogs pass on the same list they display, so the
 * clicked index can be mapped back to an entry. Every path, including unknown ids and early exits,
 * returns true.
 */
package app.tasks;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.PopupMenu;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import androidx.lifecycle.LifecycleOwnerKt;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import kotlin.collections.CollectionsKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import org.osmdroid.util.GeoPoint;
import pl.sybebex.sartrack.R;
import pl.sybebex.sartrack.data.remote.CoordinatorDto;
import pl.sybebex.sartrack.data.remote.DeviceConfig;
import pl.sybebex.sartrack.data.remote.DeviceContext;
import pl.sybebex.sartrack.data.remote.LatLngDto;
import pl.sybebex.sartrack.data.remote.MapLayerDto;
import pl.sybebex.sartrack.data.remote.MemberDto;
import pl.sybebex.sartrack.data.remote.UnitDto;
import pl.sybebex.sartrack.data.remote.ValueLabel;
import pl.sybebex.sartrack.ui.HistoryActivity;
import pl.sybebex.sartrack.ui.MainActivity;
import pl.sybebex.sartrack.ui.MapPackagesActivity;
import pl.sybebex.sartrack.ui.SettingsActivity;
import pl.sybebex.sartrack.ui.SoundSettingsActivity;

public final class MainMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
    public final MainActivity activity;

    public MainMenuItemClickListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override // android.widget.PopupMenu.OnMenuItemClickListener
    public final boolean onMenuItemClick(MenuItem menuItem) {
        Set<Map.Entry<String, Object>> entries;
        String coordinatorName;
        String phone;
        String membersText;
        List layers;
        DeviceConfig config;
        DeviceConfig statusConfig;
        String missingPersonText;
        List teamStatuses;
        // phoneText starts empty and is filled by item 99 or item 91, so a missing coordinator
        // phone adds nothing after the name.
        final MainActivity mainActivity = this.activity;
        String phoneText = "";
        // Falls back to Collections.emptyList when the device context, its config or its team statuses are
        // missing.
        if (menuItem.getItemId() == R.id.menu_status) {
            DeviceContext deviceContext = mainActivity.getRepo().session.deviceContext();
            if (deviceContext == null || (statusConfig = deviceContext.getConfig()) == null || (teamStatuses = statusConfig.getTeamStatuses()) == null) {
                teamStatuses = Collections.emptyList();
            }
            MaterialAlertDialogBuilder alertDialogBuilder = new MaterialAlertDialogBuilder(mainActivity);
            alertDialogBuilder.setTitle("Status zespołu");
            // Labels keep the order of teamStatuses, so the dialog's clicked index is a position
            // in the same list handed to ChoiceDialogClickListener code 1. An empty list gives a
            // dialog with a title and no items.
            ArrayList statusLabels = new ArrayList(teamStatuses.size());
            Iterator statusIterator = teamStatuses.iterator();
            while (statusIterator.hasNext()) {
                statusLabels.add(((ValueLabel) statusIterator.next()).getLabel());
            }
            ChoiceDialogClickListener listener = new ChoiceDialogClickListener(mainActivity, teamStatuses, 1);
            alertDialogBuilder.setItems((CharSequence[]) statusLabels.toArray(new String[0]), listener);
            alertDialogBuilder.show();
        } else if (menuItem.getItemId() == R.id.menu_maps) {
            mainActivity.startActivity(new Intent(mainActivity, MapPackagesActivity.class));
        } else if (menuItem.getItemId() == R.id.menu_refresh) {
            // The refresh runs as a coroutine in the activity's lifecycle scope; nothing here
            // waits for it.
            BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(mainActivity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new OperationDataRefresher(mainActivity));
        } else if (menuItem.getItemId() == R.id.menu_battery) {
            // Passes true here, against false when tracking is started from the main button.
            mainActivity.requestBatteryExemption(true);
        } else if (menuItem.getItemId() == R.id.menu_leave) {
            BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(mainActivity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new LeaveConfirmTask(mainActivity));
        } else if (menuItem.getItemId() == 99) {
            // Without a device context nothing is shown. Below, getOperation() and getTeam() are
            // used without null checks, so a present context must carry both.
            DeviceContext deviceContext = mainActivity.getRepo().session.deviceContext();
            if (deviceContext == null) {
                return true;
            }
            final Map<String, Object> missingPerson = deviceContext.getOperation().getMissingPerson();
            // Entries with a null value, or whose string form is rejected by StringsKt.isBlank, are left
            // out. The rest go to CollectionsKt.joinToString with a newline separator.
            if (missingPerson != null && (entries = missingPerson.entrySet()) != null) {
                ArrayList filledEntries = new ArrayList();
                for (Map.Entry<String, Object> entry : entries) {
                    if (!(entry.getValue() == null || StringsKt.isBlank(String.valueOf(entry.getValue())))) {
                        filledEntries.add(entry);
                    }
                }
                // Each kept entry becomes "key: value", and limit -1 means no truncation. Example:
                // {height=180, age=null, note=" "} gives just "height: 180". If every entry is
                // filtered out the text is empty but not null, so the heading is still appended
                // below.
                missingPersonText = CollectionsKt.joinToString(filledEntries, "\n", "", "", -1, "...", entry -> ((Map.Entry) entry).getKey() + ": " + ((Map.Entry) entry).getValue());
            } else {
                missingPersonText = null;
            }
            MaterialAlertDialogBuilder alertDialogBuilder = new MaterialAlertDialogBuilder(mainActivity);
            // Title is "number – name"; a null number or name prints as the text null.
            final String title = deviceContext.getOperation().getNumber() + " – " + deviceContext.getOperation().getName();
            alertDialogBuilder.setTitle(title);
            StringBuilder info = new StringBuilder();
            String locationName = deviceContext.getOperation().getLocationName();
            // A missing place or coordinator name shows a dash; a missing phone leaves the
            // coordinator line ending in a space.
            if (locationName == null) {
                locationName = "—";
            }
            info.append("Miejsce: ".concat(locationName));
            info.append('\n');
            CoordinatorDto coordinator = deviceContext.getOperation().getCoordinator();
            if (coordinator == null || (coordinatorName = coordinator.getName()) == null) {
                coordinatorName = "—";
            }
            if (!(coordinator == null || (phone = coordinator.getPhone()) == null)) {
                phoneText = phone;
            }
            info.append("Koordynator: " + coordinatorName + " " + phoneText);
            info.append('\n');
            info.append("Zespół: " + deviceContext.getTeam().getCode() + " " + deviceContext.getTeam().getName());
            info.append('\n');
            List<MemberDto> members = deviceContext.getTeam().getMembers();
            if (members != null) {
                // Members are listed as "name (function)" separated by commas. An empty list
                // yields an empty string, and the dash is used only for a null list.
                membersText = CollectionsKt.joinToString(members, ", ", "", "", -1, "...", member -> member.getName() + " (" + member.getFunction() + ")");
            } else {
                membersText = "—";
            }
            info.append("Skład: ".concat(membersText));
            info.append('\n');
            // The same StringsKt.isBlank check as for missing person values decides when "brak przydziału"
            // replaces the sector text.
            String sectors = CollectionsKt.joinToString(deviceContext.getSectors(), ", ", "", "", -1, "...", sector -> sector.getProperties().getName());
            if (StringsKt.isBlank(sectors)) {
                sectors = "brak przydziału";
            }
            info.append("Sektory: " + sectors);
            // The version text is a fixed string in this method, not read from package metadata.
            info.append("\nWersja aplikacji: 1.2.2 (kod 9)\n");
            String description = deviceContext.getOperation().getDescription();
            // The description and missing-person blocks are each preceded by a blank line and
            // added only when non-null.
            if (description != null) {
                info.append("\n".concat(description));
                info.append('\n');
            }
            if (missingPersonText != null) {
                info.append("\nOsoba poszukiwana:\n".concat(missingPersonText));
                info.append('\n');
            }
            alertDialogBuilder.setMessage(info.toString());
            alertDialogBuilder.setPositiveButton("OK", null);
            alertDialogBuilder.show();
        } else if (menuItem.getItemId() == 98) {
            DeviceContext deviceContext = mainActivity.getRepo().session.deviceContext();
            // Configured layers are used only when the config exists and its list is non-null and
            // non-empty; in every other case the static MainActivity.mapLayers list is used.
            if (deviceContext == null || (config = deviceContext.getConfig()) == null) {
                layers = MainActivity.mapLayers;
            } else {
                List<MapLayerDto> configLayers = config.getMapLayers();
                if (configLayers == null) {
                    layers = MainActivity.mapLayers;
                } else {
                    layers = configLayers.isEmpty() ? null : configLayers;
                    if (layers == null) {
                        layers = MainActivity.mapLayers;
                    }
                }
            }
            final SharedPreferences sharedPreferences = mainActivity.getSharedPreferences("maps", Context.MODE_PRIVATE);
            // Two iterators walk the same list in the same order. One finds the saved layer and
            // the other builds the names, so selectedIndex matches the displayed entry.
            Iterator<MapLayerDto> nameIterator = layers.iterator();
            Iterator<MapLayerDto> idIterator = layers.iterator();
            int selectedIndex = 0;
            while (true) {
                if (!idIterator.hasNext()) {
                    selectedIndex = -1;
                    break;
                } else if (Intrinsics.areEqual(idIterator.next().getId(), sharedPreferences.getString("layer", null))) {
                    break;
                } else {
                    selectedIndex++;
                }
            }
            // No match yields -1, which becomes 0 so the first layer is shown as chosen.
            if (selectedIndex < 0) {
                selectedIndex = 0;
            }
            MaterialAlertDialogBuilder alertDialogBuilder = new MaterialAlertDialogBuilder(mainActivity);
            alertDialogBuilder.setTitle("Warstwa mapy");
            ArrayList layerNames = new ArrayList(layers.size());
            while (nameIterator.hasNext()) {
                layerNames.add(nameIterator.next().getName());
            }
            CharSequence[] layerNameArray = (CharSequence[]) layerNames.toArray(new String[0]);
            // DialogClickListener code 2 gets the preferences and the same layers list, so it can
            // map the clicked index back to a layer.
            DialogClickListener listener = new DialogClickListener(sharedPreferences, layers, mainActivity, 2);
            alertDialogBuilder.setSingleChoiceItems(layerNameArray, selectedIndex, listener);
            alertDialogBuilder.setNegativeButton("Anuluj", null);
            alertDialogBuilder.show();
        } else if (menuItem.getItemId() == 97) {
            // Requests READ_PHONE_STATE through the activity's registered launcher; the outcome
            // goes to that launcher's callback, not to this method.
            mainActivity.phoneStateLauncher.launch("android.permission.READ_PHONE_STATE");
        } else if (menuItem.getItemId() == 96) {
            mainActivity.checkAppUpdate(true);
        } else if (menuItem.getItemId() == 95) {
            mainActivity.startActivity(new Intent(mainActivity, SoundSettingsActivity.class));
        } else if (menuItem.getItemId() == 94) {
            mainActivity.startActivity(new Intent(mainActivity, SettingsActivity.class));
        } else if (menuItem.getItemId() == 93) {
            mainActivity.startActivity(new Intent(mainActivity, HistoryActivity.class));
        } else if (menuItem.getItemId() == 92) {
            mainActivity.showSpontaneousCode();
        } else {
            if (menuItem.getItemId() == 91) {
                // Item 91: the dialog shows which unit and coordinator claimed the operation, with
                // "?" for a missing name, plus an EditText for optional remarks.
                DeviceContext deviceContext = mainActivity.getRepo().session.deviceContext();
                if (deviceContext == null) {
                    return true;
                }
                final EditText editText = new EditText(mainActivity);
                editText.setHint("Uwagi (opcjonalnie)");
                MaterialAlertDialogBuilder alertDialogBuilder = new MaterialAlertDialogBuilder(mainActivity);
                alertDialogBuilder.setTitle("To nie nasz sztab?");
                UnitDto unit = deviceContext.getUnit();
                String unitName;
                if (unit == null || (unitName = unit.getName()) == null) {
                    unitName = "?";
                }
                CoordinatorDto coordinator = deviceContext.getOperation().getCoordinator();
                if (coordinator == null || (coordinatorName = coordinator.getName()) == null) {
                    coordinatorName = "?";
                }
                if (coordinator != null && (phone = coordinator.getPhone()) != null) {
                    phoneText = phone;
                }
                // String.join with an empty delimiter just concatenates the builder, the phone
                // text and the closing sentence.
                alertDialogBuilder.setMessage(String.join("", new StringBuilder("Akcję przejęła jednostka: ").append(unitName)
                        .append(", koordynator: ").append(coordinatorName).append(" "), phoneText,
                        ".\n\nJeśli to nie jest sztab działający na miejscu, zgłoś to – administrator systemu sprawdzi przejęcie."));
                alertDialogBuilder.setView(editText);
                // The EditText itself is passed, so SpontaneousDisputeTask receives the field
                // rather than a copy of its text taken when the dialog was built.
                alertDialogBuilder.setPositiveButton("Zgłoś", new ChoiceDialogClickListener(mainActivity, editText, 2));
                alertDialogBuilder.setNegativeButton("Anuluj", null);
                alertDialogBuilder.show();
            } else if (menuItem.getItemId() != 90) {
                return true;
            } else {
                DeviceContext deviceContext = mainActivity.getRepo().session.deviceContext();
                UnitDto unit = deviceContext != null ? deviceContext.getUnit() : null;
                LatLngDto base;
                // With no unit base there is no target; otherwise the map target is set to the
                // base and following is switched on.
                if (unit == null || (base = unit.getBase()) == null) {
                    return true;
                }
                mainActivity.setTarget(new GeoPoint(base.getLat(), base.getLng()), "Remiza");
                mainActivity.mapFollowing = true;
            }
        }
        return true;
    }
}
