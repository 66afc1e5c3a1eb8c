package stubserver;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * The server's state: every data/NAME.json file holding a JSON array of objects becomes the list
 * NAME (users, courses, user_courses, versions, study_records, ...). Lists live in memory and are
 * changed by requests; the files are never written. Callers hold the DeviceApi lock.
 */
final class Store {

    private final Map<String, JsonArray> lists = new HashMap<String, JsonArray>();

    Store(File dir) throws IOException {
        File[] files = dir.listFiles();
        if (files == null) {
            throw new IOException("no data folder: " + dir.getAbsolutePath());
        }
        for (File f : files) {
            String name = f.getName();
            if (f.isFile() && name.endsWith(".json")) {
                Reader r = new InputStreamReader(Files.newInputStream(f.toPath()), StandardCharsets.UTF_8);
                try {
                    JsonElement e = JsonParser.parseReader(r);
                    if (e.isJsonArray()) {
                        lists.put(name.substring(0, name.length() - ".json".length()), e.getAsJsonArray());
                    }
                } finally {
                    r.close();
                }
            }
        }
    }

    /** The named list; an absent one starts empty. */
    JsonArray list(String name) {
        JsonArray a = lists.get(name);
        if (a == null) {
            a = new JsonArray();
            lists.put(name, a);
        }
        return a;
    }

    /** Objects of the list whose fields equal the values, compared as text (field, value, ...). */
    List<JsonObject> findAll(String list, String... fieldsAndValues) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonElement e : list(list)) {
            JsonObject o = e.getAsJsonObject();
            boolean match = true;
            for (int i = 0; i + 1 < fieldsAndValues.length; i += 2) {
                if (!str(o, fieldsAndValues[i]).equals(fieldsAndValues[i + 1])) {
                    match = false;
                    break;
                }
            }
            if (match) {
                out.add(o);
            }
        }
        return out;
    }

    /** The first match of {@link #findAll}, or null. */
    JsonObject find(String list, String... fieldsAndValues) {
        List<JsonObject> all = findAll(list, fieldsAndValues);
        return all.isEmpty() ? null : all.get(0);
    }

    /** One more than the largest id in the list, and more than floor. */
    int nextId(String list, int floor) {
        int id = floor;
        for (JsonElement e : list(list)) {
            id = Math.max(id, integer(e.getAsJsonObject(), "id"));
        }
        return id + 1;
    }

    /**
     * A finished user course is 1. Otherwise the recorded session seconds over the course's period
     * (minutes); a course without a period counts studied SCOs over its sco_count. At most 1.
     */
    float progress(JsonObject userCourse, JsonObject course) {
        if (integer(userCourse, "status") == 1) {
            return 1f;
        }
        long seconds = 0;
        Set<String> studied = new HashSet<String>();
        List<JsonObject> records = findAll("study_records", "user_course_id", str(userCourse, "id"));
        for (JsonObject r : records) {
            seconds += integer(r, "session_time");
            if (integer(r, "session_time") > 0) {
                studied.add(str(r, "sco_id"));
            }
        }
        int period = integer(course, "period");
        int scoCount = integer(course, "sco_count");
        double p = 0;
        if (period > 0) {
            p = seconds / (period * 60.0);
        } else if (scoCount > 0) {
            p = studied.size() / (double) scoCount;
        }
        return (float) (Math.round(Math.min(1.0, p) * 10000) / 10000.0);
    }

    /** The time as the app's dates are written: yyyy-MM-dd HH:mm:ss. */
    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date());
    }

    static String str(JsonObject o, String field) {
        JsonElement e = o.get(field);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static int integer(JsonObject o, String field) {
        JsonElement e = o.get(field);
        if (e == null || e.isJsonNull()) {
            return 0;
        }
        try {
            return e.getAsInt();
        } catch (NumberFormatException ex) {
            return 0;
        }
    }
}
