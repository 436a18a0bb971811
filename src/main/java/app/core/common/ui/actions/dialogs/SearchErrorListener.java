package app.core.common.ui.actions.dialogs;

import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mivinex.merlin.R;

/**
 * Failed search or file operation request: hides the progress and says the service was not
 * reached.
 */
public final class SearchErrorListener implements Response.ErrorListener {
    public final ProgressController controller;

    public SearchErrorListener(ProgressController controller) {
        this.controller = controller;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        controller.activity.hideProgress();
        Toast.makeText(controller.activity, controller.activity.isNetworkAvailable() ? R.string.server_connection_error
                : R.string.no_internet_available, Toast.LENGTH_LONG).show();
    }
}
