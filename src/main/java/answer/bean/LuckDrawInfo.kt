package answer.bean

/** The prize of a lucky draw; prizeIndex is its cell on the draw board. */
data class LuckDrawInfo(
    var prizeIndex: Int = 0,
    var prizeName: String? = null,
    var prizeType: String? = null,
    var amount: Double = 0.0
)
