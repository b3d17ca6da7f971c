/*
 * Runs a three-way character picker in which banners and walking sprites slide left or right on
 * key presses, then a fade-out starts a loading screen for the chosen character. update advances a
 * fixed 50 ms clock per call, moves the slide or fade, and repaints, and paint draws from the same
 * fields. At rest, slot i of characters stands at positions[i] and slot 0 is the front sprite, so
 * the array is rotated once each slide finishes.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class CharacterScreen extends BaseScreen {

	public byte state = 0;
	
	public long time, lastSlide, fadeStart;
	
	public ImageFrame[] banners = new ImageFrame[3];
	public Sprite[] characters = new Sprite[3];
	public Sprite arrow;
	public int selected = 0, leftX, bannerWidth, cursorOffset;
	public int slideOffset = 0, fadeTicks = 0, fadeLength,
			fadeAngle = 0, slideDistance, bgColor = CharacterScreen.colors[0];
	public static final int[] colors = {0xFFFF99BB,0xFF50AFFF,0xFFCCEE88};
	public static final short[][] positions = {{73,87},{35,74},{115,74}};
	// X and Y positions of the characters.
	
	public CharacterScreen() throws Exception {
		// The arrow and banners are read while the second pack is loaded and the characters after
		// switching to the first, so each group is read from its own pack.
		GameCanvas.loadPack("/res2.pak");
		arrow = new Sprite("arrow");
		for (int i=0; i<3; i++) {
			banners[i] = new ImageFrame("banner"+i+".png");
		}
		GameCanvas.loadPack("/res1.pak");
		for (int i=0; i<3; i++) {
			characters[i] = new Sprite(SpriteObject.imageNames[i]);
			characters[i].setPosition(positions[i][0], positions[i][1]);
			characters[i].setSequence(Hero.walkFrames);
		}
		bannerWidth = banners[selected].width;
		// Centres the banner on the 176-pixel-wide screen; slideDistance is how far it must move
		// to leave past the right edge.
		leftX = (176-bannerWidth)/2;
		slideDistance = 176-leftX;
		cursorOffset = (banners[selected].height-arrow.getHeight())/2;
	}
	
	public void update() throws Exception {
		// The clock assumes one call per 50 ms; only the front sprite's walk cycle advances, once
		// every 200 ms.
		time += 50;
		if (time-lastSlide >= 200) {
			characters[0].nextFrame();
			lastSlide = time;
		}
		if (state == 1) {
			// The pattern sweeps 20 degrees per call and reaches 360 after 18 calls; fadeStart
			// then marks the end of the sweep, and the screen holds one more second before
			// switching scenes.
			if (fadeAngle >= 360) {
				if (time-fadeStart >= 1000) {
					dispose();
					GameScreen.character = (byte)selected;
					controller.setScene(new LoadingScreen((byte)0));
				}
			}
			else {
				fadeAngle += 20;
				fadeTicks++;
				if (fadeTicks >= fadeLength) {
					fadeStart = time;
				}
				if (fadeAngle >= 360) {
					fadeStart = time;
				}
			}
			controller.repaint();
			controller.serviceRepaints();
			return;
		}
		// A positive offset counts down 15 per call; each sprite is interpolated from positions[i]
		// at full offset to the previous slot at zero, so slot 0 goes to slot 2 and the others
		// move down one. At half the offset a sprite is halfway. Reaching zero rotates the array
		// left so indexes match slots again.
		if (slideOffset > 0) {
			slideOffset -= 15;
			if (slideOffset < 0) {
				slideOffset = 0;
			}
			for (int i=0; i<3; i++) {
				int prev = prevIndex(i);
				// Slide the characters.
				int x = (positions[i][0]-positions[prev][0])*slideOffset/slideDistance + positions[prev][0];
				int y = (positions[i][1]-positions[prev][1])*slideOffset/slideDistance + positions[prev][1];
				characters[i].setPosition(x, y);
			}
			bgColor = blendColor(colors[selected], bgColor, 20);
			if (slideOffset == 0) {
				Sprite start = characters[0];
				System.arraycopy(characters, 1, characters, 0, 2);
				characters[2] = start;
			}
		}
		else if (slideOffset < 0) {
			slideOffset += 15;
			if (slideOffset > 0) {
				slideOffset = 0;
			}
			for (int i=0; i<3; i++) {
				int prev = nextIndex(i);
				// Slide the characters.
				int x = (positions[i][0]-positions[prev][0])*-slideOffset/slideDistance + positions[prev][0];
				int y = (positions[i][1]-positions[prev][1])*-slideOffset/slideDistance + positions[prev][1];
				characters[i].setPosition(x, y);
			}
			bgColor = blendColor(colors[selected], bgColor, 20);
			if (slideOffset >= 0) {
				Sprite end = characters[2];
				System.arraycopy(characters, 0, characters, 1, 2);
				characters[0] = end;
			}
		}
		else {
			// Key 4 selects the next character and key 8 the previous, each starting a
			// full-distance slide, and releasing the key means one press gives one slide; key 16
			// confirms and begins the fade.
			if (controller.isKeyHeld(4)) {
				selected++;
				if (selected >= 3) {
					selected = 0;
				}
				slideOffset = slideDistance;
				controller.releaseKey((short)4);
			}
			else if (controller.isKeyHeld(8)) {
				selected--;
				if (selected < 0) {
					selected = 2;
				}
				slideOffset = -slideDistance;
				controller.releaseKey((short)8);
			}
			else if (controller.isKeyHeld(16)) {
				fadeTicks = 0; fadeLength = 19;
				state = 1;
				GameCanvas.startPlayer(1, 1);				
			}
		}
		controller.repaint();
		controller.serviceRepaints();
	}

	/**
	 * For example, a red of 80 moved toward 255 with speed 20 becomes 100. The result carries no
	 * alpha bits.
	 */
	public static int blendColor(int origin, int target, int blendSpeed) {
		// Move each channel of target towards origin by at most blendSpeed.
		int r1 = (origin>>16)&0xFF;
		int g1 = (origin>>8)&0xFF;
		int b1 = origin&0xFF;
		int r2 = r1;
		int g2 = g1;
		int b2 = b1;
		int r3 = (target>>16)&0xFF;
		int g3 = (target>>8)&0xFF;
		int b3 = target&0xFF;
		if (r3 < r1) {
		 r2 = Math.min(r1, r3+blendSpeed);
		}
		else if (r3 > r1) {
		 r2 = Math.max(r1, r3-blendSpeed);
		}
		if (g3 < g1) {
		 g2 = Math.min(g1, g3+blendSpeed);
		}
		else if (g3 > g1) {
		 g2 = Math.max(g1, g3-blendSpeed);
		}
		if (b3 < b1) {
		 b2 = Math.min(b1, b3+blendSpeed);
		}
		else if (b3 > b1) {
		 b2 = Math.max(b1, b3-blendSpeed);
		}
		return (r2<<16)|(g2<<8)|b2;
	}
	
	public void paint(Graphics g) {
		g.setClip(0, 0, 176, 144);
		g.setColor(bgColor);
		g.fillRect(0, 0, controller.screenWidth, 144);
		int x = leftX+slideOffset;
		banners[selected].draw(g, x, 10);
		// While sliding, the neighbouring banner is drawn one slideDistance away so the pair moves
		// together; at rest the two arrows and the front shadow are drawn instead.
		if (slideOffset < 0) {
			banners[nextIndex(selected)].draw(g, leftX+slideOffset+slideDistance, 10);
		}
		else if (slideOffset > 0) {
			banners[prevIndex(selected)].draw(g, leftX+slideOffset-slideDistance, 10);
		}
		else {
			arrow.setFrame(0);
			arrow.draw(g, leftX+bannerWidth+5, 10+cursorOffset);		
			arrow.setFrame(1);
			arrow.draw(g, leftX-arrow.getHeight()-5, 10+cursorOffset);
			g.setColor(0);
			// Draw a shadow under the front character.
			g.fillArc(characters[0].x, characters[0].y+characters[0].getHeight()+2, characters[0].getWidth(), 4, 0, 360);
		}
		Vector renderOrder = new Vector(3);
		for (int i=0; i<3; i++) {
			// During the fade, slot 0 is left out here. With equal y, a later sprite is inserted
			// before the earlier one and so drawn behind it.
			if (state != 1 || i != 0) {
				// Set up render order for the characters, so that 
				// objects lower on the screen render in front.
				int size = renderOrder.size();
				int j = 0;
				while (j != size) {
					Sprite other = (Sprite)(renderOrder.elementAt(j));
					if (characters[i].y <= other.y) {
						renderOrder.insertElementAt(characters[i], j);
						break;
					}
					++j;
				}
				if (j == size) {
					renderOrder.addElement(characters[i]);
				}
			}
		}
		int size = renderOrder.size();
		for (int i=0; i<size; i++) {
			((Sprite)(renderOrder.elementAt(i))).draw(g, 0, 0);
		}
		// The front sprite and its banner are drawn after the pattern so they stay visible above
		// it.
		if (state == 1) {
			GameScreen.drawPattern(g, 0xFFFFFFFF, fadeAngle, 360);
			// Redraw title.
			banners[selected].draw(g, x, 10);
			characters[0].draw(g, 0, 0);
		}
	}

	/**
	 * Wraps 2 back to 0.
	 */
	private int nextIndex(int index) {
		index++;
		if (index >= 3) {
			index = 0;
		}
		return index;
	}

	/**
	 * Wraps 0 back to 2.
	 */
	private int prevIndex(int index) {
		index--;
		if (index < 0) {
			index = 2;
		}
		return index;
	}

	/**
	 * Drops the image references; update calls this just before handing control to the loading
	 * screen.
	 */
	public void dispose() {
		banners = null;
		characters = null;
		arrow = null;
	}

}
