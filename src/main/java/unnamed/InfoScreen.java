/*
 * Builds a full-screen text panel whose lines depend on sessionCount and GameController.demoState,
 * and paints it over a white fill, image 221 and a grid of translucent tiles. The constructor
 * composes and positions the text box and makes the tile image. paintInfo then draws the layers
 * each frame, with footer strings chosen by demoState.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class InfoScreen
{
    public long startTime = 0L;
    private TextBox messageBox;
    private Image tileImage;

    public InfoScreen(int sessionCount)
    {
        String subtitle = null;
        String buttonText;
        StringBuffer textBuf = new StringBuffer(256);

        // A count of 0 or less shows string 219 then 217. A positive count adds a subtitle from
        // format 218 with the count, and picks string 220 or 219 depending on demoState.
        if (sessionCount <= 0)
        {
            buttonText = StringTable.getString(219);
            textBuf.append(buttonText);
            textBuf.append("\n");
            textBuf.append(StringTable.getString(217));
        }
        else
        {
            subtitle = StringTable.getFormatted(218,
                    new String[] { Integer.toString(sessionCount) });

            if (GameController.demoState == 1)
            {
                buttonText = StringTable.getString(220);
            }
            else
            {
                buttonText = StringTable.getString(219);
            }

            textBuf.append(subtitle);
            textBuf.append("\n");
            textBuf.append(buttonText);
            textBuf.append("\n");
            textBuf.append(StringTable.getString(216));
        }

        messageBox = new TextBox(textBuf.toString(), 1,
                17, 3, -1, false);
        messageBox.setSize(128, 149);
        messageBox.setPosition(128, 149);
        messageBox.updateAll();
        messageBox.updateAll();
        messageBox.setPositionAndAlt(64, 74);
        messageBox.appendText(subtitle);
        messageBox.appendText(buttonText);
        messageBox.slideToAlt(0);

        try
        {
            // Every pixel is 0x8f000000, partly transparent black in the ARGB form createRGBImage
            // reads with alpha on. If creation throws, tileImage stays null and paintInfo skips
            // the tiles.
            int[] pals = new int[256];
            int idx = 0;

            for (; idx < pals.length; idx++)
            {
                pals[idx] = 0x8f000000;
            }

            tileImage = Image.createRGBImage(pals, 16, 16, true);
        }
        catch (Throwable ex)
        {
        }
    }

    public final void paintInfo(Graphics graphics)
    {
        graphics.color = 0xffffff;
        graphics.fillRect(0, 0, 128, 149);
        graphics.drawImage(221, 64, 60, 1 | 0x2);

        if (tileImage != null)
        {
            // Steps of 16 give 8 columns and 10 rows, the last row starting at y 144, to cover 128
            // by 149.
            for (int x = 0 ; x < 128 ; x += 16)
            {
                for (int y = 0 ; y < 149 ; y += 16)
                {
                    graphics.canvas.drawImage(tileImage, x, y, 4 | 16);
                }
            }
        }

        // demoState values other than 1, 2 and 3 draw no footer strings.
        if (GameController.demoState == 1)
        {
            graphics.drawString(StringTable.getString(223), 4, 133, 0);
            graphics.drawString(StringTable.getString(57), 123, 133, 0 | 8 | 16);
        }
        else if (GameController.demoState == 2)
        {
            graphics.drawString(StringTable.getString(220), 4, 133, 0);
            graphics.drawString(StringTable.getString(57), 123, 133, 0 | 8 | 16);
        }
        else if (GameController.demoState == 3)
        {
            graphics.drawString(StringTable.getString(220), 4, 133, 0);
            graphics.drawString(StringTable.getString(58), 123, 133, 0 | 8 | 16);
        }

        messageBox.paintTree(graphics);
    }
}
