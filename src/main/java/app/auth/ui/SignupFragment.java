/*
 * Runs the sign-up form: attemptSignup checks email, username and password, then posts them with
 * the device type and app version as JSON through a Volley queue, with RegisterResponseListener
 * and ToastErrorListener handling the reply. The status view and field layouts are static, so the
 * static clearErrors can reset them from outside, as AuthPagerFragment does. onCreateView compiles
 * the email pattern, builds the queue and wires the fields, so it must run before any submit.
 * sendCrashReport posts an untagged report through the same queue.
 */
package app.auth.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;
import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputLayout;
import com.mivinex.merlin.R;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class SignupFragment extends Fragment implements View.OnClickListener, View.OnFocusChangeListener {
    public RequestQueue requestQueue;
    public FrameLayout progressHolder;
    /**
     * Compiled in onCreateView; attemptSignup calls matcher on it, so it needs that to have run.
     */
    public Pattern emailPattern;

    /**
     * These static views keep the last value assigned by any instance; clearErrors and
     * onFocusChange read them without an instance.
     */
    @SuppressLint("StaticFieldLeak")
    public static TextView signupStatusView;

    @SuppressLint("StaticFieldLeak")
    public static TextInputLayout emailLayout;
    @SuppressLint("StaticFieldLeak")
    public static TextInputLayout usernameLayout;
    @SuppressLint("StaticFieldLeak")
    public static TextInputLayout passwordLayout;

    public Context context;

    public SignupFragment() {
        // Required empty public constructor
    }

    @Override
    public void onClick(View view) {
        attemptSignup();
    }

    /**
     * Stops at the first failing check, so at most one error shows; the version is read before
     * validation even when a check fails.
     */
    public final void attemptSignup() {
        Activity activity = getActivity();
        TextView usernameText = activity.findViewById(R.id.signupUsername);
        TextView emailText = activity.findViewById(R.id.signupEmail);
        TextView passwordText = activity.findViewById(R.id.signupPassword);

        String email = emailText.getText().toString();
        String username = usernameText.getText().toString();
        String password = passwordText.getText().toString();

        String versionName = getAppVersion(activity);

        emailLayout = activity.findViewById(R.id.signupTextInputLayoutSignupEmail);

        if(TextUtils.isEmpty(email.trim())) {
            emailLayout.setError(getString(R.string.invalid_email));
            return;
        } else if(!emailPattern.matcher(email).matches()) {
            emailLayout.setError(getString(R.string.incorrect_email));
            return;
        } else {
            emailLayout.setError(null);
        }

        usernameLayout = activity.findViewById(R.id.signupTextInputLayoutSignupUsername);

        if(TextUtils.isEmpty(username.trim())) {
            usernameLayout.setError(getString(R.string.invalid_username));
            return;
        } else {
            usernameLayout.setError(null);
        }

        passwordLayout = activity.findViewById(R.id.signupTextInputLayoutSignupPassword);

        // Unlike login, length is taken after trimming: " abcdef " trims to six characters and is
        // rejected.
        if(TextUtils.isEmpty(password.trim()) || (password.trim().length() < 7)) {
            passwordLayout.setError(getString(R.string.invalid_password));
            return;
        } else {
            passwordLayout.setError(null);
        }

        String servicePath = getString(R.string.signup_service_url);

        JSONObject jsonBody = new JSONObject();

        try {
            jsonBody.put("email", email);
            jsonBody.put("username", username);
            jsonBody.put("password", password);
            jsonBody.put("device_type", "android");
            jsonBody.put("app_version", versionName);
        } catch (JSONException e) {
            // A JSON error also points the static status view at this form's status text before
            // showing it.
            signupStatusView = getActivity().findViewById(R.id.signupTextView2);
            signupStatusView.setVisibility(View.VISIBLE);
        }

        if (progressHolder != null) {
            progressHolder.setVisibility(View.VISIBLE);
        }

        // The response listener gets the entered username and password and the activity.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, servicePath, jsonBody,
                new RegisterResponseListener(this, username, password, activity),
                new ToastErrorListener(this, activity));

        // Zero timeout and zero retries give a single attempt; with the HttpURLConnection stack a
        // timeout of 0 means no time limit.
        DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(0, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        request.setRetryPolicy(retryPolicy);
        // The tag lets onDestroy cancel it with cancelAll.
        request.setTag(this);

        requestQueue.add(request);
    }

    /**
     * Each view is null-checked, so a call before the first submit or focus change does nothing
     * for that view.
     */
    public static void clearErrors() {
        if(signupStatusView != null)
            signupStatusView.setVisibility(View.GONE);
        if(emailLayout != null)
            emailLayout.setError(null);
        if(usernameLayout != null)
            usernameLayout.setError(null);
        if(passwordLayout != null)
            passwordLayout.setError(null);
    }

    /**
     * Fire-and-forget: both listeners ignore the outcome, and with no tag the request is not
     * cancelled by onDestroy. It needs requestQueue from onCreateView.
     */
    public void sendCrashReport(String exceptionClass, String exceptionMessage) {
        Activity activity = getActivity();
        String servicePath = getString(R.string.crash_report_url);
        String versionName = getAppVersion(activity);

        JSONObject jsonBody = new JSONObject();

        try {
            jsonBody.put("deviceType", "android");
            jsonBody.put("appVersion", versionName);
            // Class and message are joined by a tab, so ("java.lang.IllegalStateException",
            // "boom") gives the class name, a tab, then "boom".
            jsonBody.put("stackTrace", exceptionClass + "\t" + exceptionMessage);
        } catch (JSONException e) {
        }

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, servicePath, jsonBody,
                new NoOpResponseListener(),
                new NoOpErrorListener());

        // A 60 s first timeout and one retry at 120000 ms with the default multiplier.
        DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(60000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        request.setRetryPolicy(retryPolicy);

        requestQueue.add(request);
    }

    /**
     * Returns the installed package's versionName, or "" if the lookup throws
     * NameNotFoundException.
     */
    public String getAppVersion(Activity activity) {
        String versionName = "";
        try {
            versionName = activity.getPackageManager()
                    .getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {}

        return versionName;
    }

    /**
     * Does nothing before onCreateView sets the overlay.
     */
    public void hideProgress() {
        if (progressHolder != null) {
            progressHolder.setVisibility(View.GONE);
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

    /** Its sign-up request carries this fragment as its tag: once it is gone, the reply is dropped. */
    @Override
    public void onDestroy() {
        requestQueue.cancelAll(this);
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Compiled on each view creation, before the queue is built, so both are ready for
        // attemptSignup.
        emailPattern = Pattern.compile("^.+[@]{1}.+[\\.]{1}[^\\.]+$");

        requestQueue = Volley.newRequestQueue(inflater.getContext());
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_signup, container, false);

        progressHolder = rootView.findViewById(R.id.progressBarHolder);
        progressHolder.setVisibility(View.GONE);

        rootView.findViewById(R.id.signupEmail).setOnFocusChangeListener(this);
        rootView.findViewById(R.id.signupUsername).setOnFocusChangeListener(this);
        EditText passwordField = rootView.findViewById(R.id.signupPassword);
        passwordField.setOnFocusChangeListener(this);
        // The password field gets both a key listener and an editor-action listener, each holding
        // this fragment.
        passwordField.setOnKeyListener(new PasswordKeyListener(this));

        passwordField.setOnEditorActionListener(new PasswordEditorActionListener(this));

        ImageButton signupImageButton = rootView.findViewById(R.id.signupImageButton);
        // Not focusable, so it stays out of keyboard focus navigation from the fields.
        signupImageButton.setFocusable(false);
        signupImageButton.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if(hasFocus) {
            // Re-resolves the static status view each time, so a later clearErrors hides the view
            // of the current form.
            SignupFragment.signupStatusView = getActivity().findViewById(R.id.signupTextView2);
            SignupFragment.signupStatusView.setVisibility(View.GONE);

            // Clear error
            if(emailLayout != null) {
                emailLayout.setError(null);
            }

            if(usernameLayout != null) {
                usernameLayout.setError(null);
            }

            if(passwordLayout != null) {
                passwordLayout.setError(null);
            }
        }
    }
}
