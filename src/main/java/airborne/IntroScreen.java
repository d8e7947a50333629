/*
 * Scrolls a story passage upward through a narrow band of the screen below a strip of the
 * background image, then hands control on through the loading screen. The caller sets state before
 * init: MODE_START gives the opening story and leads to the stage screen, and any other value
 * gives the ending text and leads to the title screen. The handoff happens when the last line
 * rises above the band in paint, or earlier on a left soft key press in onKey.
 */
package airborne;

import java.util.Vector;

/**
 * 剧情屏幕
 *
 * 功能：
 * 1. 显示背景图像
 * 2. 垂直滚动显示历史背景文本
 * 3. 按左软键跳过，滚动结束后自动进入下一个屏幕
 * 4. 文本从屏幕底部逐行向上滚动
 */
public class IntroScreen extends BaseScreen {

    /** 模式：启动/开场 */
    public static final byte MODE_START = 0;

    /** 模式：结束/闭幕 */
    public static final byte MODE_ENDING = 1;

    /** 背景图像资源路径 */
    public String backgroundPath = "/back.png";

    /** 背景图像精灵对象 */
    public Sprite sprite;

    /** Y轴滚动偏移量 */
    public int scrollY;

    /** 显示的文本行数组 */
    public String[] lines;

    /**
     * 构造函数
     * 初始化背景图像路径到items列表
     * 文本内容在init()中根据state动态设置
     */
    public IntroScreen() {
        // LoadingScreen loads each path in this list into the canvas before calling init, and init
        // then takes slot 0, which holds this image as long as the image counters were reset
        // before loading.
        items = new Vector();
        items.addElement(backgroundPath);
    }

    /**
     * 初始化方法
     * 设置初始滚动位置并根据state选择对应的文本内容
     *
     * @param game 游戏画布引用
     */
    public void init(GameCanvas game) {
        // Lines start at the bottom edge and rise 2 px per paint; the clip band in paint runs from
        // y 70 to y 120.
        this.game = game;

        // 将滚动位置设置为屏幕底部
        this.scrollY = this.game.height;

        // 获取背景图像精灵
        this.sprite = this.game.getImage(0);

        // 根据游戏状态设置不同的文本内容
        if (state == MODE_START) {
            // 开场剧情：诺曼底登陆的历史背景
            lines = new String[] {
                    "  一九四四年六月六日，",
                    "代号“霸王行动”的诺",
                    "曼底登陆战役打响。盟",
                    "军集中了近“３００万",
                    "人、近６０００艘舰船",
                    "和一万余架飞机。当日",
                    "凌晨，美国第８２、第",
                    "１０１空降师和英第６",
                    "空降师共１．７万人，",
                    "作为先头部队乘１２０",
                    "０架运输机分别在诺曼",
                    "底的科唐坦半岛南端和",
                    "奥恩河口附近首先伞降", "着陆。" };
        } else {
            // 结局剧情：登陆成功后的历史总结
            lines = new String[] { "盟军在空降师的有力配",
                    "合下成功的在诺谩底登",
                    "陆。在欧洲开辟了全新",
                    "的战场。德国此后不但",
                    "失去了重要的补给线和",
                    "后方的工业基地，而且",
                    "被迫同时承受苏联红军",
                    "和英美盟军的夹击。反",
                    "法西斯胜战争的胜利指",
                    "日可待。。。。。。", "", "", "", "示例工作室制作",
                    "", "结束" };
        }
    }

    /**
     * 按键处理方法
     * 按左软键跳过动画，进入下一个屏幕
     * - 启动模式：进入关卡屏
     * - 结束模式：进入主菜单屏
     *
     * @param key 按键码
     */
    public void onKey(int key) {
        switch (key) {
            // GameCanvas.mapKey also turns the fire key and key code 0x35 into KEY_SOFTKEY1, so
            // either one skips the story.
            case GameCanvas.KEY_SOFTKEY1 :
                if (state == MODE_START) {
                    // Same reset and switch as the automatic end in paint, except that skipping
                    // leaves GameText.tutorialLines set.
                    game.stageScreen.resumed = false;
                    // 加载下一个场景
                    game.loadingScreen.switchTo(this, game.stageScreen);
                } else {
                    game.loadingScreen
                            .switchTo(this, game.titleScreen);
                }

                break;
        }
    }

    /**
     * 按键释放处理方法（不做处理）
     *
     * @param key 按键码
     */
    public void onKeyReleased(int key) {
    }

    /**
     * 清理资源
     * 释放已加载的图像并清空文本行
     */
    public void dispose() {
        // 释放画布中已加载的图像
        if (game != null) {
            // Clears all ten sprites and zeroes both image counters, so the next screen's items
            // load from slot 0.
            game.resetImages();
        }

        // 清空文本行列表
        lines = null;
    }

    /**
     * 绘制方法
     * 渲染背景图像和滚动的文本，并推进滚动
     *
     * @return 总是返回false
     */
    public boolean paint() {
        // 设置背景为黑色
        game.graphics.setColor(0);
        game.graphics.fillRect(0, 0, game.width, game.height);

        // 设置裁剪区域为屏幕中部
        game.graphics.setClip(0, 0x46, game.width, 0x32);

        // After the loop textY holds the top of the last line: with font height 12 and 14 lines
        // that is scrollY + 13 * 14 = scrollY + 182, so the handoff below fires once scrollY drops
        // under 50 - 182 = -132.
        int textY = this.scrollY;

        // 白色文本
        game.graphics.setColor(0xFF, 0xFF, 0xFF);

        // 绘制每一行文本
        for (int i = 0; i < lines.length; i++) {
            // 计算当前行的Y坐标
            textY = this.scrollY + (i * (game.font.getHeight() + 2));

            // 在指定X坐标绘制文本行
            game.graphics.drawString(lines[i], 5, textY, 0);
        }

        // 恢复为全屏裁剪区域
        game.graphics.setClip(0, 0, game.width, game.height);

        // 绘制背景图像的指定区域
        game.drawImage(0, 0xA, sprite.width, 0x3C, 0, 0x32, sprite);

        // 每帧滚动2个像素，实现动画效果
        this.scrollY -= 0x02;

        // 如果最后一行文本已经滚出显示区域顶部
        if (textY < 0x32) {
            // 自动进入下一个屏幕
            if (state == MODE_START) {
                // switchTo disposes this screen and nulls lines, but it also makes the loading
                // screen current, so this is the last paint that reads lines.
                game.stageScreen.resumed = false;
                // 加载下一个场景
                game.loadingScreen.switchTo(this, game.stageScreen);

                // 清理不再需要的教程行
                GameText.tutorialLines = null;
            } else {
                game.loadingScreen
                        .switchTo(this, game.titleScreen);
            }

        }

        return false;
    }
}
