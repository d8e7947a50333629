/*
 * Draws a four-entry action menu beside a point and turns key codes into a chosen action. show
 * only paints, using selectedIndex, while handleKey moves the selection with wrap-around and
 * returns the chosen index or -1. Both confirm and cancel reset the selection to the first entry.
 */
package airborne;

import javax.microedition.lcdui.Graphics;

public class PopupMenu {

	public GameCanvas game;

	public short lineHeight;

	public short itemWidth;

	public byte selectedIndex;

	public String[] labels = {"攻击", "休息", "返回", "回合"};

	public static final byte ACTION_ATTACK = 0;

	public static final byte ACTION_REST = 1;

	public static final byte ACTION_BACK = 2;

	public static final byte ACTION_END_TURN = 3;

	public PopupMenu(GameCanvas game) {
		this.game = game;
		// Every row uses the width of the first label.
		itemWidth = (short) game.font.stringWidth(labels[0]);
		lineHeight = (short) game.font.getHeight();
		selectedIndex = 0x00;
	}

	public void show(int x, int y) {
		int width = itemWidth + 2;
		int height = (lineHeight + 2) * labels.length;
		// Open to the right of the point, or to the left if it would leave the screen
		int itemX = x + 20;
		if(itemX + width > game.width) {
			// The flip puts the right edge 20 pixels left of x, e.g. x 200, width 40, screen 240
			// gives 220, then 160.
			itemX = itemX - (20 + width);
		}

		int itemY = y;
		if(itemY + height > game.height) {
			// This is the same as game.height - height, e.g. y 300, height 80 on a 320-pixel
			// screen gives 240.
			itemY = itemY - (itemY + height - game.height);
		}

		// Each row is lineHeight + 2 pixels tall.
		int itemHeight = height / labels.length;
		for (int i = 0; i < labels.length; i++) {
			if (i == selectedIndex) {
				game.graphics.setColor(251, 97, 21);
				game.graphics.fillRect(itemX, itemY, width, itemHeight);
				game.graphics.setColor(163, 121, 5);
				game.graphics.drawRect(itemX, itemY, width, itemHeight);
				game.graphics.setColor(255, 255, 255);
				game.graphics.drawString(labels[i], itemX + 1, itemY + 1,
						Graphics.TOP | Graphics.LEFT);
			} else {
				game.graphics.setColor(252, 232, 177);
				game.graphics.fillRect(itemX, itemY, width, itemHeight);
				game.graphics.setColor(163, 121, 5);
				game.graphics.drawRect(itemX, itemY, width, itemHeight);
				game.graphics.drawString(labels[i], itemX + 1, itemY + 1,
						Graphics.TOP | Graphics.LEFT);
			}
			itemY += itemHeight;
		}

	}

	public int handleKey(int input) {
		switch (input) {
			case -1:
				selectedIndex--;
				if(selectedIndex < 0) {
					// The wrap bounds 0 and 3 match the four labels.
					selectedIndex = 3;
				}
				break;

			case -2:
				selectedIndex++;
				if(selectedIndex > 3) {
					selectedIndex = 0;
				}
				break;

			case -6:
				byte b = selectedIndex;
				selectedIndex = 0;
				return b;

			case -7:
				selectedIndex = 0;
				return ACTION_BACK;

		}
		// -1 means no action was chosen yet.
		return -1;
	}

}
