package app.answer.main.core.record

import android.app.Activity
import com.belranex.answer.home.HomeFragment
import stubs.ad.RewardVideoAd

/** Rewarded videos: once one is watched, the home tab gives its reward. */
class RecordManager private constructor() {

    fun playVideo(activity: Activity?) {
        activity ?: return
        RewardVideoAd.show(activity) {
            HomeFragment.instance?.onVideoWatched()
        }
    }

    companion object {
        private val INSTANCE by lazy { RecordManager() }

        @JvmStatic
        fun getInstance() = INSTANCE
    }
}
