/*
 * Holds one loaded video ad and its tracking state. loadAd takes the first ad of a server
 * response, and for the VastXml type parseVast runs the VAST parser and picks a media file, or
 * builds one through the encoding service template. It goes on only when
 * MediaEncoder.checkAvailability answers successfully; then it reads impressions, duration,
 * click-through and tracking events, applies the server settings and calls the listener's
 * onAdLoaded. The failure branches fire the VAST error URLs with a numeric code and call
 * onAdFailed. After a load, the track methods look up events by name in the shared trackingEvents
 * map and queue one HTTP request per URL after macro replacement. The object and its enums are
 * Parcelable, written and read back in one fixed field order.
 */
package tv.melsadex.sdk.adServer.adObject;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import tv.melsadex.sdk.adServer.parser.json.JsonAdData;
import tv.melsadex.sdk.adServer.parser.json.JsonAdResponse;
import tv.melsadex.sdk.adServer.parser.json.JsonAdSettings;
import tv.melsadex.sdk.adServer.parser.json.JsonEncoding;
import tv.melsadex.sdk.adServer.parser.json.JsonTrackingEvent;
import tv.melsadex.sdk.publisher.MelsadexLog;

import unnamed.HttpResponse;
import unnamed.AdLoadListener;
import unnamed.MediaFile;
import unnamed.HttpRequest;
import unnamed.RequestManager;
import unnamed.MediaEncoder;
import unnamed.VastParseError;
import unnamed.ScreenMetrics;
import unnamed.VastMediaFile;
import unnamed.VastData;
import unnamed.VastVideoClicks;
import unnamed.VastParser;
import unnamed.AdErrorType;
import unnamed.DeviceInfo;

public class AdContentData implements Parcelable {

    private static String TAG = "AdContentData";

    /**
     * Set to CreativeDataVast by markAsVast once VAST content is parsed, or to CreativeDataUrl by
     * setCreativeUrl; it stays null until one of those runs, a case the parcel code handles.
     */
    private CreativeDataSource creativeDataSource;
    /**
     * Stored by loadAd; parseVast reports its load results through it, so parseVast must not run
     * before loadAd has set it.
     */
    private AdLoadListener listener;
    /**
     * Substituted for [PID] by resolveUrl; while it is null the [PID] macro is left in the URL
     * unchanged.
     */
    private String pid;
    private URL url;
    //VAST
    private JsonAdData adData;
    /**
     * Comes from the ad response; it supplies the URL template parseVast fills with [URL] and
     * [FORMAT], and it is passed to MediaEncoder.checkAvailability.
     */
    private JsonEncoding encodingService;
    private MediaFile mediaFile;
    /**
     * Ad length from the VAST duration string, converted by AdTrackingEvent.parseTime;
     * tracking-event offsets are resolved against it.
     */
    private long duration;
    private VastVideoClicks videoClicks;
    private String clickThroughUrl;
    /**
     * VAST error URLs; trackVastError replaces [ERRORCODE] in each before sending it.
     */
    private List<String> errorUrls;
    private List<String> impressionUrls;
    /**
     * Last whole second reported by trackProgress; resolveUrl passes it as the play position for
     * [CONTENTPLAYHEAD], so URLs fired before any progress call use 0.
     */
    private long elapsedSeconds;
    /**
     * Tracking events by key, recreated empty on every loadAd; trackProgress looks up keys of the
     * form progress-<seconds>, and trackReward looks up the key reward.
     */
    private HashMap<String, AdTrackingEvent> trackingEvents;

    /**
     * replaceMacros replaces every token in this list with the same value, the current time in
     * whole seconds; for example, 12,345,678 ms gives "12345" for each of them.
     */
    private static final String[] CACHE_BUSTER_MACROS = new String[]{
            "[RANDOM]",
            "[TIMESTAMP]",
            "[CACHE_BREAKER]",
            "[RND]",
            "[CACHEBUSTING]"
    };

    //GET CONFIG
    protected Integer skipOffset;
    protected boolean started;
    /**
     * Starts as ""; a server value of "0" turns it to null, any other non-null value replaces it,
     * and a null value leaves it as it is.
     */
    protected String mention;
    /**
     * Stays null unless the server sends a non-empty value other than "0"; backgroundClick follows
     * the same rule.
     */
    protected String backgroundImage;
    protected String backgroundClick;
    protected ClickMode clickMode;
    protected StartMode startMode;
    protected EndscreenType endscreenType;
    protected SoundMode soundMode;
    /**
     * True only when the server settings report exactly 1.
     */
    protected boolean progressBar;

    /**
     * Sets the defaults that hold until applySettings or the Parcel constructor replaces them.
     */
    public AdContentData() {

        skipOffset = 0;
        started = false;
        mention = "";
        backgroundImage = null;
        backgroundClick = null;
        clickMode = ClickMode.NativeVideoClickModeFullscreen;
        startMode = StartMode.NativeVideoStartModeViewToPlay;
        endscreenType = EndscreenType.NativeVideoEndscreenTypeNone;
        soundMode = SoundMode.NativeVideoSoundModeOnWithControl;
    }

    /**
     * Null passes through as null; any other URL has its macros filled with this ad's pid, its
     * chosen media file and the last progress second.
     */
    public String resolveUrl(final Context context, final String url) {
        if (url == null) {
            return null;
        }
        return replaceMacros(context, url, pid, mediaFile, elapsedSeconds);
    }

    /**
     * Folds the VAST tracking events into those already built from the server JSON, so it has to
     * run after addTrackingEvents. Each event's key is its name, plus "-" and the resolved offset
     * when it has one. If that key is already registered and the VAST event has URLs, the URLs are
     * appended to the registered event, so both sets fire together. For example, a VAST start
     * event with one URL, when JSON already registered start, adds that URL. Otherwise the VAST
     * event is stored under the key it had in the VAST map.
     */
    private void mergeEvents(long duration, VastData vastData) {
        HashMap<String, AdTrackingEvent> trackRegister = vastData.getTrackingEvents(duration);
        if (trackRegister != null) {
            Iterator<Map.Entry<String, AdTrackingEvent>> it = trackRegister.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, AdTrackingEvent> pair = it.next();
                String key = pair.getKey();
                AdTrackingEvent event = pair.getValue();
                String eventKey = event.getEvent();
                if (event.getOffset() != null && !event.getOffset().isEmpty()) {
                    eventKey += "-" + AdTrackingEvent.resolveOffset(duration, event.getOffset());
                }
                AdTrackingEvent registeredEvent = trackingEvents.get(eventKey);
                if (registeredEvent != null && !event.getUrls().isEmpty()) {
                    Iterator<String> iterator = event.getUrls().iterator();
                    while (iterator.hasNext()) {
                        registeredEvent.addUrl(iterator.next());
                    }
                } else {
                    trackingEvents.put(key, event);
                }
            }
        }
    }

    /**
     * Static form of fireUrl for callers without an instance: the pid, media file and play time
     * are passed in rather than read from fields. A null source sends nothing.
     */
    public static void sendUrlEvent(final Context context, final String source, final String pid, final
                                    MediaFile file, long currentTime) {
        if (source != null) {
            String url = replaceMacros(context, source, pid, file, currentTime);
            MelsadexLog.verbose(TAG, "sendUrlEvent: " + url);
            RequestManager.getInstance(context).add(new HttpRequest(url));
        }
    }

    /**
     * A null or empty list sends nothing; each entry goes through fireUrl, which skips null
     * entries and resolves macros on the rest.
     */
    private void fireUrls(final Context context, final List<String> sources) {
        if (sources != null && !sources.isEmpty()) {
            Iterator<String> iterator = sources.iterator();
            while (iterator.hasNext()) {
                String url = iterator.next();
                fireUrl(context, url);
            }
        }
    }

    private void readErrorUrls(final VastData vastData) {
        errorUrls = vastData.getErrorUrls();
    }

    /**
     * Builds tracking events from the server JSON. The lookup key is the event name, plus "-" and
     * the resolved offset for timed events; for an offset that resolves to 5, a progress event is
     * looked up as progress-5. An event whose key already exists only adds its URL to the existing
     * one. A new event keeps its URL only when that URL is non-empty. Timed events are flagged as
     * reward when the name contains "reward", and otherwise go through markStarted with the ad
     * duration.
     */
    private void addTrackingEvents(List<JsonTrackingEvent> eventList) {
        if (eventList != null) {
            Iterator<JsonTrackingEvent> iterator = eventList.iterator();
            while (iterator.hasNext()) {
                JsonTrackingEvent event = iterator.next();
                String eventKey = event.getEvent();
                if (event.getOffset() != null && !event.getOffset().isEmpty()) {
                    eventKey += "-" + AdTrackingEvent.resolveOffset(duration, event.getOffset());
                }
                AdTrackingEvent registeredEvent = trackingEvents.get(eventKey);
                if (registeredEvent != null) {
                    registeredEvent.addUrl(event.getUrl());
                } else {
                    AdTrackingEvent newEvent = new AdTrackingEvent();
                    // An event whose name makes setEvent throw is skipped entirely and the loop
                    // moves on to the next one.
                    try {
                        newEvent.setEvent(event.getEvent());
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                        continue;
                    }
                    List<String> urls = new ArrayList<>();
                    if (event.getUrl() != null && !event.getUrl().isEmpty()) {
                        urls.add(event.getUrl());
                    }
                    newEvent.setUrls(urls);
                    if (event.getOffset() != null && !event.getOffset().isEmpty()) {
                        newEvent.setOffset(event.getOffset());
                        // Reward events skip markStarted; trackReward instead checks their offset
                        // against the elapsed time.
                        if (event.getEvent().contains("reward")) {
                            newEvent.setReward(true);
                        } else {
                            newEvent.markStarted(duration, true);
                        }
                    }
                    trackingEvents.put(newEvent.getEvent(), newEvent);
                }
            }
        }
    }

    /**
     * Maps the server's numeric settings onto the enums. For click mode, 1 is Browser and 2 is
     * Fullscreen. Any other value picks Browser when a click-through URL exists and Fullscreen
     * when it does not, so readClickThrough has to run first. For sound mode, 1 is
     * OnWithoutControl, 2 is OffWithControl and anything else is OnWithControl. A null settings
     * object changes nothing.
     */
    private void applySettings(JsonAdSettings settings) {
        if (settings != null) {
            switch (settings.getClickMode()) {
                case 1:
                    clickMode = ClickMode.NativeVideoClickModeBrowser;
                    break;
                case 2:
                    clickMode = ClickMode.NativeVideoClickModeFullscreen;
                    break;
                default:
                    if (clickThroughUrl == null || clickThroughUrl.isEmpty()) {
                        clickMode = ClickMode.NativeVideoClickModeFullscreen;
                    } else {
                        clickMode = ClickMode.NativeVideoClickModeBrowser;
                    }
            }
            switch (settings.getSoundMode()) {
                case 1:
                    soundMode = SoundMode.NativeVideoSoundModeOnWithoutControl;
                    break;
                case 2:
                    soundMode = SoundMode.NativeVideoSoundModeOffWithControl;
                    break;
                default:
                    soundMode = SoundMode.NativeVideoSoundModeOnWithControl;
            }
            // Taken as sent, with no range check; 0 is the constructor default.
            skipOffset = settings.getSkip();
            progressBar = settings.getProgressBar() == 1;

            if (settings.getMention() != null && settings.getMention().equals("0")) {
                mention = null;
            } else if (settings.getMention() != null) {
                mention = settings.getMention();
            }

            if (settings.getBackgroundImage() != null && !settings.getBackgroundImage().equals("0") && !settings
                    .getBackgroundImage().isEmpty()) {
                backgroundImage = settings.getBackgroundImage();
            }

            if (settings.getBackgroundClick() != null && !settings.getBackgroundClick().equals("0") && !settings
                    .getBackgroundClick().isEmpty()) {
                backgroundClick = settings.getBackgroundClick();
            }

            // Runs after the click-mode switch so that ClickToPlay always ends with PlayPause,
            // whatever the server sent.
            if (startMode == StartMode.NativeVideoStartModeClickToPlay) {
                clickMode = ClickMode.NativeVideoClickModePlayPause;
            }
        }
    }

    /**
     * Fills the macros in a fixed order: [CONTENTPLAYHEAD] from currentTime through
     * AdTrackingEvent.formatTime, then [DOMAIN] and [BANDWIDTH] from DeviceInfo. [PID] and
     * [ASSETURI] are replaced only when their inputs are non-null and are otherwise left literal;
     * every cache-buster token is replaced last. For example, "t?p=[PID]&r=[RND]" with pid "abc"
     * and a clock at 42,000 ms becomes "t?p=abc&r=42".
     */
    public static String replaceMacros(Context context, String source, String pid, MediaFile
            file, long currentTime) {
        if (source == null) {
            return null;
        }
        String url = source.replace("[CONTENTPLAYHEAD]", AdTrackingEvent.formatTime(currentTime))
                .replace("[DOMAIN]", DeviceInfo.getDomain(context))
                .replace("[BANDWIDTH]", DeviceInfo.getBandwidth(context));
        if (pid != null) {
            url = url.replace("[PID]", pid);
        }
        if (file != null) {
            url = url.replace("[ASSETURI]", file.getUrl().toString());
        }
        // One value is computed per call, so all cache-buster tokens in a URL match each other.
        String cachebuster = Long.toString(System.currentTimeMillis() / 1000);
        for (String macro : CACHE_BUSTER_MACROS) {
            url = url.replace(macro, cachebuster);
        }
        return url;
    }

    /**
     * Unknown names do nothing. Progress and reward events fire only once, because a tracked one
     * is skipped. Other events fire again on each call even after being marked tracked, so a
     * second pause sends its URLs again. An event with no URLs is only logged and is not marked
     * tracked.
     */
    private void trackEvent(final Context context, final String eventName) {
        AdTrackingEvent event = trackingEvents.get(eventName);
        if (event != null) {
            if (event.isTracked() && (event.isProgress() || event.isReward())) {
                MelsadexLog.verbose(TAG, "Progress Event " + eventName + " already processed.");
            } else if (!event.getUrls().isEmpty()) {
                // Marked before the requests are queued, so the tracked flag is already set while
                // the URLs are being sent.
                event.setTracked(true);
                RequestManager requestManager = RequestManager.getInstance(context);
                for (String source : event.getUrls()) {
                    String url = resolveUrl(context, source);
                    MelsadexLog.verbose(TAG, "sendTrackingEvent: " + event.getEvent() + " " + url);
                    requestManager.add(new HttpRequest(url));
                }
            } else {
                MelsadexLog.verbose(TAG, "sendTrackingEvent: event " + event.getEvent() + " does not " +
                                        "exist ");
            }
        }
    }

    /**
     * The parser's VastData decides which file is chosen; a null result sends parseVast to the
     * encoding-service fallback.
     */
    private void readMediaFile(final VastData vastData) {
        mediaFile = vastData.getMediaFile();
    }

    /**
     * Logs the raw source but queues the macro-resolved URL.
     */
    private void fireUrl(final Context context, String source) {
        if (source != null) {
            MelsadexLog.verbose(TAG, "sendUrlEvent: " + source);
            RequestManager.getInstance(context).add(new HttpRequest(resolveUrl(context, source)));
        }
    }

    private void readDuration(final VastData vastData) {
        duration = AdTrackingEvent.parseTime(vastData.getDuration());
    }

    /**
     * Keeps the whole click object for trackVastTracking and its click-through URL for
     * applySettings and getClickThrough.
     */
    private void readClickThrough(final VastData vastData) {
        videoClicks = vastData.getVideoClicks();
        clickThroughUrl = videoClicks.getClickThrough();
    }

    /**
     * Stored here; trackImpressions fires them later.
     */
    private void readImpressions(final VastData vastData) {
        impressionUrls = vastData.getImpressionUrls();
    }

    private void markAsVast() {
        this.creativeDataSource = CreativeDataSource.CreativeDataVast;
    }

    /**
     * Does nothing at all, and calls neither listener method, when the ad has no content.
     * Otherwise it parses, picks or builds a media file, checks that file's availability, and only
     * then reads the rest of the ad, so every field except the source, error URLs and media file
     * stays unset after a failed load.
     */
    private void parseVast(final Context context) {
        if (adData.getContent() != null) {
            ScreenMetrics metrics = new ScreenMetrics(context.getResources().getDisplayMetrics());
            VastParser parser = new VastParser(metrics);
            VastParseError error = parser.parse(adData.getContent());
            VastData vastData = parser.getVastData();
            // The source is marked and the error URLs read before the result is checked, so the
            // failure branches below can already fire error URLs.
            this.markAsVast();
            readErrorUrls(vastData);
            // A PostValidation result still counts as usable here, and it is the only result for
            // which the encoding-service fallback runs.
            if (error == VastParseError.None || error == VastParseError.PostValidation) {
                List<VastMediaFile> files = vastData.getMediaFiles();
                if (files != null && !files.isEmpty()) {
                    readMediaFile(vastData);
                    try {
                        // builds a media file through the encoding service
                        String url = encodingService.getEncodingServiceUrl();
                        // Builds a file only when the parser chose none, the template is non-empty
                        // and the result was PostValidation. The first file's URL is URL-encoded
                        // into [URL], and [FORMAT] becomes ".mp4"; for example,
                        // "enc?u=[URL]&f=[FORMAT]" with "a b.mp4" gives "enc?u=a+b.mp4&f=.mp4".
                        // Its size, type and bitrate are copied from that first file.
                        if (this.mediaFile == null && files.size() > 0 && !url.isEmpty() &&
                            error == VastParseError.PostValidation) {
                            url = url.replace("[URL]", URLEncoder.encode(files.get(0).getUrl(),
                                    "UTF-8")).replace("[FORMAT]", ".mp4");
                            MediaFile newFile = new MediaFile(url);
                            newFile.width = files.get(0).width;
                            newFile.height = files.get(0).height;
                            newFile.type = files.get(0).type;
                            newFile.bitrate = files.get(0).bitrate;
                            this.mediaFile = newFile;
                        }
                    } catch (NullPointerException ex) {

                    } catch (UnsupportedEncodingException e) {

                    }
                    // With no usable file URL, code 403 is reported and the load fails before any
                    // availability check.
                    if (this.mediaFile == null || this.mediaFile.url == null) {
                        this.trackVastError(context, 403);
                        listener.onAdFailed(AdErrorType.AdFailsToLoad);
                        return;
                    }
                    // The remaining VAST data is read only when this response is non-null and
                    // successful.
                    HttpResponse response = MediaEncoder.checkAvailability(this.mediaFile, encodingService);
                    if (response != null && response.isSuccessful()) {
                        readImpressions(vastData);
                        // Duration must be read before the tracking events are added, because
                        // resolveOffset and markStarted use it to turn offsets into seconds.
                        readDuration(vastData);
                        readClickThrough(vastData);
                        // Server JSON events go in first so mergeEvents can append VAST URLs to
                        // matching keys.
                        addTrackingEvents(adData.getEvents());
                        mergeEvents(duration, vastData);
                        // Applied after readClickThrough, because the default click mode depends
                        // on whether a click-through URL exists.
                        if (adData.getSettings() != null) {
                            applySettings(adData.getSettings());
                        }
                        listener.onAdLoaded();
                    } else {
                        // A timeout status reports 402 and a not-found status reports 401;
                        // anything else, including a null response, reports 400.
                        if (response != null && response.getStatusCode() == HttpURLConnection.HTTP_CLIENT_TIMEOUT) {
                            this.trackVastError(context, 402);
                        } else if (response != null && response.getStatusCode() == HttpURLConnection.HTTP_NOT_FOUND) {
                            this.trackVastError(context, 401);
                        } else {
                            this.trackVastError(context, 400);
                        }
                        listener.onAdFailed(AdErrorType.AdFailsToLoad);
                    }
                } else {
                    // The parse succeeded but listed no media files, so 401 is reported.
                    this.trackVastError(context, 401);
                    listener.onAdFailed(AdErrorType.AdFailsToLoad);
                }
            } else {
                MelsadexLog.debug(TAG, "Error with Vast Parsing : " + error.toString());
                AdErrorType errorType;
                // Each parser error sends its own code; only NoNetwork reports NetworkError to the
                // listener, and every other case reports AdFailsToLoad.
                switch (error) {
                    case XmlParse:
                        this.trackVastError(context, 100);
                        errorType = AdErrorType.AdFailsToLoad;
                        break;
                    case PostValidation:
                    case SchemaValidation:
                        this.trackVastError(context, 101);
                        errorType = AdErrorType.AdFailsToLoad;
                        break;
                    case ExceededWrapperLimit:
                        this.trackVastError(context, 302);
                        errorType = AdErrorType.AdFailsToLoad;
                        break;
                    case Timeout:
                        this.trackVastError(context, 301);
                        errorType = AdErrorType.AdFailsToLoad;
                        break;
                    case XmlOpenOrDead:
                        this.trackVastError(context, 300);
                        errorType = AdErrorType.AdFailsToLoad;
                        break;
                    case NoNetwork:
                        errorType = AdErrorType.NetworkError;
                        this.trackVastError(context, 900);
                        break;
                    case VideoPlayback:
                        errorType = AdErrorType.AdFailsToLoad;
                        this.trackVastError(context, 900);
                        break;
                    default:
                        errorType = AdErrorType.AdFailsToLoad;
                        this.trackVastError(context, 900);
                        break;
                }

                listener.onAdFailed(errorType);
            }
        }
    }

    public ClickMode getClickMode() {
        return clickMode;
    }

    public StartMode getStartMode() {
        return startMode;
    }

    public SoundMode getSoundMode() {
        return soundMode;
    }

    public boolean isProgressBar() {
        return progressBar;
    }

    public Integer getSkipOffset() {
        return skipOffset;
    }

    public String getMention() {
        return mention;
    }

    public String getBackgroundImage() {
        return backgroundImage;
    }

    public String getBackgroundClick() {
        return backgroundClick;
    }

    public MediaFile getMediaFile() {
        return mediaFile;
    }

    public String getClickThrough() {
        return clickThroughUrl;
    }

    // - GETTERS
    public CreativeDataSource getCreativeDataSource() {
        return creativeDataSource;
    }

    // - SETTERS

    public void setPid(String pid) {
        this.pid = pid;
    }

    public void setUrl(final URL url) {
        setCreativeUrl(url);
    }

    /**
     * Marks the source as URL; a later loadAd with VAST content switches it back to Vast.
     */
    public void setCreativeUrl(final URL url) {
        this.url = url;
        this.creativeDataSource = CreativeDataSource.CreativeDataUrl;
    }

    /**
     * Parceled as its ordinal and read back with values()[i], so reordering the constants changes
     * how existing parcels decode, and an out-of-range int throws. ClickMode, StartMode,
     * EndscreenType and SoundMode are written and read the same way.
     */
    public enum CreativeDataSource implements Parcelable {
        CreativeDataVast,
        CreativeDataUrl;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(ordinal());
        }

        public static final Creator<CreativeDataSource> CREATOR = new Creator<CreativeDataSource>() {
            @Override
            public CreativeDataSource createFromParcel(Parcel in) {
                return CreativeDataSource.values()[in.readInt()];
            }

            @Override
            public CreativeDataSource[] newArray(int size) {
                return new CreativeDataSource[size];
            }
        };
    }

    /**
     * Has no once-only guard: each call sends every impression URL again, and a null list sends
     * nothing.
     */
    public void trackImpressions(final Context context) {
        this.fireUrls(context, impressionUrls);
    }

    /**
     * Nothing is sent before error URLs exist. For example, "err?c=[ERRORCODE]" with 401 becomes
     * "err?c=401", and fireUrl then resolves the remaining macros.
     */
    public void trackVastError(final Context context, int errorCode) {
        if (errorUrls != null) {
            MelsadexLog.debug(TAG, "trackVastError errorCode:" + errorCode);
            for (String url : errorUrls) {
                this.fireUrl(context, url.replace("[ERRORCODE]", Integer.toString(errorCode)));
            }
        }
    }

    /**
     * Fires only in the whole second equal to the resolved reward offset, and only once, returning
     * true just for that call. With an offset of 15, a call at 15,900 ms gives 15 and fires, while
     * a call at 16,000 ms returns false. The caller therefore has to call it at least once during
     * that second.
     */
    public boolean trackReward(final Context context, long actualElapsedMillis) {
        AdTrackingEvent event = trackingEvents.get("reward");
        if (event != null && event.getOffset() != null) {
            long offsetSeconds = AdTrackingEvent.resolveOffset(duration, event.getOffset());
            if (!event.isTracked() && (offsetSeconds == (actualElapsedMillis / 1000))) {
                trackEvent(context, "reward");
                return true;
            }
        }
        return false;
    }

    /**
     * elapsedSeconds is updated before the lookup, so [CONTENTPLAYHEAD] in this event's URLs uses
     * the same second; for example, 5,400 ms looks up progress-5.
     */
    public void trackProgress(final Context context, long actualElapsedMillis) {
        long actualElapsedSeconds = actualElapsedMillis / 1000;
        elapsedSeconds = actualElapsedSeconds;
        String eventKey = "progress-" + Long.toString(actualElapsedSeconds);
        AdTrackingEvent event = trackingEvents.get(eventKey);
        if (event != null && !event.isTracked()) {
            trackEvent(context, eventKey);
        }
    }

    /**
     * Only the first ad in the response is used, and an empty list throws at get(0). The type
     * VastXml is parsed; any other type reports InternalError, and a null ad or type reports
     * AdServerBadResponse. The tracking map is replaced on every call, so events from an earlier
     * load are dropped.
     */
    public void loadAd(final Context context, final JsonAdResponse adResponse, AdLoadListener listener) {
        encodingService = adResponse.getEncodingService();
        adData = adResponse.getAds().get(0);
        this.listener = listener;
        trackingEvents = new HashMap<>();
        if (adData != null && adData.getType() != null) {
            if (adData.getType().equals("VastXml")) {
                parseVast(context);
            } else {
                this.listener.onAdFailed(AdErrorType.InternalError);
            }
        } else {
            this.listener.onAdFailed(AdErrorType.AdServerBadResponse);
        }
    }

    public void trackCreativeView(final Context context) {
        trackEvent(context, "creativeView");
    }

    /**
     * A skip also sends the close event.
     */
    public void trackSkip(final Context context) {
        trackEvent(context, "skip");
        trackEvent(context, "close");
    }

    public void trackStart(final Context context) {
        trackEvent(context, "start");
    }

    public void trackFirstQuartile(final Context context) {
        trackEvent(context, "firstQuartile");
    }

    public void trackMidpoint(final Context context) {
        trackEvent(context, "midpoint");
    }

    public void trackThirdQuartile(final Context context) {
        trackEvent(context, "thirdQuartile");
    }

    public void trackComplete(final Context context) {
        trackEvent(context, "complete");
    }

    public void trackMute(final Context context) {
        trackEvent(context, "mute");
    }

    public void trackUnmute(final Context context) {
        trackEvent(context, "unmute");
    }

    public void trackPause(final Context context) {
        trackEvent(context, "pause");
    }

    public void trackResume(final Context context) {
        trackEvent(context, "resume");
    }

    /**
     * Sends both the expand and fullscreen events, so URLs registered under either name fire.
     */
    public void trackExpand(final Context context) {
        trackEvent(context, "expand");
        trackEvent(context, "fullscreen");
    }

    /**
     * Pairs collapse with exitFullscreen, in the same way that expand is paired with fullscreen.
     */
    public void trackCollapse(final Context context) {
        trackEvent(context, "collapse");
        trackEvent(context, "exitFullscreen");
    }

    public void trackVastTracking(final Context context) {
        // videoClicks is set only in readClickThrough, so this needs a successful load first.
        this.fireUrls(context, videoClicks.getClickTrackingUrls());
    }

    public void trackBackgroundClick(final Context context) {
        trackEvent(context, "backgroundClickTracking");
    }

    // - IMPLEMENTS Parcelable

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the source, skipOffset, started, the four mode enums, progressBar, and then a count
     * followed by key and event pairs. The private Parcel constructor reads in exactly this order,
     * so a change to one needs the same change in the other. The media file, URLs, mention,
     * background fields and listener are not written.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        MelsadexLog.error(TAG, "Parcelable is not maintened, remove if you don't care");
        dest.writeParcelable(this.creativeDataSource, flags);
        // A source still null (nothing loaded yet) writes the same fields as the others.
        switch (this.creativeDataSource == null ? CreativeDataSource.CreativeDataVast : this.creativeDataSource) {
            case CreativeDataVast:
            default:
                dest.writeInt(this.skipOffset);
                dest.writeByte((byte) (started ? 1 : 0));
                dest.writeParcelable(this.clickMode, flags);
                dest.writeParcelable(this.startMode, flags);
                dest.writeParcelable(this.endscreenType, flags);
                dest.writeParcelable(this.soundMode, flags);
                dest.writeByte((byte) (progressBar ? 1 : 0));
                if (trackingEvents != null) {
                    int size = trackingEvents.size();
                    dest.writeInt(size);
                    if (size > 0) {
                        Iterator<Map.Entry<String, AdTrackingEvent>> iterator = trackingEvents.entrySet().iterator();
                        while (iterator.hasNext()) {
                            Map.Entry<String, AdTrackingEvent> pair = iterator.next();
                            dest.writeString(pair.getKey());
                            dest.writeParcelable(pair.getValue(), flags);
                        }
                    }
                } else {
                    // No events before a load; the count is still written, as the reader reads it.
                    dest.writeInt(0);
                }
                break;
        }
    }

    public static final Creator<AdContentData> CREATOR = new Creator<AdContentData>() {

        @Override
        public AdContentData createFromParcel(Parcel in) {
            return new AdContentData(in);
        }

        @Override
        public AdContentData[] newArray(int size) {
            return new AdContentData[size];
        }
    };

    /**
     * Mirrors writeToParcel, treating a null source as Vast just as the writer does. Fields absent
     * from the parcel keep Java defaults, so mention comes back as null rather than "". The map is
     * always created, even when the count is 0.
     */
    private AdContentData(Parcel in) {
        this.creativeDataSource = in.readParcelable(CreativeDataSource.class.getClassLoader());
        switch (this.creativeDataSource == null ? CreativeDataSource.CreativeDataVast : this.creativeDataSource) {
            case CreativeDataVast:
            default:
                this.skipOffset = in.readInt();
                this.started = in.readByte() != 0;
                this.clickMode = in.readParcelable(ClickMode.class.getClassLoader());
                this.startMode = in.readParcelable(StartMode.class.getClassLoader());
                this.endscreenType = in.readParcelable(EndscreenType.class.getClassLoader());
                this.soundMode = in.readParcelable(SoundMode.class.getClassLoader());
                this.progressBar = in.readByte() != 0;
                this.trackingEvents = new HashMap<>();
                int size = in.readInt();
                if (size != 0) {
                    for (int i = 0; i < size; i++) {
                        String key = in.readString();
                        AdTrackingEvent event = in.readParcelable(AdTrackingEvent.class.getClassLoader());
                        this.trackingEvents.put(key, event);
                    }
                }
                break;
        }
    }

    /**
     * The trailing numbers are parcel ordinals, not server setting codes: applySettings maps
     * server 1 to Browser, which is ordinal 0.
     */
    public enum ClickMode implements Parcelable {

        NativeVideoClickModeBrowser,                // 0
        NativeVideoClickModeFullscreen,             // 1
        NativeVideoClickModePlayPause;              // 2

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(ordinal());
        }

        public static final Creator<ClickMode> CREATOR = new Creator<ClickMode>() {
            @Override
            public ClickMode createFromParcel(Parcel in) {
                return ClickMode.values()[in.readInt()];
            }

            @Override
            public ClickMode[] newArray(int size) {
                return new ClickMode[size];
            }
        };

    }

    /**
     * Only the constructor and the Parcel constructor set this field; ClickToPlay forces PlayPause
     * in applySettings.
     */
    public enum StartMode implements Parcelable {

        NativeVideoStartModeViewToPlay,       // 0
        NativeVideoStartModeClickToPlay;      // 1

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(ordinal());
        }

        public static final Creator<StartMode> CREATOR = new Creator<StartMode>() {
            @Override
            public StartMode createFromParcel(Parcel in) {
                return StartMode.values()[in.readInt()];
            }

            @Override
            public StartMode[] newArray(int size) {
                return new StartMode[size];
            }
        };

    }

    public enum EndscreenType implements Parcelable {

        NativeVideoEndscreenTypeNone,
        NativeVideoEndscreenTypeImage,
        NativeVideoEndscreenTypeWebsite,
        NativeVideoEndscreenTypePlaylist;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(ordinal());
        }

        public static final Creator<EndscreenType> CREATOR = new Creator<EndscreenType>() {
            @Override
            public EndscreenType createFromParcel(Parcel in) {
                return EndscreenType.values()[in.readInt()];
            }

            @Override
            public EndscreenType[] newArray(int size) {
                return new EndscreenType[size];
            }
        };

    }

    /**
     * Here the server sound codes match the ordinals: 1 is OnWithoutControl, 2 is OffWithControl,
     * and any other value gives ordinal 0.
     */
    public enum SoundMode implements Parcelable {

        NativeVideoSoundModeOnWithControl,      // 0
        NativeVideoSoundModeOnWithoutControl,   // 1
        NativeVideoSoundModeOffWithControl;     // 2

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(ordinal());
        }


        public static final Creator<SoundMode> CREATOR = new Creator<SoundMode>() {
            @Override
            public SoundMode createFromParcel(Parcel in) {
                return SoundMode.values()[in.readInt()];
            }

            @Override
            public SoundMode[] newArray(int size) {
                return new SoundMode[size];
            }
        };

    }

}
