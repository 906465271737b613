/*
 * Immutable edge from a source node through a command to a target node; equals compares commands
 * by equals and nodes by identity, and hashCode uses only the command.
 */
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

	/** The same command between the same two nodes. */
	public boolean equals(final Object o) {
		if (this == o) return true;
		if (!(o instanceof RibEntry)) return false;

		final RibEntry rib = (RibEntry) o;

		return command.equals(rib.command) && source == rib.source && target == rib.target;
	}

	public int hashCode() {
		return command.hashCode();
	}
}
