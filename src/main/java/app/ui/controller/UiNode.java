package app.ui.controller;

/**
 * Class UiNode represents a state of application.
 *
 * Nodes are linked by commands: the UiController registers each
 * command that leaves a node through 'onCommand', calls 'onEnter'
 * when the node becomes current and asks 'canExecute' before
 * leaving it.
 */
public interface UiNode
{
    // UiController will call these methods
    void onCommand(Command cmd);

    void onEnter();

    boolean canExecute(Command cmd);
}
