/*
 * Shows the terms page in a WebView and lets the user accept the terms before logging in. Without
 * extras it finishes at once. With the switch on, a tap on the login button sends the acceptance
 * to the server. On success the screen returns RESULT_OK with an intent carrying fromFacebook and,
 * only when both are non-empty, the username and password it was started with. An unchecked switch
 * or a failed request shows a toast and keeps the screen open.
 */
package it.obvatia.technews;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.Switch;
import android.widget.Toast;

import it.obvatia.technews.login.LoginActivity;

import unnamed.ApiClient;
import unnamed.AppUtils;
import unnamed.FormValidator;
import unnamed.PreferenceHelper;
import com.koushikdutta.async.future.FutureCallback;

public class SiteActivity extends AppCompatActivity {

    private Switch acceptSwitch;
    private Button loginButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_site);
        // With no extras there is nothing to pass back, so the screen closes without building the
        // form.
        if(getIntent().getExtras() == null) {
            finish();
        }else {
            Bundle extras = getIntent().getExtras();
            final boolean fromFacebook = extras.getBoolean("fromFacebook");
            final String username = extras.getString("username");
            final String password = extras.getString("password");
            if (getResources().getBoolean(R.bool.portrait_only)) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }

            acceptSwitch = (Switch) findViewById(R.id.checkAccetto);
            loginButton = (Button) findViewById(R.id.btnLogin);
            // Both branches pick the same color, the accent when AppUtils.isTechNews() is true and
            // indigo otherwise; only the setter differs, as setBackground needs API 16.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                loginButton.setBackground(FormValidator.createBackground(AppUtils.isTechNews() ? getResources().getColor(R.color.accent) : getResources().getColor(R.color.material_indigo)));
            else
                loginButton.setBackgroundDrawable(FormValidator.createBackground(!AppUtils.isTechNews() ? getResources().getColor(R.color.material_indigo) : getResources().getColor(R.color.accent)));
            WebView webView = (WebView) findViewById(R.id.webViewSite);
            // The single-column layout reflows the terms to the screen width.
            webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

            // The terms address comes from stored preferences.
            String termsLink = PreferenceHelper.getTermsUrl(this);

            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            webView.loadUrl(termsLink);
            loginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (acceptSwitch.isChecked()) {
                        ApiClient.acceptTerms(SiteActivity.this, new FutureCallback<Boolean>() {
                            @Override
                            public void onCompleted(Exception error, Boolean result) {
                                if (result) {
                                    Intent returnIntent = new Intent(SiteActivity.this, LoginActivity.class);
                                    // Credentials are forwarded only when both are present and
                                    // non-empty; otherwise the result carries just the
                                    // fromFacebook flag.
                                    if (username != null && !username.isEmpty() && password != null && !password.isEmpty()) {
                                        returnIntent.putExtra("username", username);
                                        returnIntent.putExtra("password", password);
                                    }
                                    returnIntent.putExtra("fromFacebook", fromFacebook);
                                    // The result goes back to the activity that started this one
                                    // for a result; LoginActivity is only the component named in
                                    // the intent.
                                    setResult(RESULT_OK, returnIntent);
                                    finish();
                                } else
                                    Toast.makeText(SiteActivity.this, getString(R.string.erroreServer), Toast.LENGTH_LONG).show();
                            }
                        });
                    } else
                        Toast.makeText(SiteActivity.this, getString(R.string.accettaTermini), Toast.LENGTH_LONG).show();
                }
            });
        }


    }
}
