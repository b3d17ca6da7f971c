import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** New game, character select, play, pause and stage clear, in the order a player meets them. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class NewGameTest {

    /**
     * Set in b_ once the stage runs, and read by every later test and by count and find.
     */
    static GameScreen play;

    @BeforeClass
    public static void boot() throws Exception {
        Harness.boot();
        Harness.toMainMenu();
    }

    @Test
    public void a_newGameShowsTheStoryPagedByFireAndSoftKeysAndZeroSkips() throws Exception {
        Harness.menu(Strings.get(1));
        Harness.waitFor("story", () -> Harness.scene() instanceof StoryScreen);
        StoryScreen story = (StoryScreen) Harness.scene();
        assertEquals(0, story.mode);
        // More than eight lines lets two page turns of four lines each stay inside the story.
        assertTrue(story.lines.length > 8);
        Harness.press(-5);
        // Each page key moves firstLine on by 4: first 0 to 4 here, then 4 to 8 after -7.
        assertEquals(4, story.firstLine);
        Harness.press(-7);
        assertEquals(8, story.firstLine);
        // Key 48 leaves the story at once, whatever page is shown.
        Harness.press(48);
        Harness.waitFor("character select", () -> Harness.scene() instanceof CharacterScreen);
    }

    @Test
    public void b_leftAndRightSlideBetweenCharactersAndFirePicksOne() throws Exception {
        final CharacterScreen select = (CharacterScreen) Harness.scene();
        Harness.press(-3);
        // Waiting for slideOffset to return to 0 lets each slide finish before the next key is
        // pressed.
        Harness.waitFor("slide", () -> select.slideOffset == 0 && select.selected == 1);
        Harness.press(-3);
        Harness.waitFor("slide", () -> select.slideOffset == 0 && select.selected == 2);
        Harness.press(-4);
        Harness.waitFor("slide back", () -> select.slideOffset == 0 && select.selected == 1);
        Harness.press(-5);
        play = Harness.waitPlay();
        // Two steps right and one left leave character 1 picked, and the player sprite takes the
        // same kind.
        assertEquals(1, GameScreen.character);
        assertEquals(0, GameScreen.level);
        assertEquals(1, play.player.kind);
        assertNotNull(play.weatherImage);
        assertEquals(Strings.get(25), GameScreen.CHARACTER_NAMES[GameScreen.character]);
    }

    @Test
    public void c_playMovesShootsScoresPicksUpAndBombs() throws Exception {
        final Hero player = play.player;
        int x = player.screenX;
        Harness.press(-4);
        // A press of -4 moves the player toward a larger screenX.
        assertTrue(player.screenX > x);
        // Projectiles of kind 7 are counted as the player's shots.
        Harness.waitFor("a shot", () -> count(Projectile.class, 7) > 0);
        Harness.waitFor("a hit", () -> GameScreen.score > 0);

        Harness.waitFor("a pick-up", () -> count(PowerUp.class, -1) > 0);
        final PowerUp item = (PowerUp) find(PowerUp.class);
        final int power = GameScreen.powerCount;
        // The player is moved onto the pick-up at every poll until the game removes it from the
        // object list. This first pick-up is of kind 9, which adds one to powerCount.
        Harness.waitFor("the pick-up taken", () -> {
            player.screenX = item.screenX;
            player.screenY = item.screenY;
            return !play.objects.contains(item);
        });
        assertEquals(9, item.kind);
        assertEquals(power + 1, GameScreen.powerCount);

        // With exactly one bomb, holding 48 spawns a Shockwave, uses up the bomb and leaves the
        // player invulnerable.
        GameScreen.bombs = 1;
        Harness.hold(48);
        Harness.waitFor("the shockwave", () -> count(Shockwave.class, -1) > 0);
        Harness.game.keyReleased(48);
        assertEquals(0, GameScreen.bombs);
        assertTrue(player.invulnerable);
    }

    @Test
    public void d_aSoftKeyPausesAndBackResumes() throws Exception {
        Harness.hold(-6);
        List menu = (List) Harness.waitScreen(Strings.get(0));
        Harness.game.keyReleased(-6);
        // While paused, the stage is kept as resumeScreen and its gameTime stays still for 300 ms;
        // back then resumes that same stage.
        assertSame(play, Harness.game.menu.resumeScreen);
        final long time = play.gameTime;
        Thread.sleep(300);
        assertEquals(time, play.gameTime);
        Harness.game.menu.commandAction(Harness.game.menu.backCommand, menu);
        Harness.waitFor("play again", () -> Harness.scene() == play && play.gameTime > time);
    }

    @Test
    public void e_stageClearFliesOffAddsTheBonusAndUnlocksTheNextStage() throws Exception {
        play.waveIndex = play.waves.length;
        Harness.waitFor("stage clear", () -> play.state == 2);
        Harness.waitFor("the fly-off", () -> play.clearPhase == 1);
        int score = GameScreen.score;
        Harness.waitFor("the bonus", () -> play.clearPhase == 2);
        // The bonus is at least 400 per life plus 1000 per bomb left, so 2 lives and 1 bomb add
        // 1800 or more. By then the player has flown off past x 176.
        assertTrue(GameScreen.score >= score + GameScreen.lives * 400 + GameScreen.bombs * 1000);
        assertTrue(play.player.screenX >= 176);
        Harness.press(-5);
        Harness.waitFor("stage 2", () -> play.state == 0 && GameScreen.level == 1);
        // Clearing stage 1 unlocks level 1, and the same value is stored at byte 1 of record 1 in
        // the settings record store.
        assertEquals(1, MainMenu.unlockedLevels);
        RecordStore rs = RecordStore.openRecordStore("settings", false);
        assertEquals(1, rs.getRecord(1)[1]);
        rs.closeRecordStore();
    }

    /**
     * A negative kind counts every object of the type; any other kind counts only matching
     * SpriteObjects. The cast to SpriteObject runs only in that second case.
     */
    static int count(Class<?> type, int kind) {
        int n = 0;
        for (int i = 0; i < play.objects.size(); i++) {
            Object o = play.objects.elementAt(i);
            if (type.isInstance(o) && (kind < 0 || ((SpriteObject) o).kind == kind)) {
                n++;
            }
        }
        return n;
    }

    /**
     * Returns the first object of the type in list order, or null when there is none.
     */
    static Object find(Class<?> type) {
        for (int i = 0; i < play.objects.size(); i++) {
            if (type.isInstance(play.objects.elementAt(i))) {
                return play.objects.elementAt(i);
            }
        }
        return null;
    }
}
