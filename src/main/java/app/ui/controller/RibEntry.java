package app.ui.controller;

public final class RibEntry{
	public final Command command;
	public final UiNode source;
	public final UiNode target;
	public RibEntry(final Command cmd, final UiNode source, final UiNode target)
	{
		command = cmd;
		this.source = source;
		this.target = target;
	}
}
