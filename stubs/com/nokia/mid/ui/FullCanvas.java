/*
 * Stand-in for the Nokia UI API's FullCanvas, which no package registry serves.
 * It only puts the canvas in full-screen mode; GameCanvas uses nothing but Canvas's own members.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {

	protected FullCanvas() {
		setFullScreenMode(true);
	}
}
