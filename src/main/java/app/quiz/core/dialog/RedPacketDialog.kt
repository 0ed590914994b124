/*
 * Shows the ten red packets in a full-screen, focusable PopupWindow that shares the activity's
 * HomeViewModel. show() fills the grid before showing it, and update() rebuilds every cell from a
 * list of seconds. A tap on a ready cell opens that packet through the view model, which on
 * success also reloads the packets and the user. The popup then closes and the open-packet dialog
 * shows the amount.
 */
package app.quiz.core.dialog

import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.GridLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import answer.home.HomeViewModel
import app.answer.dialog.AnswerDialogFactory
import com.svkj.dddt.R

/**
 * The ten red packets over the home screen. Each shows the time until it is ready; a ready one
 * opens on a tap.
 */
class RedPacketDialog(private val activity: FragmentActivity) {

    /**
     * Scoped to the activity, so this is the same HomeViewModel the home fragments use.
     */
    private val viewModel = ViewModelProvider(activity).get(HomeViewModel::class.java)
    private val contentView: View = LayoutInflater.from(activity).inflate(R.layout.layout_red_packet, null)
    /**
     * Focusable, so the back key and key input go to the popup while it is shown.
     */
    private val popup = PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true)

    init {
        contentView.findViewById<View>(R.id.tv_red_close).setOnClickListener { popup.dismiss() }
    }

    fun show(anchor: View, list: ArrayList<Long>) {
        update(list)
        popup.showAtLocation(anchor, Gravity.CENTER, 0, 0)
    }

    fun update(list: ArrayList<Long>) {
        val grid = contentView.findViewById<GridLayout>(R.id.gl_red_packet)
        // Clearing first lets update() run again without doubling the cells.
        grid.removeAllViews()
        list.forEachIndexed { index, time ->
            val item = LayoutInflater.from(activity).inflate(R.layout.item_red_packet, grid, false) as TextView
            // Example: 125 seconds shows "02:05" and 3725 seconds shows "62:05", because minutes
            // do not wrap into hours. 0 shows the open text and -1 the opened text.
            item.text = when {
                time < 0 -> "已拆"
                time == 0L -> "拆"
                else -> "%02d:%02d".format(time / 60, time % 60)
            }
            // Only a ready cell takes a tap.
            item.isEnabled = time == 0L
            // Packet numbers are 1-based, so the third cell sends "3".
            item.setOnClickListener { open((index + 1).toString()) }
            grid.addView(item)
        }
    }

    /**
     * The popup closes only on success; a failed open leaves it shown under the error toast.
     */
    private fun open(redEnveNo: String) {
        viewModel.openRedEnvelope(redEnveNo) { result ->
            popup.dismiss()
            AnswerDialogFactory.INSTANCE.showOpenRedDialog(activity, result.amount, result.type)
        }
    }
}
