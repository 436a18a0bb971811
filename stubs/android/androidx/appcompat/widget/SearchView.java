// Stand-in for AndroidX SearchView.
package androidx.appcompat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

/**
 * A one-line search field. A query submitted with the keyboard's search action or Enter goes to
 * the listener set by setOnQueryTextListener. Usable as a menu item's android:actionViewClass.
 */
public class SearchView extends EditText implements TextView.OnEditorActionListener {
    public OnQueryTextListener listener;

    public SearchView(Context context) {
        this(context, null);
    }

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine();
        setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        setOnEditorActionListener(this);
    }

    public void setOnQueryTextListener(OnQueryTextListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        boolean submit = actionId == EditorInfo.IME_ACTION_SEARCH
                || event != null && event.getAction() == KeyEvent.ACTION_DOWN;
        return submit && listener != null && listener.onQueryTextSubmit(getText().toString());
    }

    public interface OnQueryTextListener {
        /** True when the query was handled. */
        boolean onQueryTextSubmit(String query);
    }
}
