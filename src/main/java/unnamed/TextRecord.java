/*
 * Holds three package-private strings: a path, a name and a description.
 */
package unnamed;

public final class TextRecord
implements Hook
{
    String path;
    String name;
    String description;
}
