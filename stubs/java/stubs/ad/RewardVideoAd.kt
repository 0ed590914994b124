// Stand-in for the rewarded-video ad service, which can't be had here: it reports the video watched at once.
package stubs.ad

import android.app.Activity

object RewardVideoAd {
    fun show(activity: Activity, onWatched: () -> Unit) {
        activity.runOnUiThread(onWatched)
    }
}
