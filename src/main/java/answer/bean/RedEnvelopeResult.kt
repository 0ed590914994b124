package answer.bean

/** An opened red packet: its amount and the type that its watch-video reward uses. */
data class RedEnvelopeResult(var amount: Double = 0.0, var type: String = "")
