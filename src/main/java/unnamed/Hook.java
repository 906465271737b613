package unnamed;

/**
 * Marks what a block of an article is linked to (TextWrapper.linkByBlock).
 */
public interface Hook {
}
