package answer.net

/** The server's reply: code 200 is success, any other code an error that msg tells. */
data class ApiResult<T>(var code: Int = 0, var msg: String? = null, var data: T? = null)
