/*
 * Tests the screens the canvas passes through outside a stage, stepping frames by hand through the
 * GameRun harness. It covers the credits phases, the loading screen filling images one per frame
 * before handing on, and the title menu with its painting over a narrow background. It also covers
 * the help pages and the intro in its start and ending modes. Screens are reached with until or
 * switchTo, and switchTo goes through the loading screen.
 */
package airborne;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/** The screens around the stage: splash, loader, title, help and intro. */
public class ScreensTest extends GameRun {

	@Test
	public void splashShowsLogoTeamAndCreditsThenTheTitle() {
		CreditsScreen credits = game.creditsScreen;
		until(credits);
		String phases = "";
		// Appends the credits phase each time it changes, until the screen hands on. "012"
		// therefore means phases 0, 1 and 2 in that order and no others.
		for (int i = 0; i < 300 && game.currentScreen == credits; i++) {
			if (!phases.endsWith("" + credits.phase)) {
				phases += credits.phase;
			}
			frames(1);
		}
		assertEquals("012", phases);
		until(game.titleScreen);
	}

	@Test
	public void loadingFillsOneSpritePerFrameThenStartsTheScreen() {
		until(game.creditsScreen);
		TitleScreen title = game.titleScreen;
		game.loadingScreen.switchTo(game.currentScreen, title);
		// Each frame fills one image slot: none before the first frame, 1 after one frame and 3
		// after three. The loader is still current after three frames, and the fourth hands on to
		// the title.
		assertEquals(0, game.imageCount);
		frames(1);
		assertEquals(1, game.imageCount);
		assertEquals(100, game.images[0].width);
		frames(2);
		assertEquals(3, game.imageCount);
		assertSame(game.loadingScreen, game.currentScreen);
		frames(1);
		assertSame(title, game.currentScreen);
		// The title takes slots 0 and 2 as its caption and its 128-wide background.
		assertSame(game.images[0], title.captionImage);
		assertSame(game.images[2], title.backgroundImage);
		assertEquals(128, title.backgroundImage.width);
	}

	/** Paints the title over a red background taller than it is wide; returns a pixel low on its left. */
	int paintOverTallBackground(TitleScreen title) {
		// Swaps in a 64 × 128 red background and paints the title into an offscreen 128 × 128
		// image. The pixel at (10, 100) lies within the red image's width if it is drawn from the
		// left edge, and the mask drops the alpha byte.
		Image red = Image.createImage(64, 128);
		Graphics g = red.getGraphics();
		g.setColor(0xFF0000);
		g.fillRect(0, 0, 64, 128);
		title.backgroundImage.image = red;
		title.backgroundImage.width = 64;
		title.backgroundImage.height = 128;
		Image screen = Image.createImage(128, 128);
		game.graphics = screen.getGraphics();
		title.paint();
		int[] pixel = new int[1];
		screen.getRGB(pixel, 0, 1, 10, 100, 1, 1);
		return pixel[0] & 0xFFFFFF;
	}

	@Test
	public void titleMenuWrapsAndEachEntryGoesWhereItSays() {
		TitleScreen title = game.titleScreen;
		switchTo(title);
		frames(30);
		assertEquals(title.STATE_SHOW_TITLE, title.state);
		// Thirty frames bring the title to STATE_SHOW_TITLE; the background must show through in
		// this state and in the main menu.
		assertEquals(0xFF0000, paintOverTallBackground(title));
		key(-6);
		assertEquals(title.STATE_MENU_MAIN, title.state);
		assertEquals(0xFF0000, paintOverTallBackground(title));
		assertEquals("Ver 1.0", game.version);
		key(-1);
		// -1 from entry 0 wraps to 3, and -2 from 3 wraps to 0; one more -2 selects entry 1, which
		// opens the save menu in load mode.
		assertEquals(3, title.selectedItem);
		key(-2);
		assertEquals(0, title.selectedItem);
		key(-2);
		key(-6);
		until(game.saveMenu);
		assertEquals(SaveMenu.MODE_LOAD, game.saveMenu.state);
		switchTo(title);
		key(-2);
		key(-2);
		key(-6);
		until(game.helpScreen);
		switchTo(title);
		// Right after switching back, -6 starts a new game at stage 1.
		key(-6);
		until(stage);
		assertEquals(1, stage.stageIndex);
	}

	@Test
	public void helpPagesWrapAndBackReturnsToTheTitle() {
		HelpScreen help = game.helpScreen;
		switchTo(help);
		// With 6 pages, -1 from page 0 wraps to page 5, shown 1-based as "6/6". -6 from page 5
		// wraps to 0, -2 goes forward, and -7 leaves for the title.
		assertEquals(6, help.pages.length);
		key(-1);
		assertEquals(5, help.pageNum);
		assertEquals("6/6", help.pageIndicator);
		key(-6);
		assertEquals(0, help.pageNum);
		key(-2);
		assertEquals(1, help.pageNum);
		key(-7);
		until(game.titleScreen);
	}

	@Test
	public void introScrollAndSkipStartTheNextStageAndTheEndingGoesToTheTitle() {
		IntroScreen intro = game.introScreen;
		new GameText().initTutorial();
		intro.state = IntroScreen.MODE_START;
		stage.stageIndex = 1;
		switchTo(intro);
		// An intro in MODE_START after stage 1 loads stage 2, whose first row has 9 tiles, and the
		// tutorial text built by initTutorial is cleared by then.
		until(stage);
		assertEquals(2, stage.stageIndex);
		assertEquals(9, stage.tiles[0].length);
		assertNull(GameText.tutorialLines);

		stage.stageIndex = 2;
		switchTo(intro);
		// The second pass skips the scroll with -6 after 3 frames and still lands on the next
		// stage, 3.
		frames(3);
		key(-6);
		until(stage);
		assertEquals(3, stage.stageIndex);

		intro.state = IntroScreen.MODE_ENDING;
		switchTo(intro);
		assertNotNull(intro.lines);
		until(game.titleScreen);
	}
}
