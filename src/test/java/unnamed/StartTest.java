package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest {

    @Test
    public void startsThroughLanguageSplashAndSoundPromptToTheMainMenu() {
        GameDriver.start(null);
        MainMenuScreen menu = GameDriver.toMainMenu();
        assertNotNull(menu);
    }
}
