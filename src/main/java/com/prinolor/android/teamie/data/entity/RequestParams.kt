/*
 * Wraps one mutable parameters string, which the constructor requires at creation.
 */
package com.prinolor.android.teamie.data.entity

class RequestParams {
    var parameters: String

    constructor(params: String) {
        this.parameters = params
    }
}
