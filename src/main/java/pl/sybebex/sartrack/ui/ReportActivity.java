/*
 * Drives the field report form. onCreate binds six views, adds one radio button per entry of
 * categories, preselects the first, shows the last known position from TrackingService, and hands
 * the submit and photo buttons to ReportClickListener. The constructor registers the camera and
 * camera-permission result launchers with ReportCallback. openCamera creates a fresh JPEG file
 * under the app's files/photos directory, keeps it in photoFile and starts the camera on a
 * FileProvider URI for it, so photoFile links a camera launch to its result.
 */
package pl.sybebex.sartrack.ui;

import pl.sybebex.sartrack.R;

import kotlin.collections.CollectionsKt;

import androidx.appcompat.app.AppCompatActivity;

import androidx.activity.result.contract.ActivityResultContracts;

import app.tasks.ReportCallback;
import app.tasks.ReportClickListener;

import androidx.activity.result.ActivityResultLauncher;

import kotlin.jvm.internal.Intrinsics;

import pl.sybebex.sartrack.databinding.ReportActivityBinding;

import android.util.Pair;

import androidx.viewbinding.ViewBindings;

import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import pl.sybebex.sartrack.location.TrackingService;

public final class ReportActivity extends AppCompatActivity {
    public final ArrayList<String> photoPaths = new ArrayList<>();
    public final ActivityResultLauncher photoLauncher;
    /**
     * Pairs of key and display label. List order fixes the radio IDs: the first pair gets 1000 and
     * is preselected, and the seventh gets 1006.
     */
    public final List categories = CollectionsKt.listOf(new Pair[]{new Pair("trace", "Ślady"), new Pair("item", "Przedmiot"),
            new Pair("clothing", "Odzież"), new Pair("document", "Dokumenty"),
            new Pair("check_place", "Miejsce do sprawdzenia"), new Pair("person_found", "ZNALEZIENIE OSOBY"),
            new Pair("other", "Inne zdarzenie")});
    /**
     * Null until openCamera first runs; each run replaces it with a new file.
     */
    public File photoFile;
    public final ActivityResultLauncher cameraPermissionLauncher;
    public ReportActivityBinding binding;

    public ReportActivity() {
        ActivityResultContracts.TakePicture takePicture = new ActivityResultContracts.TakePicture();
        // Both launchers are registered while the activity is being constructed, as AndroidX
        // requires registerForActivityResult to be called before the activity reaches STARTED.
        this.photoLauncher = this.registerForActivityResult(takePicture, new ReportCallback(this, 0));
        ActivityResultContracts.RequestPermission requestPermission = new ActivityResultContracts.RequestPermission();
        this.cameraPermissionLauncher = this.registerForActivityResult(requestPermission, new ReportCallback(this, 1));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LayoutInflater layoutInflater = this.getLayoutInflater();
        // index numbers the categories for their radio IDs and advances once per loop pass.
        int index = 0;
        View view = layoutInflater.inflate(R.layout.activity_report, null, false);
        // missingId tracks the lookup in progress so the exception below names the absent view,
        // for example R.id.photos.
        int missingId = R.id.category;
        RadioGroup categoryGroup = (RadioGroup) ViewBindings.findChildViewById(view, R.id.category);
        if (categoryGroup != null) {
            missingId = R.id.description;
            TextInputEditText descriptionInput = (TextInputEditText) ViewBindings.findChildViewById(view, R.id.description);
            if (descriptionInput != null) {
                missingId = R.id.location;
                TextView locationView = (TextView) ViewBindings.findChildViewById(view, R.id.location);
                if (locationView != null) {
                    missingId = R.id.photo;
                    MaterialButton photoButton = (MaterialButton) ViewBindings.findChildViewById(view, R.id.photo);
                    if (photoButton != null) {
                        missingId = R.id.photos;
                        LinearLayout photoContainer = (LinearLayout) ViewBindings.findChildViewById(view, R.id.photos);
                        if (photoContainer != null) {
                            missingId = R.id.report_submit;
                            MaterialButton submitButton = (MaterialButton) ViewBindings.findChildViewById(view, R.id.report_submit);
                            if (submitButton != null) {
                                // The layout root must be a ScrollView or this cast throws.
                                ScrollView root = (ScrollView) view;
                                this.binding = new ReportActivityBinding(root, categoryGroup, descriptionInput, locationView, photoButton, photoContainer, submitButton);
                                this.setContentView(root);

                                // one radio button per category, ids starting at 1000
                                for (Object item : this.categories) {
                                    // index could only go negative by int overflow; seven entries
                                    // never reach it.
                                    if (index < 0) {
                                        CollectionsKt.throwIndexOverflow();
                                        throw null;
                                    }

                                    Pair p = (Pair) item;
                                    String key = (String) p.first;
                                    String label = (String) p.second;

                                    ReportActivityBinding binding = this.binding;
                                    if (binding == null) {
                                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                                        throw null;
                                    }

                                    RadioButton radioButton = new RadioButton(this);
                                    // IDs run from 1000 to 1006 in list order, so clothing, the
                                    // third pair, gets 1002. The tag keeps the key apart from the
                                    // visible label.
                                    radioButton.setId(1000 + index);
                                    radioButton.setText(label);
                                    radioButton.setTag(key);
                                    radioButton.setTextSize(17.0F);
                                    // setMinHeight takes pixels, so 96 px is 32 dp at density 3.
                                    radioButton.setMinHeight(96);
                                    binding.categoryGroup.addView(radioButton);
                                    index++;
                                }

                                ReportActivityBinding binding = this.binding;
                                if (binding == null) {
                                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                                    throw null;
                                }

                                // 1000 is the first generated button, so the first category starts
                                // selected.
                                binding.categoryGroup.check(1000);
                                // The position is read once when the screen is built; later fixes
                                // do not update the label.
                                Location loc = TrackingService.lastLocation.getValue();
                                binding = this.binding;
                                if (binding == null) {
                                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                                    throw null;
                                }

                                String locationLabel;
                                if (loc != null) {
                                    // Accuracy is truncated to whole meters, so 12.7 becomes 12.
                                    // String.format uses the default locale, so the decimal
                                    // separator can be a comma.
                                    Object[] args = new Object[]{Double.valueOf(loc.getLatitude()),
                                            Double.valueOf(loc.getLongitude()),
                                            Integer.valueOf((int) loc.getAccuracy())};
                                    locationLabel = String.format("Lokalizacja: %.6f, %.6f (±%d m)", Arrays.copyOf(args, args.length));
                                } else {
                                    // With no fix, a fixed notice replaces the coordinates.
                                    locationLabel = "Brak bieżącej pozycji GPS – zgłoszenie zostanie zapisane bez lokalizacji.";
                                }

                                binding.locationText.setText(locationLabel);
                                binding = this.binding;
                                if (binding == null) {
                                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                                    throw null;
                                }

                                binding.submitButton.setOnClickListener(new ReportClickListener(this, 1));
                                binding = this.binding;
                                if (binding == null) {
                                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                                    throw null;
                                }

                                binding.photoButton.setOnClickListener(new ReportClickListener(this, 0));
                                return;
                            }
                        }
                    }
                }
            }
        }

        String message = "Missing required view with ID: ".concat(view.getResources().getResourceName(missingId));
        throw new NullPointerException(message);
     }

     public final void openCamera() {
        // The directory lives in the app's private files directory; mkdirs does nothing when it
        // already exists.
        File photosDir = new File(this.getFilesDir(), "photos");
        photosDir.mkdirs();
        // A random UUID name gives each capture its own file, so earlier photos are not
        // overwritten.
        File file = new File(photosDir, UUID.randomUUID() + ".jpg");
        // Stored before launch; the TakePicture result carries only a success flag, so the file
        // path does not come back with it.
        this.photoFile = file;
        // The authority is the package name plus ".files".
        // What getUriForFile does with the file:
        // The canonical path resolves symlinks and "..", so the prefix tests against the roots
        // are meaningful.
        // builds the content:// URI for the photo from the most specific configured root
        // The longest matching root wins. With roots ending in /files and /files/photos, a photo
        // resolves under the /files/photos root.
        // A path under no configured root cannot be shared.
        // Drops the root and its separator. With root /x/files and path /x/files/photos/a.jpg, the
        // result is photos/a.jpg. A root already ending in "/" has no separator to skip.
        // The root name is fully encoded. The sub-path keeps "/" unencoded, so the URI stays
        // hierarchical.
        Uri uri = FileProvider.getUriForFile(this, this.getPackageName() + ".files", file);
        // The camera app writes the JPEG through this URI, and the outcome reaches the
        // ReportCallback registered in the constructor.
        this.photoLauncher.launch(uri);
     }
}
