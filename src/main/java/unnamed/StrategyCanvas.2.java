package unnamed;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

import sango.Sango;

public final class StrategyCanvas extends GameCanvas {

    // Images
    private Image[] images = new Image[10];
    private Image cursorImage;
    private Image buttonImage;
    private Image headerImage;
    private Image bannerImage;
    private Image backgroundImage;
    private Image panelImage;
    public byte screenId = 0;
    public GameData gameData;

    // Canvas dimensions
    private int canvasWidth;
    private int canvasHeight;

    private byte selectedIndex = 0;
    private byte listRow = 0;
    private boolean confirmingSelection = false;
    private boolean confirmFlag = false;
    private byte choice = 0;
    /**
     * This is the system face, plain style, small size. The width of one CJK glyph is used as the
     * width unit for text layout.
     */
    public Font font = Font.getFont(0, 0, 8);
    public int fontHeight = font.getHeight();
    public int charWidth = font.charWidth('\u56fd');
    public String message = "";
    private String version = "V3.0";
    public Player player = null;
    public VolumeControl volumeControl = null;
    public byte soundTrack = 0;
    public byte soundVolume = 1;
    public boolean soundEnabled = false;
    public byte[] buffer;
    private byte mapModeB;
    private int buttonSpacing;
    private boolean animating3;
    private short[] mapUnitIds;
    private byte auxCode;
    public boolean active;
    private byte pageCount;
    private byte pageIndex;
    private boolean detailMode;
    private boolean editing;
    private byte digitIndex;
    private byte[] amounts;
    private short reserveTroops;
    private byte enemyNameIdx;
    private byte[][] enemyLevelIdx;
    private boolean confirmArmed;
    private short[] formation;
    private short goldAmount;
    public Sango midlet;
    public byte stage;
    public boolean running;
    public boolean repaintNeeded;
    public byte menuIndex;
    public byte subIndex;
    public byte optionIndex;
    public short counter;
    public boolean inBattle;
    public boolean autoPlay;
    public byte cursorRow;
    public byte cursorColumn;
    public byte phase;
    public boolean keyHeld;
    public boolean showMenu;
    public boolean showPopup;
    public boolean showHint;
    public boolean finished;
    public byte turnStep;
    private byte pendingCommand;
    private boolean waitingInput;
    public byte currentCity;
    public byte currentOfficer;
    private int frameDelay;

    // Drops the banner and background images.
    private final void releaseImages() {
        bannerImage = null;
        backgroundImage = null;
        // The other cached images are cleared through clearImageCache. Any draw method that still
        // uses bannerImage or backgroundImage must run only after they are reloaded.
        clearImageCache(10);
    }

    /**
     * Categories 0, 1, 3 and 4 each draw two value rows for the current city at y 82 and 102.
     * Category 2, and any other value, draws no rows but still gets the title, status text and
     * pointer.
     */
    private final void drawCityPanel(Graphics graphics) {
        int i = 0;
        int k = 0;
        graphics.drawImage(backgroundImage, 0, 0, 20);
        graphics.drawImage(headerImage, canvasWidth >> 1, 40, 17);
        graphics.drawImage(images[1], 107, 59, 20);
        graphics.setColor(0xFFFFFF);
        graphics.drawRegion(buttonImage, 58, 0, 29, 17, 0, 50, 62, 17);
        graphics.drawString(gameData.officerNames[gameData.selectedOfficer], 83, 65, 17);

        switch(gameData.categoryIndex) {
        case 0: // '\0'
            graphics.drawString((new StringBuffer()).append("\u7CAE\u98DF: ").append(gameData.foodValues[gameData.cityIndex]).toString(), 30, 82, 20);
            graphics.drawString((new StringBuffer()).append("\u519C\u4E1A: ").append(gameData.farmValues[gameData.cityIndex]).toString(), 30, 102, 20);
            break;

        case 1: // '\001'
            graphics.drawString((new StringBuffer()).append("\u91D1\u5B50: ").append(gameData.goldValues[gameData.cityIndex]).toString(), 30, 82, 20);
            graphics.drawString((new StringBuffer()).append("\u5DE5\u4E1A: ").append(gameData.industryValues[gameData.cityIndex]).toString(), 30, 102, 20);
            break;

        case 3: // '\003'
            graphics.drawString((new StringBuffer()).append("\u7EDF\u6CBB: ").append(gameData.governValues[gameData.cityIndex]).toString(), 30, 82, 20);
            graphics.drawString((new StringBuffer()).append("\u9632\u707E: ").append(gameData.disasterValues[gameData.cityIndex]).toString(), 30, 102, 20);
            break;

        case 4: // '\004'
            graphics.drawString((new StringBuffer()).append("\u7EDF\u6CBB: ").append(gameData.governValues[gameData.cityIndex]).toString(), 30, 82, 20);
            graphics.drawString((new StringBuffer()).append("\u4EBA\u53E3: ").append(gameData.populationValues[gameData.cityIndex]).toString(), 30, 102, 20);
            break;

        case 2: // '\002'
        default:
            break;
        }
        // categoryIndex also indexes categoryTables[2], so it must stay within that row's length,
        // including for category 2.
        drawTitle(graphics, GameStrings.categoryTables[2][gameData.categoryIndex]);
        drawStatusText(graphics);
        drawPointer(graphics, choice);
    }

    private final void drawRewardPanel(Graphics graphics) {
        graphics.setColor(0xFFFFFF);
        graphics.drawImage(backgroundImage, 0, 0, 20);
        graphics.drawImage(headerImage, canvasWidth >> 1, 40, 17);
        graphics.drawImage(images[4], 55, 55, 17);
        graphics.drawRegion(buttonImage, 58, 0, 29, 17, 0, 95, 58, 20);
        graphics.drawString(gameData.officerNames[gameData.selectedOfficer], 97, 86, 20);
        // The two sprite strips read images[5] from opposite ends. Row 15*selectedIndex goes on
        // the left and row 75-15*selectedIndex on the right. For example, selectedIndex 0 gives
        // rows 0 and 75, and 2 gives rows 30 and 45. selectedIndex must stay within 0..5 to stay
        // inside the 90-pixel strip.
        graphics.drawRegion(images[5], 0, 15 * (int)selectedIndex, 27, 15, 0, 30, 115, 20);
        graphics.drawRegion(images[5], 0, 75 - 15 * (int)selectedIndex, 27, 15, 0, 120, 115, 20);
        if(editing) {
            // amounts[0] is the ones digit and sits rightmost. Each higher digit moves left by
            // buttonSpacing. With a spacing of 7, digits 0..3 land at x 100, 93, 86 and 79.
            for(byte byte0 = 0; byte0 < 4; byte0++) {
                if(digitIndex == byte0)
                    graphics.setColor(0xf85952);
                else
                    graphics.setColor(0xffffff);
                graphics.drawString(String.valueOf(amounts[byte0]), 100 - buttonSpacing * byte0, 117, 24);
            }

            // The edit marker follows the same right-to-left step as the digits, offset 7 pixels
            // left of the digit column.
            graphics.drawImage(images[1], 93 - (int)buttonSpacing * (int)digitIndex, 111, 20);
        } else {
            graphics.drawString((new StringBuffer()).append(goldAmount).toString(), 86, 117, 17);
        }
        drawTitle(graphics, GameStrings.categoryTables[1][2]);
        drawStatusText(graphics);
        if(confirmArmed)
            drawDialog(graphics, "\u5956\u8D4F\u9EC4\u91D1\u4E0D\u80FD\u4E3A0!");
        if(confirmingSelection)
            drawPointer(graphics, choice);
    }

    private final void drawOfficerPage(Graphics graphics) {
        if(detailMode) {
            int i = 0;
            int k = 0;
            graphics.setColor(0);
            graphics.drawImage(backgroundImage, 0, 0, 20);
            // Anchor 36 is bottom-left and 33 is bottom-centre. The reserve-troop line therefore
            // hugs the bottom edge whatever canvasHeight is.
            graphics.drawImage(images[2], 122, canvasHeight - 2, 36);
            graphics.drawString(String.valueOf(reserveTroops), 140, canvasHeight - 2, 36);
            graphics.drawString("\u8BF7\u5206\u914D\u540E\u5907\u5175", 60, canvasHeight - 2, 33);
            drawTitle(graphics, GameStrings.categoryTables[0][2]);
            graphics.drawImage(cursorImage, 22, 33 + 18 * (int)enemyNameIdx, 0);
            // Officers are paged eight rows to a screen. With a single page, every officer of the
            // city is listed and the confirm row sits directly below the last one.
            if(pageCount == 1) {
                for(byte byte1 = 0; byte1 < gameData.officerCounts[gameData.cityIndex]; byte1++) {
                    if(byte1 == enemyNameIdx) {
                        if(editing)
                            graphics.drawImage(images[1], 145 - 6 * (int)digitIndex, 24 + 18 * (int)byte1, 20);
                        graphics.setColor(0xf85952);
                    } else {
                        graphics.setColor(0);
                    }
                    graphics.drawString(gameData.officerNames[gameData.officerIds[gameData.cityIndex][byte1]], 30, 30 + 18 * (int)byte1, 20);
                    graphics.drawString(GameStrings.unitTypeNames[gameData.unitTypes[gameData.officerIds[gameData.cityIndex][byte1]]], 80, 30 + 18 * (int)byte1, 20);
                    // Each officer's four digits are drawn right-to-left at a fixed 6-pixel step.
                    // Index 0 is at x 146, matching the 145 - 6*digitIndex edit marker.
                    for(byte byte2 = 0; byte2 < 4; byte2++)
                        graphics.drawString(String.valueOf(enemyLevelIdx[byte1][byte2]), 146 - 6 * (int)byte2, 30 + 18 * (int)byte1, 20);

                }

                graphics.setColor(0);
                graphics.drawString("\u51B3\u5B9A", 30, 30 + 18 * (int)gameData.officerCounts[gameData.cityIndex], 20);
            } else
            if(pageIndex < pageCount - 1) {
                // This is a full page that is not the last one. Absolute index byte3 maps to
                // screen row byte3 % 8. The loop variable is a byte, so absolute indices must stay
                // below 128.
                for(byte byte3 = (byte)(pageIndex * 8); byte3 < (pageIndex + 1) * 8; byte3++) {
                    int l = byte3 % 8;
                    // enemyNameIdx is relative to the page, so it is shifted by pageIndex*8 before
                    // being compared with the absolute index.
                    if(byte3 == enemyNameIdx + pageIndex * 8) {
                        if(editing)
                            graphics.drawImage(images[1], 145 - 6 * (int)digitIndex, 24 + 18 * l, 20);
                        graphics.setColor(0xf85952);
                    } else {
                        graphics.setColor(0);
                    }
                    graphics.drawString(gameData.officerNames[gameData.officerIds[gameData.cityIndex][byte3]], 30, 30 + 18 * l, 20);
                    graphics.drawString(GameStrings.unitTypeNames[gameData.unitTypes[gameData.officerIds[gameData.cityIndex][byte3]]], 80, 30 + 18 * l, 20);
                    for(byte byte4 = 0; byte4 < 4; byte4++)
                        graphics.drawString(String.valueOf(enemyLevelIdx[byte3][byte4]), 146 - 6 * (int)byte4, 30 + 18 * l, 20);

                }

            } else
            if(pageIndex == pageCount - 1) {
                // On the last page only the remaining officers are drawn. With 19 officers, page 2
                // shows indices 16..18 on rows 0..2 and puts the confirm row on row 3 (19 % 8). If
                // the count is an exact multiple of 8, the loop draws nothing and the confirm row
                // lands on row 0.
                for(byte byte5 = (byte)(pageIndex * 8); byte5 < gameData.officerCounts[gameData.cityIndex]; byte5++) {
                    int i1 = byte5 % 8;
                    if(byte5 == enemyNameIdx + pageIndex * 8) {
                        if(editing)
                            graphics.drawImage(images[1], 145 - 6 * (int)digitIndex, 24 + 18 * i1, 20);
                        graphics.setColor(0xf85952);
                    } else {
                        graphics.setColor(0);
                    }
                    graphics.drawString(gameData.officerNames[gameData.officerIds[gameData.cityIndex][byte5]], 30, 30 + 18 * i1, 20);
                    graphics.drawString(GameStrings.unitTypeNames[gameData.unitTypes[gameData.officerIds[gameData.cityIndex][byte5]]], 80, 30 + 18 * i1, 20);
                    for(byte byte6 = 0; byte6 < 4; byte6++)
                        graphics.drawString(String.valueOf(enemyLevelIdx[byte5][byte6]), 146 - 6 * (int)byte6, 30 + 18 * i1, 20);

                }

                graphics.setColor(0);
                graphics.drawString("\u51B3\u5B9A", 30, 30 + 18 * ((int)gameData.officerCounts[gameData.cityIndex] % 8), 20);
            }
            graphics.setColor(0xffffff);
            graphics.drawString((new StringBuffer()).append(String.valueOf(pageIndex + 1)).append("/").append(pageCount).toString(), canvasWidth >> 1, 176, 17);
            graphics.drawImage(cursorImage, 104, 177, 20);
            // Transform 2 mirrors the cursor sprite. It serves as the left paging arrow next to
            // the unmirrored right arrow at x 104.
            graphics.drawRegion(cursorImage, 0, 0, 6, 8, 2, 76, 177, 24);
            if(confirmingSelection)
                drawPointer(graphics, choice);
        } else {
            graphics.drawImage(backgroundImage, 0, 0, 20);
            graphics.drawImage(headerImage, canvasWidth >> 1, 40, 17);
            graphics.drawImage(images[0], canvasWidth >> 1, 56, 17);
            drawStatusText(graphics);
            drawTitle(graphics, GameStrings.categoryTables[0][2]);
            int j = 0;
            int k1 = 0;
            graphics.setColor(0xffffff);
            graphics.drawString(String.valueOf(gameData.goldValues[gameData.cityIndex]), 92, 58, 20);
            graphics.drawString(String.valueOf(gameData.sumLevels(gameData.officerIds[gameData.cityIndex], gameData.officerCounts[gameData.cityIndex])), 92, 81, 20);
            graphics.drawString(String.valueOf(gameData.troopValues[gameData.cityIndex]), 92, 101, 20);
            // The marker steps left by buttonSpacing per digit, in line with the four amount
            // digits drawn right-aligned (anchor 24) from x 127.
            graphics.drawImage(images[1], 120 - buttonSpacing * digitIndex, 116, 20);
            graphics.setColor(0xffff00);
            for(byte byte7 = 0; byte7 < 4; byte7++)
                graphics.drawString(String.valueOf(amounts[byte7]), 127 - buttonSpacing * byte7, 121, 24);

            if(confirmingSelection)
                drawPointer(graphics, choice);
        }
    }

    private final void drawSplash(Graphics graphics) {
        graphics.setColor(0xffffff);
        graphics.fillRect(0, 0, canvasWidth, canvasHeight);
        graphics.drawImage(images[0], canvasWidth >> 1, 80, 3);
        graphics.setColor(0);
        // Anchor 40 is bottom-right, which pins the version string to the canvas corner.
        graphics.drawString(version, canvasWidth, canvasHeight, 40);
        graphics.drawImage(images[1], canvasWidth >> 1, canvasHeight, 33);
    }

    /**
     * A garbage collection is requested on every loading frame, since images are being dropped and
     * reloaded around this screen.
     */
    private final void drawLoading(Graphics graphics) {
        System.gc();
        graphics.drawImage(images[0], 0, 0, 0);
        graphics.drawString("\u8F7D\u5165\u4E2D...", canvasWidth >> 1, 40, 17);
        graphics.setColor(0xffff00);
        // frameDelay shifts the progress square right from x 53, so it must be kept in range by
        // whoever advances it.
        graphics.fillRect(53 + frameDelay, 89, 5, 5);
    }

    private final void drawAbandonConfirm(Graphics graphics) {
        graphics.setColor(0xffffff);
        graphics.drawImage(images[0], 0, 0, 20);
        drawOfficerRows(graphics);
        drawCommandHint(graphics);
        if(confirmingSelection)
            drawPointer(graphics, choice);
        if(animating3)
            drawDialogWithButtons(graphics, "\u662F\u5426\u653E\u5F03\u6B64\u57CE\u5E02\uFF1F", (byte)0);
    }

    private final void drawCommandHint(Graphics graphics) {
        logMessage((new StringBuffer()).append("select person cmd:").append(gameData.commandCode).toString());
        if(active)
            message = "\u8BF7\u4EFB\u547D\u519B\u961F\u4E3B\u5C06";
        else
        if((gameData.commandCode == 3 && gameData.commandSubCode == 3) || gameData.commandCode == 9 || gameData.commandCode == 100 || (gameData.commandCode == 1 && gameData.commandSubCode == 2))
            message = "\u8BF7\u4EFB\u547D\u65B0\u592A\u5B88";
        else
        if(gameData.commandCode == 20)
            message = "\u8BF7\u9009\u62E9\u79BB\u95F4\u7684\u6B66\u5C06";
        else
        if(gameData.commandCode == 21)
            message = "\u8BF7\u9009\u62E9\u8981\u62DB\u63FD\u6B66\u5C06";
        else
        if(gameData.commandCode == 22)
            message = GameStrings.secondMessage;
        else
            message = "\u9009\u62E9\u6267\u884C\u6B66\u5C06";
        drawStatusText(graphics);
    }

    private final void drawPointer(Graphics graphics, byte slot) {
        // The button and cursor images are loaded lazily here because a screen may reach this call
        // after releaseImages or before its own loading. Any screen can therefore show the
        // pointer.
        if(buttonImage == null)
            buttonImage = loadResourceImage(14);
        if(cursorImage == null)
            cursorImage = loadResourceImage(109);
        // Slot 0 puts the cursor at x 47 and slot 1 at x 92, just left of the two buttons drawn at
        // x 55 and 100.
        graphics.drawImage(cursorImage, 47 + 45 * (int)slot, 171, 0);
        graphics.drawRegion(buttonImage, 0, 0, 29, 17, 0, 55, 166, 20);
        graphics.drawRegion(buttonImage, 29, 0, 29, 17, 0, 100, 166, 20);
    }

    private final void drawOfficerRows(Graphics graphics) {
        int i = 0;
        int j = 0;
        // This uses the same eight-row paging as the officer page, but the total here is auxCode
        // and the ids come from mapUnitIds. mapUnitIds must hold at least auxCode entries.
        if(pageCount == 1) {
            byte byte0;
            for(byte0 = 0; byte0 < auxCode; byte0++) {
                // Officers already marked in isSelected are tinted to show they are chosen. Every
                // other row is white.
                if(gameData.isSelected[mapUnitIds[byte0]])
                    graphics.setColor(0xf85952);
                else
                    graphics.setColor(0xffffff);
                graphics.drawString(gameData.officerNames[mapUnitIds[byte0]], 15, 22 + 18 * (int)byte0, 20);
                graphics.drawString(String.valueOf(gameData.leadership[mapUnitIds[byte0]]), 65, 22 + 18 * (int)byte0, 17);
                graphics.drawString(String.valueOf(gameData.strength[mapUnitIds[byte0]]), 88, 22 + 18 * (int)byte0, 17);
                graphics.drawString(String.valueOf(gameData.intellect[mapUnitIds[byte0]]), 111, 22 + 18 * (int)byte0, 17);
                graphics.drawString(String.valueOf(gameData.politics[mapUnitIds[byte0]]), 134, 22 + 18 * (int)byte0, 17);
                // A charm above 99 is shown as "--" instead of its number.
                if(gameData.charm[mapUnitIds[byte0]] > 99)
                    graphics.drawString("--", 157, 22 + 18 * (int)byte0, 17);
                else
                    graphics.drawString(String.valueOf(gameData.charm[mapUnitIds[byte0]]), 157, 22 + 18 * (int)byte0, 17);
            }

            graphics.setColor(0xffffff);
            // After the loop byte0 equals auxCode, so the confirm row follows the last listed
            // officer.
            graphics.drawString("\u51B3\u5B9A", 15, 22 + 18 * (int)byte0, 20);
        } else {
            if(pageIndex < pageCount - 1) {
                for(byte k = (byte)(pageIndex * 8); k < (pageIndex + 1) * 8; k++) {
                    if(gameData.isSelected[mapUnitIds[k]])
                        graphics.setColor(0xf85952);
                    else
                        graphics.setColor(0xffffff);
                    int l = k % 8;
                    graphics.drawString(gameData.officerNames[mapUnitIds[k]], 15, 22 + 18 * l, 20);
                    graphics.drawString(String.valueOf(gameData.leadership[mapUnitIds[k]]), 65, 22 + 18 * l, 17);
                    graphics.drawString(String.valueOf(gameData.strength[mapUnitIds[k]]), 88, 22 + 18 * l, 17);
                    graphics.drawString(String.valueOf(gameData.intellect[mapUnitIds[k]]), 111, 22 + 18 * l, 17);
                    graphics.drawString(String.valueOf(gameData.politics[mapUnitIds[k]]), 134, 22 + 18 * l, 17);
                    if(gameData.charm[mapUnitIds[k]] > 99)
                        graphics.drawString("--", 157, 22 + 18 * l, 17);
                    else
                        graphics.drawString(String.valueOf(gameData.charm[mapUnitIds[k]]), 157, 22 + 18 * l, 17);
                }

            } else
            if(pageIndex == pageCount - 1) {
                for(byte i1 = (byte)(pageIndex * 8); i1 < auxCode; i1++) {
                    if(gameData.isSelected[mapUnitIds[i1]])
                        graphics.setColor(0xf85952);
                    else
                        graphics.setColor(0xffffff);
                    int j1 = i1 % 8;
                    graphics.drawString(gameData.officerNames[mapUnitIds[i1]], 15, 22 + 18 * j1, 20);
                    graphics.drawString(String.valueOf(gameData.leadership[mapUnitIds[i1]]), 65, 22 + 18 * j1, 17);
                    graphics.drawString(String.valueOf(gameData.strength[mapUnitIds[i1]]), 88, 22 + 18 * j1, 17);
                    graphics.drawString(String.valueOf(gameData.intellect[mapUnitIds[i1]]), 111, 22 + 18 * j1, 17);
                    graphics.drawString(String.valueOf(gameData.politics[mapUnitIds[i1]]), 134, 22 + 18 * j1, 17);
                    if(gameData.charm[mapUnitIds[i1]] > 99)
                        graphics.drawString("--", 157, 22 + 18 * j1, 17);
                    else
                        graphics.drawString(String.valueOf(gameData.charm[mapUnitIds[i1]]), 157, 22 + 18 * j1, 17);
                }

                graphics.setColor(0xffffff);
                // The last-page confirm row uses auxCode % 8. For an exact multiple of 8, it lands
                // on row 0 of an otherwise empty page.
                graphics.drawString("\u51B3\u5B9A", 15, 22 + 18 * (auxCode % 8), 20);
            }
            graphics.setColor(0xffffff);
            graphics.drawString((new StringBuffer()).append(String.valueOf(pageIndex + 1)).append("/").append(pageCount).toString(), canvasWidth >> 1, 176, 17);
            graphics.drawImage(cursorImage, 104, 177, 20);
            graphics.drawRegion(cursorImage, 0, 0, 6, 8, 2, 76, 177, 24);
        }
        // The row cursor is drawn last so it sits above the row text. selectedIndex is a row on
        // the current page, not an absolute index.
        graphics.drawImage(cursorImage, 8, 24 + 18 * (int)selectedIndex, 0);
    }

    private final void drawScreen(Graphics graphics) {
        switch(mapModeB) {
        case 0: // '\0'
            graphics.drawImage(images[0], 0, 0, 20);
            // The strip in images[1] holds 65-pixel-wide frames. selectedIndex picks the frame at
            // x 65*selectedIndex, and it is drawn centred near the bottom.
            graphics.drawRegion(images[1], 65 * (int)selectedIndex, 0, 65, 18, 0, canvasWidth >> 1, 185, 17);
            break;
        case 2: // '\002'
            drawLordSelect(graphics);
            break;
        }
    }

    private final void drawMainMenu(Graphics graphics) {
        // Any exception while painting the menu is logged and swallowed, so one bad frame does not
        // abort the paint call.
        try {
            graphics.drawImage(backgroundImage, 0, 0, 20);
            graphics.drawImage(bannerImage, canvasWidth >> 1, 27, 17);
            graphics.drawImage(images[1], 0, 0, 20);
            graphics.drawImage(images[2], 11, 194, 20);
            graphics.drawImage(images[0], 105, 53, 20);
            graphics.setColor(0xffff00);
            // The highlight box steps 27 pixels per listRow, starting at x 9. This matches the
            // icon bar drawn at x 11, y 194.
            graphics.drawRect(9 + 27 * (int)listRow, 193, 25, 13);
            drawGeneralInfo(graphics);
            if(confirmFlag)
                drawScrollList(graphics);
        }
        catch(Exception exception) {
            logMessage("error:");
            exception.printStackTrace();
        }
    }

    private final void drawExecuteScreen(Graphics graphics) {
        graphics.drawImage(backgroundImage, 0, 0, 20);
        graphics.drawImage(bannerImage, canvasWidth >> 1, 27, 17);
        graphics.drawImage(images[0], canvasWidth >> 1, 40, 17);
        graphics.setColor(0xffffff);
        drawWrappedText(graphics, gameData.executeText, 28, 108, 120, 60);
        drawStatusText(graphics);
        drawTitle(graphics, "\u6267\u884C\u6307\u4EE4");
    }

    private final void drawTransfer(Graphics graphics) {
        int i = 0;
        int j = 0;
        graphics.drawImage(backgroundImage, 0, 0, 20);
        graphics.drawImage(headerImage, canvasWidth >> 1, 40, 17);
        graphics.setColor(0xffff00);
        drawResourceRows(graphics);
        // The editable amount is only shown while no confirm pointer is up. It is drawn on the row
        // given by selectedIndex, with rows 25 pixels apart starting at y 63.
        if(!confirmingSelection) {
            for(byte byte0 = 0; byte0 < 4; byte0++) {
                if(digitIndex == byte0 && editing)
                    graphics.setColor(0xf85952);
                else
                    graphics.setColor(0xffffff);
                graphics.drawString(String.valueOf(amounts[byte0]), 115 - buttonSpacing * byte0, 63 + selectedIndex * 25, 20);
            }

            if(editing)
                graphics.drawImage(images[1], 114 - 7 * digitIndex, 57 + selectedIndex * 25, 20);
        }
        drawTitle(graphics, GameStrings.categoryTables[0][3]);
        drawStatusText(graphics);
        if(confirmArmed)
            drawDialog(graphics, "\u8F93\u9001\u6570\u91CF\u4E0D\u80FD\u5168\u4E3A\u7A7A!");
        if(confirmingSelection)
            drawPointer(graphics, choice);
    }

    private final void drawResourceRows(Graphics graphics) {
        int i = 0;
        int j = 0;
        // Whichever row selectedIndex names gets a different label sprite and no stored value.
        // drawTransfer draws the amount being edited in that row's place. An index of 3 or more
        // shows all three stored values.
        if(selectedIndex == 0) {
            graphics.drawRegion(images[2], 0, 0, 27, 15, 0, 50, 61, 17);
            graphics.drawRegion(images[2], 0, 45, 27, 15, 0, 50, 86, 17);
            graphics.drawRegion(images[2], 0, 75, 27, 15, 0, 50, 111, 17);
            graphics.drawString(String.valueOf(formation[1]), 110, 86, 17);
            graphics.drawString(String.valueOf(formation[2]), 110, 111, 17);
        } else
        if(selectedIndex == 1) {
            graphics.drawRegion(images[2], 0, 15, 27, 15, 0, 50, 61, 17);
            graphics.drawRegion(images[2], 0, 30, 27, 15, 0, 50, 86, 17);
            graphics.drawRegion(images[2], 0, 75, 27, 15, 0, 50, 111, 17);
            graphics.drawString(String.valueOf(formation[0]), 110, 61, 17);
            graphics.drawString(String.valueOf(formation[2]), 110, 111, 17);
        } else
        if(selectedIndex == 2) {
            graphics.drawRegion(images[2], 0, 15, 27, 15, 0, 50, 61, 17);
            graphics.drawRegion(images[2], 0, 45, 27, 15, 0, 50, 86, 17);
            graphics.drawRegion(images[2], 0, 60, 27, 15, 0, 50, 111, 17);
            graphics.drawString(String.valueOf(formation[0]), 110, 61, 17);
            graphics.drawString(String.valueOf(formation[1]), 110, 86, 17);
        } else {
            graphics.drawRegion(images[2], 0, 15, 27, 15, 0, 50, 61, 17);
            graphics.drawRegion(images[2], 0, 45, 27, 15, 0, 50, 86, 17);
            graphics.drawRegion(images[2], 0, 75, 27, 15, 0, 50, 111, 17);
            graphics.drawString(String.valueOf(formation[0]), 110, 61, 17);
            graphics.drawString(String.valueOf(formation[1]), 110, 86, 17);
            graphics.drawString(String.valueOf(formation[2]), 110, 111, 17);
        }
    }

    private final void drawCityInfo2(Graphics graphics) {
        graphics.drawImage(backgroundImage, 0, 0, 20);
        graphics.drawImage(bannerImage, canvasWidth >> 1, 27, 17);
        graphics.drawImage(images[0], canvasWidth >> 1, 48, 17);
        drawTitle(graphics, GameStrings.categoryTables[1][0]);
        drawStatusText(graphics);
        graphics.setColor(0xffffff);
        // Only categories 1 and 2 append resultCount to their result message. Other categories
        // show the message alone.
        if(gameData.categoryIndex == 1 || gameData.categoryIndex == 2) {
            graphics.drawString((new StringBuffer(String.valueOf(GameStrings.resultMessages[gameData.categoryIndex]))).append(gameData.resultCount).toString(), canvasWidth >> 1, 108, 17);
        } else {
            graphics.drawString(GameStrings.resultMessages[gameData.categoryIndex], canvasWidth >> 1, 108, 17);
        }
    }
}
