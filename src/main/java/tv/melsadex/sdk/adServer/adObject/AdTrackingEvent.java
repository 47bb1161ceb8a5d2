/*
 * Holds one ad tracking event (name, request URLs, optional offset and playback flags) and passes
 * it between Android components as a Parcelable. resolveOffset turns an offset written as a
 * percentage like "25%" or as "hh:mm:ss" into a number through percentOf or parseTime. markStarted
 * uses it to append the resolved offset to the event name. writeToParcel and the private Parcel
 * constructor must handle the same fields in the same order.
 */
package tv.melsadex.sdk.adServer.adObject;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AdTrackingEvent implements Parcelable {

  public static final String[] quartileEvents =
      new String[] { "firstQuartile", "midpoint", "thirdQuartile", "complete" };
  private String event;
  private List<String> urls;
  private String offset;
  private boolean enabled;
  private boolean started;
  private boolean ended;
  private boolean quartile;
  private boolean tracked;
  private boolean reward;

  public AdTrackingEvent() {
    started = false;
    enabled = false;
    ended = false;
    quartile = false;
  }

  /**
   * Reads fields in exactly the order writeToParcel writes them; enabled, tracked and reward are
   * not in the parcel and come back false.
   */
  private AdTrackingEvent(Parcel in) {
    event = in.readString();
    urls = new ArrayList<>();
    in.readStringList(urls);
    offset = in.readString();
    started = in.readByte() != 0;
    ended = in.readByte() != 0;
    quartile = in.readByte() != 0;
  }

  /**
   * Returns -1 for a null offset. A value containing "%" is a share of videoDuration, e.g. (120,
   * "25%") gives 30 in the unit of videoDuration. Anything else goes to parseTime and comes back
   * in seconds, e.g. "00:01:30" gives 90, or -1 if it can't be read.
   */
  public static long resolveOffset(long videoDuration, String offset) {
    if (offset != null) {
      long longOffset = -1;
      if (offset.contains("%")) {
        longOffset = AdTrackingEvent.percentOf(videoDuration, offset);
      } else {
        longOffset = AdTrackingEvent.parseTime(offset);
      }
      return longOffset;
    }
    return -1;
  }

  /**
   * Splits a count of seconds into zero-padded hours, minutes and seconds, e.g. 3725 gives
   * "01:02:05".
   */
  public static String formatTime(long longOffset) {
    long hours = longOffset / 3600;
    long minutes = (longOffset % 3600) / 60;
    long seconds = longOffset % 60;
    return String.format("%02d:%02d:%02d", hours, minutes, seconds);
  }

  public static long percentOf(long total, String percent) {
    // Only whole-number percentages parse: "12.5%" makes parseInt throw NumberFormatException,
    // which is not caught here. The product is truncated, e.g. 33% of 10 gives 3.
    return (int) ((Integer.parseInt(percent.replace("%", "")) / 100.0) * total);
  }

  public static long parseTime(String timeString) {
    long longOffset = -1;
    try {
      // Needs at least three colon-separated parts; "1:30" lands in the index catch and leaves -1,
      // and parts past the third are ignored.
      String[] timeStringArray = timeString.split(":");
      int hours = Integer.valueOf(timeStringArray[0]);
      int minutes = Integer.valueOf(timeStringArray[1]);
      int seconds = Integer.valueOf(timeStringArray[2]);
      longOffset = hours * 60 * 60 + minutes * 60 + seconds;
    } catch (NumberFormatException e) {
      e.printStackTrace();
    } catch (ArrayIndexOutOfBoundsException e) {
      e.printStackTrace();
    }
    return longOffset;
  }

  public String getEvent() {
    return event;
  }

  public void setEvent(String event) {
    this.event = event;
    // quartile is only ever set to true here, so a later non-quartile name does not clear it.
    if (Arrays.asList(quartileEvents).contains(event)) {
      quartile = true;
    }
  }

  public List<String> getUrls() {
    // Creates the list on first use; the caller gets the live list, so adding to it changes this
    // event.
    if (urls == null) {
      urls = new ArrayList<>();
    }
    return urls;
  }

  public void setUrls(List<String> urls) {
    this.urls = urls;
  }

  public void addUrl(String url) {
    if (urls == null) {
      urls = new ArrayList<>();
    }
    urls.add(url);
  }

  public String getOffset() {
    return offset;
  }

  public void setOffset(String offset) {
    this.offset = offset;
  }

  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  public boolean isStarted() {
    return started;
  }

  public void markStarted(long duration, boolean started) {
    this.started = started;
    // With an offset, the event name gains "-" plus the resolved value, e.g. "progress" with "50%"
    // over 200 becomes "progress-100"; an unreadable offset appends "-1".
    if (offset != null && !offset.isEmpty()) {
      long offset = resolveOffset(duration, getOffset());
      event += "-" + offset;
    }
  }

  public boolean isEnded() {
    return ended;
  }

  public void setEnded(boolean ended) {
    this.ended = ended;
  }

  public boolean isQuartile() {
    return quartile;
  }

  /**
   * True for "progress" events, also once markStarted has appended the offset to the name.
   */
  public boolean isProgress() {
    return event != null && event.startsWith("progress");
  }

  /**
   * Set when the event's requests are queued. Kept apart from markStarted's started flag, and not
   * parcelled.
   */
  public boolean isTracked() {
    return tracked;
  }

  public void setTracked(boolean tracked) {
    this.tracked = tracked;
  }

  public boolean isReward() {
    return reward;
  }

  public void setReward(boolean reward) {
    this.reward = reward;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    out.writeString(event);
    out.writeStringList(urls);
    out.writeString(offset);
    out.writeByte((byte) (started ? 1 : 0));
    out.writeByte((byte) (ended ? 1 : 0));
    out.writeByte((byte) (quartile ? 1 : 0));
  }

  // Parcelling part
  public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
    public AdTrackingEvent createFromParcel(Parcel in) {
      return new AdTrackingEvent(in);
    }

    public AdTrackingEvent[] newArray(int size) {
      return new AdTrackingEvent[size];
    }
  };
}
