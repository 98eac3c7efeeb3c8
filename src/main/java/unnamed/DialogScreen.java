/*
 * A dialog screen made of a button bar label and an optional message box. onShow slides it in. A
 * confirm (512) or back (256) key records a result and slides every part home. Each step then
 * checks whether both parts have slid out; once they have, it passes the result to the owner's
 * onCommand and pops the top screen. buttonMask decides which of the two keys are accepted, both
 * in filterKey and in onKeyPress.
 */
package unnamed;

public final class DialogScreen extends ContainerNode implements Screen
{

	public TextBox messageBox = null;
	
	public TextLabel buttonBar = null;
	
	public Screen owner = null;
	
	/**
	 * Stays -1 when the dialog is left with the back key; otherwise it holds the button bar's
	 * selected index at the moment of confirming.
	 */
	private int selectedResult = -1;
	
	/**
	 * Bit value 2 enables confirm and bit value 1 enables back; the default 3 enables both.
	 */
	public byte buttonMask = (byte) 3;
	
	public DialogScreen(String message, String caption, int align)
	{
		super(align);
		buttonBar = new TextLabel(caption);
		addChild(buttonBar);
		// The message box exists only for a non-empty message, so every later use checks it for
		// null.
		if(message != null && message.length() > 0)
		{
			messageBox = new TextBox(message, 1, 17, align, -1, true);
			addChild(messageBox);
		}
		return;
	}

	public final void resetAll()
	{
		super.resetAll();
		owner = null;
		return;
	}
	
	public final void onCommand(int command)
	{
		/* Not used by dialogs */
		return;
	}
	
	private boolean isDismissable()
	{
		// True when there is no message box, or when it is both invisible (its own and its
		// children's visibility ORed) and at its target.
		boolean messageHidden = !(messageBox != null && (messageBox.isVisible() || !messageBox.isAtTarget()));
		
		/* Only dismiss after the button bar and message box have slid out ... */
		if((!buttonBar.isVisible() && buttonBar.isAtTarget()) && messageHidden)
		{
			return true;
		}
		return false;
	}
	
	public final void step(int timeSlice)
	{
		super.step(timeSlice);
		
		// Checked after super.step so that this frame's movement counts before the dialog is
		// dismissed.
		if(isDismissable())
		{
			if(owner != null)
			{
				owner.onCommand(selectedResult);
			}
			GameController.popScreen();
		}
		return;
	}
	
	public final void setTitle(String label)
	{
		buttonBar.addOption(label);
		return;
	}

	public final void selectButton(int i)
	{
		buttonBar.selectOption(i);
		return;
	}
	
	public final void onShow()
	{
		onEvent(100);
		
		/* Position and align all sprites (in relation to each parent) */
		updateAll();
		
		/* Prepare for transition in... */
		slideToAlt(450);
		return;
	}
	
	public final void updateAll()
	{
		super.updateAll();
		
		// The button bar sits at the origin and the message box fills what is left above it. For
		// example, if top maps to a global y of 100 and the bar's children are 30 tall, the text
		// shifts up 30, the clip shifts up 100, and the box becomes 128 by 70.
		if((align & 0x20) != 0)
		{
			int y = 0;
			if(buttonBar != null)
			{
				buttonBar.setPosition(0, 0);
				buttonBar.layout();
				y += buttonBar.childrenHeight();
			}
			if(messageBox != null)
			{
				int yh = mapY(top);
				messageBox.setTextOffset(0, -y);
				
				messageBox.setClipOffset(0, -yh);
				
				messageBox.setSize(128, yh - y);
				messageBox.updateAll();
			}
		}
		else if((align & 2) != 0)
		{
			if(messageBox != null)
			{
				messageBox.setTextOffset(0, 0);
				// Global y of the message box's vertical middle, used to shift its clip.
				int midY = mapY(top + (messageBox.height >> 1));
				messageBox.setClipOffset(0, -midY);
			}
		}
		return;
	}
	
	public final boolean onKeyPress(int val)
	{
		// The key code is consumed before any branch runs, whether or not the key is handled.
		KeyInput.consumeCode();
		boolean rel = true;
		
		if(val == 512 && (buttonMask & 2) != 0)
		{
			selectedResult = buttonBar.selectedIndex;
			slideToHome(450);
		}
		else if(val == 256 && (buttonMask & 1) != 0)
		{
			selectedResult = -1;
			slideToHome(450);
		}
		else if(!(rel = buttonBar.handleKey(val)) && messageBox != null)
		{
			rel = messageBox.handleKeyPress(val);
		}
		
		return rel;
	}

	public final boolean consumeKeyRelease(int val)
	{
		boolean rel = false;
		
		/* Just forward to the message box */
		if(messageBox != null)
		{
			rel = messageBox.handleKeyRelease(val);
		}
		return rel;
	}

	public final int filterKey(int keyIndex, int val)
	{
		// A soft key is remapped only when the mask allows it; otherwise the incoming value passes
		// through.
		if((keyIndex == -21) && ((buttonMask & 2) != 0))
		{
			return 512;
		}
		else if((keyIndex == -22) && ((buttonMask & 1) != 0))
		{
			return 256;
		}
		return val;
	}
}
