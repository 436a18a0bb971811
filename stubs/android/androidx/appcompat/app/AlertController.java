// Stand-in for AndroidX AlertController under its shrunk member names.
package androidx.appcompat.app;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * The code uses only its params, b_2.
 */
public class AlertController {
    /**
     * AlertParams, gathered by the builder c.b.c.h.a: a context, d title, f message, g/h positive
     * text/listener, i/j negative, k/l neutral, m cancelable, q the custom view.
     */
    public static class b_2 {
        public final Context a;
        public CharSequence d;
        public CharSequence f;
        public CharSequence g;
        public DialogInterface.OnClickListener h;
        public CharSequence i;
        public DialogInterface.OnClickListener j;
        public CharSequence k;
        public DialogInterface.OnClickListener l;
        public boolean m = true;
        public View q;

        public b_2(Context context) {
            this.a = context;
        }
    }
}
