package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest {

    /** The second language in the list, FRANÇAIS, has its own table: the main menu shows its texts. */
    @Test
    public void startsThroughLanguageSplashAndSoundPromptToTheMainMenuInTheLanguageChosen() {
        GameDriver.start(null);
        // DOWN picks the second language in the list.
        GameDriver.press(GameDriver.DOWN);
        GameDriver.toMainMenu();
        assertEquals("fr-s40", GameDriver.field(Bootstrap.class, null, "lang"));
        String title = StringTable.getString(57);
        assertTrue(GameDriver.drawn().contains(title));
        // Sets English back for the later tests, and text 57 then differs.
        Bootstrap.setLanguageCode("en-s40");
        assertNotEquals(StringTable.getString(57), title);
    }
}
