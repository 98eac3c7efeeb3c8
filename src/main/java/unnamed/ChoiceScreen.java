/*
 * Shows a two-option menu (strings 61 and 66). Confirming an option slides the screen out;
 * `advanceScreen` then pushes a confirmation dialog owned by this screen, and the dialog's answer
 * returns through `onCommand`, which slides the screen back in. Option 0 sets sound paused or
 * unpaused and starts track 0 when unpausing. Option 1 sets `resetting` when the answer is 1.
 */
package unnamed;

public final class ChoiceScreen extends MainScreen {

    public Sprite menuSprite = null;

    public ChoiceScreen(Screen parent) {
        super(StringTable.getString(60), parent);
        menuSprite = new Sprite(45, 3);
        menuSprite.setPositionAndAlt(64, 74);
        addChild(menuSprite);
        menuBox.addOption(StringTable.getString(61));
        menuBox.addOption(StringTable.getString(66));
        if (GameController.demoMode > 0)
            menuBox.setDefaultOption(1);
        menuBox.selectOption(0);
    }

    public final void advanceScreen() {
        // `pendingCommand` is set in `onKeyPress` from the selected menu index.
        if (pendingCommand != -1) {
            String message = null;
            String body = null;
            int buttons = 0;
            int offsetY = 149 - infoBar.height;
            String yesLabel = null;
            String noLabel = null;
            if (pendingCommand == 0) {
                body = StringTable.getString(61);
                yesLabel = StringTable.getString(71);
                noLabel = StringTable.getString(70);
            } else if (pendingCommand == 1) {
                body = StringTable.getString(66);
                message = StringTable.getString(72);
                yesLabel = StringTable.getString(74);
                noLabel = StringTable.getString(73);
            }
            DialogScreen dialog = new DialogScreen(message, body, 33);
            dialog.setTitle(yesLabel);
            dialog.setTitle(noLabel);
            dialog.setPositionAndAlt(64, offsetY);
            dialog.owner = this;
            if (pendingCommand == 0)
                dialog.selectButton(SoundManager.isPaused() ? 0 : 1);
            GameController.pushScreen(dialog);
        }
        super.advanceScreen();
    }

    public final boolean onKeyPress(int keyCode) {
        boolean handled = super.onKeyPress(keyCode);
        if (!handled && keyCode == 512) {
            pendingCommand = menuBox.selectedIndex;
            // In demo mode, a locked option leaves the key unhandled and slides nothing.
            if (GameController.demoMode > 0 && menuBox.isLocked(pendingCommand))
                return false;
            if (menuBox.canSelect(pendingCommand)) {
                slideToHome(450);
                handled = true;
            }
        }
        return handled;
    }

    public final void onCommand(int result) {
        slideToAlt(450);
        int selected = menuBox.selectedIndex;
        if (selected == 0) {
            if (result != -1) {
                // Result -1 leaves sound untouched, result 1 unpauses, and any other result
                // pauses.
                boolean paused = result != 1;
                SoundManager.setPaused(paused);
                if (!paused && !SoundManager.isPlaying(0))
                    SoundManager.play(0, true);
            }
        } else if (selected == 1
                && result == 1)
            resetting = true;
    }
}
