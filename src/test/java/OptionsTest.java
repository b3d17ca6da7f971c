/*
 * Checks the options form and what the settings and score record stores keep when the MIDlet is
 * destroyed and started again in the same process. Test a_ turns music off through the form. Test
 * b_ unlocks levels and saves a score, then resets the statics, restarts the MIDlet and expects
 * every value back from storage. Test b_ also expects a_'s music setting to survive the restart,
 * so the name order matters.
 */
import javax.microedition.lcdui.Form;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Options, and what lasts from one run to the next. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class OptionsTest {

    @BeforeClass
    public static void boot() throws Exception {
        Harness.boot();
        Harness.toMainMenu();
    }

    @Test
    public void a_musicOffIsSavedAndStopsTheMusic() throws Exception {
        assertEquals(Player.STARTED, GameCanvas.players[0].getState());
        MainMenu menu = Harness.game.menu;
        Harness.menu(Strings.get(5));
        Form options = (Form) Harness.waitScreen(Strings.get(5));
        // Unchecking item 0 and pressing OK stores the flags: option 0 is off, option 2 stays on,
        // and music player 0 stops.
        menu.optionsGroup.setSelectedIndex(0, false);
        menu.commandAction(menu.okCommand, options);
        Harness.waitScreen(Strings.get(0));
        assertFalse(MainMenu.isOptionEnabled((byte) 0));
        assertTrue(MainMenu.isOptionEnabled((byte) 2));
        assertTrue(GameCanvas.players[0].getState() != Player.STARTED);
        RecordStore rs = RecordStore.openRecordStore("settings", false);
        // The options are kept in byte 0 of record 1 of the settings record store, and with only
        // option 0 off it holds 6.
        assertEquals(6, rs.getRecord(1)[0]);
        rs.closeRecordStore();
    }

    @Test
    public void b_optionsUnlockedLevelsTheLocalTableAndTheLastNameLastAcrossRuns() throws Exception {
        // Unlocking level 1 after level 3 leaves the count at 3, so a lower unlock never lowers
        // it.
        MainMenu.unlockLevel(3);
        MainMenu.unlockLevel(1);
        assertEquals(3, MainMenu.unlockedLevels);
        HighScores scoreTable = Harness.game.scoreTable;
        // 777 enters the local table, and enterName then fills in the name form that follows.
        assertTrue(scoreTable.insertScore(777, Harness.game.menu.mainList, Harness.game.menu));
        Harness.enterName("Cy");

        // A new run: the old canvas stops, the statics are back to their defaults, the MIDlet starts.
        Harness.game.shutdown();
        GameMidlet midlet = GameMidlet.app;
        midlet.destroyApp(true);
        // The statics are reset before startApp, so the values checked after it can only come from
        // the record stores.
        MainMenu.optionFlags = new boolean[] {true, true, true};
        MainMenu.unlockedLevels = 0;
        midlet.startApp();
        Harness.game = GameMidlet.app.game;

        assertFalse(MainMenu.isOptionEnabled((byte) 0));
        assertTrue(Harness.game.menu.optionsGroup.isSelected(1));
        assertFalse(Harness.game.menu.optionsGroup.isSelected(0));
        assertEquals(3, MainMenu.unlockedLevels);
        assertEquals("Cy", Harness.game.scoreTable.names[0][0]);
        assertEquals(777, Harness.game.scoreTable.scores[0][0]);
        assertEquals("Cy", Harness.game.scoreTable.playerName);
    }
}
