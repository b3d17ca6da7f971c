import javax.microedition.lcdui.Graphics;

public class Boss extends Enemy {

	public byte state;
	
	public int attackDelay = 500;
	// Time between attacks in milliseconds.
	public int shotSpeed;
	// Speed of the aimed shots in 1/1024ths of a pixel per tick.
	public static final byte hitTop = 20;
	public static final byte hitHeight = 8;
	// The Y-offset and height of the boss' charge hitbox.
	public int maxHealth = 0;

	public long lastAttackTime, stateTime, lastMoveTime, lastSpawnTime;
	// Time of last attack.
	public int shakeX = 0, shakeY = 0;
	// Offsets used for shaking the enemy.
	public int moveStep; // Vertical velocity for moving up and down, in 1/1024ths of a pixel.
	public boolean charging = false;
	// Whether the boss is currently charging.
	public boolean active = false;
	public int blinkPhase = 0;
	public boolean spreadAttack = false, chargeAttack = false;
	// Whether the boss fires its spread of shots (state 2) or charges (state 1).
	public int phase = 0;

	public boolean spare = false;
	
	public long unuseda=0;
	// Boss state variables.
	public long phaseTimer = 0;
	public int unusedb=0;
	// Time and phase of the current move.
	
	public boolean beaming = false;
	// True if currently using laser beam attack.
	public byte bulletKind;
	public int attackSpeed = 1;
	public int shotInterval;
	// Configures the boss's weak weapon.
	
	public int chargeTicks;
	// Number of ticks the current charge has lasted.

	public byte[] bulletData={1,(byte)0xF8,0x00,(byte)0xFF,0,0,0,0,0,0,0,0x0F};
	// Object data passed along when spawning the boss's projectiles.
	
	public Boss(byte kind, int x, int y, byte[] data) {
		// Data contains the following values.
		// 0 - Hits before defeated.
		// 1-2 - Time between attacks in millisecondss.
		// 3 - Speed of the aimed shots in pixels per tick.
		super(kind, x, y);
		// Vertical drift speed of 4 pixels per tick in 1/1024ths; charge sweeps use a fixed 512
		// instead.
		moveStep = 4096;
		hitsLeft = data[0];
		// Bytes 1 and 2 form a big-endian delay, so {0x01,0xF4} gives 256+244 = 500 ms. Java bytes
		// are signed, so a byte of 0x80 or above makes its term negative.
		attackDelay = (data[1]<<8) + data[2];
		// Pixels become 1/1024ths here; a speed byte of 3 gives 3072.
		shotSpeed = data[3]<<10;
		// Each group of four levels picks one weapon set. Level 12 and above matches no case, so
		// both attack flags stay false and no other state is ever chosen.
		switch (GameScreen.level/4) {
		case 0:
			chargeAttack = true;
			attackSpeed = 2;
			bulletKind = 17;
			shotInterval = 2500;
			break;
		case 1:
			spreadAttack = true;
			attackSpeed = 3;
			bulletKind = 3;
			shotInterval = 2000;
			break;
		case 2:
			chargeAttack = true;
			spreadAttack = true;
			attackSpeed = 4;
			bulletKind = 19;
			shotInterval = 1500;
			break;
		default:
			break;
		}
		// The starting hit count is kept as the health bar's full length, so render divides by it;
		// a boss built with zero hits would divide by zero there.
		tier = hitsLeft;
		setVelocity(0, 0);
		setTimer(-1, -1, false);
		lastAttackTime = game.gameTime;
		stateTime = game.gameTime;
	}
	
	public void move() {
		// While the level scrolls the boss only waits. It stops the scroll and starts its timers
		// once it reaches x = 117 or less, so attack delays count from arrival, not from spawning.
		if (game.scrollSpeed != 0) {					
			if (screenX > 117) {
				return;
			}
			game.scrollSpeed = 0;
			setVelocity(0, moveStep);
			lastAttackTime = game.gameTime;
			stateTime = game.gameTime;
		}				
		// A charge lasts at most 48 ticks or 2 seconds, whichever ends first. During it the player
		// takes a hit whenever they stand left of the boss and overlap the band of rows from
		// hitTop to hitTop+hitHeight.
		if (charging) {
			blinkPhase = (blinkPhase+1)%2;
			if (chargeTicks < 48 && game.gameTime-lastAttackTime < 2000) { 
				chargeTicks++;
				SpriteObject player = game.player;
				if (player.screenX+3 < screenX && player.screenY+3 < screenY+hitTop+hitHeight &&
						player.screenY+player.getHeight()-3 >= screenY+hitTop) {
					game.player.onCollide(this);
				}
			}
			else {
				charging = false;
				state = 0;
				setVelocity(0, moveStep);
				stateTime = game.gameTime;
			}
			return;
		}
		switch (state) {
		// Try to determine which current attack ability we're going to use.
		case 0: // The boss's idle phase.
			// Ability which fires laser beams at the player.
			if (beaming) {
				fireAt((byte)6, game.player, shotSpeed, false);
				// Each beam burst lasts attackSpeed*50 ms, for example 100 ms on the first level
				// group, then rests for attackDelay.
				if (game.gameTime-lastAttackTime >= attackSpeed*50) {
					beaming = false;
					lastAttackTime = game.gameTime;
				}
			}
			else {
				if (game.gameTime-lastAttackTime >= attackDelay) {
					beaming = true;
					lastAttackTime = game.gameTime;
				}
			}
			if (game.gameTime-lastSpawnTime >= shotInterval) {
				// Shots spawn at the right edge (x = 176) at a random row from 0 to 125.
				spawn(bulletKind, (byte)0, (byte)-1, 176, Math.abs(game.random.nextInt())%126, bulletData);
				lastSpawnTime = game.gameTime;
			}
			// A 10-pixel margin keeps the boss above the health meter drawn at y = 135.
			if (screenY+getHeight()+10 >= 144) {
				setVelocity(0, -moveStep);
				lastMoveTime = game.gameTime;
			}
			else if (screenY <= 0) {
				setVelocity(0, moveStep);
				lastMoveTime = game.gameTime;
			}
			else if (game.gameTime-lastMoveTime >= 400) {
				// Java's % keeps the sign, so nextInt()%2 is -1, 0 or 1; the downward branch wins
				// about half the time.
				if (game.random.nextInt()%2 == 0) {
					setVelocity(0, moveStep);
				}
				else {
					setVelocity(0, -moveStep);
				}
				lastMoveTime = game.gameTime;
			}
			// Check if we should start another attack instead.
			if (game.gameTime-stateTime >= 4000) {
				if (spreadAttack && chargeAttack) {
					if (game.random.nextInt()%2 == 0) {
						state = 2;
					}
					else {
						state = 1;
					}
				}
				else if (chargeAttack) {
					state = 1;
				}
				else if (spreadAttack) {
					state = 2;
				}
				setVelocity(0, 0);
				shakeX = 1; shakeY = 1;
				stateTime = game.gameTime;
			}
			break;
		case 1: // Charge at the player once.
			if (game.gameTime-stateTime >= 1000) {
				charging = true;
				chargeTicks = 0;
				// Sweep toward the far half of the 144-pixel screen, whose middle row is 72.
				if (screenY+getHeight()/2 >= 72) {
					setVelocity(0, -512);
				}
				else {
					setVelocity(0, 512);
				}
				lastAttackTime = game.gameTime;
			}
			else { 
				shakeX = -shakeX;
				if (game.random.nextInt()%2 == 0) {
					shakeY = -shakeY;
				}
			}
			break;
		case 2: // Move erratically and fire a spread of shots.
			if (active) {
				if (phase == 0) {
					if (screenY+getHeight()+10 >= 144) {
						setVelocity(0, -moveStep*2);
						lastMoveTime = game.gameTime;
					}
					else if (screenY <= 0) {
						setVelocity(0, moveStep*2);
						lastMoveTime = game.gameTime;
					}
					else if (game.gameTime-lastMoveTime >= 200) {
						if (game.random.nextInt()%2 == 0) {
							setVelocity(0, moveStep*2);
						}
						else {
							setVelocity(0, -moveStep*2);
						}
						lastMoveTime = game.gameTime;
					}
					if (game.gameTime-phaseTimer >= 700) {
						setVelocity(0, 0);
						shakeX = 2; shakeY = 2;
						phase = 1;
						phaseTimer = game.gameTime;
					}
				}
				else if (phase == 1) {
					shakeX = -shakeX;
					if (game.random.nextInt()%2 == 0) {
						shakeY = -shakeY;
					}
					if (game.gameTime-phaseTimer >= 300) {
						int a = 60;
						for (int i=0; i<4; i++) {
							// Four shots at 60, 20, 340 and 300 degrees. The y argument is screenY
							// minus screenX*cot(a), which looks like where a line at angle a
							// through the boss crosses x = 0.
							fire((byte)21, 0, screenY-screenX*GameCanvas.cosine(a)/GameCanvas.sine(a),
									2048, false);
							a -= 40; if (a < 0) a += 360;
						}
						phase = 2;
						shakeX = 2; shakeY = 0;
						phaseTimer = game.gameTime;
					}
				}
				else if (phase == 2) {
					// Exact equality only fires if a tick lands exactly 100 ms in; otherwise
					// shakeX stays 2 until the next shake.
					if (game.gameTime-phaseTimer == 100) shakeX = 0;
					if (game.gameTime-phaseTimer >= 400) {
						phase = 0;
					}
					if (game.gameTime-stateTime >= 4500) {
						phase = 3;
						stateTime = game.gameTime;
					}
				}
				else if (phase == 3) {
					if (game.gameTime-stateTime >= 800) {
						setVelocity(0, -moveStep);
						active = false;
						state = 0;
						stateTime = game.gameTime;
						lastAttackTime = game.gameTime;
						phaseTimer = game.gameTime;
					}
				}
			}
			else {
				active = true;
				phase = 0;
				shakeX = 1; shakeY = 1;
				setVelocity(0, 0);
				lastAttackTime = game.gameTime;
				stateTime = game.gameTime;
			}
			break;
		case 3: // The boss has been defeated.
			// Move the boss offscreen and replace him.
			if (screenX < 176) {
				if (game.gameTime-lastAttackTime >= 150) {
	    				SpriteObject s = new SpriteObject((byte)5, 0, 0, 0, 0); 
	    				s.setPosition(screenX+getWidth()/2+game.random.nextInt()%(getWidth()/2)-s.getWidth()/2,
	    				screenY+getHeight()/2+game.random.nextInt()%(getHeight()/2)-s.getHeight()/2);
	    				s.setTimer(100, 1, true);
	    				lastAttackTime = game.gameTime;
				}
			}
			else {
				// Removes the boss and hands control to game state 2.
				game.removeObject(this);
				game.state = 2;
			}
			break;
		}
	}

	public void render(Graphics g, int xPos, int yPos) {
		super.render(g, xPos+shakeX, yPos+shakeY);
		if (charging) {
			g.setColor(0xffffff);
			g.fillRect(0, screenY+hitTop, screenX-1, hitHeight);
			if (blinkPhase == 0) {
				g.setColor(0xff0000);
			}
			g.drawLine(0, screenY+hitTop, screenX-2, screenY+hitTop);
			g.drawLine(0, screenY+hitTop+hitHeight, screenX-2, screenY+hitTop+hitHeight);
		}
		// Draw health meter.
		g.setColor(0);
		g.fillRect(3, 135, 170, 5);
		g.setColor(0xff0000);
		// The bar's width is scaled by hits/tier; for example 5 of 10 hits gives 84 of 168 pixels.
		g.fillRect(4, 136, (168*hitsLeft)/tier, 3);
	}

	public void onCollide(SpriteObject other) {
		// The boss can't be hurt until it has arrived and the scroll has stopped.
		if (game.scrollSpeed != 0) {
			return;
		}
		super.onCollide(other);
		// This runs only on the hit that takes hits to zero or below, because state 3 sends the
		// boss offscreen.
		if (hitsLeft <= 0) {
			game.queueObject(this);
			game.addScore(4000);
			setVelocity(1024, 0);
			state = 3; charging = false;
		}
	}

}
