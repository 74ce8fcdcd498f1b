package game;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Text utility: allows measuring, text wrapping & other text utilities.
 *
 */
public final class TextUtils {


    //Fonts used by this program
    private static Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
    public static Font defaultFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    public static Font largeFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
    private static Font boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);

    //height of a line in the default font
    public static int lineHeight;

    static {
        smallFont.getHeight();
        // Only the default font's height is kept. lineHeight is the scroll step and the line unit
        // used by the help screen.
        lineHeight = defaultFont.getHeight();
        largeFont.getHeight();
        boldFont.getHeight();
    }


    /**
     * Greedy wrap: lines break at the last space that fits, a newline ends a line, and a word
     * wider than width is split by characters. Text is measured with g's current font. Null or
     * empty text draws nothing.
     */
    public static void drawWrapped(String txt, Graphics g, int x, int y, int width, int alignment) {
        int originalClipY = g.getClipY();
        int originalClipHeight = g.getClipHeight();

        int endLine = 0;
        int startLine = 0;

        //remember the original font of the graphics object
        Font originalFont = g.getFont();

        // The line step comes from g's font, not from lineHeight, so it matches countLines only
        // when g uses defaultFont.
        int lineIncrement = originalFont.getHeight();

        // Each outer pass draws one line. The next line starts one past endLine, which skips the
        // space or newline that ended it.
        while (txt != null && txt.length() > 0 && startLine < txt.length()) {
            int lastSpaceLoc = startLine;
            while (endLine < txt.length()) {
                //last space location for removal if too long
                int tmpLastSpace = endLine;

                // tmpLastSpace keeps the previous end so an overlong line can fall back to it. For
                // "ab cd ef" where only "ab cd" fits: ends 2 and 5 fit, 8 doesn't, so "ab cd" is
                // drawn and the next line starts at 6.
                endLine = txt.indexOf(' ', lastSpaceLoc);
                if (endLine == -1) {
                    endLine = txt.length();
                }

                // Indexes are relative to startLine because they are taken on the substring.
                int newlineIndex = txt.substring(startLine, endLine).indexOf('\n');
                int spaceIndex = txt.substring(startLine, endLine).indexOf(' ');

                //if it's a newline we print the line, unless it ends one word too wide (split below)
                if (newlineIndex != -1 && (spaceIndex != -1 || originalFont.substringWidth(txt, startLine, newlineIndex) <= width)) {
                    endLine = startLine + newlineIndex;
                    //if the line is too wide fall back to the last space
                    int subWidth = originalFont.substringWidth(txt, startLine, endLine - startLine);
                    if (subWidth > width) {
                        endLine = tmpLastSpace;
                    }
                    //line identified go print it
                    break; // the loop for this line
                } //otherwise its just a regular line
                else {

                    //now we have our substring for doing the math on the string
                    int subWidth = originalFont.substringWidth(txt, startLine, endLine - startLine);
                    if (subWidth <= width) {
                        lastSpaceLoc = endLine + 1;
                        continue; // there is still space for more
                    } else if (spaceIndex != -1) {
                        endLine = tmpLastSpace; //the last time this loop will run, we're near the end of a line
                        break; // identified a line, go print
                    } else {
                        int diff = 1; //diff initialize at the start
                        // diff grows until the prefix reaches width, then one character is
                        // dropped. With 8px characters and width 30, diff stops at 4 (32px), so 3
                        // characters (24px) are drawn. startLine then moves to endLine with no +1,
                        // since no separator was consumed.
                        while (originalFont.substringWidth(txt, startLine, diff) < width) {
                            diff++;
                        }
                        endLine = startLine + diff - 1;

                        //then we are at a line (even if its a very long string) go print it
                        //if it's centered we draw it at the appropriate center
                        if (alignment == (Graphics.HCENTER | Graphics.VCENTER) || alignment == Graphics.HCENTER) {
                            int startX = (width - originalFont.substringWidth(txt, startLine, endLine - startLine)) >> 1;
                            g.drawSubstring(txt, startLine, endLine - startLine, x + startX, y, Graphics.TOP | Graphics.LEFT);
                            alignment = Graphics.HCENTER | Graphics.VCENTER;
                        } //otherwise draw it using the regular drawSubstring alignment
                        else {
                            g.drawSubstring(txt, startLine, endLine - startLine, x, y, alignment);
                        }
                        //set the new startline for the next one as the i/index evaluated
                        startLine = endLine; //set at the last line
                        //increment the y position to the next line
                        y += lineIncrement;
                        lastSpaceLoc = startLine;
                    }
                }
            } //end of inner loop for line

            //the line is complete, so print it out
            //if it's centered we draw it at the appropriate center
            if (alignment == (Graphics.HCENTER | Graphics.VCENTER) || alignment == Graphics.HCENTER) {
                // For centring, the offset is added to x and the line is drawn TOP|LEFT. After the
                // first centred line, alignment is normalised to HCENTER|VCENTER.
                int startX = (width - originalFont.substringWidth(txt, startLine, endLine - startLine)) >> 1;
                g.drawSubstring(txt, startLine, endLine - startLine, x + startX, y, Graphics.TOP | Graphics.LEFT);
                alignment = Graphics.HCENTER | Graphics.VCENTER;
            } //otherwise draw it using the regular drawSubstring alignment
            else {
                g.drawSubstring(txt, startLine, endLine - startLine, x, y, alignment);
            }
            //set the new startline for the next one as the i/index evaluated
            startLine = endLine + 1; //set AFTER the last line
            //increment the y position to the next line
            y += lineIncrement;

            //OPTIMIZATION: if the y of our line is below the clip we stop as we are outside the bounds
            if (y > originalClipY + originalClipHeight) {
                // Drawing stops once y passes the bottom of the clip. Lines below it are never
                // measured.
                break;
            }
        } //end of outer loop

    } //drawWrapped Substring method

    //a line counter
    public static byte countLines(String txt, Font font, int width) {
        // The break rules match drawWrapped, so the count equals the number of lines drawn at the
        // same font and width. The result is a byte and holds counts up to 127.
        int startLine = 0;
        int endLine = 0;
        byte lineCount = 0;

        while (txt != null && txt.length() > 0 && startLine < txt.length()) {
            int lastSpaceLoc = startLine;
            while (endLine < txt.length()) {
                //last space location for removal if too long
                int tmpLastSpace = endLine;

                endLine = txt.indexOf(' ', lastSpaceLoc);
                if (endLine == -1) {
                    endLine = txt.length();
                }

                int newlineIndex = txt.substring(startLine, endLine).indexOf('\n');
                int spaceIndex = txt.substring(startLine, endLine).indexOf(' ');

                //if it's a newline the line ends here, unless it ends one word too wide (split below)
                if (newlineIndex != -1 && (spaceIndex != -1 || font.substringWidth(txt, startLine, newlineIndex) <= width)) {
                    endLine = startLine + newlineIndex;
                    //if the line is too wide fall back to the last space
                    int subWidth = font.substringWidth(txt, startLine, endLine - startLine);
                    if (subWidth > width) {
                        endLine = tmpLastSpace;
                    }
                    break; // the loop for this line
                } //otherwise its just a regular line
                else {

                    //now we have our substring for doing the math on the string
                    int subWidth = font.substringWidth(txt, startLine, endLine - startLine);
                    if (subWidth <= width) {
                        lastSpaceLoc = endLine + 1;
                        continue; // there is still space for more
                    } else if (spaceIndex != -1) {
                        endLine = tmpLastSpace; //the last time this loop will run, we're near the end of a line
                        break; // loop for this line
                    } else {
                        int diff = 1; //diff initialize at the start
                        while (font.substringWidth(txt, startLine, diff) < width) {
                            diff++;
                        }
                        endLine = startLine + diff - 1;

                        //set the new startline for the next one as the i/index evaluated
                        startLine = endLine;
                        lastSpaceLoc = endLine;
                        // Each split piece of an overlong word counts here. The remainder counts
                        // after the inner loop.
                        lineCount++;
                    }
                }
            } //end of inner loop for line

            //the line is complete, count it
            lineCount++;
            //set the new startline for the next one as the i/index evaluated
            startLine = endLine + 1; //set AFTER the last line

        } //end of outer loop
        return lineCount;
    } //countLines
}
