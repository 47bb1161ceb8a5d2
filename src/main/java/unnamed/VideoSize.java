package unnamed;

/**
 * Pixel size of a video, from which a layout takes its aspect ratio.
 */
public interface VideoSize {

    int getWidth();

    int getHeight();
}
