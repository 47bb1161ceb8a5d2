// Stand-in for the crash-reporting kit (Crashlytics-like, passed to SdkBootstrap.init): the
// service can't be had here and reports to outside servers.
package unnamed;

/**
 * The crash-reporting kit that SdkBootstrap starts.
 */
public class ReportingKit {
}
