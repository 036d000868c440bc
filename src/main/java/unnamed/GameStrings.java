package unnamed;

/**
 * Game data string constants.
 */
public final class GameStrings {

    // City names (36 cities, index 1-36; index 0 is empty)
    public static final String[] cityNames = {
        "", "\u6566\u714c", "\u4e91\u5357", "\u51c9\u5dde", "\u6210\u90fd", "\u5929\u6c34", // 1-5
        "\u4e0b\u5f01", "\u5efa\u5b81", "\u6c5f\u5dde", "\u6c49\u4e2d", "\u957f\u5b89", // 6-10
        "\u4e0a\u5eb8", "\u6b66\u9675", "\u6d1b\u9633", "\u8346\u5dde", "\u6c5f\u9675", // 11-15
        "\u6842\u9633", "\u5e76\u5dde", "\u957f\u6c99", "\u9648\u7559", "\u5180\u5dde", // 16-20
        "\u6c5f\u590f", "\u5e7d\u5dde", "\u8c6b\u5dde", "\u8c6b\u7ae0", "\u5156\u5dde", // 21-25
        "\u6dee\u5357", "\u5e90\u6c5f", "\u6e24\u6d77", "\u8fbd\u4e1c", "\u5f90\u5dde", // 26-30
        "\u626c\u5dde", "\u9752\u5dde", "\u5c71\u8d8a", "\u5e7f\u9675", "\u4f1a\u7a3d", "\u8351\u5dde", // 31-36
    };

    // Sub-menu item names per main menu category
    public static final String[][] categoryTables = {
        {"\u79fb\u52a8", "\u6218\u4e89", "\u5f81\u5175", "\u8f93\u9001"},
        {"\u641c\u7d22", "\u767b\u7528", "\u5956\u8d4f", "\u4efb\u547d"},
        {"\u5f00\u57a6", "\u529d\u5546", "", "\u6cbb\u6c34", "\u5de1\u67e5"},
        {"\u540c\u76df", "\u79bb\u95f4", "\u62db\u63fd", "\u60c5\u62a5"},
        {"\u91d1\u7cae", "\u6b66\u5668", "\u5b66\u9662", "\u533b\u9986"},
        {"\u5b58\u50a8", "\u8bfb\u53d6", "\u73af\u5883", "\u9000\u51fa"},
    };

    // Results of 搜索 (search)
    public static final String[] searchResults = {
        "\u4e00\u65e0\u6240\u83b7!", "\u5f81\u5f97\u7cae\u8349:", "\u83b7\u5f97\u9ec4\u91d1", "\u5076\u9047\u8d24\u624d", "\u5bfb\u5f97\u5b9d\u7269."
    };

    // Command result messages, grouped per command
    public static final String[][] eventMessages = {
        {"\u672b\u5c06\u5373\u523b\u51fa\u53d1!", "\u65e0\u76ee\u6807\u57ce\u6c60!",
            "\u8a93\u6b7b\u62ff\u4e0b\u654c\u519b\u57ce\u6c60!", "", ""},
        {"\u6210\u529f\u7ed3\u76df", "\u540c\u76df\u5931\u8d25", "", "", ""},
        {"\u767b\u7528\u6210\u529f", "\u767b\u7528\u5931\u8d25",
            "\u6b66\u5c06\u7684\u5fe0\u8bda\u5ea6\u63d0\u9ad8!", " \u543e\u8a93\u4e0e\u6b64\u57ce\u540c\u547d!",
            "\u6b64\u57ce\u4e43\u541b\u4e3b\u6cbb\u6240!"},
        {"\u672c\u57ce\u519c\u4e1a\u6c34\u5e73\u63d0\u9ad8\u4e86!",
            "\u57ce\u5e02\u7684\u7ecf\u6d4e\u8fc5\u731b\u53d1\u5c55!", "\u6b64\u57ce\u7530\u571f\u5e7f\u8f9f",
            "\u672c\u57ce\u6297\u707e\u80fd\u529b\u63d0\u9ad8", "\u57ce\u5e02\u79e9\u5e8f\u66f4\u52a0\u7a33\u5b9a",
            "\u6b64\u57ce\u4eba\u6c11\u4e30\u8d61", "\u6b64\u57ce\u65e0\u60e7\u6c34\u65f1",
            "\u6b64\u57ce\u6237\u53e3\u6bb7\u76db"},
        {"\u4ea4\u6613\u6210\u529f", "\u6210\u529f\u8d2d\u5f97\u6b66\u5668", "\u9a6c\u5339",
            "\u6b66\u5c06\u667a\u529b\u5f97\u5230\u63d0\u9ad8", "\u4f53\u529b\u6062\u590d\u4e86"},
        {"\u79bb\u95f4\u5931\u8d25", "\u79bb\u95f4\u6210\u529f", "\u62db\u63fd\u5931\u8d25",
            "\u62db\u63fd\u6210\u529f", "\u7834\u574f"},
    };

    // Tactic names (16 tactics, used in battle)
    public static final String[] tacticNames = {
        "\u706b\u8ba1", "\u9677\u9631", "\u865a\u5175", "\u8981\u51fb",
        "\u4e71\u6c34", "\u706b\u7bad", "\u5171\u6740", "\u4f2a\u51fb\u8f6c\u6740",
        "\u7b3c\u7edc", "\u843d\u77f3", "\u8fde\u73af", "\u5341\u9762\u57cb\u4f0f",
        "\u6c34\u653b", "\u8fde\u5f29", "\u52ab\u706b", "\u5947\u95e8\u9041\u7532",
    };

    // Battle menu options
    public static final String[] stanceNames = {
        "\u524d\u8fdb", "\u5f85\u673a", "\u64a4\u9000", "\u5305\u56f4", "\u8ba1\u7b56"
    };

    // Unit types for recruitment
    public static final String[] unitTypeNames = {
        "", "\u5e73\u519b", "\u6c34\u519b", "\u5c71\u519b"
    };

    // Season names and directions
    public static final String[] seasonNames = {
        "\u6625", "\u590f", "\u79cb", "\u51ac" // spring/summer/autumn/winter
    };
    /**
     * Two entries, indexed 0 and 1 (left, then right). Callers presumably index this with a 0/1
     * flag, so the order matters and a third entry would never be reached by such an index.
     */
    public static final String[] sideNames = {
        "\u5de6", "\u53f3" // left/right
    };
    /**
     * Same two-entry layout as sideNames: index 0 is up and index 1 is down. Keep this order in
     * step with whatever 0/1 value selects it.
     */
    public static final String[] directionNames = {
        "\u4e0a", "\u4e0b" // up/down
    };

    // Game ending texts
    public static String[] outcomeTexts = {
        " \u7ecf\u8fc7\u591a\u5e74\u5f81\u6218,\u7ec8\u4e8e\u5b9e\u73b0\u4e86\u5b87\u5185\u6df7\u4e00!",  // victory
        " \u52bf\u529b\u88ab\u6d88\u706d\u4e86,\u5168\u56fd\u5c40\u52bf\u4ecd\u5904\u4e8e\u6df7\u4e71\u4e4b\u4e2d...",  // defeat
    };

    // Battle strategy names and their one-character marks
    public static final String[] strategyNames = {
        "\u5492\u7f1a", "\u6311\u6218", "\u8fde\u5f29", "\u5450\u558a", "\u706b\u77e2", "\u7206\u708e"
    };
    /**
     * Indexed by a side's strategy code (the upper nibble of GameData.leftStrategyCode): 0 is no
     * strategy, and code i holds the one-character mark for strategyNames[i - 1], so 咒缚 gets
     * 咒 and 火矢 gets 火. Adding, removing or reordering a strategy without updating this array
     * shifts every mark onto the wrong strategy. Entries holding a
     * single space give that strategy a blank mark of the same width as a real one, so text laid
     * out by position stays aligned.
     */
    public static final String[] strategyMarks = {
        " ", "\u5492", " ", "\u5f29", "\u58eb", "\u706b"
    };

    // Battle notification messages
    public static final String[] battleMessages = {
        "", "\u51fb\u6bd9\u654c\u5c06!", "\u6211\u65b9\u6b66\u5c06\u9635\u4ea1!",
        "\u64d2\u83b7\u654c\u5c06!", "\u6211\u65b9\u6b66\u5c06\u88ab\u4fd8!",
        "\u654c\u5c06\u9003\u7a9c!", "\u6211\u65b9\u6b66\u5c06\u5df2\u64a4\u9000!"
    };

    // Sound option names (music/effects/volume)
    public static final String[] soundOptionNames = {
        "\u97f3\u4e50", "\u97f3\u6548", "\u97f3\u91cf"
    };
    // Toggle names (on/off)
    public static final String[] toggleNames = {
        "\u5f00\u542f", "\u5173\u95ed"
    };
    // Volume levels, lowest to highest
    public static final String[] volumeNames = {
        "\u5fae", "\u4f4e", "\u4e2d", "\u9ad8", "\u5f3a"
    };

    // Descriptions of the tactics, in tacticNames order
    public static final String[] tacticDescriptions = {
        "用于平原,树林的敌军.需机动力:6",
        "用于山地,树林的敌军.减少敌将的体力.需机动力:5",
        "用于山地,树林的敌军,限制敌军移动.需机动力:6",
        "用于山地,树林的敌军,武力低的武将使用效果不好.需机动力:6",
        "用于水中的敌军.需机动力:7",
        "用于主将,减少军粮.需机动力:8",
        "用于城中的敌军,但必须与敌军相邻.需机动力:8",
        "用于两支以上相邻的敌军,而且一支必须在山地.需机动力:8",
        "笼络敌军中忠诚低的武将.需机动力:10",
        "我军在山地或城中,敌军相邻.杀伤敌兵,减少敌将体力.需机动力:10",
        "用于两支以上的相邻敌军,而且一支必须在水中.限制复数敌军的行动.需机动力:10",
        "我军在树林中,施用此计,我军自损100兵,但如果敌军进入此树林,则伤亡惨重.需机动力:10",
        "用于两支以上相邻的敌军,而且一支必须在水中.需机动力:12",
        "适用于守城,对敌军造成大伤害.需机动力:10",
        "用于两支以上相邻的敌军,而且一支在平原或树林.需机动力:12",
        "用于山地,树林,平原的敌军.限制敌军移动,且日减100兵.需机动力:10",
    };

    // Descriptions of the battle strategies, in strategyNames order
    public static final String[] strategyDescriptions = {
        "限制敌将行动.耗费3个计策点",
        "向敌将发出单挑邀请.耗费5个计策点",
        "箭手射程增加.耗费7个计策点",
        "全军攻击力增加.耗费8个计策点",
        "箭手攻击力大大增加.耗费10个计策点",
        "利用火器攻击敌军.耗费12个计策点",
    };

    // Weapon acquisition messages
    public static final String[] weaponDescriptions = {
        "获得兵器 青釭剑", "获得兵器 倚天剑", "获得兵器 七星剑", "获得兵器 龙牙刀"
    };

    // Game prompt messages
    public static String lordCannotSurrender = "\u541b\u4e3b\u4e0d\u80fd\u6295\u964d!";
    /**
     * Unlike most of the tables above, this field and lordCannotSurrender are not final. Any class can
     * reassign them at runtime, so their value at the time of display is not guaranteed to be this
     * initial text.
     */
    public static String heirPrompt = "\u8bf7\u9009\u62e9\u7ee7\u4f4d\u541b\u4e3b";

    // Day format: "第" + day + "日"
    public static final String formatDay(int day) {
        // The result is always the fixed prefix, then the number, then the fixed suffix, with no
        // padding or range check. For example, day 12 gives "第12日". Day 0 and negative days are
        // formatted as they are, so -3 gives "第-3日".
        StringBuffer sb = new StringBuffer();
        sb.append("\u7b2c"); // 第
        // append(int) writes the plain decimal form with no grouping separators, so day 1000 gives
        // "1000" inside the markers rather than "1,000".
        sb.append(day);
        sb.append("\u65e5"); // 日
        return sb.toString();
    }
}
