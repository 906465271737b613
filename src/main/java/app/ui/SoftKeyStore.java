/*
 * Keeps the left and right soft key codes as static state shared by the whole program. Class
 * initialisation reads them as two ints from record 1 of a record store. If that store cannot be
 * opened, it sets them from whichever vendor-specific classes are present. Otherwise, onSoftKey
 * learns them from key names. Each change notifies the registered menu through updateItems and
 * rewrites the store as a single record.
 */
package app.ui;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import unnamed.MainMenu;

public final class SoftKeyStore {

	/**
	 * The menu to notify, through updateItems, whenever a code changes.
	 */
	private static MainMenu listener;
	private static boolean leftKeySet;
	private static boolean rightKeySet;
	public static int leftKeyCode;
	public static int rightKeyCode;

	static {
		leftKeySet = false;
		rightKeySet = false;
		// MAX_VALUE and MIN_VALUE act as distinct placeholder codes until real ones are known.
		leftKeyCode = Integer.MAX_VALUE;
		rightKeyCode = Integer.MIN_VALUE;
		RecordStore rs = null;
		try {
			// Passing false means the store is not created here, so a missing store goes to the
			// probing branch.
			rs = RecordStore.openRecordStore("GdiStorage", false);
			ByteArrayInputStream bais = new ByteArrayInputStream(rs.getRecord(1));
			DataInputStream dis = new DataInputStream(bais);
			try {
				leftKeyCode = dis.readInt();
				rightKeyCode = dis.readInt();
			} catch (IOException iOException) {
				// A short or unreadable record falls back to the placeholder codes, but both keys
				// are still marked as set.
				leftKeyCode = Integer.MAX_VALUE;
				rightKeyCode = Integer.MIN_VALUE;
			}
			leftKeySet = true;
			rightKeySet = true;
		} catch (RecordStoreException e) {
			// try to figure out the softkey codes automatically
			leftKeySet = false;
			rightKeySet = false;
			try {
				Class.forName("com.siemens.mp.lcdui.Image");
				leftKeyCode = -1;
				rightKeyCode = -4;
				rightKeySet = true;
				leftKeySet = true;
				if (listener != null) {
					listener.updateItems();
				}
				saveKeys();
			} catch (ClassNotFoundException cnfe) {
				// Probing stops at the first class if it is found. Otherwise the next two are
				// tried in turn, and the last one found supplies the codes.
				try {
					Class.forName("com.motorola.phonebook.PhoneBookRecord");
					leftKeyCode = -21;
					rightKeyCode = -22;
					rightKeySet = true;
					leftKeySet = true;
					if (listener != null) {
						listener.updateItems();
					}
					saveKeys();
				} catch (ClassNotFoundException cnfeE) {
				}
				try {
					Class.forName("com.nokia.mid.ui.DeviceControl");
					leftKeyCode = -6;
					rightKeyCode = -7;
					rightKeySet = true;
					leftKeySet = true;
					if (listener != null) {
						listener.updateItems();
					}
					saveKeys();
				} catch (ClassNotFoundException cnfeC) {
				}
			}
		} finally {
			if (rs != null) {
				try {
					rs.closeRecordStore();
				} catch (RecordStoreException ex) {
					ex.printStackTrace();
				}
			}
		}
	}

	protected static void onSoftKey(String text, int keyCode, int gameAction) {
		// ignore different kinds of events
		switch (gameAction) {
			case Canvas.UP:
			case Canvas.LEFT:
			case Canvas.RIGHT:
			case Canvas.DOWN:
			case Canvas.FIRE:
				return;
		}
		// ignore digits, star/hash keys and a few other key codes
		if ((keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9) || keyCode == Canvas.KEY_STAR
				|| keyCode == Canvas.KEY_POUND || keyCode == -8 || keyCode == -11 || keyCode == -10)
			return;

		// analyze the text string
		String str = text.toLowerCase();
		// For example, a key named "Soft 1" becomes "soft 1" and sets the left code. A key named
		// "Selection Right" sets the right code.
		if (str != null && (str.indexOf("soft") != -1 || str.indexOf("selection") != -1)) {
			if (str.indexOf("left") != -1 || str.indexOf("1") != -1) {
				leftKeyCode = keyCode;
				leftKeySet = true;
				if (listener != null) {
					listener.updateItems();
				}
				// The codes are saved only once both keys are known, so the stored record always
				// holds two learned values.
				if (rightKeySet) {
					saveKeys();
				}
			} else if (str.indexOf("right") != -1 || str.indexOf("2") != -1) {
				rightKeyCode = keyCode;
				rightKeySet = true;
				if (listener != null) {
					listener.updateItems();
				}
				if (leftKeySet) {
					saveKeys();
				}
			} else {
				return;
			}
		}
	}

	public static boolean isLeftKeySet() {
		return leftKeySet;
	}

	public static boolean isRightKeySet() {
		return rightKeySet;
	}

	/**
	 * Sets the main menu to receive softkey updates.
	 */
	public static void setListener(MainMenu listener) {
		SoftKeyStore.listener = listener;
	}

	/**
	 * Saves softkey codes.
	 */
	private static void saveKeys() {
		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore("GdiStorage", true);
			// An existing store is deleted and recreated, so the new record is its only one and
			// gets id 1, which the class initialiser reads.
			if (rs.getNumRecords() > 0) {
				rs.closeRecordStore();
				RecordStore.deleteRecordStore("GdiStorage");
				rs = RecordStore.openRecordStore("GdiStorage", true);
			}
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			try {
				// The codes are written as two 4-byte big-endian ints, left first, matching the
				// order the initialiser reads them back.
				dos.writeInt(leftKeyCode);
				dos.writeInt(rightKeyCode);
			} catch (IOException e) {
				e.printStackTrace();
			}
			byte[] data = baos.toByteArray();
			rs.addRecord(data, 0, data.length);
		} catch (RecordStoreException e) {
			e.printStackTrace();
		} finally {
			try {
				if (rs != null) {
					rs.closeRecordStore();
				}
			} catch (RecordStoreException ex) {
				ex.printStackTrace();
			}
		}
	}

	public static boolean isConfigured() {
		if (leftKeySet && rightKeySet) {
			return true;
		}
		return false;
	}
	
	/**
	 * Replaces the stored softkey codes.
	 */
	public static void storeKeys(int left, int right) {
		try {
			// Deleting first clears the old record. A failure here, such as no store existing yet,
			// is only printed.
			RecordStore.deleteRecordStore("GdiStorage");
		} catch (RecordStoreException ex) {
			ex.printStackTrace();
		}
		leftKeyCode = left;
		rightKeyCode = right;
		leftKeySet = true;
		rightKeySet = true;
		if (listener != null) {
			listener.updateItems();
		}
		saveKeys();
	}
}
