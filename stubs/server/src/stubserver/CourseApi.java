package stubserver;

/** Course detail, joining and leaving courses, notes and comments. */
final class CourseApi implements DeviceApi.Area {

    private final Store store;

    CourseApi(Store store) {
        this.store = store;
    }

    @Override
    public Response handle(String action, Request req) {
        switch (action) {
            default:
                return null;
        }
    }
}
