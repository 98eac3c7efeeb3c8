package unnamed;

public final class TitleScreen extends MainScreen
{
	public Sprite startMenu = null;
	public TitleScreen()
	{
		super(StringTable.getString(49), null);
		ready = true;
		
		startMenu = new Sprite(45, 3);
		startMenu.setPositionAndAlt(64, 74);
		addChild(startMenu);
		
		/* Initialize option menu. */
		menuBox.addOption(StringTable.getString(59));
		menuBox.addOption(StringTable.getString(68));
		menuBox.addOption(StringTable.getString(61));
		menuBox.addOption(StringTable.getString(80));
		if(GameController.demoMode == 2)
		{
			menuBox.addOption(StringTable.getString(227));
		}
		menuBox.selectOption(0);
		return;
	}
	
	public final void onShow()
	{
		super.onShow();
		
		/* Initialize the footer and menu title.. */
		pushFooter(StringTable.getString(59));
		pushTitle(StringTable.getString(55));
		SoundManager.stopAll();
		return;
	}
	
	public final void releaseChildren()
	{
		super.releaseChildren();
		SoundManager.stopAll();
		return;
	}
	
	public final void updateAll()
	{
		super .updateAll();
		return;		
	}
	
	/**
	 * Runs after the slide-out. pendingCommand is the chosen menu row, or 0 after back, which
	 * picks the dialog to push.
	 */
	public final void advanceScreen()
	{
		if(pendingCommand == 1 || pendingCommand == 3)
		{
			/* Show the confirmation dialog */
			final String message = ((pendingCommand == 1) ? StringTable.getString(105) : StringTable.getString(104));

			/* Create a dialog and show, and remove footer until we return... */
			DialogScreen dlg = new DialogScreen(message, ((pendingCommand == 1) ? StringTable.getString(68) : StringTable.getString(80)), 33);
			dlg.setPositionAndAlt(64, 149 - infoBar.height);
			
			// Each setTitle() call appends a button, so the second button is index 1, the one
			// onCommand() treats as yes.
			dlg.setTitle(StringTable.getString(74));
			dlg.setTitle(StringTable.getString(73));
			dlg.owner = this;
			pushFooter(StringTable.getString(54));
			GameController.pushScreen(dlg);
		}
		else if(pendingCommand == 0)
		{
			/* Return to the previous screen. */
			Screen prevScreen = GameController.popScreen();
			/* Destroy all screens */
			GameController.clearScreen();
			/* Slide to the previous screen on the stack */
			GameController.setScreen(new ScreenTransition(prevScreen, 2));  

		}
		else if(pendingCommand == 2)
		{
			final String message = StringTable.getString(61);
			
			/* Create a dialog and show, and remove footer until we return... */
			DialogScreen dlg = new DialogScreen(null, message, 33);
			dlg.setTitle(StringTable.getString(71));
			dlg.setTitle(StringTable.getString(70));
			dlg.setPositionAndAlt(64, 149 - infoBar.height);
			dlg.owner = this;

			/* Select the item matching the current pause state */
			dlg.selectButton(SoundManager.isPaused() ? 0 : 1);
			pushFooter(StringTable.getString(54));
			GameController.pushScreen(dlg);
		}
		else if(pendingCommand == 4)
		{
			if(GameController.demoMode > 0)
			{
				GameController.demoState = 3;
				GameController.createOverlay();
			}
			final String message = (GameController.demoMode > 0) ? (StringTable.getString(227)) : (StringTable.getString(58));

			/* Create a dialog and show, and remove footer until we return... */
			DialogScreen dlg = new DialogScreen(StringTable.getString(51), message, 33);
			dlg.setPositionAndAlt(64, 149 - infoBar.height);
			
			dlg.setTitle(StringTable.getString(74));       
			dlg.setTitle(StringTable.getString(73));
			dlg.owner = this;
			pushFooter(StringTable.getString(54));
			GameController.pushScreen(dlg);
		}
		super.advanceScreen();
		return;
	}
	
	public final boolean onKeyPress(int keyIndex)
	{
		boolean rel = super.onKeyPress(keyIndex);
		
		if(!rel)
		{
			/* Confirm key: remember the selected menu item */
			if(keyIndex == 512)
			{
				pendingCommand = menuBox.selectedIndex;
				
				slideToHome(450);
				
				
				rel = true;
			}
			else if(keyIndex == 256)
			{
				pendingCommand = 0;
				slideToHome(450);
				

				
				rel = true;
			}
		}
		return rel;
	}
	
	/**
	 * Called by a dialog with the chosen button index, or -1 when it was cancelled.
	 */
	public final void onCommand(int selectionIndex)
	{
		restoreFooter();
		slideToAlt(450);
		
		if(pendingCommand == 1)
		{
			if(selectionIndex == 1)
			{
				/* Get the level data screen and resume... */
				GameController. popScreen();
				
				
				
				final GameManager gmScreen = (GameManager)(GameController.popScreen());
				gmScreen.onStart();
				return;
			}
		}
		else if(pendingCommand == 3)
		{
			if(selectionIndex == 1)
			{
				/* Clear old screens */
				nextScreen = null;
				GameController.clearStack();
				
				GameController.pushTransition(new MainMenuScreen());
				return;
			}
		}
		else if(pendingCommand == 2)
		{
			/* If the indice is valid ... */
			if(selectionIndex != -1)
			{
				/* Ensure the music is stopped before we progress. */
				SoundManager.stopCurrent();
				boolean paused = (selectionIndex == 1) ? false : true;
				SoundManager.setPaused(paused);
				SoundManager.stopCurrent();
				return;
			}
		}
		else if(pendingCommand == 4)
		{
				if(selectionIndex == 1)
				{
					GameController.quitApp();
					return;
				}
				slideToAlt(450);
				restoreFooter();
		}
	}
}
