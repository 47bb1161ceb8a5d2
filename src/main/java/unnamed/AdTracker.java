package unnamed;

/**
 * State shared between screens: how the app was opened, the detail screen that receives counter
 * updates, and whether the last full-screen video was closed with Back.
 */
public class AdTracker {
    public static boolean openedFromNotification;
    public static LikesListener activity;
    public static boolean videoClosed;
}
