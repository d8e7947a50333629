package airborne;

import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * 精灵类 - 游戏中的图像精灵管理类
 *
 * 功能说明：
 * 1. 管理游戏中的单个图像
 * 2. 提供图像加载和释放功能
 * 3. 记录图像尺寸
 *
 * 技术特点：
 * - 基于MIDP Image类实现
 * - 支持图像动态加载
 */
class Sprite {
    // ==================== 图像相关属性 ====================
    /** 图像对象引用 */
    public Image image = null;

    /** 图像宽度（像素） */
    int width = 0;

    /** 图像高度（像素） */
    int height = 0;

    /**
     * 构造函数 - 创建一个空的图像精灵
     * 初始化所有属性为默认值
     */
    Sprite() {
        // 初始化高度为0
        height = 0x00;
    }

    /**
     * 构造函数 - 创建一个图像精灵并立即加载指定图像
     * @param imagePath 图像资源路径
     */
    Sprite(String imagePath) {
        // 初始化高度为0
        height = 0x00;

        // 加载指定路径的图像
        load(imagePath);
    }

    /**
     * 加载图像资源
     * 从指定路径加载图像并自动获取其尺寸
     *
     * @param imagePath 图像资源路径
     * @return 成功返回0，失败返回-1
     */
    public int load(String imagePath) {
        int result = 0;

        // Only IOException is caught. On failure, image, width and height keep their earlier
        // values, so callers must check for -1.
        try {
            // 创建图像对象
            image = Image.createImage(imagePath);

            // 获取图像宽度和高度
            width = image.getWidth();
            height = image.getHeight();
        } catch (IOException ioException) {
            // 加载失败
            result = -1;
        }

        return result;
    }

    /**
     * 清理图像资源
     * 重置所有属性为初始状态
     * 帮助垃圾回收器释放内存
     */
    public void clear() {
        // 释放图像引用
        image = null;

        // 重置尺寸
        height = 0x00;
        // Dropping the reference lets the garbage collector reclaim the image once nothing else
        // holds it.
        width = 0x00;
    }

    /**
     * 获取图像高度
     * @return 图像高度（像素）
     */
    private int getHeight() {
        return height;
    }

    /**
     * 获取图像宽度
     * @return 图像宽度（像素）
     */
    private int getWidth() {
        return width;
    }
}
