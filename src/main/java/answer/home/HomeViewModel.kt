/*
 * Holds the home screen's state as LiveData and runs each server call in viewModelScope, so
 * pending calls end when the ViewModel is cleared. Each call reads userId from LoginManager when
 * it runs, and an empty id means a guest. Answering, opening a packet, completing a task and a
 * watched video all end with refreshUserInfo, so the shared DataManager reloads the balance. Those
 * actions and deleteSelf show the server's msg as a toast when data is null. The loading requests
 * drop a failure silently, and luckDraw calls onFail instead.
 */
package answer.home

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.map
import androidx.lifecycle.viewModelScope
import answer.bean.BulletScreen
import answer.bean.LuckDrawInfo
import answer.bean.Question
import answer.bean.RedEnvelopeResult
import answer.bean.Selection
import answer.bean.UserBean
import answer.bean.UserTask
import app.answer.dialog.AnswerDialogFactory
import app.answer.dialog.LoginManager
import app.answer.main.common.util.ToastUtils
import app.quiz.core.data.manager.DataManager
import com.belranex.answer.AnswerApplication
import com.belranex.answer.middle.base.AdManager
import kotlinx.coroutines.launch

/** The home screen's data, shared by the activity's fragments. */
class HomeViewModel : ViewModel() {

    private val repository = AnswerRemoteRepository()
    private val question = MutableLiveData<Question>()
    private val mTenRedData = MutableLiveData<ArrayList<Long>>()
    private val openCount = MutableLiveData<Int>()
    private val tasks = MutableLiveData<List<UserTask>>()
    /**
     * Derived from tasks, so it has no value until tasks gets its first list, and it only updates
     * while something observes it.
     */
    private val taskCount = tasks.map { it.size }
    /**
     * Takes AdManager.danmuOpen once, when the ViewModel is created; a later setSwitch does not
     * change this LiveData.
     */
    private val danmu = MutableLiveData(AdManager.danmuOpen)

    /** The red packet opened last, whose reward a watched video doubles. */
    var lastRedNo = ""
        private set

    /**
     * A getter, so a sign-in or sign-out applies to the next call without recreating the
     * ViewModel.
     */
    private val userId get() = LoginManager.getInstance().userId()

    fun getUserInfo(): LiveData<UserBean> = DataManager.getInstance().getUserInfo()

    fun getQuestion(): LiveData<Question> = question

    fun getMTenRedData(): LiveData<ArrayList<Long>> = mTenRedData

    fun getOpenCount(): LiveData<Int> = openCount

    fun getTasks(): LiveData<List<UserTask>> = tasks

    fun getTaskCount(): LiveData<Int> = taskCount

    fun danmuOpen(): LiveData<Boolean> = danmu

    /** True when signed in; otherwise shows the login dialog. */
    fun ensureLogin(activity: FragmentActivity): Boolean {
        if (LoginManager.getInstance().isLogin()) return true
        AnswerDialogFactory.INSTANCE.showLoginDialog(activity)
        return false
    }

    /** Reads the server's switches into AdManager. */
    fun requestSwitch(onDone: () -> Unit) {
        viewModelScope.launch {
            // A null result keeps AdManager's earlier switches. onDone runs either way, so the
            // splash still moves on.
            repository.getSwitch(userId)?.let { AdManager.setSwitch(it) }
            onDone()
        }
    }

    /** The current question (the first one for a guest) and the user's tasks. */
    fun requestHomeData() {
        viewModelScope.launch {
            val result = if (userId.isEmpty()) repository.getFirstQuestion() else repository.getQuestion(userId)
            result?.data?.let { question.value = it }
        }
        // Runs beside the question request, not after it; it returns at once for a guest.
        requestTasks()
    }

    fun requestTasks() {
        if (userId.isEmpty()) return
        viewModelScope.launch {
            // A null reply keeps the previous task list.
            val list = repository.getUnFinishedUserTasks()?.tasks ?: return@launch
            tasks.value = list
        }
    }

    /** The ten red packets; a guest gets those of a user who starts now, so the entry shows before sign-in. */
    fun requestTenRedData() {
        viewModelScope.launch {
            // A guest sends an empty userId here.
            val red = repository.getTenRedEnvelope(userId) ?: return@launch
            mTenRedData.value = red.times
            openCount.value = red.openCount
        }
    }

    fun refreshUserInfo() {
        DataManager.getInstance().refresh()
    }

    fun loadBulletScreens(callback: (List<BulletScreen>) -> Unit) {
        viewModelScope.launch {
            // A null or empty list never reaches the callback, so the caller keeps what it shows.
            repository.getBulletScreens()?.takeIf { it.isNotEmpty() }?.let(callback)
        }
    }

    fun luckDraw(onResult: (LuckDrawInfo) -> Unit, onFail: () -> Unit) {
        viewModelScope.launch {
            // onFail runs only when the repository gives null; any non-null prize goes to
            // onResult.
            repository.openLuckDraw(userId)?.let(onResult) ?: onFail()
        }
    }

    /**
     * Checks the answer to the current question. The question then carries the user's answer and
     * the right one.
     */
    fun checkAnswer(selection: String, onResult: (Selection) -> Unit) {
        // With no question loaded, nothing is sent and onResult never runs.
        val current = question.value ?: return
        viewModelScope.launch {
            // A question without an id is checked with an empty id.
            val result = repository.checkSelection(userId, selection, current.id ?: "")
            val data = result?.data ?: return@launch showError(result?.msg)
            // A new copy is posted so observers redraw; HomeFragment disables the options once
            // userAnswer is set.
            question.value = current.copy(
                userAnswer = selection, answer = data.answer,
                answerCount = data.answerCount, targetCount = data.targetCount
            )
            refreshUserInfo()
            onResult(data)
        }
    }

    fun openRedEnvelope(redEnveNo: String, onResult: (RedEnvelopeResult) -> Unit) {
        viewModelScope.launch {
            val result = repository.openRedEnvelope(userId, redEnveNo)
            val data = result?.data ?: return@launch showError(result?.msg)
            // Set only on success, so rewardVideo always doubles the last packet that really
            // opened.
            lastRedNo = redEnveNo
            // Reloads the ten packets so the opened one shows as opened and the ready count drops.
            requestTenRedData()
            refreshUserInfo()
            onResult(data)
        }
    }

    fun completeTask(taskNo: String) {
        viewModelScope.launch {
            val result = repository.completedTask(taskNo)
            if (result?.data == null) return@launch showError(result?.msg)
            requestTasks()
            refreshUserInfo()
        }
    }

    /** The reward for a watched video: "1" and "2" are the answer dialogs', any other type a red packet's. */
    fun rewardVideo(videoType: String, onDone: () -> Unit) {
        viewModelScope.launch {
            // Example: type "2" calls seeAd(userId); a type taken from a red packet result goes to
            // seeAdRedOrTask with lastRedNo.
            val result = if (videoType == "1" || videoType == "2") repository.seeAd(userId)
            else repository.seeAdRedOrTask(lastRedNo, videoType)
            // A failure only shows a toast; the user info still refreshes and onDone still runs.
            if (result?.data == null) showError(result?.msg)
            refreshUserInfo()
            onDone()
        }
    }

    fun deleteSelf(onDone: () -> Unit) {
        viewModelScope.launch {
            val result = repository.deleteSelf()
            if (result?.data == null) return@launch showError(result?.msg)
            onDone()
        }
    }

    private fun showError(msg: String?) {
        // Falls back to a fixed network-error text when the server sent no msg.
        ToastUtils.showToast(AnswerApplication.getInstance(), msg ?: "网络异常，请稍后再试")
    }
}
