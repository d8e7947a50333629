/*
 * Acts as the step between two screens: switchTo disposes the outgoing screen, records the target,
 * counts the image paths in its items and makes itself canvas.currentScreen. Each later paint
 * draws a progress bar for the items loaded so far, then loads one more path through
 * canvas.addImage. Once tick reaches pendingSteps, the target is initialised and made current.
 * init must run before switchTo, because switchTo writes to the stored canvas.
 */
package airborne;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * LoadingScreen - 游戏加载过渡屏幕
 *
 * 功能说明：
 * 1. 提供界面切换时的过渡
 * 2. 显示加载进度条
 * 3. 支持逐步加载功能
 * 4. 处理屏幕初始化流程
 */
public class LoadingScreen extends BaseScreen {

    /** 游戏画布引用 */
    GameCanvas canvas;

    /** 屏幕宽度 */
    int canvasWidth;

    /** 屏幕高度 */
    int canvasHeight;

    /** 下一个要加载的屏幕 */
    BaseScreen nextScreen;

    /** 当前屏幕引用 */
    BaseScreen currentScreen;

    /** 待加载的步骤数 */
    int pendingSteps;

    /** 加载文字说明 */
    public String loadingText = "载入...";

    /** 进度条宽度常量 */
    public final int barWidth = 100;

    /**
     * 初始化加载屏幕
     * @param canvas 游戏画布引用
     */
    public void init(GameCanvas canvas) {
        this.canvas = canvas;
        this.canvasWidth = this.canvas.width;
        this.canvasHeight = this.canvas.height;
    }

    /**
     * 更新方法
     * 进度条由绘制过程直接驱动，此方法不需要额外更新逻辑。
     */
    public void update() {
    }

    /** 进度条高度常量 */
    public final int barHeight = 12;

    /**
     * 绘制加载进度条
     * @param current 当前步骤
     * @param total 总步骤数
     */
    private void drawProgress(int current, int total) {
        // 计算进度条位置
        int barX = (canvasWidth - barWidth) / 2;
        int barY = (canvas.height - barHeight) / 2 + 6;

        // 计算进度
        int progress = (current * (barWidth - 4)) / total;

        // 获取当前字体
        Font currentFont = Font.getDefaultFont();

        // 绘制背景（深蓝色）
        canvas.graphics.setColor(0x04, 0x1F, 0x30);
        canvas.graphics.fillRect(0, 0, canvasWidth, canvasHeight);

        // 绘制白色文字
        canvas.graphics.setColor(0xFF, 0xFF, 0xFF);
        canvas.graphics.setFont(currentFont);
        // The default font replaces the canvas font here; GameCanvas.paint sets its own font again
        // at the start of every paint.
        canvas.graphics.drawString(loadingText, barX, barY - currentFont.getHeight(),
                Graphics.TOP | Graphics.LEFT);

        // 绘制白色底框，作为进度条边框
        canvas.graphics.fillRect(barX, barY, barWidth, barHeight);

        // 绘制内部背景（深蓝色）
        canvas.graphics.setColor(0x04, 0x1F, 0x30);
        // Inset by one pixel, leaving a white edge from the rectangle drawn above.
        canvas.graphics.fillRoundRect(barX + 1, barY + 1, barWidth - 2, barHeight - 2, 8, 8);

        // 绘制进度填充（橙色）
        canvas.graphics.setColor(0xDA, 0x47, 0x06);
        canvas.graphics.fillRoundRect(barX + 2, barY + 2, progress, barHeight - 4, 8, 8);
    }

    public void onKey(int keyCode) {
        // 加载屏幕忽略所有按键输入。
    }

    public void onKeyReleased(int keyCode) {
    }

    public void dispose() {
    }

    public void onExit() {
    }

    public boolean paint() {
        // Guards the division in drawProgress; with no items nothing is drawn and the next screen
        // is entered on the first paint.
        if (pendingSteps > 0) {
            drawProgress(tick, pendingSteps);
        }

        // Drawing comes before loading, so with one item the first paint shows an empty bar and
        // loads it. The second paint shows a full bar, since 1 * 96 / 1 = 96 px fills the 2 px
        // inset, then enters the target.
        if(!this.loadNextItem())
        {
            enterNext();
        }

        return false;
    }

    /**
     * 切换到加载屏幕
     * @param from 当前屏幕
     * @param to 目标屏幕
     * @return true表示开始加载过程，false表示目标屏幕为空
     */
    public boolean switchTo(BaseScreen from, BaseScreen to) {
        // A null target leaves the current screen and the loading state as they were.
        if (to == null) {
            return false;
        }

        this.currentScreen = from;
        this.nextScreen = to;

        if (this.currentScreen != null) {
            this.currentScreen.dispose();
        }

        if (to.items != null) {
            pendingSteps = to.items.size();
        } else {
            pendingSteps = 0;
        }

        canvas.currentScreen = this;
        // Restarts the item counter so loading begins from the target's first path.
        tick = 0;

        return true;
    }

    /**
     * 进入下一个屏幕
     */
    private void enterNext() {
        if (nextScreen != null) {
            nextScreen.init(canvas);
            canvas.currentScreen = nextScreen;
        }
    }

    /**
     * 加载下一项资源
     * @return true表示还有资源需要处理，false表示完成
     */
    private boolean loadNextItem() {
        if (tick < pendingSteps) {
            canvas.addImage((String) nextScreen.items.elementAt(tick));
            tick++;
            return true;
        } else {
            return false;
        }
    }
}
