/*
 * Takes a user name and password and posts them with StringConstants.LANG_CODE to the portal's
 * login call. On a successful reply it saves the token under "TOKEN" and replaces itself with
 * MainActivity. The register and forgot-password links build a language-specific portal URL and
 * pass it to WebActivity in the "url" extra. The login button is disabled while a request is
 * running and either callback enables it again, so one user can have only one login in flight at a
 * time.
 */
package com.android.spillcenter;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.spillcenter.POJOs.NetworkPOJOs.UserLogin;
import com.android.spillcenter.network.NetworkInterface;
import com.android.spillcenter.util.SharedPref;
import com.android.spillcenter.util.StringConstants;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Locale;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Launcher screen. Logs the user in, stores the returned token under "TOKEN" and opens
 * MainActivity; the register and forgot-password links open the portal pages in WebActivity.
 */
public class LoginActivity extends AppCompatActivity {

    private EditText mUserName;
    private EditText mPassword;
    /**
     * Kept as a field so both callbacks can turn it back on.
     */
    private Button mLoginButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        mUserName   =   (EditText) findViewById(R.id.user_name);
        mPassword   =   (EditText) findViewById(R.id.password);
        mLoginButton =  (Button) findViewById(R.id.login_button);
        TextView register       = (TextView) findViewById(R.id.register_link);
        TextView forgotPassword = (TextView) findViewById(R.id.forgot_password_link);

        mLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the user name is trimmed; the password is sent exactly as typed, so leading
                // or trailing spaces count as part of it.
                String name = mUserName.getText().toString().trim();
                String pwd  = mPassword.getText().toString();
                // Both fields are required; nothing is sent while one is empty.
                if (name.isEmpty() || pwd.isEmpty()) {
                    Toast.makeText(LoginActivity.this, R.string.login_empty_fields, Toast.LENGTH_LONG).show();
                    return;
                }
                loginUser(name, pwd);
            }
        });

        register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openWebPage(StringConstants.REGISTER_URL);
            }
        });

        forgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openWebPage(StringConstants.FORGOT_PASSWORD_URL);
            }
        });
    }

    private void openWebPage(String path) {
        // $lang becomes the device language code (for example "en"); BASE_API is then prepended.
        String url = StringConstants.BASE_API + path.replace("$lang", Locale.getDefault().getLanguage());
        Intent intent = new Intent(this, WebActivity.class);
        intent.putExtra("url", url);
        startActivity(intent);
    }

    private void loginUser(String name, String pwd) {
        // A fresh Gson and Retrofit are built on each attempt, as in the other screens; the reply
        // comes back as a raw ResponseBody and is parsed by hand below.
        Gson gson = new GsonBuilder()
                .setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ")
                .create();

        //set up interface
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(StringConstants.BASE_API)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();
        NetworkInterface networkInterface = retrofit.create(NetworkInterface.class);

        Call<ResponseBody> call = networkInterface.loginUser(new UserLogin(name, pwd, StringConstants.LANG_CODE));
        // Disabled after the call is built and just before enqueue, and both callbacks re-enable
        // it first, so no outcome leaves it off.
        mLoginButton.setEnabled(false);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                mLoginButton.setEnabled(true);
                // Fallback text, used when the body is null or not JSON, or when the reply has no
                // "error" field.
                String message = getString(R.string.login_failed);
                try {
                    // {"success":true,"token":".."} logs in; otherwise the server's "error" text
                    // is shown.
                    JSONObject object = new JSONObject(response.body().string());
                    if (object.optBoolean("success") && object.has("token")) {
                        // Written before MainActivity starts so its screens can read the token
                        // from SharedPref.
                        SharedPref.write("TOKEN", object.getString("token"));
                        startActivity(new Intent(LoginActivity.this, MainActivity.class));
                        // Finishing takes the login screen off the back stack, so Back from
                        // MainActivity does not return here.
                        finish();
                        return;
                    }
                    // For example {"success":false,"error":"Wrong password"} shows that text,
                    // while {"success":true} with no token falls through to here and shows the
                    // fallback.
                    message = object.optString("error", message);
                } catch (Exception e) {
                }
                Toast.makeText(LoginActivity.this, message, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                mLoginButton.setEnabled(true);
                // Transport failures such as no connection or a timeout get the generic network
                // text, because there is no server message to show.
                Toast.makeText(LoginActivity.this, R.string.network_error, Toast.LENGTH_LONG).show();
            }
        });
    }
}
