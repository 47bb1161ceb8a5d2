package unnamed;

/**
 * Told when the user picks a row of a list. The payload depends on the list: a category and its
 * position (Integer) for the drawer, an AppInfo for the other apps.
 */
public interface ItemSelectionListener {
    void onItemSelected(Object... params);
}
