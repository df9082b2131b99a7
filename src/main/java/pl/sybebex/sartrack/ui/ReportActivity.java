package pl.sybebex.sartrack.ui;

import collections.ArrayLists;

import compat.BaseActivity;

import contracts.ResultContract;

import files.RootPathStrategy;

import app.tasks.ReportCallback;
import app.tasks.ReportClickListener;

import results.ResultLauncher;

import runtime.Intrinsics;

import screens.ReportActivityBinding;

import tuple.Pair;

import util.Strings;

import viewutil.Views;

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

/**
 * Form for a field report: a category, a description, the current location and photos.
 */
public final class ReportActivity extends BaseActivity {
    public final ArrayList photoUris = new ArrayList<>();
    public final ResultLauncher photoLauncher;
    /**
     * Pairs of (key, label). The key becomes the radio button tag and the label its text. List
     * order sets the ids, 1000 + index, and the first entry is the default.
     */
    public final List categories = ArrayLists.listOf(new Pair[]{new Pair("trace", "Ślady"), new Pair("item", "Przedmiot"),
            new Pair("clothing", "Odzież"), new Pair("document", "Dokumenty"),
            new Pair("check_place", "Miejsce do sprawdzenia"), new Pair("person_found", "ZNALEZIENIE OSOBY"),
            new Pair("other", "Inne zdarzenie")});
    public File photoFile;
    public final ResultLauncher galleryLauncher;
    public ReportActivityBinding b;

    /**
     * Both launchers are registered while the activity is constructed, so they already exist when
     * any button is clicked.
     */
    public ReportActivity() {
        ResultContract takePicture = new ResultContract(5);
        this.photoLauncher = this.registerForResult(new ReportCallback(this, 0), takePicture);
        ResultContract pickMedia = new ResultContract(3);
        this.galleryLauncher = this.registerForResult(new ReportCallback(this, 1), pickMedia);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LayoutInflater layoutInflater = this.getLayoutInflater();
        int i = 0;
        View view = layoutInflater.inflate(2131427360, null, false);
        // missingId tracks the view being looked up, so the exception names the first one missing.
        int missingId = 2131230835;
        RadioGroup group = (RadioGroup) Views.findChildById(view, 2131230835);
        if (group != null) {
            missingId = 2131230884;
            TextInputEditText text = (TextInputEditText) Views.findChildById(view, 2131230884);
            if (text != null) {
                missingId = 2131230990;
                TextView locationView = (TextView) Views.findChildById(view, 2131230990);
                if (locationView != null) {
                    missingId = 2131231112;
                    MaterialButton button = (MaterialButton) Views.findChildById(view, 2131231112);
                    if (button != null) {
                        missingId = 2131231113;
                        LinearLayout layout = (LinearLayout) Views.findChildById(view, 2131231113);
                        if (layout != null) {
                            missingId = 2131231136;
                            MaterialButton button1 = (MaterialButton) Views.findChildById(view, 2131231136);
                            if (button1 != null) {
                                ScrollView root = (ScrollView) view;
                                this.b = new ReportActivityBinding(root, group, text, locationView, button, layout, button1);
                                this.setContentView(root);

                                // one radio button per category, ids starting at 1000
                                for (Object item : this.categories) {
                                    // i could only go negative by int overflow; seven entries
                                    // never reach it.
                                    if (i < 0) {
                                        ArrayLists.throwIndexOverflow();
                                        throw null;
                                    }

                                    Pair p = (Pair) item;
                                    String key = (String) p.first;
                                    String lbl = (String) p.second;

                                    ReportActivityBinding binding = this.b;
                                    if (binding == null) {
                                        Intrinsics.throwUninitializedPropertyAccessException("b");
                                        throw null;
                                    }

                                    RadioButton rb = new RadioButton(this);
                                    // Ids run from 1000 for "trace" to 1006 for "other".
                                    // Reordering the list changes which category is preselected.
                                    rb.setId(1000 + i);
                                    rb.setText(lbl);
                                    rb.setTag(key);
                                    rb.setTextSize(17.0F);
                                    rb.setMinHeight(96);
                                    ((RadioGroup) binding.categoryGroup).addView(rb);
                                    i++;
                                }

                                ReportActivityBinding binding = this.b;
                                if (binding == null) {
                                    Intrinsics.throwUninitializedPropertyAccessException("b");
                                    throw null;
                                }

                                ((RadioGroup) binding.categoryGroup).check(1000);
                                // The location is read once, at creation. Later fixes do not
                                // update the label.
                                Location loc = (Location) TrackingService.lastLocation.getValue();
                                binding = this.b;
                                if (binding == null) {
                                    Intrinsics.throwUninitializedPropertyAccessException("b");
                                    throw null;
                                }

                                String lbl;
                                if (loc != null) {
                                    Object[] args = new Object[]{Double.valueOf(loc.getLatitude()),
                                            Double.valueOf(loc.getLongitude()),
                                            Integer.valueOf((int) loc.getAccuracy())};
                                    // String.format without a Locale uses the device's default
                                    // locale, so the decimal separator may be a comma.
                                    lbl = String.format("Lokalizacja: %.6f, %.6f (±%d m)", Arrays.copyOf(args, args.length));
                                } else {
                                    lbl = "Brak bieżącej pozycji GPS – zgłoszenie zostanie zapisane bez lokalizacji.";
                                }

                                ((TextView) binding.locationText).setText(lbl);
                                binding = this.b;
                                if (binding == null) {
                                    Intrinsics.throwUninitializedPropertyAccessException("b");
                                    throw null;
                                }

                                ((MaterialButton) binding.submitButton).setOnClickListener(new ReportClickListener(this, 0));
                                binding = this.b;
                                if (binding == null) {
                                    Intrinsics.throwUninitializedPropertyAccessException("b");
                                    throw null;
                                }

                                ((MaterialButton) binding.photoButton).setOnClickListener(new ReportClickListener(this, 1));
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

     /**
      * Each call creates a new, uniquely named JPEG path under files/photos. The path is kept in
      * photoFile while the camera fills the file.
      */
     public final void openCamera() {
        File photosDir = new File(this.getFilesDir(), "photos");
        photosDir.mkdirs();
        File file = new File(photosDir, UUID.randomUUID() + ".jpg");
        this.photoFile = file;
        // The authority is the package name plus ".files".
        RootPathStrategy strategy = FileProvider.c(this, this.getPackageName() + ".files");

        String path;
        try {
           // The canonical path resolves symlinks and "..", so the prefix tests against the roots
           // are meaningful.
           path = file.getCanonicalPath();
        } catch (IOException e) {
           throw new IllegalArgumentException("Failed to resolve canonical path for " + file);
        }

        // builds the content:// URI for the photo from the most specific configured root
        Map.Entry mostSpecific = null;
        // The longest matching root wins. With roots ending in /files and /files/photos, a photo
        // resolves under the /files/photos root.
        for (Map.Entry root : (Set<Map.Entry>) strategy.roots.entrySet()) {
           String rootPath = ((File) root.getValue()).getPath();
           if (RootPathStrategy.belongsToRoot(path, rootPath)
                   && (mostSpecific == null || rootPath.length() > ((File) mostSpecific.getValue()).getPath().length())) {
              mostSpecific = root;
           }
        }

        // A path under no configured root cannot be shared.
        if (mostSpecific == null) {
           throw new IllegalArgumentException(Strings.concat("Failed to find configured root that contains ", path));
        }

        String rootPath2 = ((File) mostSpecific.getValue()).getPath();
        // Drops the root and its separator. With root /x/files and path /x/files/photos/a.jpg, the
        // result is photos/a.jpg. A root already ending in "/" has no separator to skip.
        String subPath = rootPath2.endsWith("/") ? path.substring(rootPath2.length())
                : path.substring(rootPath2.length() + 1);
        // The root name is fully encoded. The sub-path keeps "/" unencoded, so the URI stays
        // hierarchical.
        String routePath = Uri.encode((String) mostSpecific.getKey()) + "/" + Uri.encode(subPath, "/");
        // encodedPath is used because routePath is already encoded above.
        Uri uri = new Uri.Builder().scheme("content").authority(strategy.authority).encodedPath(routePath).build();
        Intrinsics.checkNotNullExpressionValue(uri, "getUriForFile(...)");
        this.photoLauncher.launch(uri);
     }
}
