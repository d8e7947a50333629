/*
 * Holds the game's fixed text and values as public static fields that screens read directly:
 * mission titles, briefing paragraphs, short warning messages, menu and confirm labels, attack and
 * result labels, a colour table and tutorial pages. Every field except tutorialLines is filled
 * when the class loads. tutorialLines stays null until initTutorial runs, and IntroScreen.paint
 * sets it back to null when the opening story hands off to the stage screen.
 */
package airborne;

/**
 * Shared text and values live in public static arrays. GameCanvas.showNotify hands menuOptions
 * itself to the stage screen, not a copy, so writing into this array changes what that screen
 * shows.
 */
public class GameText {
    // 任务标题
    public static String missionTitles[] = {
            "序章:遭遇",
            "任务1:奥恩河",
            "任务2:卡朗唐镇",
            "任务3:市场花园",
            "任务4:巴斯托涅",
            "任务5:最后战斗"
    };

    // 任务简报文本
    public static String briefings[] = {
            "空降101师的新兵们在回营的途中遇到了一队巡逻的德军。消灭他们,证明自己的时刻到了！",
            "作为101师的一个连队，你的任务是占领奥恩河口堤道。为后续部队扫清障碍。",
            "继续向前推进，去夺取下一个新目标——卡朗唐镇。卡朗唐镇是从“犹他”和“奥马哈”滩头登陆的我军部队的会合点，是此次登陆成功的关键。",
            "我们将参加有史以来规模最大和最为大胆的空降作战行动--“市场－花园作战行动”。1944年9月17日，第101空降师将从4个伞降场进入作战区，必须尽快攻占贝斯特镇。扫清了前进道路上的第一个障碍。祝愿你们出色地完成作战任务。",
            "向北驱车107英里，直扑巴斯托涅。巴斯托涅位于阿登东部公路网的中心，为扰乱德军的交通线，101师必须尽快占领那里。",
            "德军夺占了最后一条出入巴斯托涅镇的道路，把它孤立起来。强大的德军装甲与步兵部队试图从北面、南面和西面突破我军的防线。第101空降师将面对德军5个师的轮番进攻，你们要击退所有的来犯敌人。",
            "这只是一个演习，但你们做的非常出色，证明你们已经成为了一支训练有素的军队。现在有一个非常重要的任务交给你们，或许它可以改变战争的整个局势，历史如何书写，要看你们的了。"
    };

    // 试图控制敌方部队时的提示
    public static String[] enemyControlMessages = { "不能控制敌方部队" };

    // 试图攻击己方部队时的提示
    public static String[] ownControlMessages = { "不能攻击己方部队" };

    // 胜利条件文本
    public static String victoryText = "全歼敌军";

    // 游戏菜单选项
    public static String[] menuOptions = { "存储", "退出", "返回" };

    // 重新开始确认选项
    public static String[] confirmOptions = { "是否重新开始", "是            否" };

    // 攻击与任务结果提示
    public static String actionResults[] = { "我军攻击", "敌军攻击", "任务完成", "任务失败" };

    // 颜色值
    public static int[] colors = { 0x00ED2D3A, 0x001C5CFF, 0x00EE9C0E, 0x00BABABA };



    // 游戏教学
    public static String tutorialLines[][];

    /**
     * An instance method that writes the static tutorialLines, so any instance can build the pages
     * and each call replaces them with a new array; code reading tutorialLines needs this to have
     * run first, and again after IntroScreen has cleared it.
     */
    public void initTutorial() {
        // Eleven pages, each an array of display lines: page 0 is the show-tutorial prompt with
        // its yes/no label line, and the others hold two to six lines of instructions. Several
        // lines end in runs of spaces that are kept as part of the string.
        tutorialLines = new String[][] {
                { "是否显示教学"  ,"是              否"},
                {
                        "首先将选择框移动",
                        "到我方将要控制的",
                        "部队上，并按功能",
                        "左键确认                "
                },
                {
                        "这时人物四周出现",
                        "的方块为部队可以",
                        "移动到的范围，在",
                        "范围内的单元格上",
                        "按功能左键，人物",
                        "将移动到指定位置"
                },
                {
                        "现在尝试控制你的",
                        "部队移动到敌人身",
                        "边                            "
                },
                {
                        "现在出现的为命令",
                        "菜单你可以选择相",
                        "应的命令使部队执",
                        "行。                        "
                },
                {
                        "攻击：对攻击范围",
                        "内的敌人进行打击",
                        "休息：原地休息并",
                        "适当恢复体力。    "
                },
                {
                        "返回：撤消移动命",
                        "令返回到行动前的",
                        "位置。                   ",
                        "回合：结束本回合",
                        "切换敌方执行        "
                },
                {
                        "现在请尝试选择",
                        "“攻击”命令        "
                },
                {
                        "这时人物四周出现",
                        "的方块为部队可以",
                        "攻击到的范围，在",
                        "有敌人的位置上按",
                        "功能左键将引发攻",
                        "击行为                    "
                },
                {
                        "现在你可以尝试攻",
                        "击在范围内的敌人"
                },
                { "很好，现在你已经" ,"完全有能力去对付","可恶的敌人了，冲","上去把他们消灭吧"},
        };
    }
}
