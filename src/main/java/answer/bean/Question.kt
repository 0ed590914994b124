package answer.bean

/**
 * A quiz question. options are numbered from 1; answer is the number of the right one (sent once
 * the user has answered) and userAnswer the number the user chose.
 */
data class Question(
    var id: String? = null,
    var title: String? = null,
    var options: List<String>? = null,
    var answer: String? = null,
    var userAnswer: String? = null,
    var answerCount: String? = null,
    var targetCount: String? = null
)
