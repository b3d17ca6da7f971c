/*
 * Runs either the title intro or one scrolling level on a 176x144 view. The constructor loads
 * images and sprites, loadLevel parses a level file into spawn templates and scroll-triggered
 * waves, update advances one 50 ms tick and paint draws the result. The byte state selects the
 * mode (0 playing, 1 game-over popup, 2 level clear, 3 intro), and update moves between modes.
 * Objects added or removed during a tick are queued and applied only after every object has
 * updated, so the update loop never sees its list change. Level, character, lives, bombs, power
 * and score are static, so they carry over to the next GameScreen until reset clears them.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class GameScreen extends BaseScreen {

    /**
     * Indexed by character, so it must stay in 0..2 wherever the popup or score box is drawn.
     */
    public static final int[] POPUP_COLORS = { -26181, -11489281, -3346808 };

    /**
     * World titles are indexed by world, which is level / 4, so four consecutive levels share each
     * name.
     */
    public static final String[] WORLD_NAMES = { Strings.get(22), Strings.get(23), Strings.get(24) };
    public static final String[] CHARACTER_NAMES = { Strings.get(26), Strings.get(25), Strings.get(27) };

    public Sprite[] sprites;

    /**
     * Per-world image names, indexed by world like the ground positions and colours below, so each
     * of these tables needs one entry per world.
     */
    public static final String[] FG_IMAGES = { "suburb_fg", "outercity_fg", "city_fg" };
    public static final String[] BG_IMAGES = { "suburb_bg", "city_bg", "city_bg" };

    /**
     * Vertical positions of the foreground and far tile rows per world. drawBackground fills the
     * sky above the far row and the ground below the foreground row.
     */
    public static final int[] GROUND_FG_Y = { 29, 38, 38 };
    public static final int[] GROUND_BG_Y = { 63, 29, 29 };

    public static final int[] GROUND_COLORS = { -7237231, -7237231, -7237231 };
    public static final int[] SKY_COLORS = { -1641476, -2254388, -2254388 };

    /**
     * Starts at -1 so the first loadLevel of a game always sees a world change and loads world
     * sprites and ground images.
     */
    public byte world = -1;

    public boolean[][] grid;

    public static final boolean[] HITBOXES = { false, false, false, true, false };
    public static final boolean[] HITBOXES_ALT = { false, false, false, true, false };

    public short viewWidth;
    public short viewHeight;

    public short screenX;
    public short screenY;

    public short centerX;
    public short centerY;

    public short initEV;
    public short ev;

    public short w;

    public short sv;

    /**
     * Pixels scrolled since the level started. Each running tick adds scrollSpeed, and the value
     * is compared with each wave's startScroll and used for the background offsets. Hero sets
     * scrollSpeed to 0 on its last life, which stops both spawning and the background.
     */
    public short scroll;
    public short scrollOffset;

    public short scrollSpeed = 1;
    public short reserved = 0;

    private Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    private Font boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);

    public ImageFrame extraImage;

    public ImageFrame blinkImage;

    public ImageFrame titleImage;

    public ImageFrame scoreImage;

    public ImageFrame weatherImage;

    public ImageFrame groundFgImage;
    public ImageFrame groundBgImage;
    public boolean loop = true;

    public Random random;

    /**
     * 0 playing, 1 game-over popup, 2 level clear, 3 title intro.
     */
    public byte state;

    /**
     * Six-digit text of score, refreshed by addScore. The play constructor calls addScore(0) so
     * the text exists before the first status bar is painted.
     */
    public String scoreText;

    public long lastUpdate = 0L;

    /**
     * Grows by 50 per unpaused, shown tick. Every timer here and in Hero measures against it
     * instead of the wall clock.
     */
    public long gameTime = 0L;

    public long stateTime = 0L;

    public long stateEnterTime = 0L;

    public Vector objects = new Vector();

    public Vector addQueue = new Vector();

    public Vector removeQueue = new Vector();

    public boolean running = true;

    public boolean activeFlag = true;

    public boolean gameOverShown = false;

    /**
     * 0 while the hero walks off the right edge, 1 during a 500 ms pause, 2 while the bonus box
     * waits for a key.
     */
    public int clearPhase = 0;

    /**
     * Levels 0..11: world is level / 4 and the stage shown is level % 4 + 1.
     */
    public static byte level = 0;
    public static byte character = 0;
    /**
     * Lives, kept in 0..3 by addLives.
     */
    public static int lives = 3;
    public static int bombs = 0;
    /**
     * Shot power, read by Hero as 0, 1 or 2 and lowered by one on each hit.
     */
    public static int powerCount = 0;
    public static int score = 0;

    public boolean textShown = false;

    public String textData = "";

    public int textDelay = 1500;

    public long textEnterTime;

    public Hero player;

    public LevelData[] waves;

    public int waveIndex = 0;

    /**
     * Parallel arrays indexed by the template type stored in each wave entry.
     */
    public byte[] spawnKinds = new byte[0];

    public byte[] spawnTypes = new byte[0];

    public byte[][] spawnData = new byte[0][0];

    public boolean blink = false;

    public boolean fading = false;

    /**
     * With fadeStep (0..10), drives the intro's fade to black and back.
     */
    public byte introPhase = 0;

    public long introStartTime = 0L;

    public int fadeStep = 0;

    public boolean blinking = false;

    public long blinkTime = 0L;

    /**
     * Size of the game-over pattern, 0..360, growing by 30 per tick.
     */
    public int popupPos;

    public boolean paused = false;

    public int cycleValue = 0;

    public int bgColor = -15790321;

    /**
     * Kind 3 builds the title intro. Any other kind starts play at the static level with the
     * static character.
     */
    public GameScreen(byte kind) throws Exception {
        random = new Random();

        // Set before any Hero is created, because Hero's constructor reads GameObject.game.
        GameObject.game = this;
        sprites = new Sprite[25];
        GameCanvas.loadPack("/res2.pak");

        blinkImage = new ImageFrame("anykey.png");

        if (kind == 3) {
            state = 3;
            titleImage = new ImageFrame("base_logo.png");
            // The intro shows a random world's ground behind three heroes.
            world = (byte) (Math.abs(random.nextInt()) % 3);
            groundBgImage = new ImageFrame(BG_IMAGES[world] + ".png");
            groundFgImage = new ImageFrame(FG_IMAGES[world] + ".png");

            GameCanvas.loadPack("/res1.pak");
            loadSprite((byte) 1);
            loadSprite((byte) 0);
            loadSprite((byte) 2);

            // These heroes are created while state is 3, so none of them is made invulnerable.
            new Hero((byte) 1, 8, 35);
            new Hero((byte) 0, 30, 60);
            new Hero((byte) 2, 8, 80);
        } else {
            if (character == 1) {
                weatherImage = new ImageFrame("snow.png");
            } else if (character == 0) {
                weatherImage = new ImageFrame("fire.png");
            }

            scoreImage = new ImageFrame("score.png");

            GameCanvas.loadPack("/res1.pak");
            loadSprite(character);

            // Loads every kind listed in sharedKinds on top of the chosen player sprite; loadSprite
            // skips kinds already loaded.
            for (byte i = 0; i < SpriteObject.sharedKinds.length; ++i) {
                loadSprite(SpriteObject.sharedKinds[i]);
            }

            // loadLevel derives centerX and centerY from these values, so they must be set before
            // it runs.
            viewWidth = 176;
            viewHeight = 144;
            addScore(0);
            loadLevel(level);
        }
    }

    public static void reset() {
        level = 0;
        bombs = 0;
        lives = 3;
        score = 0;
        powerCount = 0;
    }

    public void hide() {
        paused = true;
    }

    public void show() {
        paused = false;
    }

    public void setFlashing(boolean flashing) {
        if (flashing) {
            blinking = true;
            blink = true;
            blinkTime = gameTime;
        } else {
            blinking = false;
            blink = false;
        }
    }

    public Sprite getSprite(byte kind) {
        return sprites[kind];
    }

    /**
     * kind must be below 25. A slot that is already filled is kept, so reloading a sprite requires
     * nulling it first.
     */
    public void loadSprite(byte kind) throws Exception {
        if (sprites[kind] == null) {
            sprites[kind] = new Sprite(SpriteObject.imageNames[kind]);
        }
    }

    /**
     * slot is the level number, and the world is slot / 4; for example, slot 6 gives world 1.
     */
    public void loadLevel(int slot) throws Exception {
        scrollSpeed = 1;
        Projectile.collidables.removeAllElements();
        objects.removeAllElements();
        removeQueue.removeAllElements();
        addQueue.removeAllElements();
        waves = null;
        System.gc();
        waveIndex = 0;
        scroll = 0;
        scrollOffset = 0;
        // The pack's .dat entry is read fully into memory, so the pack can be closed before the
        // bytes are parsed.
        byte newWorld = (byte) (slot / 4);

        if (world != newWorld) {
            groundFgImage = null;
            groundBgImage = null;

            // Drop every world's sprites before loading the ones of the new world
            for (short group = 0; group < SpriteObject.worldKinds.length; ++group) {
                for (short i = 0; i < SpriteObject.worldKinds[group].length; ++i) {
                    sprites[SpriteObject.worldKinds[group][i]] = null;
                }
            }

            // The new world's sprites load only after the slots were nulled above, since
            // loadSprite skips filled slots.
            GameCanvas.loadPack("/res1.pak");

            for (short i = 0; i < SpriteObject.worldKinds[newWorld].length; ++i) {
                loadSprite(SpriteObject.worldKinds[newWorld][i]);
            }

            GameCanvas.loadPack("/res2.pak");
            groundBgImage = new ImageFrame(BG_IMAGES[newWorld] + ".png");
            groundFgImage = new ImageFrame(FG_IMAGES[newWorld] + ".png");
            world = newWorld;
        }

        GameCanvas.loadPack("/res2.pak");
        waves = null;
        DataInputStream stream = new DataInputStream(new ByteArrayInputStream(GameCanvas.readEntry(slot + ".dat")));
        GameCanvas.closePack();

        // Spawn templates first, then the waves that trigger them by scroll position
        int spawnCount = stream.readInt();
        spawnKinds = new byte[spawnCount];
        spawnTypes = new byte[spawnCount];
        spawnData = new byte[spawnCount][];

        for (short i = 0; i < spawnCount; ++i) {
            spawnKinds[i] = stream.readByte();
            spawnTypes[i] = stream.readByte();
            // The data length of each template is looked up per type in Enemy.dataLengths, so a
            // type value outside that table makes parsing fail.
            spawnData[i] = new byte[Enemy.dataLengths[spawnTypes[i]]];
            stream.readFully(spawnData[i]);
        }

        // Counts are 4-byte big-endian ints, as DataInputStream reads them.
        int waveCount = stream.readInt();
        waves = new LevelData[waveCount];

        for (short i = 0; i < waveCount; ++i) {
            waves[i] = LevelData.read(stream);
        }

        stream.close();
        player = new Hero(character, 0, 0);
        // The player starts at the left edge, centred vertically; a height of 32 gives y = 56.
        player.setPosition(0, (144 - player.getHeight()) / 2);
        sv = 16;
        w = (short) GameCanvas.screenWidth;
        screenX = 0;
        screenY = 0;
        centerX = (short) (viewWidth / 2);
        centerY = (short) (viewHeight / 2);
        initEV = screenX;
        ev = (short) (GameCanvas.screenHeight - sv);
        // For example, level 5 shows WORLD_NAMES[1] + " - 2".
        showMessage(WORLD_NAMES[level / 4] + " - " + (level % 4 + 1));
    }

    public void showMessage(String text) {
        textShown = true;
        textData = text;
        textEnterTime = gameTime;
    }

    public void beginPopup() {
        popupPos = 0;
        state = 1;
    }

    /**
     * Runs one 50 ms game tick. When paused it opens the menu instead of advancing, and it
     * does nothing while the canvas is not shown.
     */
    public void update() throws Exception {
        if (paused) {
            controller.menu.setResumeState(this, controller, this);
            controller.setScene(controller.menu);
            paused = false;
            return;
        }

        if (!controller.isShown()) {
            return;
        }

        // Blinking shows the prompt for 600 ms, then hides it for 300 ms.
        gameTime += 50L;
        if (blinking) {
            if (blink) {
                if (gameTime - blinkTime >= 600L) {
                    blink = false;
                    blinkTime = gameTime;
                }
            } else if (gameTime - blinkTime >= 300L) {
                blink = true;
                blinkTime = gameTime;
            }
        }

        if (state == 2) {
            if (clearPhase == 0) {
                // In state 2 the hero walks right on its own, so this becomes true once it has
                // left the view.
                if (player.screenX >= 176) {
                    clearPhase = 1;
                    stateEnterTime = gameTime;
                    GameCanvas.startPlayer(5, 1);
                }
            } else if (clearPhase == 1) {
                if (gameTime - stateEnterTime >= 500L) {
                    setFlashing(true);
                    // Example: 2 lives and 1 bomb give 800 + 1000 = 1800, the same figures the
                    // bonus box shows.
                    addScore(lives * 400 + bombs * 1000);
                    clearPhase = 2;
                }
            } else if (controller.keyState != 0) {
                clearPhase = 0;
                // Level 11 is the last one, so the game ends with the story screen after the score
                // table check.
                if (level >= 11) {
                    StoryScreen story = new StoryScreen((byte) 1);
                    if (!controller.scoreTable.insertScore(score, controller, story)) {
                        controller.setScene(story);
                    }
                } else {
                    setFlashing(false);
                    level++;
                    MainMenu.unlockLevel(level);
                    loadLevel(level);
                    // Hero only becomes invulnerable when created in state 0, and state is still 2
                    // here, so invulnerability is granted explicitly.
                    player.startInvulnerable();
                    state = 0;
                }

                return;
            }
        } else if (state == 1) {
            if (gameOverShown) {
                if (controller.keyState != 0) {
                    setFlashing(false);
                    gameOverShown = false;
                    controller.menu.setResumeState(null, null, this);
                    // If insertScore returns false the menu is opened directly; otherwise
                    // insertScore handles the switch.
                    if (!controller.scoreTable.insertScore(score, controller.menu.mainList, controller.menu)) {
                        controller.setScene(controller.menu);
                    }

                    return;
                }
            } else {
                // Starting at 0, the 13th tick reaches 390, which is clamped to 360 and shows the
                // game-over text.
                popupPos += 30;
                if (popupPos > 360) {
                    setFlashing(true);
                    popupPos = 360;
                    gameOverShown = true;
                }
            }
            controller.repaint();
            controller.serviceRepaints();
            return;
        }

        if (state == 3) {
            // A key skips the intro only after the fade has finished, meaning introPhase is 1 and
            // fading is false.
            if (introPhase == 1 && !fading && controller.keyState != 0) {
                controller.menu.setResumeState(this, controller, null);
                controller.setScene(controller.menu);
                return;
            }
        } else if (controller.keyState == 256 || controller.keyState == 512) {
            controller.menu.setResumeState(this, controller, this);
            controller.setScene(controller.menu);
            return;
        }

        if (running) {
            scroll += scrollSpeed;
            if (state == 0) {
                // At most one wave fires per tick, in file order, so a wave waits until every
                // earlier wave has fired.
                if (waveIndex < waves.length) {
                    LevelData wave = waves[waveIndex];
                    if (scroll >= wave.startScroll) {
                        int count = wave.getCount();

                        for (int i = 0; i < count; ++i) {
                            byte type = wave.getType(i);
                            // The wave entry's type picks the spawn template, and dropKinds[i] is
                            // passed along per enemy.
                            Enemy.spawn(spawnKinds[type], spawnTypes[type], wave.dropKinds[i], wave.getX(i), wave.getY(i), spawnData[type]);
                        }

                        // The wave is nulled so the parsed wave can be collected.
                        waves[waveIndex] = null;
                        ++waveIndex;
                    }
                } else {
                    // Once every wave has spawned, the next tick starts the level clear, even with
                    // enemies still on screen.
                    state = 2;
                }
            } else if (state == 3) {
                // The logo shows for 1500 ms, then fadeStep climbs to 10 and the sound plays.
                // fadeStep then falls back to 0, and the prompt starts flashing.
                if (introPhase == 0) {
                    if (fading) {
                        ++fadeStep;
                        if (fadeStep == 10) {
                            introPhase = 1;
                            GameCanvas.playSound(0, 0);
                        }
                    } else if (gameTime - introStartTime >= 1500L) {
                        fading = true;
                        introStartTime = gameTime;
                    }
                } else if (fading) {
                    --fadeStep;
                    if (fadeStep <= 0) {
                        setFlashing(true);
                        fading = false;
                    }
                }
            }

            if (textShown && gameTime - textEnterTime >= textDelay) {
                textShown = false;
            }

            // The count is taken first. Objects created during these updates wait in addQueue and
            // first update on the next tick.
            int objectCount = objects.size();

            for (int i = 0; i < objectCount; ++i) {
                ((GameObject) objects.elementAt(i)).update();
            }

            int addCount = addQueue.size();

            for (int i = 0; i < addCount; ++i) {
                objects.addElement(addQueue.elementAt(i));
            }

            int removeCount = removeQueue.size();

            // Removal runs after addition, so an object added and removed in the same tick ends up
            // out of the list.
            for (int i = 0; i < removeCount; ++i) {
                objects.removeElement(removeQueue.elementAt(i));
            }

            removeQueue.removeAllElements();
            addQueue.removeAllElements();
        }

        controller.repaint();
        controller.serviceRepaints();
    }

    // Sky, ground and two tiled layers; the far layer scrolls at half speed
    private void drawBackground(Graphics g) {
        short fgWidth = groundFgImage.width;
        short bgWidth = groundBgImage.width;
        // Tiles needed to span 176 pixels: for width 50, 176 / 50 + 1 = 4, plus 1 for the
        // remainder, giving 5.
        int fgCount = 176 / fgWidth + 1;
        int bgCount = 176 / bgWidth + 1;
        if (176 % bgWidth != 0) {
            ++bgCount;
        }

        if (176 % fgWidth != 0) {
            ++fgCount;
        }

        int fgY = GROUND_FG_Y[world];
        int bgY = GROUND_BG_Y[world];
        g.setColor(SKY_COLORS[world]);
        g.fillRect(0, 0, 176, bgY + groundBgImage.height);
        g.setColor(GROUND_COLORS[world]);
        int groundTop = fgY + groundFgImage.height;
        g.fillRect(0, groundTop, 176, 144 - groundTop);

        // Half speed: at scroll 130 with bgWidth 50, x = -(65 % 50) = -15.
        int x = -(scroll / 2 % bgWidth);
        for (int i = 0; i < bgCount; ++i) {
            groundBgImage.draw(g, x, bgY);
            x += bgWidth;
        }

        int fgX = -(scroll % fgWidth);
        for (int i = 0; i < fgCount; ++i) {
            groundFgImage.draw(g, fgX, fgY);
            fgX += fgWidth;
        }
    }

    public void paint(Graphics g) {
        g.setClip(0, 0, 176, 144);
        drawBackground(g);

        int objectCount = objects.size();

        // Objects are drawn in list order, so later-added objects appear on top.
        for (int i = 0; i < objectCount; ++i) {
            ((GameObject) objects.elementAt(i)).render(g, 0, 0);
        }

        if (state != 3) {
            paintStatusBar(g);
        }

        if (state == 2 && clearPhase == 2) {
            Sprite lifeIcon = getSprite((byte) 10);
            Sprite bombIcon = getSprite((byte) 11);
            // The box holds a title line and one row each for lives and bombs, plus 12 pixels of
            // padding, centred vertically.
            int boxHeight = smallFont.getHeight() + bombIcon.getHeight() + lifeIcon.getHeight() + 12;
            int boxTop = (144 - boxHeight) / 2;
            g.setFont(smallFont);
            g.setColor(POPUP_COLORS[character]);
            g.fillRect(0, boxTop, 176, boxHeight);
            g.setColor(-16777216);
            g.drawRect(0, boxTop, 176 - 1, boxHeight - 1);
            g.setColor(-1);
            int lineY = boxTop + 4;
            drawText(g, Strings.get(42), 88, lineY, Graphics.HCENTER | Graphics.TOP);
            lineY += smallFont.getHeight() + 6;
            lifeIcon.draw(g, 42, lineY - 3);
            drawText(g, " x " + lives + " = ", 56, lineY, Graphics.LEFT | Graphics.TOP);
            controller.drawNumber(g, "" + lives * 400, 90, lineY);
            lineY += lifeIcon.getHeight() + 2;
            bombIcon.draw(g, 40, lineY - 3);
            drawText(g, " x " + bombs + " = ", 56, lineY, Graphics.LEFT | Graphics.TOP);
            controller.drawNumber(g, "" + bombs * 1000, 90, lineY);
        }

        if (state == 3) {
            if (introPhase == 0) {
                g.setFont(boldFont);
                g.setColor(-1);
                g.fillRect(0, 0, 176, 144);
                g.setColor(-16777216);
                // Centres the logo plus its caption line and one line of gap as a single block.
                int logoY = (144 - titleImage.height - 2 * smallFont.getHeight()) / 2;
                titleImage.draw(g, (GameCanvas.screenWidth - titleImage.width) / 2, logoY);
                logoY += titleImage.height + smallFont.getHeight();
                String caption = Strings.get(15);
                g.drawString(caption, GameCanvas.screenWidth / 2, logoY, Graphics.HCENTER | Graphics.TOP);
            }

            if (fading) {
                drawPattern(g, -16777216, fadeStep, 10);
            }
        }

        if (state == 1) {
            // popupPos over 360 sets the circle size, so 360 covers the view completely.
            drawPattern(g, POPUP_COLORS[character], popupPos, 360);
        }

        if (textShown) {
            g.setFont(boldFont);
            g.setClip(0, 0, 176, 144);
            drawText(g, textData, 88, (144 - boldFont.getHeight()) / 2, Graphics.HCENTER | Graphics.TOP);
        }

        if (blink) {
            blinkImage.draw(g, (176 - blinkImage.width) / 2, 144 - blinkImage.height - 2);
        }

        if (gameOverShown) {
            g.setFont(boldFont);
            drawText(g, Strings.get(41), 88, (144 - boldFont.getHeight()) / 2, Graphics.HCENTER | Graphics.TOP);
        }

    }

    /**
     * Draws a 1-pixel black shadow down-right, then white text.
     */
    public void drawText(Graphics g, String text, int x, int y, int anchor) {
        g.setColor(-16777216);
        g.drawString(text, x + 1, y + 1, anchor);
        g.setColor(-1);
        g.drawString(text, x, y, anchor);
    }

    /**
     * Draws the bar below the 144-pixel play area (score at y 190). The graphics translation is
     * undone for the bar, and it and the clip are restored afterwards.
     */
    public void paintStatusBar(Graphics g) {
        int translateY = g.getTranslateY();
        g.translate(0, -translateY);
        int width = GameCanvas.screenWidth;
        g.setClip(0, 0, width, GameCanvas.screenHeight);
        Sprite icon = getSprite((byte) 10);

        for (int i = 0; i < lives; ++i) {
            icon.draw(g, 120 + (icon.getWidth() + 2) * i, 7);
        }

        scoreImage.draw(g, 40 - scoreImage.width - 2, 190);
        controller.drawNumber(g, scoreText, 40, 190);
        icon = getSprite((byte) 11);

        // The count starts at 1, so the first bomb icon ends one step left of x 160 and later ones
        // continue leftwards.
        for (int i = 1; i <= bombs; ++i) {
            icon.draw(g, 160 - (icon.getWidth() + 2) * i, 185);
        }

        g.translate(0, translateY);
        g.setClip(0, 0, 176, 144);
    }

    /**
     * For example, 42 with 6 digits gives "000042". Values already that long are returned
     * unchanged.
     */
    public String padNumber(int value, int digits) {
        StringBuffer buffer = new StringBuffer("" + value);
        int length = buffer.length();
        if (length < digits) {
            int missing = digits - length;

            for (int i = 0; i < missing; ++i) {
                buffer.insert(0, '0');
            }
        }

        return buffer.toString();
    }

    /**
     * Schedules the object for removal at the end of the tick and destroys it right away.
     */
    public void removeObject(GameObject obj) {
        removeQueue.addElement(obj);
        obj.destroy();
    }

    public void queueObject(GameObject obj) {
        addQueue.addElement(obj);
    }

    public void addScore(int i) {
        score += i;
        scoreText = padNumber(score, 6);
    }

    /**
     * Taking 1 from a single life leaves 0, which Hero treats as death.
     */
    public void addLives(int amount) {
        lives += amount;
        if (lives > 3) {
            lives = 3;
        } else if (lives < 0) {
            lives = 0;
        }
    }

    /**
     * Static fields such as lives and score are left as they are, and reset clears them
     * separately.
     */
    public void dispose() {
        GameObject.game = null;
        objects = null;
        addQueue = null;
        removeQueue = null;
        waves = null;
        grid = null;
        smallFont = null;
        boldFont = null;
        random = null;
        blinkImage = null;
        extraImage = null;
        titleImage = null;
        weatherImage = null;
        groundFgImage = null;
        groundBgImage = null;
        sprites = null;
        Projectile.collidables = new Vector();
    }

    /**
     * Draws a 4x3 grid of ellipses over 44x48 cells, exactly 176x144. m / c scales each ellipse up
     * to 66x72, so they overlap and cover the view when m equals c. For example, m=5 and c=10
     * gives 33x36 ellipses offset by (5, 6) in each cell.
     */
    public static void drawPattern(Graphics g, int color, int m, int c) {
        g.setColor(color);
        int x = 44;
        int y = 48;
        int rw = x * 3 / 2;
        int rh = y * 3 / 2;
        int ww1 = rw * m / c;
        int hh1 = rh * m / c;
        int cx = (x - ww1) / 2;
        int cy = (y - hh1) / 2;

        for (int i = 0; i < 4; ++i) {
            int ww = i * x + cx;

            for (int j = 0; j < 3; ++j) {
                g.fillArc(ww, j * y + cy, ww1, hh1, 0, 360);
            }
        }

    }

    /**
     * The shadow is an ellipse on the ground line that grows as the sprite moves down. For height
     * 32, width 24 and screenY 72: h = 8 (minimum 8) and w = 12 (between 8 and 24).
     */
    public void drawShadow(Graphics g, int offsetX, int offsetY, SpriteObject character) {
        int hMax = character.getHeight() / 2;
        int hMin = character.getHeight() / 4;
        int wMin = character.getWidth() / 3;
        int h = character.screenY * hMax / 144;
        int w = character.screenY * character.getWidth() / 144;
        if (h < hMin) {
            h = hMin;
        }

        if (w < wMin) {
            w = wMin;
        } else if (w > character.getWidth()) {
            w = character.getWidth();
        }

        g.setColor(-16777216);
        g.fillArc(offsetX + character.screenX + (character.getWidth() - w) / 2, 144 - h - 2 + offsetY, w, h, 0, 360);
    }
}
