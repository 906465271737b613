/*
 * Callbacks for a typed character, a committed character and a submit.
 */
package app.ui;

public interface InputTarget {

    void onCharTyped(char ch);

    void onCommit();

    void onSubmit();
}
