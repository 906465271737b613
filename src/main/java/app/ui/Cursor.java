package app.ui;

final class Cursor
{
	public boolean active;
	public int start;
	public int end;
}
