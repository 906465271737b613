/*
 * Keeps the application's settings and session values in static fields and saves them to MIDP
 * record stores. Each store holds one record, ID 1, written and read field by field through data
 * streams. loadState and loadLoadingState first call resetOnVersionChange, which deletes the
 * version, state, history, catalog and loading stores when the recorded MIDlet version is missing
 * or differs, so data written by another version is not parsed. Each reader must consume fields in
 * exactly the order its writer emits them. Store and stream failures are printed and otherwise
 * ignored, and loadState then falls back to fixed defaults.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

final class AppStateStore
{
	/**
	 * Set when loadState could not read the state record and used defaults; while dirty is false
	 * it makes saveState skip writing, so those defaults are not saved over nothing.
	 */
	private static boolean stateStale;
	private static String appVersion;
	private static int catalogVersion;
	private static Language language;
	private static boolean languageChecked;
	private static String languageName;
	private static ArticleKey languagePair;
	private static int sortOrder;
	private static int listIndex;
	private static String lastQuery;
	private static ArticleKey pendingPair;
	private static boolean hasCatalog;
	private static String messageTitle;
	private static String messageText;
	private static SuggestionList messagePage;
	private static String loadingTitle = "";
	private static boolean messagePageSet;
	/**
	 * Saved in the state record; markDirty is the only setter, and loadState either restores it
	 * from the record or resets it to false.
	 */
	private static boolean dirty = false;
	private static boolean keyboardShown = true;
	private static boolean tutorialShown = false;

	// Cached data objects
	static TextWrapper activeState;
	static final TextWrapper placeholderState = new TextWrapper();
	static final TextWrapper defaultCatalog = new SuggestionList();
	/**
	 * Saved by saveLoadingState as name and timestamp pairs, skipping entries whose name is null.
	 */
	private static Vector historyEntries = new Vector(); // save
	private static Vector bookmarks = new Vector(); // save
	protected static NavHistory navHistory = new NavHistory();
	/**
	 * Each block is a key followed by its values, e.g. {7, 10, 20, 30} holds three values under
	 * key 7; slots fill from 0 upward and the first null slot ends the used part.
	 */
	private static int[][] indexedValues;
	/**
	 * Saved with loadingTitle and the two entry lists in the loading store, apart from the main
	 * state record.
	 */
	private static int loadingIndex = 0;
	private static int counter;
	private static int dictionaryCount;
	private static String errorMessage = null;

	private AppStateStore()
	{
	}
	
	private static synchronized void resetOnVersionChange(MIDlet midlet)
	{
		// Read before the store check so getAppVersion has a value even when nothing is wiped.
		appVersion = midlet.getAppProperty("MIDlet-Version");
		RecordStore store = null;
		// Starts true, so a missing store, an empty store or an unreadable record all count as a
		// version change and trigger the wipe.
		boolean bVersionChanged = true;
		try
		{
			store = RecordStore.openRecordStore("shddLangenscheidtVersion", false);
			if(store.getNumRecords() > 0)
			{
				byte[] data = store.getRecord(1);
				ByteArrayInputStream bais = new ByteArrayInputStream(data);
				DataInputStream dis = new DataInputStream(bais);
				String version = dis.readUTF();
				if(0 == appVersion.compareTo(version))
					bVersionChanged = false;
				dis.close();
				bais.close();
			}
		}
		catch(RecordStoreException rse)
		{
			rse.printStackTrace();
		}
		catch(IOException ioe)
		{
			ioe.printStackTrace();
		}
		catch(IllegalArgumentException iae)
		{
			iae.printStackTrace();
		}
		finally
		{
			if(store != null)
			{
				try
				{
					store.closeRecordStore();
				}
				catch(RecordStoreException rse)
				{
					rse.printStackTrace();
				}
			}
		}

		// Versions match, so existing stores are kept as they are.
		if(!bVersionChanged)
			return;

		// Stored version is missing or differs: wipe all stores and record the current version
		try
		{
			// Each deletion has its own try block, so a store that does not exist yet only prints
			// its exception and the remaining stores are still deleted.
			RecordStore.deleteRecordStore("shddLangenscheidtVersion");
		}
		catch(RecordStoreException rse)
		{
			rse.printStackTrace();
		}
		catch(IllegalArgumentException iae)
		{
			iae.printStackTrace();
		}
		try
		{
			RecordStore.deleteRecordStore("shddLangenscheidtState");
		}
		catch(RecordStoreException rse)
		{
			rse.printStackTrace();
		}
		catch(IllegalArgumentException iae)
		{
			iae.printStackTrace();
		}
		try
		{
			RecordStore.deleteRecordStore("shddLangenscheidtHistory");
		}
		catch(RecordStoreException rse)
		{
			rse.printStackTrace();
		}
		catch(IllegalArgumentException iae)
		{
			iae.printStackTrace();
		}
		try
		{
			RecordStore.deleteRecordStore("shddLangenscheidtCatalog");
		}
		catch(RecordStoreException rse)
		{
			rse.printStackTrace();
		}
		catch(IllegalArgumentException iae)
		{
			iae.printStackTrace();
		}
		try
		{
			RecordStore.deleteRecordStore("shddLangenscheidtPrcLoading");
		}
		catch(RecordStoreException rse)
		{
			rse.printStackTrace();
		}
		catch(IllegalArgumentException iae)
		{
			iae.printStackTrace();
		}

		// The version store was just deleted, so this addRecord creates record 1, which the next
		// check reads back.
		try
		{
			store = RecordStore.openRecordStore("shddLangenscheidtVersion", true);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			dos.writeUTF(appVersion);
			byte[] data = baos.toByteArray();
			dos.close();
			baos.close();
			store.addRecord(data, 0, data.length);
		}
		catch(RecordStoreException rse)
		{
			rse.printStackTrace();
		}
		catch(IllegalArgumentException iae)
		{
			iae.printStackTrace();
		}
		catch(IOException ioe)
		{
			ioe.printStackTrace();
		}
		finally
		{
			if(store != null)
			{
				try
				{
					store.closeRecordStore();
				}
				catch(RecordStoreException rse)
				{
					rse.printStackTrace();
				}
			}
		}
	}

	private static synchronized void loadHistory()
	{
		// RecentLookups parses the record itself; a missing store or record leaves its contents as
		// they are.
		RecordStore store = null;
		try
		{
			store = RecordStore.openRecordStore("shddLangenscheidtHistory", false);
			byte[] data = store.getRecord(1);
			ByteArrayInputStream bais = new ByteArrayInputStream(data);
			DataInputStream dis = new DataInputStream(bais);
			RecentLookups.load(dis);
			dis.close();
			bais.close();
		}
		catch(InvalidRecordIDException irie)
		{
			irie.printStackTrace();
		}
		catch(RecordStoreNotFoundException rsnfe)
		{
			rsnfe.printStackTrace();
		}
		catch(RecordStoreException rse)
		{
			rse.printStackTrace();
		}
		catch(IOException ioe)
		{
			ioe.printStackTrace();
		}
		finally
		{
			if(store != null)
			{
				try
				{
					store.closeRecordStore();
				}
				catch(RecordStoreException rse)
				{
					rse.printStackTrace();
				}
			}
		}
	}

	/**
	 * Writes the loading index, loading title, history entries and bookmarks in the order
	 * loadLoadingState reads them.
	 */
	public static synchronized void saveLoadingState()
	{
		RecordStore store = null;
		try
		{
			store = RecordStore.openRecordStore("shddLangenscheidtPrcLoading", true);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			dos.writeInt(loadingIndex);
			dos.writeUTF(loadingTitle);

			// Counting the named entries first makes the count written ahead of the list equal the
			// number of entries that follow, since null-named entries are skipped.
			int size = historyEntries.size();
			int named = 0;
			for(int i = 0; i < size; ++i)
				if(null != ((FileEntry)historyEntries.elementAt(i)).name)
					++named;
			dos.writeInt(named);
			for(int i = 0; i < size; ++i)
			{
				FileEntry entry = (FileEntry)historyEntries.elementAt(i);
				if(null == entry.name)
					continue;

				try
				{
					dos.writeUTF(entry.name);
					dos.writeLong(entry.timestamp);
				}
				catch(IOException ioe)
				{
				}
			}

			size = bookmarks.size();
			named = 0;
			for(int i = 0; i < size; ++i)
				if(null != ((IndexEntry)bookmarks.elementAt(i)).name)
					++named;
			dos.writeInt(named);
			for(int i = 0; i < size; ++i)
			{
				IndexEntry entry = (IndexEntry)bookmarks.elementAt(i);
				if(null == entry.name)
					continue;

				try
				{
					dos.writeUTF(entry.name);
					dos.writeInt(entry.size);
					dos.writeLong(entry.lastModified);
					dos.writeBoolean(entry.readOnly);
				}
				catch(IOException ioe)
				{
				}
			}

			// In a new store the first added record gets ID 1; afterwards record 1 is overwritten,
			// so the store never holds more than one record.
			byte[] data = baos.toByteArray();
			if(store.getNumRecords() > 0)
				store.setRecord(1, data, 0, data.length);
			else
				store.addRecord(data, 0, data.length);
		}
		catch(RecordStoreNotFoundException rsnfe)
		{
			rsnfe.printStackTrace();
		}
		catch(RecordStoreException rse)
		{
			rse.printStackTrace();
		}
		catch(IOException ioe)
		{
			ioe.printStackTrace();
		}
		finally
		{
			if(store != null)
			{
				try
				{
					store.closeRecordStore();
				}
				catch(RecordStoreException rse)
				{
					rse.printStackTrace();
				}
			}
		}
	}

	public static synchronized void loadLoadingState(MIDlet midlet)
	{
		// Runs first so a loading record from another app version is deleted before it would be
		// parsed.
		resetOnVersionChange(midlet);
		RecordStore store = null;
		try
		{
			store = RecordStore.openRecordStore("shddLangenscheidtPrcLoading", false);
			byte[] data = store.getRecord(1);
			ByteArrayInputStream bais = new ByteArrayInputStream(data);
			DataInputStream dis = new DataInputStream(bais);
			loadingIndex = dis.readInt();
			loadingTitle = dis.readUTF();
			int size = dis.readInt();
			for(int i = 0; i < size; ++i)
				historyEntries.addElement(FileEntry.read(dis));
			size = dis.readInt();
			for(int i = 0; i < size; ++i)
				bookmarks.addElement(IndexEntry.read(dis));
		}
		catch(RecordStoreNotFoundException rsnfe)
		{
			rsnfe.printStackTrace();
		}
		catch(RecordStoreException recordStoreException)
		{
			recordStoreException.printStackTrace();
		}
		catch(IOException ioe)
		{
			ioe.printStackTrace();
		}
		finally
		{
			if(store != null)
			{
				try
				{
					store.closeRecordStore();
				}
				catch(RecordStoreException rse)
				{
					rse.printStackTrace();
				}
			}
		}
	}

	public static synchronized void loadState(MIDlet midlet)
	{
		resetOnVersionChange(midlet);
		RecordStore store = null;
		// History lives in its own store and is loaded even when the state record below is
		// missing.
		loadHistory();
		try
		{
			store = RecordStore.openRecordStore("shddLangenscheidtState", false);
			byte[] data = store.getRecord(1);
			ByteArrayInputStream bais = new ByteArrayInputStream(data);
			DataInputStream dis = new DataInputStream(bais);
			language = Language.read(dis);
			languageChecked = dis.readBoolean();
			languageName = dis.readUTF();
			languagePair = ArticleKey.read(dis);
			hasCatalog = dis.readBoolean();
			keyboardShown = dis.readBoolean();
			dirty = dis.readBoolean();
			dictionaryCount = dis.readInt();
			int numBlocks = 0;
			// A count of 0 leaves indexedValues as it was, matching saveState writing 0 for a null
			// array.
			if((numBlocks = dis.readInt()) > 0)
				indexedValues = new int[numBlocks][];
			for(int i = 0; i < numBlocks; ++i)
			{
				int blockSize = dis.readInt();
				indexedValues[i] = new int[blockSize];
				for(int j = 0; j < blockSize; ++j)
					indexedValues[i][j] = dis.readInt();
			}
			tutorialShown = dis.readBoolean();
			// Stored as thousandths of a frame rate so it fits a long: 12.5 is saved as 12500 and
			// read back as 12.5.
			TimedTask.setFps(dis.readLong() / 1000.0);
			TimedTask.setFrameCount(dis.readLong());
			catalogVersion = dis.readInt();
			stateStale = false;
			dis.close();
			bais.close();
			// Returning here skips the default values below; the finally block still closes the
			// store.
			return;
		}
		catch(RecordStoreNotFoundException rsne)
		{
			rsne.printStackTrace();
		}
		catch(RecordStoreException rse)
		{
			rse.printStackTrace();
		}
		catch(IOException ioe)
		{
			ioe.printStackTrace();
		}
		finally
		{
			if(store != null)
			{
				try
				{
					store.closeRecordStore();
				}
				catch(RecordStoreException rse)
				{
					rse.printStackTrace();
				}
			}
		}

		// Reset everything
		stateStale = true;
		// Reached only when the record could not be read; stateStale stays true, so saveState
		// writes nothing until markDirty is called.
		dirty = false;
		hasCatalog = true;
		language = new Language("en");
		languageChecked = true;
		languageName = "";
		languagePair = new ArticleKey("en-en");
		keyboardShown = true;
		catalogVersion = 3;
		dictionaryCount = 10;
	}

	public static synchronized void saveHistory()
	{
		RecordStore store = null;
		try
		{
			store = RecordStore.openRecordStore("shddLangenscheidtHistory", true);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			RecentLookups.save(dos);
			byte[] data = baos.toByteArray();
			dos.close();
			baos.close();

			if(store.getNumRecords() > 0)
				store.setRecord(1, data, 0, data.length);
			else
				store.addRecord(data, 0, data.length);
		}
		catch(RecordStoreException rse)
		{
			rse.printStackTrace();
		}
		catch(IOException ioe)
		{
			ioe.printStackTrace();
		}
		finally
		{
			if(store != null)
			{
				try
				{
					store.closeRecordStore();
				}
				catch(RecordStoreException rse)
				{
					rse.printStackTrace();
				}
			}
		}
	}

	public static synchronized void saveState()
	{
		// Defaults loaded after a failed read are not saved unless something marked the state
		// dirty.
		if(stateStale && !dirty)
			return;

		RecordStore store = null;
		try
		{
			store = RecordStore.openRecordStore("shddLangenscheidtState", true);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			// Field order here must match the reads in loadState exactly, since the record has no
			// field tags.
			language.write(dos);
			dos.writeBoolean(languageChecked);
			dos.writeUTF(languageName);
			languagePair.write(dos);
			dos.writeBoolean(hasCatalog);
			dos.writeBoolean(keyboardShown);
			dos.writeBoolean(dirty);
			dos.writeInt(dictionaryCount);
			// A null array is saved as zero blocks, and loadState then allocates none.
			if(null == indexedValues)
				dos.writeInt(0);
			else
			{
				dos.writeInt(indexedValues.length);
				for(int i = 0; i < indexedValues.length; ++i)
				{
					// An unused slot is saved as an empty block so the block count stays equal to
					// the array length.
					if(null == indexedValues[i])
						dos.writeInt(0);
					else
					{
						dos.writeInt(indexedValues[i].length);
						for(int j = 0; j < indexedValues[i].length; ++j)
							dos.writeInt(indexedValues[i][j]);
					}
				}
			}
			dos.writeBoolean(tutorialShown);
			// Multiplied by 1000 and truncated, so fractions below a thousandth are lost;
			// loadState divides by 1000.0.
			dos.writeLong((long)(TimedTask.getFps() * 1000L));
			dos.writeLong(TimedTask.getFrameCount());
			dos.writeInt(catalogVersion);
			byte[] data = baos.toByteArray();
			dos.close();
			baos.close();
			// Same single-record rule as the other writers: overwrite record 1 if present,
			// otherwise create it.
			if(store.getNumRecords() > 0)
				store.setRecord(1, data, 0, data.length);
			else
				store.addRecord(data, 0, data.length);
		}
		catch(RecordStoreNotFoundException rsnfe)
		{
			rsnfe.printStackTrace();
		}
		catch(RecordStoreException rse)
		{
			rse.printStackTrace();
		}
		catch(IOException ioe)
		{
			ioe.printStackTrace();
		}
		finally
		{
			if(store != null)
			{
				try
				{
					store.closeRecordStore();
				}
				catch(RecordStoreException rse)
				{
					rse.printStackTrace();
				}
			}
		}
	}

	public static synchronized String getAppVersion()
	{
		return appVersion;
	}

	public static synchronized Language getLanguage()
	{
		return language;
	}

	public static synchronized String getLanguageName()
	{
		return languageName;
	}

	public static synchronized ArticleKey getLanguagePair()
	{
		return languagePair;
	}

	public static synchronized String getLastQuery()
	{
		return lastQuery;
	}

	public static synchronized ArticleKey getPendingPair()
	{
		return pendingPair;
	}

	public static synchronized void setLanguage(Language value)
	{
		language = value;
	}

	public static synchronized void setLanguageName(String value)
	{
		languageName = value;
	}

	public static synchronized void setLanguagePair(ArticleKey value)
	{
		languagePair = value;
	}

	public static synchronized void setLoadingIndex(int value)
	{
		loadingIndex = value;
	}

	public static synchronized void setLastQuery(String value)
	{
		lastQuery = value;
	}

	public static synchronized void setPendingPair(ArticleKey value)
	{
		pendingPair = value;
	}

	public static synchronized void setLoadingTitle(String value)
	{
		loadingTitle = value;
	}

	public static synchronized boolean isLanguageChecked()
	{
		return languageChecked;
	}

	public static synchronized void setLanguageChecked(boolean value)
	{
		languageChecked = value;
	}

	public static synchronized void markDirty(boolean value)
	{
		dirty = true;
	}

	public static synchronized boolean isDirty()
	{
		return dirty;
	}

	public static synchronized int getListIndex()
	{
		return listIndex;
	}

	public static synchronized void setListIndex(int value)
	{
		listIndex = value;
	}

	public static synchronized boolean isKeyboardShown()
	{
		return keyboardShown;
	}

	public static synchronized void setKeyboardShown(boolean value)
	{
		keyboardShown = value;
	}

	public static synchronized String getMessageTitle()
	{
		return messageTitle;
	}

	public static synchronized void setMessageTitle(String value)
	{
		messageTitle = value;
	}

	public static synchronized String getMessageText()
	{
		return messageText;
	}

	public static synchronized void setMessageText(String value)
	{
		// Clearing the flag means isMessagePageSet reports whether a page was set after the latest
		// text.
		messageText = value;
		messagePageSet = false;
	}

	public static synchronized int getSortOrder()
	{
		return sortOrder;
	}

	public static synchronized void setSortOrder(int value)
	{
		sortOrder = value;
	}

	/**
	 * Copies the values stored under index into output and returns true only when a block with
	 * that key exists and holds exactly output.length values.
	 */
	public static synchronized boolean loadIndexedValues(int index, int[] output)
	{
		if(null == output)
			return false;
		if(null == indexedValues)
			return false;
		int firstEntry = 0;
		int startIndex = -1;
		for(; firstEntry < indexedValues.length; ++firstEntry)
		{
			// Slots fill in order, so a null slot means no later slot is used and the search ends.
			if(null == indexedValues[firstEntry])
				break;
			if(indexedValues[firstEntry][0] == index)
			{
				startIndex = firstEntry;
				break;
			}
		}
		if(-1 == startIndex)
			return false;
		// A block for key 7 holding {7, 10, 20, 30} matches only a three-element output, which
		// receives 10, 20 and 30.
		if(indexedValues[startIndex].length != output.length + 1)
			return false;
		System.arraycopy(indexedValues[startIndex], 1, output, 0, output.length);
		return true;
	}

	/**
	 * Stores input under index, reusing the block with the same key or the first empty slot, and
	 * growing the array by one slot when every slot holds another key.
	 */
	public static synchronized void storeIndexedValues(int index, int[] input)
	{
		if(null == input)
			return;
		if(null == indexedValues)
			indexedValues = new int[1][];
		int firstEntry = 0;
		int lastEntry = -1;
		for(; firstEntry < indexedValues.length; ++firstEntry)
		{
			if(null == indexedValues[firstEntry])
			{
				lastEntry = firstEntry;
				break;
			}
			if(indexedValues[firstEntry][0] == index)
			{
				lastEntry = firstEntry;
				break;
			}
		}
		// No matching or empty slot: with one slot holding key 7, storing key 9 grows the array to
		// two slots and uses slot 1.
		if(-1 == lastEntry)
		{
			int[][] newArray = new int[indexedValues.length + 1][];
			System.arraycopy(indexedValues, 0, newArray, 0, indexedValues.length);
			lastEntry = indexedValues.length;
			indexedValues = newArray;
		}
		// A new block has room for the key plus three values, so only three-value inputs fit into
		// an empty slot.
		if(null == indexedValues[lastEntry])
			indexedValues[lastEntry] = new int[4];
		// When the sizes differ nothing is written, although the array may already have grown by
		// one empty slot.
		if(indexedValues[lastEntry].length != input.length + 1)
			return;
		indexedValues[lastEntry][0] = index;
		System.arraycopy(input, 0, indexedValues[lastEntry], 1, input.length);
	}

	public static boolean isTutorialShown()
	{
		return tutorialShown;
	}

	public static void setTutorialShown(boolean value)
	{
		tutorialShown = true;
	}

	public static int getCatalogVersion()
	{
		return catalogVersion;
	}

	public static void setCatalogVersion(int value)
	{
		catalogVersion = value;
	}

	public static SuggestionList getMessagePage()
	{
		return messagePage;
	}

	public static void setMessagePage(SuggestionList messagePage)
	{
		AppStateStore.messagePage = messagePage;
		// Stays true until the next setMessageText call clears it.
		messagePageSet = true;
	}

	public static boolean isMessagePageSet()
	{
		return messagePageSet;
	}

	public static int getCounter()
	{
		return counter;
	}

	public static void setCounter(int value)
	{
		counter = value;
	}

	public static String getEmptyText()
	{
		return null;
	}

	public static int getDictionaryCount()
	{
		return dictionaryCount;
	}

	public static void setDictionaryCount(int value)
	{
		dictionaryCount = value;
	}

	public static String getErrorMessage()
	{
		return errorMessage;
	}

	public static void setErrorMessage(String value)
	{
		errorMessage = value;
	}
}
