// Stand-in for Google Play services' Task under its shrunk name (an already completed task).
package d.d.a.a.i;

/** A finished task: its result, or the exception it failed with. */
public class q<T> {

    private final T result;
    private final Exception exception;

    public q(T result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    /** The result; throws the failure when it is of type, else wraps it. */
    public <X extends Throwable> T c(Class<X> type) throws X {
        if (exception != null) {
            if (type.isInstance(exception)) {
                throw type.cast(exception);
            }
            throw new IllegalStateException(exception);
        }
        return result;
    }
}
