/*
 * Empty final implementation of Hook that declares no members of its own.
 */
package unnamed;

public final class ReservedHook implements Hook {}
