/*
 * Tests UiController's rib table through an anonymous subclass whose defineCommands registers two
 * commands and three ribs leaving one busy node, one of them a repeat of the show rib built from a
 * new Command with the same code. It checks that reset leaves two ribs, that executing a code
 * enters that rib's target, and that nothing is entered once the source refuses.
 */
package app.ui.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** The controller's ribs, as MainMenu registers them and the lookup thread follows them. */
class UiControllerTest {

    /**
     * Counts onEnter calls in entered, and canExecute gives the leaves flag for every command, so
     * clearing the flag makes the node refuse all of them.
     */
    static final class Node implements UiNode {
        boolean leaves = true;
        int entered;

        public void onCommand(Command cmd) {
        }

        public void onEnter() {
            entered++;
        }

        public boolean canExecute(Command cmd) {
            return leaves;
        }
    }

    @Test
    void aRibIsRegisteredOnceAndTheCurrentCommandIsTheOneAskedForUnlessItsSourceRefuses() {
        final Node busy = new Node(), article = new Node(), back = new Node();
        UiController controller = new UiController() {
            public void defineCommands() {
                Command show = new Command(23), stop = new Command(4);
                addCommand(show);
                addCommand(stop);
                addRib(busy, show, article);
                // This rib has the same source, an equal-coded but distinct Command and the same
                // target; the size check of 2 expects it to be taken as a duplicate.
                addRib(busy, new Command(23), article);
                addRib(busy, stop, back);
                initialNode = busy;
            }
        };
        controller.reset();
        assertEquals(2, controller.ribs.size());

        controller.navigateToInitialNode();
        controller.executeCurrentCommand(4);
        assertEquals(1, back.entered);
        assertEquals(0, article.entered);

        controller.navigateToInitialNode();
        // With busy refusing, executing code 23 from it must leave article unentered.
        busy.leaves = false;
        controller.executeCurrentCommand(23);
        assertEquals(0, article.entered);
    }
}
