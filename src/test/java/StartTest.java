import javax.microedition.lcdui.List;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class StartTest {

    @Test
    public void logoThenTitleWithThreeCharactersThenAKeyOpensTheMenu() throws Exception {
        final GameCanvas game = Harness.boot();
        assertTrue(game.isShown());
        GameCanvas2 title = Harness.play();
        assertEquals(3, title.state);
        assertEquals(0, title.introPhase);
        Harness.waitFor("logo to fade", () -> title.introPhase == 1);
        Harness.waitFor("press a key to blink", () -> !title.introRequest && title.effect);
        int characters = 0;
        for (int i = 0; i < title.objects.size(); i++) {
            if (title.objects.elementAt(i) instanceof Player2) {
                characters++;
            }
        }
        assertEquals(3, characters);
        Harness.waitFor("theme", () -> GameCanvas.currentPlayer == GameCanvas.players[0]);

        Harness.press(-5);
        List menu = (List) Harness.waitScreen(Strings.get(0));
        assertEquals(8, menu.size());
        assertEquals(Strings.get(1), menu.getString(0));
        assertEquals(Strings.get(8), menu.getString(7));
    }
}
