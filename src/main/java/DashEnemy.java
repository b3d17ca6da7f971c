public class DashEnemy extends Enemy {
	public int phase = 0;			// attack phases
	public long phaseStart;		// time of the last shot
	public long chargeStart;		// start of the shooting phase
	
	public int acceleration;
	public int chargePower;		// charge bullet speed
	public int chargeDelay;		// duration of the shooting phase
	public int attackInterval;		// time between shots
	public int velY2;
	public boolean charging = false;
	public int burstCount;
	
	/**
	 * data needs at least 8 bytes or indexing throws. Bytes 5 and 6 form the charge duration, low
	 * byte signed.
	 */
	public DashEnemy(byte kind, int x, int y, byte[] data) {
		super(kind, x, y);
		
		int speedX, speedY, speedChange;
		
		hitsLeft = data[0];
		
		speedX = data[1] << 10;
		speedY = data[2] << 10;
		chargePower = data[3] << 10;
		speedChange = data[4] << 10;
		chargeDelay = (data[5] << 8) + data[6];
		burstCount = data[7];
		
		// The burst is spread evenly across the charge time. A burstCount of -1 divides by zero.
		this.attackInterval = chargeDelay / (burstCount + 1);
		this.acceleration = speedChange / 3;
		this.velY2 = speedY / 2;
		super.tier = hitsLeft;
		setVelocity(speedX, velY2);
		setTimer(-1, -1, false);
		phaseStart = game.gameTime;
	}
	
	public void move() {
		if (charging && game.gameTime - phaseStart >= 200) {			
			charging = false;
			setFrame(0);
		}
		// Phase 0 decelerates by acceleration each update once on screen. Phase 1 holds against the
		// scroll and fires bursts. Phase 2 accelerates right until it leaves at x 176.
		if (phase == 0) {
			if (screenX > 176) return;

			// slow down until stopped, then hold position
			if (velX < 0) {
				setVelocity(velX + acceleration, velY);
			} else {
				++phase;
				
				// Velocity equal to the scroll speed cancels the scroll applied in Enemy.onTick,
				// so the enemy holds its screen position.
				setVelocity(game.scrollSpeed << 10, velY2 / 2);
				chargeStart = game.gameTime;
				phaseStart = game.gameTime;
			}
		} else if (phase == 1) {
			// we're maintaining position, shoot bullet burst
			if (game.gameTime - chargeStart >= chargeDelay) {
				++phase;
			} else	if (game.gameTime - phaseStart >= attackInterval) {
				fireAt((byte) 6, game.player, chargePower, false);
				setFrame(1);
				charging = true;		
				phaseStart = game.gameTime;
			}
		} else {
			if (screenX >= 176) {
				game.removeObject(this);
			} else { 
				setVelocity(velX + acceleration, velY);
			}
		}
	}
}
