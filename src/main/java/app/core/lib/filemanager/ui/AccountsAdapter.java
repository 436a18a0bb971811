/*
 * Binds one row per linked account and keeps the edit state of its name in the row's views, not in
 * the adapter. getView resets every row to a locked name and attaches all listeners again, which
 * hand the row's account and views to open and rename. open chooses between linking the account
 * again and opening its drive. rename posts editDisplayName to the dashboard service with progress
 * shown, handing the row's icons to the response listener.
 */
package app.core.lib.filemanager.ui;

import android.content.Intent;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputLayout;
import com.mivinex.merlin.R;
import com.mivinex.syndoclib.ui.dashboard.DashboardActivity;
import com.mivinex.syndoclib.ui.filemanager.FileManagerActivity;

import app.dashboard.listeners.EditDisplayNameErrorListener;
import app.dashboard.listeners.EditDisplayNameResponseListener;
import app.dashboard.listeners.NoopDialogClickListener;
import app.dashboard.listeners.RemoveAccountDialogListener;
import app.dashboard.listeners.UpgradeClickListener;
import app.filemanager.ui.DriveAccount;
import app.filemanager.ui.PlanType;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The dashboard's linked accounts. A row opens its drive in the file manager, or links it again
 * when it is enabled (the service asked for reauthentication). The pencil unlocks the name (free
 * plan: the upgrade dialog), the check saves it through EditDisplayName*Listener, the cross undoes
 * the edit and the bin asks before RemoveAccountDialogListener removes the account.
 */
public class AccountsAdapter extends ArrayAdapter<DriveAccount> {
    public final DashboardActivity activity;

    /**
     * ArrayAdapter works on the given list itself, so changes to that list show after
     * notifyDataSetChanged.
     */
    public AccountsAdapter(DashboardActivity activity, ArrayList<DriveAccount> accounts) {
        // Resource id 0 because getView inflates its own row layout.
        super(activity, 0, accounts);
        this.activity = activity;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        DriveAccount account = getItem(position);
        // A recycled row is reused as it is, so everything below must set each view's state and
        // listener again rather than rely on a fresh layout.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.dashboard_account_item, parent, false);
        }
        TextInputLayout layout = convertView.findViewById(R.id.accountNameLayout);
        TextView name = convertView.findViewById(R.id.accountName);
        ImageView edit = convertView.findViewById(R.id.editDisplayName);
        ImageView save = convertView.findViewById(R.id.saveDisplayName);
        ImageView cancel = convertView.findViewById(R.id.cancelDisplayName);
        ((TextView) convertView.findViewById(R.id.accountProvider)).setText(account.providerType);
        // Every bind shows the stored name, locked, with only the pencil; cancel rebinds.
        name.setText(account.displayName);
        // TYPE_NULL is the locked marker that open tests: a tap on the row or the name only opens
        // the account while the name has this input type.
        name.setInputType(InputType.TYPE_NULL);
        name.setFocusableInTouchMode(false);
        layout.setError(null);
        edit.setVisibility(View.VISIBLE);
        save.setVisibility(View.GONE);
        cancel.setVisibility(View.GONE);
        // The lambdas capture this position's account and views, so a recycled row never acts on
        // the account it showed before.
        View.OnClickListener open = v -> open(account, name);
        convertView.setOnClickListener(open);
        name.setOnClickListener(open);
        // Only PlanType.SILVER is sent to the upgrade prompt; every other role can edit the name.
        if (activity.userRole == PlanType.SILVER) {
            edit.setOnClickListener(new UpgradeClickListener(activity));
        } else {
            // Unlocking gives the name text input and focus, and swaps the pencil for the check
            // and cross.
            edit.setOnClickListener(v -> {
                name.setInputType(InputType.TYPE_CLASS_TEXT);
                name.setFocusableInTouchMode(true);
                name.requestFocus();
                edit.setVisibility(View.GONE);
                save.setVisibility(View.VISIBLE);
                cancel.setVisibility(View.VISIBLE);
            });
        }
        // Rebinding discards the typed text, since account.displayName still holds the stored
        // name.
        cancel.setOnClickListener(v -> notifyDataSetChanged());
        // The stored name identifies the account to the service; the new name is read when the
        // check is tapped, untrimmed.
        save.setOnClickListener(v -> rename(account.displayName, name.getText().toString(), layout, edit, save, cancel));
        convertView.findViewById(R.id.removeAccount).setOnClickListener(v -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.CustomAlertDialogLight);
            builder.setTitle(R.string.remove);
            // The confirmation shows the account's display name, which is also the name handed to
            // RemoveAccountDialogListener along with the username.
            builder.P.mMessage = account.displayName;
            builder.setPositiveButton(R.string.remove, new RemoveAccountDialogListener(activity, activity.username, account.displayName));
            builder.setNegativeButton(R.string.cancel, NoopDialogClickListener.INSTANCE);
            builder.create().show();
        });
        return convertView;
    }

    private void open(DriveAccount account, TextView name) {
        // A name being edited takes its own taps.
        if (name.getInputType() != InputType.TYPE_NULL) {
            return;
        }
        if (account.enabled) {
            // The name and the reauthenticate flag are put on the activity before
            // connectCloudAccount is called, so they are already set when it runs.
            activity.accountName = account.displayName;
            activity.reauthenticate = true;
            activity.connectCloudAccount(account.providerType);
        } else {
            // The file manager gets the account's name, its provider and the user name as extras.
            Intent intent = new Intent(activity, FileManagerActivity.class);
            intent.putExtra("accountName", account.displayName);
            intent.putExtra("provider", account.providerType);
            intent.putExtra("username", activity.username);
            activity.startActivity(intent);
        }
    }

    private void rename(String accountName, String displayName, TextInputLayout layout,
                        ImageView edit, ImageView save, ImageView cancel) {
        // The body carries the action name with the user, the stored account name and the new
        // display name.
        JSONObject request = new JSONObject();
        try {
            request.put("action", "editDisplayName");
            request.put("username", activity.username);
            request.put("accountName", accountName);
            request.put("displayName", displayName);
        } catch (JSONException e) {
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            activity.reportCrash("editDisplayName", sw.toString());
        }
        activity.showProgress();
        // The listener's "done" icon is the one a saved row shows: the pencil.
        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, activity.getString(R.string.dashboard_service_url), request,
                new EditDisplayNameResponseListener(activity, accountName, displayName, layout, edit, save, cancel),
                new EditDisplayNameErrorListener(activity));
        // A 60000 ms timeout with one retry, using Volley's default backoff multiplier.
        req.setRetryPolicy(new DefaultRetryPolicy(60000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        activity.requestQueue.add(req);
    }
}
