/*
 * Builds an animated image from the pack. The .png is cut row by row into equal cells, and the
 * .sprite entry gives the frame count and cell size, then a cell number and rotation byte per
 * frame. A sequence array maps animation steps to frame numbers: setFrame, nextFrame and
 * setSequence move through it, and draw shows frames[sequence[sequenceIndex]] at x, y plus an
 * offset. Collision uses a box offset by boxX and boxY from x, y, which starts at the cell size.
 */
import java.io.ByteArrayInputStream;

import javax.microedition.lcdui.Graphics;

/**
 * A class to draw from a list of frames defined in a sprite file (.sprite)
 */
public class Sprite {

    private ImageFrame[] frames;
    private byte[] sequence;
    public short sequenceIndex = 0;
    public short x = 0;
    public short y = 0;
    public boolean visible = true;
    public short groupId = 0;
    public byte boxX = 0;
    public byte boxY = 0;
    public byte boxWidth;
    public byte boxHeight;

    public Sprite(String sprite) throws Exception {
        ImageFrame img = new ImageFrame(sprite + ".png");
        ByteArrayInputStream spriteStream = new ByteArrayInputStream(
                GameCanvas.readEntry(sprite + ".sprite"));
        byte frameCount = (byte) spriteStream.read();
        byte fw = (byte) spriteStream.read();
        byte fh = (byte) spriteStream.read();
        short x;
        short y;

        boxWidth = fw;
        boxHeight = fh;

        // Cells are numbered left to right, then top to bottom: a 100 by 20 sheet of 10 by 10
        // cells gives 2 rows of 10, cells 0 to 19.
        int columnCount = img.width / fw;
        int lineCount = img.height / fh;
        ImageFrame f[] = new ImageFrame[(short) (columnCount * lineCount)];

        int j = 0;

        for (y = 0; y < lineCount; y++) {
            for (x = 0; x < columnCount; x++) {
                f[j] = new ImageFrame(img, x, y, fw, fh);
                j++;
            }
        }

        frames = new ImageFrame[frameCount];

        for (int i = 0; i < frameCount; i++) {
            int fid = spriteStream.read();
            int rot = spriteStream.read();

            // A rotation of 0 reuses the shared cell object; any other value wraps it in a new
            // ImageFrame.
            if (rot == 0) {
                frames[i] = f[fid];
            } else {
                frames[i] = new ImageFrame(f[fid], rot);
            }
        }

        spriteStream.close();
        // The default sequence plays the frames in file order.
        sequence = new byte[frameCount];
        for (byte i = 0; i < frameCount; i++) {
            sequence[i] = i;
        }
    }

    /**
     * Shares the frames and sequence arrays with s and copies its position, box and step; groupId
     * takes tag instead.
     */
    public Sprite(Sprite s, short tag) {
        frames = s.frames;
        sequence = s.sequence;
        sequenceIndex = s.sequenceIndex;
        x = s.x;
        y = s.y;
        visible = s.visible;
        boxWidth = s.boxWidth;
        boxHeight = s.boxHeight;
        boxX = s.boxX;
        boxY = s.boxY;
        groupId = tag;
    }

    /**
     * Strict comparisons mean touching edges do not count: a 10-wide box at x 0 and one at x 10
     * give 10 > 10, false, so no collision.
     */
    public boolean collidesWith(Sprite s) {
        boolean collisionFound;
        int	x1 = this.x + this.boxX;
        int	y1 = this.y + this.boxY;
        int x2 = s.x + s.boxX;
        int y2 = s.y + s.boxY;

        if ((y1 < y2 + s.boxHeight) && (y1 + this.boxHeight > y2)
                && (x1 < x2 + s.boxWidth) && (x1 + this.boxWidth > x2)) {
            collisionFound = true;
        } else {
            collisionFound = false;
        }

        return collisionFound;
    }

    public void setBox(int x, int y, int w, int h) {
        boxX = (byte) x;
        boxY = (byte) y;
        boxWidth = (byte) w;
        boxHeight = (byte) h;
    }

    public short getSequenceLength() {
        return (short) sequence.length;
    }

    public short getFrameCount() {
        return (short) frames.length;
    }

    /**
     * All frames come from cells of one size, so frame 0 gives the size for all.
     */
    public short getWidth() {
        return frames[0].width;
    }

    public short getHeight() {
        return frames[0].height;
    }

    public void setFrame(int sequenceIndex) {
        if (sequenceIndex < this.getSequenceLength()) {
            // The byte cast wraps values over 127.
            this.sequenceIndex = (short) (byte) sequenceIndex;
        }
    }

    public void setPosition(int dx, int dy) {
        x = (short) dx;
        y = (short) dy;
    }

    public void nextFrame() {
        sequenceIndex++;

        // Wraps to the first step after the last one.
        if (sequenceIndex >= sequence.length) {
            sequenceIndex = 0;
        }
    }

    public void setSequence(byte[] seq) {
        sequence = seq;
        sequenceIndex = 0;
    }

    public void draw(Graphics g, int offsetX, int offsetY) {
        if (visible) {
            int drawX = x + offsetX;
            int drawY = y + offsetY;

            // The frame is skipped when it lies wholly outside the screen.
            if (!(drawX >= GameCanvas.screenWidth
                    || drawY >= GameCanvas.screenHeight
                    || drawX + this.getWidth() <= 0
                    || drawY + this.getHeight() <= 0)) {
                frames[sequence[sequenceIndex]].draw(g, drawX, drawY);
            }
        }
    }
}
