package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * the in-game menu (briefing, help, code) that the back arrow opens; the game clock stays paused
 * while it is open. it is the Navigator its sub-screens return to.
 */
public final class TargetScreen extends Widget implements Navigator {

    private final GameLoop loop;

    private final String[] labels = {
            Strings.localize("MENU_BRIEFING"), Strings.localize("MENU_HELP"),
            Strings.localize("MENU_CODE")
    };

    private int selected;

    public TargetScreen(GameLoop loop) {
        this.loop = loop;
        GameLoop.pauseClock();
        width = ScreenInfo.width * 3 / 4;
        height = FontInfo.mediumPlain.getAscent() * labels.length + 2 * Layout.padding;
        x = (ScreenInfo.width - width) / 2;
        y = (ScreenInfo.height - height) / 2;
    }

    public boolean isModal() {
        return true;
    }

    /**
     * BACK closes the menu and resumes the clock, up and down move the selection, fire opens the
     * selected entry. every key is consumed.
     */
    public boolean handleInput(int key, int action) {
        ScreenHandler handler = AppState.getInstance().navigator;
        if (key == Screen.BACK) {
            GameLoop.resumeClock();
            handler.close(this);
        } else if (action == Canvas.UP) {
            if (selected > 0) {
                selected--;
            }
        } else if (action == Canvas.DOWN) {
            if (selected < labels.length - 1) {
                selected++;
            }
        } else if (action == Canvas.FIRE) {
            switch (selected) {
                case 0:
                    Level.showBriefing(loop);
                    break;
                case 1:
                    // TextMenuScreen calls freeze itself.
                    handler.show(new TextMenuScreen(new String[] {
                            Strings.localize("HELP_TEXT"), Strings.localize("HELP_LINK")
                    }, this, 1));
                    break;
                case 2:
                    freeze();
                    handler.show(new SecretCodeScreen(this));
                    break;
            }
        }
        return true;
    }

    public void freeze() {
        visible = false;
        enabled = false;
    }

    public void goBack() {
        visible = true;
        enabled = true;
    }

    /** a plain box centred on screen with one line per entry; the selected one is highlighted. */
    public void paint(Graphics2 g) {
        FontInfo font = FontInfo.mediumPlain;
        int lineHeight = font.getAscent();
        g.setColor(0x404040);
        g.fillRect(x, y, width, height);
        g.setFont(font);
        for (int i = 0; i < labels.length; i++) {
            g.setColor(i == selected ? 0xffcc00 : 0xffffff);
            g.drawString(labels[i], ScreenInfo.width / 2, y + Layout.padding + lineHeight * i,
                    Graphics.HCENTER | Graphics.TOP);
        }
    }
}
