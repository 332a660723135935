/*
 * Shows the running play time (GameLoop's elapsed time minus its start time) in the top-right
 * corner as four cells cut from a digit strip. When the strip fails to load, it draws the time as
 * magenta text near the top left instead.
 */
package unnamed;

import javax.microedition.lcdui.Image;

/**
 * shows the elapsed play time as m:ss in the top-right corner, drawn from an
 * 11-frame digit strip (0-9 and the colon).
 */
public final class ClockDisplay extends Widget
{

    public ClockDisplay()
    {
        try
        {
            digits = Image.createImage("/res/numbers.png");
            // The strip holds 11 equal cells side by side, so one cell's width is the image width
            // divided by 11; for example, a 110-pixel strip gives 10-pixel digits.
            digitWidth = digits.getWidth() / 11;
            digitHeight = digits.getHeight();
        }
        catch (Exception e)
        {
            // A failed load leaves digits null, which paint checks to choose the text fallback.
            ;
        }
    }

    public final boolean isModal()
    {
        return false;
    }

    public final boolean handleInput(int c, int i)
    {
        return false;
    }

    public final void paint(Graphics2 canvas)
    {
        long now = GameLoop.elapsedTime();
        long runningTime = now - GameLoop.getStartTime();
        long seconds;
        // For example, 125000 ms of running time gives 125 seconds, which is 2 minutes, and the
        // modulo below leaves 5 seconds.
        long minutes = (seconds = runningTime / 1000L) / 60L;
        seconds %= 60L;
        if (digits == null)
        {
            canvas.setColor(0xFF00FF);
            // Anchor 20 is TOP|LEFT; seconds below 10 get a leading zero, so the text reads 2:05.
            canvas.drawString(String.valueOf(minutes) + (seconds < 10L ? ":0" : ":") + String.valueOf(seconds), 10, 10, 20);
        }
        else
        {
            // Each slot clips one cell and shifts the strip left so the wanted cell lands in the
            // clip; half a digit width is the margin from the top and right edges.
            int p2 = digitWidth / 2;
            canvas.setClip(ScreenInfo.width - digitWidth - p2, p2, digitWidth, digitHeight);
            canvas.drawImage(digits, ScreenInfo.width - digitWidth * ((int) seconds % 10 + 1) - p2, p2, 20);
            canvas.setClip(ScreenInfo.width - (digitWidth << 1) - p2, p2, digitWidth, digitHeight);
            canvas.drawImage(digits, ScreenInfo.width - digitWidth * ((int) seconds / 10 + 2) - p2, p2, 20);
            canvas.setClip(ScreenInfo.width - digitWidth * 3 - p2, p2, digitWidth, digitHeight);
            // The colon is cell 10, so the offset is 10 plus the third slot's 3, giving 13.
            canvas.drawImage(digits, ScreenInfo.width - digitWidth * 13 - p2, p2, 20);
            canvas.setClip(ScreenInfo.width - (digitWidth << 2) - p2, p2, digitWidth, digitHeight);
            // The fourth slot shows minutes modulo 10, so only one minute digit appears.
            canvas.drawImage(digits, ScreenInfo.width - digitWidth * ((int) minutes % 10 + 4) - p2, p2, 20);
        }
    }

    private Image digits;
    private int digitWidth;
    private int digitHeight;
}
