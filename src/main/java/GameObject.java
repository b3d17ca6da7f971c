/*
 * Base for every object in play: each new object queues itself with the shared game screen.
 */
import javax.microedition.lcdui.Graphics;

public class GameObject {
	public static GameScreen game;
	
	public boolean alive = true;
	
	public GameObject() {
		game.queueObject(this);
	}
	
	public void update() {};
	public void render(Graphics g, int ox, int oy) {};
	
	public void destroy() {}
}
