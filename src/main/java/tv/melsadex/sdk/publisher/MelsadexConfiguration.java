package tv.melsadex.sdk.publisher;

import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.ViewGroup;

/**
 * Configuration object to set Melsadex ad.
 */
public class MelsadexConfiguration implements Parcelable {

    public static final Creator CREATOR = new Creator() {
        @Override
        public MelsadexConfiguration createFromParcel(Parcel source) {
            return new MelsadexConfiguration(source);
        }

        @Override
        public MelsadexConfiguration[] newArray(int size) {
            return new MelsadexConfiguration[size];
        }
    };
    /**
     * Drawable for the in-app browser's action bar; null keeps the layout's own.
     */
    public Drawable actionBarBackground;
    public boolean autoStart;
    public ViewGroup container;
    /**
     * Screen transitions of the browser and fullscreen activities: 1 slides sideways, 2 fades
     * (fullscreen only), anything else slides vertically.
     */
    public int displayMode;
    public boolean enabled;
    public boolean muted;
    public int orientation = 2;
    public Drawable placeholder;
    public String publisherId;
    public int slotIndex;
    /**
     * The browser's action bar shows the page title only, without the URL.
     */
    public boolean titleOnly;
    public ViewGroup videoContainer;

    public MelsadexConfiguration() {
    }

    /**
     * Fields must be read in exactly the order writeToParcel writes them. Changing one side alone
     * misreads every later field.
     */
    private MelsadexConfiguration(Parcel source) {
        this.publisherId = source.readString();
        this.slotIndex = source.readInt();
        this.orientation = source.readInt();
        this.autoStart = source.readByte() != 0;
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Only publisherId, slotIndex, orientation and autoStart travel through the parcel. The views,
     * placeholder, enabled and muted come back at their field defaults.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.publisherId);
        dest.writeInt(this.slotIndex);
        dest.writeInt(this.orientation);
        dest.writeByte((byte) (this.autoStart ? 1 : 0));
    }
}
