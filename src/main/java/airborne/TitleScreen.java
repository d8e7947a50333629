/*
 * Runs the title sequence and the main menu. state moves from the sliding background to the
 * caption on its own, then to the menu on a key press. The three image paths are queued in the
 * constructor, and init fetches them by index in that same order. In the menu, onKey wraps the
 * selection over four entries, and confirming switches through loadingScreen to the stage, save or
 * help screen, or sets exitRequested. paint draws one frame per call and returns true.
 */
package airborne;

import java.util.Vector;

public class TitleScreen extends BaseScreen {

	public final byte MENU_START_GAME = 0;

	public final byte MENU_LOAD = 1;

	public final byte MENU_HELP = 2;

	public final byte MENU_EXIT = 3;

	public final byte STATE_ENTER_TITLE = 0;

	public final byte STATE_SHOW_TITLE = 1;

	public final byte STATE_MENU_MAIN = 2;

	public final short TOP_SLOT = 4;

	public byte selectedItem;

	public Sprite backgroundImage;

	public Sprite captionImage;

	public Sprite menuImage;

	public short slideOffset;

	public short boxY;

	public short boxHeight;

	public short boxWidth;

	public short boxX;

	public final String backImagePath = "/back.png";

	public final String captionImagePath = "/caption.png";

	public final String menuImagePath = "/menu.png";

	public TitleScreen() {
		// The queue order here fixes the indices 0, 1 and 2 used by getImage in init.
		items = new Vector();
		items.addElement(captionImagePath);
		items.addElement(menuImagePath);
		items.addElement(backImagePath);
		slideOffset = 0;
		state = STATE_ENTER_TITLE;
	}

	public void init(final GameCanvas game) {
		this.game = game;
		captionImage = this.game.getImage(0);
		menuImage = this.game.getImage(1);
		backgroundImage = this.game.getImage(2);
		selectedItem = 0;
		tick = 0;
		boxWidth = 14;
		boxX = (short) ((this.game.width - boxWidth) / 2);
		boxY = 0;
		boxHeight = 58;
	}

	public void onKey(final int keyCode) {
		// Until the main menu is shown, a key press only skips the title caption
		if (state != STATE_MENU_MAIN) {

			if (state == STATE_SHOW_TITLE) {
				// A key during the slide-in is ignored, and a key on the caption opens the menu
				// without changing the selection.
				state = STATE_MENU_MAIN;
			}
			return;

		}

		switch (keyCode) {
			case -1:
				selectedItem--;
				if(selectedItem < 0){
					selectedItem = 3;
				}
				break;

			case -2:
				selectedItem++;
				if(selectedItem > 3){
					selectedItem = 0;
				}
				break;

			case -6:
				switch (selectedItem) {
					case MENU_START_GAME:
						// A new game starts at stage 0, not resumed, with the tutorial text and
						// the intro mode set before the switch.
						this.game.stageScreen.stageIndex = 0;
						this.game.stageScreen.resumed = false;
						new GameText().initTutorial();
						this.game.introScreen.state = IntroScreen.MODE_START;
						this.game.loadingScreen.switchTo(this,
								this.game.stageScreen);

						return;

					case MENU_LOAD:
						this.game.saveMenu.state = SaveMenu.MODE_LOAD;
						this.game.loadingScreen.switchTo(this,
								this.game.saveMenu);
						return;

					case MENU_HELP:
						this.game.loadingScreen.switchTo(this,
								this.game.helpScreen);
						return;

					case MENU_EXIT:
						this.game.exitRequested = true;
						return;
				}
				break;

		}
	}

	public void onKeyReleased(final int i) {
	}

	public void dispose() {
		if (game != null) {
			game.resetImages();
		}
	}

	public boolean paint() {
		game.graphics.setColor(0);
		game.graphics.fillRect(0, 0, game.width, game.height);
		int py = 0;
		int px = 0;
		switch (state) {

			case STATE_ENTER_TITLE:
				// Background slides in strip by strip, then waits a few ticks
				py = 0;
				px = 0;
				// Each 20-pixel band shows its first slideOffset rows from the background, so the
				// bands grow together one row per paint.
				for (py = 0; py < game.height; py += 20) {
					game.drawImage(px, py, backgroundImage.width, slideOffset,
							0, py, backgroundImage);
				}
				slideOffset++;
				// slideOffset is capped at 20 so every band is full, and six more paints then pass
				// before the caption state.
				if (slideOffset > 20) {
					slideOffset = 20;
					tick++;
					if (tick > 5) {
						state = STATE_SHOW_TITLE;
						tick = 0;
					}

				}
				break;

			case STATE_SHOW_TITLE:
				game.drawImage(0, 0, backgroundImage.width, backgroundImage.height, 0,
						0, backgroundImage);
				px = (game.width - captionImage.width) / 2;
				// Only half the caption height is subtracted, so the caption sits below true
				// centre, minus 10 pixels.
				py = (game.height - captionImage.height / 2) / 2 - 10;
				game.drawImage(px, py, captionImage.width, captionImage.height,
						0, 0, captionImage);
				break;

			case STATE_MENU_MAIN:
				game.drawImage(0, 0, backgroundImage.width, backgroundImage.height, 0,
						0, backgroundImage);
				px = (game.width - menuImage.width) / 2;
				// Each entry is one eighth of the sheet tall, plus a 4-pixel gap, and the block of
				// four is centred vertically.
				final int rowStep = menuImage.height / 8 + 4;
				py = (game.height - rowStep * 4) / 2;
				// The menu sheet holds the normal entries first, highlighted ones 80 pixels below
				for (int j = 0; j < 4; j++) {
					if (j == selectedItem) {
						game.drawImage(px, py + j * rowStep,
								menuImage.width, menuImage.height / 8, 0, j
										* menuImage.height / 8 + 80, menuImage);
					}
					else {
						game.drawImage(px, py + j * rowStep,
								menuImage.width, menuImage.height / 8, 0,
								j * menuImage.height / 8, menuImage);
					}
				}
				game.graphics.setColor(255, 255, 255);
				px = game.width - game.font.stringWidth(game.version) - 2;
				py = game.height - 2 - game.font.getHeight();
				// Anchor 0 is taken as top-left, so the version ends 2 pixels from the right and
				// bottom edges.
				game.graphics.drawString(game.version, px, py, 0);
				break;

		}

		return true;
	}

}
