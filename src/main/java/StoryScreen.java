/*
 * Runs the intro (mode 0) and ending (mode 1) story screens. It loads a resource pack and images,
 * wraps a text string into lines that fit the width less 8, and shows four lines at a time below a
 * 75-pixel picture area. Each update advances blink and bounce timers in 50 ms steps, scrolls the
 * ending background and reads keys to page the text or leave. Leaving disposes the images and sets
 * the next scene; otherwise it repaints and waits for the paint to finish.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class StoryScreen extends BaseScreen {
	public int lineSpacing;
	public int marginTop;
	
	public ImageFrame background;
	public ImageFrame storyImage;
	public ImageFrame helpImage;
	public Sprite professor;
	public Sprite pressKey;
	public int blinkFrame = 0;
	/** 0 = intro, 1 = end; */
	public byte mode;
	public int textStartY;
	public int firstLine = 0;

	public int bounce = 0;
	
	public int scrollX = 0;
	
	public String[] lines;
	public Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	public long tick = 0;
	
	public StoryScreen(byte mode) throws Exception {
		this.mode = mode;
		
		GameCanvas.loadPack("/res2.pak");
		background = new ImageFrame("city_bg.png");
		
		if (mode == 0) {
			helpImage = new ImageFrame("help.png");
			pressKey = new Sprite("presskey");
			professor = new Sprite("professorx");
			storyImage = new ImageFrame("story.png");
			String text = Strings.get(20);
			// The 8 pixels spared give a 4-pixel margin on each side, matching the x of 4 used
			// when drawing.
			lines = wrapText(text, controller.screenWidth - 8, font);
		} else if (mode == 1) {
			storyImage = new ImageFrame("end.png");
			pressKey = new Sprite("presskey");
			String text = Strings.get(21);
			lines = wrapText(text, controller.screenWidth - 8, font);
		}
		
		// four lines of text in the lower area
		int height = 75 - 6;
		// Example: with a 12-pixel font the 69-pixel area gives spacing (69 - 48) / 5 = 4, text
		// height 16 * 4 - 4 = 60, top margin 4 and a first line at y 79.
		lineSpacing = (height - font.getHeight() * 4 ) / 5;
		int textHeight = (font.getHeight() + lineSpacing) * 4 - lineSpacing;
		marginTop = (height - textHeight) / 2;
		textStartY = 75 + marginTop;
	}
	
	public void update() throws Exception {
		// tick grows by 50 per update, so tick % 200 is zero on every 4th update and tick % 400 on
		// every 8th.
		tick += 50;
		if (tick % 200 == 0) {
			pressKey.nextFrame();
		}
		if (mode == 0) {
			if (tick % 200 == 0) {
				professor.nextFrame();
				blinkFrame = (blinkFrame + 1) % 2;
			}
		} else if (mode == 1) {
			if (tick % 400 == 0) {
				
				if (bounce == 0) {
					bounce = 1;
				} else {
					bounce = 0;
				}
			}
		}
		
		if (mode == 1) {
			scrollX -= 1;
			// Wrapping after exactly one tile width keeps the tiled background seamless.
			if (scrollX <= -background.width) {
				scrollX = 0;
			}
		}
		
		boolean goNext = false;
		
		if (controller.isKeyHeld(16) 
				|| controller.isKeyHeld(256)
				|| controller.isKeyHeld(512)) {
			// Confirm keys page forward four lines and leave once the text is used up. Clearing
			// keyState makes one press page only once, while key 32 leaves at once.
			firstLine += 4;
			if (firstLine >= lines.length) {
				goNext = true;
			}
			controller.keyState = 0;
		} else if (controller.isKeyHeld(32)) {
			goNext = true;
		}
		
		if (goNext) {
			dispose();
			// The intro leads through LoadingScreen with id 2, on to the character select. The
			// ending starts GameScreen with id 3.
			if (mode == 0) {
				controller.setScene(new LoadingScreen((byte) 2));
			} else {
				controller.setScene(new GameScreen((byte) 3));
			}
		} else {
			controller.repaint();
			controller.serviceRepaints();
		}
	}
	
	public void paint(Graphics g) {
		// upper area
		g.setColor(0xDD99CC);
		g.fillRect(0, 0, controller.screenWidth, 75);
		
		g.setColor(0x000000);
		g.fillRect(0, 75, controller.screenWidth, 144 - 75);
		
		g.setClip(0, 0, controller.screenWidth, 75);
		
		// Enough tiles to span 176 pixels even when shifted left by up to one tile width. Example:
		// width 64 gives 176 / 64 + 1 = 3, plus 1 for the remainder 48, so 4 tiles reach 193
		// pixels at the worst offset.
		int numReps = 176 / background.width + 1;
		if (176 % background.width != 0) {
			numReps += 1;
		}
		int width = background.width, height = background.height;
		
		for (int i = 0; i < numReps; ++i) {
			background.draw(g, i * width + scrollX, 75 - height);
		}
		// bounce lowers the picture by one pixel on alternate ticks of the ending.
		storyImage.draw(g, (176 - storyImage.width) / 2, 75 - storyImage.height + bounce);
		if (professor != null) {
			professor.draw(g, 150, 21);
		}
		if (helpImage != null) {
			helpImage.draw(g, 144, 7 + blinkFrame);
		}
		g.setClip(0, 0, controller.screenWidth, 144);
		
		g.setColor(0xFFFFFF);
		g.setFont(font);
		int lineHeight = font.getHeight();
		// The last page may hold fewer than four lines.
		for(int i = firstLine, len = Math.min(firstLine + 4, lines.length);
			i < len; ++i) {
			g.drawString(lines[i], 4, textStartY 
					+ (i - firstLine) * (lineHeight + lineSpacing), Graphics.LEFT | Graphics.TOP);
		}
		
		if (pressKey != null) {
			pressKey.draw(g, controller.screenWidth - pressKey.getWidth() - 2, 
					144 - pressKey.getHeight() - 2);
		}
	}
	
	/** Index of the next possible line break */
	private static int nextBreak(final String str, int index) {
		// A wide character may break right after itself.
		if (isWideChar(str.charAt(index))) return index + 1;
		int spaceIndex;
		while ((spaceIndex = str.indexOf(' ', index)) == 0) {
			index++;
		}
		
		// A break falls just past the next space, so the trailing space belongs to the segment, or
		// at the string end. A wide character inside the word ends the segment just before it.
		int endIndex = spaceIndex;
		if (spaceIndex == -1) {
			endIndex = str.length();
		} else {
			endIndex++;
		}
		
		for (int i = index + 1; i < endIndex; ++i) {
			if (isWideChar(str.charAt(i))) {
				return i;
			}
		}

		return endIndex;
	}
	
	private static boolean isWideChar(int ch) {
		  // Ranges from the CJK radicals up to Hangul syllables, CJK compatibility ideographs and
		  // full-width forms.
		  if ( (ch >= 0x2e80 && ch < 0xac00) ||
				  (ch >= 0xf900 && ch < 0xfb00) ||
				  (ch >= 0xff00 && ch < 0xffe0) ) return true;       
		  return false;   
	} 
	
	public static String[] wrapText(String str, int lineWidth, Font font) {
	    int startIndex = 0;

	    int len = str.length();

	    String subBuff = null;

	    Vector lineVector = new Vector();
	    // Each outer pass emits one line. The inner loop extends it break by break until it is too
	    // wide, reaches a newline or reaches the end.
	    do {
	        // reset end index
	        int endIndex = startIndex;
	        int nlIndex = str.indexOf('\n', endIndex);

	        do {
	            String prevBuff = subBuff;
	            int prevEndIndex = endIndex;
	            endIndex = nextBreak(str, endIndex);
	        
	            // stop at a new line
	            if ((nlIndex > -1) && (nlIndex < endIndex)) {
	                endIndex = nlIndex;
	            }

	            // first word (and char) in line longer than the line:
	            // break the word char by char
	            subBuff = str.substring(startIndex, endIndex).trim();
	            if(font.stringWidth(subBuff) > lineWidth) {
	                // A first segment that alone is too wide is cut to its longest prefix that
	                // fits.
	                if(prevEndIndex == startIndex) {
	                    for(int j = subBuff.length() - 1; j > 0; j--) {
	                        String charBuff = subBuff.substring(0, j);
	                        if(font.stringWidth(charBuff) <= lineWidth) {
	                            endIndex = prevEndIndex + j;
	                            subBuff = charBuff;
	                            break;
	                        }
	                    }
	                } else {
	                    // Otherwise the line falls back to the last segment that fit, and the next
	                    // line starts at that break.
	                    subBuff = prevBuff;
	                    endIndex = prevEndIndex;
	                }
	                break;
	            // the line ends at the new line char, skip it
	            } else if(endIndex == nlIndex) {
	                // Stepping past the newline makes the next line start after it.
	                endIndex++;
	                break;
	            }
	        }
	        while (endIndex < len);

	        lineVector.addElement(subBuff);
	        startIndex = endIndex;
	    }
	    while (startIndex < len);

	    String[] newStr = new String[lineVector.size()];
	    lineVector.copyInto(newStr);

	    return newStr;
	}
	
	public void dispose() {
		// Dropping the references lets the images and text be reclaimed once the next scene is
		// set.
		background = null;
		storyImage = null;
		helpImage = null;
		professor = null;
		pressKey = null;
		lines = null;
	}
}
