/*
 * Tests the MIDlet's lifecycle through the GameRun harness: the play counter kept in a record
 * store, the end message shown once it reaches zero, a JAD with no limit, exit from the title, and
 * the canvas being hidden and shown again. Each test begins after GameRun's @Before start has
 * launched the MIDlet with the project JAD. Tests that need another start, such as a zeroed
 * counter or a different JAD, launch a new instance and wait for it by identity.
 */
package airborne;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;

/** GameAppBase's start, play limit and exit, and GameCanvas's pause and resume. */
public class AppTest extends GameRun {

	/**
	 * Name of the record store that holds the counter; the tests read its first record and replace
	 * it.
	 */
	static final String COUNT_STORE = "DIGIRED_EVA_RALLYDX";

	/**
	 * Reads record 1 as a two-byte big-endian count: the high byte is shifted left 8 and the low
	 * byte is masked to 0..255. So {0, 2} gives 2 and {1, -1} gives 511. The store is opened
	 * without create, so a missing store throws instead of giving 0.
	 */
	int playsLeft() throws Exception {
		RecordStore store = RecordStore.openRecordStore(COUNT_STORE, false);
		byte[] raw = store.getRecord(1);
		store.closeRecordStore();
		return (raw[0] << 8) | (raw[1] & 0xff);
	}

	@Test
	public void firstStartStoresOneLessAndAResumeDoesNotCount() throws Exception {
		// The @Before start has already stored 2; a second startApp, as a resume would call it,
		// must neither count again nor replace the canvas.
		assertEquals(2, playsLeft());
		assertSame(game, Display.getDisplay(midlet).getCurrent());
		midlet.startApp();
		assertEquals(2, playsLeft());
		assertSame(game, Display.getDisplay(midlet).getCurrent());
	}

	@Test
	public void aStartWithNoPlaysLeftShowsTheEndMessageWhoseCommandExits() throws Exception {
		// Replaces the counter with two zero bytes, which playsLeft reads as 0.
		RecordStore.deleteRecordStore(COUNT_STORE);
		RecordStore store = RecordStore.openRecordStore(COUNT_STORE, true);
		store.addRecord(new byte[] { 0, 0 }, 0, 2);
		store.closeRecordStore();
		// The running instance is destroyed and initMIDlet starts a fresh one that reads the
		// zeroed counter; waitForMIDlet skips the old instance because it compares identity.
		midlet.notifyDestroyed();
		((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
		GameAppBase next = (GameAppBase) waitForMIDlet(midlet);
		Form form = null;
		// Polls for up to 200 × 10 ms, because the form becomes current only some time after the
		// new MIDlet starts.
		for (int i = 0; i < 200 && form == null; i++) {
			Thread.sleep(10);
			form = (Form) Display.getDisplay(next).getCurrent();
		}
		assertNull(next.screen);
		assertEquals("used up", ((StringItem) form.get(0)).getText());
		// The Form's command is an EXIT command; after it runs, the bridge no longer reports this
		// instance as current.
		next.commandAction(new Command("OK", Command.EXIT, 1), form);
		assertNotSame(next, MIDletBridge.getCurrentMIDlet());
	}

	@Test
	public void withoutALimitNothingIsCounted() throws Exception {
		// A JAD holding only MIDlet-1 and MIDlet-Version, so no limit attribute is present. start
		// launches a second instance in place of the @Before one.
		File jad = File.createTempFile("nolimit", ".jad");
		jad.deleteOnExit();
		FileWriter out = new FileWriter(jad);
		out.write("MIDlet-1: Airborne,,airborne.GameAppBase\nMIDlet-Version: 1.0.0\n");
		out.close();
		start(jad.getPath());
		assertSame(game, Display.getDisplay(midlet).getCurrent());
		// listRecordStores returns null when the suite has no stores, so the no-limit start
		// created no counter.
		assertNull(RecordStore.listRecordStores());
	}

	@Test
	public void exitFromTheTitleStopsTheTimerAndDestroysTheMIDlet() throws Exception {
		switchTo(game.titleScreen);
		game.titleScreen.state = 2;
		// With the title set to state 2, keys -1 and then -6 pick the entry that exits.
		key(-1);
		key(-6);
		// The harness keeps the timer stopped; it is started here so that the exit has a running
		// timer to stop, which the null check on game.timer then proves.
		game.startTimer();
		for (int i = 0; i < 200 && MIDletBridge.getCurrentMIDlet() == midlet; i++) {
			Thread.sleep(10);
		}
		assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
		assertNull(game.timer);
	}

	@Test
	public void comingBackToTheFreeCursorOpensTheInGameMenu() throws Exception {
		playStage(1);
		Display display = Display.getDisplay(midlet);
		// A Form covering the canvas hides it, as an incoming call would; the loop waits until
		// isShown is false before the canvas is shown again.
		display.setCurrent(new Form("call"));
		for (int i = 0; i < 200 && game.isShown(); i++) {
			Thread.sleep(10);
		}
		display.setCurrent(game);
		// Showing the canvas again moves the stage off the free cursor (state 0) into the in-game
		// menu; the loop waits for that change.
		for (int i = 0; i < 200 && stage.state == 0; i++) {
			Thread.sleep(10);
		}
		assertEquals(stage.STATE_GAME_MENU, stage.state);
		assertSame(GameText.menuOptions, stage.messageLines);
		assertTrue(game.isShown());
	}
}
