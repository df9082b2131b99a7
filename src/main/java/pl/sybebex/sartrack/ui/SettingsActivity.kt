/*
 * Builds the settings screen in code inside a ScrollView: team name and type, three switches
 * backed by the "app_settings" SharedPreferences, and two navigation buttons. Starting values come
 * from saved preferences first and then from the current operation's device context, which may be
 * null. SaveTeamTypeListener receives the spinner, the name field, the joined flag and the same
 * types list used to fill the spinner. That lets a spinner position be mapped back to a type id
 * with an offset of one. Switch changes go to SettingsToggleAction with indices 0 to 2.
 */
package pl.sybebex.sartrack.ui

import android.graphics.Typeface
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SwitchCompat
import pl.sybebex.sartrack.SarApp
import prefs.emptyItems
import prefs.savedTeamName
import prefs.savedTeamType
import app.tasks.SaveTeamTypeListener
import app.tasks.SettingsNavClickListener
import app.tasks.SettingsToggleAction

/**
 * Settings screen: own team's name and type, map and screen options.
 */
class SettingsActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = "Ustawienia"

        val density = resources.displayMetrics.density
        val padding = (density * 16).toInt()
        val root = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(padding, (density * 12).toInt(), padding, (density * 24).toInt())
        }

        root.addView(header(density, "Mój zespół"))

        // Context of the current operation, if any.
        val deviceContext = (application as SarApp).repo.session.deviceContext()

        val name = EditText(this).apply {
            hint = "Nazwa zespołu, np. „Mateusz + Burek”"
            // A non-blank saved name wins; otherwise the team name from the context is used, else
            // an empty string.
            setText(savedTeamName(this@SettingsActivity).ifBlank { deviceContext?.team?.name ?: "" })
        }
        root.addView(name)

        // Team types from the configuration, listed after the "no type" entry.
        val types = deviceContext?.config?.teamTypes
            ?.takeIf { it.isNotEmpty() }
            ?.map { it.id to "${it.icon} ${it.label}" }
            ?: emptyItems
        // Position 0 is the "no type" entry, so the type at list index i sits at spinner position
        // i + 1.
        val typeItems = buildList { add("— bez typu —"); addAll(types.map { it.second }) }
        val typeSpinner = Spinner(this).apply {
            adapter = ArrayAdapter(
                this@SettingsActivity, android.R.layout.simple_spinner_dropdown_item, typeItems
            )
            val saved = savedTeamType(this@SettingsActivity) ?: deviceContext?.team?.type
            // For types [a, b, c] with saved "b", indexOfFirst gives 1, so position 2 is selected.
            // A missing or null saved id gives -1 + 1 = 0, which selects "no type".
            val selection = types.indexOfFirst { it.first == saved } + 1
            setSelection(if (selection < 0) 0 else selection)
        }
        root.addView(typeSpinner)

        val isJoined = (application as SarApp).repo.session.isJoined()
        val spontaneousState = deviceContext?.operation?.spontaneous?.state
        // The order matters. Not being joined is checked first, then an open spontaneous
        // operation, then a pending proposal; otherwise the default note applies.
        val stateNote = when {
            !isJoined -> "Nazwa i typ zostaną wysłane do sztabu przy dołączeniu do akcji."
            spontaneousState == "open" -> "Akcja bez sztabu – nazwa i typ obowiązują od razu."
            deviceContext?.team?.proposalPending == true ->
                "Propozycja czeka na decyzję sztabu."
            else -> "Zmiana trafi do sztabu jako propozycja – koordynator ją przyjmie albo odrzuci."
        }
        root.addView(note(stateNote))

        // When joined, the label says the save is also sent to headquarters; SaveTeamTypeListener
        // receives the same isJoined flag.
        root.addView(Button(this).apply {
            text = if (isJoined) "Zapisz i wyślij do sztabu" else "Zapisz"
            setOnClickListener(SaveTeamTypeListener(typeSpinner, this@SettingsActivity, name, isJoined, types))
        })

        root.addView(header(density, "Mapa"))
        // Each switch starts from its key in app_settings, false when the key is absent, and
        // reports changes under its own index.
        root.addView(switch(
            density,
            "Ukryj sektory innych zespołów",
            getSharedPreferences("app_settings", MODE_PRIVATE).getBoolean("hide_other_sectors", false),
            SettingsToggleAction(0, this)
        ))
        root.addView(switch(
            density,
            "Ukryj pozycje innych zespołów",
            getSharedPreferences("app_settings", MODE_PRIVATE).getBoolean("hide_other_teams", false),
            SettingsToggleAction(1, this)
        ))
        root.addView(note("Pozycje innych zespołów są widoczne tylko wtedy, gdy koordynator na to zezwala."))

        root.addView(header(density, "Ekran"))
        root.addView(switch(
            density,
            "Nie wygaszaj ekranu (gdy aplikacja jest na wierzchu)",
            getSharedPreferences("app_settings", MODE_PRIVATE).getBoolean("keep_screen_on", false),
            SettingsToggleAction(2, this)
        ))
        root.addView(note("Zużywa więcej baterii – weź powerbank. Rejestracja GPS działa także przy wygaszonym ekranie."))

        root.addView(header(density, "Więcej"))
        root.addView(Button(this).apply {
            text = "🔔 Dźwięki"
            setOnClickListener(SettingsNavClickListener(this@SettingsActivity, 0))
        })
        root.addView(Button(this).apply {
            text = "🗺 Moje trasy (historia akcji)"
            setOnClickListener(SettingsNavClickListener(this@SettingsActivity, 1))
        })

        // The ScrollView lets the whole column scroll on short screens.
        setContentView(ScrollView(this).apply { addView(root) })
    }

    /**
     * Section heading with 14 dp of space above and 4 dp below, made bold from the view's current
     * typeface.
     */
    fun header(density: Float, text: String): TextView = TextView(this).apply {
        this.text = text
        textSize = 17f
        setPadding(0, (14 * density).toInt(), 0, (4 * density).toInt())
        setTypeface(typeface, Typeface.BOLD)
    }

    fun note(text: String): TextView = TextView(this).apply {
        this.text = text
        textSize = 13f
        alpha = 0.75f
    }

    /**
     * The listener is attached after isChecked is set, so setting the initial state doesn't call
     * onChange.
     */
    fun switch(density: Float, label: String, checked: Boolean, onChange: (Boolean) -> Unit): SwitchCompat =
        SwitchCompat(this).apply {
            text = label
            isChecked = checked
            val verticalPadding = (6 * density).toInt()
            setPadding(0, verticalPadding, 0, verticalPadding)
            setOnCheckedChangeListener { _, value -> onChange(value) }
        }
}
