import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameOverTest {

    static int score;

    @BeforeClass
    public static void boot() throws Exception {
        Harness.boot();
        Harness.toMainMenu();
    }

    @Test
    public void a_gameOverAsksForANameRefusesAnEmptyOneAndSavesTheScore() throws Exception {
        Harness.newGame();
        Harness.die();
        assertEquals(1, Harness.play().state);
        // Stored in the static field so that b_ can compare the table against the same score.
        score = GameScreen.score;
        Harness.press(-5);
        Harness.waitScreen(Strings.get(17));
        // An empty name must not be saved: the refusal text Strings.get(19) replaces the form, and
        // the game's back command returns to the same name form.
        Harness.game.scoreTable.nameField.setString("");
        Harness.command("saveCommand");
        Harness.waitFor("the refusal", () -> Harness.text(Harness.current()).equals(Strings.get(19)));
        Harness.game.commandAction(Harness.game.backCommand, Harness.current());
        Harness.waitFor("the name form again", () -> Harness.current() == Harness.game.scoreTable.entryForm);
        Harness.enterName("Bea");
        assertEquals("Bea", Harness.game.scoreTable.names[0][0]);
        assertEquals(score, Harness.game.scoreTable.scores[0][0]);
        Harness.command("skipCommand");
        Harness.waitScreen(Strings.get(3));
        Harness.command("backCommand");
        Harness.waitScreen(Strings.get(0));
    }

    @Test
    public void b_highScoresFromTheMenuShowTheLocalTable() throws Exception {
        Harness.menu(Strings.get(3));
        String table = Harness.text(Harness.waitScreen(Strings.get(3)));
        // Each slot is one line "rank. name - score\n" across ten slots, with unused slots showing
        // Strings.get(16) and 0.
        assertTrue(table.startsWith("1. Bea - " + score + "\n2. " + Strings.get(16) + " - 0\n"));
        assertTrue(table.endsWith("10. " + Strings.get(16) + " - 0\n"));
        Harness.command("backCommand");
        Harness.waitScreen(Strings.get(0));
    }
}
