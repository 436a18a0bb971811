// Stand-in for a small utility class of a shrunk library (stack trace into a writer).
package d.a.a.a;

import java.io.PrintWriter;
import java.io.StringWriter;

/** Stack trace helper. */
public final class a {

    private a() {
    }

    /** Prints the stack trace of th into writer. */
    public static void n(StringWriter writer, Throwable th) {
        PrintWriter printWriter = new PrintWriter(writer);
        th.printStackTrace(printWriter);
        printWriter.flush();
    }
}
