package stubserver;

/** Recommend and category tabs, teachers, micro-courses, search and course lists. */
final class DiscoverApi implements DeviceApi.Area {

    private final Store store;

    DiscoverApi(Store store) {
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
