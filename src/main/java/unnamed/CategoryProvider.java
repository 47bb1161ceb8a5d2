package unnamed;

/**
 * Gives the category whose news the list shows; null until the categories are loaded.
 */
public interface CategoryProvider {
    CommentRenderer getSelectedCategory();
}
