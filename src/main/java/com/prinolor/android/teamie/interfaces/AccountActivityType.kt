/*
 * Modes for the account screen: log in, register or connect, by account or by email.
 */
package com.prinolor.android.teamie.interfaces

enum class AccountActivityType {
    LoginViaAccount,
    LoginViaEmail,
    RegisterViaAccount,
    RegisterViaEmail,
    ConnectAccount,
    ConnectEmail,
}
