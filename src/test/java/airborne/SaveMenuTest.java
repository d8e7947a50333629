/*
 * Tests the save slots end to end. A stage is saved from the in-game menu, and the result is
 * checked both in SaveMenu's fields and in the record stores. A save is then loaded back from the
 * title and compared with the board it was taken from. The helpers count a store's records and
 * render a whole stage as one string, so that two boards compare with a single assertEquals.
 */
package airborne;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** The four save slots, written from the in-game menu and read back from the title. */
public class SaveMenuTest extends GameRun {

	/**
	 * Opened without create, so a store that was never written throws instead of counting 0.
	 */
	int records(String name) throws Exception {
		RecordStore store = RecordStore.openRecordStore(name, false);
		int n = store.getNumRecords();
		store.closeRecordStore();
		return n;
	}

	/**
	 * Builds one string from the stage index, every tile's kind/owner, and each unit's type,
	 * position, hp, attack, speed, status and reach length. Equal strings mean a load restored all
	 * of these.
	 */
	String board() {
		String s = stage.stageIndex + "|";
		for (int y = 0; y < stage.tiles.length; y++) {
			for (int x = 0; x < stage.tiles[y].length; x++) {
				s += stage.tiles[y][x].kind + "/" + stage.tiles[y][x].owner + " ";
			}
		}
		for (int i = 0; i < stage.units.length; i++) {
			Stage u = stage.units[i];
			s += "|" + u.unitType + " " + u.cols + "," + u.rows + " " + u.currentHp + "/" + u.maxHp
					+ " " + u.attack + " " + u.speed + " " + u.status + " " + u.reachX.length;
		}
		return s;
	}

	@Test
	public void anEmptySlotIsWrittenAtOnceAUsedOneAsksAndCancelReturns() throws Exception {
		SaveMenu menu = game.saveMenu;
		playStage(1);
		openSave();
		key(-6);
		until(stage);
		assertTrue(stage.resumed);
		assertEquals(0, stage.state);
		// The slot keeps 1, the index the save was taken at, while the stage comes back with its
		// index at 2.
		assertEquals(2, stage.stageIndex);
		assertEquals(1, menu.slotValues[0]);
		assertEquals(GameText.missionTitles[1], menu.slotNames[0]);
		assertEquals(1, records("101"));
		assertEquals(4, records("101data"));
		openSave();
		key(-6);
		// Slot 0 is now used, so picking it asks before writing. While the dialog is open, -2
		// leaves the selection at 0, and -7 closes the dialog.
		assertTrue(menu.dialogOpen);
		assertSame(menu.overwriteMessages, menu.dialogLines);
		key(-2);
		assertEquals(0, menu.selected);
		key(-7);
		assertFalse(menu.dialogOpen);
		key(-1);
		// -1 from slot 0 wraps to slot 3, and -2 wraps back to slot 0, where the two -6 presses
		// open the dialog and confirm the overwrite.
		assertEquals(3, menu.selected);
		key(-2);
		key(-6);
		key(-6);
		until(stage);
		openSave();
		// Backing out of the save menu with -7 returns to the stage unchanged.
		key(-7);
		until(stage);
		assertEquals(0, stage.state);
		assertEquals(2, stage.stageIndex);
	}

	@Test
	public void loadFromTheTitleRestoresTheSavedStageBoardUnitsAndHp() {
		SaveMenu menu = game.saveMenu;
		playStage(2);
		// Unit 0 is moved with 40 hp and unit 3's status is changed, so the save differs from a
		// fresh stage; playStage(4) then replaces the board, and the load has to restore all of
		// it.
		place(0, 4, 4);
		stage.units[0].currentHp = 40;
		stage.units[3].status = 5;
		openSave();
		key(-6);
		until(stage);
		String saved = board();
		playStage(4);
		openLoad();
		key(-2);
		key(-6);
		assertTrue(menu.dialogOpen);
		// Slot 1 was never written, so picking it shows the empty message; -2 closes that message
		// and the selection stays on slot 1.
		assertSame(menu.emptyMessages, menu.dialogLines);
		key(-2);
		assertFalse(menu.dialogOpen);
		assertEquals(1, menu.selected);
		key(-1);
		key(-6);
		until(stage);
		assertEquals(saved, board());
		assertEquals(0, stage.state);
	}
}
