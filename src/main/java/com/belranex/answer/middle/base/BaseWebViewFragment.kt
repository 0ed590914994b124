/*
 * openUrl puts the title and url in a Bundle and opens this fragment through
 * ToastUtils.startFragment. That call copies the Bundle into the activity's intent extras, which
 * is why initView reads them back from the activity's intent, not from fragment arguments.
 */
package com.belranex.answer.middle.base

import android.content.Context
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import app.answer.main.common.util.ToastUtils
import com.svkj.dddt.R

/** A web page in ModuleActivity: the "url" extra, under the "title" extra. */
class BaseWebViewFragment : BaseFragment() {

    override fun getLayoutId() = R.layout.fragment_web

    override fun initView() {
        val intent = requireActivity().intent
        requireView().findViewById<TextView>(R.id.tv_web_title).text = intent.getStringExtra("title")
        val webView = requireView().findViewById<WebView>(R.id.web_view)
        // A plain WebViewClient keeps link taps inside this WebView instead of opening a browser.
        webView.webViewClient = WebViewClient()
        // Without a url extra the title still shows and nothing loads.
        webView.loadUrl(intent.getStringExtra("url") ?: return)
    }

    companion object {
        fun openUrl(context: Context, title: String? = null, url: String) {
            val args = Bundle()
            args.putString("title", title)
            args.putString("url", url)
            ToastUtils.startFragment(context, BaseWebViewFragment::class.java, args)
        }
    }
}
