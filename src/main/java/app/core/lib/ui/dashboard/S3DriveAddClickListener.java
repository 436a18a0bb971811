/*
 * Replaces the provider buttons with an S3 form built in code. onClick hides the add-account
 * container first, then appends three fields made by field, the hidden refusal text and the OK
 * button, shows the container and sets addAccountVisible. field wraps a single-line EditText with
 * a hint in a TextInputLayout and gives both views fixed ids.
 */
package app.core.lib.ui.dashboard;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.mivinex.merlin.R;
import com.mivinex.syndoclib.ui.dashboard.DashboardActivity;

/**
 * Closes the provider buttons and opens the S3 form in the add-account container: access key, secret key and region fields, the
 * hidden s3TextView that AddS3DriveAccountCallback shows when the keys are refused, and a button
 * calling onAddS3DriveAccount.
 */
public final class S3DriveAddClickListener implements View.OnClickListener {
    public final DashboardActivity activity;

    @Override
    public final void onClick(View view) {
        DashboardActivity activity = this.activity;
        // Hiding comes before the new views are added to the same container.
        activity.hideAddAccountContainer();
        activity.findViewById(R.id.iconsContainer).setVisibility(View.GONE);
        LinearLayout container = activity.findViewById(R.id.addAccountContainer);
        // Fixed ids let other code find the keys and the region with findViewById.
        container.addView(field(R.id.TextInputLayout_addAccessKey, R.id.EditAccessKey, R.string.access_key));
        container.addView(field(R.id.TextInputLayout_addSecretKey, R.id.EditSecretKey, R.string.secret_key));
        container.addView(field(R.id.TextInputLayout_addRegion, R.id.EditRegion, R.string.region));
        TextView refused = new TextView(activity);
        refused.setId(R.id.s3TextView);
        refused.setText(R.string.s3_keys_refused);
        refused.setVisibility(View.GONE);
        container.addView(refused);
        Button add = new Button(activity);
        add.setText(R.string.ok);
        add.setOnClickListener(activity::onAddS3DriveAccount);
        container.addView(add);
        container.setVisibility(View.VISIBLE);
        // The flag records that the container is now visible.
        activity.addAccountVisible = true;
    }

    private TextInputLayout field(int layoutId, int editId, int hintId) {
        // Null attributes, since the layout is made in code rather than inflated.
        TextInputLayout layout = new TextInputLayout(activity, null);
        layout.setId(layoutId);
        EditText edit = new EditText(activity);
        edit.setId(editId);
        edit.setHint(hintId);
        edit.setSingleLine();
        layout.addView(edit);
        return layout;
    }

    public S3DriveAddClickListener(DashboardActivity activity) {
        this.activity = activity;
    }
}
