// Stands in for the app's server (every call of BaseApiService, at the paths of NetworkConstants) and
// for the cloud storage that the Qiniu SDK form-uploads images to. All state lives in memory.
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class StandInServer {
    // AES/CBC/PKCS5 with this IV; the app encrypts emails with EMAIL_KEY and decrypts the upload token with IV as key
    static final String IV = "IV_PLACEHOLDER16", EMAIL_KEY = "AES_KEY_16_BYTES", ACCESS_KEY = "standin";

    static class User {
        int uid, canBeSearched = 1, versionCode;
        String uuid = UUID.randomUUID().toString(), token = UUID.randomUUID().toString();
        String name = "", head = "", email = "", account = "";
        transient String pwd;
    }

    static class Group {
        int groupId, uid, permission, eventVersionCode, status;
        String name, colorHex, createTime, updateTime;
        List<Integer> memberIdList = new ArrayList<>(); // administrators
        transient Set<Integer> members = new LinkedHashSet<>();
        transient Map<Integer, String> colors = new HashMap<>();
    }

    static class Invite {
        int id, groupId, uid;
        transient int state; // 0 pending, 1 accepted, 2 refused
    }

    static class Fail extends RuntimeException {
        final int status;

        Fail(int status, String msg) {
            super(msg);
            this.status = status;
        }
    }

    final Gson gson = new Gson();
    final HttpServer server;
    final SecureRandom random = new SecureRandom();
    final byte[] secret = new byte[20];
    int lastId = 1000;
    String latestVersion, updatePage;
    final Map<Integer, User> users = new LinkedHashMap<>();
    final Map<String, String> codes = new HashMap<>();
    final Map<Integer, Group> groups = new LinkedHashMap<>();
    final Map<Integer, Invite> invites = new LinkedHashMap<>();
    final Map<Integer, JsonObject> events = new LinkedHashMap<>(), comments = new LinkedHashMap<>();
    final Map<String, byte[]> files = new HashMap<>();

    public StandInServer(int port) throws IOException {
        random.nextBytes(secret);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** Publishes a newer app version: getAppConfig answers callers below it with its page as update. */
    public synchronized void release(String version, String page) {
        latestVersion = version;
        updatePage = page;
    }

    public static void main(String[] args) throws IOException {
        StandInServer s = new StandInServer(Integer.parseInt(args[0]));
        if (args.length > 2) s.release(args[1], args[2]);
        s.start();
        System.out.println("Stand-in server at " + s.url());
    }

    synchronized void handle(HttpExchange x) throws IOException {
        String path = x.getRequestURI().getPath();
        try {
            if (path.startsWith("/teamie/api/")) {
                JsonObject answer = new JsonObject();
                try {
                    JsonElement data = api(path.substring(path.lastIndexOf('/') + 1), x);
                    answer.addProperty("status", 0);
                    answer.addProperty("msg", "success");
                    answer.add("data", data);
                } catch (Fail f) {
                    answer.addProperty("status", f.status);
                    answer.addProperty("msg", f.getMessage());
                }
                send(x, 200, "application/json; charset=utf-8", gson.toJson(answer).getBytes(UTF_8));
            } else if (x.getRequestMethod().equals("POST")) {
                upload(x);
            } else {
                // An upload is fetched by its key straight under this server's root path; Qiniu
                // serves a bucket's files from that bucket's own domain instead.
                byte[] file = files.get(path.substring(1));
                send(x, file == null ? 404 : 200, "application/octet-stream", file == null ? new byte[0] : file);
            }
        } catch (RuntimeException e) {
            send(x, 500, "text/plain", String.valueOf(e).getBytes(UTF_8));
        }
    }

    JsonElement api(String call, HttpExchange x) throws IOException {
        Map<String, List<String>> q = new HashMap<>();
        String raw = x.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            q.computeIfAbsent(URLDecoder.decode(kv[0], UTF_8), k -> new ArrayList<>()).add(kv.length > 1 ? URLDecoder.decode(kv[1], UTF_8) : "");
        }
        String text = new String(x.getRequestBody().readAllBytes(), UTF_8);
        JsonObject b = text.isBlank() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
        String token = x.getRequestHeaders().getFirst("token");
        User me = find(u -> u.token.equals(token));
        if (me == null && !call.matches("getAppConfig|getEmailCode|loginVia.*|registerVia.*")) throw new Fail(401, "invalid token");
        switch (call) {
            case "getAppConfig": {
                JsonObject config = new JsonObject();
                config.addProperty("qiniuToken", aes(Cipher.ENCRYPT_MODE, IV, upToken()));
                config.addProperty("update", latestVersion != null && older(first(q, "version"), latestVersion) ? updatePage : "");
                return config;
            }
            case "getEmailCode": {
                String email = aes(Cipher.DECRYPT_MODE, EMAIL_KEY, first(q, "email").replace(' ', '+'));
                if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Fail(400, "invalid email");
                codes.put(email, String.format("%06d", random.nextInt(1000000)));
                return object("verifyCode", new JsonPrimitive(codes.get(email)));
            }
            // The account screens read a success without a user map as refused, and "exist" as taken.
            case "registerViaAccount": case "registerViaEmail": case "loginViaAccount": case "loginViaEmail":
            case "connectAccount": case "connectEmail": {
                boolean viaEmail = call.endsWith("Email");
                String name = text(b, viaEmail ? "email" : "account"), pwd = text(b, "pwd");
                if (name == null || name.isEmpty()) throw new Fail(400, "missing account or email");
                String code = viaEmail ? codes.remove(name) : null; // a code serves one attempt
                if (viaEmail ? code == null || !code.equals(text(b, "code")) : pwd == null || pwd.isEmpty()) throw new Fail(0, "wrong code or password");
                User holder = find(u -> name.equals(viaEmail ? u.email : u.account));
                if (call.startsWith("login")) {
                    if (holder == null || !viaEmail && !pwd.equals(holder.pwd)) throw new Fail(0, "wrong account or password");
                    return login(holder);
                }
                if (holder != null && holder != me) return new JsonPrimitive("exist");
                User user = call.startsWith("connect") ? me : new User();
                if (viaEmail) {
                    user.email = name;
                } else {
                    user.account = name;
                    user.pwd = pwd;
                }
                if (user == me) {
                    me.versionCode++;
                    return object("user", gson.toJsonTree(me));
                }
                user.uid = ++lastId;
                users.put(user.uid, user);
                return login(user);
            }
            case "updateUser": {
                if (b.has("canBeSearched")) me.canBeSearched = b.get("canBeSearched").getAsInt();
                if (b.has("name")) me.name = text(b, "name");
                if (b.has("head")) me.head = address(text(b, "head"));
                me.versionCode++;
                return gson.toJsonTree(me);
            }
            case "searchUserByUid": {
                User user = users.get(number(first(q, "searchUid")));
                return user != null && user.canBeSearched == 1 ? basic(user) : null;
            }
            case "getUserBasicInfoByUids": {
                JsonArray list = new JsonArray();
                for (String uid : q.getOrDefault("uids[]", List.of())) {
                    if (users.containsKey(number(uid))) list.add(basic(users.get(number(uid))));
                }
                return list;
            }
            case "getSyncInfo": {
                JsonObject info = new JsonObject();
                if (me.versionCode > number(first(q, "versionCode"))) info.add("user", gson.toJsonTree(me));
                info.add("groupList", groupsOf(me));
                info.addProperty("hasPendingInvitation", invites.values().stream().anyMatch(i -> i.uid == me.uid && i.state == 0) ? 1 : 0);
                return info;
            }
            case "addGroup": {
                Group g = new Group();
                g.groupId = ++lastId;
                g.uid = me.uid;
                g.name = text(b, "name");
                g.colorHex = text(b, "colorHex");
                g.permission = integer(b, "permission");
                g.createTime = g.updateTime = now();
                g.members.add(me.uid);
                groups.put(g.groupId, g);
                return view(g, me);
            }
            case "updateGroup": {
                Group g = group(integer(b, "groupId"), me, 1);
                if (g.uid == me.uid) {
                    if (b.has("name")) g.name = text(b, "name");
                    if (b.has("colorHex")) g.colorHex = text(b, "colorHex");
                    if (b.has("permission")) g.permission = integer(b, "permission");
                } else if (b.has("name") || b.has("permission")) {
                    throw new Fail(403, "only the owner changes the group");
                } else if (b.has("colorHex")) {
                    g.colors.put(me.uid, text(b, "colorHex"));
                }
                g.updateTime = now();
                return view(g, me);
            }
            case "updateGroupUserRole": {
                Group g = group(integer(b, "groupId"), me, 3);
                int target = integer(b, "targetUid"), role = integer(b, "roleType");
                if (role(g, target) == 0 || target == g.uid || role != 1 && role != 2) throw new Fail(400, "invalid member or role");
                g.memberIdList.remove((Integer) target);
                if (role == 2) g.memberIdList.add(target);
                return view(g, me);
            }
            case "removeUserFromGroup": {
                Group g = group(integer(b, "groupId"), me, 2);
                int target = integer(b, "removeUid");
                if (role(g, target) == 0 || role(g, target) >= role(g, me.uid)) throw new Fail(403, "no permission");
                leave(g, target);
                return null;
            }
            case "leaveGroup": {
                Group g = group(integer(b, "groupId"), me, 1);
                if (g.uid == me.uid) {
                    groups.remove(g.groupId);
                    invites.values().removeIf(i -> i.groupId == g.groupId);
                } else {
                    leave(g, me.uid);
                }
                return null;
            }
            case "getGroupUserList": {
                JsonArray list = new JsonArray();
                for (int uid : group(number(first(q, "groupId")), me, 1).members) list.add(basic(users.get(uid)));
                return list;
            }
            case "inviteUser": {
                Group g = group(integer(b, "groupId"), me, 2);
                int target = integer(b, "inviteUid");
                if (!users.containsKey(target)) throw new Fail(404, "no such user");
                if (role(g, target) > 0 || invites.values().stream().anyMatch(i -> i.groupId == g.groupId && i.uid == target && i.state == 0)) {
                    throw new Fail(409, "already a member or invited");
                }
                Invite invite = new Invite();
                invite.id = ++lastId;
                invite.groupId = g.groupId;
                invite.uid = target;
                invites.put(invite.id, invite);
                return null;
            }
            case "getInvitationByUid": {
                JsonArray groupList = new JsonArray(), inviteUserList = new JsonArray();
                for (Invite i : invites.values()) {
                    if (i.uid != me.uid || i.state != 0) continue;
                    inviteUserList.add(gson.toJsonTree(i));
                    if (!groupList.contains(view(groups.get(i.groupId), me))) groupList.add(view(groups.get(i.groupId), me));
                }
                JsonObject data = object("groupList", groupList);
                data.add("inviteUserList", inviteUserList);
                return data;
            }
            case "optInvitation": {
                Invite invite = invites.get(integer(b, "invitationId"));
                int type = integer(b, "type");
                if (invite == null || invite.uid != me.uid || invite.state != 0) throw new Fail(404, "no such invitation");
                if (type != 1 && type != 2) throw new Fail(400, "invalid type");
                invite.state = type;
                if (type == 1) groups.get(invite.groupId).members.add(me.uid);
                return null;
            }
            case "addEvent": {
                Group g = group(integer(b, "groupId"), me, 1);
                if (g.permission == 1 && role(g, me.uid) < 2) throw new Fail(403, "only administrators add events");
                JsonObject e = new JsonObject();
                e.addProperty("eventId", ++lastId);
                e.addProperty("parentEventId", b.has("parentEventId") ? integer(b, "parentEventId") : 0);
                e.addProperty("uid", me.uid);
                e.addProperty("groupId", g.groupId);
                e.addProperty("allDay", false);
                e.addProperty("createTime", now());
                e.addProperty("status", 0);
                events.put(integer(e, "eventId"), e);
                return change(e, b, g);
            }
            case "updateEvent": case "deleteEvent": {
                JsonObject e = event(integer(b, "eventId"));
                Group g = group(integer(e, "groupId"), me, 1);
                if (integer(e, "uid") != me.uid && (call.equals("updateEvent") || role(g, me.uid) < 2)) throw new Fail(403, "no permission");
                if (call.equals("deleteEvent")) e.addProperty("status", 1);
                return change(e, b, g);
            }
            case "getEventsByVersionCode": {
                List<String> ids = q.getOrDefault("groupIds[]", List.of()), versions = q.getOrDefault("versionCodes[]", List.of());
                if (ids.size() != versions.size()) throw new Fail(400, "groupIds and versionCodes differ in length");
                JsonArray list = new JsonArray();
                for (int i = 0; i < ids.size(); i++) {
                    Group g = groups.get(number(ids.get(i)));
                    if (g == null || role(g, me.uid) == 0) continue;
                    for (JsonObject e : events.values()) {
                        if (integer(e, "groupId") == g.groupId && integer(e, "versionCode") > number(versions.get(i))) list.add(e);
                    }
                }
                return list;
            }
            case "addEventComment": {
                JsonObject e = event(integer(b, "eventId"));
                int role = role(group(integer(e, "groupId"), me, 1), me.uid);
                if (integer(e, "commentMode") != 0 && role < 2 && integer(e, "uid") != me.uid) throw new Fail(403, "only administrators comment here");
                JsonObject c = new JsonObject();
                c.addProperty("commentId", ++lastId);
                c.addProperty("eventId", integer(e, "eventId"));
                c.addProperty("parentId", b.has("parentId") ? integer(b, "parentId") : 0);
                c.addProperty("uid", me.uid);
                c.addProperty("type", 0);
                c.addProperty("createTime", now());
                comments.put(integer(c, "commentId"), c);
                return edit(c, b);
            }
            case "updateEventComment": case "updateEventCommentType": case "deleteEventComment": {
                JsonObject c = comments.get(integer(b, "commentId"));
                if (c == null) throw new Fail(404, "no such comment");
                int role = role(group(integer(event(integer(c, "eventId")), "groupId"), me, 1), me.uid);
                boolean own = integer(c, "uid") == me.uid;
                if (call.equals("updateEventComment") ? !own : role < 2 && (!own || call.equals("updateEventCommentType"))) throw new Fail(403, "no permission");
                if (call.equals("updateEventComment")) return edit(c, b);
                if (call.equals("deleteEventComment")) return comments.remove(integer(c, "commentId"));
                if (integer(b, "type") != 0 && integer(b, "type") != 1) throw new Fail(400, "invalid type");
                c.addProperty("type", integer(b, "type"));
                return c;
            }
            case "gerCommentListByEventId": {
                JsonObject e = event(number(first(q, "eventId")));
                group(integer(e, "groupId"), me, 1);
                JsonArray list = new JsonArray();
                for (JsonObject c : comments.values()) if (integer(c, "eventId") == integer(e, "eventId")) list.add(c);
                return list;
            }
            default:
                throw new Fail(404, "no such call");
        }
    }

    // Qiniu-style form upload: fields token, key (optional) and file, answered with {hash, key}
    void upload(HttpExchange x) throws IOException {
        String type = x.getRequestHeaders().getFirst("Content-Type");
        String boundary = "--" + type.replaceAll(".*boundary=\"?([^\";]+).*", "$1");
        Map<String, String> parts = new HashMap<>(); // ISO-8859-1 keeps every byte as one char
        for (String part : new String(x.getRequestBody().readAllBytes(), ISO_8859_1).split(Pattern.quote(boundary))) {
            Matcher m = Pattern.compile("name=\"([^\"]*)\"[^\r]*\r\n(?:[^\r]+\r\n)*\r\n").matcher(part);
            if (m.find()) parts.put(m.group(1), part.substring(m.end(), part.length() - 2));
        }
        byte[] file = parts.containsKey("file") ? parts.get("file").getBytes(ISO_8859_1) : null;
        String key = parts.containsKey("key") ? new String(parts.get("key").getBytes(ISO_8859_1), UTF_8) : null;
        CRC32 crc = new CRC32();
        if (file != null) crc.update(file);
        JsonObject answer = new JsonObject();
        int status = 200;
        if (!tokenValid(parts.get("token"))) {
            status = 401;
        } else if (file == null) {
            status = 400;
        } else if (parts.containsKey("crc32") && !parts.get("crc32").equals(String.valueOf(crc.getValue()))) {
            status = 406;
        } else {
            // The hash is the url-safe Base64 of the file's bare SHA-1, unlike Qiniu, whose hash
            // is its etag: for a file of up to 4 MB, Qiniu puts a 0x16 byte before the SHA-1, and
            // for larger files it hashes the SHA-1s of the 4 MB blocks.
            String hash = base64(digest("SHA-1", file));
            if (key == null) key = hash;
            if (files.containsKey(key) && !Arrays.equals(files.get(key), file)) {
                status = 614;
            } else {
                files.put(key, file);
                answer.addProperty("hash", hash);
                answer.addProperty("key", key);
            }
        }
        if (status != 200) answer.addProperty("error", status == 401 ? "bad token" : status == 400 ? "no file" : status == 406 ? "crc32 not match" : "file exists");
        x.getResponseHeaders().set("X-Reqid", Long.toHexString(random.nextLong()));
        send(x, status, "application/json", gson.toJson(answer).getBytes(UTF_8));
    }

    // accessKey:sign:policy as the SDK parses it; the policy names the bucket and a deadline a day ahead
    String upToken() {
        JsonObject policy = object("scope", new JsonPrimitive("teamie"));
        policy.addProperty("deadline", Instant.now().getEpochSecond() + 86400);
        String encoded = base64(gson.toJson(policy).getBytes(UTF_8));
        return ACCESS_KEY + ":" + base64(sign(encoded)) + ":" + encoded;
    }

    boolean tokenValid(String token) {
        String[] p = token == null ? new String[0] : token.split(":");
        // Only the access key, the HMAC-SHA1 of the encoded policy and, next, the deadline are
        // checked. The signing secret is drawn at random each time the server is built, so a token
        // from an earlier run fails here, whereas Qiniu signs with the account's fixed secret key.
        if (p.length != 3 || !p[0].equals(ACCESS_KEY) || !p[1].equals(base64(sign(p[2])))) return false;
        JsonObject policy = JsonParser.parseString(new String(Base64.getUrlDecoder().decode(p[2]), UTF_8)).getAsJsonObject();
        return policy.get("deadline").getAsLong() > Instant.now().getEpochSecond();
    }

    byte[] sign(String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(secret, "HmacSHA1"));
            return mac.doFinal(text.getBytes(UTF_8));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    static String aes(int mode, String key, String text) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(key.getBytes(UTF_8), "AES"), new IvParameterSpec(IV.getBytes(UTF_8)));
            return mode == Cipher.ENCRYPT_MODE ? Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(UTF_8)))
                    : new String(cipher.doFinal(Base64.getDecoder().decode(text)), UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            throw new Fail(400, "undecodable field");
        }
    }

    static byte[] digest(String algorithm, byte[] data) {
        try {
            return MessageDigest.getInstance(algorithm).digest(data);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    static String base64(byte[] data) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(data);
    }

    JsonObject login(User user) {
        JsonObject result = object("user", gson.toJsonTree(user));
        result.add("groups", groupsOf(user));
        return result;
    }

    JsonArray groupsOf(User user) {
        JsonArray list = new JsonArray();
        for (Group g : groups.values()) if (role(g, user.uid) > 0) list.add(view(g, user));
        return list;
    }

    JsonObject view(Group g, User user) {
        JsonObject o = gson.toJsonTree(g).getAsJsonObject();
        o.addProperty("userCount", g.members.size());
        o.addProperty("customizedColorHex", g.colors.get(user.uid));
        return o;
    }

    static int role(Group g, int uid) { // 3 owner, 2 administrator, 1 member, 0 none
        return g.uid == uid ? 3 : g.memberIdList.contains(uid) ? 2 : g.members.contains(uid) ? 1 : 0;
    }

    Group group(int groupId, User user, int minRole) {
        Group g = groups.get(groupId);
        if (g == null) throw new Fail(404, "no such group");
        if (role(g, user.uid) < minRole) throw new Fail(403, "no permission");
        return g;
    }

    static void leave(Group g, int uid) {
        g.members.remove(uid);
        g.memberIdList.remove((Integer) uid);
        g.colors.remove(uid);
    }

    JsonObject event(int eventId) {
        JsonObject e = events.get(eventId);
        if (e == null || integer(e, "status") == 1) throw new Fail(404, "no such event");
        return e;
    }

    JsonObject change(JsonObject e, JsonObject b, Group g) {
        for (String k : new String[]{"content", "beginDateTime", "endDateTime", "commentMode"}) if (b.has(k)) e.add(k, b.get(k));
        e.addProperty("updateTime", now());
        e.addProperty("versionCode", ++g.eventVersionCode);
        return e;
    }

    JsonObject edit(JsonObject c, JsonObject b) {
        for (String k : new String[]{"content", "images", "coordinate"}) if (b.has(k)) c.add(k, b.get(k));
        String images = text(c, "images");
        if (images != null && images.startsWith("[")) { // a JSON list of upload keys or addresses
            JsonArray list = new JsonArray();
            for (JsonElement image : JsonParser.parseString(images).getAsJsonArray()) list.add(address(image.getAsString()));
            c.addProperty("images", list.toString());
        }
        c.addProperty("updateTime", now());
        return c;
    }

    // A picture is answered as this stand-in's address of the upload it names; an address stays as it is
    String address(String key) {
        return key != null && files.containsKey(key) ? url() + key : key;
    }

    JsonObject basic(User user) {
        JsonObject o = object("uid", new JsonPrimitive(user.uid));
        o.addProperty("name", user.name);
        o.addProperty("head", user.head);
        return o;
    }

    User find(Predicate<User> test) {
        return users.values().stream().filter(test).findFirst().orElse(null);
    }

    static JsonObject object(String key, JsonElement value) {
        JsonObject o = new JsonObject();
        o.add(key, value);
        return o;
    }

    static String text(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    static int integer(JsonObject o, String key) {
        if (!o.has(key)) throw new Fail(400, "missing " + key);
        return o.get(key).getAsInt();
    }

    static String first(Map<String, List<String>> q, String key) {
        return q.containsKey(key) ? q.get(key).get(0) : "";
    }

    static int number(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            throw new Fail(400, "not a number: " + s);
        }
    }

    static boolean older(String version, String latest) {
        String[] a = version.split("\\."), b = latest.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int d = Integer.compare(i < a.length ? part(a[i]) : 0, i < b.length ? part(b[i]) : 0);
            if (d != 0) return d < 0;
        }
        return false;
    }

    static int part(String s) {
        return Integer.parseInt("0" + s.replaceAll("\\D.*", ""));
    }

    static String now() {
        return Instant.now().truncatedTo(ChronoUnit.MILLIS).toString();
    }

    static void send(HttpExchange x, int status, String type, byte[] body) throws IOException {
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        x.getResponseBody().write(body);
        x.close();
    }
}
