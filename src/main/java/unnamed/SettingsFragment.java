/*
 * A fragment that ties one Switch to a stored boolean. onCreateView reads the saved value into the
 * switch and writes each change back. The options-menu request in onCreate is what lets
 * onOptionsItemSelected close the host activity when Up is pressed.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;

import it.obvatia.technews.R;

/**
 * Settings screen: the push notifications switch, kept in the "login" preferences as "attivo"
 * (on when never set), which GcmIntentService reads before showing a notification.
 */
public class SettingsFragment extends Fragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // SettingsActivity leaves Up to this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        // The cast needs an AppCompatActivity host. With a theme that has no action bar, this is
        // null, so the Up arrow is only turned on when a bar exists.
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null)
            actionBar.setDisplayHomeAsUpEnabled(true);
        final SharedPreferences prefs = getActivity().getSharedPreferences("login", Context.MODE_PRIVATE);
        Switch pushSwitch = (Switch) view.findViewById(R.id.settings_push_switch);
        pushSwitch.setChecked(prefs.getBoolean("attivo", true));
        // The listener is attached after setChecked, so loading the stored value does not trigger
        // a write of that same value.
        pushSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // apply() returns at once and saves in the background, so flipping the switch does
                // not block the main thread.
                prefs.edit().putBoolean("attivo", isChecked).apply();
            }
        });
        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up closes the activity instead of opening a parent screen, which returns to whatever
            // screen started it.
            getActivity().finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
