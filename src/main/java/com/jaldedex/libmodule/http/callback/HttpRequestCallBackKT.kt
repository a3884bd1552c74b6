/*
 * Receives either a possibly null result or an APiExceptionKT; contravariant in T.
 */
package com.jaldedex.libmodule.http.callback

import com.jaldedex.libmodule.http.exception.APiExceptionKT

interface HttpRequestCallBackKT<in T> {

    fun onSuccess(result: T?)

    fun onFail(e: APiExceptionKT)

}
