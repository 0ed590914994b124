// Stand-in for WeChat sign-in, which can't be had here: it hands out a fresh sign-in code at once.
package stubs.wechat

import java.util.UUID

object WeChatAuth {
    fun requestCode(onCode: (String) -> Unit) {
        onCode("wx_" + UUID.randomUUID().toString().replace("-", ""))
    }
}
