package app.dashboard.listeners;

/**
 * One shared stateless instance for requests whose response needs no handling.
 */
final public class NoopResponseListener implements d.a.b.q.b_2 {

    public static final NoopResponseListener INSTANCE = new NoopResponseListener();

    // The response is ignored
    @Override
    public final void b(Object response) {
    }
}
