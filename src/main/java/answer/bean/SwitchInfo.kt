package answer.bean

/** The server switches: ads and bullet screens. */
data class SwitchInfo(var adOpen: Boolean = false, var danmuOpen: Boolean = false)
