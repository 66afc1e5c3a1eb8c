package stubserver;

import java.util.Map;

/** Learning centre, classes, groups, chat, photos, resources and exams. */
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
            default:
                return null;
        }
    }
}
