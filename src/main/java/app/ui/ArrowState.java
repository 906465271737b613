/*
 * Holds two mutable package-visible booleans, upPressed and downPressed, each starting false.
 */
package app.ui;

final class ArrowState 
{
	boolean upPressed = false;
	boolean downPressed = false;

	ArrowState(OptionPicker picker)
	{
	}
}
