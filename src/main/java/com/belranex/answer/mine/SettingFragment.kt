/*
 * Shows the signed-in user's ID and avatar, opens the privacy policy and user agreement in a web
 * view, and signs out or deletes the account. Each value comes from the hosting activity's intent
 * extras when present, else from the activity-scoped HomeViewModel's current user info. Sign-out
 * and deletion both end in logout, which closes the host only when it is a ModuleActivity.
 */
package com.belranex.answer.mine

import android.app.Activity
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import answer.home.HomeViewModel
import app.answer.dialog.LoginManager
import app.answer.main.common.util.ToastUtils
import com.belranex.answer.middle.base.BaseFragment
import com.belranex.answer.middle.base.BaseWebViewFragment
import com.belranex.answer.middle.base.ModuleActivity
import com.bumptech.glide.Glide
import com.svkj.dddt.R

/**
 * The user's ID and avatar, the agreements, sign-out and account deletion. Started from the mine
 * tab with the user's fields, or the mine tab itself when ads are off.
 */
class SettingFragment : BaseFragment() {

    /**
     * Scoped to the hosting activity, so fragments that ask that activity for HomeViewModel get
     * this same instance.
     */
    private val viewModel by lazy { ViewModelProvider(requireActivity()).get(HomeViewModel::class.java) }

    override fun getLayoutId() = R.layout.fragment_setting

    override fun initView() {
        val view = requireView()
        val intent = requireActivity().intent
        val user = viewModel.getUserInfo().value
        // Each field takes the intent extra first, then the view model's user, then an empty
        // string. A null user info skips straight to the fallback.
        val uid = intent.getStringExtra("uid") ?: user?.uid ?: ""
        val shortId = intent.getStringExtra("shortId") ?: user?.shortId ?: ""
        val avatar = intent.getStringExtra("avatar") ?: user?.avatar
        // Prefers the short ID: with shortId "" and uid "42", the label reads "ID: 42".
        view.findViewById<TextView>(R.id.tv_setting_id).text = "ID: " + shortId.ifEmpty { uid }
        Glide.with(this).load(avatar).placeholder(R.mipmap.icon_launcher)
            .into(view.findViewById<ImageView>(R.id.iv_setting_avatar))
        view.findViewById<TextView>(R.id.tv_privacy).setOnClickListener {
            BaseWebViewFragment.openUrl(requireContext(), "隐私政策", "http://www.quizapp.example/dati/ysxy.html")
        }
        view.findViewById<TextView>(R.id.tv_user_agreement).setOnClickListener {
            BaseWebViewFragment.openUrl(requireContext(), "用户协议", "http://www.quizapp.example/dati/yhxy.html")
        }
        view.findViewById<TextView>(R.id.tv_logout).setOnClickListener { logout() }
        view.findViewById<TextView>(R.id.tv_delete_account).setOnClickListener {
            // Sign-out runs inside the callback given to deleteSelf, not right after this call.
            viewModel.deleteSelf { logout() }
        }
    }

    /**
     * Ends the session and shows a toast. In any host other than a ModuleActivity, the screen
     * stays open.
     */
    private fun logout() {
        LoginManager.getInstance().logout()
        ToastUtils.showToast(context, "已退出登录")
        if (activity is ModuleActivity) activity?.finish()
    }

    companion object {
        /**
         * Packs the three user fields under the same keys initView reads, then hands them to
         * ToastUtils.startFragment to open this fragment.
         */
        fun start(activity: Activity, uid: String, shortId: String, avatar: String) {
            val args = Bundle()
            args.putString("uid", uid)
            args.putString("shortId", shortId)
            args.putString("avatar", avatar)
            ToastUtils.startFragment(activity, SettingFragment::class.java, args)
        }
    }
}
