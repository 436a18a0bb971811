// Stand-in for AndroidX AlertDialog under its shrunk name.
package c.b.c;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertController;

/**
 * A framework android.app.AlertDialog; i(which) is getButton (after show()). Its builder is h.a.
 */
public class h extends AlertDialog {
    public h(Context context, int themeResId) {
        super(context, themeResId);
    }

    public Button i(int which) {
        return getButton(which);
    }

    /**
     * AlertDialog.Builder: e title, b message, f view, d positive, c negative button, a() create;
     * field a the params (AlertController.b_2), which callers may also set directly.
     */
    public static class a {
        public final AlertController.b_2 a;
        public final int theme;

        public a(Context context, int themeResId) {
            this.a = new AlertController.b_2(context);
            this.theme = themeResId;
        }

        public a e(int titleId) {
            a.d = a.a.getText(titleId);
            return this;
        }

        public a b(int messageId) {
            a.f = a.a.getText(messageId);
            return this;
        }

        public a f(View view) {
            a.q = view;
            return this;
        }

        public a d(int textId, DialogInterface.OnClickListener listener) {
            a.g = a.a.getText(textId);
            a.h = listener;
            return this;
        }

        public a c(int textId, DialogInterface.OnClickListener listener) {
            a.i = a.a.getText(textId);
            a.j = listener;
            return this;
        }

        /** create: the dialog the params describe. */
        public h a() {
            h dialog = new h(a.a, theme);
            dialog.setTitle(a.d);
            if (a.f != null) {
                dialog.setMessage(a.f);
            }
            if (a.q != null) {
                dialog.setView(a.q);
            }
            if (a.g != null) {
                dialog.setButton(BUTTON_POSITIVE, a.g, a.h);
            }
            if (a.i != null) {
                dialog.setButton(BUTTON_NEGATIVE, a.i, a.j);
            }
            if (a.k != null) {
                dialog.setButton(BUTTON_NEUTRAL, a.k, a.l);
            }
            dialog.setCancelable(a.m);
            return dialog;
        }
    }
}
