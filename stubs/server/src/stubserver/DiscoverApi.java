package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Recommend and category tabs, teachers, micro-courses, search and course lists. Data: categories
 * (in category_groups), subjects (in a category; a course lists its subject ids in "category"),
 * teachers (their courses by lecturer name), channels (course id lists) and banners.
 */
final class DiscoverApi implements DeviceApi.Area {

    private final Store store;

    DiscoverApi(Store store) {
        this.store = store;
    }

    @Override
    public Response handle(String action, Request req) {
        switch (action) {
            case "recommend":
                return recommend();
            case "recommend!subject":
                return recommendSubject(req);
            case "category":
                return category();
            case "category!categoryChild":
                return subjectsReply(req.param("category_id"));
            case "course!list":
                return courseList(req);
            case "teacher":
                return teachers();
            case "teacher!course":
                return teacherCourses(req);
            case "channel":
                return channels(req);
            case "channel!course":
                return channelCourses(req);
            case "channel!newCourse":
                return newCourses(req);
            case "course!type":
                return coursesOfType(req);
            case "course!year":
                return coursesOfYear(req);
            case "search":
                return search(req);
            default:
                return null;
        }
    }

    /** Banners, the new/hot/best rows (six courses at most), all teachers and the recommended categories. */
    private Response recommend() {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", 1);
        reply.add("recommend_big", store.list("banners"));
        JsonArray small = new JsonArray();
        List<JsonObject> newest = liveCourses();
        Collections.sort(newest, new Comparator<JsonObject>() {
            public int compare(JsonObject a, JsonObject b) {
                return Store.str(b, "create_time").compareTo(Store.str(a, "create_time"));
            }
        });
        small.add(row("新课", newest));
        for (JsonObject channel : store.findAll("channels", "channel_type", "0")) {
            small.add(row(Store.str(channel, "channel_name"), channelMembers(channel)));
        }
        reply.add("recommend_small", small);
        JsonObject teacher = new JsonObject();
        teacher.addProperty("category_name", "名师讲座");
        teacher.add("teacher", store.list("teachers"));
        reply.add("recommend_teacher", teacher);
        JsonArray categories = new JsonArray();
        for (JsonObject c : store.findAll("categories", "recommend", "1")) {
            categories.add(categoryWithSubjects(c, 6));
        }
        reply.add("category", categories);
        return Response.json(reply.toString());
    }

    private JsonObject row(String name, List<JsonObject> courses) {
        JsonObject row = new JsonObject();
        row.addProperty("category_name", name);
        row.add("course", courseArray(courses.subList(0, Math.min(6, courses.size()))));
        return row;
    }

    /** One category (category_id as text) with its subjects, at most max of them. */
    private JsonObject categoryWithSubjects(JsonObject category, int max) {
        JsonObject c = new JsonObject();
        c.addProperty("category_id", Store.str(category, "id"));
        c.addProperty("category_name", Store.str(category, "name"));
        JsonArray subjects = subjectsOf(Store.str(category, "id"));
        JsonArray shown = new JsonArray();
        for (int i = 0; i < subjects.size() && i < max; i++) {
            shown.add(subjects.get(i));
        }
        c.add("subject", shown);
        return c;
    }

    /** category_id: the category with all its subjects; status 0 for an unknown category. */
    private Response recommendSubject(Request req) {
        JsonObject reply = new JsonObject();
        JsonObject category = store.find("categories", "id", req.param("category_id"));
        reply.addProperty("status", category == null ? 0 : 1);
        if (category != null) {
            reply.add("category", categoryWithSubjects(category, Integer.MAX_VALUE));
        }
        return Response.json(reply.toString());
    }

    /** The category groups in data order, each with its categories (id, name). */
    private Response category() {
        JsonArray groups = new JsonArray();
        for (JsonElement e : store.list("category_groups")) {
            JsonObject g = e.getAsJsonObject();
            JsonObject group = new JsonObject();
            group.addProperty("category_group_id", Store.integer(g, "category_group_id"));
            group.addProperty("category_group_name", Store.str(g, "category_group_name"));
            JsonArray categories = new JsonArray();
            for (JsonObject c : store.findAll("categories", "category_group_id", Store.str(g, "category_group_id"))) {
                JsonObject category = new JsonObject();
                category.addProperty("id", Store.integer(c, "id"));
                category.addProperty("name", Store.str(c, "name"));
                categories.add(category);
            }
            group.add("category", categories);
            groups.add(group);
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("status", 1);
        reply.add("category_group", groups);
        return Response.json(reply.toString());
    }

    /** The subjects of a category; status 0 for an unknown category. */
    private Response subjectsReply(String categoryId) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", store.find("categories", "id", categoryId) == null ? 0 : 1);
        reply.add("subject", subjectsOf(categoryId));
        return Response.json(reply.toString());
    }

    /** Each subject with its course count and total period (minutes) computed from the courses. */
    private JsonArray subjectsOf(String categoryId) {
        JsonArray out = new JsonArray();
        for (JsonObject s : store.findAll("subjects", "category_id", categoryId)) {
            JsonObject subject = s.deepCopy();
            List<JsonObject> courses = coursesOfSubject(Store.str(s, "id"));
            int period = 0;
            for (JsonObject c : courses) {
                period += Store.integer(c, "period");
            }
            subject.addProperty("course_count", courses.size());
            subject.addProperty("total_period", period);
            out.add(subject);
        }
        return out;
    }

    /**
     * category_id (or subject_id): the app sends both subject ids and category ids under this name.
     * A subject id gives that subject's courses; any other id is taken as a category and gives the
     * courses of its subjects.
     */
    private Response courseList(Request req) {
        String id = req.param("category_id").isEmpty() ? req.param("subject_id") : req.param("category_id");
        List<JsonObject> courses;
        if (store.find("subjects", "id", id) != null) {
            courses = coursesOfSubject(id);
        } else if (store.find("categories", "id", id) != null) {
            courses = new ArrayList<JsonObject>();
            for (JsonObject c : liveCourses()) {
                for (JsonObject s : store.findAll("subjects", "category_id", id)) {
                    if (categoryIds(c).contains(Store.str(s, "id"))) {
                        courses.add(c);
                        break;
                    }
                }
            }
        } else {
            return courses(0, new ArrayList<JsonObject>());
        }
        return courses(1, courses);
    }

    private Response teachers() {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", 1);
        reply.add("teacher", store.list("teachers"));
        return Response.json(reply.toString());
    }

    /** teacher_id: the courses the teacher lectures (by name). */
    private Response teacherCourses(Request req) {
        JsonObject teacher = store.find("teachers", "id", req.param("teacher_id"));
        if (teacher == null) {
            return courses(0, new ArrayList<JsonObject>());
        }
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject c : liveCourses()) {
            if (Store.str(c, "lecturer").equals(Store.str(teacher, "teacher_name"))) {
                out.add(c);
            }
        }
        return courses(1, out);
    }

    /** channel_type 1 (subjects) or 2 (jobs): the channels' id and name. */
    private Response channels(Request req) {
        JsonArray out = new JsonArray();
        for (JsonObject c : store.findAll("channels", "channel_type", req.param("channel_type"))) {
            JsonObject channel = new JsonObject();
            channel.addProperty("id", Store.integer(c, "id"));
            channel.addProperty("channel_name", Store.str(c, "channel_name"));
            out.add(channel);
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("status", out.size() > 0 ? 1 : 0);
        reply.add("channel", out);
        return Response.json(reply.toString());
    }

    /** channel_id: the channel's courses in its order, each with its place as sn. */
    private Response channelCourses(Request req) {
        JsonObject channel = store.find("channels", "id", req.param("channel_id"));
        if (channel == null) {
            return courses(0, new ArrayList<JsonObject>());
        }
        List<JsonObject> out = channelMembers(channel);
        for (int i = 0; i < out.size(); i++) {
            out.set(i, out.get(i).deepCopy());
            out.get(i).addProperty("sn", i + 1);
        }
        return courses(1, out);
    }

    private List<JsonObject> channelMembers(JsonObject channel) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonElement id : channel.getAsJsonArray("course")) {
            JsonObject c = store.find("courses", "course_id", id.getAsString(), "deleted", "0");
            if (c != null) {
                out.add(c);
            }
        }
        return out;
    }

    /**
     * type 1 with date = a number of days: the courses created in those last days; type 2 with
     * date = "YYYY-MM": the courses created in that month. Newest first.
     */
    private Response newCourses(Request req) {
        String date = req.param("date");
        String from;
        if ("1".equals(req.param("type")) && date.matches("\\d+")) {
            Calendar c = Calendar.getInstance();
            c.add(Calendar.DAY_OF_MONTH, -Integer.parseInt(date));
            from = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(c.getTime());
        } else if ("2".equals(req.param("type")) && date.matches("\\d{4}-\\d{2}")) {
            from = null;
        } else {
            return courses(0, new ArrayList<JsonObject>());
        }
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject c : liveCourses()) {
            String created = Store.str(c, "create_time");
            if (from != null ? created.compareTo(from) >= 0 : created.startsWith(date)) {
                out.add(c);
            }
        }
        Collections.sort(out, new Comparator<JsonObject>() {
            public int compare(JsonObject a, JsonObject b) {
                return Store.str(b, "create_time").compareTo(Store.str(a, "create_time"));
            }
        });
        return courses(1, out);
    }

    /** type 0 (required) or 1 (elective): the user's courses of that kind. */
    private Response coursesOfType(Request req) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject uc : store.findAll("user_courses", "user_id", req.param("user_id"), "type", req.param("type"))) {
            JsonObject c = store.find("courses", "course_id", Store.str(uc, "course_id"), "deleted", "0");
            if (c != null) {
                out.add(c);
            }
        }
        return courses(1, out);
    }

    /** year: the courses created in that year. */
    private Response coursesOfYear(Request req) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject c : liveCourses()) {
            if (req.param("year").matches("\\d{4}") && Store.str(c, "create_time").startsWith(req.param("year"))) {
                out.add(c);
            }
        }
        return courses(1, out);
    }

    /** keyword: the courses whose name, lecturer or introduction contains it; an empty keyword finds nothing. */
    private Response search(Request req) {
        String keyword = req.param("keyword").trim();
        List<JsonObject> out = new ArrayList<JsonObject>();
        if (keyword.isEmpty()) {
            return courses(0, out);
        }
        for (JsonObject c : liveCourses()) {
            if (Store.str(c, "course_name").contains(keyword) || Store.str(c, "lecturer").contains(keyword)
                    || Store.str(c, "course_introduction").contains(keyword)) {
                out.add(c);
            }
        }
        return courses(1, out);
    }

    private List<JsonObject> liveCourses() {
        return store.findAll("courses", "deleted", "0");
    }

    private List<JsonObject> coursesOfSubject(String subjectId) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject c : liveCourses()) {
            if (categoryIds(c).contains(subjectId)) {
                out.add(c);
            }
        }
        return out;
    }

    private static List<String> categoryIds(JsonObject course) {
        List<String> ids = new ArrayList<String>();
        for (String id : Store.str(course, "category").split(",")) {
            ids.add(id.trim());
        }
        return ids;
    }

    /** {"status": status, "course": [...]} with each course's fields and its id (= course_id). */
    private Response courses(int status, List<JsonObject> courses) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", status);
        reply.add("course", courseArray(courses));
        return Response.json(reply.toString());
    }

    private static JsonArray courseArray(List<JsonObject> courses) {
        JsonArray out = new JsonArray();
        for (JsonObject c : courses) {
            JsonObject e = new JsonObject();
            e.addProperty("id", Store.integer(c, "course_id"));
            for (Map.Entry<String, JsonElement> f : c.entrySet()) {
                if (!f.getKey().equals("sco_count")) {
                    e.add(f.getKey(), f.getValue());
                }
            }
            out.add(e);
        }
        return out;
    }
}
