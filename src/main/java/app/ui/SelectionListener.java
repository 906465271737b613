/*
 * Callback pair: onSelect receives an index, onChoose receives nothing.
 */
package app.ui;

public interface SelectionListener {
	void onSelect (int index);
	void onChoose ();
}
