import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;

public class PowerUp extends SpriteObject {
	public int pulse=0;
	// Radius of the glow drawn behind the item.
	
	public PowerUp(byte kind, int x, int y) {
		super(kind, 1, 2, x, y);
		hasShadow = false;
	}

	public void onTick(int tick) {
		// Scroll speed is in pixels, so it is shifted into 1/1024ths to move the item with the
		// ground.
		setVelocity(-(game.scrollSpeed<<10), 0);
		pulse++;
		if (pulse >= getWidth()) {
			pulse = 0;
		}
		if (anim.collidesWith(game.player.anim)) {
			// Run the effect of the picked-up item if we're colliding with the player.
			switch (kind) {
				case 9:
					if (GameScreen.powerCount < 2) {
						GameScreen.powerCount++;
						game.player.frame = Hero.hitFrame;
						game.player.setAnimation(Hero.hitFrame);
						game.player.invulnerableStart = game.gameTime;
					}
					else {
						game.addScore(800);
					}
					break;
				case 10:
					// At the cap of three lives a health pick-up turns into points.
					if (GameScreen.lives == 3) {
						game.addScore(400);
					}
					else {
						game.addLives(1);
					}
					break;
				case 11:					
					if (GameScreen.bombs < 3) {
						GameScreen.bombs++;
					}
					else {
						game.addScore(600);
					}
					break;
			}
			GameCanvas.startPlayer(6, 1);
			game.removeObject(this);
			SpriteObject s = new SpriteObject((byte)14, 0, 0, 0, 0);
			s.setPosition(screenX+(getWidth()-s.getWidth())/2, screenY+(getHeight()-s.getHeight())/2);
			s.setTimer(100, 1, true);		
		}
		if (screenX+getWidth() < 0) {
			game.removeObject(this);
		}
	}

	public void render(Graphics g, int xPos, int yPos) {
		// The glow's alpha drops by 0x0F per pulse step; this assumes the width stays under 17 so
		// the value doesn't underflow.
		DirectUtils.getDirectGraphics(g).setARGBColor(0xff00ff00-0x0f000000*pulse);
		int size = pulse*2;
		g.fillArc(screenX+getWidth()/2-pulse, screenY+getHeight()/2-pulse, size, size, 0, 360);
		super.render(g, xPos, yPos);
	}

}
