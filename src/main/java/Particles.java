import javax.microedition.lcdui.Graphics;

public class Particles extends GameObject {

	public int[][] positions = new int[5][2];
	public short[][] velocities = new short[5][2];
	public int colors[] = new int[5];
	public long startTime;
	public byte[] sizes = new byte[5];
		
	/**
	 * Spawns a short-lived burst of particles at a point.
	 * @param x X-position to spawn particles, in pixels.
	 * @param y Y-position to spawn particles, in pixels.
	 */
	public Particles(int x, int y) {
		int range = 8192;
		int offset = 4096;
		for (int i=0; i<5; i++) {
			// Positions are kept in 1/1024ths of a pixel.
			positions[i][0] = x<<10;
			positions[i][1] = y<<10;
			// Horizontal speed ranges from -4 to +4 pixels per tick.
			velocities[i][0] = (short)-(Math.abs(game.random.nextInt())%range-offset);
			// Vertical speed ranges from -2 to +2 pixels per tick.
			velocities[i][1] = (short)(Math.abs(game.random.nextInt())%offset-offset/2);
			colors[i] = 0xFFE0E0FF;
			sizes[i] = (byte)(Math.abs(game.random.nextInt())%2+1);
		}
		startTime = game.gameTime;
	}

	public void update() {
		for (int i=0; i<5; i++) {
			positions[i][0] += velocities[i][0];
			positions[i][1] += velocities[i][1];
			// Adding this each tick lets the channel carries change the hue. The total overflows
			// through the alpha byte and wraps.
			colors[i] += 0x00E9EA00;
		}
		// The burst lasts half a second.
		if (game.gameTime-startTime >= 500) {
			game.removeObject(this);
		}
	}

	public void render(Graphics g, int xPos, int yPos) {
		for (int i=0; i<5; i++) {
			int x = positions[i][0]>>10;
			int y = positions[i][1]>>10;
			g.setColor(colors[i]);
			g.fillRect(x, y, sizes[i], sizes[i]);
		}
	}

}
