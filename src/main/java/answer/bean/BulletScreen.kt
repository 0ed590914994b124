package answer.bean

/** One marquee line, such as 恭喜<name>成功提现<amount>元. */
data class BulletScreen(var content: String = "")
