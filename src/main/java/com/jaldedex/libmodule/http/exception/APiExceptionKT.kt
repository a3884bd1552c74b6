package com.jaldedex.libmodule.http.exception

/**
 * Failure handed to HttpRequestCallBackKT.onFail. A null message becomes an empty msg.
 */
class APiExceptionKT(val code: Int, msg: String?) : Exception(msg) {

    val msg: String = msg ?: ""
}
