package app.tasks;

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

/**
 * Handles the overflow menu built by MainButtonClickListener. Every branch returns true, unknown
 * ids included, so the click is always consumed.
 */
public final class MainMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
    public final MainActivity activity;

    public MainMenuItemClickListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override // android.widget.PopupMenu.OnMenuItemClickListener
    public final boolean onMenuItemClick(MenuItem menuItem) {
        Set<Map.Entry<String, Object>> set;
        String coordinatorName;
        String phone;
        String membersText;
        List list;
        DeviceConfig config;
        DeviceConfig config2;
        String missingPersonText;
        List teamStatuses;
        final MainActivity mainActivity = this.activity;
        String phoneText = "";
        // Falls back to J2.t_2.g when the device context, its config or its team statuses are
        // missing.
        if (menuItem.getItemId() == 2131231023) {
            DeviceContext deviceContext = mainActivity.getRepo().session.deviceContext();
            if (deviceContext == null || (config2 = deviceContext.getConfig()) == null || (teamStatuses = config2.getTeamStatuses()) == null) {
                teamStatuses = Collections.emptyList();
            }
            MaterialAlertDialogBuilder alertDialogBuilder = new MaterialAlertDialogBuilder(mainActivity);
            alertDialogBuilder.setTitle("Status zespołu");
            List list3 = teamStatuses;
            // Labels are gathered in list order, so the index the dialog reports points back into
            // teamStatuses for ChoiceDialogClickListener action 1.
            ArrayList arrayList = new ArrayList(list3.size());
            Iterator it = list3.iterator();
            while (it.hasNext()) {
                arrayList.add(((ValueLabel) it.next()).getLabel());
            }
            ChoiceDialogClickListener listener = new ChoiceDialogClickListener(mainActivity, teamStatuses, 1);
            alertDialogBuilder.setItems((CharSequence[]) arrayList.toArray(new String[0]), listener);
            alertDialogBuilder.show();
        } else if (menuItem.getItemId() == 2131231021) {
            mainActivity.startActivity(new Intent(mainActivity, (Class<?>) MapPackagesActivity.class));
        } else if (menuItem.getItemId() == 2131231022) {
            BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(mainActivity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new OperationDataRefresher(mainActivity));
        } else if (menuItem.getItemId() == 2131231019) {
            mainActivity.requestBatteryExemption(true);
        } else if (menuItem.getItemId() == 2131231020) {
            mainActivity.getClass();
            BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(mainActivity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new LeaveConfirmTask(mainActivity));
        } else if (menuItem.getItemId() == 99) {
            DeviceContext deviceContext2 = mainActivity.getRepo().session.deviceContext();
            if (deviceContext2 == null) {
                return true;
            }
            final Map<String, Object> missingPerson = deviceContext2.getOperation().getMissingPerson();
            // Entries with a null value, or whose string form is rejected by d3.e_2.h0, are left
            // out. The rest go to J2.k_2.W with a newline separator.
            if (missingPerson != null && (set = missingPerson.entrySet()) != null) {
                ArrayList arrayList2 = new ArrayList();
                for (Map.Entry<String, Object> entry : set) {
                    if (!(entry.getValue() == null || StringsKt.isBlank(String.valueOf(entry.getValue())))) {
                        arrayList2.add(entry);
                    }
                }
                missingPersonText = CollectionsKt.joinToString(arrayList2, "\n", "", "", -1, "...", e -> ((Map.Entry) e).getKey() + ": " + ((Map.Entry) e).getValue());
            } else {
                missingPersonText = null;
            }
            MaterialAlertDialogBuilder alertDialogBuilder2 = new MaterialAlertDialogBuilder(mainActivity);
            // The title joins the operation number and name with a dash, for example "12 – Las".
            final String title = deviceContext2.getOperation().getNumber() + " – " + deviceContext2.getOperation().getName();
            alertDialogBuilder2.setTitle(title);
            StringBuilder sb2 = new StringBuilder();
            String locationName = deviceContext2.getOperation().getLocationName();
            // A missing place or coordinator name shows a dash. A missing phone leaves only the
            // name.
            if (locationName == null) {
                locationName = "—";
            }
            sb2.append("Miejsce: ".concat(locationName));
            sb2.append('\n');
            CoordinatorDto coordinator2 = deviceContext2.getOperation().getCoordinator();
            if (coordinator2 == null || (coordinatorName = coordinator2.getName()) == null) {
                coordinatorName = "—";
            }
            CoordinatorDto coordinator3 = deviceContext2.getOperation().getCoordinator();
            if (!(coordinator3 == null || (phone = coordinator3.getPhone()) == null)) {
                phoneText = phone;
            }
            sb2.append("Koordynator: " + coordinatorName + " " + phoneText);
            sb2.append('\n');
            sb2.append("Zespół: " + deviceContext2.getTeam().getCode() + " " + deviceContext2.getTeam().getName());
            sb2.append('\n');
            List<MemberDto> members2 = deviceContext2.getTeam().getMembers();
            if (members2 != null) {
                membersText = CollectionsKt.joinToString(members2, ", ", "", "", -1, "...", m -> m.getName() + " (" + m.getFunction() + ")");
            } else {
                membersText = "—";
            }
            sb2.append("Skład: ".concat(membersText));
            sb2.append('\n');
            // The same d3.e_2.h0 check as for missing person values decides when "brak przydziału"
            // replaces the sector text.
            String sectors = CollectionsKt.joinToString(deviceContext2.getSectors(), ", ", "", "", -1, "...", s -> s.getProperties().getName());
            if (StringsKt.isBlank(sectors)) {
                sectors = "brak przydziału";
            }
            sb2.append("Sektory: " + sectors);
            sb2.append("\nWersja aplikacji: 1.2.2 (kod 9)\n");
            String description = deviceContext2.getOperation().getDescription();
            // The description and the missing person block are added only when present, each after
            // a blank line.
            if (description != null) {
                sb2.append("\n".concat(description));
                sb2.append('\n');
            }
            if (missingPersonText != null) {
                sb2.append("\nOsoba poszukiwana:\n".concat(missingPersonText));
                sb2.append('\n');
            }
            String sb3 = sb2.toString();
            Intrinsics.checkNotNullExpressionValue(sb3, "toString(...)");
            alertDialogBuilder2.setMessage(sb3);
            alertDialogBuilder2.setPositiveButton("OK", null);
            alertDialogBuilder2.show();
        } else if (menuItem.getItemId() == 98) {
            DeviceContext deviceContext3 = mainActivity.getRepo().session.deviceContext();
            // The layer list falls back to MainActivity.mapLayers when the context, config or
            // layers are missing, and also when the server list is empty.
            if (deviceContext3 == null || (config = deviceContext3.getConfig()) == null) {
                list = MainActivity.mapLayers;
            } else {
                List<MapLayerDto> mapLayers2 = config.getMapLayers();
                if (mapLayers2 == null) {
                    list = MainActivity.mapLayers;
                } else {
                    list = mapLayers2.isEmpty() ? null : mapLayers2;
                    if (list == null) {
                        list = MainActivity.mapLayers;
                    }
                }
            }
            final SharedPreferences sharedPreferences = mainActivity.getSharedPreferences("maps", 0);
            // Two iterators walk the same list in the same order. One finds the saved layer and
            // the other builds the names, so index i matches the displayed entry.
            Iterator<MapLayerDto> it2 = list.iterator();
            Iterator<MapLayerDto> it22 = list.iterator();
            int i = 0;
            while (true) {
                if (!it22.hasNext()) {
                    i = -1;
                    break;
                } else if (Intrinsics.areEqual(it22.next().getId(), sharedPreferences.getString("layer", null))) {
                    break;
                } else {
                    i++;
                }
            }
            // A saved layer id that is absent or not found gives -1, which is moved to the first
            // entry.
            if (i < 0) {
                i = 0;
            }
            MaterialAlertDialogBuilder alertDialogBuilder3 = new MaterialAlertDialogBuilder(mainActivity);
            alertDialogBuilder3.setTitle("Warstwa mapy");
            ArrayList arrayList3 = new ArrayList(list.size());
            while (it2.hasNext()) {
                arrayList3.add(it2.next().getName());
            }
            CharSequence[] array = (CharSequence[]) arrayList3.toArray(new String[0]);
            DialogClickListener listener2 = new DialogClickListener(sharedPreferences, list, mainActivity, 2);
            alertDialogBuilder3.setSingleChoiceItems(array, i, listener2);
            alertDialogBuilder3.setNegativeButton("Anuluj", null);
            alertDialogBuilder3.show();
        } else if (menuItem.getItemId() == 97) {
            mainActivity.phoneStateLauncher.launch("android.permission.READ_PHONE_STATE");
        } else if (menuItem.getItemId() == 96) {
            mainActivity.checkAppUpdate(true);
        } else if (menuItem.getItemId() == 95) {
            mainActivity.startActivity(new Intent(mainActivity, (Class<?>) SoundSettingsActivity.class));
        } else if (menuItem.getItemId() == 94) {
            mainActivity.startActivity(new Intent(mainActivity, (Class<?>) SettingsActivity.class));
        } else if (menuItem.getItemId() == 93) {
            mainActivity.startActivity(new Intent(mainActivity, (Class<?>) HistoryActivity.class));
        } else if (menuItem.getItemId() == 92) {
            mainActivity.showSpontaneousCode();
        } else {
            // Item 91 reports a claimed action. Missing unit or coordinator fields show "?" here,
            // not the dash used in the info dialog.
            if (menuItem.getItemId() == 91) {
                DeviceContext deviceContext4 = mainActivity.getRepo().session.deviceContext();
                if (deviceContext4 == null) {
                    return true;
                }
                final EditText editText = new EditText(mainActivity);
                editText.setHint("Uwagi (opcjonalnie)");
                MaterialAlertDialogBuilder alertDialogBuilder4 = new MaterialAlertDialogBuilder(mainActivity);
                alertDialogBuilder4.setTitle("To nie nasz sztab?");
                UnitDto unit = deviceContext4.getUnit();
                String unitName;
                if (unit == null || (unitName = unit.getName()) == null) {
                    unitName = "?";
                }
                CoordinatorDto coordinator4 = deviceContext4.getOperation().getCoordinator();
                if (coordinator4 == null || (coordinatorName = coordinator4.getName()) == null) {
                    coordinatorName = "?";
                }
                CoordinatorDto coordinator5 = deviceContext4.getOperation().getCoordinator();
                if (coordinator5 != null && (phone = coordinator5.getPhone()) != null) {
                    phoneText = phone;
                }
                alertDialogBuilder4.setMessage(String.join("", new StringBuilder("Akcję przejęła jednostka: ").append(unitName)
                        .append(", koordynator: ").append(coordinatorName).append(" "), phoneText,
                        ".\n\nJeśli to nie jest sztab działający na miejscu, zgłoś to – administrator systemu sprawdzi przejęcie."));
                // The same EditText is the dialog's view and the argument of
                // ChoiceDialogClickListener, so the typed note is read when Zgłoś is pressed.
                alertDialogBuilder4.setView(editText);
                alertDialogBuilder4.setPositiveButton("Zgłoś", new ChoiceDialogClickListener(mainActivity, editText, 2));
                alertDialogBuilder4.setNegativeButton("Anuluj", null);
                alertDialogBuilder4.show();
            } else if (menuItem.getItemId() != 90) {
                return true;
            } else {
                DeviceContext deviceContext6 = mainActivity.getRepo().session.deviceContext();
                UnitDto unit2 = deviceContext6 != null ? deviceContext6.getUnit() : null;
                LatLngDto base;
                // Without a base location nothing happens. Otherwise the base becomes the target
                // labelled Remiza and following is switched on.
                if (unit2 == null || (base = unit2.getBase()) == null) {
                    return true;
                }
                mainActivity.setTarget(new GeoPoint(base.getLat(), base.getLng()), "Remiza");
                mainActivity.mapFollowing = true;
            }
        }
        return true;
    }
}
