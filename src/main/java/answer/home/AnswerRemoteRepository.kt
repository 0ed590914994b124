/*
 * Wraps each remote call of the answer API in a suspend function that catches any Exception, logs
 * it through AppLogger and returns null instead. Calls that need a body put their string arguments
 * into a map, serialize it with the shared Gson instance and send it as a UTF-8 JSON request body.
 * The other calls pass their arguments straight to the API. Some methods return the whole
 * ApiResult so callers can inspect it, while others return only its data field. For those, null
 * means either a failed call or a response without data. The API proxy is created on first use
 * through ApiServiceProvider.
 */
package answer.home

import answer.bean.BulletScreen
import answer.bean.LoginResult
import answer.bean.LuckDrawInfo
import answer.bean.Question
import answer.bean.RedEnvelope
import answer.bean.RedEnvelopeResult
import answer.bean.Selection
import answer.bean.SwitchInfo
import answer.bean.UnfinishedTasks
import answer.bean.UserBean
import answer.net.ApiResult
import answer.net.json.GsonHolder
import com.belranex.answer.middle.util.AppLogger
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody

class AnswerRemoteRepository {

    /**
     * Built once, on first access, by invoking ApiServiceProvider as a () -> AnswerApi
     * initializer. The default synchronized lazy mode gives concurrent first callers the same
     * instance.
     */
    val api by lazy(ApiServiceProvider)

    suspend fun getQuestion(userId: String): ApiResult<Question>?{
        return try {
            val params = HashMap<String, String>()
            params["userId"] = userId
            val jsonStr: String = GsonHolder.getGson().toJson(params)
            // For userId "42" the body is {"userId":"42"}; the same map-to-JSON pattern is
            // repeated in every body-building method below.
            val body = jsonStr.toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
            // The explicit return leaves the function from inside try, so the try expression's
            // value is used only on the catch path, where it is null.
            return api.getQuestion(body)
        } catch (e: Exception) {
            AppLogger.log("getQuestion error!: ${e.message}", "AnswerRemoteRepository::")
            null
        }
    }

    suspend fun getSwitch(userId: String): SwitchInfo?{
        return try {
            // The safe call turns a null response into a null result instead of a
            // NullPointerException; the same applies in getUnFinishedUserTasks.
            api.getSwitch(userId)?.data
        } catch (e: Exception) {
            // Unlike the body-building methods, this log omits e.message, so only the method name
            // is recorded; the other argument-only calls log the same way.
            AppLogger.log("getSwitch: ", "AnswerRemoteRepository::")
            null
        }
    }

    suspend fun getBulletScreens(): List<BulletScreen>?{
        return try {
            api.getBulletScreens().data
        } catch (e: Exception) {
            AppLogger.log("getBulletScreens: ", "AnswerRemoteRepository::")
            null
        }
    }

    suspend fun getTenRedEnvelope(userId: String): RedEnvelope?{
        return try {
            // Returning only data means the caller cannot tell a failed request from a response
            // whose data is null.
            api.getTenRedEnvelope(userId).data
        } catch (e: Exception) {
            AppLogger.log("getTenRedEnvelope: ", "AnswerRemoteRepository::")
            null
        }
    }

    suspend fun getUnFinishedUserTasks(): UnfinishedTasks?{
        return try {
            api.getUnFinishedUserTasks()?.data
        } catch (e: Exception) {
            AppLogger.log("getUnFinishedUserTasks: ", "AnswerRemoteRepository::")
            null
        }
    }

    suspend fun getUserInfo(userId: String): UserBean?{
        return try {
            api.getUserInfo(userId).data
        } catch (e: Exception) {
            AppLogger.log("getUserInfo: ", "AnswerRemoteRepository::")
            null
        }
    }

    suspend fun openLuckDraw(userId: String): LuckDrawInfo?{
        return try {
            api.openLuckDraw(userId).data
        } catch (e: Exception) {
            AppLogger.log("openLuckDraw: ", "AnswerRemoteRepository::")
            null
        }
    }

    /**
     * Only taskNo is sent; no user id goes into this body.
     */
    suspend fun completedTask(taskNo: String): ApiResult<String>?{
        return try {
            val params = HashMap<String, String>()
            params["taskNo"] = taskNo
            val jsonStr: String = GsonHolder.getGson().toJson(params)
            val body = jsonStr.toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
            return api.completedTask(body)
        } catch (e: Exception) {
            AppLogger.log("completedTask error!: ${e.message}", "AnswerRemoteRepository::")
            null
        }
    }

    /**
     * Both identifiers go into one JSON object, for example {"userId":"42","redEnveNo":"7"}; key
     * order follows HashMap iteration, which JSON consumers do not rely on.
     */
    suspend fun openRedEnvelope(userId: String, redEnveNo: String): ApiResult<RedEnvelopeResult>?{
        return try {
            val params = HashMap<String, String>()
            params["userId"] = userId
            params["redEnveNo"] = redEnveNo
            val jsonStr: String = GsonHolder.getGson().toJson(params)
            val body = jsonStr.toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
            return api.openRedEnvelope(body)
        } catch (e: Exception) {
            AppLogger.log("openRedEnvelope error!: ${e.message}", "AnswerRemoteRepository::")
            null
        }
    }

    /**
     * All three values are sent as strings, including questionId, since the map is typed
     * HashMap<String, String>.
     */
    suspend fun checkSelection(userId:String,selection:String,questionId:String):ApiResult<Selection>?{
        return try {
            val params = HashMap<String, String>()
            params["userId"] = userId
            params["selection"] = selection
            params["questionId"] = questionId
            val jsonStr: String = GsonHolder.getGson().toJson(params)
            val body = jsonStr.toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
            return api.checkSelection(body)
        } catch (e: Exception) {
            AppLogger.log("checkSelection error!: ${e.message}", "AnswerRemoteRepository::")
            null
        }
    }

    suspend fun seeAd(userId: String): ApiResult<String>?{
        return try {
            // The whole ApiResult is returned, so callers see the response as well as its data.
            api.seeAd(userId)
        } catch (e: Exception) {
            AppLogger.log("seeAd: ", "AnswerRemoteRepository::")
            null
        }
    }

    /**
     * The result carries the LoginResult inside the ApiResult, so callers must check the response
     * before using its data.
     */
    suspend fun wxLogin(code:String,deviceId:String):ApiResult<LoginResult>?{
        return try {
            val params = HashMap<String, String>()
            params["code"] = code
            params["deviceId"] = deviceId
            val jsonStr: String = GsonHolder.getGson().toJson(params)
            val body = jsonStr.toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
            return api.wxLogin(body)
        } catch (e: Exception) {
            AppLogger.log("wxLogin error!: ${e.message}", "AnswerRemoteRepository::")
            null
        }
    }

    suspend fun deleteSelf(): ApiResult<String>?{
        return try {
            val params = HashMap<String, String>()
            // Serializing an empty map gives "{}", so an empty JSON object is still sent as the
            // request body.
            val jsonStr: String = GsonHolder.getGson().toJson(params)
            val body = jsonStr.toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
            return api.deleteSelf(body)
        } catch (e: Exception) {
            AppLogger.log("deleteSelf error!: ${e.message}", "AnswerRemoteRepository::")
            null
        }
    }

    suspend fun seeAdRedOrTask(no:String,type:String): ApiResult<String>?{
        return try {
            val params = HashMap<String, String>()
            // Both values are forwarded unchanged; this method does not validate type.
            params["no"] = no
            params["type"] = type
            val jsonStr: String = GsonHolder.getGson().toJson(params)
            val body = jsonStr.toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
            return api.seeAdRedOrTask(body)
        } catch (e: Exception) {
            AppLogger.log("seeAdRedOrTask error!: ${e.message}", "AnswerRemoteRepository::")
            null
        }
    }

    suspend fun getFirstQuestion(): ApiResult<Question>?{
        return try {
            val params = HashMap<String, String>()
            // As in deleteSelf, the empty map is sent as the body "{}".
            val jsonStr: String = GsonHolder.getGson().toJson(params)
            val body = jsonStr.toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
            return api.getFirstQuestion(body)
        } catch (e: Exception) {
            AppLogger.log("getFirstQuestion error!: ${e.message}", "AnswerRemoteRepository::")
            null
        }
    }
}
