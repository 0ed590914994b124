package answer.bean

/** The signed-in user's unfinished tasks. */
data class UnfinishedTasks(var tasks: List<UserTask> = emptyList())
