/*
 * Stores the session in MMKV under user_id and token, and fills it by trading a WeChat code with
 * the server. The lazy singleton has its own MainScope, so a login in progress does not depend on
 * any screen. Being signed in means only that the stored userId is not empty.
 */
package app.answer.dialog

import answer.home.AnswerRemoteRepository
import app.quiz.answer.event.LoginOutEvent
import app.quiz.core.data.manager.DataManager
import com.tencent.mmkv.MMKV
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import stubs.wechat.WeChatAuth
import java.util.UUID

/** WeChat sign-in; keeps the signed-in user's id and token. */
class LoginManager private constructor() {

    private val scope = MainScope()

    /**
     * An unset key gives the empty string, which isLogin and the callers of userId read as a
     * guest.
     */
    fun userId(): String = MMKV.defaultMMKV().decodeString(KEY_USER_ID, "")!!

    fun token(): String = MMKV.defaultMMKV().decodeString(KEY_TOKEN, "")!!

    fun isLogin() = userId().isNotEmpty()

    /** Asks WeChat for a sign-in code, trades it for the user and token, then loads the user's info. */
    fun login() {
        WeChatAuth.requestCode { code ->
            scope.launch {
                // A null reply or missing data ends here and leaves the stored session unchanged.
                val result = AnswerRemoteRepository().wxLogin(code, deviceId())?.data ?: return@launch
                MMKV.defaultMMKV().encode(KEY_USER_ID, result.userId)
                MMKV.defaultMMKV().encode(KEY_TOKEN, result.token)
                // Runs after both values are stored, because refresh reads userId and returns at
                // once while it is empty.
                DataManager.getInstance().refresh()
            }
        }
    }

    fun logout() {
        MMKV.defaultMMKV().removeValueForKey(KEY_USER_ID)
        MMKV.defaultMMKV().removeValueForKey(KEY_TOKEN)
        EventBus.getDefault().post(LoginOutEvent())
    }

    private fun deviceId(): String {
        val mmkv = MMKV.defaultMMKV()
        // Generated on first use and then stored, so every later login sends the same device id.
        return mmkv.decodeString(KEY_DEVICE_ID, null) ?: UUID.randomUUID().toString().also {
            mmkv.encode(KEY_DEVICE_ID, it)
        }
    }

    companion object {
        private const val KEY_USER_ID = "user_id"
        private const val KEY_TOKEN = "token"
        private const val KEY_DEVICE_ID = "device_id"
        private val INSTANCE by lazy { LoginManager() }

        fun getInstance() = INSTANCE
    }
}
