package unnamed;

/**
 * A player that follows where its layout is on screen (AdPlayer: it pauses the ad while the
 * layout is scrolled out of view). Layouts track it like any TouchListener, unless they opt out.
 */
public interface PlayerTouchHandler extends TouchListener {
}
