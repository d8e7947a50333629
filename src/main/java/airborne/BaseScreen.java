package airborne;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Shared state for screens, which are driven through init, onKey, onKeyReleased, paint and dispose.
 */
abstract class BaseScreen {

	static byte sharedCounter = 0;

	GameCanvas game;

	Vector items;

	byte state;

	int tick;

	Graphics graphics;

	public BaseScreen() {
	}

	public abstract void init(GameCanvas gamecanvas);

	public abstract void onKey(int i);

	public abstract void onKeyReleased(int i);

	public abstract void dispose();

	public abstract boolean paint();

}
