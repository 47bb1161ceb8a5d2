package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import tv.melsadex.sdk.adServer.adObject.AdTrackingEvent;

/**
 * What {@link VastParser} read from a VAST document's InLine ad and its Linear creative. After a
 * failed parse it holds what was read before the failure, so the Error URLs can still be pinged.
 */
public class VastData {

    final List<String> impressionUrls = new ArrayList<>();
    final List<String> errorUrls = new ArrayList<>();
    /** One event per Tracking element, each with its single URL. */
    final List<AdTrackingEvent> trackings = new ArrayList<>();
    final List<VastMediaFile> mediaFiles = new ArrayList<>();
    final VastVideoClicks videoClicks = new VastVideoClicks();
    String duration;
    MediaFile mediaFile;

    public List<String> getImpressionUrls() {
        return impressionUrls;
    }

    public List<String> getErrorUrls() {
        return errorUrls;
    }

    /**
     * The Linear Duration as written, "HH:MM:SS"; null when absent.
     */
    public String getDuration() {
        return duration;
    }

    public VastVideoClicks getVideoClicks() {
        return videoClicks;
    }

    public List<VastMediaFile> getMediaFiles() {
        return mediaFiles;
    }

    /**
     * The media file chosen for the screen, or null when none is playable.
     */
    public MediaFile getMediaFile() {
        return mediaFile;
    }

    /**
     * New events on every call, keyed by name, or by name plus the offset in seconds ("progress-5")
     * when the Tracking element has an offset; a percentage offset is resolved against duration.
     * Tracking elements with the same key are joined into one event with all their URLs.
     */
    public HashMap<String, AdTrackingEvent> getTrackingEvents(long duration) {
        HashMap<String, AdTrackingEvent> events = new HashMap<>();
        for (AdTrackingEvent tracking : trackings) {
            String key = tracking.getEvent();
            if (tracking.getOffset() != null && !tracking.getOffset().isEmpty()) {
                key += "-" + AdTrackingEvent.resolveOffset(duration, tracking.getOffset());
            }
            AdTrackingEvent event = events.get(key);
            if (event == null) {
                event = new AdTrackingEvent();
                event.setEvent(tracking.getEvent());
                event.setOffset(tracking.getOffset());
                events.put(key, event);
            }
            event.getUrls().addAll(tracking.getUrls());
        }
        return events;
    }
}
