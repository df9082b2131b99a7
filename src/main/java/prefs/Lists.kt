/*
 * Reads and writes the user's team name and team type in the private app_settings preferences. It
 * also supplies an empty fallback list of team types.
 */
@file:JvmName("ListsKt")

package prefs

import android.content.Context

/** Team types to offer when the operation's config lists none: (id, label) pairs. */
val emptyItems: List<Pair<String, String>> = emptyList()

/** The team name the user typed (settings or join), "" when none; "app_settings" key team_name. */
fun savedTeamName(ctx: Context): String =
    ctx.getSharedPreferences("app_settings", Context.MODE_PRIVATE).getString("team_name", null).orEmpty()

/** The team type id chosen in the settings (SaveTeamTypeListener writes it), or null. */
fun savedTeamType(ctx: Context): String? =
    ctx.getSharedPreferences("app_settings", Context.MODE_PRIVATE).getString("team_type", null)

/**
 * apply() updates the in-memory preferences at once and writes to disk in the background. A read
 * straight after this call already returns the new name.
 */
fun saveTeamName(ctx: Context, name: String) =
    ctx.getSharedPreferences("app_settings", Context.MODE_PRIVATE).edit().putString("team_name", name).apply()
