package answer.bean

/** A signed-in user and the token that later calls carry. */
data class LoginResult(var userId: String = "", var token: String = "")
