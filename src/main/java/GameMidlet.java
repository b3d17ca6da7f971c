import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet entry point: creates and displays the single {@link GameCanvas}.
 */
public class GameMidlet extends MIDlet {

    /** The currently running instance (null when no MIDlet is active). */
    public static GameMidlet app = null;

    /** The single game canvas shared by the whole application. */
    public GameCanvas game;

    public void startApp() {
        // The static reference makes startApp run setup only once, so resuming after pauseApp
        // keeps the existing canvas.
        if (app == null) {
            app = this;
            try {
                game = new GameCanvas(this);
                Display.getDisplay(this).setCurrent(game);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void destroyApp(boolean unconditional) {
        // Clearing the reference lets a later startApp build a fresh canvas.
        app = null;
    }

    public void pauseApp() {
        // Throws if the canvas failed to build in startApp.
        game.pauseGame();
    }
}
