/*
 * Jackson model of the display settings sent for one ad or for the whole response: an integer id,
 * seven integer options such as skip, sound, progress bar, click, end screen and start mode, and
 * three strings. Values arrive only through the annotated constructor and there are no setters, so
 * an instance doesn't change after parsing. With Jackson's default settings a missing integer key
 * becomes 0 and a missing string key null, which callers can't tell apart from an explicit 0 or
 * null.
 */
package tv.melsadex.sdk.adServer.parser.json;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true) public class JsonAdSettings {

    private int id;
    private int skip;
    private int soundMode;
    private int progressBar;
    private int clickMode;
    private int endscreenType;
    private int endscreenContent;
    private int startMode;
    /**
     * Kept as received; whether these hold URLs or text is not checked here.
     */
    private String mention;
    private String backgroundImage;
    private String backgroundClick;

    @JsonCreator public JsonAdSettings(@JsonProperty("id") int id, @JsonProperty("skip") int skip,
                                       @JsonProperty("soundMode") int soundMode,
                                       @JsonProperty("progressBar") int progressBar,
                                       @JsonProperty("clickMode") int clickMode,
                                       @JsonProperty("endscreenType") int endscreenType,
                                       @JsonProperty("endscreenContent") int endscreenContent,
                                       @JsonProperty("startMode") int startMode,
                                       @JsonProperty("mention") String mention,
                                       @JsonProperty("backgroundImage") String backgroundImage,
                                       @JsonProperty("backgroundClick") String backgroundClick) {
        this.id = id;
        this.skip = skip;
        this.soundMode = soundMode;
        this.progressBar = progressBar;
        this.clickMode = clickMode;
        this.endscreenType = endscreenType;
        this.endscreenContent = endscreenContent;
        this.startMode = startMode;
        this.mention = mention;
        this.backgroundImage = backgroundImage;
        this.backgroundClick = backgroundClick;
    }

    public String getBackgroundClick() {
        return backgroundClick;
    }

    public String getBackgroundImage() {
        return backgroundImage;
    }

    public int getClickMode() {
        return clickMode;
    }

    public int getEndscreenContent() {
        return endscreenContent;
    }

    public int getEndscreenType() {
        return endscreenType;
    }

    public int getId() {
        return id;
    }

    public String getMention() {
        return mention;
    }

    public int getProgressBar() {
        return progressBar;
    }

    public int getSkip() {
        return skip;
    }

    public int getSoundMode() {
        return soundMode;
    }

    public int getStartMode() {
        return startMode;
    }

    /**
     * Used for logging; the labels carry an "m" prefix that the field names don't, so log text
     * won't match a search for a field name.
     */
    @Override public String toString() {
        return "JsonAdSettings{"
                + "mId="
                + id
                + ", mSkip="
                + skip
                + ", mSoundMode="
                + soundMode
                + ", mProgressBar="
                + progressBar
                + ", mClickMode="
                + clickMode
                + ", mEndscreenType="
                + endscreenType
                + ", mEndscreenContent="
                + endscreenContent
                + ", mStartMode="
                + startMode
                + ", mMention='"
                + mention
                + '\''
                + ", mBackgroundImage='"
                + backgroundImage
                + '\''
                + ", mBackgroundClick="
                + backgroundClick
                + '}';
    }
}
