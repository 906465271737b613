package app.ui;

/**
 * A command as the soft-key menu shows it: a slot label or a popup entry.
 */
public final class Cell
{
	public String label;
	public int keyCode;
	public int shortcutKey;
	public int order;
	public boolean clickable = true;
	public int labelWidth, labelHeight;
	public int itemWidth, itemHeight;

	public Cell(String label, int keyCode)
	{
		this.label = label;
		this.keyCode = keyCode;
	}

	public Cell(String label, int shortcutKey, int order)
	{
		this.label = label;
		this.shortcutKey = shortcutKey;
		this.order = order;
	}
}
