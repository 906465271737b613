/*
 * Static helpers give title bars, lists, scroll bars, pickers, input fields and labels one shared
 * look. Fonts come from FontManager.findBestFont using SlovoEd's small, medium and large font
 * settings. Sizes are integer fractions of SlovoEd.pageSize, so they scale with the screen. The
 * class keeps no state: AboutScreen and HistoryScreen call styleTitleBar and styleHighlight from
 * their constructors, and HistoryScreen also calls styleList.
 */
package unnamed;

import app.ui.BitmapFont;
import app.ui.FontManager;
import app.ui.Label;
import app.ui.OptionPicker;
import app.ui.Scrollbar;
import app.ui.ScrollList;
import app.ui.SoftKeyMenu;
import app.ui.TextInputField;

/**
 * Styles for UI widgets.
 *
 */
public final class ScreenStyles {

    public static void styleTitleBar(SoftKeyMenu titleBar) {  
        // The small font serves both the popup text and the index width below.
        BitmapFont smallFont = FontManager.findBestFont(SlovoEd.smallFont,
                false, false, false);        
        // Auto height is enabled with ratio 1.4, the same scale that styleHighlight and the fields
        // use.
        titleBar.enableAutoHeight(true);
        titleBar.setHeightRatio(1.4);
        titleBar.setBarFont(FontManager.findBestFont(SlovoEd.largeFont,
                                true, false, false));
        // Sizes use integer division: a pageSize of 240 gives an arc of 12, a popup top pad of 4
        // and a selection Y pad of 2. Below 120 the Y pad becomes 0.
        titleBar.setCornerArc(SlovoEd.pageSize / 20);
        titleBar.setPadY(1);
        titleBar.setPadX(1);
        titleBar.setPopupFont(smallFont);
        titleBar.setPopupCornerArc(SlovoEd.pageSize / 20);
        titleBar.setItemCornerArc(SlovoEd.pageSize / 30);
        titleBar.setPopupGap(1);
        titleBar.setPopupMarginX(0);
        titleBar.setPopupPadLeft(SlovoEd.pageSize / 20);
        titleBar.setPopupPadTop(SlovoEd.pageSize / 60);
        titleBar.setSelPadX(SlovoEd.pageSize / 40);
        titleBar.setSelPadY(SlovoEd.pageSize / 120);
        // The index column is twice the width of "9" in the small font, for example 12 pixels for
        // a 6-pixel digit.
        titleBar.setIndexWidth(smallFont.stringWidth("9") << 1);
        titleBar.enableNumbering(true);
        titleBar.setBarColor(0x000095e0);
        titleBar.setBarBorderColor(0x000095e0);
        titleBar.setSlotColor(0x000095e0);
        titleBar.setSlotBorderColor(0x000095e0);
        titleBar.setUnselectedTextColor(0x00ffffff);
        titleBar.setSelectedSlotColor(0x00cceeff);
        titleBar.setSelectedBorderColor(0x000095e0);
        titleBar.setSelectedTextColor(0x00000000);
        titleBar.setPopupColor(0x000095e0);
        titleBar.setPopupBorderColor(0x00b5b5b5);
        titleBar.setPopupTextColor(0x00ffffff);
        titleBar.setPopupSelColor(0x00cceeff);
        titleBar.setPopupSelBorderColor(0x00cceeff);
        titleBar.setPopupSelTextColor(0x00000000);
    }

    public static void styleList(ScrollList list) {        
        // Normal and selected rows use the same medium font, so selection changes only the colors.
        list.setNormalFont(FontManager.findBestFont(SlovoEd.mediumFont,
                                                        false, false, false));
        list.setSelectedFont(FontManager.findBestFont(SlovoEd.mediumFont,
                                                    false, false, false));
        list.setMarginX(SlovoEd.pageSize / 34);
        list.setPaddingX(SlovoEd.pageSize / 34);
        list.setMarginY(SlovoEd.pageSize / 120);
        list.setCornerRadius(SlovoEd.pageSize / 30);
        list.setBackColor(0x00ffffff);
        list.setFrameColor(-1);
        list.clearTextColor(0);
        list.setSelectedFillColor(0x000095e0);
        list.setSelectedBorderColor(0x000095e0);
        // 16777215 is the same value as 0x00ffffff.
        list.setSelectedTextColor(16777215);
        list.setStripeColor(0xf0f0f0);
        list.setScrollBarWidth(SlovoEd.pageSize / 24);
        // Sets the scroll bar width first, then styles the scroll bar itself.
        styleScrollBar(list.getScrollBar());
    }

    public static void styleScrollBar(Scrollbar sb) {
        // Returns at once on null, so a list without a scroll bar is accepted.
        if (null == sb) return;
        sb.setCornerX(SlovoEd.pageSize / 60);
        sb.setCornerY(SlovoEd.pageSize / 60);
        sb.setInnerOffsetX(SlovoEd.pageSize / 60);
        sb.setPadding(SlovoEd.pageSize / 60);
        sb.setOuterOffsetX(SlovoEd.pageSize / 120);
        sb.setOuterOffsetY(SlovoEd.pageSize / 120);
        sb.setOuterBorderColor(0x00ffffff);
        sb.setOuterFillColor(0x00b5b5b5);
        sb.setInnerBorderColor(0x00b5b5b5);
        sb.setInnerFillColor(0x00b5b5b5);
    }

    public static void styleField(OptionPicker field,
                                  boolean focus, boolean bigStyle) {
        // The focus flag swaps the fill, border, text and arrow colors. Only the focused branch
        // sets the arrow-active color, so an unfocused call keeps whatever value was set before.
        if (!focus) {
            field.setFillColor(16777215);
            // 11908533 is 0x00b5b5b5, the value also used for the popup border and the scroll bar.
            field.setBorderColor(11908533);
            field.setTextColor(0);
            field.setArrowColor(0x000095e0);
            field.setArrowSelectedColor(0x00ffffff);
        } else {
            field.setFillColor(0x000095e0);
            field.setBorderColor(0x000095e0);
            field.setTextColor(0x00ffffff);
            field.setArrowColor(16777215);
            field.setArrowSelectedColor(0x000095e0);
            field.setArrowActiveColor(0x00cceeff);
        }

        // Without bigStyle, font, size and padding are left as they were.
        if (bigStyle) {
            field.setAutoSize(true);
            field.setScale(1.4);            
            field.setFont(FontManager.findBestFont(SlovoEd.largeFont,
                                                            true, false, false));
            field.setPadding(SlovoEd.pageSize / 120);
            field.setCornerRadius(SlovoEd.pageSize / 20);
        }
    }

    public static void styleButton(TextInputField inputField) {
        inputField.setFillColor(0x00ffffff);
        // 16777215 equals 0x00ffffff, so border and fill match.
        inputField.setBorderColor(16777215);
        inputField.setTextColor(0);
        inputField.setAutoSize(true);
        inputField.setScale(1.4);
        inputField.setFont(FontManager.findBestFont(SlovoEd.mediumFont,
                                                    false, false, false));
    }    

    /**
     * Same auto height and scale as styleHighlight, but with the medium font and 0x00ffffff for
     * fill and border.
     */
    public static void styleLabel(Label label) {
        label.setFillColor(16777215);
        label.setBorderColor(0x00ffffff);
        label.setTextColor(0);
        label.setAutoHeight(true);
        label.setScale(1.4);
        label.setFont(FontManager.findBestFont(SlovoEd.mediumFont,
                                               true, false, false));
    }

    /**
     * Fill and border share 0x000095e0, the value styleTitleBar gives the bar.
     */
    public static void styleHighlight(Label label) {
        label.setAutoHeight(true);
        label.setScale(1.4);
        label.setFont(FontManager.findBestFont(SlovoEd.largeFont,
                                               true, false, false));
        label.setFillColor(0x000095e0);
        label.setBorderColor(0x000095e0);
        label.setTextColor(0x00ffffff);
    }
}
