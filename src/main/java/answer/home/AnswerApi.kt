/*
 * Declares the Retrofit service for the app's server. Each suspend function maps to one endpoint
 * and returns the server's ApiResult envelope, with the typed payload in data. POST calls take a
 * ready RequestBody, so the caller builds the JSON. GET calls that need a user pass its id as the
 * userId query parameter. Retrofit builds the implementation from these annotations;
 * ServiceLocator.create is one such builder, and its client adds the token header.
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
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/** The app's server. Calls without a userId are made for the user whose token they carry. */
interface AnswerApi {
    @POST("question/first")
    suspend fun getFirstQuestion(@Body body: RequestBody): ApiResult<Question>

    @POST("question/get")
    suspend fun getQuestion(@Body body: RequestBody): ApiResult<Question>

    @POST("question/check")
    suspend fun checkSelection(@Body body: RequestBody): ApiResult<Selection>

    /**
     * This return type is nullable, as is getUnFinishedUserTasks's, so a reply with no body comes
     * back as null instead of failing. Callers must handle null as well as a non-200 code.
     */
    @GET("switch")
    suspend fun getSwitch(@Query("userId") userId: String): ApiResult<SwitchInfo>?

    @GET("bulletScreens")
    suspend fun getBulletScreens(): ApiResult<List<BulletScreen>>

    @GET("user/info")
    suspend fun getUserInfo(@Query("userId") userId: String): ApiResult<UserBean>

    @GET("red/ten")
    suspend fun getTenRedEnvelope(@Query("userId") userId: String): ApiResult<RedEnvelope>

    @POST("red/open")
    suspend fun openRedEnvelope(@Body body: RequestBody): ApiResult<RedEnvelopeResult>

    @GET("luckDraw")
    suspend fun openLuckDraw(@Query("userId") userId: String): ApiResult<LuckDrawInfo>

    @GET("task/unfinished")
    suspend fun getUnFinishedUserTasks(): ApiResult<UnfinishedTasks>?

    @POST("task/complete")
    suspend fun completedTask(@Body body: RequestBody): ApiResult<String>

    @GET("ad/see")
    suspend fun seeAd(@Query("userId") userId: String): ApiResult<String>

    @POST("ad/seeRedOrTask")
    suspend fun seeAdRedOrTask(@Body body: RequestBody): ApiResult<String>

    @POST("login/wx")
    suspend fun wxLogin(@Body body: RequestBody): ApiResult<LoginResult>

    @POST("user/deleteSelf")
    suspend fun deleteSelf(@Body body: RequestBody): ApiResult<String>
}
