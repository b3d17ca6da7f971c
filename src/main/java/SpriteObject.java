import javax.microedition.lcdui.Graphics;

public class SpriteObject extends GameObject {
	/** Image filenames */
	public static final String[] imageNames = {
		"00_girl0", "01_girl1", "02_girl2", "03_broccoli", "04_melon",
		"05_explosion", "06_enemyshot", "07_playershot", "08_hit", "09_milk", 
		"10_health", "11_chemicalx", "12_fuzzy", "13_playershot2", "14_pickupfx", 
		"15_brocoloid", "16_mojo", "17_leg", "18_ham", "19_robot1", 
		"20_robot2", "21_bossshot", "22_sausage", "23_carrot", "24_robot3"
	};	
	
	/** Sprite kinds that every stage loads */
	public final static byte[] sharedKinds = {
		5, 6, 7, 8, 9, 10, 11, 13, 14, 21
	};
	/** Sprite kinds of each world */	
	public final static byte[][] worldKinds = {
		{12, 17, 18, 22},
		{03, 04, 23, 15},			
		{16, 19, 20, 24}
	};
	/**
	 * Sprite "categories". Sprites of different categories collide with each other.
	 * 0 - Player and player shots
	 * 1 - Enemies and enemy shots
	 * 2 - Pickups and effects
	 */
	public final static byte[] kindCategory = {
		0, 0, 0, 1, 1,
		1, 1, 0, 2, 2,
		2, 2, 1, 0, 2,
		1, 1, 1, 1, 1,
		1, 1, 1, 1, 1
	};
	
	/** Animation */
	public Sprite anim = null;
	/** Removed? */
	public boolean removed = false;
	/** Invincible */
	public boolean invincible = false;
	/** Solid */
	public boolean solid = true;
	/** Draw with shadow? */
	public boolean hasShadow = false;
	/** Visible? */
	public boolean visible = true;
	/** Game updates */
	public boolean updating = true;
	
	/** Type */
	public byte kind;
	
	/** Position */
	public int screenX, screenY;
	/** Starting position */
	public int startX, startY;
	/** Fixed point precision position */
	public int fixedX, fixedY;
	/** Fixed point precision velocity */
	public int velX, velY;
		
	/** Group id */
	public byte group;
	
	/** Time of the last frame change */
	public long lastTick;
	/** Animation frame lifetime */
	public int lifetime = -1;
	/** Animation sequence repetitions (-1 .. n) */
	public int remaining = 1;
	/** Remove when the repetitions are done */
	public boolean removeOnExpire = false;
	
	/**
	 * Start position is narrowed to short, so coordinates outside -32768..32767 wrap. A missing
	 * sprite for the kind leaves anim null, and update() then fails on it.
	 */
	public SpriteObject(byte kind, int tag, int group, int x, int y) {	
		// kind indexes imageNames and kindCategory, so it must be below 25; each image name's
		// prefix is its kind number.
		this.kind = kind;
		
		this.startX = (short) x;
		this.startY = (short) y;
		

		Sprite spr = game.getSprite(kind);
		if (spr != null) {
			// Each object gets its own Sprite built from the shared one for its kind, with tag
			// narrowed to short.
			this.anim = new Sprite(spr, (short) tag);
		}
		setPosition(startX, startY);
		this.group = (byte) group;
	}
	
	public void setPosition(int x, int y) {
		if (anim != null) {
			anim.setPosition(x, y);
		}
		// x << 10 fits an int only for x from -2097152 to 2097151.
		this.screenX = (short) x;
		this.screenY = (short) y;
		
		// Fixed point with 10 fractional bits: pixel 5 becomes 5120, and a velocity of 1024 moves
		// one pixel per update.
		this.fixedX = x << 10;
		this.fixedY = y << 10;
	}
	
	public void setTimer(int lifetime, int repeats, boolean removeOnEnd) {
		this.lifetime = lifetime;
		this.remaining = repeats;
		this.removeOnExpire = removeOnEnd;
	}
	
	public void setVelocity(int vx, int vy) {
		this.velX = vx;
		this.velY = vy;
	}
	
	public int getWidth() {
		if (anim != null) return anim.getWidth();
		return 0;
	}
	
	public int getHeight() {
		if (anim != null) return anim.getHeight();
		return 0;
	}
	
	/**
	 * Assumes anim is non-null, and restarts the frame timer so the new sequence shows its first
	 * frame for a full lifetime.
	 */
	public void setAnimation(byte[] sequence) {
		anim.setSequence(sequence);
		this.lastTick = game.gameTime;
	}
	
	/**
	 * Like setAnimation, this restarts the frame timer.
	 */
	public void setFrame(int index) {
		anim.setFrame(index);
		lastTick = game.gameTime;
	}
	
	/**
	 * onTick runs before the position is integrated, so subclasses see last frame's screen
	 * position and may change the velocity used this frame.
	 */
	public void update() {
		if (!updating) return;
		
		onTick(0);
		
		// Velocity is added once per update and is not scaled by elapsed time, so speed follows
		// the update rate.
		fixedX += velX;
		fixedY += velY; 
		
		// Arithmetic shift rounds toward negative infinity, so -1 in fixed point maps to pixel -1,
		// not 0.
		screenX = fixedX >> 10;
		screenY = fixedY >> 10;
		anim.setPosition(screenX, screenY);
		
		// A negative lifetime freezes the animation, and single-frame sequences are never
		// advanced.
		if (lifetime < 0) return;
		if (anim.getSequenceLength() <= 1) return;
		if (game.gameTime - lastTick >= lifetime) {
			anim.nextFrame();
			
			// A repetition counts when the sequence wraps back to index 0. A negative remaining
			// repeats forever, as the -1 passed by Projectile does.
			if (remaining > 0 && anim.sequenceIndex == 0) {
				// Example: remaining 2 on a three-frame sequence advances 1, 2, 0, 1, 2, 0 and
				// stops on frame 0 after the second wrap.
				remaining--;
				if (remaining == 0) {
					// lifetime -1 makes the early return above skip every later advance.
					lifetime = -1;
					if (removeOnExpire) {
						// removeObject is also used for out-of-bounds and destroyed sprites, so
						// here it takes the expired sprite out of play.
						game.removeObject(this);
					}
				}
			}
			// Reset after the advance, so a late update never catches up on missed frames; at most
			// one frame advances per update.
			lastTick = game.gameTime;
		}
	}
	
	public void onCollide(SpriteObject other) {}
	public void onTick(int tick) {}
	
	/**
	 * The shadow is drawn first so that the sprite covers it.
	 */
	public void render(Graphics g, int ox, int oy) {
		if (hasShadow) {
			game.drawShadow(g, ox, oy, this);
		}
		
		if (anim != null) {
			anim.draw(g, ox, oy);
		}
	}
	
	/**
	 * Every sprite is unregistered on destroy, including ones never registered.
	 */
	public void destroy() {
		Projectile.unregister(this);
	}
}
