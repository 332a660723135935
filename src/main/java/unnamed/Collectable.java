package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;

/**
 * A collectable item on the board, plus the text wrapping used by the popups and menus.
 */
public final class Collectable
{
    public final int x;
    public final int y;
    public boolean collected;
    public boolean revealed;

    Collectable(int x, int y)
    {
        this.x = x;
        this.y = y;
    }

    /**
     * Splits text into lines no wider than width, breaking at spaces and at '\n'. A '\n' always
     * ends a line, so "a\n\nb" gives "a", "", "b". A word wider than width stands alone on its
     * line, and "" gives one empty line.
     */
    public static String[] wrapText(String text, int width, Font font)
    {
        Vector lines = new Vector();
        int start = 0;
        int end;
        do
        {
            end = text.indexOf('\n', start);
            wrapParagraph(end < 0 ? text.substring(start) : text.substring(start, end), width, font, lines);
            start = end + 1;
        }
        while (end >= 0);

        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    /**
     * Adds the lines of one paragraph (text without '\n'), at least one line.
     */
    private static void wrapParagraph(String paragraph, int width, Font font, Vector lines)
    {
        String line = "";
        int start = 0;
        int end;
        do
        {
            end = paragraph.indexOf(' ', start);
            String word = end < 0 ? paragraph.substring(start) : paragraph.substring(start, end);
            start = end + 1;
            if (word.length() == 0)
                continue;
            if (line.length() == 0)
                line = word;
            else if (font.stringWidth(line + " " + word) <= width)
                line = line + " " + word;
            else
            {
                lines.addElement(line);
                line = word;
            }
        }
        while (end >= 0);
        lines.addElement(line);
    }
}
