/*
 * Builds Retrofit services over one shared OkHttp client in a lazily created singleton. Each
 * create() builds a new Retrofit and reads the base URL at that moment, so a changed setting
 * applies only to services created afterwards.
 */
package answer.net

import answer.net.json.GsonHolder
import app.answer.dialog.LoginManager
import com.tencent.mmkv.MMKV
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

/**
 * Builds the server's services. The base URL is the setting "base_url" (MMKV); every request
 * carries the signed-in user's token in the "token" header.
 */
class ServiceLocator private constructor() {

    /**
     * Waits 5 s to connect and 10 s to read. The interceptor reads the token on every request, so
     * a sign-in applies to services already built, and a guest sends an empty token.
     */
    private val client = OkHttpClient.Builder()
        .connectTimeout(5, TimeUnit.SECONDS)
        .readTimeout(10, TimeUnit.SECONDS)
        .addInterceptor { chain ->
            chain.proceed(chain.request().newBuilder().header("token", LoginManager.getInstance().token()).build())
        }
        .build()

    /**
     * Retrofit rejects a base URL that does not end in "/", so a stored value must keep the
     * trailing slash.
     */
    fun <T> create(service: Class<T>): T = Retrofit.Builder()
        .baseUrl(MMKV.defaultMMKV().decodeString(KEY_BASE_URL, DEFAULT_BASE_URL)!!)
        .client(client)
        .addConverterFactory(GsonConverterFactory.create(GsonHolder.getGson()))
        .build()
        .create(service)

    companion object {
        const val KEY_BASE_URL = "base_url"
        const val DEFAULT_BASE_URL = "http://localhost:8080/"
        private val INSTANCE by lazy { ServiceLocator() }

        @JvmStatic
        fun getInstance() = INSTANCE
    }
}
