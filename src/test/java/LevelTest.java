/*
 * Checks the select-level list and what follows the last stage, all on one booted game. Levels are
 * opened with MainMenu.unlockLevel, picked from the list, and a stage is finished by skipping its
 * remaining waves. Test b_ sends a qualifying final score through the name form to the ending and
 * then the title. Test c_ fills the local table so that the final score is refused and the ending
 * comes at once. The tests run in name order because each one starts from the screen where the one
 * before it stopped.
 */
import javax.microedition.lcdui.List;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.assertEquals;

/** Select level, and the ending after the last stage. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LevelTest {

    @BeforeClass
    public static void boot() throws Exception {
        Harness.boot();
        Harness.toMainMenu();
    }

    /**
     * The list has one entry per unlocked level plus level 0, so 2 unlocked levels give 3 entries.
     * The entry is picked by its own text. The character screen is then passed with -5, and the
     * method returns once the stage is running.
     */
    static GameScreen selectLevel(int level) throws Exception {
        Harness.menu(Strings.get(2));
        List levels = (List) Harness.waitScreen(Strings.get(2));
        assertEquals(MainMenu.unlockedLevels + 1, levels.size());
        Harness.select(levels, levels.getString(level));
        Harness.waitFor("character select", () -> Harness.scene() instanceof CharacterScreen);
        Harness.press(-5);
        return Harness.waitPlay();
    }

    /** Clears the stage being played and takes the key after the bonus. */
    static void clear(final GameScreen play) throws Exception {
        // With the wave index at the wave count no waves are left, and the stage moves to its
        // clear state 2. The bonus shows at clear phase 2, and -5 moves on from it.
        play.waveIndex = play.waves.length;
        Harness.waitFor("the bonus", () -> play.state == 2 && play.clearPhase == 2);
        Harness.press(-5);
    }

    @Test
    public void a_selectLevelListsTheUnlockedLevelsAndStartsThePickedOne() throws Exception {
        MainMenu.unlockLevel(2);
        Harness.menu(Strings.get(2));
        List levels = (List) Harness.waitScreen(Strings.get(2));
        assertEquals(3, levels.size());
        assertEquals(Strings.get(22) + "-3", levels.getString(2));
        // Closes the list so that selectLevel can start again from the main menu.
        Harness.game.menu.commandAction(Harness.game.menu.backCommand, levels);
        GameScreen play = selectLevel(2);
        assertEquals(2, GameScreen.level);
        assertEquals(0, play.world);
        // Holding -6 on a running stage brings up the main menu; the key is released only after
        // that menu shows.
        Harness.hold(-6);
        Harness.waitScreen(Strings.get(0));
        Harness.game.keyReleased(-6);
    }

    @Test
    public void b_afterTheLastStageTheScoreIsSubmittedThenTheEndingThenTheTitle() throws Exception {
        MainMenu.unlockLevel(11);
        GameScreen play = selectLevel(11);
        assertEquals(2, play.world);
        clear(play);
        // Clearing the last stage with a qualifying score leads to the name form; back on the
        // local table then opens the ending, a StoryScreen in mode 1. Key 48 goes on from the
        // ending to the title, state 3.
        Harness.enterName("Dee");
        Harness.command("skipCommand");
        Harness.waitScreen(Strings.get(3));
        Harness.command("backCommand");
        Harness.waitFor("the ending", () -> Harness.scene() instanceof StoryScreen && Harness.current() == Harness.game);
        assertEquals(1, ((StoryScreen) Harness.scene()).mode);
        Harness.press(48);
        Harness.waitFor("the title", () -> Harness.scene() instanceof GameScreen && Harness.play().state == 3);
        Harness.toMainMenu();
    }

    @Test
    public void c_aFinalScoreThatDoesNotQualifyGoesStraightToTheEnding() throws Exception {
        // Ten slots of 10000000 leave no room for a lower final score, so the stage clear goes
        // straight to the ending without the name form.
        for (int i = 0; i < 10; i++) {
            Harness.game.scoreTable.scores[0][i] = 10000000;
        }
        clear(selectLevel(11));
        Harness.waitFor("the ending", () -> Harness.scene() instanceof StoryScreen);
        assertEquals(1, ((StoryScreen) Harness.scene()).mode);
    }
}
