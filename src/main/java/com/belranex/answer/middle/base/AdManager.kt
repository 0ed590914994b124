package com.belranex.answer.middle.base

import answer.bean.SwitchInfo

/** The server's switches: ads, and the bullet screens on the home tab. */
object AdManager {
    private var open = false
    var danmuOpen = false
        private set

    fun isOpen() = open

    fun setSwitch(info: SwitchInfo) {
        open = info.adOpen
        danmuOpen = info.danmuOpen
    }
}
