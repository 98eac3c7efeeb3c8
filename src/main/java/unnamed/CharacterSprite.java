/*
 * Shows a character's label image and, optionally, one of that character's overlay images drawn at
 * a per-character offset from the sprite's right edge. `setCharacter` takes both frame numbers
 * from `CharacterStats` and the offsets from `MathTables.columnTable`. `frameOffset` -1 hides the
 * overlay; any other value picks a frame counted from the overlay base.
 */
package unnamed;

public final class CharacterSprite extends Sprite {

    private int normalFrame;
    private int iconFrame;
    public int frameOffset;
    private int offsetX;
    private int offsetY;

    public CharacterSprite(int align, int character) {
        super(-1, align);
        normalFrame = 61;
        iconFrame = 75;
        frameOffset = -1;
        setCharacter(character);
    }

    public final void setCharacter(int character) {
        normalFrame = CharacterStats.getLabelFrame(character);
        iconFrame = CharacterStats.getOverlayFrame(character);
        if (character != 7) {
            // `columnTable` holds an x,y pair per character, so character 3 reads entries 6 and 7.
            // Character 7 keeps whatever offsets were set before.
            int offset_lookup = character << 1;
            offsetX = MathTables.columnTable[offset_lookup];
            offsetY = MathTables.columnTable[1 + offset_lookup];
        }
        frameId = normalFrame;
    }

    public final void onEvent(int evt) {
        super.onEvent(evt);
        // Overlay images start loading with the sprite's own image only when the character has
        // them.
        if (iconFrame != -1)
            Graphics.loadImage(iconFrame);
    }

    public final void paintSelf(Graphics g) {
        super.paintSelf(g);
        if (frameOffset != -1)
            g.drawImage(iconFrame + frameOffset, width - offsetX, offsetY, 24);
    }
}
