import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public class WaveEnemy extends Enemy {
	public int counter = 0;
	
	public int velY2;
	public int velX2;
	public int period;
	public long lastFire;
	public int ampY;
	public int ampX;
	public int angle;
	public boolean activated = false;
	public boolean firing = false;
	
	/**
	 * Params are hitsLeft, speedX, speedY, cooldown short, shotPower, the ampY and ampX bytes, angle
	 * short and period short. A short array throws inside the try and keeps the values read so
	 * far.
	 */
	public WaveEnemy(byte kind, int x, int y, byte[] data) {
		super(kind, x, y);
		
		int speedX = 0;
		
		int speedY = 0;
		int angle = 0;
		
		try {
			DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));			
			this.hitsLeft = dis.readByte();
			// Byte values are shifted into the same 10-bit fixed point used by positions.
			speedX = dis.readByte() << 10;
			speedY = dis.readByte() << 10;
			this.cooldown = dis.readShort();
			this.shotPower = dis.readByte() << 10;			
			this.ampY = dis.readByte();
			this.ampX = dis.readByte();
			angle = dis.readShort();			
			this.period = dis.readShort();
			dis.close();
		} catch (Exception e) {}
		
		super.tier = hitsLeft;
		// A period of 0, as from a short array, leaves the phase at 0.
		if (period != 0) this.angle = angle / period;
		this.velX2 = speedX / 2;
		this.velY2 = speedY / 2;
		setVelocity(velX2, velY2);
		setTimer(-1, -1, false);
		lastFire = game.gameTime;
	}
	
	public void move() {
		if (!activated) {
			// Does nothing until it scrolls into view, so off-screen enemies neither fire nor
			// oscillate.
			if (screenX > game.viewWidth) return;
			activated = true;
		}
		
		// reset the firing frame
		if (firing && game.gameTime - lastFire >= 200) {			
			firing = false;
			setFrame(0);
		}
		
		// fire
		if (cooldown >= 0
				&& screenX >= game.player.screenX + 40 
				&& screenX + getWidth() < 176
				&& game.gameTime - lastFire >= cooldown) {
			fireAt((byte) 6, game.player, shotPower, false);
			lastFire = game.gameTime;
			setFrame(1);
			firing = true;
		}
		
		// Velocity comes from the difference in cosine between a phase and the phase 5 further on.
		// ampX and ampY scale it around the base drift of velX2 and velY2.
		int a1 = angle * period % 360;
		int y1 = GameCanvas.cosine(a1);
		
		int a2 = a1 + 5;
		int y2 = GameCanvas.cosine(a2);
		
		int vx = (y2 - y1) * ampX * 10;
		int vy = (y2 - y1) * ampY * 10;
		setVelocity(velX2 + vx, velY2 + vy);
					
		angle++;
	}

	public int shotPower;

	public int cooldown;
}
