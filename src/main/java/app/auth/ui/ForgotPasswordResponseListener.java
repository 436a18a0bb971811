/*
 * Volley success callback for the reset-code request. It reads result.success from the reply; on
 * true it moves the horizontal pager one page forward, otherwise it reveals
 * forgot_password_textview2. In either case it then hides the fragment's progress overlay.
 */
package app.auth.ui;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.mivinex.merlin.R;

import com.android.volley.Response;

import org.json.JSONException;
import org.json.JSONObject;

public final class ForgotPasswordResponseListener implements Response.Listener {
    public final ForgotPasswordFragment fragment;

    public ForgotPasswordResponseListener(ForgotPasswordFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onResponse(Object response) {
        JSONObject object = (JSONObject) response;
        boolean success;
        try {
            JSONObject result = (JSONObject) object.get("result");
            // Only the text true, in any letter case, counts as success. A missing result or
            // success key throws and is handled as failure.
            success = Boolean.parseBoolean(result.getString("success"));
        } catch (JSONException e) {
            TextView textView = ((Activity) fragment.context).findViewById(R.id.forgot_password_textview2);
            textView.setVisibility(View.VISIBLE);
            success = false;
        }
        if (success) {
            ViewPager viewPager = fragment.getActivity().findViewById(R.id.horizontalViewPager);
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
        } else {
            TextView textView = ((Activity) fragment.context).findViewById(R.id.forgot_password_textview2);
            textView.setVisibility(View.VISIBLE);
        }
        FrameLayout progressHolder = fragment.progressHolder;
        if (progressHolder != null) {
            progressHolder.setVisibility(View.GONE);
        }
    }
}
