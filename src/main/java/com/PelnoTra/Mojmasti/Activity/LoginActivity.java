/*
 * Signs the user in with a Google account, registers that account with the backend, and stores the
 * returned profile locally. onCreate wires the gender toggle and the sign-in button and builds the
 * GoogleSignInClient. The button opens the Google sign-in screen, and onActivityResult turns the
 * chosen account into a LoginRequest POST carrying the display name, the selected gender and the
 * account id. LoginResponseListener saves the returned id, name, gender and mobile into the
 * "myPref" preferences and opens the next screen chosen by the "name" extra this activity was
 * started with. The progress dialog is shown just before the request is queued and is dismissed by
 * whichever listener Volley calls.
 */
package com.PelnoTra.Mojmasti.Activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.ads2.BannerAdHelper;
import app.network.ApiClient;
import app.network.RequestQueueProvider;

import androidx.appcompat.app.AppCompatActivity;

import com.PelnoTra.Mojmasti.R;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {

    public SharedPreferences preferences;
    public String deviceId;
    public GoogleSignInClient signInClient;
    public SignInButton signInButton;
    public ProgressDialog pDialog;
    /**
     * Request code that onActivityResult matches to recognise the result of the Google sign-in
     * screen started by SignInClickListener.
     */
    public int RC_SIGN_IN = 101;
    /**
     * Copied from the "name" extra; the value "profile" sends a successful login to
     * ProfileActivity, and any other value sends it to UploadActivity.
     */
    public String source;
    /**
     * Parsed from the "path" extra when present, and passed on as the "file" extra only on the
     * UploadActivity route.
     */
    public Uri path;
    /**
     * Starts as "Male" and is changed by the two gender listeners. It is read when
     * onActivityResult builds the request, so the selection at the moment sign-in completes is
     * what is sent.
     */
    public String gender = "Male";

    public TextView tvMale, tvFemale;

    /**
     * Handles the registration reply: saves the profile and moves on when the reply succeeds, and
     * shows a toast otherwise.
     */
    public class LoginResponseListener implements Response.Listener<String> {
        @Override
        public void onResponse(String response) {
            // Dismissed first, so the non-cancelable dialog is closed on every outcome, including
            // a JSON parse failure.
            pDialog.dismiss();
            try {
                final JSONObject object = new JSONObject(response);
                // The status is compared as the string "1"; any other value only shows the toast
                // and leaves the user on this screen.
                if (object.getString("status").equals("1")) {
                    final JSONObject data = new JSONObject(response).getJSONObject("data");
                    final String strId = data.getString("id");
                    final String strName = data.getString("name");
                    final String strGender = data.getString("gender");
                    final String strMobile = data.getString("mobile");
                    // apply() writes to disk asynchronously, but the in-memory values are updated
                    // at once, so the next activity reading "myPref" already sees the new user_id.
                    final SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("user_id", strId);
                    editor.putString("name", strName);
                    editor.putString("gender", strGender);
                    editor.putString("mobile", strMobile);
                    editor.apply();
                    Intent i = null;
                    if (source.equals("profile")) {
                        i = new Intent(LoginActivity.this, ProfileActivity.class);
                        // ProfileActivity compares this id with the stored user_id, which was just
                        // written, so it shows the user's own profile.
                        i.putExtra("profile_id", strId);
                    } else {
                        i = new Intent(LoginActivity.this, UploadActivity.class);
                        if (path != null) {
                            i.putExtra("file", path.toString());
                        }
                    }
                    startActivity(i);
                    // Removes the login screen from the back stack, so Back from the next screen
                    // does not return here.
                    finish();
                } else {
                    Toast.makeText(LoginActivity.this, "Login failed, please try after some times", Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                // A malformed reply is only logged; no navigation happens and nothing is saved.
                Log.e(logTag, e.toString());
            }
        }
    }

    /**
     * Reports a failed registration request, telling a network failure (NetworkError) apart from
     * every other Volley error.
     */
    public class AuthErrorListener implements Response.ErrorListener {
        @Override
        public void onErrorResponse(final VolleyError error) {
            error.printStackTrace();
            pDialog.dismiss();
            if (error instanceof NetworkError) {
                Toast.makeText(LoginActivity.this, getString(R.string.network_auth_check), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(LoginActivity.this, getString(R.string.auth_failed), Toast.LENGTH_SHORT).show();
            }
        }
    }

    public String logTag = "_Login_activity_";

    /**
     * POST request whose form body comes from getParams. The Google account id is stored in
     * facebookId and sent under the "facebook_id" key.
     */
    public class LoginRequest extends StringRequest {
        public String name, facebookId, gender;

        public LoginRequest(final int requestMethod, final String url,
                            final Response.Listener<String> listener,
                            final Response.ErrorListener errorListener,
                            String name, String gender, String fbId) {
            super(requestMethod, url, listener, errorListener);
            this.name = name;
            this.gender = gender;
            this.facebookId = fbId;
        }

        @Override
        public Map<String, String> getParams() {
            // Volley calls this when it builds the body, so deviceId and the "main_lang"
            // preference are read at send time, not at construction.
            final Map<String, String> params = new HashMap<String, String>();
            params.put("app_id", getString(R.string.app_id));
            params.put("keyword", ApiClient.signatureHash);
            params.put("name", name);
            params.put("gender", gender);
            params.put("facebook_id", facebookId);
            // The value is the ANDROID_ID read in onCreate; the key is sent as spelled.
            params.put("device_tokan", deviceId);
            // Falls back to an empty string when no main language has been saved.
            params.put("languages", preferences.getString("main_lang", ""));
            params.put("device_type", "android");
            try{
                params.put("locale", Locale.getDefault().getLanguage());
            }catch(Exception e){
                e.printStackTrace();
            }
            return params;
        }
    }

    public class FemaleClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Marks Female as selected: white text on orange for Female, and black text on a
            // transparent background for Male.
            LoginActivity.this.gender = "Female";
            tvFemale.setTextColor(getResources().getColor(R.color.white));
            tvMale.setTextColor(getResources().getColor(android.R.color.black));
            tvFemale.setBackgroundColor(getResources().getColor(R.color.orange));
            tvMale.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        }
    }

    public class MaleClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Mirror of FemaleClickListener: selects Male and restores the unselected look on
            // Female.
            LoginActivity.this.gender = "Male";
            tvMale.setTextColor(getResources().getColor(R.color.white));
            tvFemale.setTextColor(getResources().getColor(android.R.color.black));
            tvMale.setBackgroundColor(getResources().getColor(R.color.orange));
            tvFemale.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        }
    }

    public class SignInClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Intent signInIntent = signInClient.getSignInIntent();
            // The result comes back through onActivityResult with RC_SIGN_IN as the request code.
            startActivityForResult(signInIntent, RC_SIGN_IN);
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        BannerAdHelper bannerAdHelper = new BannerAdHelper();
        LinearLayout bannerLayout = (LinearLayout) findViewById(R.id.banner_container);
        // Fills the banner container at the top of the layout with an ad through the shared
        // helper.
        bannerAdHelper.showBanner(this, bannerLayout, 1);

        final EditText etName = (EditText) findViewById(R.id.et_name);
        tvMale = (TextView) findViewById(R.id.tv_male);
        tvFemale = (TextView) findViewById(R.id.tv_female);
        final RelativeLayout rlName = (RelativeLayout) findViewById(R.id.rl_name);
        final RelativeLayout rlGender = (RelativeLayout) findViewById(R.id.rl_gender);
        signInButton = (SignInButton) findViewById(R.id.sign_in_button);

        pDialog = new ProgressDialog(this);
        // Not cancelable, so the user cannot dismiss it while the request is running; only the two
        // Volley listeners close it.
        pDialog.setCancelable(false);
        pDialog.setMessage(getString(R.string.authenticating));

        // Read before any click can happen, because LoginResponseListener depends on it after the
        // reply.
        source = getIntent().getStringExtra("name");
        String pathExtra = getIntent().getStringExtra("path");
        if (pathExtra != null) {
            path = Uri.parse(pathExtra);
        }

        preferences = getSharedPreferences("myPref", MODE_PRIVATE);

        // The returned value is not kept.
        preferences.getString("user_id", "");
        // Per-device identifier, sent as the device token with every registration.
        deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        final String[] langArray = getResources().getStringArray(R.array.lang_array);

        signInButton.setSize(SignInButton.SIZE_STANDARD);

        tvFemale.setOnClickListener(new FemaleClickListener());
        tvMale.setOnClickListener(new MaleClickListener());
        signInButton.setOnClickListener(new SignInClickListener());

        // The default sign-in scopes plus email; onActivityResult uses the account's display name
        // and id.
        final GoogleSignInOptions signInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();
        signInClient = GoogleSignIn.getClient(this, signInOptions);

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_SIGN_IN) {
            // getResult throws ApiException when sign-in failed or was cancelled. That case is
            // only logged below: no request is sent and the dialog is never shown.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                GoogleSignInAccount account = task.getResult(ApiException.class);
                String personName = account.getDisplayName();
                String gmailId = null;
                // gmailId stays null when the account has no id.
                if(account.getId() != null) {
                    gmailId = account.getId();
                }
                String displayName = account.getDisplayName();
                final Response.Listener<String> listener = new LoginResponseListener();
                final Response.ErrorListener errorListener = new AuthErrorListener();
                final Request<String> request = new LoginRequest(Request.Method.POST, ApiClient.registerUrl, listener, errorListener, displayName, gender, gmailId);
                // Timeout of 8000 ms with one retry. With a backoff multiplier of 1.0, the retry's
                // timeout grows to 8000 + 8000 × 1.0 = 16000 ms.
                request.setRetryPolicy(new DefaultRetryPolicy(8000, 1, 1.0f));
                pDialog.show();
                // Queued on the app-wide queue. The reply arrives on the main thread, where the
                // listeners touch views and the dialog.
                RequestQueueProvider.getInstance(LoginActivity.this).getRequestQueue().add(request);

            } catch (ApiException e) {
                Log.w(logTag, "signInResult:failed code=" + e.getStatusCode());
            }
        }
    }


}
