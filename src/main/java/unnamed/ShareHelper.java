package unnamed;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import it.obvatia.technews.R;

/**
 * Shares a text, and optionally an image, through the system chooser.
 */
public class ShareHelper {
    /**
     * Sends the text with ACTION_SEND. A non-null image is written to the cache as a JPEG and
     * attached as the stream through the app's FileProvider; if it cannot be written, only the
     * text is shared.
     */
    public static void share(Context ctx, String text, Bitmap image) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        if (image != null) {
            File file = new File(ctx.getCacheDir(), "shared_image.jpg");
            try {
                FileOutputStream out = new FileOutputStream(file);
                try {
                    image.compress(Bitmap.CompressFormat.JPEG, 90, out);
                } finally {
                    out.close();
                }
                intent.setType("image/jpeg");
                intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(ctx, "it.obvatia.technews.fileprovider", file));
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        ctx.startActivity(Intent.createChooser(intent, ctx.getString(R.string.ui_share_with)));
    }
}
