/*
 * Gives the join screen its views as final fields, so the activity can read the server, operation,
 * team and PIN inputs and toggle the buttons, progress bar and message without looking views up by
 * id. The constructor takes every view positionally and stores it as given. Many arguments share a
 * type: swapping two buttons or two inputs at the call site still compiles but wires the wrong
 * control.
 */
package pl.sybebex.sartrack.databinding;

import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;

/** Views of layout activity_join, built by JoinActivity. */
public final class JoinActivityBinding {
    public final ScrollView root;
    public final TextView messageView;
    public final MaterialButton joinButton;
    public final TextInputEditText operationInput;
    public final TextInputEditText pinInput;
    public final ProgressBar progressBar;
    public final MaterialButton scanButton;
    public final TextInputEditText serverInput;
    public final MaterialButton settingsButton;
    public final MaterialButton spontJoinButton;
    public final MaterialButton spontStartButton;
    public final TextInputEditText teamInput;

    /**
     * No argument is checked, so a null view is kept and fails only when a caller first uses that
     * field.
     */
    public JoinActivityBinding(ScrollView root, TextView messageView, MaterialButton joinButton,
            TextInputEditText operationInput, TextInputEditText pinInput, ProgressBar progressBar,
            MaterialButton scanButton, TextInputEditText serverInput, MaterialButton settingsButton,
            MaterialButton spontJoinButton, MaterialButton spontStartButton, TextInputEditText teamInput) {
        this.root = root;
        this.messageView = messageView;
        this.joinButton = joinButton;
        this.operationInput = operationInput;
        this.pinInput = pinInput;
        this.progressBar = progressBar;
        this.scanButton = scanButton;
        this.serverInput = serverInput;
        this.settingsButton = settingsButton;
        this.spontJoinButton = spontJoinButton;
        this.spontStartButton = spontStartButton;
        this.teamInput = teamInput;
    }

    public ScrollView getRoot() {
        return root;
    }
}
