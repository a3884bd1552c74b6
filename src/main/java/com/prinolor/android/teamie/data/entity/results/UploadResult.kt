/*
 * Holds two non-null strings, a hash and a key.
 */
package com.prinolor.android.teamie.data.entity.results

data class UploadResult(
    val hash: String,
    val key: String
)
