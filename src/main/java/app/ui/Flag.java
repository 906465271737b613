/*
 * Wraps one public mutable boolean, false by default, so every holder of one instance sees its
 * writes.
 */
package app.ui;

final class Flag
{
	public boolean value;
}
