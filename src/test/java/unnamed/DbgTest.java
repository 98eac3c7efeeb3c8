package unnamed;
import static unnamed.GameDriver.*;
import org.junit.Test;
import org.microemu.MIDletBridge;
public class DbgTest {
    static GameCanvas2 st(GameManager gm) { return (GameCanvas2) field(GameManager.class, gm, "activeState"); }
    @Test public void t() throws Exception {
        start(null);
        MainMenuScreen menu = toMainMenu();
        press(FIRE);
        await(PlayScreen.class);
        press(FIRE);
        await(PlayScreen.class);
        press(FIRE);
        GameManager gm = await(GameManager.class);
        GameCanvas2 s = st(gm);
        System.out.println("state " + s.getClass() + " phase=" + s.phase + " pending=" + s.pending + " stage=" + GameController.getStage());
        for (int i = 0; i < 6; i++) { press(FIRE); frames(10); System.out.println("after fire phase=" + s.phase + " cur=" + current()); }
        MIDletBridge.getMIDletAccess().pauseApp();
        System.out.println("paused busy=" + KeyHandler.busy);
        MIDletBridge.getMIDletAccess().startApp();
        frames(10);
        System.out.println("started busy=" + KeyHandler.busy + " cur=" + current());
        press(FIRE);
        frames(10);
        System.out.println("after key busy=" + KeyHandler.busy + " cur=" + current() + " stack=" + stack());
        frames(40);
        System.out.println("later cur=" + current() + " stack=" + stack() + " phase=" + s.phase);
    }
}
