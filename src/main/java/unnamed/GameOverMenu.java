/*
 * Shows a modal game-over popup with a localized title and two buttons, retry and quit, drawn from
 * images loaded once in the static block. Constructing it pauses the game clock, and heights
 * measured then drive the centred layout in paint. UP and DOWN move the selection between the two
 * entries, and FIRE acts on it. Retry resets the owning Level and closes the popup through the
 * AppState navigator, while quit releases and flushes the shared Input.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

/**
 * game-over popup offering to retry the level or quit.
 */
public final class GameOverMenu extends Widget {

    public GameOverMenu(Level owner) {
        selectedIndex = 0;
        // The clock is paused here at construction, so it stays stopped for as long as the popup
        // exists.
        GameLoop.pauseClock();
        this.owner = owner;
        int fontSize = FontInfo.mediumPlain.getAscent();
        // The header is one font ascent of title text plus the top and bottom popup images; both
        // static images must have loaded, or this dereferences null.
        headerHeight = fontSize + popupTop.getHeight() + popupBottom.getHeight();
        // A button is its top and bottom caps plus one font ascent of middle strip for the label.
        buttonHeight = fontSize + buttons[0].getHeight() + buttons[bottomIndex].getHeight();
    }

    public final boolean handleInput(int keyCode, int action) {
        // Any other action is ignored but still returns true, so this modal popup consumes every
        // key.
        switch (action) {
            case Canvas.UP:
                // The selection stays within 0 and 1; UP at 0 and DOWN at 1 change nothing.
                if (selectedIndex == 1) {
                    selectedIndex--;
                }
                break;
            case Canvas.DOWN:
                if (selectedIndex == 0) {
                    selectedIndex++;
                }
                break;
            // FIRE is the last case, so it needs no break.
            case Canvas.FIRE:
                if (selectedIndex == 1) {
                    // The quit entry only releases and flushes the shared Input here.
                    Input.getInstance().release();
                    Input.flush();
                } else {
                    // The level is reset before the popup is closed, so the level has already
                    // restarted when play resumes.
                    owner.reset();
                    AppState.getInstance().navigator.close(this);
                }
        }
        return true;
    }

    public final void paint(Graphics2 canvas) {
        // The height is the header plus one button height per option; with two options, that is
        // the header plus two button heights.
        int totalHeight = headerHeight + buttonHeight * options.length;
        int top = (ScreenInfo.height - totalHeight) / 2;
        int left = (ScreenInfo.width - popupTop.getWidth()) / 2;
        canvas.setClip(0, 0, ScreenInfo.width, ScreenInfo.height);
        canvas.drawImage(popupTop, left, top, 20);
        canvas.drawImage(popupBottom, left, top + popupTop.getHeight(), 20);
        canvas.setFont(FontInfo.mediumPlain);
        // Anchor 3 is HCENTER|VCENTER, centring the title in the header images.
        canvas.drawString(Strings.localize("GAME_OVER"), ScreenInfo.width / 2, top + (popupTop.getHeight() + popupBottom.getHeight()) / 2, 3);
        Image theme[] = buttons;
        // This is the step between buttons: one button height plus half an ascent of gap.
        int buttonY = buttonHeight + canvas.getFontInfo().getAscent() / 2;
        int fontAscent = canvas.getFontInfo().getAscent();
        int buttonWidth = theme[0].getWidth();
        // The first button starts below the header images, after half an ascent of gap.
        int firstButtonY = (top + popupTop.getHeight() + popupBottom.getHeight()) + canvas.getFontInfo().getAscent() / 2;
        int left2 = (ScreenInfo.width - theme[0].getWidth()) / 2;
        for (int i = 0; i < options.length; i++) {
            Image theme2[] = i != selectedIndex ? buttons : selectedButtons;
            canvas.drawImage(theme2[0], left2, firstButtonY + buttonY * i, 20);
            // The clip limits the middle strip to one ascent of height, so a taller middle image
            // is cut to the label band.
            canvas.setClip(left2, firstButtonY + buttonY * i + theme2[0].getHeight(), ScreenInfo.width, fontAscent);
            canvas.drawImage(theme2[middleIndex], left2, firstButtonY + buttonY * i + theme2[0].getHeight(), 20);
            canvas.drawString(options[i], left2 + buttonWidth / 2, firstButtonY + buttonY * i + buttonHeight / 2, 3);
            // The clip is reset before the bottom cap, which lies below the middle band.
            canvas.setClip(0, 0, ScreenInfo.width, ScreenInfo.height);
            canvas.drawImage(theme2[bottomIndex], left2, firstButtonY + buttonY * i + theme2[0].getHeight() + fontAscent, 20);
        }
    }

    public final boolean isModal() {
        return true;
    }
    /**
     * These are indices into the three-part button arrays: 0 is the top cap, 1 the middle strip
     * and 2 the bottom cap.
     */
    private static int middleIndex = 1;
    private static int bottomIndex = 2;
    private static Image popupTop;
    private static Image popupBottom;
    private static Image selectedButtons[];
    private static Image buttons[];
    private String options[] = {
            Strings.localize("GAME_OVER_RETRY"), Strings.localize("GAME_OVER_QUIT")
    };
    private Level owner;
    private int selectedIndex;
    private int buttonHeight;
    private int headerHeight;

    static {
        try {
            popupTop = Image.createImage("/res/popup_top.png");
            popupBottom = Image.createImage("/res/popup_bottom.png");
            Image.createImage("/res/popup_middle.png");
        } catch (IOException e) {
        }
        // The arrays are created outside the try, so they exist even when loading fails, leaving
        // null elements.
        selectedButtons = new Image[3];
        buttons = new Image[3];
        try {
            buttons[0] = Image.createImage("/res/menu_in_game_button_top.png");
            buttons[middleIndex] = Image.createImage("/res/menu_in_game_button_middle.png");
            buttons[bottomIndex] = Image.createImage("/res/menu_in_game_button_bottom.png");
            selectedButtons[0] = Image.createImage("/res/menu_in_game_button_top_selected.png");
            selectedButtons[middleIndex] = Image.createImage("/res/menu_in_game_button_middle_selected.png");
            selectedButtons[bottomIndex] = Image.createImage("/res/menu_in_game_button_bottom_selected.png");
        } catch (Exception e) {
            ;
        }
    }
}
