/*
 * Gives the report form its views as final fields: the category radio group, the description
 * input, the location line, the photo button and container, and the submit button, all inside one
 * ScrollView root.
 */
package pl.sybebex.sartrack.databinding;

import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;

/**
 * Views of layout activity_report, built by ReportActivity.
 */
public final class ReportActivityBinding {
    public final ScrollView root;
    public final RadioGroup categoryGroup;
    public final TextInputEditText descriptionInput;
    public final TextView locationText;
    public final MaterialButton photoButton;
    public final LinearLayout photoContainer;
    public final MaterialButton submitButton;

    /**
     * The views are taken positionally, and photoButton and submitButton share a type. Swapping
     * them at the call site compiles but attaches each handler to the other button.
     */
    public ReportActivityBinding(ScrollView root, RadioGroup categoryGroup, TextInputEditText descriptionInput,
            TextView locationText, MaterialButton photoButton, LinearLayout photoContainer,
            MaterialButton submitButton) {
        this.root = root;
        this.categoryGroup = categoryGroup;
        this.descriptionInput = descriptionInput;
        this.locationText = locationText;
        this.photoButton = photoButton;
        this.photoContainer = photoContainer;
        this.submitButton = submitButton;
    }

    public ScrollView getRoot() {
        return root;
    }
}
