/*
 * Shots that move and hold a shared list of collidable sprites. Enemies and projectiles add
 * themselves on creation, and SpriteObject.destroy takes a sprite out again. Each tick a shot
 * removes itself once it is outside the 176x144 view, then scans the list and passes itself to the
 * onCollide of the first sprite it overlaps.
 */
import java.util.Vector;

public class Projectile extends SpriteObject {
	public static Vector collidables = new Vector();
	
	public boolean spent = false;
	
	public Projectile(byte kind, int startX, int startY, int vx) {
		super(kind, 0, 10, startX, startY);
		
		if (SpriteObject.kindCategory[kind] == 0) {	// player side
			// Player-side shots collide only with the right half of their image.
			anim.setBox(getWidth() / 2, 0, getWidth() / 2, getHeight());
		}
		setVelocity(vx, 0);		
		// Frames advance every 150 ms and repeat without end.
		setTimer(150, -1, false);
		
		register(this);
	}
	
	public void aimAt(int startX, int startY, int targetX, int targetY, int speed) {
		setPosition(startX, startY);
		
		targetX <<= 10;
		targetY <<= 10;
		
		int dx = targetX - fixedX;
		int dy = targetY - fixedY;
		
		// Velocity is the offset scaled so that its length equals speed: an offset of 3 and 4
		// pixels with speed 5 << 10 gives 3 << 10 and 4 << 10. A target at the start point gives a
		// zero distance, and the long division throws.
		long dist = GameCanvas.sqrt(GameCanvas.multiply(dx, dx) + GameCanvas.multiply(dy, dy));
		velX = (int) ((dx * speed) / dist);
		velY = (int) ((dy * speed) / dist);
	}
	
	public static void register(SpriteObject sprite) {
		collidables.addElement(sprite);
	}

	public static void unregister(SpriteObject sprite) {
		collidables.removeElement(sprite);
	}

	/**
	 * Leaving the 176x144 view hands the shot to removeObject, but the collision scan below
	 * still runs this tick.
	 */
	public void onTick(int tick) {
		if (screenX >= 176 || 
				screenX + getWidth() < 0 ||
				screenY >= 144 ||
				screenY + getHeight() < 0) {
			game.removeObject(this);
		}
		
		// Collisions
		for (int i = 0, iLen = collidables.size(); i < iLen; ++i) {
			SpriteObject p2 = (SpriteObject)collidables.elementAt(i);
			if (p2 == this) continue;
			if (p2.screenX >= 176) continue;
			
			if (anim.collidesWith(p2.anim)) {
				p2.onCollide(this);
				// At most one sprite is hit per tick.
				break;
			}
		}
	}
	
	public void onCollide(SpriteObject s2) {
		// Sprites of the same category, such as two enemy shots, pass through each other.
		if (kindCategory[s2.kind] == kindCategory[kind]) {	// no collision with friendly
			return;
		}
		// The player and boss shots (kind 21) survive the hit.
		if (s2 != game.player && s2.kind != 21) {
			game.removeObject(s2);
		}
		if (kind != 21) {	// boss shots are not removed
			game.addScore(10);
			game.removeObject(this);			
		}
		
		SpriteObject hit = new SpriteObject((byte) 8, 0, 0, 0, 0); 				
		hit.setPosition(s2.screenX + s2.getWidth() / 2, s2.screenY + s2.getHeight() / 2);		
		hit.setTimer(100, 1, true);
	}
}
