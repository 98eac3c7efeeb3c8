/*
 * A base menu screen whose children are a title bar sprite, a menu label and an info bar sprite,
 * plus one overlay for the sound player that all instances share. Keys go first to the menu label.
 * The back key sets nextScreen to backScreen and slides everything home. Once step sees the menu
 * label invisible and at its target, advanceScreen pushes a transition to nextScreen. Static title
 * and footer strings keep one previous value each and are drawn by paintOverlay.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

public class MainScreen extends ContainerNode implements Screen
{
	/**
	 * While resetting is true, pageCount counts the frames painted so that paintTree can spread
	 * the reset over several frames.
	 */
	public boolean resetting; public int pageCount=0;
	
	public Sprite titleBar = null,
				  infoBar = null;
	
	private static int       barFont =                               1;
														      
	private static String     titleText,                       footerText;
														      
	/**
	 * Only one previous value is kept for each string; restoring also goes through push, so it
	 * swaps the current and previous values.
	 */
	private static String
			
		previousTitle = null,
		previousFooter = null;
	
	public TextLabel menuBox = null;
	
	
	/* Sound player overlay, toggled with the menu key */
	public static TextBox soundPlayerHolder = null;
	/**
	 * Built once for the class, set up the same way onShow sets up a screen: event 100, then
	 * layout.
	 */
	static
	{
		/* Initialize the sound player gui overlay */
		final String[] strings = {StringTable.getString(37)};
		soundPlayerHolder = new TextBox(StringTable.getFormatted(35, strings), 1, 20, 3, -1, true);
		soundPlayerHolder.setPositionAndAlt(64, 74);
		soundPlayerHolder.onEvent(100);
		soundPlayerHolder.updateAll();
	}
	/**
	 * -1 means no command; subclasses store the chosen menu index here before sliding out.
	 */
	public int pendingCommand = -1;
	
	public Screen backScreen = null;
	
	public Screen nextScreen = null;
	
	public static boolean ready = false;
	
	public static final void pushTitle(String text)
	{
		previousTitle = titleText; 
		titleText = text;
		return;
	}
	
	public static final void pushFooter(String footerText)
	{
		previousFooter = MainScreen.footerText;
		MainScreen.footerText = footerText;
		return;
	}
	
	public static final void restoreTitle()
	{
		// Example: with title A, pushing B leaves A as previous; restoring makes A current and B
		// previous.
		pushTitle(previousTitle);
		return;
	}
	
	public static final void restoreFooter()
	{
		pushFooter(previousFooter);
		return;
	}
	
	public MainScreen(String pageTitle, Screen back)
	{
		super(3);
		titleBar = new Sprite(42, 3);
		
		infoBar  = new Sprite(44, 33);
		
		menuBox = new TextLabel(pageTitle);
		
		addChild(titleBar);
		addChild(menuBox);
		addChild(infoBar);
		backScreen = back;
		return;
	}
	
	public void onCommand(int command)
	{
		return;
	}
	
	public void updateAll()
	{
		super.updateAll();
		titleBar.setPositionAndAlt(64, 74);
		infoBar .setPositionAndAlt(64, 149);
		// The menu label is placed at the info bar's top, so the info bar must be positioned
		// first.
		menuBox .setPositionAndAlt(64, infoBar.top);
		menuBox .layout();
		return;
	}
	
	public void onShow()
	{
		onEvent(100);
		updateAll();
		slideToAlt(450);
		pushFooter(StringTable.getString(54));
		pushTitle(StringTable.getString(55));
		return;
	}
	
	public final void step(int step)
	{
		super.step(step);
		/* Advance once the menu list has slid out */
		if(menuBox != null)
		{
			if((!menuBox.isVisible()) && (menuBox.isAtTarget()))
			{
				advanceScreen();
			}
		}
		/* Update the sound player overlay. */
		soundPlayerHolder.step(step);
		return;
	} 
	
	public void advanceScreen()
	{
		if(nextScreen != null)
		{
			GameController.pushTransition(nextScreen); 
			
			/* Nullify current value... */
			nextScreen = null;
		}
		return;
	}
	
	public void paintOverlay(Graphics g)
	{
		g.setFont(barFont);
		int y = 149 - (infoBar.height >> 1);
		// Title and footer are placed half their width in from x 1 and x 127. For a string 40
		// wide, titleX is 21 and footerX is 107.
		int titleX = 1 + (Graphics.stringWidth(barFont, titleText) >> 1);
		g.drawString(titleText, titleX, y, 3);
		int footerX = 127 - (Graphics.stringWidth(barFont, footerText) >> 1);
		if(GameController.demoMode > 0 && ready)
		{
			g.drawString(StringTable.getString(222), 64, 26, 3);
		}
		g.drawString(footerText, footerX, y, 3);
		if(menuBox != null && menuBox.hasSelection)
		{
			g.drawString(StringTable.getString(69), 64, 36, 3);
		}
		return;
	}
	
	public final void paintTree(Graphics g)
	{
		super.paintTree(g);
		
		/* Display sound players info & settings. */
		if(soundPlayerHolder.isVisible())
		{
			soundPlayerHolder.paintTree(g);
		}
		
		// While resetting is set, each frame paints one step of a progress bar, 10 pixels wider per
		// frame. After the seventh frame it writes record 19 and clears resetting.
		if(resetting) {
			pageCount++;
			System.out.println("" + pageCount);
			
			g.color = 0x000000;
			g.anchor = 3;
			g.fillRect(0, 0, 128, 149);
			
			g.drawString(StringTable.getString(29), 64, 49, 3);
			
			// On frames 2 to 7 the bar width is 10 times (pageCount minus 1), and character index
			// pageCount minus 2 (0 to 5) is reset and saved; frame 1 only draws the black screen
			// and its text.
			if(pageCount == 2) {
				g.color = 0xFFFFFF;
				g.anchor = 3;
				int time = 10;
				
				g.fillRect(29, 109, time, 5);
				CharacterStats stats = new CharacterStats(pageCount - 2);
				stats.resetStats();
				stats.saveCharacter();
				stats.characterIndex = 1;
			} else if(pageCount == 3) {
				g.color = 0xFFFFFF;
				g.anchor = 3;
				int time = 20;
				
				g.fillRect(29, 109, time, 5);
				CharacterStats stats = new CharacterStats(pageCount - 2);
				stats.resetStats();
				stats.saveCharacter();
				stats.characterIndex = 1;
			} else if(pageCount == 4) {
				g.color = 0xFFFFFF;
				g.anchor = 3;
				int time = 30;
				
				g.fillRect(29, 109, time, 5);
				CharacterStats stats = new CharacterStats(pageCount - 2);
				stats.resetStats();
				stats.saveCharacter();
				stats.characterIndex = 1;
			} else if(pageCount == 5) {
				g.color = 0xFFFFFF;
				g.anchor = 3;
				int time = 40;
				
				g.fillRect(29, 109, time, 5);
				CharacterStats stats = new CharacterStats(pageCount - 2);
				stats.resetStats();
				stats.saveCharacter();
				stats.characterIndex = 1;
			} else if(pageCount == 6) {
				g.color = 0xFFFFFF;
				g.anchor = 3;
				int time = 50;
				
				g.fillRect(29, 109, time, 5);
				CharacterStats stats = new CharacterStats(pageCount - 2);
				stats.resetStats();
				stats.saveCharacter();
				stats.characterIndex = 1;
			} else if(pageCount == 7) {
				g.color = 0xFFFFFF;
				g.anchor = 3;
				int time = 60;
				
				g.fillRect(29, 109, time, 5);
				CharacterStats stats = new CharacterStats(pageCount - 2);
				stats.resetStats();
				stats.saveCharacter();
				stats.characterIndex = 1;
			}
			
			if(pageCount > 7) {
				g.color = 0xFFFFFF;
				g.anchor = 3;
				int time = 70;
				
				g.fillRect(29, 109, time, 5);
				// Any exception while writing is printed and swallowed, and resetting is still
				// cleared afterwards, so the reset never repeats.
				try
				{
					ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();
					try
					{
						DataOutputStream dataOut = new DataOutputStream(bytesOut);
						try
						{
							dataOut.writeInt(1);
							dataOut.writeInt(7);
							dataOut.writeInt(1);
							
							dataOut.flush();
							new StringBuffer().append("...Saving unlocked data (").append(bytesOut.size()).append(" bytes)...").toString();
							Bootstrap.writeRecord(19, bytesOut.toByteArray(), null);
							CharacterStats.resetUnlocks();
						}
						finally
						{
							dataOut.close();
						}
					}
					finally
					{
						bytesOut.close();
					}
				}
				catch (Exception exception)
				{
					exception.printStackTrace();
				}
				
				resetting = false;
				pageCount = 0;
			}
		}
		return;
	}
	
	public boolean onKeyPress(int keyEvent)
	{
		boolean handled = false;
		
		/* Open, or close the sound player gui bar */
		if(keyEvent == 128)
		{
			if(!soundPlayerHolder.isVisible())
			{
				soundPlayerHolder.slideToAlt(0);
			}
			else
			{
				soundPlayerHolder.slideToHome(0);
			}
			return true;
		}
		/* If the sound player gui bar is up... skip this method ... */
		if(soundPlayerHolder.isVisible())
		{
			return true;
		}
		
		/* Let the menu list handle the key */
		if(menuBox != null)
		{
			handled = menuBox.handleKey(keyEvent);
		}
		
		/* On the back key, reset the command, and slide out
		 * to the previous screen, if any.
		 */
		if(keyEvent == 256)
		{
			pendingCommand = -1;

			 
			nextScreen = backScreen;
			
			/* Ensure that a screen is set before we slide into it... */
			if(nextScreen != null)
			{
				slideToHome(450);
			}
			// Forced to false so that an overriding onKeyPress still treats the back key as
			// unhandled, even after the menu label has seen it.
			handled = false;
		}
		
		return handled;
	}
	
	public final boolean consumeKeyRelease(int keyEvent)
	{
		return false;
	}
	
	public final int filterKey(int keyEvent, int keymappedEvent)
	{
		/* Map the soft key codes to the confirm and back events */
		switch(keyEvent)
		{
			// Unlike a dialog, there is no mask here: both soft keys are always remapped.
			case -21:
			{
				return 512;
			}
			case -22:
			{
				return 256;
			}
		}
		return keymappedEvent;
	}
}
