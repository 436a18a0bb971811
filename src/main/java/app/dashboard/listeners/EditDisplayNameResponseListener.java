/*
 * Applies the server's reply to an inline display-name edit on one account row. The listener is
 * built per edit with the row's name field and its three icons, so the reply updates that exact
 * row. On success it renames the account in the dashboard and refreshes the accounts adapter. On
 * failure it shows the message under the field, and JSON failures are reported as crashes.
 */
package app.dashboard.listeners;

import android.text.InputType;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;

import com.google.android.material.textfield.TextInputLayout;
import com.mivinex.merlin.R;
import com.mivinex.syndoclib.ui.dashboard.DashboardActivity;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.json.JSONException;
import org.json.JSONObject;

final public class EditDisplayNameResponseListener implements Response.Listener {

    public final DashboardActivity activity;
    /**
     * Account being renamed, passed with the new name to renameAccount.
     */
    public final String accountName;
    /**
     * New name that the server was asked to apply.
     */
    public final String displayName;
    /**
     * Layout around the row's name field; it shows the server error and holds the accountName text
     * view.
     */
    public final TextInputLayout inputLayout;
    /**
     * Done, edit and cancel icons of the same row; success leaves only the done icon showing.
     */
    public final ImageView doneIcon;
    public final ImageView editIcon;
    public final ImageView cancelIcon;

    public EditDisplayNameResponseListener(DashboardActivity activity, String accountName,
                                           String displayName, TextInputLayout inputLayout,
                                           ImageView doneIcon, ImageView editIcon, ImageView cancelIcon) {
        this.activity = activity;
        this.accountName = accountName;
        this.displayName = displayName;
        this.inputLayout = inputLayout;
        this.doneIcon = doneIcon;
        this.editIcon = editIcon;
        this.cancelIcon = cancelIcon;
    }

    /**
     * On success, renames the account, locks the name field and leaves only the done icon visible.
     * On failure, shows the server's errorMessage under the field. pendingAction is cleared
     * and progress hidden on every path.
     */
    @Override
    public final void onResponse(Object data) {
        final DashboardActivity activity = this.activity;
        final JSONObject response = (JSONObject) data;
        try {
            activity.hideProgress();
            // A reply without a usable "success" value throws JSONException, which is reported
            // while the row stays in edit mode.
            if (response.getBoolean("success")) {
                activity.renameAccount(accountName, displayName);
                activity.accountsAdapter.notifyDataSetChanged();
                final TextView accountNameView = inputLayout.findViewById(R.id.accountName);
                // TYPE_NULL stops the keyboard from editing the field, ending edit mode for the
                // row.
                accountNameView.setInputType(InputType.TYPE_NULL);
                doneIcon.setVisibility(View.VISIBLE);
                editIcon.setVisibility(View.GONE);
                cancelIcon.setVisibility(View.GONE);

                inputLayout.setError(null);
                // The error is cleared before error display is turned off, so no stale message
                // from an earlier failed attempt stays under the field.
                inputLayout.setErrorEnabled(false);
            } else {
                // A failed reply must carry "errorMessage"; without it the JSONException path
                // reports a crash and no message is shown.
                final String errorMessage = response.getString("errorMessage");
                inputLayout.setErrorEnabled(true);
                inputLayout.setError(errorMessage);
            }
        } catch (JSONException e) {
            StringWriter errors = new StringWriter();
            e.printStackTrace(new PrintWriter(errors));
            activity.reportCrash("editDisplayName", errors.toString());
        } finally {
            // The pending flag is cleared even after a JSON failure, so the dashboard is not left
            // waiting on this edit.
            activity.pendingAction = false;
            activity.hideProgress();
        }
    }
}
