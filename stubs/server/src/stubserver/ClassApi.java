package stubserver;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Learning centre, classes, groups, chat, photos, resources, notices sent and exams. Lists:
 * classes, class_users (class_id, user_id, singn_verify, is_completed, class_exam), class_courses
 * (class_id, module, course_id), schedules, groups, group_users, chats, photos, photo_zans,
 * resources, exams, study_plans; a sent notice goes to "notices".
 */
final class ClassApi implements DeviceApi.Area {

    private final Store store;
    private final Map<String, byte[]> uploads;

    ClassApi(Store store, Map<String, byte[]> uploads) {
        this.store = store;
        this.uploads = uploads;
    }

    @Override
    public Response handle(String action, Request req) {
        switch (action) {
            case "user_class":
                return classes(req, "user_class", false);
            case "teacher_class":
                return classes(req, "user_class", true);
            case "clazz":
                return classes(req, "class", false);
            case "clazz!sign":
                return sign(req);
            case "clazz!moduleCourse":
                return moduleCourses(req);
            case "clazz!course":
                return reply("course", classCourses(req.param("class_id"), req.param("user_id"), null));
            case "clazz!user":
                return members("class_users", "class_id", req.param("class_id"));
            case "clazz!schedule":
                return schedule(req);
            case "resource":
                return resources(req);
            case "group!list":
                return groups(req);
            case "group!join":
                return joinGroup(req);
            case "group!quit":
                return quitGroup(req);
            case "group!user":
                return members("group_users", "group_id", req.param("group_id"));
            case "chat":
                return chats(req.param("relation_id"), req.param("id"));
            case "chat!submit":
                return submitChat(req);
            case "photo":
                return photos(req);
            case "photo!zan":
                return zan(req);
            case "photo!delete":
                return deletePhoto(req);
            case "photo!upload":
                return uploadPhoto(req);
            case "notice!send":
                return sendNotice(req);
            case "exam_user!getExamList":
                return reply("exam", exams(req.param("user_id"), null));
            case "exam_user!classExam":
                return examPage(req);
            default:
                return null;
        }
    }

    /**
     * Class rows: the class's fields with the user's sign state, completion and exam state.
     * user_class: the classes the user was admitted to (singn_verify 2); teacher_class (taught):
     * the classes whose teacher_id is the user; clazz: every class.
     */
    private Response classes(Request req, String key, boolean taught) {
        String userId = req.param("user_id");
        JsonArray rows = new JsonArray();
        for (JsonElement e : store.list("classes")) {
            JsonObject c = e.getAsJsonObject();
            JsonObject member = store.find("class_users", "class_id", Store.str(c, "id"), "user_id", userId);
            boolean listed = taught ? Store.str(c, "teacher_id").equals(userId)
                    : "class".equals(key) || member != null && Store.integer(member, "singn_verify") == 2;
            if (listed) {
                JsonObject row = c.deepCopy();
                row.remove("teacher_id");
                for (String f : new String[] {"singn_verify", "is_completed", "class_exam"}) {
                    row.addProperty(f, member == null ? 0 : Store.integer(member, f));
                }
                rows.add(row);
            }
        }
        return reply(key, rows);
    }

    /** Bare "-1" for an unknown user or class, a closed sign-up or a second sign-up; else "1" (pending). */
    private Response sign(Request req) {
        JsonObject user = store.find("users", "id", req.param("user_id"));
        JsonObject c = store.find("classes", "id", req.param("class_id"));
        if (user == null || c == null || Store.integer(c, "sign_open") == 0
                || store.find("class_users", "class_id", Store.str(c, "id"), "user_id", Store.str(user, "id")) != null) {
            return Response.text("-1");
        }
        JsonObject member = new JsonObject();
        member.addProperty("class_id", Store.integer(c, "id"));
        member.addProperty("user_id", Store.integer(user, "id"));
        member.addProperty("singn_verify", 1);
        member.addProperty("is_completed", 0);
        member.addProperty("class_exam", 0);
        store.list("class_users").add(member);
        return Response.text("1");
    }

    /**
     * The class's courses grouped by module, in data order: module_course [{course_module, course}].
     * An unknown class gets an empty body.
     */
    private Response moduleCourses(Request req) {
        JsonObject c = store.find("classes", "id", req.param("class_id"));
        if (c == null) {
            return Response.text("");
        }
        Map<String, JsonArray> modules = new LinkedHashMap<String, JsonArray>();
        classCourses(req.param("class_id"), req.param("user_id"), modules);
        JsonArray list = new JsonArray();
        for (Map.Entry<String, JsonArray> m : modules.entrySet()) {
            JsonObject module = new JsonObject();
            module.addProperty("course_module", m.getKey());
            module.add("course", m.getValue());
            list.add(module);
        }
        JsonObject r = status(1);
        r.addProperty("class_message", Store.str(c, "class_message"));
        r.add("module_course", list);
        return Response.json(r.toString());
    }

    /**
     * A class's courses: each the course's fields with class_id and the user's user course
     * (user_course_id 0 when none) and progress. With modules given, also filed by module.
     */
    private JsonArray classCourses(String classId, String userId, Map<String, JsonArray> modules) {
        JsonArray all = new JsonArray();
        for (JsonObject cc : store.findAll("class_courses", "class_id", classId)) {
            JsonObject course = store.find("courses", "course_id", Store.str(cc, "course_id"));
            if (course == null) {
                continue;
            }
            JsonObject row = course.deepCopy();
            row.remove("sco_count");
            JsonObject uc = store.find("user_courses", "user_id", userId, "course_id", Store.str(course, "course_id"));
            row.addProperty("class_id", Store.integer(cc, "class_id"));
            row.addProperty("user_course_id", uc == null ? 0 : Store.integer(uc, "id"));
            row.addProperty("status", uc == null ? 0 : Store.integer(uc, "status"));
            row.addProperty("complete_year", uc == null ? "" : Store.str(uc, "complete_year"));
            row.addProperty("elective_time", uc == null ? "" : Store.str(uc, "elective_time"));
            row.addProperty("progress", uc == null ? 0f : store.progress(uc, course));
            all.add(row);
            if (modules != null) {
                if (!modules.containsKey(Store.str(cc, "module"))) {
                    modules.put(Store.str(cc, "module"), new JsonArray());
                }
                modules.get(Store.str(cc, "module")).add(row);
            }
        }
        return all;
    }

    /** The realname and avatar of each member (a class's admitted users, or a group's users). */
    private Response members(String list, String field, String id) {
        JsonArray users = new JsonArray();
        for (JsonObject m : store.findAll(list, field, id)) {
            JsonObject u = store.find("users", "id", Store.str(m, "user_id"));
            if (u != null && (!m.has("singn_verify") || Store.integer(m, "singn_verify") == 2)) {
                JsonObject row = new JsonObject();
                row.addProperty("realname", Store.str(u, "realname"));
                row.addProperty("avatar", Store.str(u, "avatar"));
                users.add(row);
            }
        }
        return reply("user", users);
    }

    /** The class's lessons by day: schedule [{course_date, sort, course [lessons]}], in data order. */
    private Response schedule(Request req) {
        Map<String, JsonObject> days = new LinkedHashMap<String, JsonObject>();
        for (JsonObject s : store.findAll("schedules", "class_id", req.param("class_id"))) {
            JsonObject day = days.get(Store.str(s, "course_date"));
            if (day == null) {
                day = new JsonObject();
                day.addProperty("course_date", Store.str(s, "course_date"));
                day.addProperty("sort", Store.integer(s, "sort"));
                day.add("course", new JsonArray());
                days.put(Store.str(s, "course_date"), day);
            }
            JsonObject lesson = s.deepCopy();
            for (String f : new String[] {"class_id", "course_date", "sort"}) {
                lesson.remove(f);
            }
            day.getAsJsonArray("course").add(lesson);
        }
        JsonArray list = new JsonArray();
        for (JsonObject day : days.values()) {
            list.add(day);
        }
        return reply("schedule", list);
    }

    private Response resources(Request req) {
        JsonArray rows = new JsonArray();
        for (JsonObject r : store.findAll("resources", "relation_id", req.param("relation_id"))) {
            JsonObject row = r.deepCopy();
            row.remove("relation_id");
            rows.add(row);
        }
        return reply("resource", rows);
    }

    /** Every group with its member count and status 1 when the user is a member. */
    private Response groups(Request req) {
        JsonArray rows = new JsonArray();
        for (JsonElement e : store.list("groups")) {
            JsonObject g = e.getAsJsonObject();
            JsonObject row = g.deepCopy();
            row.remove("class_id");
            row.addProperty("user_count", String.valueOf(store.findAll("group_users", "group_id", Store.str(g, "id")).size()));
            row.addProperty("status", store.find("group_users", "group_id", Store.str(g, "id"), "user_id", req.param("user_id")) == null ? 0 : 1);
            rows.add(row);
        }
        return reply("group", rows);
    }

    /** Bare "1" when the user joins, "0" for an unknown user or group or a member already. */
    private Response joinGroup(Request req) {
        return Response.text(addUserLink(req, "groups", "group_id", "group_users") == null ? "0" : "1");
    }

    /** Bare "1" when the user leaves, "0" when not a member. */
    private Response quitGroup(Request req) {
        JsonObject m = store.find("group_users", "group_id", req.param("group_id"), "user_id", req.param("user_id"));
        if (m == null) {
            return Response.text("0");
        }
        store.list("group_users").remove(m);
        return Response.text("1");
    }

    /**
     * The relation's messages after id, oldest first, with the sender's realname and avatar, and
     * delete_id: the ids of its withdrawn messages.
     */
    private Response chats(String relationId, String after) {
        int last = number(after);
        JsonArray rows = new JsonArray();
        JsonArray deleted = new JsonArray();
        for (JsonObject c : store.findAll("chats", "relation_id", relationId)) {
            if (Store.integer(c, "deleted") == 1) {
                deleted.add(Store.integer(c, "id"));
            } else if (Store.integer(c, "id") > last) {
                JsonObject u = store.find("users", "id", Store.str(c, "user_id"));
                JsonObject row = c.deepCopy();
                row.remove("relation_id");
                row.addProperty("realname", u == null ? "" : Store.str(u, "realname"));
                row.addProperty("avatar", u == null ? "" : Store.str(u, "avatar"));
                rows.add(row);
            }
        }
        JsonObject r = status(1);
        r.add("chat", rows);
        r.add("delete_id", deleted);
        return Response.json(r.toString());
    }

    /** Adds the message (status 0 for an unknown user or empty text), then answers like chat.do after id. */
    private Response submitChat(Request req) {
        JsonObject user = store.find("users", "id", req.param("user_id"));
        if (user == null || req.param("content").trim().isEmpty()) {
            return Response.json(status(0).toString());
        }
        JsonObject c = new JsonObject();
        c.addProperty("id", store.nextId("chats", 0));
        c.addProperty("relation_id", req.param("relation_id"));
        c.addProperty("user_id", Store.integer(user, "id"));
        c.addProperty("content", req.param("content"));
        c.addProperty("create_time", Store.now());
        store.list("chats").add(c);
        return chats(req.param("relation_id"), req.param("id"));
    }

    /** The relation's photos, newest first, as a bare array: zan 1 when this user liked it, zan_count. */
    private Response photos(Request req) {
        JsonArray rows = new JsonArray();
        List<JsonObject> all = new ArrayList<JsonObject>(store.findAll("photos", "relation_id", req.param("relation_id")));
        for (int i = all.size() - 1; i >= 0; i--) {
            JsonObject p = all.get(i);
            JsonObject u = store.find("users", "id", Store.str(p, "user_id"));
            JsonObject row = p.deepCopy();
            row.addProperty("realname", u == null ? "" : Store.str(u, "realname"));
            row.addProperty("zan", store.find("photo_zans", "photo_id", Store.str(p, "id"), "user_id", req.param("user_id")) == null ? 0 : 1);
            row.addProperty("zan_count", store.findAll("photo_zans", "photo_id", Store.str(p, "id")).size());
            rows.add(row);
        }
        return Response.json(rows.toString());
    }

    /** Bare like count after the user's like; "0" for an unknown user or photo or a second like. */
    private Response zan(Request req) {
        JsonObject p = addUserLink(req, "photos", "photo_id", "photo_zans");
        return Response.text(p == null ? "0" : String.valueOf(store.findAll("photo_zans", "photo_id", Store.str(p, "id")).size()));
    }

    /** Bare "1" when the uploader deletes the photo of the relation, else "0". */
    private Response deletePhoto(Request req) {
        JsonObject p = store.find("photos", "id", req.param("photo_id"), "relation_id", req.param("relation_id"),
                "user_id", req.param("user_id"));
        if (p == null) {
            return Response.text("0");
        }
        store.list("photos").remove(p);
        return Response.text("1");
    }

    /** Multipart relation_id, user_id and file: the image becomes the relation's newest photo ("1"), else "0". */
    private Response uploadPhoto(Request req) {
        JsonObject user = store.find("users", "id", req.param("user_id"));
        Request.Part file = req.files.get("file");
        if (user == null || file == null || file.data.length == 0 || req.param("relation_id").isEmpty()) {
            return Response.text("0");
        }
        int id = store.nextId("photos", 400);
        String name = "p" + id + ".jpg";
        uploads.put("upload/photo/" + name, file.data);
        uploads.put("upload/photo/s_" + name, file.data);
        JsonObject p = new JsonObject();
        p.addProperty("id", id);
        p.addProperty("relation_id", req.param("relation_id"));
        p.addProperty("user_id", Store.integer(user, "id"));
        p.addProperty("url", "/upload/photo/" + name);
        p.addProperty("create_time", Store.now());
        store.list("photos").add(p);
        return Response.text("1");
    }

    /**
     * Bare "1" when the notice is kept, "0" for an unknown user or empty content. The notice's
     * uuid is its relation: the uuid of the class (or else the group) with id class_id.
     */
    private Response sendNotice(Request req) {
        JsonObject user = store.find("users", "id", req.param("user_id"));
        if (user == null || req.param("content").trim().isEmpty()) {
            return Response.text("0");
        }
        JsonObject relation = store.find("classes", "id", req.param("class_id"));
        if (relation == null) {
            relation = store.find("groups", "id", req.param("class_id"));
        }
        JsonObject n = new JsonObject();
        n.addProperty("id", store.nextId("notices", 0));
        n.addProperty("uuid", relation == null ? req.param("class_id") : Store.str(relation, "uuid"));
        n.addProperty("class_id", req.param("class_id"));
        n.addProperty("user_id", Store.integer(user, "id"));
        n.addProperty("content", req.param("content"));
        n.addProperty("create_time", Store.now());
        store.list("notices").add(n);
        return Response.text("1");
    }

    /** The exams of the classes the user was admitted to (of one class when classId is given). */
    private JsonArray exams(String userId, String classId) {
        JsonArray rows = new JsonArray();
        for (JsonElement e : store.list("exams")) {
            JsonObject x = e.getAsJsonObject();
            JsonObject member = store.find("class_users", "class_id", Store.str(x, "class_id"), "user_id", userId);
            if (member != null && Store.integer(member, "singn_verify") == 2
                    && (classId == null || classId.equals(Store.str(x, "class_id")))) {
                JsonObject row = x.deepCopy();
                row.remove("questions");
                rows.add(row);
            }
        }
        return rows;
    }

    /** The exam centre page of a class for the user: each exam with its questions. */
    private Response examPage(Request req) {
        StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>考试中心</title></head><body>");
        JsonArray exams = exams(req.param("user_id"), req.param("class_id"));
        if (exams.size() == 0) {
            html.append("<p>暂无考试</p>");
        }
        for (JsonElement e : exams) {
            JsonObject x = store.find("exams", "id", Store.str(e.getAsJsonObject(), "id"));
            html.append("<h3>").append(Store.str(x, "exam_name")).append("</h3><p>").append(Store.str(x, "start_time"))
                    .append(" 至 ").append(Store.str(x, "end_time")).append("</p><ol>");
            for (JsonElement q : x.getAsJsonArray("questions")) {
                html.append("<li>").append(q.getAsString()).append("</li>");
            }
            html.append("</ol>");
        }
        return page(html);
    }

    private static Response page(StringBuilder html) {
        return new Response(200, "OK", "text/html;charset=UTF-8",
                html.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8));
    }

    private static Response reply(String key, JsonArray rows) {
        JsonObject r = status(1);
        r.add(key, rows);
        return Response.json(r.toString());
    }

    private static JsonObject status(int status) {
        JsonObject r = new JsonObject();
        r.addProperty("status", status);
        return r;
    }

    /**
     * Links user_id to the target whose id is the request's field (e.g. group_id in groups): adds
     * {field, user_id} to linkList and returns the target; null for an unknown user or target or
     * an existing link.
     */
    private JsonObject addUserLink(Request req, String targets, String field, String linkList) {
        JsonObject user = store.find("users", "id", req.param("user_id"));
        JsonObject target = store.find(targets, "id", req.param(field));
        if (user == null || target == null
                || store.find(linkList, field, Store.str(target, "id"), "user_id", Store.str(user, "id")) != null) {
            return null;
        }
        JsonObject link = new JsonObject();
        link.addProperty(field, Store.integer(target, "id"));
        link.addProperty("user_id", Store.integer(user, "id"));
        store.list(linkList).add(link);
        return target;
    }

    private static int number(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
