package stubserver;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/** Course detail, joining and leaving courses, notes and comments. */
final class CourseApi implements DeviceApi.Area {

    private final Store store;

    CourseApi(Store store) {
        this.store = store;
    }

    @Override
    public Response handle(String action, Request req) {
        switch (action) {
            case "course!elective":
                return elective(req);
            case "course!unelective":
                return unelective(req);
            default:
                return null;
        }
    }

    /** Joins user_id to course_id (assign_id when given): a new user course, one more elective. */
    private Response elective(Request req) {
        JsonObject reply = new JsonObject();
        JsonObject user = store.find("users", "id", req.param("user_id"));
        JsonObject course = store.find("courses", "course_id", req.param("course_id"));
        if (user == null || course == null) {
            reply.addProperty("status", 0);
            reply.addProperty("message", "选课失败！");
            return Response.json(reply.toString());
        }
        JsonObject uc = store.find("user_courses", "user_id", Store.str(user, "id"),
                "course_id", Store.str(course, "course_id"));
        if (uc != null) {
            reply.addProperty("status", 0);
            reply.addProperty("message", "已选过该课程！");
        } else {
            int id = 5000;
            for (JsonElement e : store.list("user_courses")) {
                id = Math.max(id, Store.integer(e.getAsJsonObject(), "id"));
            }
            uc = new JsonObject();
            uc.addProperty("id", id + 1);
            uc.addProperty("user_id", Store.integer(user, "id"));
            uc.addProperty("course_id", Store.integer(course, "course_id"));
            uc.addProperty("status", 0);
            uc.addProperty("type", req.param("assign_id").isEmpty() ? 1 : 0);
            uc.addProperty("elective_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date()));
            uc.addProperty("complete_year", "");
            uc.addProperty("assign_id", Store.integer(uc, "type") == 0 ? Integer.parseInt(req.param("assign_id")) : 0);
            uc.addProperty("assign_name", "");
            store.list("user_courses").add(uc);
            course.addProperty("elective_count", Store.integer(course, "elective_count") + 1);
            reply.addProperty("status", 1);
            reply.addProperty("message", "选课成功！");
            reply.addProperty("user_course_id", id + 1);
        }
        reply.addProperty("elective_count", Store.integer(course, "elective_count"));
        return Response.json(reply.toString());
    }

    /** Drops the user course (by user_course_id, else by user_id and course_id): one elective less. */
    private Response unelective(Request req) {
        JsonObject reply = new JsonObject();
        JsonObject uc = store.find("user_courses", "id", req.param("user_course_id"), "user_id", req.param("user_id"));
        if (uc == null && !req.param("course_id").isEmpty()) {
            uc = store.find("user_courses", "user_id", req.param("user_id"), "course_id", req.param("course_id"));
        }
        if (uc == null) {
            reply.addProperty("status", 0);
            reply.addProperty("message", "未选该课程！");
            return Response.json(reply.toString());
        }
        store.list("user_courses").remove(uc);
        JsonObject course = store.find("courses", "course_id", Store.str(uc, "course_id"));
        int count = Math.max(0, Store.integer(course, "elective_count") - 1);
        course.addProperty("elective_count", count);
        reply.addProperty("status", 1);
        reply.addProperty("message", "退选成功！");
        reply.addProperty("elective_count", count);
        return Response.json(reply.toString());
    }
}
