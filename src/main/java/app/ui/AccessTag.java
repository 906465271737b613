/*
 * Declares a package-private final class with no fields or methods, so it cannot be subclassed.
 */
package app.ui;

final class AccessTag {
}
