package unnamed;

/**
 * Result of {@link VastParser#parse(String)}. AdContentData sends each failure to the VAST error URLs
 * as its VAST error code.
 */
public enum VastParseError {
    /** Parsed, and a media file fits the screen. */
    None,
    /** Parsed, but no media file is playable on this device. */
    PostValidation,
    /** The document is not well-formed XML (VAST error 100). */
    XmlParse,
    /** Well-formed, but not a VAST InLine ad with a Linear creative (VAST error 101). */
    SchemaValidation,
    ExceededWrapperLimit,
    Timeout,
    XmlOpenOrDead,
    NoNetwork,
    VideoPlayback
}
