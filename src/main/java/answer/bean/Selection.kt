package answer.bean

/** The result of checkSelection. */
data class Selection(
    var right: Boolean = false,
    var answer: String? = null,
    var comboCount: Int = 0,
    var reward: Double = 0.0,
    var bonus: Double = 0.0,
    var isLevelUp: Boolean = false,
    var money: Double = 0.0,
    var answerCount: String? = null,
    var targetCount: String? = null
)
