/*
 * Runs the login screen: it validates username and password, then posts them as JSON through a
 * Volley queue, with LoginResponseListener and GenericErrorListener handling the reply. onAttach
 * first seeds any missing preference defaults. onCreateView then applies the saved theme, installs
 * a cookie store, builds the queue, wires the form and reads any shared Uris from the activity's
 * intent. A progress overlay is shown on submit and hidden through hideProgress, and onDestroy
 * cancels the tagged request; focus changes and becoming visible clear field errors.
 */
package app.auth.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDelegate;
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

import java.net.CookieHandler;
import java.net.CookieManager;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginFragment extends Fragment implements View.OnClickListener, View.OnFocusChangeListener {
    /**
     * Created anew in each onCreateView; attemptLogin adds to it and onDestroy cancels from it, so
     * both need onCreateView to have run.
     */
    public RequestQueue requestQueue;

    /**
     * Overlay found and hidden in onCreateView; attemptLogin shows it and hideProgress hides it.
     */
    public FrameLayout progressHolder;

    /**
     * Assigned only in attemptLogin, so both stay null until the first submit; setUserVisibleHint and
     * onFocusChange null-check them for that reason.
     */
    public TextInputLayout usernameLayout;
    public TextInputLayout passwordLayout;

    /**
     * Filled from the "ShareData" extra of the activity's intent; it is non-null only when Uris
     * were handed over, which triggers a prompt to log in.
     */
    public ArrayList<Uri> sharedUris;
    /**
     * Start as empty strings but take the intent's action and type in onCreateView, either of
     * which may be null.
     */
    public String action = "";
    public String mimeType = "";

    /**
     * Set in onAttach, which runs before onCreateView, so the toast there has a context.
     */
    public Context context;

    public LoginFragment() {
        // Required empty public constructor
    }

    /**
     * Becoming visible rebuilds the view by detaching and re-attaching this fragment in one
     * transaction built on its own manager, which runs onCreateView again, and clears field errors
     * left from a prior submit.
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
            if(usernameLayout != null) {
                usernameLayout.setError(null);
            }

            if(passwordLayout != null) {
                passwordLayout.setError(null);
            }
        }
    }

    @Override
    public void onClick(View view) {
        attemptLogin();
    }

    /**
     * Checks the fields in order and stops at the first failure, so at most one error shows; only
     * when both pass are the overlay shown and the request queued.
     */
    public void attemptLogin() {
        Activity activity = getActivity();
        // Views are looked up through the activity, so the login layout must be in its current
        // hierarchy.
        TextView usernameText = activity.findViewById(R.id.loginUsername);
        TextView passwordText = activity.findViewById(R.id.loginPassword);

        String username = usernameText.getText().toString();
        String password = passwordText.getText().toString();

        usernameLayout = activity.findViewById(R.id.loginTextInputLayoutUsername);

        if(TextUtils.isEmpty(username.trim())) {
            usernameLayout.setError(getString(R.string.invalid_username));
            return;
        } else {
            usernameLayout.setError(null);
        }

        passwordLayout = activity.findViewById(R.id.loginTextInputLayoutPassword);

        // Length counts untrimmed characters: "abc" fails, while six spaces plus "a" passes, since
        // it trims to "a" and is 7 long.
        if(TextUtils.isEmpty(password.trim()) || (password.length() < 7)) {
            passwordLayout.setError(getString(R.string.invalid_password));
            return;
        } else {
            passwordLayout.setError(null);
        }

        String servicePath = getString(R.string.login_service_url);

        JSONObject jsonBody = new JSONObject();

        try {
            jsonBody.put("username", username);
            jsonBody.put("password", password);
        } catch (JSONException e) {
            // On a JSON error the status view is shown, and the request below is still built and
            // sent.
            TextView textView = activity.findViewById(R.id.loginTextView2);
            textView.setVisibility(View.VISIBLE);
        }

        if (progressHolder != null) {
            progressHolder.bringToFront();
            progressHolder.setVisibility(View.VISIBLE);
        }

        // The response listener gets the entered username and password along with this fragment.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, servicePath, jsonBody,
                new LoginResponseListener(this, username, password), new GenericErrorListener(this));

        // A 60 s first timeout and one retry; with the default multiplier of 1 the retry waits
        // 60000 + 60000 × 1 = 120000 ms, so there are at most two attempts.
        DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(60000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        request.setRetryPolicy(retryPolicy);
        // Tagging with this fragment lets onDestroy cancel it through cancelAll.
        request.setTag(this);

        requestQueue.add(request);
    }

    /**
     * Does nothing if onCreateView has not yet set the overlay.
     */
    public void hideProgress() {
        if (progressHolder != null) {
            progressHolder.setVisibility(View.GONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Only the exact string "true" turns night mode on; a missing key reads as "" and turns it
        // off. The mode is set app-wide.
        if("true".equals(getActivity().getSharedPreferences(getString(R.string.user_pref_name), Context.MODE_PRIVATE).getString(
                "dark_theme", ""))) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        } else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }

        // Sets a new in-memory CookieManager as the process-wide default CookieHandler on every
        // view creation, replacing any earlier store and its cookies; HttpURLConnection stores and
        // sends cookies through it.
        CookieManager cookieManager = new CookieManager() ;
        CookieHandler.setDefault(cookieManager);

        requestQueue = Volley.newRequestQueue(inflater.getContext());
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_login, container, false);

        rootView.findViewById(R.id.loginUsername).setOnFocusChangeListener(this);
        EditText passwordField = rootView.findViewById(R.id.loginPassword);
        passwordField.setOnFocusChangeListener(this);

        Intent sharedIntent = getActivity().getIntent();

        if (sharedIntent != null) {
            // Unchecked cast: the extra is expected to hold an ArrayList of Uri.
            sharedUris = (ArrayList<Uri>) sharedIntent.getSerializableExtra("ShareData");
            if (sharedUris != null) {
                Toast.makeText(context, getString(R.string.please_login_to_upload), Toast.LENGTH_SHORT).show();
            }
            action = sharedIntent.getAction();
            mimeType = sharedIntent.getType();
        }


        passwordField.setOnEditorActionListener(new LoginEditorActionListener(this));

        progressHolder = rootView.findViewById(R.id.progressBarHolder);
        progressHolder.setVisibility(View.GONE);

        rootView.findViewById(R.id.loginImageButton).setOnClickListener(this);

        return rootView;
    }

    /**
     * Writes a default only for keys still missing, each in its own preference file: languageCode
     * "en", columnCode "date", frequencyCode and frequencySyncCode "no", username and password "",
     * and role the default_role string. Existing values are never overwritten, and apply writes
     * asynchronously.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        String languageCode = context.getSharedPreferences(getString(R.string.lang_pref_name), Context.MODE_PRIVATE)
                .getString("languageCode", null);
        String columnCode = context.getSharedPreferences(getString(R.string.col_pref_name), Context.MODE_PRIVATE)
                .getString("columnCode", null);
        String frequencyCode =  context.getSharedPreferences(getString(R.string.freq_pref_name), Context.MODE_PRIVATE)
                .getString("frequencyCode", null);
        String frequencySyncCode =  context.getSharedPreferences(getString(R.string.freq_sync_pref_name), Context.MODE_PRIVATE)
                .getString("frequencySyncCode", null);
        SharedPreferences usernamePrefs = context.getSharedPreferences(getString(R.string.username_pref), Context.MODE_PRIVATE);
        SharedPreferences rolePrefs = context.getSharedPreferences(getString(R.string.role_pref), Context.MODE_PRIVATE);
        SharedPreferences passwordPrefs = context.getSharedPreferences(getString(R.string.password_pref), Context.MODE_PRIVATE);

        String username = usernamePrefs.getString("username", null);
        String role = rolePrefs.getString("role", null);
        String password = passwordPrefs.getString("password", null);

        if (languageCode == null) {
            context.getSharedPreferences(getString(R.string.lang_pref_name), Context.MODE_PRIVATE).edit()
                    .putString("languageCode", "en").apply();
        }
        if (columnCode == null) {
            context.getSharedPreferences(getString(R.string.col_pref_name), Context.MODE_PRIVATE).edit()
                    .putString("columnCode", "date").apply();
        }
        if (frequencyCode == null) {
            context.getSharedPreferences(getString(R.string.freq_pref_name), Context.MODE_PRIVATE).edit()
                    .putString("frequencyCode", "no").apply();
        }
        if (frequencySyncCode == null) {
            context.getSharedPreferences(getString(R.string.freq_sync_pref_name), Context.MODE_PRIVATE).edit()
                    .putString("frequencySyncCode", "no").apply();
        }
        if (username == null) {
            context.getSharedPreferences(getString(R.string.username_pref), Context.MODE_PRIVATE).edit()
                    .putString("username", "").apply();
        }
        if (role == null) {
            context.getSharedPreferences(getString(R.string.role_pref), Context.MODE_PRIVATE).edit()
                    .putString("role", getString(R.string.default_role)).apply();
        }
        if (password == null) {
            context.getSharedPreferences(getString(R.string.password_pref), Context.MODE_PRIVATE).edit()
                    .putString("password", "").apply();
        }
    }

    @Override
    public void onStop() {
        // Only defers to the superclass.
        super.onStop();
    }

    /** Its login request carries this fragment as its tag: once it is gone, the reply is dropped. */
    @Override
    public void onDestroy() {
        requestQueue.cancelAll(this);
        super.onDestroy();
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // Gaining focus hides the login status text and clears both field errors; losing focus
        // does nothing.
        if(hasFocus) {
            TextView statusTextView = getActivity().findViewById(R.id.loginTextView2);
            statusTextView.setVisibility(View.GONE);

            // Clear error
            if(usernameLayout != null) {
                usernameLayout.setError(null);
            }

            if(passwordLayout != null) {
                passwordLayout.setError(null);
            }
        }
    }
}
