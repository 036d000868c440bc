package unnamed;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

import sango.Sango;

/**
 * Draws every game screen from one paint() call, switched on screenId. Anchor 20 is TOP|LEFT, 17
 * is TOP|HCENTER, 33 is BOTTOM|HCENTER and 24 is TOP|RIGHT. Anchor 0 is taken as TOP|LEFT.
 */
public final class StrategyCanvas extends GameCanvas {
    private byte screenId = 0;
    private Image[] images = new Image[10];
    private Image cursorImage;
    private Image headerImage;
    private Image infoHeaderImage;
    private Image backgroundImage;
    private Image endingImage;
    public byte mode = 0;
    public GameData gameData;
    private int screenWidth;
    private int screenHeight;
    private byte selectedIndex = 0;
    private byte subIndex = 0;
    private boolean showingMessage = false;
    private boolean showingDialog = false;
    private boolean dialogPending = false;
    private byte dialogOption = 0;
    private byte itemCategory = 0;
    private byte pageIndex = 0;
    public int[] colors = {16777215, 16776960, 16741219, 3250840, 10232295, 11339784, 16753920, 2181863, 15147367, 2211047,
            9299745, 6513507};
    /**
     * Face 0, style 0 and size 8 are FACE_SYSTEM, STYLE_PLAIN and SIZE_SMALL. fontHeight and
     * charWidth are read from this font, so changing it changes the text layout too.
     */
    public Font font = Font.getFont(0, 0, 8);
    public int fontHeight = font.getHeight();
    /**
     * Measured on a CJK ideograph, so it gives the width of one full-width character rather than a
     * Latin one.
     */
    public int charWidth = font.charWidth('\u56fd');
    public String hintText = "";
    private String messageText = null;
    public Player player = null;
    public VolumeControl volumeControl = null;
    public byte soundMode = 0;
    public byte volumeLevel = 1;
    public boolean soundEnabled = false;
    public byte[] settings;
    private byte optionRow;
    private int digitSpacing;
    private boolean showingTargetCity;
    public boolean redrawRequested;
    private byte digitIndex;
    private byte[] amountDigits;
    private boolean zeroAmountError;
    private boolean showingGenerals;
    private boolean choosingTrade;
    private int tradeResult;
    public Sango sango;
    public byte battleMode;
    public boolean battleStarted;
    public boolean battleOver;
    public byte attackerForce;
    public byte defenderForce;
    public byte attackerCity;
    public byte defenderCity;
    public byte battleTurn;
    public byte battleStep;
    public byte attackerCount;
    public byte defenderCount;
    public byte battleCursor;
    public short attackerGeneral;
    public short defenderGeneral;
    public boolean autoBattle;
    public boolean attackerRetreated;
    public boolean defenderRetreated;
    public boolean battleWon;
    public byte eventType;
    public byte eventCity;
    public byte eventForce;
    public boolean eventActive;
    public byte eventStep;
    public boolean eventShown;
    public boolean eventDone;
    public String eventText;
    public short playerGeneral;
    public short enemyGeneral;
    public short playerDuelHp;
    public short enemyDuelHp;
    public byte duelState;
    public int playerDamage;
    public int enemyDamage;
    public boolean playerHit;
    public boolean enemyHit;
    public boolean duelOver;
    private byte duelSpeed;
    public byte duelPhase;
    public byte attackStep;
    public byte animFrame;
    public byte playerCommand;
    public byte enemyCommand;
    public boolean choosingCommand;
    public byte duelTurn;
    public boolean playerYielded;
    public byte duelResult;
    public byte duelWinner;
    public boolean duelStarted;
    public String duelMessage;
    public byte duelTextIndex;
    public boolean useSecondArmory;
    public int duelY;
    private boolean showScore;

    /**
     * forceOrder maps the list position to the force id, so names and counts follow display order,
     * not force id order.
     */
    private final void paintForceInfo(Graphics graphics) {
        graphics.drawImage(backgroundImage, 0, 0, 20);
        graphics.drawImage(headerImage, screenWidth >> 1, 40, 17);
        // The up and down arrows (the cursor rotated 270 and 90 degrees) appear only when there is
        // a force before or after the current one.
        if (selectedIndex > 0) {
            graphics.drawRegion(cursorImage, 0, 0, 6, 8, 6, screenWidth >> 1, 50, 17);
        }
        if (selectedIndex < gameData.forceCount - 1) {
            graphics.drawRegion(cursorImage, 0, 0, 6, 8, 5, screenWidth >> 1, 142, 33);
        }
        graphics.drawImage(images[0], 105, 67, 20);
        graphics.setColor(16777215);
        graphics.drawString(new StringBuffer("\u52bf\u529b: ").append(gameData.forceNames[gameData.forceOrder[selectedIndex]]).toString(), 30, 67, 20);
        graphics.drawString(new StringBuffer("\u62e5\u6709\u57ce\u6c60\u6570: ").append(gameData.forceCityCounts[gameData.forceOrder[selectedIndex]]).toString(), 30,
                90, 20);
        drawTitle(graphics, GameText.titles[3][0]);
        drawHint(graphics);
        if (showingDialog) {
            drawConfirmDialog(graphics, dialogOption);
        }
    }

    /**
     * Has three views: the target city, the generals of the current city, or the current city
     * itself. The target view reads targetForce for the leader, while the home view reads
     * cityLords.
     */
    private final void paintCityInfo(Graphics graphics) {
        graphics.drawImage(backgroundImage, 0, 0, 20);
        graphics.drawImage(infoHeaderImage, screenWidth >> 1, 27, 17);
        if (showingTargetCity) {
            int i = 0;
            int i1 = 0;
            graphics.drawRegion(images[0], 352, 0, 176, 204, 0, 0, 0, 20);
            drawTitle(graphics, GameText.titles[3][3]);
            graphics.setColor(16777215);
            graphics.drawString(gameData.cityNames[gameData.targetCity], 78, 39, 17);
            graphics.drawString(gameData.generalNames[gameData.forceLeaders[gameData.targetForce]], 76, 60, 17);
            graphics.drawString(gameData.generalNames[gameData.cityGovernors[gameData.targetCity]], 76, 77, 17);
            graphics.drawString(String.valueOf(gameData.cityLevels[gameData.targetCity]), 76, 92, 17);
            // Shown in thousands and hundreds: a population of 12345 shows as 12, and food of
            // 12345 shows as 123.
            int population = gameData.cityPopulation[gameData.targetCity] / 1000;
            int food = gameData.cityFood[gameData.targetCity] / 100;
            graphics.drawString(String.valueOf(population), 65, 111, 17);
            graphics.drawString(String.valueOf(gameData.cityGold[gameData.targetCity]), 98, 111, 17);
            graphics.drawString(String.valueOf(food), 135, 111, 17);
            graphics.drawString(String.valueOf(gameData.cityAgriculture[gameData.targetCity]), 65, 127, 17);
            graphics.drawString(String.valueOf(gameData.cityCommerce[gameData.targetCity]), 98, 127, 17);
            graphics.drawString(String.valueOf(gameData.cityDefense[gameData.targetCity]), 135, 127, 17);
            graphics.drawString(String.valueOf(gameData.citySoldiers[gameData.targetCity]), 70, 142, 17);
            graphics.drawString(String.valueOf(gameData.cityMorale[gameData.targetCity]), 125, 142, 17);
        } else if (showingGenerals) {
            drawTitle(graphics, GameText.titles[3][3]);
            hintText = "\u8be5\u57ce\u6b66\u5c06\u4fe1\u606f,\u4e0a\u4e0b\u952e\u7ffb\u9875";
            graphics.drawRegion(images[0], 0, 0, 176, 204, 0, 0, 0, 20);
            graphics.drawImage(images[2], 37, 36, 20);
            // selectedIndex is the position in this city's general list, not a general id.
            short generalId = gameData.cityGeneralLists[gameData.currentCity][selectedIndex];
            graphics.setColor(16777215);
            graphics.drawString(gameData.generalNames[generalId], 100, 49, 20);
            graphics.setColor(16275794);
            graphics.drawString(new StringBuffer("LV. ").append(gameData.generalLevels[generalId]).toString(), 115, 70, 20);
            graphics.drawString(String.valueOf(gameData.generalStrength[generalId]), 60, 91, 20);
            graphics.drawString(String.valueOf(gameData.generalIntelligence[generalId]), 115, 91, 20);
            graphics.drawString(String.valueOf(gameData.generalLeadership[generalId]), 60, 108, 20);
            graphics.drawString(String.valueOf(gameData.generalLoyalty[generalId]), 115, 108, 20);
            graphics.drawString(String.valueOf(gameData.generalTroops[generalId]), 60, 125, 20);
            // Experience is shown divided by 100.
            graphics.drawString(String.valueOf(gameData.generalExperience[generalId] / 100), 115, 125, 20);
            graphics.drawString(gameData.itemNames[gameData.generalWeapons[generalId]], 55, 140, 20);
            graphics.drawString(gameData.itemNames[gameData.generalArmor[generalId]], 110, 140, 20);
            // Option cursor steps are 48 px apart: x 42, 90, 138.
            graphics.drawImage(cursorImage, 42 + dialogOption * 48, 173, 0);
        } else {
            int i = 0;
            int i1 = 0;
            graphics.drawRegion(images[0], 176, 0, 176, 204, 0, 0, 0, 20);
            graphics.drawImage(images[1], 105, 53, 20);
            drawTitle(graphics, GameText.titles[3][3]);
            graphics.setColor(16777215);
            graphics.drawString(gameData.cityNames[gameData.currentCity], 77, 36, 17);
            graphics.drawString(gameData.generalNames[gameData.cityLords[gameData.currentCity]], 76, 56, 17);
            graphics.drawString(gameData.generalNames[gameData.cityGovernors[gameData.currentCity]], 76, 72, 17);
            graphics.drawString(String.valueOf(gameData.cityLevels[gameData.currentCity]), 76, 90, 17);
            int population = gameData.cityPopulation[gameData.currentCity] / 1000;
            int food = gameData.cityFood[gameData.currentCity] / 100;
            graphics.drawString(String.valueOf(population), 65, 109, 17);
            graphics.drawString(String.valueOf(gameData.cityGold[gameData.currentCity]), 98, 109, 17);
            graphics.drawString(String.valueOf(food), 135, 109, 17);
            graphics.drawString(String.valueOf(gameData.cityAgriculture[gameData.currentCity]), 65, 125, 17);
            graphics.drawString(String.valueOf(gameData.cityCommerce[gameData.currentCity]), 98, 125, 17);
            graphics.drawString(String.valueOf(gameData.cityDefense[gameData.currentCity]), 135, 125, 17);
            graphics.drawString(String.valueOf(gameData.citySoldiers[gameData.currentCity]), 70, 140, 17);
            graphics.drawString(String.valueOf(gameData.cityMorale[gameData.currentCity]), 125, 140, 17);
            graphics.drawImage(cursorImage, 42 + dialogOption * 48, 171, 0);
        }
        drawHint(graphics);
    }

    /**
     * Has two states. choosingTrade picks food or gold; otherwise the amount is entered one digit
     * at a time and the result is previewed.
     */
    private final void paintTrade(Graphics graphics) {
        if (!choosingTrade) {
            // The amount is read again on every paint, so the preview follows each digit edit.
            short amount = digitsToNumber(amountDigits);
            // 100 food trades for 75 gold
            if (selectedIndex == 0) {
                // Multiplying before dividing keeps precision under integer division: 300 gives
                // 400, and 400 gives 300 with the other rate. A four-digit amount (at most 9999)
                // stays well inside int range.
                tradeResult = amount * 4 / 3;
            } else {
                tradeResult = 3 * amount / 4;
            }
            graphics.drawImage(backgroundImage, 0, 0, 20);
            graphics.drawImage(headerImage, screenWidth >> 1, 40, 17);
            hintText = "100\u7c73 \u53ef\u6613 75\u91d1";
            graphics.drawRegion(images[2], 32 * selectedIndex, 0, 32, 39, 0, 88, 60, 17);
            int i = 0;
            int i1 = 0;
            graphics.drawRegion(images[3], 0, 30, 27, 15, 0, 104 - 81 * selectedIndex, 118, 20);
            graphics.drawRegion(images[3], 0, 0, 27, 15, 0, 23 + 81 * selectedIndex, 118, 20);
            graphics.setColor(16777215);
            graphics.drawString("= ", 90, 119, 20);
            graphics.drawString(String.valueOf(tradeResult), 132, 121, 20);
            // Digit 0 is the ones place and is drawn right-anchored at x 80. Each higher digit
            // sits digitSpacing further left.
            for (byte digit = 0; digit < 4; digit++) {
                if (digitIndex == digit) {
                    graphics.setColor(16275794);
                } else {
                    graphics.setColor(16777215);
                }
                graphics.drawString(String.valueOf(amountDigits[digit]), 80 - digitSpacing * digit, 121, 24);
            }
            // The marker under the digit being edited follows the same right-to-left spacing.
            graphics.drawImage(images[1], 73 - digitSpacing * digitIndex, 115, 20);
            // Drawn before the confirm dialog, so the dialog is always on top of it.
            if (zeroAmountError) {
                drawMessageBox(graphics, "\u8d2d\u4e70\u6570\u91cf\u4e0d\u80fd\u4e3a0!");
            }
            if (showingDialog) {
                drawConfirmDialog(graphics, dialogOption);
            }
        } else {
            graphics.setColor(16777215);
            graphics.drawImage(backgroundImage, 0, 0, 20);
            graphics.drawImage(headerImage, screenWidth >> 1, 40, 17);
            graphics.drawRegion(images[2], 0, 0, 32, 39, 0, 40, 70, 20);
            graphics.drawRegion(images[2], 32, 0, 32, 39, 0, 100, 70, 20);
            // The two choices are 60 px apart, so the cursor x is 31 or 91.
            graphics.drawImage(cursorImage, 31 + 60 * selectedIndex, 86, 0);
            if (selectedIndex == 0) {
                hintText = "\u8d2d\u4e70\u7cae\u98df";
            } else {
                hintText = "\u8d2d\u4e70\u9ec4\u91d1";
            }
        }
        drawTitle(graphics, GameText.titles[4][0]);
        drawHint(graphics);
    }

    private final void paintShop(Graphics graphics) {
        graphics.drawImage(backgroundImage, 0, 0, 20);
        graphics.drawImage(images[0], screenWidth >> 1, 40, 17);
        drawTitle(graphics, GameText.titles[4][1]);
        drawHint(graphics);
        graphics.drawRegion(cursorImage, 0, 0, 6, 8, 5, 30 + itemCategory * 36, 35, 20);
        graphics.drawImage(cursorImage, 35, 73 + 20 * selectedIndex, 0);
        for (byte slot = 0; slot < 4; slot++) {
            if (slot == selectedIndex) {
                graphics.setColor(16275794);
            } else {
                graphics.setColor(16777215);
            }
            byte itemId = shopItem(itemCategory, slot);
            graphics.drawString(new StringBuffer(String.valueOf(gameData.itemNames[itemId])).append("  \u9700\u91d1: ").append(gameData.itemPrices[itemId])
                    .toString(), 43, 71 + 20 * slot, 0);
        }
        if (showingDialog) {
            drawConfirmDialog(graphics, dialogOption);
        }
    }

    /**
     * category 0 to 3 selects weapons, armor, horses or books, and slot must be 0 to 3. Any other
     * category returns item 0.
     */
    private final byte shopItem(byte category, byte slot) {
        byte itemId = 0;
        byte shopType;
        // useSecondArmory takes the shop type from the alternate shop table instead of the target
        // city's own.
        if (!useSecondArmory) {
            shopType = gameData.cityShopTypes[gameData.targetCity];
        } else {
            shopType = gameData.altShopTypes[gameData.altShopIndex];
        }
        switch (category) {
            case 0:
                itemId = gameData.shopWeapons[shopType][slot];
                break;
            case 1:
                itemId = gameData.shopArmors[shopType][slot];
                break;
            case 2:
                itemId = gameData.shopHorses[shopType][slot];
                break;
            case 3:
                itemId = gameData.shopBooks[shopType][slot];
                break;
            default:
                break;
        }
        return itemId;
    }

    /**
     * returnScreen 22 picks the first title (save). Otherwise it is load, and when every slot is
     * empty a notice replaces the slot list.
     */
    private final void paintSaveLoad(Graphics graphics) {
        graphics.drawImage(backgroundImage, 0, 0, 20);
        graphics.drawImage(headerImage, screenWidth >> 1, 40, 17);
        drawHint(graphics);
        if (gameData.returnScreen == 22) {
            drawTitle(graphics, GameText.titles[5][0]);
        } else {
            drawTitle(graphics, GameText.titles[5][1]);
            if (noSaveRecords()) {
                graphics.setColor(16776960);
                graphics.drawString("\u65e0\u5b58\u8d2e\u8bb0\u5f55", screenWidth >> 1, 90, 17);
                // This early return also skips the confirm dialog, since there is nothing to
                // confirm.
                return;
            }
        }
        for (byte slot = 0; slot < 3; slot++) {
            if (selectedIndex == slot) {
                graphics.setColor(16275794);
                graphics.drawImage(cursorImage, 38, 62 + 22 * slot, 20);
            } else {
                graphics.setColor(16777215);
            }
            // A slot value of 0 means empty. Any other value shows the stored name, year and
            // month.
            if (gameData.saveSlotUsed[slot] == 0) {
                graphics.drawString("\u7a7a\u8bb0\u5f55", screenWidth >> 1, 60 + 22 * slot, 17);
            } else {
                graphics.drawString(new StringBuffer(String.valueOf(gameData.saveSlotNames[slot])).append("  ")
                        .append(String.valueOf(gameData.saveSlotYears[slot])).append("\u5e74").append(String.valueOf(gameData.saveSlotMonths[slot]))
                        .append("\u6708").toString(), screenWidth >> 1, 60 + 22 * slot, 17);
            }
        }
        if (showingDialog) {
            drawConfirmDialog(graphics, dialogOption);
        }
    }

    /**
     * Returns true only when all three slots are 0.
     */
    private final boolean noSaveRecords() {
        for (byte slot = 0; slot < 3; slot++) {
            if (gameData.saveSlotUsed[slot] != 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * showingMessage is checked after the screen has been drawn, so the message box always lies on
     * top of it. Any exception while painting goes to showError instead of out of paint().
     */
    public final void paint(Graphics graphics) {
        try {
            graphics.setFont(font);
            switch (screenId) {
                case -1:
                    paintStartup(graphics);
                    break;
                case 0:
                    paintLogo(graphics);
                    break;
                case 1:
                    paintMainMenu(graphics);
                    break;
                case 4:
                    paintMap(graphics);
                    break;
                case 5:
                    paintCityInfo(graphics);
                    break;
                case 6:
                    paintCommandMenu(graphics);
                    break;
                case 7:
                    paintIntro(graphics);
                    break;
                case 8:
                    paintHelp(graphics);
                    break;
                case 9:
                    paintGeneralList(graphics);
                    break;
                case 10:
                    paintAssignment(graphics);
                    break;
                case 11:
                    paintMovement(graphics);
                    break;
                case 12:
                    paintReport(graphics);
                    break;
                case 13:
                    paintEvent(graphics);
                    break;
                case 14:
                    paintWarPrep(graphics);
                    break;
                case 15:
                    paintForceInfo(graphics);
                    break;
                case 16:
                    paintTrade(graphics);
                    break;
                case 17:
                    paintShop(graphics);
                    break;
                case 18:
                    paintSaveLoad(graphics);
                    break;
                case 19:
                    paintBattle(graphics);
                    break;
                case 20:
                    paintCapture(graphics);
                    break;
                case 21:
                    paintSelectCity(graphics);
                    break;
                case 22:
                    paintDuel(graphics);
                    break;
                case 23:
                    paintEnding(graphics);
                    break;
                case 24:
                    paintOptions(graphics);
                    break;
                case 25:
                    paintMessageScreen(graphics);
                    break;
                default:
                    break;
            }
            // The return only ends the try block early; nothing follows it.
            if (showingMessage) {
                drawMessageBox(graphics, messageText);
                return;
            }
        } catch (Exception e) {
            showError(new StringBuffer("paint() screenid:").append(screenId).append("\n:error info:").append(e.toString()).toString());
        }
    }

    /**
     * Rows 0 and 1 are two-value switches drawn from settings[0] and settings[1]. Row 2 is one of
     * five levels drawn from settings[2]. The matching value is drawn in yellow.
     */
    private final void paintOptions(Graphics graphics) {
        graphics.drawImage(backgroundImage, 0, 0, 20);
        graphics.drawImage(headerImage, screenWidth >> 1, 40, 17);
        drawTitle(graphics, GameText.titles[5][2]);
        graphics.setColor(16777215);
        for (byte row = 0; row < 3; row++) {
            if (optionRow == row) {
                graphics.setColor(16776960);
            } else {
                graphics.setColor(16777215);
            }
            graphics.drawString(GameText.optionLabels[row], 25, 60 + row * 30, 20);
        }
        for (byte value = 0; value < 2; value++) {
            for (byte row = 0; row < 2; row++) {
                if (settings[row] == value) {
                    graphics.setColor(16776960);
                } else {
                    graphics.setColor(16777215);
                }
                graphics.drawString(GameText.switchLabels[value], 60 + value * 30, 60 + row * 30, 20);
            }
        }
        for (byte level = 0; level < 5; level++) {
            if (settings[2] == level) {
                graphics.setColor(16776960);
            } else {
                graphics.setColor(16777215);
            }
            graphics.drawString(GameText.levelLabels[level], 55 + level * 20, 120, 20);
        }
        if (showingDialog) {
            drawConfirmDialog(graphics, dialogOption);
        }
        drawHint(graphics);
    }

    private final void paintEnding(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        // With showScore set, hintText is rebuilt from the rate and score before it is wrapped.
        // Otherwise the text already in hintText is shown.
        if (showScore) {
            graphics.drawImage(endingImage, screenWidth >> 1, 15, 17);
            graphics.drawImage(images[0], screenWidth >> 1, 24, 17);
            hintText = new StringBuffer("\u7edf\u4e00\u5ea6:").append(gameData.unificationRate).append(" \u5206\u6570:").append(gameData.score).toString();
            graphics.setColor(16776960);
            drawWrappedText(graphics, hintText, 8, 135, 150, 70);
            return;
        }
        graphics.drawImage(endingImage, screenWidth >> 1, 15, 17);
        graphics.drawImage(images[0], screenWidth >> 1, 24, 17);
        graphics.setColor(16776960);
        drawWrappedText(graphics, hintText, 8, 135, 150, 70);
    }

    /**
     * duelPhase 0 draws the running duel. Phases 1 to 3 only record the outcome in gameData and
     * set duelFinished. Whatever the phase, a duelTextIndex of 0 or more shows that text over the
     * screen.
     */
    private final void paintDuel(Graphics graphics) {
        try {
            switch (duelPhase) {
                case 0:
                    if (duelResult > 0) {
                        paintDuelOutcome(graphics);
                        break;
                    }
                    paintDuelRound(graphics);
                    break;
                case 1:
                    if (playerYielded) {
                        gameData.duelOutcome = 2;
                    } else {
                        gameData.duelOutcome = 1;
                        // nextDuelEvent is cast to a byte. A negative result means no further
                        // text, and the check below then marks the duel finished.
                        duelTextIndex = (byte) gameData.nextDuelEvent();
                    }
                    if (duelTextIndex < 0) {
                        gameData.duelFinished = 1;
                    }
                    break;
                case 2:
                    if (playerYielded) {
                        gameData.duelOutcome = 4;
                    } else {
                        gameData.duelOutcome = 3;
                    }
                    gameData.duelFinished = 1;
                    break;
                case 3:
                    if (playerYielded) {
                        gameData.endDuel(false);
                    } else {
                        gameData.endDuel(true);
                    }
                    gameData.duelFinished = 1;
                    break;
                default:
                    break;
            }
            // duelTextIndex indexes GameText.duelTexts directly, so any value of 0 or more must be
            // a valid index there.
            if (duelTextIndex > -1) {
                drawMessageBox(graphics, duelText(duelTextIndex));
                return;
            }
        } catch (Exception e) {
            showError(new StringBuffer("Duel Paint() error!").append(e.toString()).toString());
        }
    }

    private final String duelText(byte index) {
        return GameText.duelTexts[index];
    }

    /**
     * A duelResult of 2 or 3 ends the round with a result. A failed persuade or retreat sets 100
     * instead, so a failure is never taken for an outcome.
     */
    private final void paintDuelRound(Graphics graphics) {
        drawDuelBackground(graphics);
        if (choosingCommand) {
            graphics.drawRegion(images[2], 300, 0, 60, 60, 0, 5, duelY, 20);
            graphics.drawRegion(images[2], 300, 0, 60, 60, 2, 115, duelY, 20);
            graphics.drawImage(images[1], 5, 37, 20);
            graphics.drawImage(images[3], 12, 42, 20);
            // Commands lie in a grid three columns wide, so command 4 is column 1, row 1 and its
            // cursor sits at (97, 76).
            int column = playerCommand % 3;
            int row = playerCommand / 3;
            // The cursor image is loaded here only when missing, because this screen can be drawn
            // before it has been set.
            if (cursorImage == null) {
                cursorImage = loadImage(109);
            }
            graphics.drawImage(cursorImage, 60 + 37 * column, 52 + 24 * row, 0);
            return;
        }
        if (duelTurn == 0) {
            // Commands 0 to 2 are attacks, 3 persuade, 4 retreat and 5 surrender. playerYielded
            // records whether the player's side lost or gave way.
            switch (playerCommand) {
                case 0:
                case 1:
                case 2:
                    duelMessage = "\u653b\u51fb\u654c\u65b9\u4e2d...";
                    drawDuelAttack(graphics, attackStep, playerCommand, false);
                    return;
                case 3:
                    if (gameData.tryPersuade(playerGeneral, enemyGeneral)) {
                        duelResult = 2;
                        playerYielded = false;
                        duelMessage = "\u6210\u529f\u62db\u964d!";
                        return;
                    }
                    duelResult = 100;
                    duelMessage = "\u62db\u964d\u5931\u8d25!";
                    // A failed persuade passes the turn to the enemy. delay(500) holds the failure
                    // text on screen before the next paint.
                    duelTurn++;
                    delay(500);
                    return;
                case 4:
                    if (gameData.tryRetreat(playerGeneral, enemyGeneral)) {
                        duelResult = 3;
                        playerYielded = true;
                        duelMessage = "\u81ea\u519b\u6210\u529f\u64a4\u79bb!";
                    } else {
                        duelResult = 100;
                        duelMessage = "\u64a4\u9000\u5931\u8d25...";
                    }
                    // A retreat advances the turn whether it worked or not. When it worked,
                    // duelResult 3 is what actually ends the round.
                    duelTurn++;
                    return;
                case 5:
                    duelResult = 2;
                    playerYielded = true;
                    duelMessage = "\u6211\u65b9\u6295\u964d!";
                    return;
                default:
                    return;
            }
        }
        // Enemy turn. Its persuade and retreat mirror the player's, with the two generals swapped
        // in the gameData calls.
        switch (enemyCommand) {
            case 0:
            case 1:
            case 2:
                duelMessage = "\u654c\u65b9\u6b66\u5c06\u653b\u51fb\u4e2d....";
                drawDuelAttack(graphics, attackStep, enemyCommand, true);
                return;
            case 3:
                if (gameData.tryPersuade(enemyGeneral, playerGeneral)) {
                    duelResult = 2;
                    playerYielded = true;
                    duelMessage = "\u6210\u529f\u62db\u964d!";
                    return;
                }
                duelResult = 100;
                duelMessage = "\u62db\u964d\u5931\u8d25!";
                // After a failed enemy action, control returns to the player's command menu with
                // the cursor reset to the first command.
                playerCommand = 0;
                choosingCommand = true;
                duelTurn = 0;
                delay(500);
                return;
            case 4:
                if (gameData.tryRetreat(enemyGeneral, playerGeneral)) {
                    duelResult = 3;
                    playerYielded = false;
                    duelMessage = "\u654c\u65b9\u6b66\u5c06\u9003\u7a9c!";
                } else {
                    duelResult = 100;
                    duelMessage = "\u654c\u65b9\u9041\u9003\u5931\u8d25!";
                }
                playerCommand = 0;
                choosingCommand = true;
                duelTurn = 0;
                return;
            case 5:
                duelResult = 2;
                playerYielded = false;
                duelMessage = "\u654c\u65b9\u6b66\u5c06\u5f52\u964d!";
                return;
            default:
                return;
        }
    }

    /**
     * Advances the charge by one frame on each paint. Thread.sleep(20) runs on the paint thread
     * and paces the frames. Source x alternates between 300 and 840 (frame % 2 * 540) to animate
     * the sprite.
     */
    private final void drawChargeAnimation(Graphics graphics, boolean enemyTurn) {
        try {
            if (enemyTurn) {
                // The enemy moves 4 px left per frame. Frames 0 to 16 run from x 115 to 51, the
                // same x used for its final pose below.
                int x = 115 - animFrame * 4;
                if (animFrame < 17) {
                    graphics.drawRegion(images[2], 300, 0, 60, 60, 0, 5, duelY, 20);
                    graphics.drawRegion(images[2], 300 + animFrame % 2 * 540, 0, 60, 60, 2, x, duelY, 20);
                    Thread.sleep(20L);
                    animFrame++;
                    return;
                }
                // Here the enemy increments attackStep, but the player's branch resets it to 1.
                // The next stage reads these values differently, so keep them distinct.
                attackStep++;
                animFrame = 0;
                graphics.drawRegion(images[2], 300, 0, 60, 60, 0, 5, duelY, 20);
                graphics.drawRegion(images[2], 300, 0, 60, 60, 2, 51, duelY, 20);
                return;
            }
            // The player's sprite starts at x 75 and moves 4 px left per frame for 20 frames, then
            // snaps back to its base x 115.
            int x = 75 - animFrame * 4;
            if (animFrame < 20) {
                graphics.drawRegion(images[2], 300, 0, 60, 60, 2, 115, duelY, 20);
                graphics.drawRegion(images[2], 300 + animFrame % 2 * 540, 0, 60, 60, 2, x, duelY, 20);
                Thread.sleep(20L);
                animFrame++;
                return;
            }
            attackStep = 1;
            animFrame = 0;
            graphics.drawRegion(images[2], 300, 0, 60, 60, 0, 5, duelY, 20);
            graphics.drawRegion(images[2], 300, 0, 60, 60, 2, 115, duelY, 20);
            // Once the player's charge is over, the turn passes to the enemy and its command is
            // chosen at once for the next paint.
            duelTurn++;
            enemyCommand = gameData.chooseEnemyCommand(enemyGeneral, playerGeneral);
            return;
        } catch (Exception e) {
            // Errors here are only printed, so a failed frame does not stop the duel.
            System.out.println(e.toString());
            return;
        }
    }
}
