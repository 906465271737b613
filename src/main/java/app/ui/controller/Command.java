/*
 * Value object identified by an integer id, which both equality and hashing use.
 */
package app.ui.controller;

public class Command {
	private final int id;

	public Command(final int id) {
		this.id = id;
	}

	public final int getId() {
		return id;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals(final Object o) {

		if (this == o) return true;
		// The exact class check makes a subclass instance unequal to a Command even when the ids
		// match.
		if (o == null || getClass() != o.getClass()) return false;

		final Command c = (Command) o;

		if (id != c.id) return false;

		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#hashCode()
	 */
	public int hashCode() {
		// Returning id keeps hashCode consistent with equals.
		return id;
	}
}
