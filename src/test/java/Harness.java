import java.util.concurrent.Callable;

import javax.microedition.lcdui.Choice;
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

    public static GameCanvas game;

    public static GameCanvas boot() throws Exception {
        org.microemu.app.Headless.main(new String[] {"--rms", "memory", "--resizableDevice", "176", "208",
            "--appclassloader", "system", "GameMidlet", "--propertiesjad", "game.jad"});
        game = GameMidlet.app.game;
        waitFor("the canvas", () -> game.isShown());
        return game;
    }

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
        waitFor("screen " + title, () -> title.equals(title()));
        return current();
    }

    /** Holds a key for a few frames, as a finger does, then lets it go. */
    public static void press(int keyCode) throws Exception {
        game.keyPressed(keyCode);
        Thread.sleep(200);
        game.keyReleased(keyCode);
    }

    public static void hold(int keyCode) {
        game.keyPressed(keyCode);
    }

    public static GameCanvas2 play() {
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
                game.sound.commandAction(List.SELECT_COMMAND, list);
                return;
            }
        }
        throw new AssertionError("no item " + item);
    }

    /** The text of every item of a form. */
    public static String text(Displayable d) {
        StringBuilder b = new StringBuilder();
        Form f = (Form) d;
        for (int i = 0; i < f.size(); i++) {
            Item item = f.get(i);
            if (item instanceof StringItem) {
                b.append(((StringItem) item).getText());
            }
        }
        return b.toString();
    }

    /** Waits for the title screen to take keys, then opens the main menu. */
    public static void toMainMenu() throws Exception {
        waitFor("title", () -> play() != null && play().introPhase == 1 && !play().introRequest);
        press(-5);
        waitScreen(Strings.get(0));
    }
}
