/*
 * Shows a modal popup of word-wrapped text, optionally under an icon, or in choice mode a
 * three-button picker that sends the player through a selected Door. Each constructor sets the
 * line height and calls layout, which wraps the text, sizes the popup and decides whether it
 * scrolls. show pauses the clock when a GameLoop was given and hands the popup to a TaskThread.
 * handleInput and paint both synchronize on the popup and share selectedLine, lineAtTop and
 * lastScrollTime to animate one-line scroll steps. Every FIRE closes the popup through the
 * AppState navigator.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

public final class MessagePopup extends Widget
{

    private static Image popupTop;
    private static Image popupBottom;
    private static Image popupMiddle;
    private static Image popupArrows;
    /**
     * This is set by markClosing; on FIRE, a closing popup releases and flushes Input instead of
     * resuming the clock.
     */
    private boolean closing = false;
    private static final FontInfo theme;
    /**
     * This stays null for the text-only constructor, so neither show nor FIRE touches the clock.
     */
    private GameLoop listener;
    private String[] lines;
    private long openedAt;
    private Image icon;
    private boolean scrolling;
    /**
     * lineAtTop is the line already settled at the top, and selectedLine is the line a scroll step
     * moves toward; paint sets lineAtTop to selectedLine once 200 ms have passed.
     */
    private int lineAtTop = 0;
    private int selectedLine = 0;
    private long lastScrollTime;
    private int lineHeight;
    private int visibleLines;
    private int iconSpace = 0;
    private Door selector = null;
    private boolean choiceMode = false;
    static
    {
        try
        {
            popupTop = Image.createImage("/res/popup_top.png");
            popupBottom = Image.createImage("/res/popup_bottom.png");
            popupMiddle = Image.createImage("/res/popup_middle.png");
            popupArrows = Image.createImage("/res/popup_arrows.png");
            elevatorButtons = Image.createImage("/res/elevator_buttons.png");
        }
        catch (IOException e)
        {
            ;
        }
        // The font is assigned after the try, so it is set even when an image fails to load.
        theme = FontInfo.smallBold;
    }

    private static Image elevatorButtons;
    private Level choices;

    public MessagePopup(GameLoop listener, Level choices, Door selector)
    {
        // Choice mode must be set before layout, which reads it; the selection starts on the
        // middle of the three buttons.
        choiceMode = true;
        selectedLine = 1;
        lineHeight = theme.getAscent();
        this.selector = selector;
        this.choices = choices;
        layout(listener, "");
    }

    public MessagePopup(GameLoop listener, String text)
    {
        lineHeight = theme.getAscent();
        layout(listener, text);
    }

    public MessagePopup(String text)
    {
        lineHeight = theme.getAscent();
        layout(null, text);
    }
    
    private void layout(GameLoop listener, String text)
    {
        String body = extractIcon(text);
        // A null listener leaves the field as it was.
        if (listener != null) this.listener = listener;
        setX((ScreenInfo.width - popupTop.getWidth()) / 2);
        width = popupTop.getWidth();
        // Lines wrap to the popup image width minus padding on both sides.
        lines = Collectable.wrapText(body, width - (Layout.padding << 1), theme.getFont());
        lineCount = lines.length;
        int contentHeight = lines.length * lineHeight;
        
        if(choiceMode)
        {
            // In choice mode, the content height is the button image height, and scrolling treats
            // the content as three lines.
            contentHeight = elevatorButtons.getHeight();
            lineCount = 3;
        }
        
        int topHeight = popupTop.getHeight();
        
        // extractIcon must run first, since it sets icon; the icon reserves its own height plus
        // half the top image height.
        iconSpace = (icon != null ? (icon.getHeight() + (topHeight / 2)) : 0);

        int lowHeight = (topHeight << 1) - (popupTop.getHeight() + popupBottom.getHeight() + iconSpace);
        int alignedLow = lowHeight - lowHeight % lineHeight+ (popupTop.getHeight() + popupBottom.getHeight() + iconSpace);
        int highHeight = (topHeight * 10)- (popupTop.getHeight() + popupBottom.getHeight() + iconSpace);
        int alignedHigh = highHeight - highHeight % lineHeight + (popupTop.getHeight() + popupBottom.getHeight() + iconSpace);
        // The height is the content plus frame, clamped between about two and ten top-image
        // heights, each rounded down to whole lines. For example, with top and bottom images of
        // 20, no icon and a line height of 12, the limits are 40 and 196, so 5 lines give a height
        // of 100.
        int min = Math.min(Math.max(contentHeight + popupTop.getHeight() + popupBottom.getHeight() + iconSpace, alignedLow), alignedHigh);
        // With the example figures, (100 - 40) / 12 gives 5 visible lines.
        visibleLines = (min - popupTop.getHeight() - popupBottom.getHeight() - iconSpace) / lineHeight;
                
        setHeight(min);
        openedAt = System.currentTimeMillis();
        // Scrolling turns on when the content exceeds the text area; for example, 20 lines (240)
        // clamp to a height of 196, leaving 13 visible lines, so the popup scrolls.
        scrolling = contentHeight > (min - popupTop.getHeight() - popupBottom.getHeight() - iconSpace);
        // The popup is centred vertically, as setX centred it horizontally.
        setY((ScreenInfo.height - min) / 2);
    }

    /**
     * a text starting with "%name " shows /res/name.png as icon above the remaining text.
     */
    private String extractIcon(String text)
    {
        // The icon name runs from after the % up to the first space; if the image fails to load,
        // icon is left unset and the whole text, prefix included, is returned.
        if (text.startsWith("%"))
        {
            int space = text.indexOf(" ");
            String prefix = text.substring(0, space);
            String body;
            try
            {
                // For example, "%key Found it" loads /res/key.png and leaves "Found it" as the
                // body.
                icon = Image.createImage("/res/" + prefix.substring(1) + ".png");
                body = text.substring(space + 1);
            }
            catch (Exception thrown)
            {
                return text;
            }
            return body;
        }
        return text;
    }

    /**
     * pauses the clock only when a listener was given, then hands this popup to a TaskThread.
     */
    public final void show()
    {
        if (listener != null) GameLoop.pauseClock();
        new TaskThread(this).start();
    }

    public final boolean isModal()
    {
        return true;
    }

    public final boolean handleInput(int keyCode, int action)
    {
        // Keys within 500 ms of layout are swallowed but still consumed, so a key still held from
        // before cannot act at once.
        if (System.currentTimeMillis() - openedAt < 500) return true;
        synchronized (this)
        {
            if (action == Canvas.UP)
            {
                System.out.println("MessagePopup.scrollUpIfPossible(): isScrolling = " + scrolling + " selectedLine = " + selectedLine + " lineAtTop = " + lineAtTop);
                if(choiceMode)
                {
                    if(selectedLine > 0)
                        selectedLine--;
                }
                else if (scrolling && selectedLine != 0 && selectedLine == lineAtTop)
                {
                    lastScrollTime = System.currentTimeMillis();
                    selectedLine--;
                }
            }
            else if (action == Canvas.DOWN)
            {
                System.out.println("MessagePopup.scrollDownIfPossible(): isScrolling = " + scrolling + " selectedLine = " + selectedLine + " lineAtTop = " + lineAtTop + " l2d = " + visibleLines);
                if(choiceMode)
                {
                    if(selectedLine < 2)
                        selectedLine++;
                }
                else if (scrolling && selectedLine <= lineCount - visibleLines - 1 && selectedLine == lineAtTop)
                {
                    lastScrollTime = System.currentTimeMillis();
                    selectedLine++;
                }
            }
            else if (action == Canvas.FIRE)
            {
                if(choiceMode)
                {
                    // The selected button index goes to the Door's linkAt, and its 1-based result
                    // indexes the level's doors.
                    Door door = choices.doors[selector.linkAt(selectedLine) - 1];
                    GameLoop.resumeClock();
                    listener.startTransition(door, selector);
                }
                else if (closing)
                {
                    Input.getInstance().release();
                    Input.flush();
                }
                else if (listener != null)
                    GameLoop.resumeClock();
                // Every FIRE branch ends here, so the popup closes whatever mode it is in.
                AppState.getInstance().navigator.close(this);
            }
            return true;
        }
    }
    
    /**
     * This is the wrapped line count, or 3 in choice mode; handleInput's scroll limit uses it,
     * while paint uses lines.length.
     */
    private int lineCount;
    
    public final void paint(Graphics2 graphics)
    {
        synchronized (this)
        {
            graphics.setClip(0, 0, ScreenInfo.width, ScreenInfo.height);
            graphics.drawImage(popupTop, getX(), getY(), 20);
            graphics.drawImage(popupBottom, getX(), getY() + getHeight() - popupBottom.getHeight(), 20);
            int textAreaHeight = (getHeight() - popupTop.getHeight() - popupBottom.getHeight());
            int bottomY = getY() + getHeight() - popupBottom.getHeight();
            int textTop = getY() + popupTop.getHeight();
            graphics.setClip(getX(), textTop, width, textAreaHeight);
            // The middle image is tiled down the text area; the clip trims the last tile.
            for (int i = getY() + popupTop.getHeight(); i < bottomY; i += popupMiddle.getHeight())
                graphics.drawImage(popupMiddle, getX(), i, 20);

            if (icon != null)
            {
                graphics.setClip(0, 0, ScreenInfo.width, ScreenInfo.height);
                graphics.drawImage(icon, getX() + (width - icon.getWidth()) / 2, getY() + popupTop.getHeight(), 20);
            }
            graphics.setColor(0xFFFFFF);
            graphics.setFont(theme);
            double progress;
            // progress is the fraction of the 200 ms step elapsed; above 1 the step is done,
            // lineAtTop catches up, and the offset below becomes 0.
            if((progress = ((double) (System.currentTimeMillis() - lastScrollTime) / 200)) > 1)
                lineAtTop = selectedLine;
            
            // This slides the text by part of a line; for example, one line down with a line
            // height of 12 at progress 0.5 moves it up 6 pixels.
            int scrollOffset = -(int)(((selectedLine - lineAtTop) * lineHeight * progress));
            // For a one-line step, the cast truncates to 0 while progress is below 1, so drawing
            // starts from lineAtTop throughout the slide.
            int line = lineAtTop + (int)(((selectedLine - lineAtTop)) * progress);
            int y = getY() + popupTop.getHeight() + scrollOffset + iconSpace, textX = getX() + Layout.padding;
            
            // One extra line is drawn above, so a line sliding into view during an upward step is
            // already there; the clip hides it otherwise.
            if(line > 0)
            {
                line--;
                y -= lineHeight;
            }

            graphics.setClip(getX(),  getY() + popupTop.getHeight() + iconSpace, width, textAreaHeight - iconSpace);
            for (; line >= 0 && line < lines.length && y < bottomY; line++, y += lineHeight)
                graphics.drawString(lines[line], textX, y + (lineHeight / 2), 6);
            
            if (scrolling)
            {
                boolean up = selectedLine != 0;
                boolean down = selectedLine < lines.length - visibleLines;
                boolean atLineAtTop = (selectedLine == lineAtTop);
                // The arrow sheet has two columns, idle and active, and two rows, up and down;
                // arrows sit centred on top of the bottom image.
                int arrowX = getX() + (width - popupArrows.getWidth() / 2) / 2;
                int arrowY = getHeight() + getY() - popupBottom.getHeight();
                int arrowW = popupArrows.getWidth() / 2;
                int arrowH = popupArrows.getHeight() / 2;
                // While a step is running in a direction, that arrow shifts one column left to
                // show its active cell.
                int upOffset = (atLineAtTop == false) ? ((selectedLine < lineAtTop) ? arrowW : 0) : 0;
                int downOffset = (atLineAtTop == false) ? ((selectedLine > lineAtTop) ? arrowW : 0) : 0;
                
                if(up) {
                    graphics.setClip(arrowX, arrowY, arrowW, arrowH);
                    graphics.drawImage(popupArrows, arrowX - upOffset, arrowY, 20);
                }
                if(down) {
                    graphics.setClip(arrowX, arrowY + arrowH, arrowW, arrowH);
                    graphics.drawImage(popupArrows, arrowX - downOffset, arrowY, 20);
                }
            }
            
            if(choiceMode)
            {
                // The button sheet has two columns, normal and selected, and three rows, one per
                // choice; the selected row is drawn from the second column.
                int buttonX = getX() + (width - elevatorButtons.getWidth() / 2) / 2;
                int buttonY = getY() + popupTop.getHeight();
                int buttonW = elevatorButtons.getWidth() / 2;
                int buttonH = elevatorButtons.getHeight() / 3;
                for(int i = 0; i < 3; i++)
                {
                    graphics.setClip(buttonX, buttonY + (buttonH * i), buttonW, buttonH);
                    graphics.drawImage(elevatorButtons,  buttonX - (i == selectedLine ? buttonW : 0), buttonY, 20);
                }
            }
            graphics.setClip(0, 0, ScreenInfo.width, ScreenInfo.height);
        }
    }

    public final void markClosing()
    {
        closing = true;
    }
}
