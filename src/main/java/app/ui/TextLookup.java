/*
 * Declares a single-method contract that resolves an integer id to a text string.
 */
package app.ui;

public interface TextLookup {
	String lookup (int id);
}
