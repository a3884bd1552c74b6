/*
 * Runs RxJava observables for HTTP calls and reports each outcome through an
 * HttpRequestCallBackKT. Both entry points check connectivity first and fail at once with code
 * 1002. Otherwise they subscribe on the io scheduler and observe on the Android main thread, so
 * callbacks can update UI directly. execute unwraps a BaseResult envelope and treats status 0 as
 * success, while executeOther passes each emitted value straight through. Stream errors become
 * code 1000 failures carrying the throwable's message, or an empty string when it has none.
 */
package com.jaldedex.libmodule.http

import com.blankj.utilcode.util.NetworkUtils
import com.jaldedex.libmodule.http.callback.HttpRequestCallBackKT
import com.jaldedex.libmodule.http.exception.APiExceptionKT
import com.jaldedex.libmodule.http.model.BaseResult
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

open class HttpPresenterKT {

    fun <T> execute(
        observable: Observable<BaseResult<T>>?,
        callBack: HttpRequestCallBackKT<T>
    ) {
        if (!NetworkUtils.isConnected()) {
            callBack.onFail(APiExceptionKT(1002, "\u7f51\u7edc\u8fde\u63a5\u5f02\u5e38"))
            return
        }
        // When observable is null the safe calls skip subscribing, so the callback gets neither
        // onSuccess nor onFail.
        observable?.subscribeOn(Schedulers.io())?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe(object : Observer<BaseResult<T>> {
                override fun onComplete() {
                }

                override fun onError(e: Throwable) {
                    callBack.onFail(APiExceptionKT(1000, e.message ?: ""))
                }

                override fun onNext(t: BaseResult<T>) {
                    // Only status 0 counts as success and hands over data, which may be null; any
                    // other status is forwarded as the failure code with the envelope's msg, so
                    // status 5 gives onFail with code 5.
                    if (t.status == 0) {
                        callBack.onSuccess(t.data)
                    } else {
                        callBack.onFail(APiExceptionKT(t.status, t.msg))
                    }
                }

                override fun onSubscribe(d: Disposable) {
                }

            })
    }

    fun <T> executeOther(
        observable: Observable<T>?,
        callBack: HttpRequestCallBackKT<T>
    ) {
        if (!NetworkUtils.isConnected()) {
            callBack.onFail(APiExceptionKT(1002, "\u7f51\u7edc\u8fde\u63a5\u5f02\u5e38"))
            return
        }
        observable?.subscribeOn(Schedulers.io())?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe(object : Observer<T> {
                override fun onComplete() {
                }

                override fun onError(e: Throwable) {
                    callBack.onFail(APiExceptionKT(1000, e.message ?: ""))
                }

                // Each emission calls onSuccess, so a stream that emits three items invokes it
                // three times.
                override fun onNext(t: T) {
                    callBack.onSuccess(t)
                }

                override fun onSubscribe(d: Disposable) {
                }

            })
    }
}
