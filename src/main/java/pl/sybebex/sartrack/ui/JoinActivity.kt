/*
 * Entry screen for joining an operation. If the session is already joined and no URI launched the
 * activity, it forwards to MainActivity and finishes. Otherwise it inflates R.layout.activity_join
 * and wraps its views in a JoinActivityBinding by hand. A join can start from the QR scanner
 * result, from the intent's data URI, or from button and dialog listeners. handleDeepLink parses
 * links and sends "spont" links to submitJoin and "join" links to runJoin. Both paths clear the
 * message and show the progress bar before launching a coroutine in lifecycleScope.
 */
package pl.sybebex.sartrack.ui

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.InputType
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.viewbinding.ViewBindings
import com.google.android.material.button.MaterialButton
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.textfield.TextInputEditText
import pl.sybebex.sartrack.databinding.JoinActivityBinding
import kotlinx.coroutines.launch
import pl.sybebex.sartrack.R
import pl.sybebex.sartrack.SarApp
import prefs.savedTeamName
import app.registry.ComponentRegistry
import com.journeyapps.barcodescanner.ScanContract
import app.tasks.ButtonClickListener
import app.tasks.DialogClickListener
import app.tasks.JoinCompleteTask
import app.tasks.JoinRequestTask
import app.tasks.JoinStartTask

/**
 * Entry screen: join an operation from a QR code / deep link
 * (`sartrack://join?...`, `sartrack://spont?...`) or start/join a spontaneous
 * operation.
 */
class JoinActivity : AppCompatActivity() {

    /**
     * Set only on the form path of onCreate; after the early return it stays unset, and any access
     * then throws.
     */
    lateinit var binding: JoinActivityBinding
    /**
     * Registered as a property initializer because registerForActivityResult must be called before
     * the activity is started. A cancelled scan has null contents and is ignored; other contents
     * are trimmed and parsed as a URI.
     */
    val scanLauncher = registerForActivityResult(ScanContract()) { result -> result.contents?.let { handleDeepLink(Uri.parse(it.trim())) } }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Already joined and not opened from a link → go straight to the map.
        if (appRegistry().session.isJoined() && intent?.data == null) {
            startActivity(Intent(this, MainActivity::class.java))
            finish()
            return
        }
        // Inflated with no parent, so the layout's root becomes the content view unchanged.
        val view = layoutInflater.inflate(R.layout.activity_join, null, false)
        // A view missing from the inflated layout is a layout error.
        fun <T : View> requireChild(id: Int): T = ViewBindings.findChildViewById<T>(view, id)
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))
        val messageView = requireChild<TextView>(R.id.error)
        val joinButton = requireChild<MaterialButton>(R.id.join)
        val operationInput = requireChild<TextInputEditText>(R.id.operation)
        val pinInput = requireChild<TextInputEditText>(R.id.pin)
        val progressBar = requireChild<ProgressBar>(R.id.progress)
        val scanButton = requireChild<MaterialButton>(R.id.qr_scan)
        val serverInput = requireChild<TextInputEditText>(R.id.server)
        val settingsButton = requireChild<MaterialButton>(R.id.settings)
        val spontJoinButton = requireChild<MaterialButton>(R.id.spont_join)
        val spontStartButton = requireChild<MaterialButton>(R.id.spont_start)
        val teamInput = requireChild<TextInputEditText>(R.id.team)
        // Fails with ClassCastException if the layout root is not a ScrollView.
        val root = view as ScrollView
        binding = JoinActivityBinding(
            root, messageView, joinButton, operationInput, pinInput, progressBar, scanButton,
            serverInput, settingsButton, spontJoinButton, spontStartButton, teamInput
        )
        setContentView(root)

        // If we already took part in an operation, pre-fill the last identifier.
        binding.serverInput.setText(appRegistry().session.serverUrl())

        // The same listener class is reused for all five buttons, each with its own index from 0
        // to 4.
        binding.joinButton.setOnClickListener(ButtonClickListener(this, 0))
        binding.scanButton.setOnClickListener(ButtonClickListener(this, 1))
        binding.spontStartButton.setOnClickListener(ButtonClickListener(this, 2))
        binding.spontJoinButton.setOnClickListener(ButtonClickListener(this, 3))
        binding.settingsButton.setOnClickListener(ButtonClickListener(this, 4))
        // Opened from a deep link, e.g. a QR scanned by the system camera.
        intent?.data?.let { handleDeepLink(it) }
    }

    /**
     * Disables join and scan so a second attempt can't start while this one runs; this method
     * never re-enables them. The suspend body is run inside JoinCompleteTask, not launched
     * directly.
     */
    fun runJoin(body: suspend () -> Unit) {
        binding.messageView.text = ""
        binding.progressBar.visibility = View.VISIBLE
        binding.joinButton.isEnabled = false
        binding.scanButton.isEnabled = false
        lifecycleScope.launch(block = JoinCompleteTask(body, this))
    }

    /**
     * Unlike runJoin, this leaves the join and scan buttons enabled.
     */
    fun submitJoin(serverUrl: String, code: String) {
        binding.messageView.text = ""
        binding.progressBar.visibility = View.VISIBLE
        lifecycleScope.launch(block = JoinStartTask(this, serverUrl, code))
    }

    fun appRegistry(): ComponentRegistry = (application as SarApp).repo

    fun handleDeepLink(uri: Uri) {
        if (uri.scheme == "sartrack" && uri.host == "spont") {
            val code = uri.getQueryParameter("c")
            // Without "s", the server falls back to the trimmed text of the server field.
            val serverUrl = uri.getQueryParameter("s") ?: binding.serverInput.text.toString().trim()
            if (code.isNullOrBlank()) {
                binding.messageView.text = "Niepełny kod akcji spontanicznej."
                return
            }
            // Writes the server actually used back into the field so the form matches the request.
            binding.serverInput.setText(serverUrl)
            submitJoin(serverUrl, code)
        } else if (uri.scheme == "sartrack" && uri.host == "join") {
            val id = uri.getQueryParameter("s")
            val token = uri.getQueryParameter("t")
            // Both "s" and "t" must be present and non-blank; otherwise a message is shown and
            // nothing is launched.
            if (id.isNullOrBlank() || token.isNullOrBlank()) {
                binding.messageView.text = "Niepełny kod QR."
                return
            }
            binding.serverInput.setText(id)
            runJoin(JoinRequestTask(this, id, token))
        } else {
            binding.messageView.text = "To nie jest kod dołączenia SAR TRACK."
        }
    }

    /**
     * Builds the spontaneous-operation dialog in code. With create set, the identifier is
     * pre-filled with a random value such as SOWA-4821. The name field always starts from the
     * saved team name. Only the positive button acts, passing both fields to DialogClickListener;
     * "Anuluj" just closes the dialog.
     */
    fun showJoinDialog(create: Boolean) {
        val padding = (16 * resources.displayMetrics.density).toInt()
        val layout = LinearLayout(this)
        layout.orientation = LinearLayout.VERTICAL
        // Top padding is half the side padding and the bottom is zero, so the fields sit close to
        // the dialog buttons.
        layout.setPadding(padding, padding / 2, padding, 0)
        val idInput = EditText(this)
        idInput.hint = "Identyfikator akcji, np. WILK-4821"
        idInput.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS
        if (create) {
            // New identifier: a random word and a four-digit number.
            val word = listOf(
                "WILK", "LIS", "SOWA", "DAB", "SOSNA", "BUK", "JELEN", "KRUK", "ORZEL",
                "BOBER", "RYS", "ZUBR", "SARNA", "BORSUK", "DZIK", "SOKOL"
            ).random()
            // The range is inclusive at both ends, so the number always has four digits.
            val number = (1000..9999).random()
            idInput.setText("$word-$number")
        }
        val nameInput = EditText(this)
        nameInput.hint = "Twoje imię / nazwa zespołu (np. Mateusz + Burek)"
        nameInput.setText(savedTeamName(this))
        val info = TextView(this)
        info.text = if (create)
            "Podaj ten identyfikator pozostałym (głosem, radiem, SMS) albo pokaż im kod QR – znajdziesz go w menu aplikacji."
        else
            "Wpisz identyfikator podany przez osobę, która założyła akcję (albo zeskanuj jej kod QR przyciskiem „Skanuj kod QR”)."
        layout.addView(info)
        layout.addView(idInput)
        layout.addView(nameInput)
        MaterialAlertDialogBuilder(this)
            .setTitle(if (create) "Nowa akcja spontaniczna" else "Dołącz do akcji spontanicznej")
            .setView(layout)
            .setPositiveButton(if (create) "Rozpocznij" else "Dołącz", DialogClickListener(this, nameInput, idInput, 0))
            .setNegativeButton("Anuluj", null)
            .show()
    }

}
