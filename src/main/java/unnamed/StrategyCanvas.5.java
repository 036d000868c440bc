package unnamed;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.control.VolumeControl;

public final class StrategyCanvas extends GameCanvas {

    private Image[] images = new Image[10];

    private Image cursorImage;
    private Image headerImage;
    private Image backgroundImage;
    private Image titleImage;

    public byte mode = 0x00;
    public GameData gameData;

    private int canvasWidth;
    private int canvasHeight;
    private byte selectedIndex = 0;
    private boolean messagePending = false;
    private boolean confirmingSelection = false;
    private byte choice = 0;
    private byte confirmPending = 0;
    private byte cityValueA = 0;

    public int[] factionColors = {
            0xffffff, 0xffff00, 0xff7363, 0x319a98, 0x9c21e7, 0xad0808, 0xffa500,
            0x214ae7, 0xe72167, 0x21bce7, 0x8de721, 0x636363
    };

    public Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public int fontHeight = font.getHeight();
    public int cjkCharWidth = font.charWidth('国');
    public String message = "";
    private String effectText = null;
    private String goldText = null;
    private String version = "V3.0";

    public javax.microedition.media.control.VolumeControl volumeControl = null;
    public byte soundMode = 0;
    public byte currentMusic = 1;
    public boolean isEmpty = false;

    private byte counterIndex;

    private byte mapModeB;

    private byte unitCount;

    private int buttonSpacing;

    private byte[][] cityGrid;

    private byte mapStep;

    private boolean animating3;

    private byte pageCount;

    private byte pageIndex;

    private boolean detailMode;

    private boolean editing;

    private boolean hasMoved;

    private byte digitIndex;

    private byte[] amounts;

    private short seasonDay;

    private boolean confirmArmed;

    public byte attackerId;

    public byte centerCol;
    public byte centerRow;
    public byte cursorX;
    public byte cursorY;
    public short attackPower;
    public short cursorRow;
    public boolean attackPhase;
    public boolean checked;

    public boolean confirmed;

    public boolean awaitingInput;
    public boolean actionActive;
    public boolean cityInfoShown;
    public byte menuIndex;

    public byte foodAmount;
    public byte command;
    public boolean attackDone;

    public boolean defendDone;
    public byte stance;
    public boolean animating;

    public boolean hasMessage;
    public boolean hasPending;
    public String caption;

    public byte effectCode;

    private short bonusA;
    private short bonusB;

    private boolean bonusFlag;
    public short attackerX;

    private boolean cursorMoved;

    public byte pageCursor;
    public short animX;
    public short animY;
    public short animTargetX;
    public short animTargetY;

    private byte formationIndex;

    public int attackTable;

    public int defendTable;
    public boolean animating2;

    private byte animDirection;

    public byte animStep;
    public byte activeCity;
    public boolean activeFaction;
    public byte duelMessageIndex;
    public boolean allyIndex;

    private boolean endPending;

    private boolean flagDone;
    private byte lastCode;

    private int bufPosA;
    private int bufPosD;

    private int frameDelay;

    // Moves the icon 8 pixels per frame towards its target, stopping once it arrives
    private final void drawMovingIcon(Graphics graphics)
    {
        // Direction codes: 0x02 moves up, 0x08 down, 0x04 left and 0x06 right, by 8 pixels a
        // frame. The icon stops only when the coordinate equals the target exactly, so the
        // start-to-target distance must be a multiple of 8. Any other code leaves the position and
        // the animating2 flag unchanged.
        switch (animDirection) {
            case 0x02:

                if (animY != animTargetY) {
                    animY -= 8;
                } else {
                    animating2 = false;
                }

                break;

            case 0x08:
                if (animY != animTargetY) {
                    animY += 8;
                } else {
                    animating2 = false;
                }

                break;

            case 0x04:

                if (animX != animTargetX) {
                    animX -= 8;
                } else {
                    animating2 = false;
                }

                break;

            case 0x06:

                if (animX != animTargetX) {
                    animX += 8;
                } else {
                    animating2 = false;
                }

                break;

            default:
                break;
        }

        // Checked after the move, so the frame on which the target is reached draws nothing. The x
        // is shifted by pageCursor whole 16-pixel columns to follow the scrolled view.
        if (animating2) {
            graphics.drawImage(images[3], animX - pageCursor * 16, animY, Graphics.LEFT | Graphics.TOP);
        }
    }

    private final void drawMarker(Graphics graphics, byte side, byte index) {
        // Side 0 is drawn in white and every other side in red.
        if (side == 0) {
            graphics.setColor(0xffffff);
        } else {
            graphics.setColor(0xf85952);
        }

        // Minimap scale is 3 pixels per grid cell, measured from (attackTable, defendTable). Index
        // 0 is drawn as a filled 3x3 square. Other indices are outlines; drawRect with size 2 also
        // covers 3x3 pixels, so both kinds take the same footprint.
        if (index == 0) {
            graphics.fillRect(attackTable + 3 * gameData.gridX[side][index],
                    defendTable + 3 * gameData.gridY[side][index], 3, 3);
        } else {
            graphics.drawRect(attackTable + 3 * gameData.gridX[side][index],
                    defendTable + 3 * gameData.gridY[side][index], 2, 2);
        }
    }

    private final void drawMarkerIfVisible(Graphics graphics, byte side, byte index) {
        if (gameData.visibleFlag[side][index]) {
            int screenSx = gameData.gridX[side][index] - pageCursor;
            // Only 11 columns fit on screen, so the tile is drawn only for screen columns 0..10.
            // The minimap marker below is still drawn when the unit is scrolled off.
            if (screenSx >= 0 && screenSx < 11) {
                drawMarkerTile(graphics, side, index, screenSx);
                // The overlay is shown once and the flag is cleared during painting. A later
                // repaint will not show it again unless something sets the flag anew.
                if (gameData.dirtyFlag[side][index]) {
                    gameData.dirtyFlag[side][index] = false;
                    graphics.drawImage(images[2], screenSx * 16, gameData.gridY[side][index] * 16,
                            Graphics.LEFT | Graphics.TOP);
                }
            }
            drawMarker(graphics, side, index);
        }
    }

    private final void drawMarkerTile(Graphics graphics, byte side, byte index, int screenSx) {
        // Each side has its own 16-pixel row in images[9]. Kind 0 uses frames offset by 4 and kind
        // 1 by 8. Kinds 2 and 3 share the base frames, with kind 2 mirrored. Any other kind draws
        // nothing.
        switch (gameData.markerKind[side][index]) {
            case 0:
                graphics.drawRegion(images[9], (gameData.markerFrame[side][index] + 4) * 16, side * 16, 16, 16,
                        Sprite.TRANS_NONE, screenSx * 16, gameData.gridY[side][index] * 16, 0);
                break;

            case 1:
                graphics.drawRegion(images[9], (gameData.markerFrame[side][index] + 8) * 16, side * 16, 16, 16,
                        Sprite.TRANS_NONE, screenSx * 16, gameData.gridY[side][index] * 16, 0);
                break;

            case 2:
                graphics.drawRegion(images[9], gameData.markerFrame[side][index] * 16, side * 16, 16, 16,
                        Sprite.TRANS_MIRROR, screenSx * 16, gameData.gridY[side][index] * 16, 0);
                break;

            case 3:
                graphics.drawRegion(images[9], gameData.markerFrame[side][index] * 16, side * 16, 16, 16,
                        Sprite.TRANS_NONE, screenSx * 16, gameData.gridY[side][index] * 16, 0);
                break;

            default:
                break;
        }
    }

    private final void drawTerrainTiles(Graphics graphics) {
        // Both branches draw the base image. The overlay frames are drawn on top only when
        // cursorMoved is set.
        if (cursorMoved == true) {
            graphics.drawImage(images[0], 0, 0, Graphics.LEFT | Graphics.TOP);

            // The view covers 11 columns by 7 rows. The tile table is indexed [row][column], with
            // the column offset by pageCursor.
            for (byte terrainCol = 0; terrainCol < 11; terrainCol++) {
                for (byte terrainRow = 0; terrainRow < 7; terrainRow++) {
                    byte stepResult = 0;
                    // Masking with 0x32 keeps bits 0x20, 0x10 and 0x02. Only a single set bit, or
                    // none, maps to a distinct frame. Any combination, for example 0x30, falls to
                    // the default case and returns 0, the same frame as 0x20.
                    stepResult = directionToStep((byte) (gameData.terrainTypes[terrainRow][terrainCol + pageCursor] & 0x32));

                    if (stepResult > -1) {
                        graphics.drawRegion(images[8], stepResult * 16, 0, 16, 16, Sprite.TRANS_NONE,
                                terrainCol * 16, terrainRow * 16, Graphics.LEFT | Graphics.TOP);
                    }
                }
            }
        } else {
            graphics.drawImage(images[0], 0, 0, Graphics.LEFT | Graphics.TOP);
        }
    }

    // Maps a masked tile flag to its frame in the overlay strip; -1 means nothing to draw
    private final byte directionToStep(byte direction) {
        int r = 0;
        switch (direction) {
            case 0x00:
                r = -1;
                break;
            case 0x20:
                r = 0;
                break;
            case 0x02:
                r = 1;
                break;
            case 0x10:
                r = 2;
                break;
            default:
                break;
        }
        return (byte) r;
    }

    private final void drawPlanningPanel(Graphics graphics) {
        graphics.drawImage(backgroundImage, 0, 0, Graphics.LEFT | Graphics.TOP);
        graphics.drawImage(headerImage, canvasWidth >> 1, 40, Graphics.HCENTER
                | Graphics.TOP);
        graphics.drawRegion(images[1], 32, 0, 32, 39, Sprite.TRANS_NONE, 52, 68,
                Graphics.HCENTER | Graphics.TOP);
        graphics.drawRegion(images[1], 0, 0, 32, 39, Sprite.TRANS_NONE, 128, 68,
                Graphics.HCENTER | Graphics.TOP);

        // The two strips take complementary rows of images[4]. With selectedIndex 0 the rows are 0
        // and 3 (45 / 15). With selectedIndex 1 they are rows 1 and 2.
        graphics.drawRegion(images[4], 0, selectedIndex * 15, 27, 15,
                Sprite.TRANS_NONE, 33, 118, Graphics.HCENTER | Graphics.TOP);
        graphics.drawRegion(images[4], 0, 45 - selectedIndex * 15, 27, 15,
                Sprite.TRANS_NONE, 104, 118, Graphics.HCENTER | Graphics.TOP);

        graphics.setColor(0xffffff);
        if (this.editing == true) {
            // While editing, only the bonus on the side not being edited is printed. The edited
            // side shows its digits instead.
            if (selectedIndex == 0) {
                graphics.drawString(String.valueOf(bonusA), 140, 121,
                        Graphics.HCENTER | Graphics.TOP);
            } else {
                graphics.drawString(String.valueOf(bonusB), 66, 121,
                        Graphics.HCENTER | Graphics.TOP);
            }

            // Digit 0 is the rightmost, at x = 75, and digit 3 sits at x = 51; each step is 8
            // pixels to the left. selectedIndex 1 shifts the whole group 70 pixels right. The
            // highlighted digit is drawn in red.
            for (byte digitIdx = 0; digitIdx < 4; digitIdx++) {
                if (digitIndex == digitIdx) {
                    graphics.setColor(0xf85952);
                } else {
                    graphics.setColor(0xffffff);
                }
                graphics.drawString(String.valueOf(amounts[digitIdx]), 75
                        - 8 * digitIdx + 70 * selectedIndex, 121,
                        Graphics.LEFT | Graphics.TOP);
            }
            // The marker image sits one pixel left of the active digit and uses the same 8-pixel
            // spacing.
            graphics.drawImage(images[0], 74 - 8 * digitIndex + 70
                    * selectedIndex, 115, Graphics.LEFT | Graphics.TOP);
        } else {
            graphics.drawString(String.valueOf(bonusA), 140, 121,
                    Graphics.HCENTER | Graphics.TOP);
            graphics.drawString(String.valueOf(bonusB), 66, 121,
                    Graphics.HCENTER | Graphics.TOP);
        }
        drawStatusText(graphics);

        if (confirmingSelection == true) {
            drawPointer(graphics, choice);
        }
        drawTitle(graphics, GameStrings.categoryTables[0][1]);

        // Only one dialog is shown at a time, and the empty-city notice takes priority over the
        // appoint-governor prompt.
        if (animating3 == true) {
            drawDialog(graphics, "该城已经无人把守!");
        } else if (bonusFlag == true) {
            drawDialog(graphics, "请任命新太守");
        }
    }

    private final void drawMapScene(Graphics graphics) {
        drawTerrainGrid(graphics);
        drawUnitsAndHud(graphics);
    }

    private final void drawTerrainGrid(Graphics graphics) {
        // The map view covers 13 rows by 11 columns of 16-pixel tiles, starting at (centerCol,
        // centerRow). The low nibble of each map tile selects the frame.
        for (byte terrainRow = 0; terrainRow < 13; terrainRow++) {
            for (byte terrainCol = 0; terrainCol < 11; terrainCol++) {
                int typeResult = gameData.mapTiles[terrainRow + centerRow][terrainCol + centerCol] & 0x0f;
                switch (typeResult) {
                    case 0:
                        typeResult = 6;
                        break;
                    case 1:
                    case 3:
                    case 4:
                        typeResult = 16;
                        break;
                    case 2:
                        typeResult = 17;
                        break;
                    // Type 5 is layered: frame 5 is drawn first, then frame 7 is drawn over it by
                    // the common call below.
                    case 5:
                        graphics.drawRegion(images[4], typeResult * 16, 0, 16, 16, Sprite.TRANS_NONE,
                                terrainCol * 16, terrainRow * 16, Graphics.LEFT | Graphics.TOP);
                        typeResult = 7;
                        break;
                    case 6:
                        typeResult = 13;
                        break;
                    case 7:
                    case 8:
                    case 9:
                    case 10:
                    case 11:
                    case 12:
                        typeResult = 9;
                        break;
                    // Types 13..15 are not remapped, so they use their own value as the frame
                    // index.
                    default:
                        break;
                }
                graphics.drawRegion(images[4], typeResult * 16, 0, 16, 16,
                        Sprite.TRANS_NONE, terrainCol * 16, terrainRow * 16,
                        Graphics.LEFT | Graphics.TOP);
            }
        }
        // Leaves the colour white for the drawing code that follows.
        graphics.setColor(0xffffff);
    }

    private final boolean isInView(int col, int row) {
        // This matches the 11x13 window drawn by drawTerrainGrid, so anything that passes can be
        // drawn without leaving the grid.
        if (col < centerCol || row < centerRow) {
            return false;
        }
        if (col - centerCol >= 11
                || row - centerRow >= 13) {
            return false;
        }
        return true;
    }

    private final boolean isPassable(int col, int row) {
        int typeResult = gameData.mapTiles[row][col] & 0x0f;
        // Only the low-nibble type 2 counts as blocked. Units standing on it are not drawn.
        if (typeResult == 2)
        {
            return false;
        }
        return true;
    }

    public final void drawSelectionBox(Graphics graphics, int col, int row) {
        graphics.setColor(0xf85952);
        // Width 15 with drawRect outlines exactly one 16-pixel tile. The colour is reset to white
        // afterwards.
        graphics.drawRect(col, row, 15, 15);
        graphics.setColor(0xffffff);
    }

    public final void drawCityInfo(Graphics graphics) {
        // The image is loaded on first use and kept. drawIntroScreen and updateEventText also use
        // images[3]'s siblings, so the slot may already hold another image.
        if (images[3] == null) {
            images[3] = loadResourceImage(50);
        }

        graphics.drawImage(images[3], 0, 0, Graphics.LEFT | Graphics.TOP);

        graphics.drawImage(images[9], 35, 34, Graphics.LEFT | Graphics.TOP);
        graphics.setColor(0xffffff);
        // attackerX is used as the index into all of the general's stat arrays.
        graphics.drawString(gameData.generalNames[attackerX], 95, 43,
                Graphics.LEFT | Graphics.TOP);
        graphics.setColor(0xf85952);
        graphics.drawString("LV. " + String.valueOf(gameData.generalLevels[attackerX]), 105,
                64, Graphics.LEFT | Graphics.TOP);
        graphics.drawString(String.valueOf(gameData.statA[attackerX]), 55, 88,
                Graphics.LEFT | Graphics.TOP);
        graphics.drawString(String.valueOf(gameData.statB[attackerX]), 111, 88,
                Graphics.LEFT | Graphics.TOP);
        graphics.drawString(String.valueOf(gameData.statC[attackerX]), 55, 105,
                Graphics.LEFT | Graphics.TOP);
        graphics.drawString(String.valueOf(gameData.statD[attackerX]), 111, 105,
                Graphics.LEFT | Graphics.TOP);
        graphics.drawString(String.valueOf(gameData.troops[attackerX]), 55, 122,
                Graphics.LEFT | Graphics.TOP);
        graphics.drawString(String.valueOf(gameData.morale[attackerX]), 111, 122,
                Graphics.LEFT | Graphics.TOP);
        graphics.drawString(gameData.itemNames[gameData.weaponIndex[attackerX]], 55,
                138, Graphics.LEFT | Graphics.TOP);
        graphics.drawString(gameData.itemNames[gameData.armorIndex[attackerX]], 105,
                138, Graphics.LEFT | Graphics.TOP);

    }

    private final void drawDecisionPanel(Graphics graphics) {
        if (images[7] == null) {
            images[7] = loadResourceImage(32);
        }
        graphics.drawImage(images[7], canvasWidth >> 1, 20, Graphics.HCENTER
                | Graphics.TOP);
        graphics.setColor(0xffff00);
        graphics.drawString(GameStrings.tacticNames[menuIndex], canvasWidth >> 1, 130,
                Graphics.HCENTER | Graphics.TOP);
        graphics.setColor(0xffffff);
        drawWrappedText(graphics,
                GameStrings.skillDescriptions[menuIndex], 15, 35, 150, 80);
        // foodAmount acts as the entry count here. The right-hand neighbour and arrow appear only
        // when there is a next entry, and the left-hand ones only when menuIndex is above 0.
        if (menuIndex < foodAmount - 1) {
            graphics.drawString(GameStrings.tacticNames[menuIndex + 1], 163, 135,
                    Graphics.RIGHT | Graphics.TOP);

            graphics.drawImage(cursorImage, 167, 135, Graphics.LEFT | Graphics.TOP);
        }
        if (menuIndex > 0) {
            graphics.drawString(GameStrings.tacticNames[menuIndex - 1], 13, 135,
                    Graphics.LEFT | Graphics.TOP);
            graphics.drawRegion(cursorImage, 0, 0, 6, 8, Sprite.TRANS_MIRROR, 9, 135,
                    Graphics.RIGHT | Graphics.TOP);
        }
        // The status message is set as a side effect of painting, every frame this panel is shown.
        message = "请选择使用计策";
    }

    public final void drawPolicyPanel(Graphics graphics) {
        if (titleImage == null) {
            titleImage = loadResourceImage(32);
        }
        graphics.drawImage(titleImage, canvasWidth >> 1, 20, Graphics.HCENTER
                | Graphics.TOP);
        graphics.setColor(0xffff00);
        graphics.drawString(GameStrings.strategyNames[menuIndex], canvasWidth >> 1, 130,
                Graphics.HCENTER | Graphics.TOP);
        graphics.setColor(0xffffff);
        drawWrappedText(graphics,
                GameStrings.tacticDescriptions[menuIndex], 15, 35, 140, 80);
        graphics.drawString("剩余计策点:" + String.valueOf(gameData.tacticPoints), canvasWidth >> 1, 80,
                Graphics.HCENTER | Graphics.TOP);
        // Limits the index to 0..5, so six strategies can be browsed.
        if (menuIndex < 5) {
            graphics.drawString(GameStrings.strategyNames[menuIndex + 1], 163, 135,
                    Graphics.RIGHT | Graphics.TOP);

            graphics.drawImage(cursorImage, 167, 135, Graphics.LEFT | Graphics.TOP);
        }
        if (menuIndex > 0) {
            graphics.drawString(GameStrings.strategyNames[menuIndex - 1], 13, 135,
                    Graphics.LEFT | Graphics.TOP);
            graphics.drawRegion(cursorImage, 0, 0, 6, 8, Sprite.TRANS_MIRROR, 9, 135,
                    Graphics.RIGHT | Graphics.TOP);
        }
    }

    public final void drawCityChoice(Graphics graphics) {
        if (images[8] == null) {
            images[8] = loadResourceImage(119);
        }

        graphics.drawImage(images[8], canvasWidth >> 1, 20, Graphics.HCENTER
                | Graphics.TOP);
        // The loop runs one slot past eventCityCount. That extra slot holds the 下野 option and is
        // drawn only when the current city's loyalty is not exactly 100.
        for (byte cityChoiceIdx = 0; cityChoiceIdx <= gameData.eventCityCount; cityChoiceIdx++) {
            // Choices are laid out four per row, 35 pixels apart horizontally and 30 pixels apart
            // vertically.
            int cityChoiceCol = cityChoiceIdx % 4;
            int cityChoiceRow = cityChoiceIdx / 4;
            if (cityChoiceIdx == gameData.eventCityCount) {
                if (gameData.loyalty[gameData.currentCity] != 100) {
                    graphics.setColor(0xf85952);

                    graphics.drawString("下野", 25 + 35 * cityChoiceCol,
                            30 + 30 * cityChoiceRow, Graphics.LEFT | Graphics.TOP);
                    // Leaves the colour black, so city names drawn after this slot come out in
                    // black.
                    graphics.setColor(0x000000);
                }
            } else {
                graphics.drawString(gameData.cityNames[gameData.eventCities[cityChoiceIdx]],
                        25 + 35 * cityChoiceCol, 30 + 30 * cityChoiceRow, Graphics.LEFT
                        | Graphics.TOP);
            }
        }

        {
            // The cursor uses the same 4-per-row layout as the choices, offset 8 pixels left of
            // and 4 pixels below the text.
            int cityChoiceCol = selectedIndex % 4;
            int cityChoiceRow = selectedIndex / 4;
            graphics.drawImage(cursorImage, 17 + 35 * cityChoiceCol,
                    34 + 30 * cityChoiceRow, 0);
        }

    }

    private final void drawUnitsAndHud(Graphics graphics) {
        try {
            int romoji4;
            for (byte romoji = 0x00; romoji < gameData.unitCount; romoji++)
            {
                // Units with state 1..3 are not drawn; state 0 and states above 3 are.
                if (gameData.unitState[romoji] != 0
                        && gameData.unitState[romoji] <= 3) {
                    continue;
                }

                if (isInView(gameData.unitX[romoji], gameData.unitY[romoji]) == true) {
                    if (isPassable(gameData.unitX[romoji], gameData.unitY[romoji]) == true) {
                        // The frame column is troops / 100, so 250 troops selects column 2. The
                        // sheet row is side - 1 for units and side + 2 for generals, which keeps
                        // the two kinds in separate rows. Anchor 20 is TOP | LEFT.
                        romoji4 = gameData.troops[gameData.unitIds[romoji]] / 100;
                        graphics.drawRegion(images[5], romoji4 * 15, (gameData.sideIndex[gameData.unitIds[romoji]] - 1) * 15,
                                16, 16, 0, (gameData.unitX[romoji] - centerCol) * 16,
                                (gameData.unitY[romoji] - centerRow) * 16, 20);
                    }
                }
            }

            for (byte romoji2 = 0x00; romoji2 < gameData.generalCount; romoji2++)
            {
                if (gameData.generalState[romoji2] != 0
                        && gameData.generalState[romoji2] <= 3) {
                    continue;
                }

                if (isInView(gameData.generalX[romoji2], gameData.generalY[romoji2]) == true) {
                    if (isPassable(gameData.generalX[romoji2], gameData.generalY[romoji2]) == true) {
                        romoji4 = gameData.troops[gameData.generalIds[romoji2]] / 100;
                        graphics.drawRegion(images[5], romoji4 * 15, (gameData.sideIndex[gameData.generalIds[romoji2]] + 2) * 15,
                                16, 16, 0, (gameData.generalX[romoji2] - centerCol) * 16,
                                (gameData.generalY[romoji2] - centerRow) * 16, 20);
                    }
                }
            }
            if (gameData.isCityMode == true) {
                if (attackPhase == false) {
                    graphics.drawImage(images[0], attackPower * 16 + 8,
                            cursorRow * 16 + 8, 20);
                } else {
                    drawSelectionBox(graphics, (cursorX - centerCol)
                            * 16, (cursorY - centerRow) * 16);
                }
            }
            // Anchor 36 is BOTTOM | LEFT, so the 19-pixel bar sits on the bottom edge at
            // canvasHeight.
            graphics.drawRegion(images[6], 0, 0, 176, 19, Sprite.TRANS_NONE, 0, canvasHeight, 36);

            // The selected bar replaces the plain one and clears the status message. Command slots
            // are 27 pixels apart starting at x = 8.
            if (checked == true) {
                message = "";
                graphics.drawRegion(images[6], 0, 19, 176, 19, Sprite.TRANS_NONE, 0, canvasHeight, 36);
                graphics.setColor(0xffff00);
                graphics.drawRect(9 + 27 * command - 1, 192, 25, 13);
                graphics.setColor(0xffffff);
            }
            if (gameData.isCityMode == true) {
                graphics.drawString(
                        "机动力:" + String.valueOf(gameData.workforceA), 123, 5,
                        Graphics.LEFT | Graphics.TOP);
                graphics.drawString("粮食: " + String.valueOf(gameData.grainA), 123, 25,
                        Graphics.LEFT | Graphics.TOP);
                graphics.drawString("金子: " + String.valueOf(gameData.goldA), 123, 45,
                        Graphics.LEFT | Graphics.TOP);

            } else {
                graphics.drawString(
                        "机动力:" + String.valueOf(gameData.workforceB), 123, 5,
                        Graphics.LEFT | Graphics.TOP);
                graphics.drawString("粮食: " + String.valueOf(gameData.grainB), 123, 25,
                        Graphics.LEFT | Graphics.TOP);
                graphics.drawString("金子: " + String.valueOf(gameData.goldB), 123, 45,
                        Graphics.LEFT | Graphics.TOP);
            }
            String schemarevising;
            // Days above 30 are displayed as 30.
            if (gameData.seasonDay > 30) {
                schemarevising = GameStrings.formatDay(30);
            } else {
                schemarevising = GameStrings.formatDay(gameData.seasonDay);
            }
            graphics.drawString(schemarevising, 3, 3, Graphics.LEFT | Graphics.TOP);

            if (cityInfoShown == true) {
                drawCityInfo(graphics);
            }

            if (confirmed == true) {
                drawDecisionPanel(graphics);
            }

            if (attackDone == true) {
                graphics.drawImage(images[7], canvasWidth >> 1, 20, Graphics.HCENTER
                        | Graphics.TOP);
                graphics.drawImage(images[9], canvasWidth >> 1, 28, Graphics.HCENTER
                        | Graphics.TOP);

                graphics.drawString(getStatusText(100), canvasWidth >> 1,
                        125, Graphics.HCENTER | Graphics.TOP);
                // Painting this panel rewrites attackPower and cursorRow from the map cursor every
                // frame. Both are narrowed through byte.
                attackPower = (byte) (cursorX - centerCol);
                cursorRow = (byte) (cursorY - centerRow);
                message = "使用计策: " + GameStrings.tacticNames[menuIndex];
            }

            if (defendDone == true) {
                drawCityChoice(graphics);
            }

            if (effectCode > 0) {
                drawDialog(graphics, getStatusText((int) effectCode));
            }

            // When no dialog is showing, images[1] is dropped to free it. Any other user of that
            // slot must reload it.
            if (hasMessage == true || hasPending == true) {
                drawDialogWithButtons(graphics, caption, confirmPending);
            } else {
                images[1] = null;
            }
            drawStatusText(graphics);
        } catch (Exception ex) {
            logMessage(new StringBuffer().append("drawObject():").append(ex.toString()).toString());
        }
    }

    private final void drawIntroScreen(Graphics graphics) {
        // Event types below 14 get a full-screen picture page; 14 and above use a dialog. Colour
        // 16777215 is 0xffffff, and anchor 17 is HCENTER | TOP.
        if (gameData.eventType < 14) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, canvasWidth, canvasHeight);

            graphics.setColor(16777215);
            graphics.drawImage(images[1], canvasWidth >> 1, 15, 17);
            graphics.drawImage(images[0], canvasWidth >> 1, 24, 17);

            drawWrappedText(graphics, effectText, 10, 150, 150, 100);
        } else {
            drawDialog(graphics, effectText);
        }
    }

    /**
     * Sets images[0] and effectText for the current event type. drawIntroScreen must run after
     * this.
     */
    public final void updateEventText() {
        logMessage(new StringBuffer("AI事件类型:").append(gameData.eventType).toString());
        switch (gameData.eventType) {
            case 0x01:

                images[0] = loadResourceImage(120);
                effectText = gameData.generalNames[gameData.activeFactionOwner[gameData.activeCityIndex]]
                        + " 军攻打 " + gameData.cityNames[gameData.targetCityIndex] + "...";
                break;
            case 0x02:

                images[0] = loadResourceImage(121);
                effectText = gameData.generalNames[gameData.activeFactionOwner[gameData.activeCityIndex]]
                        + " 占领空城 "
                        + gameData.cityNames[gameData.targetCityIndex] + "!";
                break;
            case 0x03:

                images[0] = loadResourceImage(120);
                effectText = gameData.generalNames[0] + " 军攻打 "
                        + gameData.cityNames[0] + "...";
                break;
            case 0x04:

                images[0] = loadResourceImage(122);
                effectText = gameData.generalNames[gameData.activeFactionOwner[gameData.activeCityIndex]] + " 军攻占了 "
                        + gameData.cityNames[gameData.targetCityIndex] + "!";
                break;
            case 0x05:

                images[0] = loadResourceImage(123);
                effectText = gameData.generalNames[gameData.activeFactionOwner[gameData.activeCityIndex]] + " 军攻打 "
                        + gameData.cityNames[gameData.targetCityIndex] + "失败了!";
                break;
            case 0x06:

                images[0] = loadResourceImage(124);
                effectText = " 发生旱灾!波及城市:";
                // With eventCityCount 0 the text is only the heading. The text grows by one
                // concatenation per city.
                for (byte rowIdx = 0; rowIdx < gameData.eventCityCount; rowIdx++) {
                    effectText += " " + gameData.cityNames[gameData.eventCities[rowIdx]];
                }

                break;
            case 0x07:

                images[0] = loadResourceImage(125);
                effectText = "发生水灾!波及城市:";
                for (byte rowIdx = 0; rowIdx < gameData.eventCityCount; rowIdx++) {
                    effectText += " " + gameData.cityNames[gameData.eventCities[rowIdx]];
                }

                break;
            case 0x08:

                images[0] = loadResourceImage(126);
                effectText = "发生蝗灾!波及城市:";
                for (byte rowIdx = 0; rowIdx < gameData.eventCityCount; rowIdx++) {
                    effectText += " " + gameData.cityNames[gameData.eventCities[rowIdx]];
                }

                break;
            case 0x09:

                images[0] = loadResourceImage(127);
                effectText = "发生瘟疫!波及城市:";
                for (byte rowIdx = 0; rowIdx < gameData.eventCityCount; rowIdx++) {
                    effectText += " " + gameData.cityNames[gameData.eventCities[rowIdx]];
                }

                break;

            case 0x0A:

                images[0] = loadResourceImage(128);
                effectText = "收金的季节到了!";
                break;
            case 0x0B:

                images[0] = loadResourceImage(129);
                effectText = "收粮的季节到了!";
                break;
            case 0x0C:

                images[0] = loadResourceImage(130);
                effectText = gameData.generalNames[gameData.currentCity] + "跟随 " + gameData.generalNames[gameData.rivalIndex]
                        + " 加入我军为君主效力!";
                break;
            case 0x0D:

                images[0] = loadResourceImage(136);
                effectText = "百姓发生骚乱,波及城市:";
                for (byte rowIdx = 0; rowIdx < gameData.eventCityCount; rowIdx++) {
                    effectText += " " + gameData.cityNames[gameData.eventCities[rowIdx]];
                }

                break;

            // Types 0x0E and above load no picture, matching drawIntroScreen, which shows them as
            // a dialog.
            case 0x0E:

                effectText = gameData.factionNames[gameData.factionIndex] + "\u3000同盟解除!";
                break;

            // Type 0x0F leaves effectText and images[0] as they were from the previous event.
            case 0x0F:

                break;
            case 0x10:

                effectText = gameData.generalNames[gameData.rivalIndex] + "正与敌方会谈中...";
                break;
            case 0x11:

                effectText = "糟了," + gameData.generalNames[gameData.rivalIndex] + "投奔了" + gameData.generalNames[gameData.activeFactionOwner[gameData.activeCityIndex]];

                break;
            case 0x12:

                effectText = gameData.factionNames[gameData.factionIndex] + " 势力灭亡了!";
                break;
            case 0x13:

                effectText = gameData.generalNames[gameData.rivalIndex] + "死亡,新君主 " + gameData.factionNames[gameData.factionIndex] + " 继位!";
                break;
            default:
                break;
        }
    }

}
