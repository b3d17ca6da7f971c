/*
 * Runs the whole game on one full-screen canvas. The constructor detects the platform and loads
 * strings, the resource pack, sounds, panels, scores and menu, then starts a thread that calls
 * update on the current scene about every 65 ms. Painting draws both panels and hands a translated
 * Graphics to the scene. Key events fold into the keyState bit mask, which screens poll with
 * isKeyHeld. Images, sprites and MIDI players all read their bytes through readEntry, so loadPack
 * must run before any of them, and static helpers give fixed-point math with 10 fraction bits.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

/**
 * The master Canvas for the game. Manages the different part
 * of the application such as the different screens (play, menu,...)
 * Also contains tools like a resource pack reader, sound playback and fixed-point math.
 */
public class GameCanvas extends FullCanvas implements Runnable, CommandListener {

    public static final Font font = Font.getFont(Font.FACE_SYSTEM,
            Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    private boolean running = true;
    public Display display;
    private BaseScreen scene;
    public static int screenWidth;
    public static int screenHeight;
    public short offset;
    public short topPanelHeight;
    public ImageFrame topPanel;
    public ImageFrame bottomPanel;
    /**
     * Bit mask of held keys built from the values getGameAction returns; it starts as -1, every
     * bit set, until showNotify resets it to 0.
     */
    public int keyState = -1;
    private Sprite digitSprite;
    public static final byte[] digitFrames = new byte[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9};
    public static MIDlet midlet;
    /**
     * 0 for an unrecognised device, 1 when the platform name contains 3650, 2 when it contains
     * n-gage.
     */
    public static byte platform = 0;
    public static long timestamp = 0L;
    public MainMenu menu;
    public HighScores scoreTable;
    public Displayable returnScreen;
    public Command backCommand;

    public GameCanvas(MIDlet midlet) throws Exception {
        GameCanvas.midlet = midlet;

        screenWidth = getWidth();
        screenHeight = getHeight();

        display = Display.getDisplay(midlet);

        // Set before any screen is built so the menu and game screens created below can reach this
        // canvas.
        BaseScreen.controller = this;

        String p = System.getProperty("microedition.platform");
        if (p != null) {
            p = p.trim();
            if (p.indexOf("3650") != -1) {
                platform = 1;
            } else if (p.toLowerCase().indexOf("n-gage") != -1) {
                platform = 2;
            }
        }

        // Strings and the pack must be loaded before the lines below, since sounds, the digit
        // sprite and the panels all read their data through readEntry.
        Strings.load("/local.bin");
        loadPack("/res2.pak");

        tick();

        loadSounds();

        backCommand = new Command(Strings.get(40), Command.BACK, 1);
        digitSprite = new Sprite("chars");
        topPanel = new ImageFrame("paneltop.png");
        bottomPanel = new ImageFrame("panelbottom.png");

        offset = 0;
        topPanelHeight = topPanel.height;
        scoreTable = new HighScores();
        MainMenu.loadOptions();
        menu = new MainMenu();
        scene = new GameScreen((byte) 3);
        new Thread(this).start();
    }

    public void pauseGame() {
        scene.hide();
    }

    @Override
    public void showNotify() {
        keyState = 0;
        scene.show();
    }

    @Override
    public void hideNotify() {
        scene.hide();
    }

    public void setScene(BaseScreen screen) {
        // The old scene is hidden before the new one is shown, and the field is swapped only
        // afterwards, so it still points to the old scene while show runs.
        scene.hide();
        screen.show();
        scene = screen;
    }

    public void showForm(String strTitle, String strText, Displayable obj) {
        returnScreen = obj;
        Form f = new Form(strTitle);
        f.append(strText);
        f.setCommandListener(this);
        f.addCommand(backCommand);
        display.setCurrent(f);
    }

    public void commandAction(Command c, Displayable d) {
        if (c == backCommand) {
            display.setCurrent(returnScreen);
        }
    }

    public void drawNumber(Graphics g, String strText, int x, int y) {
        int len = strText.length();
        byte b;
        char c;

        for (int i = 0; i < len; i++) {
            c = strText.charAt(i);

            // Characters outside '0' to '9' draw nothing, but x still advances below, so for "1 2"
            // the 2 lands two digit widths right of the 1.
            if ((c < 48) || (c > 57)) {
                // Draw nothing
            } else {
                b = digitFrames[c - 48];
                if (b != -1) {
                    digitSprite.setFrame(b);
                    digitSprite.draw(g, x, y);
                }
            }

            x += digitSprite.getWidth();
        }
    }

    public void paint(Graphics g) {
        topPanel.draw(g, 0, 0);
        bottomPanel.draw(g, 0, screenHeight - bottomPanel.height);
        // Scenes draw in coordinates that start just below the top panel, so y 0 in a scene is
        // topPanel.height on screen.
        g.translate(0, topPanel.height);
        scene.paint(g);
    }

    /**
     * Turns a key code into one bit: UP 1, DOWN 2, LEFT 4, RIGHT 8, FIRE 16, key 0 32, codes -6
     * 256 and -7 512, and 1024 for anything else; the direct checks run first, so key 0 gives 32
     * whatever game action the platform gives it.
     */
    public int getGameAction(int keyCode) {
        switch (keyCode) {
            case KEY_NUM0:
                return 32;
            case -6:
                return 256;
            case -7:
                return 512;
        }

        switch (super.getGameAction(keyCode)) {
            case LEFT:
                return 4;
            case RIGHT:
                return 8;
            case UP:
                return 1;
            case DOWN:
                return 2;
            case FIRE:
                return 16;
        }

        return 1024;
    }

    public void keyPressed(int keyCode) {
        // Pressing only sets bits, so keys held together accumulate; UP then LEFT gives 5.
        keyState |= getGameAction(keyCode);
    }

    public boolean isKeyHeld(int keyMask) {
        return (keyState & keyMask) != 0;
    }

    public void keyReleased(int keyCode) {
        releaseKey((short) getGameAction(keyCode));
    }

    public void releaseKey(short keyMask) {
        // -1 - keyMask equals ~keyMask, so only that key's bit is cleared: with keyState 5,
        // releasing LEFT (4) leaves 1.
        keyState &= (-1 - keyMask);
    }

    public void showFatalError(String msg) {
        // Clearing running first ends the frame loop after this pass, so no further update calls
        // run behind the alert.
        shutdown();

        Alert a = new Alert("fatal error!", msg, null, AlertType.ERROR);
        a.setTimeout(Alert.FOREVER);
        display.setCurrent(a);
    }

    public void shutdown() {
        running = false;
        System.gc();
    }

    public void run() {
        long start;
        int delta;

        while (running) {
            start = System.currentTimeMillis();

            try {
                // Each pass of the loop runs one frame of the current scene through update.
                scene.update();
            } catch (Exception ex) {
                ex.printStackTrace();
                showFatalError(ex.toString());
            }

            // Sleeps out the rest of a 65 ms frame, about 15 frames per second: an update of 20 ms
            // sleeps 45 ms, and one over 65 ms goes straight on.
            delta = (int) (System.currentTimeMillis() - start);

            if (delta < 65) // Don't go over the desired fps
            {
                try {
                    Thread.sleep(65 - delta);
                } catch (Exception ex) {
                }
            }
        }
    }
    /********************************* Sound management ****************************************/
    public static final String soundNames[] = {
        "theme",
        "select_girl",
        "bullet_hit",
        "girl_die",
        "enemy_dies",
        "finish_level",
        "powerup",};
    public static Player[] players = new Player[soundNames.length];
    /**
     * Only one sound plays at a time, since starting any sound first stops whatever this points
     * to.
     */
    public static Player currentPlayer;

    public static void ignore(int x) {
    }

    public static void loadSounds() {
        InputStream is;
        int len = soundNames.length;

        for (int i = 0; i < len; i++) {
            try {
                is = new ByteArrayInputStream(readEntry(soundNames[i] + ".mid"));
                players[i] = Manager.createPlayer(is, "audio/midi");
                players[i].realize();
                players[i].prefetch();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public static void playSound(int sound, int loop) {
        startPlayer(sound, loop);
    }

    public static void stopSound(int sound) {
        stopPlayer(sound);
    }

    public static void stopMusic() {
        stopSound(0);
    }

    public void tick() {
    }

    public static void startPlayer(int i, int loop) {
        // Any failure, such as a null player, is swallowed, so sound problems never reach the game
        // loop.
        try {
            if (currentPlayer != null) {
                currentPlayer.stop();
                currentPlayer.setMediaTime(0);
            }
            // Option 0 gates the music at index 0 and option 1 every other sound; with the option
            // off the previous sound is still stopped but nothing starts. A loop of 0 becomes -1,
            // repeat forever.
            if ((i == 0 && MainMenu.isOptionEnabled((byte) 0))
                    || (i != 0 && MainMenu.isOptionEnabled((byte) 1))) {
                currentPlayer = players[i];
                if (loop == 0) {
                    currentPlayer.setLoopCount(-1);
                } else {
                    currentPlayer.setLoopCount(loop);
                }
                currentPlayer.start();
            }
        } catch (Exception ex) {
        }
    }

    public static void stopPlayer(int i) {
        try {
            players[i].stop();
            players[i].setMediaTime(0);
            // currentPlayer is cleared only when it is this sound, so stopping an idle sound
            // leaves the playing one alone.
            if (currentPlayer == players[i]) {
                currentPlayer = null;
            }
        } catch (Exception ex) {
        }
    }
    /***********************************************************************************************/
    /********************************* Pack file management ****************************************/
    private static String resourceName;
    /**
     * Parallel index arrays: entry i is entrySizes[i] bytes starting at byte entryOffsets[i] of
     * the pack file.
     */
    private static String[] entryNames;
    private static int[] entryOffsets;
    private static int[] entrySizes;
    /**
     * The stream stays open between reads and streamPos is the file position it has reached, so
     * reads in increasing offset order need no reopening.
     */
    private static DataInputStream packStream = null;
    private static int streamPos = 0;

    public static void loadPack(String strResourceName) throws Exception
    {
        if (strResourceName == resourceName) {
            return;
        }

        closePack();

        entryNames = null;
        entryOffsets = null;
        entrySizes = null;
        streamPos = 0;

        resourceName = strResourceName;

        InputStream is = GameMidlet.app.getClass().getResourceAsStream(strResourceName);

        DataInputStream s = new DataInputStream(is);

        byte buffer[];
        int size, i, offset;

        size = s.readInt();		// Not used for now

        // Each index record is a 24-byte name, trimmed of padding, then offset and size as
        // big-endian ints, so 640 bytes give 20 entries.
        size = s.readInt();		// Size of the index in bytes (32 bytes per entry)

        entryNames = new String[size / 32];
        entryOffsets = new int[size / 32];
        entrySizes = new int[size / 32];

        buffer = new byte[24];

        offset = i = 0;

        while (offset < size) {
            offset += 32;

            s.readFully(buffer);

            entryNames[i] = new String(buffer).trim();
            entryOffsets[i] = s.readInt();
            entrySizes[i] = s.readInt();

            i++;
        }
        s.close();
    }

    /**
     * Finds the entry by linear name search and returns its bytes, or null when no entry has that
     * name.
     */
    public static byte[] readEntry(String entryName) throws Exception {
        for (int i = 0; i < entryNames.length; i++) {
            if (entryName.equals(entryNames[i])) {
                // The stream only moves forward: after reading 50 bytes at offset 100 streamPos is
                // 150, so an entry at 200 skips 50 bytes, while one at 120 reopens the file and
                // skips 120 from its start.
                if ((packStream == null) || (streamPos > entryOffsets[i])) // Reopen pack file if necessary
                {
                    closePack();

                    packStream = new DataInputStream(
                            GameMidlet.app.getClass().getResourceAsStream(resourceName));
                    packStream.skip(entryOffsets[i]);
                } else {
                    if (streamPos <= entryOffsets[i]) {
                        packStream.skip(entryOffsets[i] - streamPos);
                    }
                }

                byte[] data = new byte[entrySizes[i]];

                packStream.readFully(data);

                streamPos = entryOffsets[i] + entrySizes[i];

                return data;
            }
        }

        return null;
    }

    public static void closePack() {
        try {
            if (packStream != null) {
                packStream.close();
                packStream = null;
            }
        } catch (Exception ex) {
        }
    }
    /***********************************************************************************************/

    /*********************************** Utility functions *****************************************/
    public static int multiply(int x, int y) {
        // Fixed point with 10 fraction bits, as aimAt and Shockwave use it: each factor
        // drops 5 bits first, so (70, 40) gives 2 * 1 = 2.
        return (x >> 5) * (y >> 5);
    }

    /**
     * Divides v by the whole part of the fixed-point f, dropping its fraction: scale(4096, 2560)
     * divides by 2 and gives 2048; for f under 1024 the whole part is 0 and v comes back
     * unchanged.
     */
    public static int scale(int v, int f) {
        if ((f >> 10) == 0) {
            return v;
        }
        return v / (f >> 10);
    }

    /**
     * Cosine of each whole degree from 0 to 90, where 1024 is 1.0; sine and cosine fold every
     * other angle onto these 91 entries.
     */
    public static final int cosineTable[] = {1024, 1024, 1023, 1023, 1022, 1020, 1018, 1016, 1014,
        1011, 1008, 1005, 1002, 998, 994, 989, 984, 979, 974, 968, 962,
        956, 949, 943, 935, 928, 920, 912, 904, 896, 887, 878, 868, 859,
        849, 839, 828, 818, 807, 796, 784, 773, 761, 749, 737, 724, 711,
        698, 685, 672, 658, 644, 630, 616, 602, 587, 573, 558, 543, 527,
        512, 496, 481, 465, 449, 433, 416, 400, 384, 367, 350, 333, 316,
        299, 282, 265, 248, 230, 213, 195, 178, 160, 143, 125, 107, 89,
        71, 54, 36, 18, 0};

    public static int sine(int angle) {
        int f;
        // The table lookups below assume this remainder is not negative.
        angle = angle % 360; // angle % 360

        // For example, 120 degrees reads entry 30, which is 887, the cosine of 30 degrees and so
        // the sine of 120.
        if (angle < 180) {
            f = 90;

            if (angle > f) {
                return cosineTable[angle - f];
            }

            return cosineTable[f - angle]; // 0 <= angle1 <= 90, angle1 = 90 - angle
        } else {
            // From 180 to 359 the result is the negated sine of angle - 180; 210 becomes 30, reads
            // entry 60, 512, and gives -512.
            f = 90;
            angle = angle - 180; // angle1 = angle - 180

            if (angle > f) {
                return -cosineTable[angle - f];
            }

            return -cosineTable[f - angle]; // 0 <= angle1 <= 90, angle1 = 90 - angle
        }
    }

    public static int cosine(int angle) {
        int f;
        angle = angle % 360; // angle % 360

        if (angle < 180) {
            f = 90;

            if (angle > f) {
                // For example, 150 degrees reads entry 30, 887, and negates it.
                return -cosineTable[(f << 1) - angle];
            }

            return cosineTable[angle]; // 0 <= angle <= 90
        } else {
            // Here the signs flip against the first half: 240 becomes 60 and gives -512, while 300
            // becomes 120, reads entry 60 and gives 512.
            f = 90;
            angle = angle - 180; // angle1 = angle - 180

            if (angle > f) {
                return cosineTable[(f << 1) - angle];
            }

            return -cosineTable[angle]; // 0 <= angle1 <= 90
        }
    }

    /**
     * Fixed-point square root by Newton steps r = (r + v / r) / 2, with scale doing the division;
     * the start is one such step from 1.0. For v = 4096 (4.0), r goes 2560, 2304, 2176, 2112,
     * 2080, 2064, 2056, 2052, 2050, near 2048 (2.0).
     */
    public static int sqrt(int v) {
        int i;
        int r;

        // Initial estimate
        r = (v + 1024) >> 1;

        // Refine the estimate with 8 iterations
        for (i = 0; i < 8; i++) {
            r = (r + scale(v, r)) >> 1;
        }

        return r;
    }
    /***********************************************************************************************/
}
