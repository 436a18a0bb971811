/*
 * Password-reset request page of the auth pager. onClick validates the email and username fields,
 * shows the progress overlay and POSTs both values as JSON to the new-password service URL.
 * Replies go to ForgotPasswordResponseListener and failures to ForgotPasswordErrorListener; both
 * read the public context and progressHolder fields. onCreateView must run before onClick and
 * onDestroy, because it creates the queue, the pattern and the overlay. Gaining focus in a field,
 * or the page becoming visible, clears stale field errors.
 */
package app.auth.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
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

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPasswordFragment extends Fragment implements View.OnClickListener,View.OnFocusChangeListener {
    /**
     * Set in onAttach; the listeners cast it to Activity to find the status text.
     */
    public Context context;

    public RequestQueue requestQueue;

    public Pattern emailPattern;

    /**
     * Looked up only on the first click, so both layouts stay null until then.
     */
    public TextInputLayout emailLayout;
    public TextInputLayout usernameLayout;

    public FrameLayout progressHolder;

    public ForgotPasswordFragment() {
        // Required empty public constructor
    }

    /**
     * When the pager shows this page, detaching and re-attaching it in one transaction rebuilds
     * its view, and then errors left from an earlier visit are cleared.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            FragmentManager fragmentManager = mFragmentManager;
            BackStackRecord transaction = new BackStackRecord(fragmentManager);
            transaction.detach(this);
            transaction.addOp(new FragmentTransaction.Op(FragmentTransaction.OP_ATTACH, this));
            transaction.commit();
            if (emailLayout != null) {
                emailLayout.setError(null);
            }
            if (usernameLayout != null) {
                usernameLayout.setError(null);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /** Its reset-code request carries this fragment as its tag: once it is gone, the reply is dropped. */
    @Override
    public void onDestroy() {
        requestQueue.cancelAll(this);
        super.onDestroy();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        emailPattern = Pattern.compile("^.+[@]{1}.+[\\.]{1}[^\\.]+$");
        // A new queue is created for each view; onDestroy cancels this fragment's tagged requests
        // on it.
        requestQueue = Volley.newRequestQueue(inflater.getContext());
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_forgot_password, container, false);

        progressHolder = rootView.findViewById(R.id.progressBarHolder);
        // The overlay starts hidden; onClick shows it and either listener hides it again.
        progressHolder.setVisibility(View.GONE);
        EditText emailField = rootView.findViewById(R.id.forgotEmail);
        emailField.setOnFocusChangeListener(this);

        EditText usernameField = rootView.findViewById(R.id.forgotUsername);
        usernameField.setOnFocusChangeListener(this);

        ImageButton sendLinkButton = rootView.findViewById(R.id.send_link);
        sendLinkButton.setOnClickListener(this);
        return rootView;
    }

    /**
     * Fields are found through the activity's view tree, so the first view with each id there is
     * the one read.
     */
    @Override
    public void onClick(View v) {
        Activity activity = getActivity();
        TextView emailTextView = activity.findViewById(R.id.forgotEmail);
        TextView usernameTextView = activity.findViewById(R.id.forgotUsername);

        String email = emailTextView.getText().toString();
        String username = usernameTextView.getText().toString();

        emailLayout = activity.findViewById(R.id.forgotTextInputLayoutEmail);
        // Blank or whitespace-only email gets invalid_email, and a non-matching email gets
        // incorrect_email. Each error returns early, so the username is checked only once the
        // email passes. The trimmed text is used only for these checks; the raw text is sent.
        if(TextUtils.isEmpty(email.trim())){
            emailLayout.setError(getString(R.string.invalid_email));
            return;
        }
        else if(!emailPattern.matcher(email).matches()){
            emailLayout.setError(getString(R.string.incorrect_email));
            return;
        }
        else{
            emailLayout.setError(null);
        }

        usernameLayout = activity.findViewById(R.id.forgotTextInputLayoutUsername);
        if(TextUtils.isEmpty(username.trim())){
            usernameLayout.setError(getString(R.string.invalid_username));
            return;
        }
        else{
            usernameLayout.setError(null);
        }

        if(progressHolder!=null)
            progressHolder.setVisibility(View.VISIBLE);

        String url = getString(R.string.newpassword_service_url);

        JSONObject params = new JSONObject();
        try {
            params.put("username",username);
            params.put("email",email);
        }catch (JSONException e){
            TextView statusTextView = activity.findViewById(R.id.forgot_password_textview2);
            statusTextView.setVisibility(View.VISIBLE);
        }
        JsonObjectRequest jsonObjectRequest =
                new JsonObjectRequest(Request.Method.POST, url, params,
                        new ForgotPasswordResponseListener(this),
                        new ForgotPasswordErrorListener(this));
        // The timeout is 60 000 ms, with one retry and Volley's default backoff multiplier.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(1000 * 60,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // This tag is what cancelAll(this) in onDestroy matches.
        jsonObjectRequest.setTag(this);
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Only gaining focus acts: it hides the status text and clears any field errors already set.
     */
    @Override
    public void onFocusChange(View v,boolean hasFocus){
        if(hasFocus) {
            TextView textView = getActivity().findViewById(R.id.forgot_password_textview2);
            textView.setVisibility(View.GONE);
            if (emailLayout != null) {
                emailLayout.setError(null);
            }
            if (usernameLayout != null) {
                usernameLayout.setError(null);
            }
        }
    }
}
