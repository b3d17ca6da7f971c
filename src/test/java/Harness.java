import java.util.concurrent.Callable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;

import static org.junit.Assert.assertTrue;

/** Boots the game headless in-process and drives it as a player would. */
public class Harness {

    /**
     * Set by boot. Every helper drives this one canvas, so one boot serves a whole test class.
     */
    public static GameCanvas game;

    public static GameCanvas boot() throws Exception {
        // The 176-wide device matches the play width that Hero clamps to; record stores are kept
        // in memory.
        org.microemu.app.Headless.main(new String[] {"--rms", "memory", "--resizableDevice", "176", "208",
            "--appclassloader", "system", "GameMidlet", "--propertiesjad", "game.jad"});
        game = GameMidlet.app.game;
        waitFor("the canvas", () -> game.isShown());
        return game;
    }

    /**
     * Polls every 20 ms for up to 20000 ms. An exception from the condition ends the wait at once.
     */
    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    public static Displayable current() {
        return Display.getDisplay(GameMidlet.app).getCurrent();
    }

    public static String title() {
        Displayable d = current();
        return d == null ? null : d.getTitle();
    }

    /** Waits for a screen with this title to be shown. */
    public static Displayable waitScreen(final String title) throws Exception {
        // title.equals is used rather than title().equals, because title() returns null when
        // nothing is shown.
        waitFor("screen " + title, () -> title.equals(title()));
        return current();
    }

    /** Holds a key for a few frames, as a finger does, then lets it go. */
    public static void press(int keyCode) throws Exception {
        game.keyPressed(keyCode);
        // The key stays down for 200 ms so that at least one game tick reads it in keyState.
        Thread.sleep(200);
        game.keyReleased(keyCode);
    }

    public static void hold(int keyCode) {
        // Nothing releases the key; the caller must call keyReleased itself.
        game.keyPressed(keyCode);
    }

    public static GameScreen play() {
        return GameObject.game;
    }

    /** Runs the menu item with this text from the shown main menu. */
    public static void menu(String item) throws Exception {
        List list = (List) waitScreen(Strings.get(0));
        select(list, item);
    }

    public static void select(List list, String item) {
        for (int i = 0; i < list.size(); i++) {
            if (list.getString(i).equals(item)) {
                list.setSelectedIndex(i, true);
                // Calls the menu's listener directly with SELECT_COMMAND, as choosing the item
                // would.
                game.menu.commandAction(List.SELECT_COMMAND, list);
                return;
            }
        }
        // Thrown when no item in the list has exactly this text.
        throw new AssertionError("no item " + item);
    }

    /** The text of every item of a form. */
    public static String text(Displayable d) {
        StringBuilder b = new StringBuilder();
        if (!(d instanceof Form)) {
            // A non-form gives an empty string. Only StringItems are read, joined with no
            // separator.
            return "";
        }
        Form f = (Form) d;
        for (int i = 0; i < f.size(); i++) {
            Item item = f.get(i);
            if (item instanceof StringItem) {
                b.append(((StringItem) item).getText());
            }
        }
        return b.toString();
    }

    /** A private field of the game's, as the program itself holds it. */
    public static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the owner's own runtime class, so inherited fields are
        // not found.
        java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /** The scene that the game loop runs. */
    public static BaseScreen scene() throws Exception {
        return (BaseScreen) field(game, "scene");
    }

    /** Runs one of the high-score screens' own commands on the screen shown. */
    public static void command(String name) throws Exception {
        // The score table's own Command object is passed, not a new one with the same label.
        game.scoreTable.commandAction((Command) field(game.scoreTable, name), current());
    }

    /** Types a name into the new-high-score form and saves it; the upload prompt follows. */
    public static void enterName(String name) throws Exception {
        waitScreen(Strings.get(17));
        game.scoreTable.nameField.setString(name);
        command("saveCommand");
        waitScreen(Strings.get(32));
    }

    /** From the main menu: New game, the story skipped, the character picked, stage 1 playing. */
    public static GameScreen newGame() throws Exception {
        menu(Strings.get(1));
        waitFor("story", () -> scene() instanceof StoryScreen);
        press(48);
        waitFor("character select", () -> scene() instanceof CharacterScreen);
        press(-5);
        return waitPlay();
    }

    public static GameScreen waitPlay() throws Exception {
        // The player check lets callers use the ship as soon as this returns.
        waitFor("a stage", () -> scene() instanceof GameScreen && play().state == 0 && play().player != null);
        return play();
    }

    /** Once a shot has scored, puts the player on an enemy until the last life is lost. */
    public static void die() throws Exception {
        final GameScreen play = play();
        waitFor("a score", () -> GameScreen.score > 0);
        // With one life left, the next hit starts the death fall.
        GameScreen.lives = 1;
        waitFor("the fall", () -> {
            Hero player = play.player;
            // Cleared on every poll so that each contact counts. Each poll moves the ship onto the
            // last listed enemy left of x 170.
            player.invulnerable = false;
            for (int i = 0; i < play.objects.size(); i++) {
                Object o = play.objects.elementAt(i);
                if (o instanceof Enemy && ((Enemy) o).screenX < 170) {
                    player.screenX = ((Enemy) o).screenX;
                    player.screenY = ((Enemy) o).screenY;
                }
            }
            return player.deathState == 1;
        });
        // gameOverShown is awaited after the fall, which takes several updates.
        waitFor("game over", () -> play.gameOverShown);
    }

    /** Waits for the title screen to take keys, then opens the main menu. */
    public static void toMainMenu() throws Exception {
        waitFor("title", () -> play() != null && play().introPhase == 1 && !play().fading);
        press(-5);
        waitScreen(Strings.get(0));
    }
}
