/*
 * Tests StageScreen's turn-based play on the stage files. Keys and frames go through the GameRun
 * harness, and place, kill and hit set the board directly to reach a case in few steps. The tests
 * check tile owner and target, unit hp and status, and the states the stage moves through: free
 * cursor 0, unit action, move, command menu, select, attack, enemy turn, slide-in and scrolling
 * text. In these tests -6 confirms and -7 backs out.
 */
package airborne;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

/**
 * StageScreen on the stage files: the tutorial, the opening, the player's and the enemy's turns,
 * winning and losing, the in-game menu and the cheat keys.
 */
public class StageTest extends GameRun {

	/**
	 * Keys 3, 7, 3, 3 arm the cheat, and the last key picks it. The tests show that 1 wins the
	 * stage, 3 loses it, 7 spares the player's units and 9 spares the enemy's.
	 */
	void cheat(char last) {
		key('3');
		key('7');
		key('3');
		key('3');
		key(last);
	}

	/** Picks the unit on a tile, moves it to another and opens the command menu. */
	void moveTo(int fromX, int fromY, int toX, int toY) {
		// With the same tile as both start and end, the unit stays where it is but still reaches
		// the command menu, which several tests rely on.
		cursor(fromX, fromY);
		key(-6);
		cursor(toX, toY);
		key(-6);
		untilState(stage.STATE_MENU);
	}

	void kill(int unit) {
		// Status 4 and a freed tile are what a fatal hit leaves, as the attack test asserts.
		stage.units[unit].status = 4;
		stage.tiles[stage.units[unit].rows][stage.units[unit].cols].owner = -1;
	}

	@Test
	public void newGameWalksTheTutorialThroughAMoveAndAnAttack() {
		switchTo(game.titleScreen);
		game.titleScreen.state = 2;
		key(-6);
		until(stage);
		// A new game opens an 8 × 8 board with 4 units, player unit 0 at (1,2) and enemy unit 1 at
		// (5,2).
		assertEquals(8, stage.tiles.length);
		assertEquals(8, stage.tiles[0].length);
		assertEquals(4, stage.units.length);
		assertEquals(0, unitAt(1, 2));
		assertEquals(1, unitAt(5, 2));
		assertEquals(27, stage.tiles[3][3].kind);
		assertEquals(stage.STATE_TUTORIAL, stage.state);
		assertSame(GameText.tutorialLines[0], stage.messageLines);
		key(-6);
		assertEquals(1, stage.phase);
		assertEquals(stage.STATE_SCROLL_TEXT, stage.state);
		// Skips the scroll by forcing the slide-in with the dialog already at offset 128.
		stage.state = stage.STATE_SLIDE_IN;
		stage.dialogOffset = 128;
		untilState(stage.STATE_TUTORIAL);
		assertSame(GameText.tutorialLines[1], stage.messageLines);
		key(-6);
		cursor(1, 2);
		key(-6);
		assertSame(GameText.tutorialLines[2], stage.messageLines);
		key(-6);
		key(-6);
		// Two presses of -6 pass the text and pick the unit; the next -6 at (4,2) makes the move,
		// and the stage stops at the next tutorial line.
		assertEquals(stage.STATE_UNIT_ACTION, stage.state);
		cursor(4, 2);
		key(-6);
		untilState(stage.STATE_TUTORIAL);
		assertEquals(0, unitAt(4, 2));
		assertSame(GameText.tutorialLines[4], stage.messageLines);
		key(-6);
		key(-6);
		key(-6);
		key(-6);
		assertEquals(stage.STATE_MENU, stage.state);
		key(-6);
		assertSame(GameText.tutorialLines[8], stage.messageLines);
		key(-6);
		key(-6);
		assertEquals(stage.STATE_SELECT, stage.state);
		cursor(5, 2);
		key(-6);
		untilState(stage.STATE_TUTORIAL);
		assertSame(GameText.tutorialLines[10], stage.messageLines);
		// The attack from (4,2) leaves unit 1 at 20 hp, after which the tutorial hands over to the
		// free cursor.
		assertEquals(20, stage.units[1].currentHp);
		key(-6);
		assertEquals(0, stage.state);
	}

	@Test
	public void declinedTutorialGoesStraightToTheBriefing() {
		new GameText().initTutorial();
		stage.stageIndex = 0;
		stage.resumed = false;
		switchTo(stage);
		// -7 at the tutorial prompt skips it: phase -1 and straight to the scrolling briefing.
		key(-7);
		assertEquals(-1, stage.phase);
		assertEquals(stage.STATE_SCROLL_TEXT, stage.state);
	}

	@Test
	public void stageOpensWithBriefingMissionTitleLinksAndBanner() {
		new GameText().initTutorial();
		stage.stageIndex = 3;
		stage.resumed = false;
		switchTo(stage);
		assertEquals(stage.STATE_SCROLL_TEXT, stage.state);
		assertNull(GameText.tutorialLines);
		// Ten frames and a -6 per round until the text stops scrolling; a textStart above 0 shows
		// that it paged.
		for (int i = 0; i < 50 && stage.state == stage.STATE_SCROLL_TEXT; i++) {
			frames(10);
			key(-6);
		}
		assertEquals(stage.STATE_TEXT_HOLD, stage.state);
		assertTrue("more than one page", stage.textStart > 0);
		assertEquals(GameText.missionTitles[3], stage.messageLines[0]);
		assertEquals(GameText.victoryText, stage.messageLines[1]);
		key(-6);
		String visited = "";
		// Records the selected unit each time linkIndex passes the count recorded so far. Each
		// entry such as "3," adds two characters, so length / 2 is that count while unit numbers
		// are single digits.
		for (int i = 0; i < 100 && stage.state == stage.STATE_STEP_PATH; i++) {
			frames(1);
			if (stage.linkIndex > visited.length() / 2) {
				visited += stage.selectedUnit + ",";
			}
		}
		String links = "";
		for (int i = 0; i < stage.stageLinks.length; i++) {
			links += unitAt(stage.stageLinks[i][0], stage.stageLinks[i][1]) + ",";
		}
		assertEquals(links, visited);
		assertEquals(stage.STATE_SLIDE_IN, stage.state);
		untilState(0);
		// After the banner the player's side, turn 0, is to move.
		assertEquals(0, stage.currentTurn);
	}

	@Test
	public void cursorKeysAndTheKeypadMoveTheCursorAndScrollTheView() {
		playStage(5);
		cursor(0, 0);
		// A hold moves one tile, 20 px: -4 and '6' go right and -2 and '8' go down, giving 40,40.
		// Then '4' goes left and -1 and '2' go up, giving 20,0.
		hold(-4);
		hold('6');
		hold(-2);
		hold('8');
		assertEquals(40, stage.mapX);
		assertEquals(40, stage.mapY);
		hold('4');
		hold(-1);
		hold('2');
		assertEquals(20, stage.mapX);
		assertEquals(0, stage.mapY);
		for (int i = 0; i < 5; i++) {
			hold(-4);
		}
		// Five more steps right reach x 120 and scroll the view; two idle frames leave the cursor
		// there, so each held frame moves it once.
		assertEquals(120, stage.mapX);
		assertTrue(stage.viewLeft > 0);
		frames(2);
		assertEquals(120, stage.mapX);
	}

	@Test
	public void playerPicksAUnitMovesItAndAttacksForItsRange() {
		playStage(0);
		cursor(1, 2);
		key(-6);
		assertEquals(stage.STATE_UNIT_ACTION, stage.state);
		// target holds the movement left on arriving: 0 at (4,2) means the tile is just in reach.
		assertEquals(0, stage.tiles[2][4].target);
		cursor(4, 2);
		key(-6);
		assertEquals(stage.STATE_MOVE, stage.state);
		untilState(stage.STATE_MENU);
		assertEquals(0, unitAt(4, 2));
		assertEquals(-1, unitAt(1, 2));
		key(-6);
		assertEquals(stage.STATE_SELECT, stage.state);
		cursor(5, 2);
		key(-6);
		untilState(0);
		// Unit 1 starts at 40 hp. The attacker is marked 5 (done), and the selection moves on to
		// unit 2.
		assertEquals(40 - stage.units[0].attack, stage.units[1].currentHp);
		assertEquals(5, stage.units[0].status);
		assertEquals(2, stage.selectedUnit);
	}

	@Test
	public void reachCostsTwoInForestAndStopsAtWater() {
		playStage(0);
		cursor(1, 5);
		key(-6);
		// From the unit's 3 points, a step up leaves 2, a step right into forest costs 2 and
		// leaves 1, and the next plain leaves 0. Water below and tiles beyond reach stay at -1.
		assertEquals(3, stage.tiles[5][1].target);
		assertEquals(2, stage.tiles[4][1].target);
		assertEquals(1, stage.tiles[5][2].target);
		assertEquals(0, stage.tiles[5][3].target);
		assertEquals(-1, stage.tiles[6][1].target);
		assertEquals(-1, stage.tiles[5][4].target);
		cursor(1, 6);
		// Picking water keeps the unit-action state; -7 returns to the free cursor and resets the
		// targets to -1.
		key(-6);
		assertEquals(stage.STATE_UNIT_ACTION, stage.state);
		key(-7);
		assertEquals(0, stage.state);
		assertEquals(-1, stage.tiles[5][2].target);
		// The forest below is spread from before the plain beside it; the plain route still counts.
		place(2, 3, 5);
		cursor(3, 5);
		key(-6);
		// From (3,5), (4,6) keeps 1 point and (5,6) keeps 0, and the unit can move there.
		assertEquals(1, stage.tiles[6][4].target);
		assertEquals(0, stage.tiles[6][5].target);
		cursor(5, 6);
		key(-6);
		untilState(stage.STATE_MENU);
		assertEquals(2, unitAt(5, 6));
	}

	@Test
	public void theMoveFollowsTheTracedPathBackToTheUnit() {
		playStage(0);
		cursor(1, 5);
		key(-6);
		cursor(2, 3);
		key(-6);
		Vector path = (Vector) stage.pathTiles.clone();
		// pathTiles runs from the destination back to the unit's own tile, and each step is one
		// tile from the next.
		assertSame(stage.tiles[3][2], path.firstElement());
		assertSame(stage.tiles[5][1], path.lastElement());
		String expected = "";
		// The expected walk reads the path backwards, skipping the start tile, so it lists tiles
		// from the unit's side to the destination.
		for (int i = path.size() - 2; i >= 0; i--) {
			Slot step = (Slot) path.elementAt(i);
			Slot next = (Slot) path.elementAt(i + 1);
			assertEquals(1, Math.abs(step.col - next.col) + Math.abs(step.row - next.row));
			expected += step.col + ":" + step.row + " ";
		}
		assertTrue(path.size() > 3);
		String walked = "";
		Stage unit = stage.units[2];
		int x = unit.cols;
		int y = unit.rows;
		for (int i = 0; i < 100 && stage.state == stage.STATE_MOVE; i++) {
			frames(1);
			if (unit.cols != x || unit.rows != y) {
				x = unit.cols;
				y = unit.rows;
				walked += x + ":" + y + " ";
			}
		}
		assertEquals(expected, walked);
		assertEquals(stage.STATE_MENU, stage.state);
	}

	@Test
	public void attackKillsAtZeroHpAndRefusesEnemyPicksAndTeammates() {
		playStage(0);
		cursor(5, 2);
		key(-6);
		// Picking enemy unit 1 shows the enemy-control message for a while, then returns to the
		// free cursor.
		assertEquals(stage.STATE_MESSAGE, stage.state);
		assertSame(GameText.enemyControlMessages, stage.messageLines);
		frames(25);
		assertEquals(0, stage.state);
		place(0, 4, 2);
		place(2, 4, 1);
		stage.units[1].currentHp = 20;
		moveTo(4, 2, 4, 2);
		key(-6);
		// The teammate at (4,1) is no target. Confirming on it, or on the empty (3,2), stays in
		// select and hurts no one.
		assertEquals(-1, stage.tiles[1][4].target);
		cursor(4, 1);
		key(-6);
		cursor(3, 2);
		key(-6);
		assertEquals(stage.STATE_SELECT, stage.state);
		assertEquals(60, stage.units[2].currentHp);
		cursor(5, 2);
		key(-6);
		untilState(0);
		// 20 hp minus this attack reaches 0, so the unit dies and its tile is freed.
		assertEquals(0, stage.units[1].currentHp);
		assertEquals(4, stage.units[1].status);
		assertEquals(-1, unitAt(5, 2));
	}

	@Test
	public void backUndoesTheMoveRestHealsUpToMaxAndAtFullHpEndsTheUnit() {
		playStage(0);
		moveTo(1, 2, 2, 2);
		// -1 twice then -6 in the command menu undoes the move, putting unit 0 back on (1,2).
		key(-1);
		key(-1);
		key(-6);
		assertEquals(0, stage.state);
		assertEquals(0, unitAt(1, 2));
		assertEquals(-1, unitAt(2, 2));
		stage.units[0].currentHp = 55;
		moveTo(1, 2, 1, 2);
		key(-2);
		key(-6);
		// Rest from 55 hp stops at the 60 maximum and ends the unit.
		assertEquals(60, stage.units[0].currentHp);
		untilState(0);
		assertEquals(5, stage.units[0].status);
		moveTo(1, 5, 1, 5);
		key(-2);
		key(-6);
		// Resting at full hp still ends the unit; with units 0 and 2 both done, the turn passes to
		// side 1.
		assertEquals(60, stage.units[2].currentHp);
		assertEquals(1, stage.currentTurn);
		assertEquals(stage.STATE_SLIDE_IN, stage.state);
	}

	@Test
	public void endTurnLetsEachEnemyHitTheWeakestReachableUnitOrHeal() {
		playStage(0);
		place(0, 3, 2);
		place(2, 5, 0);
		stage.units[2].currentHp = 40;
		stage.units[3].currentHp = 20;
		moveTo(3, 2, 3, 2);
		// -1 then -6 in the command menu ends the player's turn.
		key(-1);
		key(-6);
		assertEquals(1, stage.currentTurn);
		untilState(stage.STATE_ENEMY_TURN);
		untilState(0);
		// Unit 2, at 40 hp, is weaker than unit 0 at 60, so enemy unit 1 moves beside it to (5,1)
		// and hits it down to 20. Enemy unit 3, at 20 hp, heals to 30.
		assertEquals(20, stage.units[2].currentHp);
		assertEquals(60, stage.units[0].currentHp);
		assertEquals(1, unitAt(5, 1));
		assertEquals(30, stage.units[3].currentHp);
		assertEquals(0, stage.currentTurn);
	}

	@Test
	public void winningTheTutorialStagePlaysItsTextThenTheIntro() {
		playStage(0);
		// Unit 3 is removed and unit 1 is left at 20 hp, so one hit wins the tutorial stage.
		kill(3);
		place(0, 4, 2);
		stage.units[1].currentHp = 20;
		moveTo(4, 2, 4, 2);
		key(-6);
		cursor(5, 2);
		key(-6);
		untilState(stage.STATE_SLIDE_IN);
		assertEquals(StageScreen.TEAM_ENEMY, stage.currentTurn);
		untilState(stage.STATE_SCROLL_TEXT);
		// The victory text is briefings[6], spread into messageChars one character each.
		assertEquals(GameText.briefings[6].length(), stage.messageChars.length);
		for (int i = 0; i < 50 && game.currentScreen == stage; i++) {
			frames(10);
			key(-6);
		}
		until(game.introScreen);
		assertEquals(IntroScreen.MODE_START, game.introScreen.state);
	}

	@Test
	public void winningAStageLoadsTheNextAndWinningTheLastPlaysTheEnding() {
		playStage(2);
		cheat('1');
		untilState(stage.STATE_SCROLL_TEXT);
		// Cheat 1 on stage 2 wins, and the next briefing scrolls with index 4 on a 12-row board.
		assertEquals(4, stage.stageIndex);
		assertEquals(12, stage.tiles.length);
		playStage(5);
		cheat('1');
		until(game.introScreen);
		// On stage 5 a win goes to the intro in ending mode.
		assertEquals(IntroScreen.MODE_ENDING, game.introScreen.state);
	}

	@Test
	public void losingAsksToPlayAgainWhichReloadsTheStageAlsoAfterALoad() {
		playStage(0);
		openSave();
		key(-6);
		until(stage);
		// A later start: no new game has built the tutorial text before the load.
		GameText.tutorialLines = null;
		openLoad();
		key(-6);
		until(stage);
		assertTrue(stage.resumed);
		stage.units[1].currentHp = 20;
		kill(0);
		kill(2);
		stage.currentTurn = 1;
		stage.state = stage.STATE_ENEMY_TURN;
		// With both player units dead, the enemy turn ends in the play-again prompt and hands the
		// turn back.
		untilState(stage.STATE_CONFIRM);
		assertEquals(StageScreen.TEAM_ALLY, stage.currentTurn);
		assertSame(GameText.confirmOptions, stage.messageLines);
		key(-6);
		assertEquals(stage.STATE_TUTORIAL, stage.state);
		// -6 reloads the stage from the start: index 1, tutorial state, unit 0 back at (1,2) with
		// status 0 and unit 1 at 40 hp.
		assertEquals(1, stage.stageIndex);
		assertEquals(0, stage.currentTurn);
		assertEquals(0, unitAt(1, 2));
		assertEquals(0, stage.units[0].status);
		assertEquals(40, stage.units[1].currentHp);
		stage.state = 0;
		cheat('3');
		untilState(stage.STATE_CONFIRM);
		// Losing again through cheat 3, then -7 at the prompt, goes to the title.
		key(-7);
		until(game.titleScreen);
	}

	@Test
	public void inGameMenuSavesQuitsAndGoesBack() {
		playStage(1);
		key(-7);
		assertEquals(stage.STATE_GAME_MENU, stage.state);
		key(-1);
		// -7 opens the menu; -1 wraps to entry 2, and -6 there returns to the free cursor.
		assertEquals(2, stage.menuIndex);
		key(-6);
		assertEquals(0, stage.state);
		key(-7);
		key(-6);
		until(game.saveMenu);
		// Entry 0 opens the save menu in MODE_MAIN; the stage index is 1 there and 2 once back.
		assertEquals(SaveMenu.MODE_MAIN, game.saveMenu.state);
		assertEquals(1, stage.stageIndex);
		key(-7);
		until(stage);
		assertEquals(2, stage.stageIndex);
		assertEquals(0, stage.state);
		key(-7);
		// Entry 1, reached with -2, quits to the title.
		key(-2);
		key(-6);
		until(game.titleScreen);
	}

	@Test
	public void cheatKeysArmOnlyInOrderAndSevenOrNineSparesOneSide() {
		playStage(1);
		key('3');
		key('7');
		key('9');
		key('3');
		key('3');
		key('1');
		// 3, 7, 9, 3, 3, 1 is out of order, so nothing arms and the stage does not end.
		assertEquals(0, stage.state);
		cheat('7');
		assertEquals(0, stage.state);
		hit(1, 0);
		hit(0, 1);
		// After cheat 7, unit 1's hit leaves unit 0 at 60 while unit 0's hit takes unit 1 from 40
		// to 20.
		assertEquals(60, stage.units[0].currentHp);
		assertEquals(20, stage.units[1].currentHp);
		cheat('9');
		hit(0, 1);
		hit(1, 0);
		assertEquals(20, stage.units[1].currentHp);
		// Cheat 9 swaps this: unit 1 keeps 20, and unit 0 now drops to 40.
		assertEquals(40, stage.units[0].currentHp);
		cheat('1');
		// Cheat 1 ends the player's side and starts the slide-in.
		assertEquals(StageScreen.TEAM_ENEMY, stage.currentTurn);
		assertEquals(stage.STATE_SLIDE_IN, stage.state);
	}

	/** One unit's hit on another, from the damage step on. */
	void hit(int attacker, int defender) {
		// Sets up attacker, defender and the damage to apply (the attacker's attack), resets the
		// tick and starts the attack state, then runs frames until the free cursor returns.
		stage.selectedUnit = attacker;
		stage.activeUnit = defender;
		stage.units[defender].hpChange = (byte) stage.units[attacker].attack;
		stage.tick = 0;
		stage.state = stage.STATE_ATTACK;
		untilState(0);
	}
}
