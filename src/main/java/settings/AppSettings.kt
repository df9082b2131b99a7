package settings

/** Defaults the app falls back on when the operation's config gives none. */
object AppSettings {

    /** The map icon of a team type when the config lists no icon for it; "" for an unknown type. */
    @JvmStatic
    fun defaultTeamIcon(type: String?): String = when (type) {
        "foot" -> "🚶"
        "dog" -> "🐕"
        "drone" -> "🚁"
        "water" -> "🚤"
        "horse" -> "🐎"
        "vehicle" -> "🚙"
        else -> ""
    }
}
