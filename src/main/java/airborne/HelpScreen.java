/*
 * Shows help as pages of text lines that the player turns with keys. init builds six pages when
 * publisherPages is set and four otherwise, because the last page includes game.version. onKey
 * moves pageNum with wrap-around and rebuilds the "n/total" indicator, and paint draws the frame,
 * the labels, the indicator and the current page. dispose drops the pages, so init must run again
 * before the next paint.
 */
package airborne;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Paged help text with six pages when publisherPages is set, four otherwise.
 */
public class HelpScreen extends BaseScreen {

	public short pageNum;

	public String pageIndicator;

	public String[][] pages;

	Font font;

	public String backLabel;

	public String nextLabel;

	public HelpScreen() {
		nextLabel = "翻页";
		backLabel = "返回";
	}

	public void init(GameCanvas game) {
		this.game = game;
		font = Font.getDefaultFont();
		if(GameCanvas.publisherPages) {
			pages = new String[][] {
					new String[] {
							"      ==游戏简介==",
							"回首二战，那一幅幅",
							"残酷而血腥、雄伟而",
							"悲壮的历史画面，永",
							"远震撼着人们的心灵",
							"令人难以忘怀。"
					},
					new String[] {
							"      ==游戏简介==",
							"本游戏为情景战棋游",
							"戏。每关中敌人的数",
							"量远远大于你。必须",
							"采用合理的策略，方",
							"能以少胜多。"
					},
					new String[] {
							"      ==游戏操作==",
							"方向键和数字键２，",
							"４，６，８移动选择",
							"框。功能左键和数字",
							"键５确定选择。功能",
							"右键暂停。"
					},
					new String[] {"发行：", "示例发行商", "更多娱乐：", "www.publisher.example",
							"客服电话：", "000-55501234"},
					new String[] {"发行：", "示例发行商", "更多娱乐：", "www.publisher.example",
							"客服邮件：", "info@publisher.example"},
					new String[] {"版权所属：", "示例游戏", "工作室", "更多帮助请访问：",
							"www.studio.example", "游戏版本：" + game.version}
			};
		} else {
			pages = new String[][] {
					new String[] {
							"      ==游戏简介==",
							"回首二战，那一幅幅",
							"残酷而血腥、雄伟而",
							"悲壮的历史画面，永",
							"远震撼着人们的心灵",
							"令人难以忘怀。"
					},
					new String[] {
							"      ==游戏简介==",
							"本游戏为情景战棋游",
							"戏。每关中敌人的数",
							"量远远大于你。必须",
							"采用合理的策略，方",
							"能以少胜多。"
					},
					new String[] {
							"      ==游戏操作==",
							"方向键和数字键２，",
							"４，６，８移动选择",
							"框。",
							"功能左键和数字键５",
							"确定选择。"
					},
					new String[] {"版权所属：", "示例游戏", "工作室", "更多信息请访问：",
							"www.studio.example", "游戏版本：" + game.version}
			};
		}

		pageNum = 0;
		// The indicator is one-based, so index 0 of six pages reads "1/6".
		pageIndicator = (pageNum + 1) + "/" + pages.length;
	}

	public void onKey(int i) {
		switch (i) {
		case -6:
		case -2:
			// Codes -6 and -2 both move forward, and the last page wraps to the first, e.g. index
			// 5 of 6 becomes 6 and resets to 0.
			pageNum++;
			if (pageNum == pages.length){
				pageNum = 0;
			}
			pageIndicator = (pageNum + 1) + "/" + pages.length;
			return;

		case -1:
			// Going back from index 0 wraps to the last page.
			pageNum--;
			if (pageNum < 0){
				pageNum = (short) (pages.length - 1);
			}
			pageIndicator = (pageNum + 1) + "/" + pages.length;
			return;

		case -7:
			game.loadingScreen.switchTo(this, game.titleScreen);
			return;
		}

	}

	public void onKeyReleased(int i) {
	}

	public void dispose() {
		if (game != null) {
			game.resetImages();
		}
		pages = null;
	}

	public boolean paint() {
		// The label row sits one font height plus 6 pixels above the bottom, inside the 3-pixel
		// border.
		int labelY = game.height - font.getHeight() - 6;
		// The back label is right-aligned 5 pixels from the screen edge.
		int backX = game.width - font.stringWidth(backLabel) - 5;
		game.graphics.setColor(0);
		game.graphics.fillRect(0, 0, game.width, game.height);
		game.graphics.setColor(255, 210, 0);
		game.graphics.drawRect(3, 3, game.width - 6, game.height - 6);
		game.graphics.drawString(nextLabel, 7, labelY, Graphics.LEFT | Graphics.TOP);
		game.graphics
				.drawString(backLabel, backX, labelY, Graphics.LEFT | Graphics.TOP);
		game.graphics.drawString(pageIndicator,
				(game.width - font.stringWidth(pageIndicator)) / 2, labelY,
				Graphics.LEFT | Graphics.TOP);
		int lineY = 6;
		int lineX = 10;
		// Lines start at (10, 6) and step down by the font height, with no wrapping or clipping.
		for (int line = 0; line < pages[pageNum].length; line++) {
			game.graphics.drawString(pages[pageNum][line], lineX, lineY, Graphics.LEFT
					| Graphics.TOP);
			lineY += font.getHeight();
		}

		return false;
	}

}
