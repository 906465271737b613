/*
 * Background task that finds the entry to show for the stored lookup state and hands it on through
 * a command. runTask picks the decoder for the pending language pair. It then loads text by list
 * index (sort order 1), by word search (sort order 0) or by line (any other order) and wraps it in
 * an Entry. The entry is recorded in RecentLookups and navHistory before command 23 runs. Failures
 * lead to command 4, or to command 16 after the loading state is reset and an error message
 * stored. setApp must be called before the task runs, because runTask reads the static app.
 */
package unnamed;

import app.codec.stream.AppException;
import app.codec.stream.Decoder;
import app.codec.stream.DictionaryCodec;

/**
 * Find current article.
 */
public final class ArticleLookup extends LoopThread {
    /**
     * Single instance, created on the first getInstance call.
     */
    private static ArticleLookup instance = null;

    /**
     * Controller shared by every run; set through setApp.
     */
    private static MainMenu app = null;

    public static ArticleLookup getInstance() {
        if (null == instance)
            instance = new ArticleLookup();
        return instance;
    }

    private ArticleLookup() {
        super();
    }

    protected void runTask() {
        Decoder decoder = app.getSlovoEd().getDecoder();
        int sourceLanguage = decoder.getMetadata().getSourceLanguage();
        int targetLanguage = decoder.getMetadata().getTargetLanguage();
        final ArticleKey decoderPair = new ArticleKey(sourceLanguage, targetLanguage);
        final ArticleKey pendingPair = AppStateStore.getPendingPair();
        // Falls back to the parent decoder when the pending pair differs; a missing parent gives
        // null, and the check below then runs command 4.
        if (!pendingPair.equals(decoderPair))
            decoder = decoder.getParent();
        if (null == decoder) {
            app.executeCommandById(4);
            return;
        }
        final Entry entry = new Entry();
        entry.setValue(decoder);
        String text = null;
        // Sort order 1 reads field 1 of the entry at the stored list index.
        if (AppStateStore.getSortOrder() == 1) {
            // load by index
            try {
                final int listIndex = AppStateStore.getListIndex();
                text = decoder.readString(listIndex, 1);
                entry.setText(text);
            } catch (AppException ex) {
                ((Throwable)ex).printStackTrace();
                // no article to show: back to where the lookup started
                app.executeCommandById(4);
                return;
            } catch (Exception ex) {
                // For other exceptions, clears and saves the loading index and title, and stores
                // the error text and title before command 16 runs.
                AppStateStore.setLoadingIndex(0);
                AppStateStore.setLoadingTitle("");
                AppStateStore.saveLoadingState();
                final String errorMessage = Localization
                        .getString("shdd.error.cant_init_downloaded_prc");
                AppStateStore.setMessageText(errorMessage);
                AppStateStore.setMessageTitle(Localization.getString("shdd.error"));
                app.executeCommandById(16);
                return;
            }
        } else if (AppStateStore.getSortOrder() == 0) {
            // load by word
            String lookupText = AppStateStore.getLastQuery();
            // The array is one longer than the query, and Java zero-fills new arrays, so after
            // getChars the last char is '\0'. For example, "casa" gives {'c','a','s','a','\0'}.
            final char[] query = new char[lookupText.length() + 1];
            lookupText.getChars(0, lookupText.length(), query, 0);
            try {
                int index = decoder.searchChars(query);
                char[] dictChars = decoder.readChars(index, 0);
                int valid = decoder.compareChars(dictChars, query);
                // A non-zero compareChars result means the found entry does not fit the query; the
                // pending pair becomes the active pair and command 4 runs.
                if (valid != 0) {
                    // something wrong
                    AppStateStore.setLanguagePair(AppStateStore.getPendingPair());
                    AppStateStore.setLanguageName(AppStateStore.getLastQuery());
                    app.executeCommandById(4);
                    return;
                }
                final int head = index;
                // Now search forward for exact match
                boolean match = false;
                // Steps forward from the first hit while compareChars still returns 0. It stops at
                // the first entry that compareStrings reports equal, or at the word count. If the
                // search gives 10 and entry 12 is the exact match, index ends at 12; with no exact
                // match it returns to 10.
                for (;;) {
                    if (0 == DictionaryCodec.compareStrings(dictChars, query)) {
                        match = true;
                        break;
                    }
                    index++;
                    if (index >= decoder.getMetadata().getWordCount()) break;
                    dictChars = decoder.readChars(index, 0);
                    valid = decoder.compareChars(dictChars, query);
                    if (valid != 0) break;
                }
                if (!match) index = head;
                // Set text from decoder
                text = decoder.readString(index, 1);
                entry.setText(text);
            } catch (AppException ex) {
                ((Throwable)ex).printStackTrace();
                app.executeCommandById(4);
                return;
            } catch (Exception ex) {
                AppStateStore.setLoadingIndex(0);
                AppStateStore.setLoadingTitle("");
                AppStateStore.saveLoadingState();
                final String errorMessage = Localization
                        .getString("shdd.error.cant_init_downloaded_prc");
                AppStateStore.setMessageText(errorMessage);
                AppStateStore.setMessageTitle(Localization.getString("shdd.error"));
                app.executeCommandById(16);
                return;
            }
        } else {
            try {
                final int it = AppStateStore.getListIndex();
                // Other sort orders load the entries at the list index, mark the entry dirty and
                // use readLine for its text.
                decoder.readEntries(it);
                entry.markDirty(true);
                entry.setText(decoder.readLine(it));
            } catch (AppException ex) {
                ((Throwable)ex).printStackTrace();
                app.executeCommandById(4);
                return;
            }
        }
        // A stopped task drops its result without touching either history.
        if (isStopped()) return;
        // Results for sort order 2 are not added to RecentLookups, and neither is a null text.
        if (AppStateStore.getSortOrder() != 2 
                && text != null)
            RecentLookups.add(text, AppStateStore.getPendingPair());
        AppStateStore.navHistory.add(entry);
        // Command 23 runs only after the entry is on navHistory.
        app.executeCurrentCommand(23);
    }

    /**
     * @param controller
     *            MainMenu
     */

    public static void setApp(MainMenu controller) {
        app = controller;
    }
}
