import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * This class acts as a wrapper of the javax.microedition.lcdui.Image class and add offset
 * drawing functionnalities.
 */
public class ImageFrame {

    public Image image;
    private int rotation = 0;
    public short width;
    public short height;
    private short originX;
    private short originY;
    private boolean clipped = false;

    /**
     * Shares the source image and shows only the w by h cell at the given column and row.
     */
    public ImageFrame(ImageFrame source, int column, int row, int w, int h) {
        width = (short) w;
        height = (short) h;
        originX = (short) (column * w);
        originY = (short) (row * h);
        image = source.image;
        clipped = true;
    }

    public ImageFrame(ImageFrame source, int rotation) {
        image = source.image;
        // The copy shows the source's own cell; the rotation is kept but never read, so it is not
        // applied.
        originX = source.originX;
        originY = source.originY;
        width = source.width;
        height = source.height;
        clipped = source.clipped;
        this.rotation = rotation;
    }

    public ImageFrame(String strImage) throws Exception {
        byte[] b = GameCanvas.readEntry(strImage);

        image = Image.createImage(b, 0, b.length);

        width = (short) image.getWidth();
        height = (short) image.getHeight();
        clipped = false;
    }

    public void draw(Graphics g, int dx, int dy) {
        if (clipped) {
            int prevClipX = g.getClipX();
            int prevClipY = g.getClipY();
            int prevClipW = g.getClipWidth();
            int prevClipH = g.getClipHeight();
            // clipRect only shrinks the clip, so the cell is limited to both the old clip and its
            // own rectangle.
            g.clipRect(dx, dy, width, height);
            g.drawImage(image, dx - originX, dy - originY, Graphics.TOP | Graphics.LEFT);
            // The old clip is restored so later drawing is not limited to this cell.
            g.setClip(prevClipX, prevClipY, prevClipW, prevClipH);
        } else {
            g.drawImage(image, dx, dy, Graphics.TOP | Graphics.LEFT);
        }
    }
}
