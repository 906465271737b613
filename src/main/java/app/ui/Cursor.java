/*
 * Mutable holder of an active flag, a key and a slot, with no behaviour.
 */
package app.ui;

final class Cursor
{
	public boolean active;
	public int key;
	public int slot;
}
