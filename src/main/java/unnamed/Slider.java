package unnamed;

/* Menu item drawn as a slider made of frame slices
 * repeated along the X-axis...
 */
public final class Slider extends MenuItem
{
	/**
	 * minLen and midLen are the widths of the middle slices; maxLen is half the edge frame's
	 * width.
	 */
	public int minLen = 0,
			   midLen = 0,
			   maxLen = 0;
	
	public Slider(String message, int type, int frameId, int align)
	{
		super(message, 1, 3, frameId, align);
		
		return;
	}
	
	public final void setText(String message)
	{
		super.setText(message);
		
		/* Re-update the selectors size... */
		if(frameId > -1)
		{
			setSize(textWidth + maxLen, height);
		}
		return;
	}

	public final void updateAll()
	{
		super.updateAll();
		
		/* Read the slice sizes from the frame data */
		if(frameId > -1)
		{
			minLen = Graphics.getImageWidth(frameId+1);
			midLen = Graphics.getImageWidth(frameId+4);
			maxLen = Graphics.getImageWidth(frameId+2) >> 1;
			setSize(textWidth + maxLen, height);
			
			/* Set the draw region to the full size */
			setBounds(0, 0, this.width, this.height);
		}
		return;
	}
	
	public final void paintBackground(Graphics g)
	{
		// The frame offsets used here are fixed: 0 and 2 are edges, and 1 is the middle slice for
		// align bit 0x10. For align bit 0x20, they are 3 and 5 with middle slice 4.
		if(frameId > -1)
		{
			/* Max & min coordinates */
			int zX0 = maxLen,
                zX1 =     (width-maxLen),
			
            /* Assume no pixel offset */
            u  = 0,
            v  = 0;
			
			/* Draw the left & right edges
			 * of the slider...
			 */
			if((align & 0x10) != 0)
			{
				g.drawImage(frameId+2, zX1, 0, 17);
				g.drawImage(frameId+0, zX0, 0, 17);
			}
			else if((align & 0x20) != 0)
			{
				g.drawImage(frameId+5, zX1, 0, 17);
				g.drawImage(frameId+3, zX0, 0, 17);
			}
			/* Fill the space between the edges with
			 * repeated middle slices...
			 */
			zX0 += maxLen;
			// The fill stops one half-edge before the right edge and never goes past x = 128.
			zX1  = Math.min(zX1 - maxLen, 128);
			
			/* Set initial draw size */
			int zX2 = 0, zW;
			
			/* Get the slice frame and its step */
			zW = ((align & 0x10) != 0) ? 1 : 4;
			zX2  = (zW == 1) ? minLen : midLen;
			
			/* Repetitively draw each slot */
			while(zX0 < zX1)
			{
					g.drawImage(frameId + zW, zX0, 0, 20);
					
				zX0 += zX2;
			}
		}
		return;
	}
}
