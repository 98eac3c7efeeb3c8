package unnamed;
import static unnamed.GameDriver.*;
import org.junit.Test;
public class TourProbeTest {
    static GameCanvas2 st() { return (GameCanvas2) field(GameManager.class, current(), "activeState"); }
    static String s() { CombatScreen c = (CombatScreen) st(); return "phase=" + c.phase + " pend=" + c.pending + " p=" + c.playerPanel.cursor + "/" + c.playerPanel.maxTime + ":" + c.playerPanel.getScore() + " e=" + c.enemyPanel.cursor + "/" + c.enemyPanel.maxTime + ":" + c.enemyPanel.getScore() + " tb=" + c.textBox.isVisible() + " ib=" + c.infoBox.isVisible(); }
    @Test public void t() {
        start("jad/bowling.jad");
        MainMenuScreen menu = toMainMenu();
        GameManager.limitB = 2;
        press(RIGHT); press(FIRE);
        await(DialogScreen.class);
        press(FIRE);
        await(PlayScreen.class);
        press(FIRE);
        await(GameManager.class);
        CombatScreen c = (CombatScreen) st();
        System.out.println("intro " + s() + " text=" + field(TextBox.class, c.infoBox, "text") + " top=" + c.slider.topLabel + " bottom=" + c.slider.bottomLabel);
        for (int i = 0; i < 400; i++) {
            if (c.phase == 17) { System.out.println("VERDICT " + field(TextBox.class, c.infoBox, "text") + " prog=" + c.currentUnit.tournamentProgress + " player=" + ((GameCanvas2)c).currentUnit.tournamentProgress+" won="+((GameCanvas2)c).currentUnit.matchesWon); }
            if (c.phase == 10) { System.out.println("MSG " + field(TextBox.class, c.infoBox, "text")); }
            int before = c.phase;
            if (c.phase == 16 || c.phase == 2 || c.phase == 3 || c.phase == 4 || c.phase == 7 || c.phase == 8 || c.phase == 14 || c.phase == 15 || c.phase == 17 || c.phase == 10 || c.phase==0||c.phase==1) press(FIRE); else frames(5);
            if (!(current() instanceof GameManager)) break;
            System.out.println(i + " " + before + " -> " + s() + " cur=" + current().getClass().getSimpleName());
            if (!(current() instanceof GameManager)) break;
            if (i % 20 == 0) System.out.println("frame " + java.util.Arrays.toString(new int[]{c.playerPanel.countAt(0,0),c.playerPanel.countAt(0,1),c.enemyPanel.countAt(0,0),c.enemyPanel.countAt(0,1)}));
        }
        for (int i = 0; i < 40; i++) { frames(5); Object cur = current(); System.out.println("after " + cur + " " + (cur instanceof BattleResultScreen ? field(BattleResultScreen.class, cur, "pendingCommand") : "")); if (cur instanceof BattleResultScreen && !((Screen)cur).isBusy()) break; }
        for (int i = 0; i < 5; i++) { press(FIRE); frames(10); Object cur = current(); System.out.println("after fire " + cur + " " + (cur instanceof GameManager ? ((GameCanvas2)field(GameManager.class, cur, "activeState")).phase : -1)); }
        System.out.println("stage=" + GameController.getStage());
    }
}
