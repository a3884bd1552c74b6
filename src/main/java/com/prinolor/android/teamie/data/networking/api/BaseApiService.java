/*
 * Declares the app server's HTTP endpoints as Retrofit methods, each returning an RxJava
 * Observable that emits the server's BaseResult wrapper around a typed payload. Paths come from
 * NetworkConstants, and every method adds the same static Domain-Name header carrying TEAMIE_BASE.
 * Reads use GET with @Query parameters, while writes use POST with an untyped Map that the
 * Retrofit instance's converter serializes as the body. Apart from the config, email code, login
 * and registration calls, each method also sends a token header; registration and the email code
 * request send a language header instead.
 */
package com.prinolor.android.teamie.data.networking.api;

import com.jaldedex.libmodule.http.model.BaseResult;
import com.prinolor.android.teamie.data.entity.AppConfig;
import com.prinolor.android.teamie.data.entity.AppUser;
import com.prinolor.android.teamie.data.entity.Event;
import com.prinolor.android.teamie.data.entity.EventComment;
import com.prinolor.android.teamie.data.entity.Group;
import com.prinolor.android.teamie.data.entity.SyncInfo;
import com.prinolor.android.teamie.data.entity.UserBasic;
import com.prinolor.android.teamie.data.entity.results.GroupInviteData;
import com.prinolor.android.teamie.data.entity.results.VerifyCodeResult;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

import static com.prinolor.android.teamie.data.networking.NetworkConstants.*;

/**
 * Retrofit builds the implementation at runtime; with the RxJava call adapter each returned
 * Observable is cold, so a request goes out only when it is subscribed and again on each new
 * subscription.
 */
public interface BaseApiService {

    // common
    @GET(getAppConfig)
    @Headers("Domain-Name: " + TEAMIE_BASE)
    Observable<BaseResult<AppConfig>> getAppConfig(@Query("version") String version);

    // user related
    @GET(getEmailCode)
    @Headers("Domain-Name: " + TEAMIE_BASE)
    Observable<BaseResult<VerifyCodeResult>> getEmailCode(@Query("email") String email,
                                                        @Header("language") String language);

    /**
     * Login calls send neither token nor language header; the credentials travel only in the Map
     * body, and the payload is typed Object, so callers must interpret the data themselves.
     */
    @POST(loginViaAccount)
    @Headers("Domain-Name: " + TEAMIE_BASE)
    Observable<BaseResult<Object>> loginViaAccount(@Body Map map);

    @POST(loginViaEmail)
    @Headers("Domain-Name: " + TEAMIE_BASE)
    Observable<BaseResult<Object>> loginViaEmail(@Body Map map);

    /**
     * Registration differs from the matching login call only by the added language header.
     */
    @POST(registerViaAccount)
    @Headers("Domain-Name: " + TEAMIE_BASE)
    Observable<BaseResult<Object>> registerViaAccount(@Body Map map, @Header("language") String language);

    @POST(registerViaEmail)
    @Headers("Domain-Name: " + TEAMIE_BASE)
    Observable<BaseResult<Object>> registerViaEmail(@Body Map map, @Header("language") String language);

    /**
     * Unlike the login calls, the connect calls require the token header alongside their body map.
     */
    @POST(connectAccount)
    @Headers("Domain-Name: " + TEAMIE_BASE)
    Observable<BaseResult<Object>> connectAccount(@Body Map map, @Header("token") String token);

    @POST(connectEmail)
    @Headers("Domain-Name: " + TEAMIE_BASE)
    Observable<BaseResult<Object>> connectEmail(@Body Map map, @Header("token") String token);

    /**
     * Returns the updated AppUser, while the other user writes return an untyped Object.
     */
    @POST(updateUser)
    @Headers("Domain-Name: " + TEAMIE_BASE)
    Observable<BaseResult<AppUser>> updateUser(@Body Map map, @Header("token") String token);

    @GET(searchUserByUid)
    @Headers("Domain-Name: " + TEAMIE_BASE)
    Observable<BaseResult<UserBasic>> searchUser(@Query("searchUid") Integer searchUid, @Header("token") String token);

    @GET(getUserBasicInfo)
    @Headers("Domain-Name: " + TEAMIE_BASE)
    Observable<BaseResult<List<UserBasic>>> getUserBasicInfo(@Query("uids[]") List<Integer> uids,
                                                             @Header("token") String token);

    /**
     * Takes one versionCode, whereas the event query below expands groupIds[] and versionCodes[]
     * element by element in list order, as with uids[].
     */
    @GET(getSyncInfo)
    @Headers("Domain-Name: " + TEAMIE_BASE)
    Observable<BaseResult<SyncInfo>> getSyncInfo(@Query("versionCode") Integer versionCode,
                                                           @Header("token") String token);

    // schedule related
    @GET(getEventsByVersionCode)
    @Headers("Domain-Name: " + TEAMIE_BASE)
    Observable<BaseResult<List<Event>>> getEventsByVersionCode(@Query("groupIds[]") List<Integer> groupIds,
                                                               @Query("versionCodes[]") List<Integer> versionCodes,
                                                               @Header("token") String token);
    /**
     * All three event writes answer with an Event, deleteEvent included; only the body map tells
     * them apart.
     */
    @POST(addEvent)
    @Headers("Domain-Name: " + TEAMIE_BASE)
    Observable<BaseResult<Event>> addEvent(@Body Map map, @Header("token") String token);

    @POST(updateEvent)
    @Headers("Domain-Name: " + TEAMIE_BASE)
    Observable<BaseResult<Event>> updateEvent(@Body Map map, @Header("token") String token);

    @POST(deleteEvent)
    @Headers("Domain-Name: " + TEAMIE_BASE)
    Observable<BaseResult<Event>> deleteEvent(@Body Map map, @Header("token") String token);

    /**
     * Comment writes answer with the EventComment, except deleteEventComment, which answers with
     * Object.
     */
    @POST(addEventComment)
    @Headers("Domain-Name: " + TEAMIE_BASE)
    Observable<BaseResult<EventComment>> addEventComment(@Body Map map, @Header("token") String token);

    @POST(updateEventComment)
    @Headers("Domain-Name: " + TEAMIE_BASE)
    Observable<BaseResult<EventComment>> updateEventComment(@Body Map map, @Header("token") String token);

    @POST(updateEventCommentType)
    @Headers("Domain-Name: " + TEAMIE_BASE)
    Observable<BaseResult<EventComment>> updateEventCommentType(@Body Map map, @Header("token") String token);

    @POST(deleteEventComment)
    @Headers("Domain-Name: " + TEAMIE_BASE)
    Observable<BaseResult<Object>> deleteEventComment(@Body Map map, @Header("token") String token);

    /**
     * Returns the comment list for the single eventId given.
     */
    @GET(getEventCommentList)
    @Headers("Domain-Name: " + TEAMIE_BASE)
    Observable<BaseResult<List<EventComment>>> getEventCommentList(@Query("eventId") Integer eventId,
                                                                   @Header("token") String token);


    // group related
    @GET(getGroupUserList)
    @Headers("Domain-Name: " + TEAMIE_BASE)
    Observable<BaseResult<List<UserBasic>>> getGroupUserList(@Query("groupId") Integer groupId,
                                                    @Header("token") String token);

    /**
     * updateGroup and updateGroupUserRole both answer with a Group, while removing a user or
     * leaving a group answers with Object.
     */
    @POST(updateGroup)
    @Headers("Domain-Name: " + TEAMIE_BASE)
    Observable<BaseResult<Group>> updateGroup(@Body Map map, @Header("token") String token);

    @POST(updateGroupUserRole)
    @Headers("Domain-Name: " + TEAMIE_BASE)
    Observable<BaseResult<Group>> updateGroupUserRole(@Body Map map, @Header("token") String token);

    @POST(removeUserFromGroup)
    @Headers("Domain-Name: " + TEAMIE_BASE)
    Observable<BaseResult<Object>> removeUserFromGroup(@Body Map map, @Header("token") String token);

    @POST(leaveGroup)
    @Headers("Domain-Name: " + TEAMIE_BASE)
    Observable<BaseResult<Object>> leaveGroup(@Body Map map, @Header("token") String token);

    /**
     * The only group call whose sole argument is the token header.
     */
    @GET(getInvitationsByUid)
    @Headers("Domain-Name: " + TEAMIE_BASE)
    Observable<BaseResult<GroupInviteData>> getInvitationByUid(@Header("token") String token);

    /**
     * Creates a group by POST and answers with the resulting Group.
     */
    @POST(addGroup)
    @Headers("Domain-Name: " + TEAMIE_BASE)
    Observable<BaseResult<Group>> addGroup(@Body Map map, @Header("token") String token);

    /**
     * Both invitation writes carry a plain String payload inside BaseResult.
     */
    @POST(inviteUser)
    @Headers("Domain-Name: " + TEAMIE_BASE)
    Observable<BaseResult<String>> inviteUser(@Body Map map, @Header("token") String token);

    @POST(optInvitation)
    @Headers("Domain-Name: " + TEAMIE_BASE)
    Observable<BaseResult<String>> optInvitation(@Body Map map, @Header("token") String token);
}
