/*
 * Stand-in for Nokia's UI API interface com.nokia.mid.ui.DirectGraphics, which no package
 * registry serves: the one member the game calls.
 */
package com.nokia.mid.ui;

public interface DirectGraphics {

    void setARGBColor(int argb);
}
