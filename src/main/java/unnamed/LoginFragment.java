package unnamed;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.koushikdutta.async.future.FutureCallback;

import it.obvatia.technews.R;
import it.obvatia.technews.SiteActivity;
import it.obvatia.technews.login.RegistrationActivity;

/**
 * Login form of LoginActivity. A successful login returns RESULT_OK to the activity's caller.
 * When the server wants the terms accepted first, SiteActivity shows them; a new account is made
 * in RegistrationActivity. Both hand the credentials back, and the login is then completed with
 * them.
 */
public class LoginFragment extends Fragment {
    private static final int REQUEST_TERMS = 1;
    private static final int REQUEST_REGISTRATION = 2;

    private EditText usernameField;
    private EditText passwordField;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // LoginActivity leaves Up to this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login, container, false);
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null)
            actionBar.setDisplayHomeAsUpEnabled(true);
        usernameField = (EditText) view.findViewById(R.id.login_username);
        passwordField = (EditText) view.findViewById(R.id.login_password);
        view.findViewById(R.id.login_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login(usernameField.getText().toString(), passwordField.getText().toString());
            }
        });
        view.findViewById(R.id.login_register_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(getActivity(), RegistrationActivity.class), REQUEST_REGISTRATION);
            }
        });
        return view;
    }

    /**
     * Logs in. Success closes the activity with RESULT_OK; a user who has not accepted the terms
     * goes to SiteActivity with the credentials; any other failure shows the error's message.
     */
    private void login(final String username, final String password) {
        final Activity activity = getActivity();
        final ProgressDialog dialog = ProgressDialogHelper.show(activity);
        ApiClient.login(activity, username, password, new FutureCallback<Boolean>() {
            @Override
            public void onCompleted(Exception error, Boolean result) {
                dialog.dismiss();
                if (result != null && result) {
                    activity.setResult(Activity.RESULT_OK);
                    activity.finish();
                } else if (error != null && ApiClient.TERMS_REQUIRED.equals(error.getMessage())) {
                    Intent intent = new Intent(activity, SiteActivity.class);
                    intent.putExtra("username", username);
                    intent.putExtra("password", password);
                    intent.putExtra("fromFacebook", false);
                    startActivityForResult(intent, REQUEST_TERMS);
                } else {
                    String message = error != null && error.getMessage() != null ? error.getMessage()
                            : activity.getString(R.string.ui_login_error);
                    Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * SiteActivity and RegistrationActivity return the credentials with RESULT_OK; the login is
     * completed with them.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if ((requestCode == REQUEST_TERMS || requestCode == REQUEST_REGISTRATION)
                && resultCode == Activity.RESULT_OK && data != null) {
            login(data.getStringExtra("username"), data.getStringExtra("password"));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            getActivity().finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
