/*
 * Base for screens: subclasses implement update and paint; show, hide and dispose default to
 * nothing.
 */
import javax.microedition.lcdui.Graphics;

public abstract class BaseScreen
{
	public static GameCanvas controller;

	public abstract void update() throws Exception;
	public abstract void paint(Graphics g);
	public void show() {};
	public void hide() {};
	
	public void dispose() {};
}
