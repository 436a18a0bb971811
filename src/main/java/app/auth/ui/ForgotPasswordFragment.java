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

import c.l.b.a;
import c.l.b.c0;
import c.l.b.l0;
import c.l.b.m;

import com.google.android.material.textfield.TextInputLayout;
import com.mivinex.merlin.R;

import d.a.b.f_2;
import d.a.b.o;
import d.a.b.p;
import d.a.b.x.g_2;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPasswordFragment extends m implements View.OnClickListener,View.OnFocusChangeListener {
    public Context context;

    public p requestQueue;

    public Pattern emailPattern;

    public TextInputLayout emailLayout;
    public TextInputLayout usernameLayout;

    public FrameLayout progressHolder;

    public ForgotPasswordFragment() {
        // Required empty public constructor
    }

    @Override
    public void C0(boolean isVisibleToUser) {
        super.C0(isVisibleToUser);
        if (isVisibleToUser) {
            c0 fragmentManager = E;
            a transaction = new a(fragmentManager);
            transaction.j(this);
            transaction.b(new l0.a( 7, this));
            transaction.c();
            if (emailLayout != null) {
                emailLayout.setError(null);
            }
            if (usernameLayout != null) {
                usernameLayout.setError(null);
            }
        }
    }

    @Override
    public void j0() {
        P = true;
    }

    /** Its reset-code request carries this fragment as its tag: once it is gone, the reply is dropped. */
    @Override
    public void onDestroy() {
        requestQueue.b(this);
        super.onDestroy();
    }

    @Override
    public void O(Context context1) {
        super.O(context1);
        context = context1;
    }

    @Override
    public View U(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        emailPattern = Pattern.compile("^.+[@]{1}.+[\\.]{1}[^\\.]+$");
        requestQueue = c.r.a.y(inflater.getContext());
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_forgot_password, container, false);

        progressHolder = rootView.findViewById(R.id.progressBarHolder);
        progressHolder.setVisibility(View.GONE);
        EditText emailField = rootView.findViewById(R.id.forgotEmail);
        emailField.setOnFocusChangeListener(this);

        EditText usernameField = rootView.findViewById(R.id.forgotUsername);
        usernameField.setOnFocusChangeListener(this);

        ImageButton sendLinkButton = rootView.findViewById(R.id.send_link);
        sendLinkButton.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        Activity activity = l();
        TextView emailTextView = activity.findViewById(R.id.forgotEmail);
        TextView usernameTextView = activity.findViewById(R.id.forgotUsername);

        String email = emailTextView.getText().toString();
        String username = usernameTextView.getText().toString();

        emailLayout = activity.findViewById(R.id.forgotTextInputLayoutEmail);
        if(TextUtils.isEmpty(email.trim())){
            emailLayout.setError(G(R.string.invalid_email));
            return;
        }
        else if(!emailPattern.matcher(email).matches()){
            emailLayout.setError(G(R.string.incorrect_email));
            return;
        }
        else{
            emailLayout.setError(null);
        }

        usernameLayout = activity.findViewById(R.id.forgotTextInputLayoutUsername);
        if(TextUtils.isEmpty(username.trim())){
            usernameLayout.setError(G(R.string.invalid_username));
            return;
        }
        else{
            usernameLayout.setError(null);
        }

        if(progressHolder!=null)
            progressHolder.setVisibility(View.VISIBLE);

        String url = G(R.string.newpassword_service_url);

        JSONObject params = new JSONObject();
        try {
            params.put("username",username);
            params.put("email",email);
        }catch (JSONException e){
            TextView statusTextView = activity.findViewById(R.id.forgot_password_textview2);
            statusTextView.setVisibility(View.VISIBLE);
        }
        o jsonObjectRequest =
                new g_2(1, url, params,
                        new ForgotPasswordResponseListener(this),
                        new ForgotPasswordErrorListener(this));
        jsonObjectRequest.x = new f_2(1000 * 60,
                1,
                1.0F);
        jsonObjectRequest.setTag(this);
        requestQueue.a(jsonObjectRequest);
    }

    @Override
    public void onFocusChange(View v,boolean hasFocus){
        if(hasFocus) {
            TextView textView = l().findViewById(R.id.forgot_password_textview2);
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
