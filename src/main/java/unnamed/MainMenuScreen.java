/*
 * Builds the top-level menu, whose entries and order depend on GameController.demoMode, upsellMode
 * and whether the upsell URL property exists. The static STATE_ bytes are rewritten on each
 * construction to map every action to its menu index, with 55 used for actions left out of the
 * current layout. onKeyPress turns the selected index into pendingCommand and either sets
 * nextScreen, opens a URL, or leaves advanceScreen to open the exit or difficulty dialog.
 * onCommand then handles that dialog's result and clears pendingCommand.
 */
package unnamed;

/**
   Implements the main menu, being the top-level game screen. Upon starting,
   displays options for "play", "settings", "about", "upsell", "exit", etc.
   (limited by game version).
*/
public final class MainMenuScreen extends MainScreen {
    /**
     * These are only starting values; being static, each construction overwrites them for every
     * reader, and any a branch does not assign keep what an earlier construction left.
     */
    public static byte STATE_UPSELL = 5;
    public static byte STATE_PLAY = 0;
    public static byte STATE_START = 1;
    public static byte STATE_HELP = 2;
    public static byte STATE_SETTINGS = 3;
    public static byte STATE_ABOUT = 4;
    public static byte STATE_EXIT = 6;
    public static byte STATE_CONFIRM = 7;
    public static byte STATE_DEMO = 55;

    public Sprite menu = null;

    public MainMenuScreen() {
        super(StringTable.getString(57), null);

        menu = new Sprite(45, 3);
        menu.setPositionAndAlt(128/2, 74);
        addChild(menu);

        // Taken unless demoMode is 1 or 2 while upsellMode is positive; that combination goes to
        // the else branch, which puts the upsell entry first.
        if ((GameController.demoMode != 1 && GameController.demoMode != 2) ||
            GameController.upsellMode <= 0) {
            // Demo mode 2 layout: play 0, demo 1, help 2, settings 3, about 4, then the upsell
            // entry only with a URL and non-zero upsellMode, then exit. There is no difficulty
            // entry, so STATE_START is 55.
            if (GameController.demoMode == 2) {
                STATE_START = 55;
                STATE_PLAY = 0;
                STATE_DEMO = 1;
                STATE_HELP = 2;
                STATE_SETTINGS = 3;
                STATE_ABOUT = 4;
                STATE_EXIT = 5;
                STATE_CONFIRM = 6;

                menuBox.addOption(StringTable.getString(223));
                menuBox.addOption(StringTable.getString(224));
                menuBox.addOption(StringTable.getString(75));
                menuBox.addOption(StringTable.getString(60));
                menuBox.addOption(StringTable.getString(62));

                String upsellUrl = KeyHandler.getAppProperty("Glu-Upsell-URL");
                // A missing URL or upsellMode of zero drops the upsell entry, leaving exit at
                // index 5 and STATE_UPSELL at 55 so it matches no entry.
                if(upsellUrl == null || GameController.upsellMode == 0) {
                    STATE_EXIT = 5;
                    STATE_CONFIRM = 6;
                    STATE_UPSELL = 55;
                } else {
                    menuBox.addOption(StringTable.getString(221));
                }
                if (GameController.demoMode > 0) {
                    menuBox.addOption(StringTable.getString(227));
                } else {
                    menuBox.addOption(StringTable.getString(58));
                }
                menuBox.setDefaultOption(STATE_HELP);

                // After launch the demo entry is preselected, and a URL still pending reopens the
                // overlay with demoState 2; before launch play is preselected.
                if(GameController.isLaunchDone()) {
                    if (GameController.demoMode == 2) {
                        if (GameController.urlPending == true) {
                            GameController.demoState = 2;
                            GameController.createOverlay();
                        }
                        menuBox.setDefaultOption(STATE_PLAY);
                        menuBox.selectOption(STATE_DEMO);
                    }
                } else {
                    menuBox.selectOption(STATE_PLAY);
                }
            } else {
                // Demo mode 1 layout has no demo or start entry: play 0, help 1, settings 2, about
                // 3, optional upsell, then exit at 4.
                if (GameController.demoMode == 1) {
                    STATE_START = 55;
                    STATE_PLAY = 0;
                    STATE_HELP = 1;
                    STATE_SETTINGS = 2;
                    STATE_ABOUT = 3;
                    STATE_EXIT = 4;
                    STATE_CONFIRM = 6;

                    menuBox.addOption(StringTable.getString(223));
                    menuBox.addOption(StringTable.getString(75));
                    menuBox.addOption(StringTable.getString(60));
                    menuBox.addOption(StringTable.getString(62));

                    String upsellUrl = KeyHandler.getAppProperty("Glu-Upsell-URL");
                    if(upsellUrl == null || GameController.upsellMode == 0) {
                        STATE_EXIT = 4;
                        STATE_CONFIRM = 6;
                        STATE_UPSELL = 55;
                    } else {
                        menuBox.addOption(StringTable.getString(221));
                    }
                    if (GameController.demoMode > 0) {
                        menuBox.addOption(StringTable.getString(227));
                    } else {
                        menuBox.addOption(StringTable.getString(58));
                    }
                    menuBox.selectOption(STATE_PLAY);
                } else if (GameController.upsellMode > 0) {
                    // Full game with upsell: upsell 0, play 1, start 2, help 3, settings 4, about
                    // 5, exit 6. Without a URL every entry shifts down by one, so exit becomes 5.
                    STATE_UPSELL = 0;
                    STATE_PLAY = 1;
                    STATE_START = 2;
                    STATE_HELP = 3;
                    STATE_SETTINGS = 4;
                    STATE_ABOUT = 5;
                    STATE_EXIT = 6;
                    STATE_CONFIRM = 7;
                    String upsellUrl = KeyHandler.getAppProperty("Glu-Upsell-URL");
                    if(upsellUrl == null || GameController.upsellMode == 0) {
                        STATE_PLAY = 0;
                        STATE_START = 1;
                        STATE_HELP = 2;
                        STATE_SETTINGS = 3;
                        STATE_ABOUT = 4;
                        STATE_EXIT = 5;
                        STATE_CONFIRM = 7;
                        STATE_UPSELL = 55;
                    } else {
                        menuBox.addOption(StringTable.getString(221));
                    }
                    menuBox.addOption(StringTable.getString(78));
                    menuBox.addOption(StringTable.getString(56));
                    menuBox.addOption(StringTable.getString(75));
                    menuBox.addOption(StringTable.getString(60));
                    menuBox.addOption(StringTable.getString(62));

                    if (GameController.demoMode > 0) {
                        menuBox.addOption(StringTable.getString(227));
                    } else {
                        menuBox.addOption(StringTable.getString(58));
                    }
                    // demoMode is never 2 inside this branch, so the else path runs and play is
                    // preselected.
                    if (GameController.isLaunchDone() && GameController.demoMode == 2) {
                        menuBox.setDefaultOption(STATE_PLAY);
                    } else {
                        menuBox.selectOption(STATE_PLAY);
                    }
                } else {
                    // Plain layout with neither upsell nor demo: play 0, start 1, help 2, settings
                    // 3, about 4, exit 5.
                    STATE_PLAY = 0;
                    STATE_START = 1;
                    STATE_HELP = 2;
                    STATE_SETTINGS = 3;
                    STATE_ABOUT = 4;
                    STATE_EXIT = 5;
                    STATE_CONFIRM = 7;
                    STATE_UPSELL = 55;

                    menuBox.addOption(StringTable.getString(78));
                    menuBox.addOption(StringTable.getString(56));
                    menuBox.addOption(StringTable.getString(75));
                    menuBox.addOption(StringTable.getString(60));
                    menuBox.addOption(StringTable.getString(62));
                    menuBox.addOption(StringTable.getString(58));
                    // demoMode is not 2 here either, so play is always preselected.
                    if (GameController.isLaunchDone() && GameController.demoMode == 2) {
                    } else {
                        menuBox.selectOption(STATE_PLAY);
                    }
                }
            }
        } else {
            // Reached only when demoMode is 1 or 2 and upsellMode is positive, so the upsell entry
            // leads whenever the URL exists.
            if (GameController.demoMode == 2) {
                STATE_START = 55;
                // Demo mode 2 with upsell: upsell 0, play 1, demo 2, help 3, settings 4, about 5,
                // exit 6; a missing URL shifts each of them down by one.
                STATE_UPSELL = 0;
                STATE_PLAY = 1;
                STATE_DEMO = 2;
                STATE_HELP = 3;
                STATE_SETTINGS = 4;
                STATE_ABOUT = 5;
                STATE_EXIT = 6;
                STATE_CONFIRM = 7;

                String upsellUrl = KeyHandler.getAppProperty("Glu-Upsell-URL");
                if(upsellUrl == null || GameController.upsellMode == 0) {
                    STATE_PLAY = 0;
                    STATE_DEMO = 1;
                    STATE_HELP = 2;
                    STATE_SETTINGS = 3;
                    STATE_ABOUT = 4;
                    STATE_EXIT = 5;
                    STATE_CONFIRM = 6;
                    STATE_UPSELL = 55;
                } else {
                    menuBox.addOption(StringTable.getString(221));
                }
                // demoMode is 2 here, so each of these checks takes its first arm and adds the
                // play and demo entries.
                if (GameController.demoMode > 0) {
                    menuBox.addOption(StringTable.getString(223));
                } else {
                    menuBox.addOption(StringTable.getString(78));
                }
                if (GameController.demoMode > 0) {
                    menuBox.addOption(StringTable.getString(224));
                } else {
                    menuBox.addOption(StringTable.getString(221));
                }
                menuBox.addOption(StringTable.getString(75));
                menuBox.addOption(StringTable.getString(60));
                menuBox.addOption(StringTable.getString(62));
                if (GameController.demoMode > 0) {
                    menuBox.addOption(StringTable.getString(227));
                } else {
                    menuBox.addOption(StringTable.getString(58));
                }
                menuBox.setDefaultOption(STATE_HELP);
                
                // Both branches preselect upsell after launch, or the demo entry when there is no
                // upsell entry; only the skipIntro case also reopens the pending overlay.
                if (GameController.isLaunchDone() && GameController.demoMode == 2 && GameController.initialScr) {
					if (GameController.urlPending == true) {
						GameController.demoState = 2;
						GameController.createOverlay();
					}
					menuBox.setDefaultOption(STATE_PLAY);
                    menuBox.selectOption(STATE_UPSELL != 55 ? STATE_UPSELL : STATE_DEMO);
                } else if(GameController.isLaunchDone() && GameController.demoMode == 2) {
                    menuBox.setDefaultOption(STATE_PLAY);
                    menuBox.selectOption(STATE_UPSELL != 55 ? STATE_UPSELL : STATE_DEMO);
                } else {
                    menuBox.selectOption(STATE_PLAY);
                }
            } else {
                // demoMode is 1 in this branch: upsell 0, play 1, help 2, settings 3, about 4,
                // exit 5, with no start or demo entry.
                if (GameController.demoMode == 1) {
                    STATE_START = 55;
                    STATE_UPSELL = 0;
                    STATE_PLAY = 1;
                    STATE_HELP = 2;
                    STATE_SETTINGS = 3;
                    STATE_ABOUT = 4;
                    STATE_EXIT = 5;
                    STATE_CONFIRM = 6;

                    String upsellUrl = KeyHandler.getAppProperty("Glu-Upsell-URL");
                    if(upsellUrl == null || GameController.upsellMode == 0) {
                        STATE_PLAY = 0;
                        STATE_HELP = 1;
                        STATE_SETTINGS = 2;
                        STATE_ABOUT = 3;
                        STATE_EXIT = 4;
                        STATE_CONFIRM = 6;
                        STATE_UPSELL = 55;
                    } else {
                        menuBox.addOption(StringTable.getString(221));
                    }
					// With demoMode 1 both arms add entry 223 and the check below adds nothing, so
					// play directly follows the upsell entry.
					if (GameController.demoMode > 0) {
						menuBox.addOption(StringTable.getString(223));
					} else {
						menuBox.addOption(StringTable.getString(223));
					}
					if (GameController.demoMode <= 0) {
						menuBox.addOption(StringTable.getString(221));
					}
                    menuBox.addOption(StringTable.getString(75));
                    menuBox.addOption(StringTable.getString(60));
                    menuBox.addOption(StringTable.getString(62));
					if (GameController.demoMode > 0) {
						menuBox.addOption(StringTable.getString(227));
					} else {
						menuBox.addOption(StringTable.getString(58));
					}
                    // demoMode is 1 here, so this test fails and play is preselected.
                    if (GameController.isLaunchDone() && GameController.demoMode == 2) {
                        menuBox.selectOption(STATE_UPSELL);
                    } else {
                        menuBox.selectOption(STATE_PLAY);
                    }
                }
            }
        }
    }

    /**
       Loads header items for main menu.
    */
    public final void onShow() {
        super.onShow();
        ready = true;
        SoundManager.play(0, true);
        // The footer and title pushed here are what the dialogs' restoreFooter calls come back to.
        pushFooter(StringTable.getString(28));
        pushTitle(StringTable.getString(55));

        // Reopen difficulty selection if a difficulty is already set
        int difficulty = GameController.getDifficulty();
        // A stored difficulty reopens the difficulty dialog almost at once through advanceScreen.
        if (difficulty != 0) {
            slideToHome(1);
            pendingCommand = STATE_START;
        }
    }

    /**
       Displays sound/quit confirmation.
    */
    public final void showExitConfirm() {
        // Setting STATE_CONFIRM first routes the dialog result to the sound branch of onCommand,
        // where id 1 keeps sound on and any other id pauses it.
        pendingCommand = STATE_CONFIRM;

        String text = StringTable.getString(115);
        // This dialog is placed by the height of image 44 above the screen bottom, while the exit
        // and start dialogs use the info bar height.
        int y = 149 - Graphics.getImageHeight(44);
        DialogScreen sp = new DialogScreen(null, text, 0x21);
        sp.setPositionAndAlt(128/2, y);
        sp.setTitle(StringTable.getString(71));
        sp.setTitle(StringTable.getString(70));
        sp.buttonMask = 2;

        pushFooter(StringTable.getString(28));
        sp.owner = this;

        GameController.pushScreen(sp);
    }

    public final boolean onKeyPress(int kc) {
        boolean rc = super.onKeyPress(kc);
        if (!rc) {
            switch (kc) {
            case 0x200: {
                    // The index is compared with the STATE_ values built by the constructor, so
                    // the action follows the current layout; a STATE_ of 55 matches no entry in
                    // these menus.
                    pendingCommand = menuBox.selectedIndex;
                    if(GameController.demoMode > 0) {
                        // In demo mode 2 a locked entry is ignored: the switch exits with rc as
                        // super returned it and nothing slides.
                        if (menuBox.isLocked(pendingCommand) && GameController.demoMode == 2) {
                            break;
                        }
                    }
                    // Difficulty is cleared for every accepted selection, so onShow later sees 0
                    // and does not reopen the difficulty dialog unless a choice sets it again.
                    GameController.setDifficulty((byte) 0);
                    if (pendingCommand == STATE_PLAY) {
                        nextScreen = new PlayScreen(this, (byte) 0);
                    } else if(pendingCommand == STATE_DEMO) {
                        // Demo and upsell open their URL, keep the result in pendingUrl and leave
                        // the switch without sliding or changing screen.
                        GameController.pendingUrl = GameController.openUrl("ms-demoUrl", true);
                        break;
                    } else if(pendingCommand == STATE_UPSELL) {
                        GameController.pendingUrl = GameController.openUrl("Glu-Upsell-URL", true);
                        break;
                    } else if (pendingCommand == STATE_HELP) {
                        nextScreen = new ScoreScreen(this);
                    } else if (pendingCommand == STATE_SETTINGS) {
                        nextScreen = new ChoiceScreen(this);
                    } else if (pendingCommand == STATE_ABOUT) {
                        nextScreen = new AboutScreen(this);
                    }
                    // Start and exit set no nextScreen; advanceScreen later opens their dialog
                    // from pendingCommand.
                    if (menuBox.canSelect(pendingCommand)) {
                        slideToHome(450);
                        rc = true;
                    } else {
                        rc = false;
                    }
                } break;
            }
        }
        return rc;
    }

    /**
       Shows exit confirmation if needed.
    */
    public final void advanceScreen() {
        if (pendingCommand == STATE_EXIT) {
            // In demo mode the overlay is recreated with demoState 3 before the quit dialog
            // appears.
            if (GameController.demoMode > 0) {
                GameController.demoState = 3;
                GameController.createOverlay();
            }
            String title = null;
            String body = StringTable.getString(51);
            String help = null;
            // The dialog's label reuses the menu's exit string: 227 in demo modes, 58 otherwise.
            if (GameController.demoMode > 0) {
                help = StringTable.getString(227);
            } else {
                help = StringTable.getString(58);
            }

            int y = 149 - infoBar.height;
            DialogScreen sp = new DialogScreen(body, help, 0x21);
            sp.setPositionAndAlt(128 / 2, y);
            sp.setTitle(StringTable.getString(74));
            sp.setTitle(StringTable.getString(73));
            sp.owner = this;

            pushFooter(StringTable.getString(54));
            GameController.pushScreen(sp);
        } else if (pendingCommand == STATE_START) {
            String help = StringTable.getString(56);
            int y = 149 - infoBar.height;
            DialogScreen p = new DialogScreen(null, help, 0x21);
            p.setPositionAndAlt(128 / 2, y);
            // onCommand maps this dialog's ids 1, 2 and 0 to difficulty 2, 1 and 3, and treats -1
            // as cancel.
            p.setTitle(StringTable.getString(76));
            p.setTitle(StringTable.getString(77));
            p.setTitle(StringTable.getString(79));
            pushFooter(StringTable.getString(54));
            p.owner = this;
            GameController.pushScreen(p);
        }
        super.advanceScreen();
    }

    /**
       Handles sound/quit confirmation command from current dialog.
    */
    public final void onCommand(int id) {
        if (pendingCommand == STATE_CONFIRM) {
            // Setting initialScr lets a later construction in demo mode 2 take the branch that
            // reopens a pending overlay.
            SoundManager.setPaused(id != 1);
            restoreFooter();
            GameController.initialScr = true;
        } else if (pendingCommand == STATE_EXIT) {
            // id 1 quits the application; any other result brings the menu back over 450 ms.
            if (id == 1) {
                GameController.quitApp();
            } else {
                slideToAlt(450);
                restoreFooter();
            }
        } else if (pendingCommand == STATE_START) {
            // Any id but -1 starts a PlayScreen at once through slideToHome(0); an id outside 0 to
            // 2 leaves the difficulty as it was. For example id 2 sets difficulty 1.
            if (id != -1) {
                if (id == 1) {
                    GameController.setDifficulty((byte) 2);
                }
                if (id == 2) {
                    GameController.setDifficulty((byte) 1);
                }
                if (id == 0) {
                    GameController.setDifficulty((byte) 3);
                }
                slideToHome(0);
                nextScreen = new PlayScreen(this, (byte) 0);
            } else {
                restoreFooter();
                slideToAlt(450);
            }
        }
        // Cleared after every dialog result, so advanceScreen will not reopen it.
        pendingCommand = -1;
    }
}
