/*
 * Turns the app's server calls into callback-style methods on one shared object, which sends them
 * through a Retrofit service built once on first use. Methods build their request arguments (a
 * HashMap body, an entity's own map, or plain values), add the signed-in user's token where the
 * endpoint takes one, and pass the call plus an inner callback to the inherited execute. The inner
 * callbacks forward failures unchanged. Most also turn an exception thrown while delivering the
 * result into onFail with code -2, and many turn a null result into onFail(-2, "error"). Any
 * method that reads AppManager.user!! needs a signed-in user before it is called.
 */
package com.prinolor.android.teamie.data.networking

import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.StringUtils
import com.jaldedex.libmodule.gson.GsonUtil
import com.jaldedex.libmodule.http.HttpPresenterKT
import com.jaldedex.libmodule.http.RetrofitUtils
import com.jaldedex.libmodule.http.callback.HttpRequestCallBackKT
import com.jaldedex.libmodule.http.exception.APiExceptionKT
import com.prinolor.android.teamie.data.entity.AppConfig
import com.prinolor.android.teamie.data.entity.AppUser
import com.prinolor.android.teamie.data.entity.Event
import com.prinolor.android.teamie.data.entity.EventComment
import com.prinolor.android.teamie.data.entity.Group
import com.prinolor.android.teamie.data.entity.SyncInfo
import com.prinolor.android.teamie.data.entity.UserBasic
import com.prinolor.android.teamie.data.entity.results.GroupInviteData
import com.prinolor.android.teamie.data.entity.results.VerifyCodeResult
import com.prinolor.android.teamie.data.networking.api.BaseApi
import com.prinolor.android.teamie.data.networking.api.BaseApiService
import com.prinolor.android.teamie.utils.AESCipher
import com.prinolor.android.teamie.utils.AppManager
import java.util.Date
import me.jessyan.retrofiturlmanager.RetrofitUrlManager

/**
 * A Kotlin object, so there is one instance and its init block runs once, on first access, before
 * any request method can reach mBaseApiService. It inherits execute from HttpPresenterKT, and
 * every request method here uses execute to run the Retrofit call and report back through an
 * HttpRequestCallBackKT.
 */
object NetworkManager : HttpPresenterKT(), BaseApi {
    /**
     * Retrofit service for the base API, assigned once in init. It is nullable, so each call site
     * uses ?. and passes execute whatever that expression yields.
     */
    private var mBaseApiService: BaseApiService? = null

    private fun encryptionParams(params: HashMap<String, Any?>): String {
        if (AppManager.user != null) {
            params["uid"] = AppManager.user?.uid.toString()
        }
        params["time"] = Date().time
        LogUtils.d("questParams = $params")
        return AESCipher.aesEncryptString(GsonUtil.getInstance().objectToJson(params), AESCipher.IV_STRING)
    }

    /**
     * Runs once, when the object is first touched; both the domain registration and the service
     * creation are done here, so both are in place before the first request method runs.
     */
    init {
        RetrofitUrlManager.getInstance().setDebug(false)
        // Registers the server root under the key NetworkConstants.TEAMIE_BASE, so
        // RetrofitUrlManager can route requests tagged with that domain key to this root.
        RetrofitUrlManager.getInstance().putDomain(NetworkConstants.TEAMIE_BASE, "https://www.server.example/")
        // Builds the Retrofit instance for the same root and creates the BaseApiService proxy from
        // it; every request method below calls through this proxy.
        mBaseApiService = RetrofitUtils.getInstance().createBasicsRetrofit("https://www.server.example/").createApiService(BaseApiService::class.java)
    }

    /**
     * Fetches app configuration for the given version string. A null body is reported as
     * onFail(-2, "error") rather than passed on, so the caller's onSuccess always receives a
     * non-null AppConfig.
     */
    override fun getAppConfig(version: String, callBack: HttpRequestCallBackKT<AppConfig>) =
            execute(mBaseApiService?.getAppConfig(version), object : HttpRequestCallBackKT<AppConfig> {
                override fun onSuccess(result: AppConfig?) {
                    try {
                        if (result != null) {
                            callBack.onSuccess(result)
                        } else {
                            callBack.onFail(APiExceptionKT(-2, "error"))
                        }
                    } catch (e: Exception) {
                        // If the caller's own onSuccess throws, the exception is caught here and
                        // reported to the same caller as onFail with code -2 and the exception
                        // message. In that case one request reaches both onSuccess and onFail.
                        callBack.onFail(APiExceptionKT(-2, e.message))
                    }
                }

                // Server and transport failures from execute reach the caller untouched, with
                // their own code; code -2 is only produced by the wrappers in this class.
                override fun onFail(e: APiExceptionKT) = callBack.onFail(e)
            })

    /**
     * Asks the server to send a verification code to the email, passing the current app language
     * as a second argument. Null-body and exception handling match getAppConfig.
     */
    override fun getEmailCode(email: String, callBack: HttpRequestCallBackKT<VerifyCodeResult>) =
            execute(mBaseApiService?.getEmailCode(email, AppManager.appLanguage), object : HttpRequestCallBackKT<VerifyCodeResult> {
                override fun onSuccess(result: VerifyCodeResult?) {
                    try {
                        if (result != null) {
                            callBack.onSuccess(result)
                        } else {
                            callBack.onFail(APiExceptionKT(-2, "error"))
                        }
                    } catch (e: Exception) {
                        callBack.onFail(APiExceptionKT(-2, e.message))
                    }
                }

                override fun onFail(e: APiExceptionKT) = callBack.onFail(e)
            })

    /**
     * Signs in with account and password sent as a map body. Unlike getAppConfig, a null result is
     * passed to onSuccess as is; only an exception from the caller's onSuccess becomes onFail(-2).
     * No token is read, so this works before anyone is signed in.
     */
    override fun loginViaAccount(account: String, pwd: String, callBack: HttpRequestCallBackKT<Any>) {
        val params: HashMap<String, Any?> = HashMap()
        params["account"] = account
        params["pwd"] = pwd
        execute(mBaseApiService?.loginViaAccount(params), object : HttpRequestCallBackKT<Any> {
            override fun onSuccess(result: Any?) {
                try {
                    callBack.onSuccess(result)
                } catch (e: Exception) {
                    callBack.onFail(APiExceptionKT(-2, e.message))
                }
            }

            override fun onFail(e: APiExceptionKT) = callBack.onFail(e)
        })
    }

    /**
     * Email sign-in with the body keys email and code. Result handling and the absence of a token
     * match loginViaAccount.
     */
    override fun loginViaEmail(email: String, verifyCode: String, callBack: HttpRequestCallBackKT<Any>) {
        val params: HashMap<String, Any?> = HashMap()
        params["email"] = email
        params["code"] = verifyCode
        execute(mBaseApiService?.loginViaEmail(params), object : HttpRequestCallBackKT<Any> {
            override fun onSuccess(result: Any?) {
                try {
                    callBack.onSuccess(result)
                } catch (e: Exception) {
                    callBack.onFail(APiExceptionKT(-2, e.message))
                }
            }

            override fun onFail(e: APiExceptionKT) = callBack.onFail(e)
        })
    }

    /**
     * Creates an account from account and password, with the app language sent as a separate
     * argument. A null result reaches onSuccess unchanged.
     */
    override fun registerViaAccount(account: String, pwd: String, callBack: HttpRequestCallBackKT<Any>) {
        val params: HashMap<String, Any?> = HashMap()
        params["account"] = account
        params["pwd"] = pwd
        execute(mBaseApiService?.registerViaAccount(params, AppManager.appLanguage), object : HttpRequestCallBackKT<Any> {
            override fun onSuccess(result: Any?) {
                try {
                    callBack.onSuccess(result)
                } catch (e: Exception) {
                    callBack.onFail(APiExceptionKT(-2, e.message))
                }
            }

            override fun onFail(e: APiExceptionKT) = callBack.onFail(e)
        })
    }

    /**
     * Email-and-code counterpart of registerViaAccount, also sending the app language.
     */
    override fun registerViaEmail(email: String, verifyCode: String, callBack: HttpRequestCallBackKT<Any>) {
        val params: HashMap<String, Any?> = HashMap()
        params["email"] = email
        params["code"] = verifyCode
        execute(mBaseApiService?.registerViaEmail(params, AppManager.appLanguage), object : HttpRequestCallBackKT<Any> {
            override fun onSuccess(result: Any?) {
                try {
                    callBack.onSuccess(result)
                } catch (e: Exception) {
                    callBack.onFail(APiExceptionKT(-2, e.message))
                }
            }

            override fun onFail(e: APiExceptionKT) = callBack.onFail(e)
        })
    }

    /**
     * Links an account and password to the user already signed in, who is identified by their
     * token. If nobody is signed in, AppManager.user!! throws a NullPointerException here, before
     * any request is made.
     */
    override fun connectAccount(account: String, pwd: String, callBack: HttpRequestCallBackKT<Any>) {
        val params: HashMap<String, Any?> = HashMap()
        params["account"] = account
        params["pwd"] = pwd
        execute(mBaseApiService?.connectAccount(params, AppManager.user!!.token), object : HttpRequestCallBackKT<Any> {
            override fun onSuccess(result: Any?) {
                try {
                    callBack.onSuccess(result)
                } catch (e: Exception) {
                    callBack.onFail(APiExceptionKT(-2, e.message))
                }
            }

            override fun onFail(e: APiExceptionKT) = callBack.onFail(e)
        })
    }

    /**
     * Email-and-code counterpart of connectAccount, with the same signed-in precondition.
     */
    override fun connectEmail(email: String, verifyCode: String, callBack: HttpRequestCallBackKT<Any>) {
        val params: HashMap<String, Any?> = HashMap()
        params["email"] = email
        params["code"] = verifyCode
        execute(mBaseApiService?.connectEmail(params, AppManager.user!!.token), object : HttpRequestCallBackKT<Any> {
            override fun onSuccess(result: Any?) {
                try {
                    callBack.onSuccess(result)
                } catch (e: Exception) {
                    callBack.onFail(APiExceptionKT(-2, e.message))
                }
            }

            override fun onFail(e: APiExceptionKT) = callBack.onFail(e)
        })
    }

    /**
     * Fetches sync information for the given version code under the current user's token. A null
     * body becomes onFail(-2, "error").
     */
    override fun getSyncInfo(versionCode: Int, callBack: HttpRequestCallBackKT<SyncInfo>) =
            execute(mBaseApiService?.getSyncInfo(versionCode, AppManager.user!!.token), object : HttpRequestCallBackKT<SyncInfo> {
                override fun onSuccess(result: SyncInfo?) {
                    try {
                        if (result != null) {
                            callBack.onSuccess(result)
                        } else {
                            callBack.onFail(APiExceptionKT(-2, "error"))
                        }
                    } catch (e: Exception) {
                        callBack.onFail(APiExceptionKT(-2, e.message))
                    }
                }

                override fun onFail(e: APiExceptionKT) = callBack.onFail(e)
            })

    /**
     * Fetches events for the given group ids and version codes, both sent as lists exactly as
     * passed. When the server returns no body, onSuccess receives null here, unlike
     * getUserBasicsByUids.
     */
    override fun getEventsByVersionCode(groupIds: List<Int>, versionCodes: List<Int>, callBack: HttpRequestCallBackKT<List<Event>>) {
        execute(mBaseApiService?.getEventsByVersionCode(groupIds, versionCodes, AppManager.user!!.token), object : HttpRequestCallBackKT<List<Event>> {
            override fun onSuccess(result: List<Event>?) {
                try {
                    callBack.onSuccess(result)
                } catch (e: Exception) {
                    callBack.onFail(APiExceptionKT(-2, e.message))
                }
            }

            override fun onFail(e: APiExceptionKT) = callBack.onFail(e)
        })
    }

    /**
     * Creates a group from the fields group.mapToAdd() produces and returns the server's Group.
     * The usual null check applies.
     */
    override fun addGroup(group: Group, callBack: HttpRequestCallBackKT<Group>) =
            execute(mBaseApiService?.addGroup(group.mapToAdd(), AppManager.user!!.token), object : HttpRequestCallBackKT<Group> {
                override fun onSuccess(result: Group?) {
                    try {
                        if (result != null) {
                            callBack.onSuccess(result)
                        } else {
                            callBack.onFail(APiExceptionKT(-2, "error"))
                        }
                    } catch (e: Exception) {
                        callBack.onFail(APiExceptionKT(-2, e.message))
                    }
                }

                override fun onFail(e: APiExceptionKT) = callBack.onFail(e)
            })

    /**
     * Looks up basic profiles for a list of uids through the getUserBasicInfo endpoint. A null
     * list becomes onFail(-2), while an empty list from a successful reply still reaches
     * onSuccess.
     */
    override fun getUserBasicsByUids(uidList: List<Int>, callBack: HttpRequestCallBackKT<List<UserBasic>>) =
            execute(mBaseApiService?.getUserBasicInfo(uidList, AppManager.user!!.token), object : HttpRequestCallBackKT<List<UserBasic>> {
                override fun onSuccess(result: List<UserBasic>?) {
                    try {
                        if (result != null) {
                            callBack.onSuccess(result)
                        } else {
                            callBack.onFail(APiExceptionKT(-2, "error"))
                        }
                    } catch (e: Exception) {
                        callBack.onFail(APiExceptionKT(-2, e.message))
                    }
                }

                override fun onFail(e: APiExceptionKT) = callBack.onFail(e)
            })

    /**
     * Lists the members of one group. Null handling is the same as in getUserBasicsByUids.
     */
    override fun getGroupUserList(groupId: Int, callBack: HttpRequestCallBackKT<List<UserBasic>>) =
            execute(mBaseApiService?.getGroupUserList(groupId, AppManager.user!!.token), object : HttpRequestCallBackKT<List<UserBasic>> {
                override fun onSuccess(result: List<UserBasic>?) {
                    try {
                        if (result != null) {
                            callBack.onSuccess(result)
                        } else {
                            callBack.onFail(APiExceptionKT(-2, "error"))
                        }
                    } catch (e: Exception) {
                        callBack.onFail(APiExceptionKT(-2, e.message))
                    }
                }

                override fun onFail(e: APiExceptionKT) = callBack.onFail(e)
            })

    /**
     * Removes member uid from groupId, sent under the body key removeUid. There is no try block
     * here, so an exception thrown by the caller's onSuccess is not turned into onFail and
     * propagates out of this callback.
     */
    override fun removeUserFromGroup(uid: Int, groupId: Int, callBack: HttpRequestCallBackKT<Any>) {
        val params: HashMap<String, Any?> = HashMap()
        params["groupId"] = groupId
        params["removeUid"] = uid
        execute(mBaseApiService?.removeUserFromGroup(params, AppManager.user!!.token), object : HttpRequestCallBackKT<Any> {
            override fun onSuccess(result: Any?) {
                callBack.onSuccess(result)
            }

            override fun onFail(e: APiExceptionKT) = callBack.onFail(e)
        })
    }

    /**
     * Removes the signed-in user from groupId; the body carries only the group id, and the token
     * identifies the user. Like removeUserFromGroup, results are forwarded with no null check and
     * no try block.
     */
    override fun leaveGroup(groupId: Int, callBack: HttpRequestCallBackKT<Any>) {
        val params: HashMap<String, Any?> = HashMap()
        params["groupId"] = groupId
        execute(mBaseApiService?.leaveGroup(params, AppManager.user!!.token), object : HttpRequestCallBackKT<Any> {
            override fun onSuccess(result: Any?) {
                callBack.onSuccess(result)
            }

            override fun onFail(e: APiExceptionKT) = callBack.onFail(e)
        })
    }

    /**
     * Sends only the group fields that are set. StringUtils.isEmpty treats null and "" alike, so
     * either one leaves that key out of the body. Example: groupId 5, name "", colorHex "#00AA00",
     * permission null gives the body {groupId=5, colorHex=#00AA00}.
     */
    override fun updateGroup(groupId: Int, name: String?, colorHex: String?, permission: Int?, callBack: HttpRequestCallBackKT<Group>) {
        val params: HashMap<String, Any?> = HashMap()
        params["groupId"] = groupId
        if (!StringUtils.isEmpty(colorHex)) {
            // The isEmpty check above has already ruled out null, so this !! cannot throw.
            params["colorHex"] = colorHex!!
        }
        if (!StringUtils.isEmpty(name)) {
            params["name"] = name!!
        }
        // permission is checked for null only, so a value of 0 is still sent.
        permission?.let {
            params["permission"] = it
        }
        // Here the token also goes through !!, so a null token throws before the request, in
        // addition to the user!! check.
        execute(mBaseApiService?.updateGroup(params, AppManager.user!!.token!!), object : HttpRequestCallBackKT<Group> {
            override fun onSuccess(result: Group?) {
                try {
                    if (result != null) {
                        callBack.onSuccess(result)
                    } else {
                        callBack.onFail(APiExceptionKT(-2, "error"))
                    }
                } catch (e: Exception) {
                    callBack.onFail(APiExceptionKT(-2, e.message))
                }
            }

            override fun onFail(e: APiExceptionKT) = callBack.onFail(e)
        })
    }

    /**
     * Changes the role of targetUid in groupId to roleType and returns the updated Group. A null
     * user or token throws before any request, and a null body becomes onFail(-2).
     */
    override fun updateGroupUserRole(groupId: Int, targetUid: Int, roleType: Int, callBack: HttpRequestCallBackKT<Group>) {
        val params: HashMap<String, Any?> = HashMap()
        params["groupId"] = groupId
        params["targetUid"] = targetUid
        params["roleType"] = roleType
        execute(mBaseApiService?.updateGroupUserRole(params, AppManager.user!!.token!!), object : HttpRequestCallBackKT<Group> {
            override fun onSuccess(result: Group?) {
                try {
                    if (result != null) {
                        callBack.onSuccess(result)
                    } else {
                        callBack.onFail(APiExceptionKT(-2, "error"))
                    }
                } catch (e: Exception) {
                    callBack.onFail(APiExceptionKT(-2, e.message))
                }
            }

            override fun onFail(e: APiExceptionKT) = callBack.onFail(e)
        })
    }

    /**
     * Finds one user by uid. As the existing comment says, a null result is passed on rather than
     * failed, so the caller's onSuccess must accept null.
     */
    override fun searchUser(searchUid: Int, callBack: HttpRequestCallBackKT<UserBasic>) =
            execute(mBaseApiService?.searchUser(searchUid, AppManager.user!!.token!!), object : HttpRequestCallBackKT<UserBasic> {
                override fun onSuccess(result: UserBasic?) {
                    try {
                        // null: no user can be found by this id, which the caller tells the user
                        callBack.onSuccess(result)
                    } catch (e: Exception) {
                        callBack.onFail(APiExceptionKT(-2, e.message))
                    }
                }

                override fun onFail(e: APiExceptionKT) = callBack.onFail(e)
            })

    /**
     * Invites inviteUid into groupId. The String reply is forwarded as is, including null.
     */
    override fun inviteUser(inviteUid: Int, groupId: Int, callBack: HttpRequestCallBackKT<String>) {
        val params: HashMap<String, Any?> = HashMap()
        params["groupId"] = groupId
        params["inviteUid"] = inviteUid
        execute(mBaseApiService?.inviteUser(params, AppManager.user!!.token), object : HttpRequestCallBackKT<String> {
            override fun onSuccess(result: String?) {
                try {
                    callBack.onSuccess(result)
                } catch (e: Exception) {
                    callBack.onFail(APiExceptionKT(-2, e.message))
                }
            }

            override fun onFail(e: APiExceptionKT) = callBack.onFail(e)
        })
    }

    /**
     * Fetches invitations for the signed-in user, who is identified only by the token. A null body
     * becomes onFail(-2).
     */
    override fun getInvitationByUid(callBack: HttpRequestCallBackKT<GroupInviteData>) =
            execute(mBaseApiService?.getInvitationByUid(AppManager.user!!.token), object : HttpRequestCallBackKT<GroupInviteData> {
                override fun onSuccess(result: GroupInviteData?) {
                    try {
                        if (result != null) {
                            callBack.onSuccess(result)
                        } else {
                            callBack.onFail(APiExceptionKT(-2, "error"))
                        }
                    } catch (e: Exception) {
                        callBack.onFail(APiExceptionKT(-2, e.message))
                    }
                }

                override fun onFail(e: APiExceptionKT) = callBack.onFail(e)
            })

    /**
     * Answers invitation invitationId, with type sent as given and no range check here. The String
     * reply, null included, goes straight to the caller.
     */
    override fun optInvitation(invitationId: Int, type: Int, callBack: HttpRequestCallBackKT<String>) {
        val params: HashMap<String, Any?> = HashMap()
        params["invitationId"] = invitationId
        params["type"] = type
        execute(mBaseApiService?.optInvitation(params, AppManager.user!!.token), object : HttpRequestCallBackKT<String> {
            override fun onSuccess(result: String?) {
                try {
                    callBack.onSuccess(result)
                } catch (e: Exception) {
                    callBack.onFail(APiExceptionKT(-2, e.message))
                }
            }

            override fun onFail(e: APiExceptionKT) = callBack.onFail(e)
        })
    }

    /**
     * Creates an event from the map event.params() returns and hands back the server's copy.
     */
    override fun addEvent(event: Event, callBack: HttpRequestCallBackKT<Event>) {
        execute(mBaseApiService?.addEvent(event.params(), AppManager.user!!.token), object : HttpRequestCallBackKT<Event> {
            override fun onSuccess(result: Event?) {
                try {
                    if (result != null) {
                        // prepare() runs on the returned Event before the caller sees it. If
                        // prepare throws, the catch below reports onFail(-2) and the caller's
                        // onSuccess is never reached.
                        result.prepare()
                        callBack.onSuccess(result)
                    } else {
                        callBack.onFail(APiExceptionKT(-2, "error"))
                    }
                } catch (e: Exception) {
                    callBack.onFail(APiExceptionKT(-2, e.message))
                }
            }

            override fun onFail(e: APiExceptionKT) = callBack.onFail(e)
        })
    }

    /**
     * Same flow as addEvent, including the prepare() step, for an edited event.
     */
    override fun updateEvent(event: Event, callBack: HttpRequestCallBackKT<Event>) {
        execute(mBaseApiService?.updateEvent(event.params(), AppManager.user!!.token), object : HttpRequestCallBackKT<Event> {
            override fun onSuccess(result: Event?) {
                try {
                    if (result != null) {
                        result.prepare()
                        callBack.onSuccess(result)
                    } else {
                        callBack.onFail(APiExceptionKT(-2, "error"))
                    }
                } catch (e: Exception) {
                    callBack.onFail(APiExceptionKT(-2, e.message))
                }
            }

            override fun onFail(e: APiExceptionKT) = callBack.onFail(e)
        })
    }

    /**
     * Deletes eventId and expects the deleted Event back. Unlike addEvent, prepare() is not called
     * on it; a null body becomes onFail(-2).
     */
    override fun deleteEvent(eventId: Int, callBack: HttpRequestCallBackKT<Event>) {
        val params: HashMap<String, Any?> = HashMap()
        params["eventId"] = eventId
        execute(mBaseApiService?.deleteEvent(params, AppManager.user!!.token), object : HttpRequestCallBackKT<Event> {
            override fun onSuccess(result: Event?) {
                try {
                    if (result != null) {
                        callBack.onSuccess(result)
                    } else {
                        callBack.onFail(APiExceptionKT(-2, "error"))
                    }
                } catch (e: Exception) {
                    callBack.onFail(APiExceptionKT(-2, e.message))
                }
            }

            override fun onFail(e: APiExceptionKT) = callBack.onFail(e)
        })
    }

    /**
     * updateUser, updateUserName and updateUserHead all use the same updateUser endpoint with a
     * one-key body, so each call changes a single user field. Here the key is canBeSearched, sent
     * as an Int.
     */
    override fun updateUser(canBeSearched: Int, callBack: HttpRequestCallBackKT<AppUser>) {
        val params: HashMap<String, Any?> = HashMap()
        params["canBeSearched"] = canBeSearched
        execute(mBaseApiService?.updateUser(params, AppManager.user!!.token), object : HttpRequestCallBackKT<AppUser> {
            override fun onSuccess(result: AppUser?) {
                try {
                    if (result != null) {
                        callBack.onSuccess(result)
                    } else {
                        callBack.onFail(APiExceptionKT(-2, "error"))
                    }
                } catch (e: Exception) {
                    callBack.onFail(APiExceptionKT(-2, e.message))
                }
            }

            override fun onFail(e: APiExceptionKT) = callBack.onFail(e)
        })
    }

    /**
     * Single-field update of name through the shared endpoint. The returned AppUser is only handed
     * to the caller and is not stored in AppManager here.
     */
    override fun updateUserName(name: String, callBack: HttpRequestCallBackKT<AppUser>) {
        val params: HashMap<String, Any?> = HashMap()
        params["name"] = name
        execute(mBaseApiService?.updateUser(params, AppManager.user!!.token), object : HttpRequestCallBackKT<AppUser> {
            override fun onSuccess(result: AppUser?) {
                try {
                    if (result != null) {
                        callBack.onSuccess(result)
                    } else {
                        callBack.onFail(APiExceptionKT(-2, "error"))
                    }
                } catch (e: Exception) {
                    callBack.onFail(APiExceptionKT(-2, e.message))
                }
            }

            override fun onFail(e: APiExceptionKT) = callBack.onFail(e)
        })
    }

    /**
     * Single-field update of head through the shared endpoint, with head sent as the given string.
     */
    override fun updateUserHead(head: String, callBack: HttpRequestCallBackKT<AppUser>) {
        val params: HashMap<String, Any?> = HashMap()
        params["head"] = head
        execute(mBaseApiService?.updateUser(params, AppManager.user!!.token), object : HttpRequestCallBackKT<AppUser> {
            override fun onSuccess(result: AppUser?) {
                try {
                    if (result != null) {
                        callBack.onSuccess(result)
                    } else {
                        callBack.onFail(APiExceptionKT(-2, "error"))
                    }
                } catch (e: Exception) {
                    callBack.onFail(APiExceptionKT(-2, e.message))
                }
            }

            override fun onFail(e: APiExceptionKT) = callBack.onFail(e)
        })
    }

    /**
     * Loads the comments of one event. A null list becomes onFail(-2).
     */
    override fun getEventCommentList(eventId: Int, callBack: HttpRequestCallBackKT<List<EventComment>>) =
            execute(mBaseApiService?.getEventCommentList(eventId, AppManager.user!!.token), object : HttpRequestCallBackKT<List<EventComment>> {
                override fun onSuccess(result: List<EventComment>?) {
                    try {
                        if (result != null) {
                            callBack.onSuccess(result)
                        } else {
                            callBack.onFail(APiExceptionKT(-2, "error"))
                        }
                    } catch (e: Exception) {
                        callBack.onFail(APiExceptionKT(-2, e.message))
                    }
                }

                override fun onFail(e: APiExceptionKT) = callBack.onFail(e)
            })

    /**
     * Posts a new comment built from the map comment.params() returns.
     */
    override fun addEventComment(comment: EventComment, callBack: HttpRequestCallBackKT<EventComment>) {
        execute(mBaseApiService?.addEventComment(comment.params(), AppManager.user!!.token), object : HttpRequestCallBackKT<EventComment> {
            override fun onSuccess(result: EventComment?) {
                try {
                    if (result != null) {
                        // As with events, prepare() runs before delivery, and an exception from it
                        // becomes onFail(-2).
                        result.prepare()
                        callBack.onSuccess(result)
                    } else {
                        callBack.onFail(APiExceptionKT(-2, "error"))
                    }
                } catch (e: Exception) {
                    callBack.onFail(APiExceptionKT(-2, e.message))
                }
            }

            override fun onFail(e: APiExceptionKT) = callBack.onFail(e)
        })
    }

    /**
     * Edits a comment, with the same prepare step and null check as addEventComment.
     */
    override fun updateEventComment(comment: EventComment, callBack: HttpRequestCallBackKT<EventComment>) {
        execute(mBaseApiService?.updateEventComment(comment.params(), AppManager.user!!.token), object : HttpRequestCallBackKT<EventComment> {
            override fun onSuccess(result: EventComment?) {
                try {
                    if (result != null) {
                        result.prepare()
                        callBack.onSuccess(result)
                    } else {
                        callBack.onFail(APiExceptionKT(-2, "error"))
                    }
                } catch (e: Exception) {
                    callBack.onFail(APiExceptionKT(-2, e.message))
                }
            }

            override fun onFail(e: APiExceptionKT) = callBack.onFail(e)
        })
    }

    /**
     * Changes a comment's type through its own endpoint. Unlike updateEventComment, the result
     * gets no null check and no prepare() call, so onSuccess may receive null or a comment that
     * has not been through prepare().
     */
    override fun updateEventCommentType(comment: EventComment, callBack: HttpRequestCallBackKT<EventComment>) {
        execute(mBaseApiService?.updateEventCommentType(comment.params(), AppManager.user!!.token), object : HttpRequestCallBackKT<EventComment> {
            override fun onSuccess(result: EventComment?) {
                try {
                    callBack.onSuccess(result)
                } catch (e: Exception) {
                    callBack.onFail(APiExceptionKT(-2, e.message))
                }
            }

            override fun onFail(e: APiExceptionKT) = callBack.onFail(e)
        })
    }

    /**
     * Deletes a comment by sending its full params() map rather than just an id. Results go
     * straight to the caller with no try block, as in leaveGroup.
     */
    override fun deleteEventComment(comment: EventComment, callBack: HttpRequestCallBackKT<Any>) =
            execute(mBaseApiService?.deleteEventComment(comment.params(), AppManager.user!!.token), object : HttpRequestCallBackKT<Any> {
                override fun onSuccess(result: Any?) {
                    callBack.onSuccess(result)
                }

                override fun onFail(e: APiExceptionKT) = callBack.onFail(e)
            })

}
