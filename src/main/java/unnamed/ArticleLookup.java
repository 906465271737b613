package unnamed;

import app.codec.stream.AppException;
import app.codec.stream.Decoder;
import app.codec.stream.DictionaryCodec;

/**
 * Find current article.
 */
public final class ArticleLookup extends LoopThread {
    private static ArticleLookup instance = null;

    private static AppController app = null;

    public static ArticleLookup getInstance() {
        if (null == instance)
            instance = new ArticleLookup();
        return instance;
    }

    private ArticleLookup() {
        super();
    }

    protected void runTask() {
        Decoder slovoEd = app.getSlovoEd().getDecoder();
        int langPrimary = slovoEd.getMetadata().getSourceLanguage();
        int langSecondary = slovoEd.getMetadata().getTargetLanguage();
        final ArticleKey language1 = new ArticleKey(langPrimary, langSecondary);
        final ArticleKey language2 = Settings.getPendingPair();
        if (!language2.equals(language1))
            slovoEd = (Decoder) slovoEd.getReverse();
        if (null == slovoEd) {
            app.postCommand(4);
            return;
        }
        final Entry entry = new Entry();
        entry.setValue(slovoEd);
        String text = null;
        if (Settings.getSortOrder() == 1) {
            // load by index
            try {
                final int listIndex = Settings.getListIndex();
                text = slovoEd.readString(listIndex, 1);
                entry.setText(text);
            } catch (AppException ex) {
                ((Throwable)ex).printStackTrace();
            } catch (Exception ex) {
                Settings.setLoadingIndex(0);
                Settings.setLoadingTitle("");
                Settings.saveLoadingState();
                final String errorMessage = Localization
                        .getString("shdd.error.cant_init_downloaded_prc");
                Settings.setCurrentTitle(errorMessage);
                Settings.setSearchText(Localization.getString("shdd.error"));
                app.postCommand(16);
                return;
            }
        } else if (Settings.getSortOrder() == 0) {
            // load by word
            String lookupText = Settings.getLastQuery();
            final char[] query = new char[lookupText.length() + 1];
            lookupText.getChars(0, lookupText.length(), query, 0);
            try {
                int index = slovoEd.searchChars(query);
                char[] dictChars = slovoEd.readChars(index, 0);
                int valid = slovoEd.compareChars(dictChars, query);
                if (valid != 0) {
                    // something wrong
                    Settings.setLanguagePair(Settings.getPendingPair());
                    Settings.setLanguageName(Settings.getLastQuery());
                    app.postCommand(4);
                    return;
                }
                final int head = index;
                // Now search forward for exact match
                boolean match = false;
                for (;;) {
                    if (0 == DictionaryCodec.compareStrings(dictChars, query)) {
                        match = true;
                        break;
                    }
                    index++;
                    if (index >= slovoEd.getMetadata().getArticleCount()) break;
                    dictChars = slovoEd.readChars(index, 0);
                    valid = slovoEd.compareChars(dictChars, query);
                    if (valid != 0) break;
                }
                if (!match) index = head;
                // Set text from decoder
                text = slovoEd.readString(index, 1);
                entry.setText(text);
            } catch (AppException ex) {
                ((Throwable)ex).printStackTrace();
            } catch (Exception ex) {
                Settings.setLoadingIndex(0);
                Settings.setLoadingTitle("");
                Settings.saveLoadingState();
                final String errorMessage = Localization
                        .getString("shdd.error.cant_init_downloaded_prc");
                Settings.setCurrentTitle(errorMessage);
                Settings.setSearchText(Localization.getString("shdd.error"));
                app.postCommand(16);
                return;
            }
        } else {
            try {
                final int it = Settings.getListIndex();
                slovoEd.selectArticle(it);
                entry.markDirty(true);
                entry.setText(slovoEd.readArticle(it));
            } catch (AppException ex) {
                ((Throwable)ex).printStackTrace();
            }
        }
        if (isStopped()) return;
        if (Settings.getSortOrder() != 2 
                && text != null)
            RecentLookups.add(text, Settings.getPendingPair());
        app.postEvent(23);
    }

    /**
     * @param controller
     *            AppController
     */

    public static void setApp(AppController controller) {
        app = controller;
    }
}
