// Stand-in for com.google.gson.Gson under its shrunk name.
package d.d.d;

/** Gson; f is toJson. */
public class i extends Gson {

    public String f(Object src) {
        return gson.toJson(src);
    }
}
