package pl.sybebex.sartrack.databinding;

import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;

/**
 * Views of layout activity_join, built by JoinActivity. The names are JoinActivity's: scanButton is
 * the Join button, joinButton the QR scan button, codeInput the operation, nameInput the PIN,
 * tokenInput the team and identifierInput the server address.
 */
public final class JoinActivityBinding {
    public final ScrollView root;
    public final TextView messageView;
    public final MaterialButton scanButton;
    public final TextInputEditText codeInput;
    public final TextInputEditText nameInput;
    public final ProgressBar progressBar;
    public final MaterialButton joinButton;
    public final TextInputEditText identifierInput;
    public final MaterialButton optionButton;
    public final MaterialButton helpButton;
    public final MaterialButton pasteButton;
    public final TextInputEditText tokenInput;

    public JoinActivityBinding(ScrollView root, TextView messageView, MaterialButton scanButton,
            TextInputEditText codeInput, TextInputEditText nameInput, ProgressBar progressBar,
            MaterialButton joinButton, TextInputEditText identifierInput, MaterialButton optionButton,
            MaterialButton helpButton, MaterialButton pasteButton, TextInputEditText tokenInput) {
        this.root = root;
        this.messageView = messageView;
        this.scanButton = scanButton;
        this.codeInput = codeInput;
        this.nameInput = nameInput;
        this.progressBar = progressBar;
        this.joinButton = joinButton;
        this.identifierInput = identifierInput;
        this.optionButton = optionButton;
        this.helpButton = helpButton;
        this.pasteButton = pasteButton;
        this.tokenInput = tokenInput;
    }

    public ScrollView getRoot() {
        return root;
    }
}
