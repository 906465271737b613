package app.ui;

import java.util.TimerTask;

final class PressTimerTask extends TimerTask {
	private final MultiTapTextBox box;

	PressTimerTask(MultiTapTextBox box) {
		super();
		this.box = box;
	}

	// synthetic accessor constructor
	PressTimerTask(MultiTapTextBox box, AccessTag tag) {
		this(box);
	}

	// ends a pending key press, notifies the listener and repaints the box
	public final void run() {
		boolean change = false;
		// The flag is cleared under the state lock, so a pending press is committed only once. The
		// listener runs outside the lock.
		synchronized (box.state) {
			if (box.state.active) {
				change = true;
				box.state.active = false;
			}
		}
		if (box.listener != null && change) {
			box.listener.onCommit();
		}
		box.invalidate();
	}
}
