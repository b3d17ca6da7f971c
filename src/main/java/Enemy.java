/**
 * Enemy base class
 */
public class Enemy extends SpriteObject {
	public long lastHitTime;		// time of the last hit
	public boolean pending = false;// hit flag
	public int hitsLeft = 1;		// hits until destroyed
	public int tier = 1;			// enemy tier (score)

	public byte dropKind = -1;		// drop item, -1 for no drop 
	
	/**
	 * One entry per spawn type: 12 is the byte count WaveEnemy reads from its parameters, and 8
	 * the count DashEnemy reads.
	 */
	public final static byte[] dataLengths = {
		12, 8, 4
	};
	
	public Enemy(byte kind, int x, int y) {
		super(kind, 1, 2, x, y);

		hasShadow = true;
		// Registering puts the enemy in the list that every projectile scans for overlaps each
		// tick.
		Projectile.register(this);
	}
		
	public static void spawn(byte kind, byte type, byte dropKind, int x, int y, byte[] params) {
		// The type picks the subclass, and any other type creates nothing. Each constructor queues
		// its object with the game, so the local is used only to set the drop.
		switch(type) { 
		case 0:
			WaveEnemy wave = new WaveEnemy(kind, x, y, params);
			wave.dropKind = dropKind;
			break;
		case 1:
			DashEnemy dash = new DashEnemy(kind, x, y, params);
			dash.dropKind = dropKind;
			break;
		case 2: 
			Boss boss = new Boss(kind, x, y, params);
			boss.dropKind = dropKind;
			break;
		}
	}
	
	public void onTick(int tick) {
		// hit flag reset
		if (pending && game.gameTime - lastHitTime >= 100) {
			// After 100 ms the hit frame set in onCollide gives way to frame 0 again.
			setFrame(0);
			pending = false;
		}
		
		if (super.anim.collidesWith(game.player.anim)) {
			game.player.onCollide(this);
		}
		
		move();
		
		// Scroll
		fixedX -= game.scrollSpeed << 10;
		// Positions keep 10 fractional bits, so a scroll speed of 2 subtracts 2048 units, which is
		// 2 pixels.
		screenX = (fixedX) >> 10;
		
		if (screenX + getWidth() < 0) {
			game.removeObject(this);
		}
	}

	public void onCollide(SpriteObject s2) {
		boolean hitByPlayer = false;
		if (s2 == game.player) {
			hitByPlayer = true;
		} else if (s2.kind == 7 || s2.kind == 13) {	// player shots
			hitByPlayer = true;
			game.removeObject(s2);
			
			SpriteObject hit = new SpriteObject((byte) 8, 0, 0, 0, 0); 				
			hit.setPosition(s2.screenX + s2.getWidth() / 2, s2.screenY + s2.getHeight() / 2);		
			hit.setTimer(100, 1, true); 
			
			new Particles(s2.screenX + s2.getWidth() / 2, s2.screenY + s2.getHeight() / 2);
			GameCanvas.startPlayer(2, 1);
		}
		
		if (!hitByPlayer) return;
		// Shots always count, while body contact with the player counts at most once per 200 ms.
		if (s2 != game.player || game.gameTime - lastHitTime >= 200) {
			--hitsLeft;
			if (hitsLeft == 0) {
				game.removeObject(this);
				SpriteObject boom = new SpriteObject((byte) 5, 0, 0, 0, 0); 
				boom.setPosition(screenX + (getWidth() - boom.getWidth()) / 2, 
						screenY + (getHeight() - boom.getHeight()) / 2);
				boom.setTimer(100, 1, true); 
				
				// Example: tier 3 scores 100 + 2 * 40 = 180, or 90 when rammed by the player.
				int score = 100 + (tier - 1) * 40;
				if (s2.kind <= 2) {		// rammed by the player
					game.addScore(score / 2);
				} else {
					game.addScore(score);
				}
				
				if (dropKind != -1) {
					new PowerUp(dropKind, screenX, screenY);
				}
				
				GameCanvas.startPlayer(4, 1);
			} else if (hitsLeft > 0) {
				// Frame 2 marks a survived hit until onTick resets it.
				setFrame(2);
				pending = true;
			}
			lastHitTime = game.gameTime;
		}
	}
	
	/** AI movement */
	public void move() {}
	
	public void fireAt(byte kind, SpriteObject s2, int speed, boolean spread) {
		int sx = s2.screenX + s2.getWidth() / 2;
		int sy = s2.screenY + s2.getHeight() / 2;
		fire(kind, sx, sy, speed, spread);
	}
	
	public void fire(byte kind, int sx, int sy, int speed, boolean spread) {
		Projectile p = new Projectile(kind, 0, 0, 0);
		
		if (spread) {
			// The remainder of a random int lies in -29..29, which scatters the aim point.
			sx += game.random.nextInt() % 30;
			sy += game.random.nextInt() % 30;
		}
		// Shots leave from just left of the enemy, centered vertically on it.
		p.aimAt(screenX - p.getWidth(), 
				screenY + (getHeight() - p.getHeight()) / 2,
				sx, sy, speed);
	}
}
