/*
 * Runs a foreground service that keeps a status-bar notification showing the balance stored in
 * MMKV under "current_money". onStartCommand creates the "id_answer" channel and calls
 * startForeground, then refreshes once. The scheduler started in onCreate calls refreshData every
 * five seconds. Each refresh reloads the static balance and reposts notification 121314, built
 * through buildNotification and buildRemoteViews. onDestroy stops the scheduler and removes the
 * notification.
 */
package com.belranex.answer.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.IBinder
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import app.answer.dialog.ResourceUtils
import app.answer.dialog.SpanTextFormatter
import com.svkj.dddt.R
import com.tencent.mmkv.MMKV
import com.belranex.answer.main.MainActivity
import com.belranex.answer.middle.base.AdManager
import com.belranex.answer.middle.util.AppLogger
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/**
 * 描述：状态栏服务
 */
class AnswerNotificationService : Service() {

    /**
     * This is assigned in onCreate only after the scheduler has started, so the first refreshData
     * may find it null, and the ?. then skips that notify.
     */
    private var notificationManager: NotificationManager? = null

    //定时器线程池
    private val scheduler = Executors.newScheduledThreadPool(1)

    companion object {
        // This is shared by all instances and exposed to Java as a static field. refreshData
        // overwrites it from MMKV on the scheduler thread.
        @JvmField
        var balance = 0.0

        fun startService(context: Context?) {
            AppLogger.log("startService: ", "AnswerNotificationService:")
            // Nothing starts while AdManager reports closed. On O and later,
            // startForegroundService obliges the service to call startForeground, which
            // onStartCommand does.
            if (!AdManager.isOpen()) return
            val intent = Intent(context, AnswerNotificationService::class.java)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context?.startForegroundService(intent)
            } else {
                context?.startService(intent)
            }
        }
    }

    /**
     * On O and later the builder's channel id must match the one created in
     * startForegroundNotification. Before O, FLAG_ONGOING_EVENT is added by hand so the
     * notification stays in place.
     */
    fun buildNotification(): Notification {
        val notification: Notification
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notification =
                NotificationCompat.Builder(this, "id_answer")
                    .setSmallIcon(R.mipmap.icon_launcher)
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setContentTitle(ResourceUtils.getString(R.string.app_name))
                    .setContentText(ResourceUtils.getString(R.string.app_name))
                    .setCustomContentView(buildRemoteViews())
                    .build()
        } else {
            notification =
                NotificationCompat.Builder(this, "id_answer")
                    .setContentTitle(ResourceUtils.getString(R.string.app_name))
                    .setContentText(ResourceUtils.getString(R.string.app_name))
                    .setCustomContentView(buildRemoteViews())
                    .setSound(null)
                    .setWhen(System.currentTimeMillis())
                    .setSmallIcon(R.mipmap.icon_launcher).build()
            notification.flags = notification.flags or Notification.FLAG_ONGOING_EVENT
        }

        return notification
    }

    fun buildRemoteViews(): RemoteViews {
        val intent = Intent(this, MainActivity::class.java)
        intent.putExtra("param_source", "notification")

        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and updates its extras
        // on every rebuild.
        val pendingIntent: PendingIntent =
            PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)
        val remoteViews = RemoteViews(packageName, R.layout.layout_item_notification)
        // For example, a balance of 0.25 gives "余额：0.25元", while 0.5 gives "余额：0.5元，可提现". Only the
        // balance text is passed for highlighting.
        val balanceText = "${balance}元"
        remoteViews.setTextViewText(
            R.id.tv_tips,
            SpanTextFormatter.highlight(
                "余额：" + balanceText + (if (balance < 0.3) "" else "，可提现"),
                arrayOf(balanceText)
            )
        )
        remoteViews.setOnClickPendingIntent(R.id.notification_parent, pendingIntent)
        return remoteViews
    }


    fun startForegroundNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {//Android O之后需要传入一个ChannelId
            val notificationChannel =
                NotificationChannel(
                    "id_answer",
                    "answer",
                    NotificationManager.IMPORTANCE_DEFAULT
                )
            notificationChannel.enableLights(false)
            notificationChannel.setShowBadge(false)
            notificationChannel.setSound(null, null)
            notificationManager?.createNotificationChannel(notificationChannel)

            // refreshData reuses id 121314, so its notify replaces this notification instead of
            // adding a second one.
            startForeground(121314, buildNotification())
        }
    }


    fun refreshData() {
        balance = MMKV.defaultMMKV().decodeDouble("current_money", 0.00)
        AppLogger.log("refreshData: " + balance, "AnswerNotificationService:")
        notificationManager?.notify(121314, buildNotification())
    }


    override fun onCreate() {
        super.onCreate()
        AppLogger.log("onCreate: ", "AnswerNotificationService:")
        // An initial delay of 0 runs the first refresh at once on the pool thread. It then repeats
        // every 5 seconds until shutdownNow in onDestroy.
        scheduler.scheduleAtFixedRate(
            { refreshData() }, 0,
            5, TimeUnit.SECONDS
        )

        notificationManager =
            getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    }


    override fun onDestroy() {
        super.onDestroy()
        AppLogger.log("onDestroy: ", "AnswerNotificationService:")
        scheduler.shutdownNow()
        stopForeground(true)// 停止前台服务--参数：表示是否移除之前的通知
    }


    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        AppLogger.log("onStartCommand: ", "AnswerNotificationService:")
        startForegroundNotification()
        refreshData()
        // START_STICKY asks the system to recreate the service after it is killed. onStartCommand
        // then redoes the channel setup and the refresh.
        return Service.START_STICKY
    }


}
