package unnamed;

import java.util.Vector;

/**
 * Text panel: wraps its text to its width (\n and \r break lines), shows an optional character
 * picture left of the text, and scrolls while up (4) or down (8) is held. Unsized boxes are 128 wide
 * and as tall as their text.
 */
public final class TextBox extends Sprite {

    /** Scroll position in pixels, 0 to content height minus view height. */
    public int scrollOffset = 0;

    private String text;
    private int font;
    private int textAnchor;
    private int iconFrame = -1;
    private int textX = 0, textY = 0;
    private int clipY = 0;
    private boolean clipped = false;
    private Vector lines = new Vector();
    private Vector marked = new Vector();
    /**
     * The width the lines were wrapped for. -1 forces the first wrap, and any later width change
     * rewraps.
     */
    private int wrapWidth = -1;
    private int contentHeight = 0;
    /**
     * The height wrap last gave the box. While the height still equals it, the box follows its
     * text; a height set in any other way stays.
     */
    private int autoHeight = -1;
    private int direction = 0;

    public TextBox(String text, int font, int textAnchor, int align, int icon, boolean framed) {
        // Frame -2 fills the panel with backColor and draws white text; -1 draws black text with
        // no fill.
        super(framed ? -2 : -1, align);
        this.font = font;
        this.textAnchor = textAnchor;
        iconFrame = CharacterStats.getLabelFrame(icon);
        setText(text);
    }

    public void setText(String text) {
        this.text = (text != null) ? text : "";
        // Highlights and scroll position belong to the old text.
        marked.removeAllElements();
        scrollOffset = 0;
        wrap();
    }

    /** Shows lines equal to the given string highlighted; null is ignored. */
    public void appendText(String line) {
        // Matches whole lines by equals; the text itself does not change.
        if (line != null)
            marked.addElement(line);
    }

    /** Picture of character icon (CharacterStats.getLabelFrame), -1 for none. */
    public void setIcon(int icon) {
        iconFrame = CharacterStats.getLabelFrame(icon);
        // The picture narrows the lines and can set a minimum height, so the text is wrapped
        // again.
        wrap();
    }

    /** Moves the text window, relative to the box. */
    public void setTextOffset(int x, int y) {
        textX = x;
        textY = y;
    }

    /**
     * Fixes the visible area, one box high, with its top at y in the parent's coordinates; it
     * spans the box width, so x is not used.
     */
    public void setClipOffset(int x, int y) {
        clipY = y;
        clipped = true;
    }

    /** Height of the text panel: the wrapped text, at most the box height. */
    public int getHeight() {
        if (width != wrapWidth)
            wrap();
        return Math.min(contentHeight, height);
    }

    private void wrap() {
        // An unsized box takes a width of 128.
        if (width == 0)
            setSize(128, height);
        wrapWidth = width;
        // Leaves a 3-pixel margin on each side, plus the picture's width.
        lines = wrapLines(text, font, width - 6 - iconWidth());
        contentHeight = 6 + lines.size() * Graphics.getFontHeight(font);
        if (iconFrame > -1)
            contentHeight = Math.max(contentHeight, 6 + Graphics.getImageHeight(iconFrame));
        if (height == 0 || height == autoHeight) {
            // Example: 4 lines in a 12-pixel font give 54. An auto-sized box is at most 149 high,
            // and scrolling shows the rest.
            autoHeight = Math.min(contentHeight, 149);
            setSize(width, autoHeight);
        }
    }

    /**
     * Splits text into lines no wider than max pixels in the font: words are taken while they fit,
     * a word wider than the line is cut, and \n, \r or \r\n break a line.
     */
    static Vector wrapLines(String text, int font, int max) {
        Vector lines = new Vector();
        int len = text.length();
        int start = 0;
        // The test is <= so that empty text, or text ending in a break, still adds a last empty
        // line.
        while (start <= len) {
            int end = start;
            while (end < len && text.charAt(end) != '\n' && text.charAt(end) != '\r')
                end++;
            int pos = start;
            while (pos < end) {
                int cut = pos;
                int next = pos;
                while (next < end) {
                    // indexOf may find a space past this line's break; stop is then the break.
                    int space = text.indexOf(' ', next);
                    int stop = (space == -1 || space > end) ? end : space;
                    if (Graphics.stringWidth(font, text, pos, stop - pos) > max)
                        break;
                    cut = stop;
                    next = stop + 1;
                }
                // When not even the first word fits, the line is cut by characters. The cut is at
                // least one character, so the loop always advances, even when max is below one
                // character's width.
                if (cut == pos) {
                    while (cut < end && Graphics.stringWidth(font, text, pos, cut + 1 - pos) <= max)
                        cut++;
                    if (cut == pos)
                        cut++;
                }
                lines.addElement(text.substring(pos, cut));
                pos = cut;
                // Spaces at a wrap point start no line, but spaces after a break are kept.
                while (pos < end && text.charAt(pos) == ' ')
                    pos++;
            }
            if (end == start)
                lines.addElement("");
            // \r\n counts as one break.
            if (end + 1 < len && text.charAt(end) == '\r' && text.charAt(end + 1) == '\n')
                end++;
            start = end + 1;
        }
        return lines;
    }

    private int iconWidth() {
        return (iconFrame > -1) ? Graphics.getImageWidth(iconFrame) + 3 : 0;
    }

    public void updateAll() {
        super.updateAll();
        wrap();
    }

    public void onEvent(int flags) {
        // Paired with the unload in resetAll.
        if (iconFrame > -1)
            Graphics.loadImage(iconFrame);
        super.onEvent(flags);
    }

    public void resetAll() {
        if (iconFrame > -1)
            Graphics.unloadImage(iconFrame);
        super.resetAll();
    }

    public void releaseChildren() {
        // Stops the scroll, since a key still held when the children are released would otherwise
        // keep it going.
        direction = 0;
        super.releaseChildren();
    }

    /**
     * A hidden box slides in from below the screen, and that point becomes its home, so a timed
     * slideToHome hides it again.
     */
    public void slideToAlt(int ms) {
        if (ms != 0 && !isVisible()) {
            // Takes the point the align bits name (1 and 2 centre, 8 right, 0x20 bottom), the one
            // setPosition places. It is then moved down by 149 less the mapped top.
            int x = ((align & 1) != 0) ? left + (width >> 1) : (((align & 8) != 0) ? right : left);
            int y = ((align & 2) != 0) ? top + (height >> 1) : (((align & 0x20) != 0) ? bottom : top);
            setPosition(x, y + 149 - mapY(top));
        }
        super.slideToAlt(ms);
    }

    public void step(int ms) {
        super.step(ms);
        if (width != wrapWidth)
            wrap();
        if (direction != 0) {
            // Scrolls 100 pixels a second; a step under 10 ms moves nothing.
            scrollOffset += direction * ms / 10;
            int max = contentHeight - height;
            if (scrollOffset > max)
                scrollOffset = max;
            // This check comes after the one against max, so text shorter than the box always
            // stays at offset 0.
            if (scrollOffset < 0)
                scrollOffset = 0;
        }
    }

    /** Key down: up and down start scrolling. */
    public boolean handleKeyPress(int key) {
        if (key == 4 || key == 8) {
            // Up lowers the offset, showing earlier lines.
            direction = (key == 4) ? -1 : 1;
            return true;
        }
        return false;
    }

    /** Key up: stops scrolling. */
    public boolean handleKeyRelease(int key) {
        if (key == 4 || key == 8) {
            direction = 0;
            return true;
        }
        return false;
    }

    public void paintSelf(Graphics g) {
        int h = getHeight();
        int x = textX;
        int y = textY;
        // The panel sits in the box as the box is anchored.
        if ((align & 2) != 0)
            y += (height - h) >> 1;
        else if ((align & 0x20) != 0)
            y += height - h;
        // Saved so the caller's clip is restored at the end.
        int cx = g.getClipX();
        int cy = g.getClipY();
        int cw = g.getClipWidth();
        int ch = g.getClipHeight();
        int clipTop = y;
        int clipBottom = y + h;
        if (clipped) {
            // clipY is in the parent's coordinates; subtracting top turns it into the box's.
            clipTop = Math.max(clipTop, clipY - top);
            clipBottom = Math.min(clipBottom, clipY - top + height);
        }
        g.setClip(x, clipTop, width, clipBottom - clipTop);
        if (frameId == -2) {
            g.color = backColor;
            g.fillRect(x, y, width, h);
        }
        // 3-pixel top margin.
        y += 3 - scrollOffset;
        if (iconFrame > -1)
            g.drawImage(iconFrame, x + 3, y, 20);
        int lineX = x + 3 + iconWidth();
        if ((textAnchor & 1) != 0)
            lineX = x + ((width + iconWidth()) >> 1);
        else if ((textAnchor & 8) != 0)
            lineX = x + width - 3;
        int oldColor = g.textColor;
        g.setFont(font);
        for (int i = 0; i < lines.size(); i++) {
            String line = (String) lines.elementAt(i);
            g.textColor = marked.contains(line) ? 0xF18200 : ((frameId == -2) ? 0xFFFFFF : 0);
            // Keeps the horizontal anchor bits and always anchors at TOP (16).
            g.drawString(line, lineX, y, (textAnchor & 13) | 16);
            y += Graphics.getFontHeight(font);
        }
        g.textColor = oldColor;
        g.setClip(cx, cy, cw, ch);
    }
}
