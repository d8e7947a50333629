/*
 * Plays a start-up splash and then hands control to titleScreen. The phase steps from logo to team
 * page to credits, with fadeStep as a per-paint frame counter that each phase resets. The logo and
 * team phases run only when publisherPages is set. The constructor queues the image paths, init
 * fetches the two images, and paint advances one frame per call. The last credits frame calls
 * loadingScreen.switchTo, and dispose then drops images and text.
 */
package airborne;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Splash sequence of logo, team page and credits, then a switch to titleScreen. The first two
 * phases exist only when publisherPages is set.
 */
public class CreditsScreen extends BaseScreen {

	static final byte STATE_LOGO = 0x00;

	static final byte STATE_TEAM = 0x01;

	static final byte STATE_CREDITS = 0x02;

	static final int LINE_HEIGHT = 14;

	static final int TITLE_Y = 30;

	/**
	 * Body text starts 40 pixels under the title, at y 70.
	 */
	static final int TEXT_TOP = TITLE_Y + 40;

	static final int FADE_STEPS = 25;

	GameCanvas gameRef;

	byte phase;

	int fadeStep;

	int screenWidth;

	int screenHeight;

	int centerX;

	int centerY;

	private Sprite logoImage;

	private Sprite teamImage;

	String introText;

	String[] teamLines;

	String titleText;

	String[] creditLines;

	int textWidth;

	public CreditsScreen() {
		logoImage = null;
		teamImage = null;
		introText = null;
		teamLines = null;
		titleText = null;
		creditLines = null;
		textWidth = 0;
		items = new Vector();
		// Without publisherPages nothing is queued and no image is fetched, so only the credits
		// phase can run.
		phase = STATE_CREDITS;
		if (GameCanvas.publisherPages) {
			phase = STATE_LOGO;
			items.addElement("/monternet.png");
			items.addElement("/bbox50.png");
			introText = "移 动 互 连  无 限 可 能";
			teamLines = new String[] { "ACMEPUB", "示例发行商", "精品发行",
					"www.publisher.example" };
		}
		titleText = "Example-Studio";
		creditLines = new String[] { "示例游戏", "工作室",
				"版 权 所 有", "www.studio.example" };
	}

	public void init(GameCanvas c) {
		gameRef = c;
		screenWidth = gameRef.width;
		screenHeight = gameRef.height;
		centerX = screenWidth / 2;
		centerY = screenHeight / 2;
		if (GameCanvas.publisherPages) {
			// Two images are fetched here, one for each path queued in the constructor, in the
			// same order.
			logoImage = gameRef.nextImage();
			teamImage = gameRef.nextImage();
		}
	}

	public void setPhase(byte b) {
		switch (b) {
		case STATE_CREDITS:
			// Credits count from -25 up to 25, which fades the text in and back out.
			fadeStep = 0 - FADE_STEPS;
			phase = STATE_CREDITS;
			break;
		case STATE_LOGO:
		// Any value other than STATE_CREDITS starts the logo phase, so STATE_TEAM cannot be
		// entered through here.
		default:
			fadeStep = 0;
			phase = STATE_LOGO;
			break;
		}
	}

	public void onKey(int i) {
	}

	public void onKeyReleased(int i) {
	}

	public void dispose() {
		if (gameRef != null) {
			gameRef.resetImages();
		}
		teamLines = null;
		creditLines = null;
	}

	public boolean paint() {
		int alpha;
		switch (phase) {
		case STATE_LOGO:
			gameRef.graphics.setColor(0xFFFFFF);
			gameRef.graphics.fillRect(0, 0, screenWidth, screenHeight);
			// The logo appears only from frame 26, once the slogan reveal has reached its full
			// width at frame 25.
			if (fadeStep > FADE_STEPS) {
				gameRef.drawImage(centerX - logoImage.width / 2, centerY
						- logoImage.height / 2 - 10, logoImage.width,
						logoImage.height, 0, 0, logoImage);
			}

			gameRef.graphics.setColor(0xFF, 0, 0);
			gameRef.graphics.setFont(Font.getFont(Font.FACE_SYSTEM,
					Font.STYLE_PLAIN, Font.SIZE_SMALL));
			textWidth = gameRef.graphics.getFont().stringWidth(introText);
			// Reveal the slogan from left to right by widening the clip
			gameRef.graphics.setClip(centerX - textWidth / 2, 0, fadeStep
					* textWidth / FADE_STEPS, screenHeight);
			// logoImage.height is read even before the logo is drawn, so this phase needs the
			// images fetched in init.
			gameRef.graphics.drawString(introText, centerX, centerY
					+ logoImage.height / 2 + 8 - 10, Graphics.TOP
					| Graphics.HCENTER);
			gameRef.graphics.setClip(0, 0, screenWidth, screenHeight);
			fadeStep += 1;
			// After 35 frames the slogan is released and the team page starts at -25.
			if (fadeStep == FADE_STEPS + 10) {
				introText = null;
				fadeStep = 0 - FADE_STEPS;
				phase = STATE_TEAM;
			}
			break;
		case STATE_TEAM:
			gameRef.graphics.setColor(0xFFFFFF);
			gameRef.graphics.fillRect(0, 0, screenWidth, screenHeight);
			gameRef.drawImage(0, 0, teamImage.width, teamImage.height, 0, 0,
					teamImage);
			// Grey level is ten times the distance from zero, e.g. frame -25 gives 250, near white
			// on the white page, and frame 0 gives black, so the text darkens and then fades
			// again.
			alpha = Math.min(255, Math.abs(fadeStep) * 10);
			gameRef.graphics.setColor(alpha, alpha, alpha);
			gameRef.graphics.setFont(Font.getFont(Font.FACE_SYSTEM,
					Font.STYLE_PLAIN, Font.SIZE_SMALL));
			// Each line's position comes from its index alone, so the reverse loop order does not
			// change the layout.
			for (int i = teamLines.length - 1; i >= 0; i--) {
				gameRef.graphics.drawString(teamLines[i], centerX, TEXT_TOP
						+ (i * LINE_HEIGHT), Graphics.TOP | Graphics.HCENTER);
			}
			fadeStep += 1;
			if (fadeStep == FADE_STEPS) {
				teamLines = null;
				fadeStep = 0 - FADE_STEPS;
				phase = STATE_CREDITS;
			}
			break;
		case STATE_CREDITS:
			gameRef.graphics.setColor(0x000000);
			gameRef.graphics.fillRect(0, 0, screenWidth, screenHeight);
			// The inverse ramp on black: frame -25 gives 0, frame 0 gives 250 and frame 24 gives
			// 10.
			alpha = Math.min(255, (FADE_STEPS - Math.abs(fadeStep)) * 10);
			gameRef.graphics.setColor(alpha, alpha, alpha);
			gameRef.graphics.setFont(Font.getFont(Font.FACE_SYSTEM,
					Font.STYLE_PLAIN, Font.SIZE_LARGE));
			gameRef.graphics.drawString(titleText, centerX, TITLE_Y,
					Graphics.TOP | Graphics.HCENTER);
			gameRef.graphics.setFont(Font.getFont(Font.FACE_SYSTEM,
					Font.STYLE_PLAIN, Font.SIZE_SMALL));
			for (int i = creditLines.length - 1; i >= 0; i--) {
				gameRef.graphics.drawString(creditLines[i], centerX, TEXT_TOP
						+ (i * LINE_HEIGHT), Graphics.TOP | Graphics.HCENTER);
			}
			fadeStep += 1;
			if (fadeStep == FADE_STEPS) {
				gameRef.loadingScreen.switchTo(this, gameRef.titleScreen);
			}
			break;
		}
		return false;
	}

}
