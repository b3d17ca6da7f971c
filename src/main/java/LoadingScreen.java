/*
 * Shows a loading message centered on a white field. On its first update it builds the chosen next
 * screen, disposes itself and hands the new scene to the controller.
 */
import javax.microedition.lcdui.Graphics;

public class LoadingScreen extends BaseScreen {
	public byte nextId;
	
	public LoadingScreen(byte screenId) throws Exception {
		this.nextId = screenId;
	}

	/**
	 * nextId 0 goes to the game, 1 to the story intro, and anything else to the character select.
	 */
	public void update() throws Exception {
		BaseScreen next;
		if (nextId == 0) {
			next = new GameScreen((byte) 0);
		} else if (nextId == 1) {
			next = new StoryScreen((byte) 0);
		} else {
			next = new CharacterScreen();
		}
		dispose();
		controller.setScene(next);
	}
	
	public void paint(Graphics g) {
		g.setFont(GameCanvas.font);
		// Clip and fill cover the whole 144-pixel height so nothing of the previous scene remains;
		// x 88 centers the text on the 176-pixel width.
		g.setClip(0, 0, controller.screenWidth, 144);
		
		g.setColor(0xFFFFFF);
		g.fillRect(0, 0, controller.screenWidth, 144);
		
		g.setColor(0x000000);
		g.drawString(Strings.get(44), 88, 
				(144 - GameCanvas.font.getHeight()) / 2, Graphics.HCENTER | Graphics.TOP);
	}
	
	public void dispose() {
	}
}
