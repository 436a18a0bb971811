// Stand-in for com.google.gson.reflect.TypeToken.
package d.d.d.d0;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/** Made as an anonymous subclass, new TypeToken<X>(){}; b is the type X. */
public abstract class TypeToken<T> {

    public final Type b;

    protected TypeToken() {
        b = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
    }
}
