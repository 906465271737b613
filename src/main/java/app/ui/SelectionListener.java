package app.ui;

public interface SelectionListener {
	void onSelect (int _context);
	void onReset ();
}
