/*
 * Navigation state machine over UiNode objects. Subclasses fill the commands table by id in
 * defineCommands and add ribs through addRib. executeCommand moves currentNode along the rib whose
 * source and command id match, after the current node agrees through canExecute. A missing command
 * or rib falls back to initialNode.
 */
package app.ui.controller;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public abstract class UiController {
	protected final Vector ribs;
	protected final Hashtable commands = new Hashtable();
	private UiNode currentNode;
	protected UiNode initialNode;

	public UiController() {
		ribs = new Vector();
	}

	/**
	 * Ribs are cleared first, so registerRibs sees only ribs added during defineCommands or by an
	 * overriding registerRibs.
	 */
	public void reset() {
		ribs.removeAllElements();
		commands.clear();
		defineCommands();
		registerRibs();
	}

	public abstract void defineCommands();

	public final Command getCommand(final int cmdId) {
		final Command cmd = (Command) commands.get(new Integer(cmdId));

		if (null == cmd) {
			System.out.println("Can't find command with id " + cmdId);
		}

		return cmd;
	}

	protected final void addRib(final UiNode source, final Command cmd,
			final UiNode target) {
		final RibEntry rib = new RibEntry(cmd, source, target);
		// indexOf relies on RibEntry.equals, so a second rib with an equal command between the
		// same node objects is reported and dropped.
		final int index = ribs.indexOf(rib);

		if (-1 != index) {
			System.out.println("UiController::addRib - duplicate rib!");
			return;
		}

		ribs.addElement(rib);
	}

	protected void registerRibs() {
		final Enumeration e = ribs.elements();

		while (e.hasMoreElements()) {
			final RibEntry rib = (RibEntry) e.nextElement();

			rib.source.onCommand(rib.command);
		}
	}

	protected final void addCommand(final Command cmd) {
		commands.put(new Integer(cmd.getId()), cmd);
	}

	protected final void setCurrentNode(UiNode node) {
		currentNode = node;
		node.onEnter();
	}

	public synchronized void navigateToInitialNode() {
		setCurrentNode(initialNode);
	}

	/**
	 * Returns the target of the first rib whose source is this very node object and whose command
	 * id matches, or null when none does.
	 */
	private UiNode findRib(Command cmd, UiNode sourceNode) {
		for (int i = 0; i < ribs.size(); i++) {
			final RibEntry entry = (RibEntry) ribs.elementAt(i);
			if (entry.source == sourceNode && entry.command.getId() == cmd.getId()) {
				return entry.target;
			}
		}
		return null;
	}
	
	public final void executeCommandById(int cmdId) {
		Command cmd = getCommand(cmdId);
		executeCommand(cmd);
	}

	/**
	 * Unlike executeCommand, this looks up the rib before asking the source node, so a missing rib
	 * resets to initialNode even when canExecute would refuse.
	 */
	public final void executeCurrentCommand(int cmdId) {
		Command cmd = getCommand(cmdId);

		if (cmd == null) {
			System.out.println("UiController::executeCommand - null cmd passed!");
			navigateToInitialNode();
			return;
		}

		UiNode sourceNode = currentNode;
		UiNode targetNode = findRib(cmd, currentNode);
		
		// set target as active!!!
		if (targetNode == null) {
			System.out
					.println("UiController::executeCommand - can't find rib for such node and command!");
			navigateToInitialNode();
			return;
		}

		//call source node event listener: it may refuse to be left
		if (!sourceNode.canExecute(cmd)) {
			return;
		}

		setCurrentNode(targetNode);
	}

	public final void executeCommand(final Command cmd) {
		if (cmd == null) {
			System.out.println("UiController::executeCommand - null cmd passed!");
			navigateToInitialNode();
			return;
		}
		// currentNode must already be set, for example by navigateToInitialNode, or this call
		// throws NullPointerException.
		if (!currentNode.canExecute(cmd)) {
			return;
		}
		
		final UiNode targetNode = findRib(cmd, currentNode);
		
		// set target as active!!!
		if (targetNode == null) {
			System.out
					.println("UiController::executeCommand - can't find rib for such node and command!");
			navigateToInitialNode();
			return;
		}

		setCurrentNode(targetNode);

	}
}
