package answer.bean

/** One task of the signed-in user. */
data class UserTask(var taskNo: String = "", var title: String? = null, var reward: Double = 0.0)
