/*
 * Opens the column picker dialog, or the upgrade dialog on the SILVER plan. The radio button whose
 * id resource name equals the activity's columnCode is checked, and the built dialog is kept in
 * activity.columnDialog. Any failure shows a crash toast and sends the stack trace through
 * activity.reportCrash.
 */
package app.filemanager.actions;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.Toast;
import androidx.appcompat.app.AlertDialog;

import com.mivinex.merlin.R;
import com.mivinex.syndoclib.ui.filemanager.FileManagerActivity;

import java.io.PrintWriter;
import java.io.StringWriter;

import app.filemanager.ui.PlanType;

public final class ColumnSelectClickListener implements View.OnClickListener {
    public final FileManagerActivity activity;

    @Override
    public final void onClick(View it) {
        if (activity.planType == PlanType.SILVER) {
            activity.showUpgradeDialog();
        } else {
            try {
                LayoutInflater inflater = activity.getLayoutInflater();
                AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.CustomAlertDialogLight);
                builder.setTitle(R.string.select_column);
                View columnView = inflater.inflate(R.layout.modal_select_column, activity.rootView, false);
                // getIdentifier yields 0 for an unknown name, so no button is found, setChecked
                // fails and the catch block handles it.
                int textId = activity.getResources().getIdentifier(activity.columnCode, "id", activity.getPackageName());
                ((RadioButton) columnView.findViewById(textId)).setChecked(true);
                // Sets the inflated layout as the dialog's custom view directly on the builder's
                // params before create.
                builder.P.mView = columnView;
                activity.columnDialog = builder.create();
                activity.columnDialog.show();
            } catch (Throwable error) {
                Toast.makeText(activity.activity, activity.getString(R.string.app_crash_error), Toast.LENGTH_LONG).show();
                StringWriter sw = new StringWriter();
                PrintWriter pw = new PrintWriter(sw);
                error.printStackTrace(pw);
                activity.reportCrash(sw.toString());
            }
        }
    }

    public ColumnSelectClickListener(FileManagerActivity activity) {
        this.activity = activity;
    }
}
