package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import it.obvatia.technews.R;

/**
 * Button backgrounds built from a colour, and the checks of the registration form.
 */
public class FormValidator {
    /** Corner radius of the button backgrounds, in dp. */
    private static final float CORNER_RADIUS_DP = 4;
    /** Passwords shorter than this are refused. */
    private static final int MIN_PASSWORD_LENGTH = 6;

    /**
     * A rounded rectangle filled with the colour.
     */
    public static Drawable createBackground(int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(CORNER_RADIUS_DP * Resources.getSystem().getDisplayMetrics().density);
        drawable.setColor(color);
        return drawable;
    }

    /**
     * A rounded rectangle filled with a colour given as "#RRGGBB" or "#AARRGGBB".
     */
    public static Drawable createBackground(String colorHex, Context ctx) {
        return createBackground(Color.parseColor(colorHex));
    }

    /**
     * The colour slightly darkened (each channel at 90%), alpha kept.
     */
    public static int adjustColor(int color) {
        return Color.argb(Color.alpha(color), (int) (Color.red(color) * 0.9f),
                (int) (Color.green(color) * 0.9f), (int) (Color.blue(color) * 0.9f));
    }

    /**
     * Checks every field of the registration form, puts an error message on each field that is
     * empty or wrong and clears it on the others. The birth date must read as dd/MM/yyyy, the
     * e-mail must look like an address, the password needs at least 6 characters and the same
     * text in the confirmation, and a gender must be chosen. Returns true when all are right.
     */
    public static boolean validateFields(Context ctx, EditText firstName, EditText lastName, EditText birthDate,
                                         RadioGroup gender, EditText email, EditText password, EditText passwordConfirm) {
        boolean valid = true;
        valid &= check(firstName, isEmpty(firstName) ? ctx.getString(R.string.ui_error_required) : null);
        valid &= check(lastName, isEmpty(lastName) ? ctx.getString(R.string.ui_error_required) : null);
        valid &= check(birthDate, isEmpty(birthDate) ? ctx.getString(R.string.ui_error_required)
                : !isDate(text(birthDate)) ? ctx.getString(R.string.ui_error_birth_date) : null);
        valid &= checkGender(gender, gender.getCheckedRadioButtonId() == View.NO_ID ? ctx.getString(R.string.ui_error_gender) : null);
        valid &= check(email, isEmpty(email) ? ctx.getString(R.string.ui_error_required)
                : !Patterns.EMAIL_ADDRESS.matcher(text(email)).matches() ? ctx.getString(R.string.ui_error_email) : null);
        valid &= check(password, isEmpty(password) ? ctx.getString(R.string.ui_error_required)
                : password.getText().length() < MIN_PASSWORD_LENGTH ? ctx.getString(R.string.ui_error_password_length) : null);
        valid &= check(passwordConfirm, isEmpty(passwordConfirm) ? ctx.getString(R.string.ui_error_required)
                : !password.getText().toString().equals(passwordConfirm.getText().toString())
                ? ctx.getString(R.string.ui_error_password_match) : null);
        return valid;
    }

    private static String text(EditText field) {
        return field.getText().toString().trim();
    }

    private static boolean isEmpty(EditText field) {
        return text(field).isEmpty();
    }

    /** Same pattern as RegistrationActivity's parser, but strict, so 31/02 is refused. */
    private static boolean isDate(String value) {
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        format.setLenient(false);
        try {
            format.parse(value);
            return true;
        } catch (ParseException e) {
            return false;
        }
    }

    /** Shows the error (or clears it when null); true when there is none. */
    private static boolean check(EditText field, String error) {
        field.setError(error);
        return error == null;
    }

    /** A RadioGroup has no error of its own, so the message goes on its last radio button. */
    private static boolean checkGender(RadioGroup group, String error) {
        RadioButton last = null;
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof RadioButton) {
                ((RadioButton) child).setError(null);
                last = (RadioButton) child;
            }
        }
        if (last != null) {
            last.setError(error);
        }
        return error == null;
    }
}
