package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * The VideoClicks of a VAST Linear creative.
 */
public class VastVideoClicks {

    String clickThrough;
    final List<String> clickTrackingUrls = new ArrayList<>();

    /**
     * Null when the document has no ClickThrough.
     */
    public String getClickThrough() {
        return clickThrough;
    }

    public List<String> getClickTrackingUrls() {
        return clickTrackingUrls;
    }
}
