/*
 * Stand-in for Nokia's UI API class com.nokia.mid.ui.DirectUtils, which no package registry serves:
 * hands out a DirectGraphics that wraps a MIDP Graphics.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

public class DirectUtils {

    public static DirectGraphics getDirectGraphics(final Graphics g) {
        return new DirectGraphics() {
            public void setARGBColor(int argb) {
                // MIDP Graphics has no alpha: the colour's low 24 bits are set.
                g.setColor(argb & 0xFFFFFF);
            }
        };
    }
}
