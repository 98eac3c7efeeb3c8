package unnamed;

/**
 * Starts a game. Page 0 lists the six characters, page 1 the seven lanes; locked entries cannot be
 * chosen. A tournament (difficulty 3) takes its lane and opponent from GameManager, so it starts
 * from page 0.
 */
public final class PlayScreen extends MainScreen {

    /** Title per difficulty: quick game, pin hunt, three balls, tournament. */
    private static final int[] titles = {78, 79, 77, 76};

    /** First image of each lane's icon set (GameCanvas2.setIconSet); the set's second image is shown. */
    private static final int[] laneIcons = {0, 5, 10, 25, 20, 15, 30};

    private byte page;
    private CharacterStats profile = null;
    public Sprite menu = null;
    public Sprite picture = null;
    public Sprite icon = null;

    public PlayScreen(Screen back, byte page) {
        // The difficulty must be 0..3 to index titles.
        super(StringTable.getString(titles[GameController.getDifficulty()]), back);
        this.page = page;

        menu = new Sprite(45, 3);
        menu.setPositionAndAlt(64, 74);
        addChild(menu);
        icon = new Sprite(CharacterStats.getIconFrame(0), 3);
        icon.setPositionAndAlt(38, 74);
        addChild(icon);
        picture = new Sprite(CharacterStats.getLabelFrame(0), 3);
        picture.setPositionAndAlt(88, 74);
        addChild(picture);

        if (page == 0) {
            for (int i = 0; i < 6; i++) {
                menuBox.addOption(CharacterStats.lookupName(i));
                // A character for which isCharacterNew is true is listed but cannot be chosen.
                if (CharacterStats.isCharacterNew(i))
                    menuBox.disableItem(i);
            }
        } else {
            for (int i = 0; i < 7; i++) {
                // Line breaks in a lane label become spaces, so each option stays on one line.
                menuBox.addOption(GameManager.getLabelAt(i).replace('\n', ' ').replace('\r', ' '));
                if (CharacterStats.isStageNew(i))
                    menuBox.disableItem(i);
            }
        }
        menuBox.selectOption(0);
        showSelection();
    }

    /** Preselects this character; page 1 plays with it. */
    public final void setCharacter(CharacterStats character) {
        profile = character;
        // Page 1 keeps its lane selection at 0.
        if (page == 0)
            menuBox.selectOption(character.characterIndex);
        showSelection();
    }

    /** Shows the pictures of the selected entry. */
    private void showSelection() {
        if (page == 0) {
            icon.frameId = CharacterStats.getIconFrame(menuBox.selectedIndex);
            picture.frameId = CharacterStats.getLabelFrame(menuBox.selectedIndex);
        } else {
            // On page 1 the left picture shows the character; -1 when none was set.
            icon.frameId = (profile != null) ? profile.getCharacterIcon() : -1;
            // +1 shows the set's second image.
            picture.frameId = laneIcons[menuBox.selectedIndex] + 1;
        }
        icon.onEvent(100);
        icon.updateAll();
        picture.onEvent(100);
        picture.updateAll();
    }

    public final boolean onKeyPress(int key) {
        boolean handled = super.onKeyPress(key);
        // Left and right not taken by the menu still redraw the pictures for the current
        // selection.
        if (!handled && (key == 1 || key == 2)) {
            showSelection();
        } else if (!handled && key == 512) {
            int index = menuBox.selectedIndex;
            // A disabled entry leaves the key unhandled.
            if (!menuBox.canSelect(index))
                return false;
            if (page == 0) {
                // The chosen character's saved record.
                if (profile == null || profile.characterIndex != index)
                    profile = new CharacterStats(index);
                // A tournament skips the lane page; GameManager picks the opponent and the lane.
                if (GameController.getDifficulty() == 3) {
                    GameManager.pickOpponent(profile);
                    start(GameManager.chooseNextOpponent(profile));
                } else {
                    // The lane page gets this screen as the one to go back to.
                    PlayScreen lanes = new PlayScreen(this, (byte) 1);
                    lanes.setCharacter(profile);
                    nextScreen = lanes;
                    slideToHome(450);
                }
            } else {
                // On page 1 the menu index is the stage.
                start(index);
            }
            handled = true;
        }
        return handled;
    }

    private void start(int stage) {
        // Profile and stage must be set before startGame.
        GameController.setProfile(profile);
        GameController.setStage(stage);
        GameController.startGame();
    }
}
