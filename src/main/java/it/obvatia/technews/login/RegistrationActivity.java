/*
 * Collects sign-up details, registers the user, then logs in straight away with the same e-mail
 * and password. initViews binds the form and wires three listeners: the terms link opens a
 * browser, the birth-date field opens a date picker, and submit runs the chain. That chain is
 * terms check, FormValidator, date parse, ApiClient.register, then ApiClient.login. onCreate must
 * set the content view and the context field before calling initViews, because the listeners use
 * both. A successful login ends the activity with RESULT_OK and a result intent aimed at
 * LoginActivity that carries the credentials.
 */
package it.obvatia.technews.login;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.util.Pair;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.login.LoginManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import it.obvatia.technews.R;
import unnamed.ApiClient;
import unnamed.AppUtils;
import unnamed.FormValidator;
import unnamed.ProgressDialogHelper;
import com.koushikdutta.async.future.FutureCallback;

public class RegistrationActivity extends AppCompatActivity {
    /**
     * Set to this activity in onCreate before initViews runs; the callbacks pass it to
     * ProgressDialogHelper and ApiClient.
     */
    Context context;
    ActionBar actionBar;
    View rootView;
    EditText firstNameField;
    EditText lastNameField;
    EditText birthDateField;
    RadioGroup genderGroup;
    EditText emailField;
    EditText passwordField;
    EditText confirmPasswordField;
    Switch termsSwitch;
    TextView termsLink;
    RadioButton maleRadio;
    RadioButton femaleRadio;
    Button submitButton;
    private DatePickerDialog datePickerDialog;
    /**
     * Filled by the submit handler just before registering: "m" for the male button, "f"
     * otherwise.
     */
    String gender = "";
    /**
     * Formats picked dates, and the submit handler parses with the same dd/MM/yyyy pattern, so a
     * picked date round-trips; for example, 5 March 1990 becomes "05/03/1990".
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());

    /**
     * Must run after setContentView, since every findViewById here looks up the registration
     * layout; it also builds the date picker and attaches all the form listeners.
     */
    private void initViews() {
        firstNameField = (EditText) findViewById(R.id.firstNameField);
        lastNameField = (EditText) findViewById(R.id.lastNameField);
        birthDateField = (EditText) findViewById(R.id.birthField);
        genderGroup = (RadioGroup) findViewById(R.id.genderGroup);
        emailField = (EditText) findViewById(R.id.emailField);
        passwordField = (EditText) findViewById(R.id.passwordField);
        confirmPasswordField = (EditText) findViewById(R.id.passwordConfirmField);
        termsSwitch = (Switch) findViewById(R.id.termsSwitch);
        termsLink = (TextView) findViewById(R.id.termsLink);
        // ORs the underline flag into the existing paint flags, so the terms text is underlined
        // and its other flags are kept.
        termsLink.setPaintFlags(termsLink.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        termsLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("aaa", "clicked");
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.url_termini_condizioni)));
                startActivity(browserIntent);
            }
        });
        maleRadio = (RadioButton) findViewById(R.id.maleButton);
        femaleRadio = (RadioButton) findViewById(R.id.femaleButton);
        submitButton = (Button) findViewById(R.id.submitButton);
        // setBackground exists only from Jelly Bean on; older devices get the same accent-coloured
        // drawable through setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            submitButton.setBackground(FormValidator.createBackground(getResources().getColor(AppUtils.isTechNews() ? R.color.colorTechNewsAccent :
                    R.color.colorMeatAccent)));
        } else {
            submitButton.setBackgroundDrawable(FormValidator.createBackground(getResources().getColor(AppUtils.isTechNews() ? R.color.colorTechNewsAccent :
                    R.color.colorMeatAccent)));
        }
        getSharedPreferences("user", MODE_PRIVATE);
        Calendar calendar = Calendar.getInstance();
        // The picker opens on today's date, read once here; a chosen date replaces the field text.
        datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {

                Calendar newDate = Calendar.getInstance();
                // DatePicker months are zero-based like Calendar's, so the value passes straight
                // through: March arrives as 2 and is formatted as 03.
                newDate.set(year, month, day);
                birthDateField.setText(Html.fromHtml(dateFormat.format(newDate.getTime())));

            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        birthDateField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                datePickerDialog.show();
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Terms acceptance is checked first; when the switch is off, only the toast shows
                // and no field is validated.
                if (!termsSwitch.isChecked()) {
                    Toast.makeText(getApplicationContext(), getString(R.string.caption_termini_condizioni), Toast.LENGTH_SHORT).show();
                } else if (FormValidator.validateFields(getApplicationContext(), firstNameField, lastNameField, birthDateField, genderGroup, emailField,
                        passwordField, confirmPasswordField)) {
                    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
                    try {
                        // Parsing uses the default time zone, so the millis sent are local
                        // midnight of the chosen day.
                        long birthDateMillis = sdf.parse(birthDateField.getText().toString()).getTime();
                        // Any checked id other than the male button's, including none (-1), yields
                        // "f".
                        if (genderGroup.getCheckedRadioButtonId() == R.id.maleButton) {
                            gender = "m";
                        } else {
                            gender = "f";
                        }
                        // This dialog stays up until the register callback dismisses it, on
                        // success or failure alike.
                        final ProgressDialog progressDialog = ProgressDialogHelper.show(context);
                        // the e-mail is sent both as username and as e-mail address
                        ApiClient.register(context, emailField.getText().toString(), emailField.getText().toString(),
                                passwordField.getText().toString(),
                                firstNameField.getText().toString(), lastNameField.getText().toString(), gender, birthDateMillis,
                                termsSwitch.isChecked(),
                                new FutureCallback<Pair<Boolean, String>>() {
                                    @Override
                                    public void onCompleted(Exception error, Pair<Boolean, String> result) {
                                        progressDialog.dismiss();
                                        // A null result or a false first element counts as
                                        // failure; the message in second is shown when present,
                                        // else the generic registration error string.
                                        if (result == null || !result.first) {
                                            Toast.makeText(getApplicationContext(), result != null && result.second != null ? result.second : getString(R.string.caption_errore_registrazione), Toast.LENGTH_SHORT).show();
                                        } else {
                                            // After registering, logs in at once, reading the
                                            // e-mail and password fields again at this point.
                                            final ProgressDialog dialog = ProgressDialogHelper.show(context);
                                            ApiClient.login(context, emailField.getText().toString(),
                                                    passwordField.getText().toString(), new FutureCallback<Boolean>() {
                                                        @Override
                                                        public void onCompleted(Exception error, Boolean result) {
                                                            dialog.dismiss();
                                                            // Only a successful login closes the screen; on a
                                                            // false result the dialog closes and the form stays
                                                            // open.
                                                            if (result) {
                                                                Intent returnIntent = new Intent(RegistrationActivity.this, LoginActivity.class);
                                                                // Credentials go into the result only when both
                                                                // fields are non-empty, and fromFacebook is always
                                                                // false on this path.
                                                                if (!emailField.getText().toString().isEmpty() && !passwordField.getText().toString().isEmpty()) {
                                                                    returnIntent.putExtra("username", emailField.getText().toString());
                                                                    returnIntent.putExtra("password", passwordField.getText().toString());
                                                                }
                                                                returnIntent.putExtra("fromFacebook", false);
                                                                setResult(RESULT_OK, returnIntent);
                                                                finish();
                                                                overridePendingTransition(R.anim.enter_up, android.R.anim.fade_out);
                                                            }
                                                        }
                                                    });

                                        }
                                    }
                                });

                    } catch (ParseException e) {
                        // Text that cannot be parsed is only logged: no request is made and no
                        // message is shown.
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Closes the keyboard before finishing, so the exit animation plays without it.
        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        finish();
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.fade_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = View.inflate(this, R.layout.fragment_registration, null);
        actionBar = getSupportActionBar();
        // Up navigation and the custom action bar layout are set only when the theme supplies an
        // action bar.
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setCustomView(R.layout.actionbar_layout);
        }
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.fragment_registration);
        // The logo is tinted with the accent colour only when AppUtils.isTechNews() is true.
        if (AppUtils.isTechNews()) {
            ((ImageView) findViewById(R.id.logoImg)).setColorFilter(getResources().getColor(R.color.colorTechNewsAccent),
                    PorterDuff.Mode.SRC_ATOP);
        }
        // The layout's own back button is hidden, so action-bar Up and the system back key are the
        // ways out, and both reach onBackPressed.
        findViewById(R.id.indietroButton).setVisibility(View.GONE);
        context = this;
        initViews();
        // Signs out of Facebook on each creation, as LoginActivity does.
        LoginManager.getInstance().logOut();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up behaves exactly like back: keyboard hidden, then finish with the slide
                // animation.
                onBackPressed();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        com.facebook.appevents.AppEventsLogger.activateApp(this, getString(R.string.analytics_registration));
    }
}
