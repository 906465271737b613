package unnamed;

import app.ui.BitmapFont;

/**
 * The text metrics of the article view, as MainMenu records them when it builds the view.
 */
final class LayoutMetrics {
    static BitmapFont font;

    static void set(BitmapFont metrics) {
        font = metrics;
    }
}
