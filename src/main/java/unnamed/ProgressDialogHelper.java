package unnamed;

import android.app.ProgressDialog;
import android.content.Context;

import it.obvatia.technews.R;

/**
 * Shows the blocking "please wait" dialog used while the app waits for the server.
 */
public class ProgressDialogHelper {
    /**
     * Shows an indeterminate dialog that the user cannot cancel; the caller dismisses it.
     */
    public static ProgressDialog show(Context ctx) {
        ProgressDialog dialog = new ProgressDialog(ctx);
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        dialog.setMessage(ctx.getString(R.string.ui_loading));
        dialog.show();
        return dialog;
    }
}
