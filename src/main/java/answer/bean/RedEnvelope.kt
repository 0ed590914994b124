package answer.bean

/**
 * The ten red packets: seconds until each is ready (0 ready, -1 opened), and how many are ready.
 */
data class RedEnvelope(var times: ArrayList<Long> = ArrayList(), var openCount: Int = 0)
