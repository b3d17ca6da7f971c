import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.ByteArrayInputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The rules that the jobs rest on, checked on a stage paused by its menu. */
public class RulesTest {

    static GameCanvas game;
    static GameScreen play;
    static HighScores scoreTable;

    @BeforeClass
    public static void boot() throws Exception {
        game = Harness.boot();
        scoreTable = game.scoreTable;
        Harness.toMainMenu();
        play = Harness.newGame();
        // Waiting until gameTime passes 1000 ms lets the stage run before it is paused.
        Harness.waitFor("a second of play", () -> play.gameTime > 1000);
        Harness.hold(-6);
        Harness.waitScreen(Strings.get(0));
        game.keyReleased(-6);
    }

    @Test
    public void packReaderGoesBackToAnEarlierEntryAndAnswersNullForAnUnknownOne() throws Exception {
        // The pack is loaded and closed, then read by entry name. Reading 0.dat again after 11.dat
        // must give the same bytes as the first read, so the reader can step back to an earlier
        // entry. An unknown name gives null.
        GameCanvas.loadPack("/res2.pak");
        GameCanvas.closePack();
        byte[] first = GameCanvas.readEntry("0.dat");
        GameCanvas.readEntry("11.dat");
        assertArrayEquals(first, GameCanvas.readEntry("0.dat"));
        assertEquals(3, new DataInputStream(new ByteArrayInputStream(GameCanvas.readEntry("1.dat"))).readInt());
        assertNull(GameCanvas.readEntry("nothing.png"));
    }

    @Test
    public void levelDataScalesXFromTheNarrowLayoutAndAnswersPastTheEnd() throws Exception {
        // Builds one wave by hand: an int start scroll and a byte count. Each enemy then follows
        // as a type byte, x and y shorts, and a drop-kind byte.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(120);
        out.writeByte(2);
        out.writeByte(1); out.writeShort(64); out.writeShort(30); out.writeByte(9);
        out.writeByte(0); out.writeShort(128); out.writeShort(100); out.writeByte(-1);
        LevelData wave = LevelData.read(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
        assertEquals(120, wave.startScroll);
        assertEquals(2, wave.getCount());
        // x is scaled from a width of 128 to 176 and y is left as it is: 64 becomes 88 and 128
        // becomes 176. For index 2, past the count of 2, getters answer -1.
        assertEquals(88, wave.getX(0));
        assertEquals(176, wave.getX(1));
        assertEquals(100, wave.getY(1));
        assertEquals(9, wave.dropKinds[0]);
        assertEquals(1, wave.getType(0));
        assertEquals(-1, wave.getType(2));
        assertEquals(-1, wave.getX(2));
    }

    @Test
    public void insertScoreRanksTiesBelowAndRefusesWhatAFullTableDoesNotTake() throws Exception {
        // Fills the table with 100, 90 and so on down to 10, under the names n0 to n9.
        for (int i = 0; i < 10; i++) {
            scoreTable.scores[0][i] = 100 - 10 * i;
            scoreTable.names[0][i] = "n" + i;
        }
        // 10 only ties the last slot of a full table, and a tie ranks below, so it is refused.
        assertFalse(scoreTable.insertScore(10, game.menu.mainList, game.menu));
        assertTrue(scoreTable.insertScore(90, game.menu.mainList, game.menu));
        // The second 90 goes below the first one, at index 2, which pushes n2's 80 to index 3 and
        // drops the 10. The label then shows rank 3, which is index 2 plus one, and the score 90.
        assertEquals(2, scoreTable.selectedRank);
        assertEquals(90, scoreTable.scores[0][1]);
        assertEquals(90, scoreTable.scores[0][2]);
        assertEquals("n2", scoreTable.names[0][3]);
        assertEquals(80, scoreTable.scores[0][3]);
        assertEquals(20, scoreTable.scores[0][9]);
        assertEquals(Strings.get(18).replaceFirst("%s", "3").replaceFirst("%s", "90"), scoreTable.nameField.getLabel());
    }

    /**
     * Writes a server reply: a long, the result code, an int, a string, and an entry count. Each
     * entry follows as a name and a score, both written as strings.
     */
    static byte[] reply(int code, String score) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeLong(0);
        out.writeInt(code);
        out.writeInt(0);
        out.writeUTF("");
        out.writeInt(1);
        out.writeUTF("Eve");
        out.writeUTF(score);
        return bytes.toByteArray();
    }

    @Test
    public void handleResponseReadsAGoodReplyAndFailsOnAnyOtherCodeOrABadScore() throws Exception {
        // Scope 1 selects score row 1, the table that this test reads and checks.
        scoreTable.scope = 1;
        scoreTable.returnDisplayable = game.menu.mainList;
        scoreTable.handleResponse(2, reply(1, "300"));
        Harness.waitFor("the table", () -> Harness.text(Harness.current()).startsWith("1. Eve - 300\n"));
        assertEquals(300, scoreTable.scores[1][0]);

        // With a first argument of 2, a bad code shows the same text as a failed online fetch.
        // With 1, a score that is not a number shows the retry text of a failed upload. Neither
        // failure changes row 1.
        scoreTable.handleResponse(2, reply(2, "400"));
        Harness.waitFor("the failure", () -> Harness.text(Harness.current()).equals(Strings.get(37)));
        scoreTable.handleResponse(1, reply(1, "lots"));
        Harness.waitFor("the retry", () -> Harness.text(Harness.current()).equals(Strings.get(34)));
        assertEquals(300, scoreTable.scores[1][0]);
    }

    @Test
    public void wrapTextBreaksAtANewlineAndCutsAWordWiderThanTheLine() {
        // A newline always ends a line. A word wider than the line is cut into pieces that each
        // fit the width and join back to the whole word.
        Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        assertArrayEquals(new String[] {"one two", "three"}, StoryScreen.wrapText("one two\nthree", 168, font));
        String word = "abcdefghijklmnopqrstuvwxyz";
        int width = font.stringWidth("abcdef");
        String[] lines = StoryScreen.wrapText(word, width, font);
        assertTrue(lines.length > 1);
        StringBuilder joined = new StringBuilder();
        for (String line : lines) {
            assertTrue(font.stringWidth(line) <= width);
            joined.append(line);
        }
        assertEquals(word, joined.toString());
    }

    @Test
    public void spritesThatOnlyTouchDoNotCollide() {
        Sprite a = new Sprite(play.getSprite((byte) 12), (short) 0);
        Sprite b = new Sprite(play.getSprite((byte) 12), (short) 0);
        // Placed exactly boxWidth apart, the boxes only share an edge and do not collide.
        // Overlapping by one pixel on each axis, they collide both ways.
        a.setPosition(0, 0);
        b.setPosition(a.boxWidth, 0);
        assertFalse(a.collidesWith(b));
        b.setPosition(a.boxWidth - 1, a.boxHeight - 1);
        assertTrue(a.collidesWith(b));
        assertTrue(b.collidesWith(a));
    }

    @Test
    public void aSpriteKeepsToItsSequenceAndACopiedCellDrawsItsOwnRegion() {
        Sprite s = new Sprite(play.getSprite((byte) 12), (short) 0);
        s.setSequence(new byte[] {0, 1});
        // Frame 2 lies outside the two-entry sequence, and the sequence index stays at 0.
        s.setFrame(2);
        assertEquals(0, s.sequenceIndex);

        // The sheet is blank on its left half and red on its right half, and whole.image swaps it
        // in after construction. The copied frame must draw the right-hand region, so the pixel at
        // (4,4) of the 8x8 output is red.
        Image sheet = Image.createImage(16, 8);
        Graphics g = sheet.getGraphics();
        g.setColor(0xff0000);
        g.fillRect(8, 0, 8, 8);
        ImageFrame whole = new ImageFrame(play.blinkImage, 0, 0, 16, 8);
        whole.image = sheet;
        Image out = Image.createImage(8, 8);
        new ImageFrame(new ImageFrame(whole, 1, 0, 8, 8), 1).draw(out.getGraphics(), 0, 0);
        int[] pixel = new int[1];
        out.getRGB(pixel, 0, 1, 4, 4, 1, 1);
        assertEquals(0xff0000, pixel[0] & 0xffffff);
    }

    @Test
    public void sineAndCosineKeepTheirSignsInEveryQuadrant() {
        // Angles are in degrees and results are scaled by 1024. For example sine(30) is 512 and
        // cosine(120) is -512, with one case in each quadrant plus 0.
        int[][] cases = {{0, 0, 1024}, {30, 512, 887}, {120, 887, -512}, {210, -512, -887}, {300, -887, 512}};
        for (int[] c : cases) {
            assertEquals(c[1], GameCanvas.sine(c[0]));
            assertEquals(c[2], GameCanvas.cosine(c[0]));
        }
    }

    @Test
    public void keysMapToTheirMasksAndReleaseClearsOnlyTheirOwnBit() {
        // Each key code maps to its own bit. Pressing two keys and releasing one leaves only the
        // other's bit, 16; keyState is cleared before and after the test.
        int[][] masks = {{48, 32}, {-6, 256}, {-7, 512}, {-1, 1}, {-2, 2}, {-3, 4}, {-4, 8}, {-5, 16}, {35, 1024}};
        for (int[] m : masks) {
            assertEquals(m[1], game.getGameAction(m[0]));
        }
        game.keyState = 0;
        game.keyPressed(-3);
        game.keyPressed(-5);
        game.keyReleased(-3);
        assertEquals(16, game.keyState);
        assertTrue(game.isKeyHeld(16));
        game.keyState = 0;
    }

    @Test
    public void aShotKillScoresInFullARammingKillHalfAndRammingIsRateLimited() {
        // A shot kill of this enemy adds 100, and ramming a tier-3 enemy to death adds 90.
        int score = GameScreen.score;
        new Enemy((byte) 12, 50, 50).onCollide(new Projectile((byte) 7, 50, 50, 0));
        assertEquals(score + 100, GameScreen.score);
        Enemy rammed = new Enemy((byte) 12, 50, 50);
        rammed.tier = 3;
        rammed.onCollide(play.player);
        assertEquals(score + 100 + 90, GameScreen.score);

        Enemy tough = new Enemy((byte) 12, 50, 50);
        tough.hitsLeft = 3;
        // Two rams in a row take off only one hit, 3 to 2, but a shot right after takes another.
        tough.onCollide(play.player);
        tough.onCollide(play.player);
        assertEquals(2, tough.hitsLeft);
        tough.onCollide(new Projectile((byte) 7, 50, 50, 0));
        assertEquals(1, tough.hitsLeft);
    }

    @Test
    public void aBossTakesEveryHitItsDataGivesAndAShortWaveRecordKeepsWhatItHolds() {
        play.scrollSpeed = 0;
        // These boss bytes give three hits. The boss stays in state 0 until the last hit sets
        // state 3, and the hits add 180 plus 4000 in all. scrollSpeed is set to 0 for the hits and
        // to 1 after them.
        Boss boss = new Boss((byte) 12, 100, 50, new byte[] {3, 1, (byte) 0xF4, 3});
        int score = GameScreen.score;
        for (int hits = 2; hits >= 0; hits--) {
            boss.onCollide(new Projectile((byte) 7, 100, 50, 0));
            assertEquals(hits, boss.hitsLeft);
            assertEquals(hits == 0 ? 3 : 0, boss.state);
        }
        assertEquals(score + 180 + 4000, GameScreen.score);
        play.scrollSpeed = 1;

        // A wave record of three bytes still gives its enemy 2 hits.
        assertEquals(2, new WaveEnemy((byte) 12, 50, 50, new byte[] {2, -2, 0}).hitsLeft);
    }

    /**
     * Places a pick-up on the player and ticks it once, which collects it at once.
     */
    static void pickUp(int kind) {
        new PowerUp((byte) kind, play.player.anim.x, play.player.anim.y).onTick(0);
    }

    @Test
    public void aPickUpAtItsCapTurnsIntoPoints() {
        // Kind 9 raises powerCount to a cap of 2, and one more past the cap adds 800 points.
        GameScreen.powerCount = 1;
        pickUp(9);
        assertEquals(2, GameScreen.powerCount);
        int score = GameScreen.score;
        pickUp(9);
        assertEquals(2, GameScreen.powerCount);
        assertEquals(score + 800, GameScreen.score);

        // Kind 10 raises lives to 3 and then adds 400 (total 1200); kind 11 raises bombs to 3 and
        // then adds 600 (total 1800).
        GameScreen.lives = 2;
        pickUp(10);
        assertEquals(3, GameScreen.lives);
        pickUp(10);
        assertEquals(3, GameScreen.lives);
        assertEquals(score + 1200, GameScreen.score);

        GameScreen.bombs = 2;
        pickUp(11);
        assertEquals(3, GameScreen.bombs);
        pickUp(11);
        assertEquals(3, GameScreen.bombs);
        assertEquals(score + 1800, GameScreen.score);
    }

    @Test
    public void livesAreClampedToZeroToThree() {
        // addLives keeps lives between 0 and 3 both ways, and the test ends with lives back at 3.
        GameScreen.lives = 3;
        play.addLives(1);
        assertEquals(3, GameScreen.lives);
        GameScreen.lives = 0;
        play.addLives(-1);
        assertEquals(0, GameScreen.lives);
        GameScreen.lives = 3;
    }
}
