package stubserver;


import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/** Course detail, joining and leaving courses, notes, comments and the yearly study record. */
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
            case "course":
                return course(req);
            case "course_note":
                return note(req);
            case "course_note!save":
                return saveNote(req);
            case "comment!list":
                return comments(req);
            case "comment!send":
                return sendComment(req);
            case "user_record":
                return userRecord(req);
            case "course_exam!start":
                return courseExam(req);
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
            int id = store.nextId("user_courses", 5000);
            uc = new JsonObject();
            uc.addProperty("id", id);
            uc.addProperty("user_id", Store.integer(user, "id"));
            uc.addProperty("course_id", Store.integer(course, "course_id"));
            uc.addProperty("status", 0);
            uc.addProperty("type", req.param("assign_id").isEmpty() ? 1 : 0);
            uc.addProperty("elective_time", Store.now());
            uc.addProperty("complete_year", "");
            uc.addProperty("assign_id", Store.integer(uc, "type") == 0 ? Integer.parseInt(req.param("assign_id")) : 0);
            uc.addProperty("assign_name", "");
            store.list("user_courses").add(uc);
            course.addProperty("elective_count", Store.integer(course, "elective_count") + 1);
            reply.addProperty("status", 1);
            reply.addProperty("message", "选课成功！");
            reply.addProperty("user_course_id", id);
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

    /** The course course_id as {"status":1,"course":[course]} with id = course_id; none: status 0. */
    private Response course(Request req) {
        JsonObject reply = new JsonObject();
        JsonArray list = new JsonArray();
        JsonObject course = store.find("courses", "course_id", req.param("course_id"));
        if (course != null) {
            JsonObject c = course.deepCopy();
            c.addProperty("id", Store.integer(course, "course_id"));
            list.add(c);
        }
        reply.addProperty("status", course == null ? 0 : 1);
        reply.add("course", list);
        return Response.json(reply.toString());
    }

    /** The user's note on the course, as bare text ("" when none). */
    private Response note(Request req) {
        JsonObject note = store.find("notes", "user_id", req.param("user_id"), "course_id", req.param("course_id"));
        return Response.text(note == null ? "" : Store.str(note, "note"));
    }

    /** Stores the note of a known user on a known course: "1", else "0". */
    private Response saveNote(Request req) {
        if (store.find("users", "id", req.param("user_id")) == null
                || store.find("courses", "course_id", req.param("course_id")) == null) {
            return Response.text("0");
        }
        JsonObject note = store.find("notes", "user_id", req.param("user_id"), "course_id", req.param("course_id"));
        if (note == null) {
            note = new JsonObject();
            note.addProperty("user_id", Integer.parseInt(req.param("user_id")));
            note.addProperty("course_id", Integer.parseInt(req.param("course_id")));
            store.list("notes").add(note);
        }
        note.addProperty("note", req.param("note"));
        return Response.text("1");
    }

    /** The course's comments, newest first, with each writer's realname and avatar. */
    private Response comments(Request req) {
        JsonArray list = new JsonArray();
        for (JsonObject c : store.findAll("comments", "course_id", req.param("course_id"))) {
            JsonObject user = store.find("users", "id", Store.str(c, "user_id"));
            JsonObject row = c.deepCopy();
            row.addProperty("realname", user == null ? "" : Store.str(user, "realname"));
            row.addProperty("avatar", user == null ? "" : Store.str(user, "avatar"));
            list.add(row);
        }
        JsonArray newest = new JsonArray();
        for (int i = list.size() - 1; i >= 0; i--) {
            newest.add(list.get(i));
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("status", 1);
        reply.add("comment", newest);
        return Response.json(reply.toString());
    }

    /**
     * A comment with a score of 1 to 5 by a user who has joined the course; the course's
     * comment_count and comment_score (the mean) follow.
     */
    private Response sendComment(Request req) {
        JsonObject reply = new JsonObject();
        JsonObject course = store.find("courses", "course_id", req.param("course_id"));
        int score;
        try {
            score = Integer.parseInt(req.param("score"));
        } catch (NumberFormatException e) {
            score = 0;
        }
        if (course == null || score < 1 || score > 5 || req.param("comment").trim().isEmpty()
                || store.find("user_courses", "user_id", req.param("user_id"), "course_id", req.param("course_id")) == null) {
            reply.addProperty("status", 0);
            reply.addProperty("message", "评价失败");
            return Response.json(reply.toString());
        }
        JsonObject c = new JsonObject();
        c.addProperty("user_id", Integer.parseInt(req.param("user_id")));
        c.addProperty("course_id", Store.integer(course, "course_id"));
        c.addProperty("score", score);
        c.addProperty("comment", req.param("comment"));
        c.addProperty("create_time", Store.now());
        store.list("comments").add(c);
        int count = Store.integer(course, "comment_count");
        double mean = (course.get("comment_score").getAsDouble() * count + score) / (count + 1);
        course.addProperty("comment_count", count + 1);
        course.addProperty("comment_score", Math.round(mean * 10) / 10.0);
        reply.addProperty("status", 1);
        reply.addProperty("message", "评价成功");
        return Response.json(reply.toString());
    }

    /**
     * The user's study record for year: the plan and class periods of study_plans, the periods of
     * the courses completed that year (required = assigned, type 0; elective = type 1), and their
     * sum. POST answers JSON; GET (the page the learning centre shows) answers an HTML table of all
     * years with a plan or a completed course.
     */
    private Response userRecord(Request req) {
        String user = req.param("user_id");
        if ("GET".equals(req.method)) {
            StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>学习档案</title></head><body>"
                    + "<table><tr><th>年度</th><th>计划学时</th><th>必修学时</th><th>选修学时</th><th>班级学时</th><th>总学时</th></tr>");
            java.util.TreeSet<String> years = new java.util.TreeSet<String>(java.util.Collections.reverseOrder());
            for (JsonObject p : store.findAll("study_plans", "user_id", user)) {
                years.add(Store.str(p, "year"));
            }
            for (JsonObject uc : store.findAll("user_courses", "user_id", user, "status", "1")) {
                years.add(Store.str(uc, "complete_year"));
            }
            for (String year : years) {
                JsonObject r = record(user, year);
                html.append("<tr><td>").append(year).append("</td>");
                for (String f : new String[] {"plan_period", "required_period", "elective_period", "class_course_period", "total_period"}) {
                    html.append("<td>").append(Store.str(r, f)).append("</td>");
                }
                html.append("</tr>");
            }
            Response r = Response.text(html.append("</table></body></html>").toString());
            r.headers.put("Content-Type", "text/html;charset=UTF-8");
            return r;
        }
        JsonObject reply = record(user, req.param("year"));
        if (store.find("users", "id", user) == null) {
            reply = new JsonObject();
            reply.addProperty("status", 0);
        }
        return Response.json(reply.toString());
    }

    private JsonObject record(String user, String year) {
        JsonObject plan = store.find("study_plans", "user_id", user, "year", year);
        double[] periods = new double[2];
        for (JsonObject uc : store.findAll("user_courses", "user_id", user, "status", "1", "complete_year", year)) {
            JsonObject course = store.find("courses", "course_id", Store.str(uc, "course_id"));
            if (course != null) {
                periods[Store.integer(uc, "type") == 0 ? 0 : 1] += course.get("period").getAsDouble();
            }
        }
        double planned = plan == null ? 0 : plan.get("plan_period").getAsDouble();
        double inClass = plan == null ? 0 : plan.get("class_course_period").getAsDouble();
        JsonObject r = new JsonObject();
        r.addProperty("status", 1);
        r.addProperty("plan_period", hours(planned));
        r.addProperty("required_period", hours(periods[0]));
        r.addProperty("elective_period", hours(periods[1]));
        r.addProperty("class_course_period", hours(inClass));
        r.addProperty("total_period", hours(periods[0] + periods[1] + inClass));
        return r;
    }

    private static String hours(double h) {
        return h == Math.floor(h) ? String.valueOf((long) h) : String.valueOf(h);
    }

    /** The exam page of a course the user has joined (user_course_id), or a page saying it is not open. */
    private Response courseExam(Request req) {
        JsonObject user = store.find("users", "id", req.param("user_id"));
        JsonObject uc = store.find("user_courses", "id", req.param("user_course_id"), "user_id", req.param("user_id"),
                "course_id", req.param("course_id"));
        JsonObject course = store.find("courses", "course_id", req.param("course_id"));
        String body;
        if (user == null || uc == null || course == null || Store.integer(course, "is_test") == 0) {
            body = "<p>该考试未开放</p>";
        } else {
            body = "<h3>" + Store.str(course, "course_name") + " 课程考试</h3><p>考生：" + Store.str(user, "realname")
                    + "（选课号 " + Store.str(uc, "id") + "）</p>";
        }
        Response r = Response.text("<html><head><meta charset=\"utf-8\"><title>课程考试</title></head><body>" + body + "</body></html>");
        r.headers.put("Content-Type", "text/html;charset=UTF-8");
        return r;
    }
}
