package answer.bean

/** The signed-in user, from getUserInfo. money is the balance in yuan. */
data class UserBean(
    var uid: String? = null,
    var shortId: String? = null,
    var avatar: String? = null,
    var level: String? = null,
    var money: Double? = null,
    var correctCount: Int = 0,
    var todayCorrectCount: Int = 0,
    var loginDays: Int = 0,
    var withdrawQuestionCount: Int = 0,
    var withdrawAmount: Double = 0.0,
    var withdrawChanceStatus: String? = null,
    var withdrawChanceTime: Long? = null,
    var withdrawStatus: String? = null,
    var withdrawExpireTime: Long = 0L
)
