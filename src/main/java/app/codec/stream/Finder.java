/*
 * Declares no members of its own and only extends Provider.
 */
package app.codec.stream;

public interface Finder extends Provider {
}
