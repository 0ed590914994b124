/*
 * Base for the app's fragments. A subclass gives a layout and fills initView and initData, which
 * run in that order each time a view is created. A subclass whose useEventBus returns true is
 * registered with the default EventBus from onCreate to onDestroy.
 */
package com.belranex.answer.middle.base

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import org.greenrobot.eventbus.EventBus

/** Inflates getLayoutId(), then runs initView() and initData() on the new view. */
abstract class BaseFragment : Fragment() {

    abstract fun getLayoutId(): Int

    open fun initView() {}

    open fun initData() {}

    /**
     * This hook and clearViewCache are not called by this class.
     */
    open fun loadData() {}

    open fun clearViewCache() {}

    open fun useEventBus() = false

    /**
     * Called by BaseFragmentActivity when its activity gets a new intent.
     */
    open fun onNewIntent(intent: Intent?) {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A subclass that returns true must declare at least one @Subscribe method, or EventBus's
        // register throws.
        if (useEventBus()) EventBus.getDefault().register(this)
    }

    /**
     * The container supplies layout params without the view being attached to it.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(getLayoutId(), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initView runs first, so views are set up before initData starts observing data.
        initView()
        initData()
    }

    override fun onDestroy() {
        if (useEventBus()) EventBus.getDefault().unregister(this)
        super.onDestroy()
    }
}
