package airborne;

import com.nokia.mid.ui.FullCanvas;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * 游戏主画布类
 *
 * 功能说明：
 * 1. 屏幕管理与切换
 * 2. 按键映射与事件分发
 * 3. 图形渲染和显示控制
 * 4. 图像精灵资源管理
 *
 * 技术特点：
 * - 基于Nokia FullCanvas实现
 * - 定时器驱动的渲染循环
 */
class GameCanvas extends FullCanvas {

    // ==================== 键码常量定义 ====================
    static final int DEFAULT_LIMIT = 100;

    // 按键事件映射常量
    static final int KEY_DOWN = -2; // 向下移动键码
    static final int KEY_FIRE = -5; // 开火按键键码
    static final int KEY_LEFT = -3; // 向左移动键码
    static final int KEY_RIGHT = -4; // 向右移动键码
    static final int KEY_SOFTKEY1 = -6; // 左软键键码
    static final int KEY_SOFTKEY2 = -7; // 右软键键码
    static final int KEY_UP = -1; // 向上移动键码

    // 最大数组长度常量
    static final byte MAX_LENGTH = 10; // 图像精灵数组最大长度

    // ==================== 功能开关 ====================
    /** 发行商页面开关（静态全局变量） */
    public static boolean publisherPages = true;

    // ==================== 画布和显示相关 ====================
    /** 画布默认字体 */
    public Font font;

    /** 当前图形上下文 */
    public Graphics graphics = null;

    // ==================== 精灵管理 ====================
    /** 已加载的精灵数量 */
    short imageCount = 0;

    // ==================== 游戏状态管理 ====================
    /** 保存的状态值（用于状态恢复） */
    public byte savedState = 0;

    /** 循环访问精灵时的索引 */
    short imageIndex = 0;

    // ==================== 游戏屏幕实例 ====================
    /** 当前激活的游戏屏幕 */
    public BaseScreen currentScreen = null;

    /** 隐藏前的游戏屏幕 */
    public BaseScreen previousScreen = null;

    IntroScreen introScreen = null;

    HelpScreen helpScreen = null;

    CreditsScreen creditsScreen = null;

    TitleScreen titleScreen = null;

    StageScreen stageScreen = null;

    SaveMenu saveMenu = null;

    /** 加载屏实例 */
    LoadingScreen loadingScreen = null;

    /** 随机数生成器 */
    Random random;

    /** 应用版本号（从应用属性获取） */
    public String version = "Ver 1.0";

    // ==================== 资源管理 ====================

    /** 精灵图像数组 */
    Sprite images[];

    /** 游戏主循环计时器 */
    Timer timer;

    /** 游戏暂停标志 */
    boolean paused = false;

    /** 屏幕高度（像素） */
    int height;

    /** 屏幕宽度（像素） */
    int width;

    /** 需要重绘标志 */
    boolean needsRedraw;

    /** 程序退出请求标志 */
    boolean exitRequested;

    /** MIDlet应用实例引用 */
    GameAppBase midlet;

    /**
     * 构造函数 - 创建游戏画布实例
     * @param midlet MIDlet应用实例
     */
    protected GameCanvas(GameAppBase midlet) {
        // 初始化所有屏幕引用为null
        introScreen = null;
        creditsScreen = null;
        titleScreen = null;
        helpScreen = null;
        stageScreen = null;
        saveMenu = null;
        loadingScreen = null;

        // 初始化随机数生成器
        random = new Random();

        // 初始化退出请求标志
        exitRequested = false;

        // 保存MIDlet引用
        this.midlet = midlet;

        // ========== 读取应用版本信息 ==========
        try {
            // A version such as "1.0.2" becomes "Ver 1.0". A value shorter than three characters
            // makes substring throw, which is caught and keeps the default.
            String v = this.midlet.getAppProperty("MIDlet-Version");
            if (v != null) {
                // 截取版本号前3位并添加"Ver "前缀
                version = "Ver " + v.substring(0, 3);
            }
        } catch (Exception e) {
            // 使用默认版本号
        }

        // ========== 读取开关设置 ==========
        try {
            // getAppProperty returns null for a missing attribute, so equals throws and the catch
            // turns the publisher pages on. Only a present value other than "1" turns them off.
            if (this.midlet.getAppProperty("DigitalRed-Define-1").equals("1")) {
                publisherPages = true;
            } else {
                publisherPages = false;
            }
        } catch (Exception e) {
            // 默认开启
            publisherPages = true;
        }

        // ========== 初始化画布尺寸 ==========
        height = getHeight(); // 获取屏幕高度
        // Size is read once, here; the loader copies these fields in its init.
        width = getWidth(); // 获取屏幕宽度

        // ========== 初始化精灵数组 ==========
        images = new Sprite[MAX_LENGTH];
        // 创建所有精灵实例
        for (int i = images.length - 1; i >= 0; i--) {
            images[i] = new Sprite();
        }

        // ========== 初始化字体 ==========
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

        // ========== 初始化屏幕实例 ==========
        introScreen = new IntroScreen();
        // All screens exist before the loader starts, because switchTo and the screens' own
        // switches reference them. The first switch passes a null source, so nothing is disposed.
        creditsScreen = new CreditsScreen();
        titleScreen = new TitleScreen();
        stageScreen = new StageScreen();
        saveMenu = new SaveMenu();
        loadingScreen = new LoadingScreen(); // 加载屏
        helpScreen = new HelpScreen();

        // ========== 启动游戏 ==========
        loadingScreen.init(this); // 初始化加载屏
        // 加载第一个屏幕
        loadingScreen.switchTo(null, creditsScreen);
    }

    /**
     * 绘制图像到画布指定位置
     * @param clipX 裁剪X坐标
     * @param clipY 裁剪Y坐标
     * @param clipWidth 裁剪宽度
     * @param clipHeight 裁剪高度
     * @param offsetX X轴偏移量
     * @param offsetY Y轴偏移量
     * @param image 要绘制的图像精灵
     */
    public void drawImage(int clipX, int clipY, int clipWidth, int clipHeight,
                          int offsetX, int offsetY, Sprite image) {
        // 检查图像和图形是否有效
        if ((image.image != null) && (graphics != null)) {
            // 设置裁剪区域
            graphics.setClip(clipX, clipY, clipWidth, clipHeight);
            // 在偏移位置绘制图像
            graphics.drawImage(image.image, clipX - offsetX, clipY - offsetY,
                    Graphics.TOP | Graphics.LEFT);
            // 恢复整个屏幕作为裁剪区域
            graphics.setClip(0, 0, width, height);
        }
    }

    /**
     * 生成指定范围内的随机整数
     * @param min 最小值
     * @param max 最大值
     * @return 在[min, max]范围内的随机整数
     */
    public int randomInt(int min, int max) {
        // 生成随机整数
        int i = random.nextInt();

        // 确保为正数
        if (i < 0) {
            i = -i;
        }

        // 映射到指定范围
        i = (i % (max + 1 - min)) + min;

        // The result lies in min..max; for example, min 1 and max 6 give i % 6 + 1, which is 1 to
        // 6. max must be at least min: with max == min - 1 the modulus is zero and % throws
        // ArithmeticException.
        return i;
    }

    /**
     * 释放所有图像精灵
     * 清空所有图像精灵并重置计数和索引
     */
    protected void resetImages() {
        // 清空所有图像精灵
        for (int i = images.length - 1; i >= 0; i--) {
            images[i].clear();
        }

        // 重置精灵计数和索引
        imageCount = 0;
        // With both counters at 0, the next addImage fills slot 0 again.
        imageIndex = 0;
    }

    /**
     * 完成当前帧渲染并处理退出请求
     * 请求重绘并处理退出事件
     */
    public void finish() {
        // 检查是否需要重绘或屏幕为空
        if (needsRedraw || (currentScreen == null)) {
            // needsRedraw stays true from the request until paint completes a frame. A tick
            // arriving in between skips instead of stacking repaints, and nothing is drawn while
            // there is no current screen.
            return;
        }

        // 请求重绘
        needsRedraw = true;
        repaint(0, 0, width, height);
        // serviceRepaints blocks until the requested paint has run, so the exit check below
        // follows a finished frame.
        serviceRepaints();

        // 处理退出请求
        if (exitRequested) {
            stopTimer();
            // The timer is stopped first, so no later tick calls finish after the MIDlet is
            // destroyed.
            midlet.notifyDestroyed();
        }
    }

    /**
     * 启动游戏主循环定时器
     * 使用100ms间隔驱动游戏重绘
     */
    public void startTimer() {
        // 创建重复任务
        RepaintTask task = new RepaintTask(this);

        // 创建并初始化计时器
        timer = new Timer();

        // 启动定时器：立即开始，间隔100ms
        timer.schedule(task, 0, 0x64);
    }

    /**
     * 停止游戏主循环定时器
     */
    public void stopTimer() {
        // 检查定时器是否已存在
        if (timer == null) {
            // Calling this again after a stop, or before any start, does nothing.
            return;
        }

        // 取消定时器
        timer.cancel();
        timer = null;
    }

    /**
     * 将设备键码和游戏动作码映射为统一的按键码
     */
    private int mapKey(int key) {
        // Digit keys arrive as their character codes (0x32 is '2', 0x35 is '5'). FIRE, '5' and the
        // left softkey all come out as KEY_SOFTKEY1, so screens test one code to confirm. Codes
        // not listed are returned unchanged.
        switch (key) {
        case KEY_SOFTKEY2:
            key = KEY_SOFTKEY2; // 右软键
            break;

        case KEY_SOFTKEY1:
        case KEY_FIRE:
        case 0x35:
            key = KEY_SOFTKEY1; // 左软键
            break;
        case 0x1:
        case 0x32:
            key = KEY_UP;
            break;
        case 0x2:
        case 0x34:
            key = KEY_LEFT;
            break;
        case 0x5:
        case 0x36:
            key = KEY_RIGHT;
            break;

        case 0x6:
        case 0x38:
            key = KEY_DOWN;
            break;
        }

        return key;
    }

    /**
     * 获取指定索引的图像精灵
     * @param imageNumber 图像索引
     * @return 图像精灵实例
     */
    protected Sprite getImage(int imageNumber) {
        // There is no bounds check; the index must be 0 to 9 (MAX_LENGTH slots).
        return images[imageNumber];
    }

    /**
     * 当应用被隐藏时的回调
     * 保存当前状态并暂停游戏
     */
    protected void hideNotify() {
        // 保存当前屏幕
        previousScreen = currentScreen;

        // 保存游戏状态
        savedState = currentScreen.state;

        // 设置暂停标志
        paused = true;
    }

    /**
     * 按键按下事件处理
     * @param key 按键码
     */
    protected void keyPressed(int key) {
        // 将按键事件传递给当前屏幕
        currentScreen.onKey(mapKey(key));
    }

    /**
     * 按键释放事件处理
     * @param key 按键码
     */
    protected void keyReleased(int key) {
        // 将按键事件传递给当前屏幕
        currentScreen.onKeyReleased(mapKey(key));
    }

    /**
     * 将图像资源加载到下一个空闲的精灵
     * @param path 图像资源路径
     * @return 加载了该图像的精灵
     */
    protected Sprite addImage(String path) {
        // 将图像加载到对应位置的精灵
        images[imageCount].load(path);

        // 递增精灵计数
        imageCount++;

        // 返回新加载的精灵
        return images[(imageCount - 1)];
    }

    /**
     * 获取下一个精灵
     * 循环访问已加载的精灵
     * @return 下一个图像精灵
     */
    protected Sprite nextImage() {
        // 递增索引
        imageIndex++;

        // 检查是否需要循环
        if (imageIndex > (imageCount + 1)) {
            // imageIndex runs from 1 to imageCount + 1 and returns slot index - 1. With
            // imageCount 2, the order is slots 0, 1, 2, then 0 again.
            imageIndex = 1;
        }

        // 返回对应的精灵
        return images[(imageIndex - 1)];
    }

    /**
     * 绘制方法
     * 此方法由系统重绘事件调用
     * 调用当前屏幕的绘制方法
     * @param g 图形上下文
     */
    protected void paint(Graphics g) {
        // 检查是否允许绘制
        if (!needsRedraw) {
            // Only frames requested through finish are drawn; a system repaint arriving while
            // needsRedraw is false draws nothing. showNotify clears the flag, because while it
            // stays true every tick returns early.
            return;
        }

        // 保存图形上下文
        graphics = g;

        // 设置默认字体
        graphics.setFont(font);

        // 设置屏幕图形上下文并绘制
        currentScreen.graphics = graphics;
        // The screen draws through the Graphics copied onto it; in MIDP this object is valid only
        // during this paint call.
        currentScreen.paint();

        // 标记绘制完成
        needsRedraw = false;
    }

    /**
     * 当应用被重新显示时的回调
     * 清除暂停标志并重置关卡屏菜单
     */
    protected void showNotify() {
        // 清除重绘标志
        needsRedraw = false;

        // 如果游戏已被暂停
        if (paused) {
            // 清除暂停标志
            paused = false;
        }

        // 如果关卡屏处于初始状态
        if (stageScreen.state == 0) {
            // 重新显示游戏菜单
            stageScreen.messageLines = GameText.menuOptions;
            // When the stage screen is in state 0 on return, it is pointed at the shared
            // menuOptions array.
            stageScreen.state = stageScreen.STATE_GAME_MENU;
        }
    }

    /**
     * 内部定时任务类
     * 继承TimerTask以实现定时执行
     */
    static class RepaintTask extends TimerTask {
        /**
         * run executes on the Timer thread, so finish can run alongside key callbacks on the event
         * thread.
         */
        private final GameCanvas canvas;
        private int tick;

        /**
         * 构造函数 - 创建重绘任务
         * @param canvas 游戏画布引用
         */
        public RepaintTask(GameCanvas canvas) {
            this.canvas = canvas;
            tick = 0;
        }

        /**
         * 执行方法 - 定时调用
         * 触发画布的绘制和退出处理
         */
        public void run() {
            // 调用finish方法处理绘制和退出
            canvas.finish();
        }
    }
}
