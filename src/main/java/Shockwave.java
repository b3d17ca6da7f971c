/*
 * Expanding blast effect: each update grows a ring by 8 pixels and turns ten evenly spaced points
 * by 20 degrees, and render draws either outline rings or ten copies of the weather image on that
 * circle, depending on the chosen character. During its first second it calls onCollide with the
 * player on every collidable whose screenX is below 176. It removes itself once the radius reaches
 * 264 pixels.
 */
import javax.microedition.lcdui.Graphics;

public class Shockwave extends GameObject {

	public int centerX, centerY, radius = 0, color = 0xFFFFFFFF;
	public short[] angles;
	public long startTime;
	public boolean clearBackground = true;
	public boolean flicker = true;

	/**
	 * Constructs a shockwave that expands outward from a point.
	 * @param x X-position of explosive effect.
	 * @param y Y-position of explosive effect.
	 */
	public Shockwave(int x, int y) {
		centerX = x;
		centerY = y;
		angles = new short[10];
		for (int i=0; i<10; i++) {
			angles[i] = (short)(360*i/10);
		}
		startTime = game.gameTime;
	}

	public void update() {
		for (int i=0; i<10; i++) {
			angles[i] += 20;
			if (angles[i] >= 360) {
				angles[i] -= 360;
			}
		}
		flicker = !flicker;
		// radius is kept in 1/1024ths of a pixel; 8192 per call is 8 pixels, so removal comes on
		// the 33rd call.
		radius += 8192;
		if (radius>>10 >= 264) {
			game.removeObject(this);
		}
		else {
			clearBackground = false;
			if (game.gameTime-startTime <= 1000) {
				// True only when elapsed time is an exact multiple of 600 ms, which makes render
				// fill the screen with the popup colour.
				if ((game.gameTime-startTime)%600 == 0) {
					clearBackground = true;
				}
				color -= 0x20000000;
				// Walks from the end, so entries that onCollide removes do not shift ones still to
				// be visited.
				for (int i=Projectile.collidables.size()-1; i>=0; i--) {
					SpriteObject s = (SpriteObject)Projectile.collidables.elementAt(i);
					if (s.screenX < 176) {
						s.onCollide(game.player);
					}
				}
			}
			else {
				color = 0xFFFFFF;
			}
		}
	}


	public void render(Graphics g, int xPos, int yPos) {
		if (clearBackground) {
			g.setColor(GameScreen.POPUP_COLORS[GameScreen.character]);
			g.fillRect(0, 0, 176, 144);
		}
		if (GameScreen.character == 2) {
			int rad = radius>>10;
			int size = radius*2>>10;
			// flicker flips every update, alternating a white double ring one pixel either side
			// with a single ring in the popup colour.
			if (flicker) {
				g.setColor(0xffffff);
				g.drawArc(centerX-rad-1, centerY-rad-1, size+2, size+2, 0, 360);
				g.drawArc(centerX-rad+1, centerY-rad+1, size-2, size-2, 0, 360);
			}
			else {
				g.setColor(GameScreen.POPUP_COLORS[GameScreen.character]);
				g.drawArc(centerX-rad, centerY-rad, size, size, 0, 360);
			}
		}
		else {
			int spaceX = game.weatherImage.width/4;
			int spaceY = game.weatherImage.height/4;
			// Runs a single pass, so offset equals radius and angleOffset is 0; the shift by 10
			// turns the result into pixels.
			for (int i=0; i<1; i++) {
				int offset = radius-i*30720; 
				int angleOffset = 30*i;
				if (offset >= 0) {
					for (int j=0; j<10; j++) {
						int sx = (GameCanvas.multiply(GameCanvas.cosine(angles[j]+angleOffset), offset)>>10)+centerX - spaceX;
						int sy = (GameCanvas.multiply(GameCanvas.sine(angles[j]+angleOffset), offset)>>10)+centerY - spaceY;
						game.weatherImage.draw(g, sx, sy);
					}
				}
			}
		}
	}

}
