/*
 * Image button whose icon reflects a mute state.
 */
package tv.melsadex.sdk.adContainer.layout.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

import unnamed.ResourceUtils;

public class MuteButton extends ImageButton {

    private boolean muted = false;

    public MuteButton(Context context) {
        this(context, null);
    }

    public MuteButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The mute or unmute drawable is looked up by name at runtime.
     */
    public void setMuted( boolean muted ) {
        this.muted = muted;

        if( this.muted ) {
            setImageResource( ResourceUtils.getIdentifier(getContext(), "drawable", "ic_melsadex_sdk_mute") );
        } else {
            setImageResource( ResourceUtils.getIdentifier(getContext(), "drawable", "ic_melsadex_sdk_unmute") );
        }
    }
}
