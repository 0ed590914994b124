/*
 * Reads strings and colours through the application context, so callers need no Context of their
 * own.
 */
package app.answer.dialog

import androidx.core.content.ContextCompat
import com.belranex.answer.AnswerApplication

/** The application's resources. */
object ResourceUtils {

    fun getString(id: Int): String = AnswerApplication.getInstance().getString(id)

    fun getColor(id: Int): Int = ContextCompat.getColor(AnswerApplication.getInstance(), id)
}
