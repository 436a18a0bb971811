/*
 * Runs the password-reset form: onClick checks the code, the new password and its confirmation,
 * then posts all three as JSON through a Volley queue, with ResetPasswordResponseListener and
 * ResetPasswordErrorListener handling the reply. onCreateView builds the queue, hides the progress
 * overlay and wires the fields and the send button. onDestroy cancels the tagged request. Becoming
 * visible or focusing a field clears errors left from an earlier submit.
 */
package app.auth.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.BackStackRecord;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.textfield.TextInputLayout;
import com.mivinex.merlin.R;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetPasswordFragment extends Fragment implements View.OnClickListener, View.OnFocusChangeListener {
    /**
     * Created in onCreateView; onClick adds the request and onDestroy cancels it.
     */
    public RequestQueue requestQueue;

    /**
     * Overlay shown by onClick once validation passes and hidden in onCreateView.
     */
    public FrameLayout progressHolder;

    /**
     * These are assigned only in onClick, so they are null before the first submit; setUserVisibleHint and
     * onFocusChange null-check them.
     */
    public TextInputLayout codeLayout;
    public TextInputLayout newPasswordLayout;
    public TextInputLayout confirmPasswordLayout;

    public Context context;

    public ResetPasswordFragment() {
        // Required empty public constructor
    }

    /**
     * Becoming visible detaches and re-attaches this fragment in one transaction built on its own
     * manager, which recreates its view, then clears any field errors.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            FragmentManager fragmentManager = this.mFragmentManager;

            // Detach and re-attach this fragment to refresh its view
            BackStackRecord transaction = new BackStackRecord(fragmentManager);
            transaction.detach(this);
            transaction.addOp(new FragmentTransaction.Op(FragmentTransaction.OP_ATTACH, this));
            transaction.commit();

            // Clear error
            if(codeLayout != null) {
                codeLayout.setError(null);
            }

            if(newPasswordLayout != null) {
                newPasswordLayout.setError(null);
            }

            if(confirmPasswordLayout != null) {
                confirmPasswordLayout.setError(null);
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onStop() {
        // Only defers to the superclass.
        super.onStop();
    }

    /** Its reset request carries this fragment as its tag: once it is gone, the reply is dropped. */
    @Override
    public void onDestroy() {
        requestQueue.cancelAll(this);
        super.onDestroy();
    }

    /**
     * Checks in order and stops at the first failure: the code must be non-blank, the new password
     * non-blank and at least 7 characters, the confirmation the same, and then equal to the new
     * password.
     */
    @Override
    public void onClick(View view) {
        Activity activity = getActivity();
        TextView codeText = activity.findViewById(R.id.resetCode);
        TextView newPasswordText = activity.findViewById(R.id.resetNewPassword);
        TextView confirmPasswordText = activity.findViewById(R.id.resetConfirmPassword);

        String code = codeText.getText().toString();
        String newPassword = newPasswordText.getText().toString();
        String confirmPassword = confirmPasswordText.getText().toString();

        // Each layout is looked up just before its own check, so layouts after a failing field
        // stay null until a later submit reaches them.
        codeLayout = activity.findViewById(R.id.resetTextInputLayoutCode);

        if(TextUtils.isEmpty(code.trim())) {
            codeLayout.setError(getString(R.string.invalid_code));
            return;
        } else {
            codeLayout.setError(null);
        }

        newPasswordLayout = activity.findViewById(R.id.resetTextInputLayoutNewPassword);

        // Length counts untrimmed characters, so seven characters with at least one non-space
        // among them pass.
        if(TextUtils.isEmpty(newPassword.trim()) || (newPassword.length() < 7)) {
            newPasswordLayout.setError(getString(R.string.invalid_password));
            return;
        } else {
            newPasswordLayout.setError(null);
        }

        confirmPasswordLayout = activity.findViewById(R.id.resetTextInputLayoutConfirmPassword);

        // The confirmation's length is checked before equality, so a short mismatched confirmation
        // shows invalid_password, not the mismatch text.
        if(TextUtils.isEmpty(confirmPassword.trim()) || (confirmPassword.length() < 7)) {
            confirmPasswordLayout.setError(getString(R.string.invalid_password));
            return;
        } else {
            confirmPasswordLayout.setError(null);

            // Example: "abcdefg" and "abcdefh" both pass the length checks, then fail here with
            // invalid_confirm_password.
            if (!confirmPassword.equals(newPassword)) {
                confirmPasswordLayout.setError(getString(R.string.invalid_confirm_password));
                return;
            }
        }

        if (progressHolder != null) {
            // Shown before the JSON body is built; unlike the login form, it is not brought to
            // front.
            progressHolder.setVisibility(View.VISIBLE);
        }

        String servicePath = getString(R.string.resetpassword_service_url);

        JSONObject jsonBody = new JSONObject();

        try {
            jsonBody.put("code", code);
            jsonBody.put("newPassword", newPassword);
            jsonBody.put("confirmPassword", confirmPassword);
        } catch (JSONException e) {
            TextView textView = activity.findViewById(R.id.forgot_password_textview2);
            textView.setVisibility(View.VISIBLE);
        }

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, servicePath, jsonBody,
                new ResetPasswordResponseListener(this), new ResetPasswordErrorListener(this));

        // A 60 s first timeout and one retry; the default multiplier of 1 makes the retry wait
        // 120000 ms.
        DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(60000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        request.setRetryPolicy(retryPolicy);
        // The tag lets onDestroy drop this request with cancelAll.
        request.setTag(this);

        requestQueue.add(request);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must run before onClick or onDestroy, because both use requestQueue.
        requestQueue = Volley.newRequestQueue(inflater.getContext());
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_reset_password, container, false);

        // Hidden until onClick passes validation.
        progressHolder = rootView.findViewById(R.id.progressBarHolder);
        progressHolder.setVisibility(View.GONE);

        rootView.findViewById(R.id.resetCode).setOnFocusChangeListener(this);
        rootView.findViewById(R.id.resetNewPassword).setOnFocusChangeListener(this);
        rootView.findViewById(R.id.resetConfirmPassword).setOnFocusChangeListener(this);

        // The send button submits through onClick.
        rootView.findViewById(R.id.send_link).setOnClickListener(this);

        return rootView;
    }

    /**
     * Gaining focus hides reset_password_textview2 and clears all three field errors.
     */
    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if(hasFocus) {
            TextView statusTextView = getActivity().findViewById(R.id.reset_password_textview2);
            statusTextView.setVisibility(View.GONE);

            // Clear error
            if(codeLayout != null) {
                codeLayout.setError(null);
            }

            if(newPasswordLayout != null) {
                newPasswordLayout.setError(null);
            }

            if(confirmPasswordLayout != null) {
                confirmPasswordLayout.setError(null);
            }
        }
    }
}
