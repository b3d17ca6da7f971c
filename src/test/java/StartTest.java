/*
 * Boots the game once through Harness and walks its start-up flow: logo and title screen, the main
 * menu, the help and about forms, then exit. The tests share the static title screen and the
 * screen each test leaves behind, so they must run in order, one after another.
 */
import javax.microedition.lcdui.List;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

/**
 * Name order is what fixes the a_ to d_ sequence. Each test starts from the screen the previous
 * one left, and d_ ends the midlet, so it has to run last.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest {

    /**
     * Set once in boot() and read by every test.
     */
    static GameScreen title;

    @BeforeClass
    public static void boot() throws Exception {
        Harness.boot();
        title = Harness.play();
    }

    @Test
    public void a_logoThenTitleWithThreeCharactersAndTheTheme() throws Exception {
        // Checked straight after play(), before the logo has faded.
        assertEquals(3, title.state);
        assertEquals(0, title.introPhase);
        Harness.waitFor("logo to fade", () -> title.introPhase == 1);
        Harness.waitFor("press a key to blink", () -> !title.fading && title.blinking);
        int characters = 0;
        for (int i = 0; i < title.objects.size(); i++) {
            if (title.objects.elementAt(i) instanceof Hero) {
                characters++;
            }
        }
        assertEquals(3, characters);
        // The title theme is the first entry of players and must already be playing.
        assertSame(GameCanvas.players[0], GameCanvas.currentPlayer);
        assertEquals(javax.microedition.media.Player.STARTED, GameCanvas.currentPlayer.getState());
    }

    @Test
    public void b_anyKeyOpensTheMenuAndBackReturnsToTheTitle() throws Exception {
        Harness.press(50);
        List menu = (List) Harness.waitScreen(Strings.get(0));
        // Eight entries, expected in the order of Strings 1 to 8.
        assertEquals(8, menu.size());
        for (int i = 0; i < 8; i++) {
            assertEquals(Strings.get(i + 1), menu.getString(i));
        }
        // Fires the back command directly instead of through a key press.
        Harness.game.menu.commandAction(Harness.game.menu.backCommand, menu);
        Harness.waitFor("the title", () -> Harness.current() == Harness.game && Harness.scene() == title);
        // Leaves the main menu showing for c_.
        Harness.toMainMenu();
    }

    @Test
    public void c_helpAndAboutFormsGoBackToTheMenu() throws Exception {
        Harness.menu(Strings.get(6));
        assertEquals(Strings.get(13), Harness.text(Harness.waitScreen(Strings.get(6))));
        Harness.game.menu.commandAction(Harness.game.menu.backCommand, Harness.current());
        Harness.menu(Strings.get(7));
        assertEquals(Strings.get(14), Harness.text(Harness.waitScreen(Strings.get(7))));
        Harness.game.menu.commandAction(Harness.game.menu.backCommand, Harness.current());
        // Ends on the main menu so that d_ can choose exit.
        Harness.waitScreen(Strings.get(0));
    }

    @Test
    public void d_exitEndsTheMidlet() throws Exception {
        // Proves the midlet is still current, so the wait below can only succeed once exit ends
        // it.
        assertSame(GameMidlet.app, org.microemu.MIDletBridge.getCurrentMIDlet());
        Harness.menu(Strings.get(8));
        Harness.waitFor("the end", () -> org.microemu.MIDletBridge.getCurrentMIDlet() != GameMidlet.app);
    }
}
