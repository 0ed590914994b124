package app.quiz.core.data.manager

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import answer.bean.UserBean
import answer.home.AnswerRemoteRepository
import app.answer.dialog.LoginManager
import com.belranex.answer.AnswerApplication
import com.tencent.mmkv.MMKV
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/** The signed-in user's info, shared by every screen; the balance is kept for the notification. */
class DataManager {

    private val scope = MainScope()
    private val repository = AnswerRemoteRepository()
    private val userInfo = MutableLiveData<UserBean>()
    private var loading: Job? = null

    fun getUserInfo(): LiveData<UserBean> = userInfo

    /**
     * Reloads the signed-in user's info; a guest has none. A reload still on its way is cancelled,
     * so an older answer never overwrites a newer one.
     */
    fun refresh() {
        val userId = LoginManager.getInstance().userId()
        if (userId.isEmpty()) return
        loading?.cancel()
        loading = scope.launch {
            val user = repository.getUserInfo(userId) ?: return@launch
            MMKV.defaultMMKV().encode("current_money", user.money ?: 0.0)
            userInfo.value = user
        }
    }

    companion object {
        @JvmStatic
        fun getInstance() = AnswerApplication.getInstance().dataManager
    }
}
