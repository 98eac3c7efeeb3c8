/*
 * A container node that shows one image chosen by `frameId` and takes that image's size in
 * `updateAll`. `frameId` -2 paints a rectangle in `backColor`, and other negative values draw
 * nothing. `paintTree` clips the node and its children to its bounds. Image loading follows
 * `onEvent`, and unloading follows `resetAll`.
 */
package unnamed;

public class Sprite extends ContainerNode {

    public int backColor = 0xBD2020;
    public int frameId;
    public int width2;
    public int height2;

    public Sprite(int frameId, int align) {
        super(align);
        this.frameId = frameId;
    }

    public final void paintTree(Graphics g) {
        if (!isVisible())
            return;
        // The caller's clip is saved and restored afterwards, so later siblings are not cut to
        // this node's bounds.
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipW = g.getClipWidth();
        int clipH = g.getClipHeight();
        g.setClip(left, top, width, height);
        super.paintTree(g);
        g.setClip(clipX, clipY, clipW, clipH);
    }

    public void paintSelf(Graphics g) {
        if (frameId > -1)
            g.drawImage(frameId, 0, 0, 20);
        else if (frameId == -2) {
            // -2 draws a filled rectangle in the background colour
            g.paintStyle = 0;
            g.color = backColor;
            g.paintMode = 3;
            g.fillRect(0, 0, width, height);
        }
    }

    public void onEvent(int flags) {
        if (frameId > -1)
            Graphics.loadImage(frameId);
        super.onEvent(flags);
    }

    public void updateAll() {
        // Only nodes with an image are resized. Otherwise the size is left as it was, and `width2`
        // and `height2` read 0.
        if (frameId > -1) {
            width2 = Graphics.getImageWidth(frameId);
            height2 = Graphics.getImageHeight(frameId);
            setSize(width2, height2);
        } else {
            width2 = 0;
            height2 = 0;
        }
        super.updateAll();
    }

    public void resetAll() {
        if (frameId > -1)
            Graphics.unloadImage(frameId);
        super.resetAll();
    }
}
