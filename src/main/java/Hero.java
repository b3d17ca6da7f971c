/**
 * Player character. onTick reads the controller's key bits to move, fire and drop bombs during
 * play, walks right off the view during level clear and bobs in the intro. onCollide costs a power
 * level and a life on contact with harmful kinds. A hit makes it blink invulnerable for 3000 ms,
 * and losing the last life makes it fall under gravity until GameScreen's game-over popup starts.
 * It uses GameScreen's static lives, bombs and powerCount and reaches the running screen through
 * GameObject.game.
 */
public class Hero extends SpriteObject {

    public static final int shotSpeed = 6144;

    public static final byte[] walkFrames = {0, 1};
    public static final byte[] hitFrame = {2};
    public static final byte[] deadFrame = {3};

    public byte[] frame;

    public static final short[] speeds = {900, 600, 300};

    public short moveStep = 4;

    public byte deathState;

    public boolean unusedFlag = false;
    public boolean invulnerable = false;

    public static int gravity = 2048;

    public boolean grounded = false;

    public int lastDirection = -1;
    public int shootDelay = 400;
    public long lastShot;
    public long invulnerableStart;
    public int bobDir = 0;

    public Hero(byte kind, int x, int y) {
        super(kind, 2, 1, x, y);
        deathState = 0;
        setAnimation(walkFrames);
        setFrame(0);

        // Shrinks the hit box by a sixth on each side; a width of 24 gives offset 4 and box width
        // 16.
        anim.setBox(getWidth() / 6, getHeight() / 6, getWidth() - getWidth() / 3, getHeight() - getHeight() / 3);
        solid = false;
        invincible = true;
        hasShadow = true;
        setTimer(300, -1, false);
        lastTick = GameObject.game.gameTime;
        Projectile.register(this);
        // Only heroes created during play start invulnerable.
        if (GameObject.game.state == 0) {
            startInvulnerable();
        }
    }

    public void startInvulnerable() {
        invulnerable = true;
        invulnerableStart = GameObject.game.gameTime;
    }

    public void onTick(int tick) {
        if (deathState == 1) {
            // The falling hero keeps gaining speed from gravity until it is below the view, which
            // starts the popup.
            if (screenY >= GameObject.game.screenY + GameObject.game.viewHeight) {
                GameObject.game.beginPopup();
                hasShadow = false;
            }
            velY += gravity;
            return;
        }

        // The hit frame shows for 100 ms after the hit.
        if (frame == hitFrame && GameObject.game.gameTime - invulnerableStart >= 100L) {
            frame = walkFrames;
            setAnimation(walkFrames);
        }

        if (invulnerable) {
            if (GameObject.game.gameTime - invulnerableStart >= 3000L) {
                invulnerable = false;
                anim.visible = true;
                invulnerableStart = GameObject.game.gameTime;
            } else {
                // Toggles visibility each tick, so the hero blinks for the whole invulnerable
                // period.
                anim.visible = !anim.visible;
            }
        }

        int keys = BaseScreen.controller.keyState;
        if (GameObject.game.state == 0) {
            // Left wins over right and up over down when both are held.
            if ((keys & 4) != 0) {
                screenX -= moveStep;
            } else if ((keys & 8) != 0) {
                screenX += moveStep;
            }

            if ((keys & 1) != 0) {
                screenY -= moveStep;
            } else if ((keys & 2) != 0) {
                screenY += moveStep;
            }

            if (screenY < 0) {
                screenY = 0;
            }

            if (screenX < 0) {
                screenX = 0;
            }

            // Keeps a quarter height free at the bottom; a height of 32 gives maxY = 104.
            short maxY = (short) (144 - getHeight() - getHeight() / 4);
            if (screenY > maxY) {
                screenY = maxY;
            }

            if (screenX > 176 - getWidth()) {
                screenX = 176 - getWidth();
            }

            if ((keys & 32) != 0) {
                if (GameScreen.bombs > 0) {
                    new Shockwave(screenX + getWidth() / 2, screenY + getHeight() / 2);
                    --GameScreen.bombs;
                    startInvulnerable();
                    // Releasing the key stops a held key from dropping one bomb per tick.
                    BaseScreen.controller.releaseKey((short) 32);
                }
            }

            // Fires on autofire option 2 or key 16, at most once per 400 ms.
            if ((MainMenu.isOptionEnabled((byte) 2) || (keys & 16) != 0) && GameObject.game.gameTime - lastShot >= shootDelay) {
                SpriteObject bullet;
                // Power 0 fires one straight shot, power 1 fires two diagonal shots, and power 2
                // adds a straight kind-13 shot to the diagonal pair.
                if (GameScreen.powerCount >= 1) {
                    if (GameScreen.powerCount == 2) {
                        bullet = new Projectile((byte) 13, 0, 10, shotSpeed);
                        bullet.setPosition(screenX + getWidth(), screenY + (getHeight() - bullet.getHeight()) / 2);
                    }

                    bullet = new Projectile((byte) 7, 0, 10, shotSpeed);
                    SpriteObject bullet2 = new Projectile((byte) 7, 0, 10, shotSpeed);
                    bullet.setPosition(screenX + getWidth(), screenY + (getHeight() - bullet.getHeight()) / 2);
                    bullet.setVelocity(bullet.velX, -1024);
                    bullet2.setPosition(screenX + getWidth(), screenY + (getHeight() - bullet2.getHeight()) / 2);
                    bullet2.setVelocity(bullet2.velX, 1024);
                } else {
                    bullet = new Projectile((byte) 7, 0, 10, shotSpeed);
                    bullet.setPosition(screenX + getWidth(), screenY + (getHeight() - bullet.getHeight()) / 2);
                }

                lastShot = GameObject.game.gameTime;
            }
        } else if (GameObject.game.state == 2) {
            screenX += moveStep;
        } else if (GameObject.game.state == 3 && GameObject.game.gameTime - lastShot >= 400L) {
            if (bobDir == 0) {
                bobDir = 1;
                screenY += bobDir;
            } else {
                screenY -= bobDir;
                bobDir = 0;
            }

            lastShot = GameObject.game.gameTime;
        }

        // Sets the fixed-point position (1024 units per pixel) to the moved pixel position.
        fixedX = screenX << 10;
        fixedY = screenY << 10;
    }

    public void onCollide(SpriteObject other) {
        if (deathState == 1) {
            return;
        }

        // A nonzero category means contact hurts. Kind 6 is removed on contact even while the hero
        // is invulnerable.
        if (kindCategory[other.kind] != 0) {
            if (other.kind == 6) {
                GameObject.game.removeObject(other);
            }

            if (!invulnerable) {
                if (GameScreen.powerCount > 0) {
                    --GameScreen.powerCount;
                }

                GameObject.game.addLives(-1);
                // On the last life the hero is thrown upward and the scroll stops.
                if (GameScreen.lives <= 0) {
                    GameCanvas.ignore(400);
                    deathState = 1;
                    setAnimation(deadFrame);
                    setVelocity(velX, -10240);
                    GameObject.game.scrollSpeed = 0;
                    GameCanvas.startPlayer(3, 1);
                } else {
                    GameCanvas.ignore(200);
                    frame = hitFrame;
                    setAnimation(hitFrame);
                    startInvulnerable();
                }

            }
        }
    }
}
