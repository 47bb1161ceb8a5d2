package unnamed;

/**
 * Told when an ad layout may have moved on screen: its scrolling container scrolled or was laid
 * out again, or the page placed it anew.
 */
public interface TouchListener {

    void onPositionChanged();
}
