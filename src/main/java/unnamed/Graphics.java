package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

/**
 * Drawing context of the 128x149 game screen. Images are addressed by numeric id and loaded from
 * /i/id.png on first use; fonts by id. Text uses textColor, fills use color.
 */
public final class Graphics {

	/** The lcdui graphics drawn on; clip and translation live in it. */
	public javax.microedition.lcdui.Graphics canvas;

	public int color = 0;

	public int textColor = 0xffffff;

	/** Style values set by callers; they do not change the drawing. */
	public int lineWidth, anchor, style, paintMode, mode, paintStyle;

	/**
	 * Font 1 is the small proportional one.
	 */
	private int font = 1;

	private static final Font[] fonts = { Font.getDefaultFont(),
			Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL) };

	/**
	 * Ids run 0..222.
	 */
	private static final Image[] images = new Image[223];

	public static final void loadImage(int id) {
		if (images[id] == null) {
			try {
				images[id] = Image.createImage("/i/" + id + ".png");
			} catch (Exception e) {
				// A missing image becomes a cached 1x1 transparent one, so draws and size queries
				// still work. It is not tried again until unloadImage.
				images[id] = Image.createRGBImage(new int[1], 1, 1, true);
			}
		}
	}

	public static final void unloadImage(int id) {
		// The next use loads the file again.
		images[id] = null;
	}

	public static final int getImageWidth(int id) {
		loadImage(id);
		return images[id].getWidth();
	}

	public static final int getImageHeight(int id) {
		loadImage(id);
		return images[id].getHeight();
	}

	public static final int getFontHeight(int font) {
		return fonts[font].getHeight();
	}

	public static final int stringWidth(int font, String s) {
		return fonts[font].stringWidth(s);
	}

	public static final int stringWidth(int font, String s, int off, int len) {
		return fonts[font].substringWidth(s, off, len);
	}

	public final void drawImage(int id, int x, int y, int anchor) {
		loadImage(id);
		// Anchor 0 means TOP|LEFT (20).
		canvas.drawImage(images[id], x, y, anchor == 0 ? 20 : anchor);
	}

	public final void drawString(String s, int x, int y, int anchor) {
		drawString(s, 0, s.length(), x, y, anchor);
	}

	/**
	 * Anchors without a horizontal bit are LEFT, without a vertical bit TOP; VCENTER centres the
	 * text's height on y.
	 */
	public final void drawString(String s, int off, int len, int x, int y, int anchor) {
		if (anchor == 0)
			anchor = 20;
		// 13 is LEFT|HCENTER|RIGHT.
		if ((anchor & 13) == 0)
			anchor |= 4;
		if ((anchor & 2) != 0) {
			// lcdui does not accept VCENTER for text. It is drawn TOP, half a font height higher:
			// height 14 at y 50 draws from 43.
			anchor = anchor & ~2 | 16;
			y -= fonts[font].getHeight() / 2;
		} else if ((anchor & 112) == 0)
			anchor |= 16;
		canvas.setColor(textColor);
		canvas.setFont(fonts[font]);
		canvas.drawSubstring(s, off, len, x, y, anchor);
	}

	public final void fillRect(int x, int y, int w, int h) {
		canvas.setColor(color);
		canvas.fillRect(x, y, w, h);
	}

	public final void setClip(int x, int y, int w, int h) {
		canvas.setClip(x, y, w, h);
	}

	public final int getClipX() {
		return canvas.getClipX();
	}

	public final int getClipY() {
		return canvas.getClipY();
	}

	public final int getClipWidth() {
		return canvas.getClipWidth();
	}

	public final int getClipHeight() {
		return canvas.getClipHeight();
	}

	public final void translate(int dx, int dy) {
		canvas.translate(dx, dy);
	}

	public final void setFont(int font) {
		this.font = font;
	}

	public final int getWidth() {
		return 128;
	}

	public final int getHeight() {
		return 149;
	}
}
