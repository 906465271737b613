/*
 * Pairs a Cell with an index (-1 when unset) and a visited flag.
 */
package app.ui;

final class Slot
{
	public int index = -1;
	public Cell node;
	public boolean visited;
}
