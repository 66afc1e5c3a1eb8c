package stubserver;

import java.security.GeneralSecurityException;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * The application behind /tm/device/ACTION.do on every host. Each answer is computed from the
 * {@link Store} and the request; requests change the store. One request at a time.
 */
final class DeviceApi {

    private final Store store;
    /** Uploaded files by path under files/ (e.g. "upload/avatar/x.jpg"); served like data files. */
    private final Map<String, byte[]> uploads;
    /** The actions of the other screens, each area in its own class. */
    private final Area[] areas;

    DeviceApi(Store store, Map<String, byte[]> uploads) {
        this.store = store;
        this.uploads = uploads;
        this.areas = new Area[] {
            new DiscoverApi(store), new CourseApi(store), new ClassApi(store, uploads)
        };
    }

    /** A group of actions; answers null for an action it does not know. */
    interface Area {
        Response handle(String action, Request req);
    }

    /** The answer to the action, or null when the action is unknown. */
    synchronized Response handle(String action, Request req) {
        switch (action) {
            case "login":
                return login(req);
            case "login!changeUsername":
                return changeUsername(req);
            case "login!logout":
                return logout(req);
            case "change_password":
                return changePassword(req);
            case "user_status!check":
                return userStatusCheck(req);
            case "zwy_login":
                return academySignIn(req);
            case "version_check":
                return versionCheck(req);
            case "upload_avatar":
                return uploadAvatar(req);
            case "datetime":
                return Response.text(Store.now());
            case "study_sync":
                return studySync(req);
            case "user_course":
                return userCourse(req);
            case "notice":
                return notices(req);
            default:
                for (Area area : areas) {
                    Response r = area.handle(action, req);
                    if (r != null) {
                        return r;
                    }
                }
                return null;
        }
    }

    /** username + encrypted password. Wrong name or password: status 0. */
    private Response login(Request req) {
        JsonObject reply = new JsonObject();
        JsonObject user = store.find("users", "username", req.param("username"));
        String password = decryptOrNull(req.param("password"));
        if (user == null || password == null || !password.equals(Store.str(user, "password"))) {
            reply.addProperty("status", 0);
            return Response.json(reply.toString());
        }
        user.addProperty("login_time", Store.now());
        JsonObject u = new JsonObject();
        u.addProperty("id", Store.integer(user, "id"));
        u.addProperty("uuid", Store.str(user, "uuid"));
        u.addProperty("status", Store.integer(user, "status"));
        u.addProperty("realname", Store.str(user, "realname"));
        u.addProperty("avatar", Store.str(user, "avatar"));
        reply.addProperty("status", 1);
        reply.addProperty("system_uuid", Store.str(user, "system_uuid"));
        reply.addProperty("is_class_teacher", Store.str(user, "is_class_teacher"));
        reply.addProperty("is_idcard", Store.integer(user, "is_idcard"));
        reply.add("user", u);
        return Response.json(reply.toString());
    }

    /** Sets a new login name; from then on login answers is_idcard 1. */
    private Response changeUsername(Request req) {
        JsonObject user = store.find("users", "id", req.param("user_id"));
        String name = req.param("username").trim();
        JsonObject holder = store.find("users", "username", name);
        JsonObject reply = new JsonObject();
        if (user == null) {
            reply.addProperty("status", 0);
            reply.addProperty("message", "用户不存在！");
        } else if (name.isEmpty()) {
            reply.addProperty("status", 0);
            reply.addProperty("message", "用户名不能为空！");
        } else if (holder != null && holder != user) {
            reply.addProperty("status", 0);
            reply.addProperty("message", "用户名已存在！");
        } else {
            user.addProperty("username", name);
            user.addProperty("is_idcard", 1);
            reply.addProperty("status", 1);
            reply.addProperty("message", "修改成功！");
        }
        return Response.json(reply.toString());
    }

    /** Forgets the device's client id and notes the time. */
    private Response logout(Request req) {
        JsonObject user = store.find("users", "id", req.param("user_id"));
        JsonObject reply = new JsonObject();
        if (user == null) {
            reply.addProperty("status", 0);
        } else {
            if (Store.str(user, "client_id").equals(req.param("client_id"))) {
                user.remove("client_id");
            }
            user.addProperty("logout_time", Store.now());
            reply.addProperty("status", 1);
        }
        return Response.json(reply.toString());
    }

    /** Bare "1" when the old password matches and the new one is not empty, else "0". */
    private Response changePassword(Request req) {
        JsonObject user = store.find("users", "id", req.param("user_id"));
        String oldPassword = decryptOrNull(req.param("old_password"));
        String newPassword = decryptOrNull(req.param("new_password"));
        if (user == null || oldPassword == null || newPassword == null || newPassword.isEmpty()
                || !oldPassword.equals(Store.str(user, "password"))) {
            return Response.text("0");
        }
        user.addProperty("password", newPassword);
        return Response.text("1");
    }

    /** status 1 for an enabled user, with the device's client id (a new one when none was sent). */
    private Response userStatusCheck(Request req) {
        JsonObject user = store.find("users", "id", req.param("user_id"));
        JsonObject reply = new JsonObject();
        if (user == null || Store.integer(user, "status") != 1) {
            reply.addProperty("status", 0);
            reply.addProperty("client_id", "");
            return Response.json(reply.toString());
        }
        String clientId = req.param("client_id");
        if (clientId.isEmpty()) {
            clientId = UUID.randomUUID().toString().replace("-", "");
        }
        user.addProperty("client_id", clientId);
        user.addProperty("app_version", req.param("version"));
        reply.addProperty("status", 1);
        reply.addProperty("client_id", clientId);
        return Response.json(reply.toString());
    }

    /**
     * Stands in for the outside academy's sign-in: a known user gets the url of the page served in
     * its place, an unknown one status 0 and a message.
     */
    private Response academySignIn(Request req) {
        JsonObject reply = new JsonObject();
        if (store.find("users", "id", req.param("user_id")) == null) {
            reply.addProperty("status", 0);
            reply.addProperty("message", "用户不存在！");
        } else {
            reply.addProperty("status", 1);
            reply.addProperty("url", "https://learning.example/tm/app/academy.html");
        }
        return Response.json(reply.toString());
    }

    /** Bare "0" when the sent version is current, "1:notes" (or "1") when the data has a newer one. */
    private Response versionCheck(Request req) {
        JsonObject latest = store.find("versions", "device", req.param("device"));
        if (latest == null || compareVersions(req.param("version"), Store.str(latest, "version")) >= 0) {
            return Response.text("0");
        }
        String notes = Store.str(latest, "notes");
        return Response.text(notes.isEmpty() ? "1" : "1:" + notes);
    }

    /** Multipart user_id + image: keeps the file and makes it the user's avatar. */
    private Response uploadAvatar(Request req) {
        JsonObject user = store.find("users", "id", req.param("user_id"));
        Request.Part image = req.files.get("image");
        JsonObject reply = new JsonObject();
        if (user == null || image == null || image.data.length == 0) {
            reply.addProperty("status", 0);
            return Response.json(reply.toString());
        }
        String ext = "jpg";
        if (image.filename != null && image.filename.lastIndexOf('.') > 0) {
            ext = image.filename.substring(image.filename.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        } else if (image.contentType != null && image.contentType.contains("png")) {
            ext = "png";
        }
        String path = "upload/avatar/" + Store.str(user, "id") + "_" + System.currentTimeMillis() + "." + ext;
        uploads.put(path, image.data);
        user.addProperty("avatar", "/" + path);
        reply.addProperty("status", 1);
        reply.addProperty("avatar", "/" + path);
        return Response.json(reply.toString());
    }

    /**
     * data = encrypted {"status":1,"study_sync":{datatime, digest, user_id, course:[{course_id,
     * user_course_id, scorm_data:[{sco_id, last_learn_time, learn_times, lesson_location,
     * session_time}]}]}}, digest = md5(datatime + user uuid + "CloudStudy"). Adds the records up per
     * user course and SCO, and answers (encrypted) each course's progress.
     */
    private Response studySync(Request req) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", 0);
        JsonObject sync = null;
        String plain = decryptOrNull(req.param("data"));
        if (plain != null) {
            try {
                JsonElement root = JsonParser.parseString(plain);
                if (root.isJsonObject() && root.getAsJsonObject().has("study_sync")) {
                    sync = root.getAsJsonObject().getAsJsonObject("study_sync");
                }
            } catch (RuntimeException e) {
                sync = null;
            }
        }
        JsonObject user = sync == null ? null : store.find("users", "id", Store.str(sync, "user_id"));
        if (user == null || !Crypto.md5(Store.str(sync, "datatime") + Store.str(user, "uuid") + "CloudStudy")
                .equalsIgnoreCase(Store.str(sync, "digest"))) {
            return encrypted(reply);
        }
        String userId = Store.str(user, "id");
        JsonArray answered = new JsonArray();
        JsonArray courses = sync.has("course") && sync.get("course").isJsonArray()
                ? sync.getAsJsonArray("course") : new JsonArray();
        for (JsonElement ce : courses) {
            JsonObject c = ce.getAsJsonObject();
            String courseId = Store.str(c, "course_id");
            int ucId = Store.integer(c, "user_course_id");
            // The legacy uploader sends user_course_id 0: take the user's course row then.
            JsonObject userCourse = ucId > 0
                    ? store.find("user_courses", "id", String.valueOf(ucId), "user_id", userId, "course_id", courseId)
                    : store.find("user_courses", "user_id", userId, "course_id", courseId);
            JsonObject course = store.find("courses", "course_id", courseId);
            if (userCourse == null || course == null) {
                continue;
            }
            String ucKey = Store.str(userCourse, "id");
            JsonArray scos = c.has("scorm_data") && c.get("scorm_data").isJsonArray()
                    ? c.getAsJsonArray("scorm_data") : new JsonArray();
            for (JsonElement se : scos) {
                JsonObject s = se.getAsJsonObject();
                String scoId = Store.str(s, "sco_id");
                JsonObject rec = store.find("study_records", "user_course_id", ucKey, "sco_id", scoId);
                if (rec == null) {
                    rec = new JsonObject();
                    rec.addProperty("user_id", Store.integer(user, "id"));
                    rec.addProperty("user_course_id", Store.integer(userCourse, "id"));
                    rec.addProperty("course_id", Store.integer(course, "course_id"));
                    rec.addProperty("sco_id", scoId);
                    rec.addProperty("session_time", 0);
                    rec.addProperty("learn_times", 0);
                    store.list("study_records").add(rec);
                }
                rec.addProperty("session_time", Store.integer(rec, "session_time") + Store.integer(s, "session_time"));
                rec.addProperty("learn_times", Store.integer(rec, "learn_times") + Store.integer(s, "learn_times"));
                rec.addProperty("lesson_location", Store.integer(s, "lesson_location"));
                rec.addProperty("last_learn_time", Store.str(s, "last_learn_time"));
            }
            float progress = store.progress(userCourse, course);
            if (progress >= 1f && Store.integer(userCourse, "status") != 1) {
                userCourse.addProperty("status", 1);
                userCourse.addProperty("complete_year", Store.now().substring(0, 4));
            }
            JsonObject a = new JsonObject();
            a.addProperty("course_id", Store.integer(course, "course_id"));
            a.addProperty("progress", progress);
            a.addProperty("user_course_id", Store.integer(userCourse, "id"));
            answered.add(a);
        }
        reply.addProperty("status", 1);
        reply.add("course", answered);
        return encrypted(reply);
    }

    /** The user's courses: each element has the course's fields, then the user course's (id is the user course id). */
    private Response userCourse(Request req) {
        JsonObject reply = new JsonObject();
        JsonArray list = new JsonArray();
        JsonObject user = store.find("users", "id", req.param("user_id"));
        if (user == null) {
            reply.addProperty("status", 0);
            reply.add("user_course", list);
            return Response.json(reply.toString());
        }
        for (JsonObject uc : store.findAll("user_courses", "user_id", Store.str(user, "id"))) {
            JsonObject course = store.find("courses", "course_id", Store.str(uc, "course_id"));
            if (course == null) {
                continue;
            }
            JsonObject e = new JsonObject();
            for (Map.Entry<String, JsonElement> f : course.entrySet()) {
                if (!f.getKey().equals("sco_count")) {
                    e.add(f.getKey(), f.getValue());
                }
            }
            for (Map.Entry<String, JsonElement> f : uc.entrySet()) {
                if (!f.getKey().equals("user_id")) {
                    e.add(f.getKey(), f.getValue());
                }
            }
            e.addProperty("progress", store.progress(uc, course));
            list.add(e);
        }
        reply.addProperty("status", 1);
        reply.add("user_course", list);
        return Response.json(reply.toString());
    }

    /**
     * The notices of one relation, by id. class_id is a class or group uuid, or a user id (the push
     * receiver sends MyApplication.stringValue, the user id): then the notices of the user's system,
     * classes and groups.
     */
    private Response notices(Request req) {
        String id = req.param("class_id");
        JsonObject user = store.find("users", "id", id);
        Set<String> uuids = new HashSet<String>();
        uuids.add(user == null ? id : Store.str(user, "system_uuid"));
        // A user also gets the notices of the classes and groups he is in.
        for (JsonObject member : store.findAll("class_users", "user_id", id, "singn_verify", "2")) {
            uuids.add(Store.str(store.find("classes", "id", Store.str(member, "class_id")), "uuid"));
        }
        for (JsonObject member : store.findAll("group_users", "user_id", id)) {
            uuids.add(Store.str(store.find("groups", "id", Store.str(member, "group_id")), "uuid"));
        }
        JsonArray list = new JsonArray();
        for (JsonElement e : store.list("notices")) {
            if (uuids.contains(Store.str(e.getAsJsonObject(), "uuid"))) {
                list.add(e);
            }
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("status", 1);
        reply.add("notice", list);
        return Response.json(reply.toString());
    }

    private static Response encrypted(JsonObject reply) {
        try {
            return Response.text(Crypto.encrypt(reply.toString()));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String decryptOrNull(String s) {
        if (s == null || s.isEmpty()) {
            return null;
        }
        try {
            return Crypto.decrypt(s);
        } catch (GeneralSecurityException e) {
            return null;
        }
    }

    /** Compares dotted versions part by part as numbers ("1.10" > "1.9"). */
    static int compareVersions(String a, String b) {
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            int x = i < pa.length ? number(pa[i]) : 0;
            int y = i < pb.length ? number(pb[i]) : 0;
            if (x != y) {
                return x < y ? -1 : 1;
            }
        }
        return 0;
    }

    private static int number(String s) {
        String digits = s.replaceAll("[^0-9]", "");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }
}
