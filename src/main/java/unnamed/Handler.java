/*
 * Declares no members of its own; everything comes from the TextLookup it extends.
 */
package unnamed;

import app.ui.TextLookup;

public interface Handler
extends TextLookup {
}
