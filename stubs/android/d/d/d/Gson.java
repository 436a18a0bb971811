// Stand-in for com.google.gson.Gson as the app names it; hands on to the real Gson.
package d.d.d;

import java.lang.reflect.Type;

/** JSON to objects and back, by the real Gson. */
public class Gson {

    final com.google.gson.Gson gson = new com.google.gson.Gson();

    /** fromJson. */
    public <T> T b(String json, Type type) {
        return gson.fromJson(json, type);
    }

    public <T> T fromJson(String json, Type type) {
        return gson.fromJson(json, type);
    }

    public String toJson(Object src) {
        return gson.toJson(src);
    }
}
