/*
 * Shows a speech-balloon tip on the dashboard that asks the user to add a cloud drive. A click
 * measures the screen, inflates the balloon layout, stores its views and the new PopupWindow on
 * the DashboardActivity, and wires the close and next buttons. Any earlier balloon popup is
 * dismissed before the new one replaces it on the activity. Errors are printed and swallowed, so a
 * failure shows no balloon and raises nothing.
 */
package app.dashboard.listeners;

import android.content.Context;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;

import com.mivinex.merlin.R;
import com.mivinex.syndoclib.ui.dashboard.DashboardActivity;

public final class AddCloudDriveTipListener implements View.OnClickListener {
    public final DashboardActivity activity;

    public final void onClick(View view) {
        DashboardActivity dashboardActivity = this.activity;
        String text = dashboardActivity.getString(R.string.click_here_to_add_cloud_drive);
        int deviceWidth;
        try {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            dashboardActivity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            deviceWidth = displayMetrics.widthPixels;
        } catch (Exception ex) {
            ex.printStackTrace();
            // If the display metrics can't be read, the click does nothing more and no popup is
            // created.
            return;
        }
        // The balloon spans 80% of the screen width, e.g. 1080 px becomes 864 px.
        deviceWidth = (int)(deviceWidth * 0.80d);
        try {
            // Converts 70 dp to pixels for the popup height, e.g. density 2.0 gives 140 px, and
            // half of that, 70 px, becomes the vertical offset.
            int size = (int)(70 * dashboardActivity.getResources().getDisplayMetrics().density);
            LayoutInflater layoutInflater = (LayoutInflater)dashboardActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with no parent because the PopupWindow sets the width and height itself.
            dashboardActivity.balloonView = layoutInflater.inflate(R.layout.speech_balloon_layout_adding, null);
            dashboardActivity.balloonMessageView = dashboardActivity.balloonView.findViewById(R.id.messageTextView);
            dashboardActivity.balloonCloseButton = dashboardActivity.balloonView.findViewById(R.id.close_button);
            Button nextButton = dashboardActivity.balloonView.findViewById(R.id.next_button);
            dashboardActivity.balloonMessageView.setText(text);
            int yOffset = size/2;
            // With the banner shown, the balloon's first layer is inset 20 dp from the top.
            // setLayerInsetTop exists only from Android M, so older devices keep the uninset layer.
            if (dashboardActivity.showBanner) {
                LayerDrawable layerDrawable = (LayerDrawable) dashboardActivity.getResources().getDrawable(R.drawable.speech_balloon_background_adding);
                int insetTop = (int)(dashboardActivity.getResources().getDisplayMetrics().density * 20.0F);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    layerDrawable.setLayerInsetTop(0, insetTop);
                }
                dashboardActivity.balloonView.setBackground(layerDrawable);
            }
            // Dismissed first, so the old popup isn't left on screen once the activity field
            // points at the new one.
            if (dashboardActivity.addingBalloonPopup != null) {
                dashboardActivity.addingBalloonPopup.dismiss();
            }
            // Stored on the activity so DismissAddingBalloonClickListener can close it later.
            dashboardActivity.addingBalloonPopup = new PopupWindow(dashboardActivity.balloonView, deviceWidth, size);
            // Placed in the window of fabLayout at its bottom-start corner, raised from the bottom
            // by yOffset.
            dashboardActivity.addingBalloonPopup.showAtLocation((View) dashboardActivity.findViewById(R.id.fabLayout), Gravity.BOTTOM | Gravity.START, 0, yOffset);
            dashboardActivity.balloonCloseButton.setOnClickListener(new DismissAddingBalloonClickListener(dashboardActivity));
            nextButton.setOnClickListener(new ShowHintPopupClickListener(dashboardActivity));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public AddCloudDriveTipListener(DashboardActivity dashboardActivity) {
        super();
        this.activity = dashboardActivity;
    }
}
