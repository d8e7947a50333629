package airborne;

import static org.junit.Assert.assertTrue;

import javax.microedition.midlet.MIDlet;

import org.junit.Before;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet in MicroEmulator's headless host, with a fresh in-memory record store and the
 * project's JAD, then drives the GameCanvas frame by frame with its timer stopped.
 */
public abstract class GameRun {

	GameAppBase midlet;

	GameCanvas game;

	StageScreen stage;

	@Before
	public void start() throws Exception {
		start("airborne.jad");
	}

	void start(final String jad) throws Exception {
		final MIDlet previous = MIDletBridge.getCurrentMIDlet();
		new Thread() {
			public void run() {
				Headless.main(new String[] { "--appclassloader", "system", "--rms", "memory",
						"--propertiesjad", jad, "--resizableDevice", "128", "128",
						"airborne.GameAppBase" });
			}
		}.start();
		midlet = (GameAppBase) waitForMIDlet(previous);
		for (int i = 0; i < 3000 && (midlet.screen == null || midlet.screen.timer == null); i++) {
			Thread.sleep(10);
		}
		game = midlet.screen;
		game.stopTimer();
		// A frame asked for before the canvas was shown is let go by showNotify. A cold first start
		// can take seconds to show it.
		for (int i = 0; i < 3000 && (!game.isShown() || game.needsRedraw); i++) {
			Thread.sleep(10);
		}
		stage = game.stageScreen;
	}

	static MIDlet waitForMIDlet(MIDlet previous) throws InterruptedException {
		for (int i = 0; i < 3000; i++) {
			MIDlet m = MIDletBridge.getCurrentMIDlet();
			if (m instanceof GameAppBase && m != previous) {
				return m;
			}
			Thread.sleep(10);
		}
		throw new AssertionError("the MIDlet did not start");
	}

	void frames(int n) {
		for (int i = 0; i < n; i++) {
			game.finish();
		}
	}

	/** Runs frames until the screen is current, as the loader hands it on. */
	void until(BaseScreen screen) {
		for (int i = 0; i < 500 && game.currentScreen != screen; i++) {
			game.finish();
		}
		assertTrue("reached " + screen, game.currentScreen == screen);
	}

	void switchTo(BaseScreen screen) {
		for (int i = 0; i < 20 && game.currentScreen == game.loadingScreen; i++) {
			game.finish();
		}
		game.loadingScreen.switchTo(game.currentScreen, screen);
		until(screen);
	}

	void key(int code) {
		game.keyPressed(code);
		game.keyReleased(code);
	}

	/** A direction held across one frame moves the cursor one tile. */
	void hold(int code) {
		game.keyPressed(code);
		game.finish();
		game.keyReleased(code);
	}

	/** Loads a stage as a new game does and leaves it on the player's free cursor. */
	void playStage(int index) {
		new GameText().initTutorial();
		stage.stageIndex = index;
		stage.resumed = false;
		switchTo(stage);
		stage.phase = -1;
		stage.state = 0;
	}

	/** Puts the cursor on a tile; the next frame reads it. */
	void cursor(int x, int y) {
		stage.mapX = (short) (x * 20);
		stage.mapY = (short) (y * 20);
		frames(1);
	}

	/** Stands a unit on a tile, as the end of a move leaves it. */
	void place(int unit, int x, int y) {
		Stage u = stage.units[unit];
		stage.tiles[u.rows][u.cols].owner = -1;
		u.cols = (short) x;
		u.rows = (short) y;
		u.x = (short) (x * 20);
		u.y = (short) (y * 20);
		stage.tiles[y][x].owner = (byte) unit;
	}

	/** Runs frames until the stage reaches the state. */
	void untilState(int state) {
		for (int i = 0; i < 500 && stage.state != state; i++) {
			game.finish();
		}
		assertTrue("reached state " + state + ", is " + stage.state, stage.state == state);
	}

	/** Save from the in-game menu on the free cursor. */
	void openSave() {
		key(-7);
		key(-6);
		until(game.saveMenu);
	}

	/** Load from the title's menu. */
	void openLoad() {
		switchTo(game.titleScreen);
		game.titleScreen.state = 2;
		key(-2);
		key(-6);
		until(game.saveMenu);
	}

	int unitAt(int x, int y) {
		return stage.tiles[y][x].owner;
	}
}
