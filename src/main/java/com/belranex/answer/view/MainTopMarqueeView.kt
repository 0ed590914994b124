/*
 * Shows two rows of bullet-screen messages loaded through HomeViewModel while AdManager is open.
 * onFinishInflate ties visibility to the danmuOpen flag, passes both rows to i_2 with startState
 * and requests data. The first load that yields items calls start. start gives the rows startState
 * and endState, fills them through updateMarquee and setMarqueeText, and reposts itself. items and
 * currentIndex form a shared cursor: each pass takes two consecutive entries and requests fresh
 * data whenever the cursor wraps.
 */
package com.belranex.answer.view

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import answer.home.HomeViewModel
import app.answer.dialog.SpanTextFormatter
import com.svkj.dddt.R
import answer.bean.BulletScreen
import com.belranex.answer.middle.base.AdManager
import com.belranex.answer.middle.util.findLifecycleOwner
import f.q.b.i_2
import f.q.b.s.g_2
import kotlin.random.Random

class MainTopMarqueeView(context: Context, attrs: AttributeSet?) :
    FrameLayout(context, attrs) {

    /**
     * This handler is bound to the constructing thread's looper, so the view must be created on a
     * looper thread. Every repost of start runs there.
     */
    private val handler = Handler(Looper.myLooper()!!)

    private var currentIndex = 0

    /**
     * This is set only in start and never cleared. Once it is set, requestData no longer calls
     * start, and later passes come from the handler reposts or resume.
     */
    private var running = false

    private val items: MutableList<BulletScreen> = ArrayList()


    private val startState = f.q.b.n.a("start").apply {
        c(g_2.b, 1080f)
    }

    private val endState = f.q.b.n.a("end").apply {
        c(g_2.b, -1080f)
    }

    /**
     * The context must resolve to a lifecycle owner, otherwise the !! throws on first use.
     */
    private val mViewModel by lazy {
        ViewModelProvider(context.findLifecycleOwner()!!).get(HomeViewModel::class.java)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()

        if (!AdManager.isOpen()) {
            setVisibility(View.GONE)
            return
        }

        mViewModel.danmuOpen().observe(context.findLifecycleOwner()!!) { isOpen ->
            Log.d("MainTopMarqueeView::", "onFinishInflate: dan mu open $isOpen")
            if (isOpen) {
                setVisibility(View.VISIBLE)
            } else {
                setVisibility(View.GONE)
            }
        }

        findViewById<LinearLayout>(R.id.marqueeRoot1).let { view ->
            i_2.k(view)
                .a()
                .g(startState)
        }


        findViewById<LinearLayout>(R.id.marqueeRoot2).let { view ->
            i_2.k(view)
                .a()
                .g(startState)
        }

        requestData()
    }

    fun requestData() {
        if (!AdManager.isOpen()) return
        Log.d("MainTopMarqueeView::", "requestData: ")
        // Each load replaces the whole list rather than appending to it.
        mViewModel.loadBulletScreens { next ->
            items.clear()
            items.addAll(next)
            // A shorter list than the last one starts over at its first item.
            if (currentIndex >= items.size) currentIndex = 0

            if (!running) {
                start()
            }
        }
    }

    /**
     * Trace with 3 items and the index at 0: the rows get items 0 and 1, and the index ends at 2.
     * On the next pass they get items 2 and 0, with a data request at the wrap, and the index ends
     * at 1. With a single item both rows show it and two requests are made.
     */
    fun updateMarquee() {
        Log.d("MainTopMarqueeView::", "refreshData: ")
        if (items.isEmpty()) {
            return
        }

        val item1 = items[currentIndex]
        currentIndex = if (currentIndex + 1 >= items.size) {
            requestData()
            0
        } else {
            currentIndex + 1
        }
        val item2 = items[currentIndex]
        findViewById<TextView>(R.id.tv_marquee1).also { setMarqueeText(item1, it) }

        findViewById<TextView>(R.id.tv_marquee2).also { setMarqueeText(item2, it) }

        currentIndex = if (currentIndex + 1 >= items.size) {
            requestData()
            0
        } else {
            currentIndex + 1
        }

    }


    /**
     * Highlights the text after the first "喜" up to "成", and after "现" up to "元". For "恭喜xx成功提现5元"
     * that gives "xx" and "5". If a marker is missing, indexOf returns -1 and substring throws.
     * The catch then leaves the text unchanged.
     */
    fun setMarqueeText(item: BulletScreen, tv: TextView) {
        try {
            val text = item.content
            val startIndex = 1 + text.indexOf("喜")
            val endIndex = text.indexOf("成")
            val moneyInfo = text.substring(startIndex, endIndex)

            val startIndex1 = 1 + text.indexOf("现")
            val endIndex1 = text.indexOf("元")
            val moneyInfo1 = text.substring(startIndex1, endIndex1)
            tv.setText(
                SpanTextFormatter.highlight(
                    item.content,
                    arrayOf(
                        moneyInfo,
                        moneyInfo1
                    )
                )
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * With no items this returns before setting running. Otherwise it posts its next run after
     * 10000 to 15999 ms, so only pause ends the cycle.
     */
    fun start() {
        Log.d("MainTopMarqueeView::", "start: ")

        if (items.isEmpty()) {
            return
        }
        running = true
        findViewById<LinearLayout>(R.id.marqueeRoot1).let { view ->
            i_2.k(view)
                .a()
                .g(startState)
                .f(
                    endState,
                    f.q.b.m.a().apply {
                        c(1, 10000f)
                    }
                )
        }


        findViewById<LinearLayout>(R.id.marqueeRoot2).let { view ->
            i_2.k(view)
                .a()
                .g(startState)
                .f(
                    endState,
                    f.q.b.m.a().apply {
                        c(1, 10000f)
                        // Only the second row gets this extra value, which is between 1000 and
                        // 5999.
                        b((1000 + 5000 * Random.nextDouble()).toLong())
                    }
                )
        }

        updateMarquee()

        handler.postDelayed({
            start()
        }, (10000 + 6000 * Random.nextDouble()).toLong())
    }

    fun pause() {
        Log.d("MainTopMarqueeView::", "pause: ")
        // Passing null removes every pending start repost posted to this handler.
        handler.removeCallbacksAndMessages(null)
    }

    fun resume() {
        Log.d("MainTopMarqueeView::", "resume: ")
        // Runs start immediately instead of waiting for the next delay.
        start()
    }

}
