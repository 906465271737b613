/*
 * Subtype of Provider that declares no members of its own.
 */
package app.codec.stream;

public interface ExtendedProvider extends Provider {

}
