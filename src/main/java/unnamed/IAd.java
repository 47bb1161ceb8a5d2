package unnamed;

/**
 * An ad whose resources are let go with {@link #release()}.
 */
public interface IAd {

    void release();
}
