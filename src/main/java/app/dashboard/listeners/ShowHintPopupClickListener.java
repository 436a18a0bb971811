/*
 * Responds to a click on the adding hint by dismissing it and showing the next hint balloon near
 * the floating button layout. The balloon view and its message and close-button views are stored
 * on the dashboard so other listeners can reach them. Any earlier listing balloon is dismissed
 * before a new one replaces it, so only one stays on screen. Exceptions are only printed, so a
 * failed layout leaves no balloon and no error shown.
 */
package app.dashboard.listeners;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.mivinex.merlin.R;
import com.mivinex.syndoclib.ui.dashboard.DashboardActivity;

final public class ShowHintPopupClickListener implements View.OnClickListener {

    public final DashboardActivity activity;

    public ShowHintPopupClickListener(DashboardActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        final DashboardActivity activity = this.activity;
        activity.addingBalloonPopup.dismiss();
        final String message = activity.getString(R.string.you_will_see_the_added_drives_here);
        try {
            // Popup is 80% of the screen width and 70dp high
            final DisplayMetrics displaymetrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            int width = displaymetrics.widthPixels;
            // The compound assignment truncates back to int: a 1080-pixel-wide screen gives 864.
            width *= 0.8d;

            final Resources resources = activity.getResources();
            int height = 70;
            // Converts 70dp to pixels, truncated: at density 2.75, 70 × 2.75 = 192.5 gives 192.
            height *= resources.getDisplayMetrics().density;

            final LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with no parent, so the popup window, not a layout parent, sets its size.
            activity.balloonView = layoutInflater.inflate(R.layout.speech_balloon_layout_listing, null);
            final View layout = activity.balloonView;
            activity.balloonMessageView = layout.findViewById(R.id.messageTextView);
            activity.balloonCloseButton = layout.findViewById(R.id.close_button);

            activity.balloonMessageView.setText(message);
            if (activity.listingBalloonPopup != null) {
                // Without this dismissal the old popup would stay on screen with no field left
                // pointing to it.
                activity.listingBalloonPopup.dismiss();
            }
            activity.listingBalloonPopup = new PopupWindow(layout, width, height);

            final int[] menuLocation = new int[2];
            activity.findViewById(R.id.fabLayout).getLocationInWindow(menuLocation);
            final int popupHeight = activity.listingBalloonPopup.getHeight();
            // Distance from the window top to the spot one popup height above the button layout:
            // with the layout at y 1500 and a 192-pixel popup, 1308.
            final int topOffset = menuLocation[1] - popupHeight;

            final int gravity = Gravity.END | Gravity.CENTER_VERTICAL;
            // The popup is anchored to the end edge and vertically centred, then shifted by a
            // quarter of that offset, 327 pixels in the example.
            activity.listingBalloonPopup.showAtLocation((View) activity.findViewById(R.id.fabLayout),
                    gravity, 0, topOffset / 4);
            // The close button is wired after the popup exists, so its listener dismisses this new
            // popup.
            activity.balloonCloseButton.setOnClickListener(new DismissListingBalloonClickListener(activity));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
