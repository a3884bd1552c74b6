/*
 * Holds one app-wide setting, the privacy policy address, which can be reassigned.
 */
package com.prinolor.android.teamie.utils

object Constants {
    var privacy_url = "https://docs.example/doc/privacy-policy?pub=1&dver=2.1.0"
}
