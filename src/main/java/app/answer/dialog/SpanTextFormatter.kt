/*
 * Returns a SpannableString with keys marked in the given text, ready for a TextView.
 */
package app.answer.dialog

import android.text.SpannableString
import android.text.Spanned
import android.text.style.BackgroundColorSpan
import android.text.style.ForegroundColorSpan
import com.svkj.dddt.R

/** Colours the first occurrence of each key in the text; keys that don't occur are skipped. */
object SpanTextFormatter {

    @JvmOverloads
    fun highlight(text: String, keys: Array<String>, color: Int? = null, bgColor: Int? = null): SpannableString {
        val span = SpannableString(text)
        for (key in keys) {
            val start = text.indexOf(key)
            // An empty key is skipped because indexOf("") gives 0. Example: text "a1a" with key
            // "a" gives start 0 and end 1, so the second "a" stays plain.
            if (key.isEmpty() || start < 0) continue
            val end = start + key.length
            // A null color falls back to the public_price_color resource; a background span is
            // added only when bgColor is given.
            span.setSpan(
                ForegroundColorSpan(color ?: ResourceUtils.getColor(R.color.public_price_color)),
                start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            if (bgColor != null) {
                span.setSpan(BackgroundColorSpan(bgColor), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
        return span
    }
}
