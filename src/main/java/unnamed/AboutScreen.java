/*
 * Lists four information entries over a background screen and, when one is chosen, slides the menu
 * away and then opens a one-button dialog with that entry's text. onKeyPress stores the chosen
 * index in pendingCommand, advanceScreen reads it to pick the dialog's body and label, and
 * onCommand, on any dialog result, restores the title and slides the menu back in.
 */
package unnamed;

/**
   Shows a menu of informational topics.
*/
public final class AboutScreen extends MainScreen {
    public Sprite menu = null;

    public AboutScreen(Screen bg) {
        super(StringTable.getString(62), bg);

        menu = new Sprite(45, 3);
        menu.setPositionAndAlt(128/2, 74);
        addChild(menu);

        menuBox.addOption(StringTable.getString(65));
        menuBox.addOption(StringTable.getString(64));
        menuBox.addOption(StringTable.getString(63));
        menuBox.addOption(StringTable.getString(67));
        menuBox.selectOption(0);
    }

    /**
     * Holds the single argument for string 42: the MIDlet-Version application property, read once
     * when the class loads.
     */
    private static String[] versionArgs = new String[1];
    static {
        versionArgs[0] = GameController.getAppProperty("MIDlet-Version");
    }

    public final void advanceScreen() {
        // Index 4 goes back to backScreen and -1 means nothing is pending, so neither opens a
        // dialog.
        if (pendingCommand != 4) {
            if (pendingCommand != -1) {
                String help = null;
                String label = null;

                // The dialog sits 2 px above the info bar's top edge, measured up from the
                // 149-pixel screen bottom.
                final int y = 149 - infoBar.height;

                if (pendingCommand == 0) {
                    help = StringTable.getFormatted(40, new String[]{StringTable.getString(37)});
                    label = StringTable.getString(65);
                } else if (pendingCommand == 1) {
                    help = StringTable.getString(43);
                    label = StringTable.getString(64);
                } else if (pendingCommand == 2) {
                    help = StringTable.getFormatted(42, versionArgs);
                    label = StringTable.getString(63);
                } else if (pendingCommand == 3) {
                    help = StringTable.getString(41);
                    label = StringTable.getString(67);
                }
                DialogScreen p = new DialogScreen(help, label, 0x21);
                p.setPositionAndAlt(128/2, y - 2);
                p.owner = this;

                pushTitle(StringTable.getString(28));
                p.buttonMask = 1;
                GameController.pushScreen(p);
            }
        }
        super.advanceScreen();
    }

    public final boolean onKeyPress(int kc) {
        boolean rc = super.onKeyPress(kc);
        if (!rc) {
            switch (kc) {
            case 0x200: {
                    // The selected index doubles as the command that advanceScreen acts on after the
                    // delay.
                    pendingCommand = menuBox.selectedIndex;
                    if (pendingCommand == 4) {
                        // Only index 4 sets nextScreen; the other entries keep this screen and
                        // open a dialog instead.
                        nextScreen = backScreen;
                    }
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

    public final void onCommand(int id) {
        // Every result id is treated alike: the title pushed in advanceScreen is restored and the
        // menu slides back over 450 ms.
        restoreTitle();
        slideToAlt(450);
    }
}
