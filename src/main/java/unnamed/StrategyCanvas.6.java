package unnamed;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

import sango.Sango;

/**
 * Screen controller for the strategy layer. Every key press is first reduced to a single
 * direction/action bit in mode (1 up, 2 down, 4 left, 8 right, 16 select, 32 back), and
 * dispatchState then routes that bit to the handler chosen by actionCode. Handlers compare mode
 * against exactly these values, so a new key must map onto one of them.
 */
public final class StrategyCanvas extends GameCanvas {

    private byte actionCode = 0;
    private Image imageCursor;
    public byte mode = 0;
    public GameData gameData;
    private byte selectedIndex = 0;
    private boolean messagePending = false;
    private boolean confirmingSelection = false;
    private byte choice = 0;
    private byte buyState = 0;
    private byte cursorRow2 = 0;
    private byte cityValueA = 0;
    public Font font = Font.getFont(0, 0, 8);
    public int fontHeight = font.getHeight();
    public int cjkCharWidth = font.charWidth('\u56fd');
    public String message = "";
    private String effectText = null;
    private String goldText = null;
    public byte currentMusic = 0;
    public byte classIndex = 1;
    public boolean isEmpty = false;
    public byte[] cityFlags;
    private byte counterIndex;
    private boolean animating;
    private byte auxCode;
    private byte pageCount;
    private boolean editing;
    private byte digitIndex;
    private byte[] amounts;
    private boolean confirmArmed;
    private short[] formation;
    private short[] limitArray;
    private short goldAmount;
    public Sango game;
    public byte mapTile;
    public byte curCityId;
    public byte curCityProv;
    public byte cityId;
    public byte targetCity;
    public byte targetGeneral;
    public byte sourceCity;
    public byte sourceGeneral;
    public byte commandType;
    public byte commandStep;
    public short commandValue;
    public boolean selecting;
    public boolean confirmed;
    public byte menuIndex;
    public byte menuSize;
    public boolean redrawMap;
    public boolean redrawInfo;
    public boolean redrawMenu;
    public boolean redrawStatus;
    public String caption;
    public byte titleIndex;
    private short bonusA;
    private short bonusB;
    private boolean bonusFlag;
    public short attackerX;
    public short attackerY;
    public boolean attackerChosen;
    public byte pageCursor;
    public byte listIndex;
    private byte formationIndex;
    public boolean leaving;
    public boolean counterTable;
    private boolean commandSub;
    private boolean hasTroop;
    public byte duelStep;
    public byte commandIndex;
    public boolean busy;
    public byte duelResult;
    public byte animState;
    public byte duelRound;
    public boolean activeFaction;
    public String duelLabel;
    public byte duelMessageIndex;
    public boolean allyIndex;
    private boolean endPending;
    private byte lastCode;
    private int bufPosB;
    private int bufPosC;
    private int bufPosD;

    /**
     * Builds the faction event text and sets messagePending so the next key dismisses it. Types
     * other than 2, 5 and 6 still set messagePending but leave effectText as it was. Both name
     * indexes must be valid positions in gameData.generalNames.
     */
    public final void showFactionEvent(byte type, short nameIndex, short newLeaderIndex) {
       messagePending = true;
       switch (type) {
       case 2: {
          effectText = new StringBuffer(String.valueOf(gameData.generalNames[nameIndex])).append("　君主死亡!").toString();
          return;
       }
       case 5: {
          effectText = new StringBuffer(String.valueOf(gameData.generalNames[nameIndex])).append(" 势力灭亡了!").toString();
          return;
       }
       case 6: {
          effectText = new StringBuffer(String.valueOf(gameData.generalNames[nameIndex])).append("死亡,新君主 ").append(gameData.generalNames[newLeaderIndex]).append(" 继位!").toString();
          return;
       }
       default:
          return;
       }
    }

    // Maps soft keys and the numeric keypad to direction/action bits.
    public final void keyPressed(int key) {
       // Each soft key and its numeric keypad twin give the same bit, so 7 acts as back, 5 as
       // select, 6 as right, 4 as left, 8 as down and 2 as up. Unlisted keys leave mode as it was.
       switch(key) {
       case -7:
       case 55:
          mode = 32;
          break;
       case -5:
       case 53:
          mode = 16;
          return;
       case -4:
       case 54:
          mode = 8;
          return;
       case -3:
       case 52:
          mode = 4;
          return;
       case -2:
       case 56:
          mode = 2;
          return;
       case -1:
       case 50:
          mode = 1;
          return;
       default:
          break;
       }

    }

    /**
     * Runs the handler for the current screen. Case 11 has no return, so after the optional
     * advancePhase it falls into case 12 and also runs handleGoldAction on the same key.
     */
    public final void dispatchState() {
       switch(actionCode) {
       case 4:
          handleMapKey();
          return;
       case 5:
          // While an animation runs, any key skips it rather than acting on the selection.
          if (animating && mode > 0) {
             gameData.skipAnimation();
          } else {
             handleSelectKey();
          }
          return;
       case 6:
          handleCommandKey();
          return;
       case 7:
          handleCursorKey();
          return;
       case 8:
          handleAllocateKey();
          return;
       case 9:
          handleUnitMove();
          return;
       case 10:
          if (mode > 0) {
             gameData.advancePhase();
          }
          return;
       case 11:
          if (mode > 0) {
             gameData.advancePhase();
          }
       case 12:
          handleGoldAction();
          return;
       case 13:
          handleMenuKey();
          return;
       case 14:
          handleSelectAction();
          return;
       case 15:
          handleCityKey();
          return;
       case 16:
          handleTransferKey();
          return;
       case 17:
          moveSelection();
          return;
       case 18:
          handleSoftKey();
          return;
       case 19:
       case 20:
       case 21:
       case 22:
       default:
          return;
       case 23:
          advanceText();
          return;
       case 24:
          handleValueAdjust();
       }

    }

    /**
     * bufPosD is a scroll offset limited to 0 through bufPosC - bufPosB. For example, bufPosB 4
     * and bufPosC 10 allow offsets 0 to 6. Back resets the offset before leaving so the next visit
     * starts at the top.
     */
    private final void moveCursor() {
       switch(mode) {
       case 1:
          if (bufPosD > 0) {
             --bufPosD;
          }

          return;
       case 2:
          if (bufPosD < bufPosC - bufPosB) {
             ++bufPosD;
          }

          return;
       case 32:
          bufPosD = 0;
          changeScreen((byte) 1);
          return;
       default:
          return;
       }
    }

    private boolean flagDone;

    /**
     * Each call shows the next of ending texts 0 to 6. The call after the last one sets flagDone,
     * and the call after that returns to the menu. The end check is at the top, so that call still
     * reaches the text step below; lastCode is already 7 by then, so no new text is loaded.
     */
    private final void advanceText() {
       if (flagDone || endPending) {
          flagDone = false;
          gameData.resultState = 1;
          game.returnToMenu();
       }

       if (lastCode < 7) {
          goldText = gameData.getEndingText((int) lastCode);
          message = goldText;
          lastCode += 1;
       } else {
          flagDone = true;
       }

    }

    /**
     * Edits the two bonus values, where selectedIndex 0 is bonusB and 1 is bonusA. While editing,
     * up and down change the digit at digitIndex, and any change that would pass
     * limitArray[selectedIndex] is undone at once. Outside editing, left and right pick the field,
     * or flip the yes/no choice while the confirm prompt is open.
     */
    private final void handleSelectAction() {
       switch(mode) {
       case 1:
          if (editing) {
             incrementDigit(amounts, digitIndex);
             if (exceedsLimit(limitArray[selectedIndex], amounts)) {
                decrementDigit(amounts, digitIndex);
             }

             return;
          }

          if (confirmingSelection) {
             confirmingSelection = false;
             choice = 0;
             return;
          }
          selectedIndex = 0;
          return;
       case 2:
          if (editing) {
             decrementDigit(amounts, digitIndex);
             if (exceedsLimit(limitArray[selectedIndex], amounts)) {
                incrementDigit(amounts, digitIndex);
             }

             return;
          }

          if (confirmingSelection) {
             return;
          }
          confirmingSelection = true;
          return;
       case 4:
          if (editing) {
             digitIndex = stepUp(digitIndex);
          } else if (!confirmingSelection && !animating && !bonusFlag) {
             selectedIndex = 0;
          } else {
             choice ^= 1;
          }

          return;
       case 8:
          if (editing) {
             digitIndex = stepDown(digitIndex);
          } else if (!confirmingSelection && !animating && !bonusFlag) {
             selectedIndex = 1;
          } else {
             choice ^= 1;
          }
          break;
       case 16:
          // When the prompt is open, select applies the transfer and returns, with the choice
          // passed as the last argument. The confirmingSelection branch further down is never
          // reached after this.
          if (confirmingSelection) {
             if (choice == 0) {
                gameData.applyTransfer(bonusB, bonusA, 0);
             } else {
                gameData.applyTransfer(bonusB, bonusA, 1);
             }

             return;
          }

          // The first select copies the chosen value into digits for editing. The second select
          // writes the digits back. The value changes only when editing ends.
          if (!confirmingSelection) {
             if (editing) {
                if (selectedIndex == 0) {
                   bonusB = toValue(amounts);
                } else {
                   bonusA = toValue(amounts);
                }
             } else {
                if (selectedIndex == 0) {
                   amounts = toDigits(bonusB);
                } else {
                   amounts = toDigits(bonusA);
                }

                digitIndex = 0;
             }

             editing = !editing;
             return;
          }

          if (confirmingSelection) {
             confirmingSelection = false;
             if (choice == 0) {
                if (selectedIndex == 0) {
                   bonusB = toValue(amounts);
                } else {
                   bonusA = toValue(amounts);
                }
                gameData.applyTransfer(bonusB, bonusA, 0);
                return;
             }
             gameData.applyTransfer(bonusB, bonusA, 0);
          }
       }

    }

    /**
     * Handles the gold amount screen. A pending warning about a zero amount is cleared by any key,
     * which also sends the player back into editing.
     */
    private final void handleGoldAction() {
       if (confirmArmed) {
          confirmArmed = false;
          confirmingSelection = false;
          editing = true;
          return;
       } else {
          switch(mode) {
          case 1:
             if (editing) {
                incrementDigit(amounts, digitIndex);
                short limit;
                // The editable amount is capped at the city's gold or 100, whichever is lower. For
                // example, 60 gold allows up to 60, and 250 gold allows up to 100.
                if ((limit = gameData.cityGold[gameData.currentCity]) > 100) {
                   limit = 100;
                }
                if (exceedsLimit(limit, amounts)) {
                   decrementDigit(amounts, digitIndex);
                }

                return;
             }

             if (confirmingSelection) {
                confirmingSelection = false;
             }

             return;
          case 2:
             if (editing) {
                decrementDigit(amounts, digitIndex);
                short limit;
                if ((limit = gameData.cityGold[gameData.currentCity]) > 100) {
                   limit = 100;
                }
                if (exceedsLimit(limit, amounts)) {
                   incrementDigit(amounts, digitIndex);
                }

                return;
             }

             if (confirmingSelection) {
                return;
             }
             confirmingSelection = true;
             return;
          case 4:
             if (editing) {
                digitIndex = stepUp(digitIndex);
                return;
             }

             if (!confirmingSelection) {
                selectedIndex = 0;
                return;
             }
             if (confirmingSelection) {
                choice ^= 1;
                return;
             }
             break;
          case 8:
             if (editing) {
                digitIndex = stepDown(digitIndex);
                return;
             }

             if (!confirmingSelection) {
                // The second row can be chosen only when the city has stock. Choosing it resets
                // the amount to 0.
                if (gameData.cityStock[gameData.currentCity] > 0) {
                   selectedIndex = 1;
                   goldAmount = 0;
                   amounts = toDigits(goldAmount);
                }

                return;
             }

             if (confirmingSelection) {
                choice ^= 1;
                return;
             }
             break;
          case 16:
             // On the first row, select toggles editing and stores the current digits as
             // goldAmount, even when it runs in the same call as the confirm branch below.
             if (selectedIndex == 0) {
                editing = !editing;
                digitIndex = 0;
                goldAmount = toValue(amounts);
                logMessage(new StringBuffer("gold:").append(goldAmount).toString());
             }

             if (confirmingSelection) {
                if (confirmArmed) {
                   confirmArmed = false;
                   confirmingSelection = false;
                   return;
                }

                if (choice == 0) {
                   if (selectedIndex == 0) {
                      // A zero amount is not applied. It arms a warning, and the next key clears
                      // it.
                      if (goldAmount == 0) {
                         confirmArmed = true;
                         return;
                      }
                      confirmArmed = false;
                      gameData.applyGold(goldAmount, 0);
                      logMessage("go here");
                   } else {
                      // The second row always uses a fixed amount of 200 instead of the edited
                      // value.
                      gameData.applyGold((short) 200, 0);
                   }
                } else {
                   gameData.applyGold((short) 0, 1);
                }

                return;
             }
             return;
          case 32:
             gameData.applyGold((short) 0, 1);
             return;
          default:
             return;
          }
       }

    }

    /**
     * Edits formation, the troop amounts for rows 0 to 2. Row 3 is the confirm prompt. A pending
     * empty-formation warning takes priority and is cleared by any real key, which also moves back
     * to row 0.
     */
    private final void handleUnitMove() {
       if (confirmArmed && mode > 0) {
          confirmArmed = false;
          confirmingSelection = false;
          selectedIndex = 0;
          return;
       } else {
          switch(mode) {
          case 1:
             if (selectedIndex == 3) {
                confirmingSelection = false;
             }

             if (editing || confirmingSelection) {
                if (editing) {
                   incrementDigit(amounts, digitIndex);
                   if (exceedsLimit(limitArray[selectedIndex], amounts)) {
                      decrementDigit(amounts, digitIndex);
                   }

                   return;
                }

                return;
             }

             if (selectedIndex > 0) {
                --selectedIndex;
             }

             // Reloads the digits from the stored value of the new row, so edits that were not
             // confirmed with select are lost.
             amounts = toDigits(formation[selectedIndex]);
             return;
          case 2:
             if (editing || confirmingSelection) {
                if (editing) {
                   decrementDigit(amounts, digitIndex);
                   if (exceedsLimit(limitArray[selectedIndex], amounts)) {
                      incrementDigit(amounts, digitIndex);
                   }

                   return;
                }

                return;
             }

             if (selectedIndex < 3) {
                ++selectedIndex;
             }

             // The fourth row is the confirm prompt.
             if (selectedIndex == 3) {
                confirmingSelection = true;
                return;
             }

             amounts = toDigits(formation[selectedIndex]);
             return;
          case 4:
             // On this screen, left and right move digitIndex only within 0 to 3, so an amount has
             // four digits.
             if (!confirmingSelection && digitIndex < 3) {
                ++digitIndex;
             }

             if (confirmingSelection) {
                choice ^= 1;
             }

             return;
          case 8:
             if (!confirmingSelection && digitIndex > 0) {
                --digitIndex;
             }

             if (confirmingSelection) {
                choice ^= 1;
                return;
             }

             return;
          case 16:
             if (!confirmingSelection) {
                if (editing) {
                   formation[selectedIndex] = toValue(amounts);
                } else {
                   amounts = toDigits(formation[selectedIndex]);
                }

                editing = !editing;
                return;
             }

             if (choice == 0) {
                // Confirming with every slot at zero is refused and only arms a warning. The
                // cancel choice (1) is passed through without that check.
                if (!allSlotsEmpty()) {
                   gameData.applyTroops(0, this.formation);
                } else {
                   confirmArmed = true;
                }
             } else {
                gameData.applyTroops(1, this.formation);
             }

          // The select case falls through to here, so it ends with no further action.
          case 32:
          default:
             return;
          }
       }

    }

    /**
     * Checks only slots 0 to 2, the three troop rows.
     */
    private final boolean allSlotsEmpty() {
       for(byte i = 0; i < 3; ++i) {
          if (formation[i] > 0) {
             return false;
          }
       }

       return true;
    }

    /**
     * Shop screen. Up and down pick an item within a category (selectedIndex 0 to 3). Left and
     * right change the category in buyState (0 to 3) and reset the item. Select first opens the
     * prompt and then acts on the yes/no choice. When allyIndex is set, results go to
     * gameData.resultState; otherwise they go through finishPurchase.
     */
    private final void moveSelection() {
       switch(mode) {
       case 1:
          if (!confirmingSelection && selectedIndex > 0) {
             --selectedIndex;
          }

          return;
       case 2:
          if (!confirmingSelection && selectedIndex < 3) {
             ++selectedIndex;
          }

          return;
       case 4:
          if (!confirmingSelection && buyState > 0) {
             --buyState;
             selectedIndex = 0;
             return;
          }

          if (confirmingSelection) {
             choice ^= 1;
          }

          return;
       case 8:
          if (!confirmingSelection && buyState < 3) {
             ++buyState;
             selectedIndex = 0;
          } else if (confirmingSelection) {
             choice ^= 1;
          }
          break;
       case 16:
          if (!confirmingSelection) {
             confirmingSelection = true;
             return;
          }

          if (choice == 0) {
             confirmPlacement();
             return;
          }
          if (allyIndex) {
             gameData.resultState = 2;
          } else {
             gameData.finishPurchase(1);
          }

          return;
       case 32:
          if (allyIndex) {
             gameData.resultState = 2;
             return;
          }
          gameData.finishPurchase(1);
       }

    }

    /**
     * Result codes: 1 or 0 means bought, 3 or 2 means not enough gold, and 4 or 3 means skill too
     * low. The first of each pair is the allyIndex path.
     */
    private final void confirmPlacement() {
       byte order;
       // Items 15 and 23 need a high skill value.
       if ((order = getOrderValue(buyState, selectedIndex)) != 15
             && order != 23) {
          if (placeUnit(order)) {
             if (allyIndex) {
                gameData.resultState = 1;
             } else {
                gameData.finishPurchase(0);
             }
          } else if (allyIndex) {
             gameData.resultState = 3;
          } else {
             gameData.finishPurchase(2);
          }
       } else if (gameData.generalSkill[gameData.currentGeneral] <= 95) {
          if (allyIndex) {
             gameData.resultState = 4;
          } else {
             gameData.finishPurchase(3);
          }
       } else if (placeUnit(order)) {
          if (allyIndex) {
             gameData.allyPurchased[gameData.allyCity] = 1;
             // This check always passes here, because the outer branch already tested allyIndex.
             if (allyIndex) {
                gameData.resultState = 1;
             }
          } else {
             gameData.cityPurchased[gameData.currentCity] = 1;
             gameData.finishPurchase(0);
          }
       } else if (allyIndex) {
          gameData.resultState = 3;
       } else {
          gameData.finishPurchase(2);
       }
    }

    /**
     * Takes the price from the gold pool. Nothing is deducted when gold is short. Category 3
     * equips a mount, and all other categories equip a weapon. The ally path equips the general at
     * attackerX, and the city path equips the current general.
     */
    private final boolean placeUnit(byte unitType) {
       short cost = gameData.itemPrices[unitType];
       if (allyIndex) {
          if (gameData.allyGold < cost) {
             return false;
          }

          gameData.allyGold -= cost;
          if (buyState == 3) {
             gameData.generalMounts[attackerX] = unitType;
          } else {
             gameData.generalWeapons[attackerX] = unitType;
          }

          return true;
       } else if (gameData.cityGold[gameData.currentCity] < cost) {
          return false;
       } else {
          gameData.cityGold[gameData.currentCity] -= cost;
          if (buyState == 3) {
             gameData.generalMounts[gameData.currentGeneral] = unitType;
          } else {
             gameData.generalWeapons[gameData.currentGeneral] = unitType;
          }

          return true;
       }
    }

    /**
     * Settings screen with three counters. Counters 0 and 1 are on/off toggles limited to 0..1,
     * and counter 2 ranges over 0..4. Confirming copies counter 2 into classIndex and uses counter
     * 0 to decide whether music should play.
     */
    private final void handleValueAdjust() {
       switch(mode) {
       case 1:
          if (counterIndex > 0) {
             --counterIndex;
          }

          return;
       case 2:
          if (counterIndex < 2) {
             ++counterIndex;
          }

          return;
       case 4:
          if (confirmingSelection) {
             choice = 0;
          } else {
             // The value is lowered first and then clamped, so it never stays below 0.
             cityFlags[counterIndex]--;
             if (cityFlags[counterIndex] < 0) {
                cityFlags[counterIndex] = 0;
                return;
             }
          }
          break;
       case 8:
          if (confirmingSelection) {
             choice = 1;
          } else {
             cityFlags[counterIndex]++;
             if (counterIndex < 2 && cityFlags[counterIndex] > 1) {
                cityFlags[counterIndex] = 1;
             }

             if (counterIndex == 2 && cityFlags[counterIndex] > 4) {
                cityFlags[counterIndex] = 4;
                return;
             }
          }
          break;
       case 16:
          if (!confirmingSelection) {
             confirmingSelection = true;
             return;
          } else {
             if (choice == 0) {
                classIndex = cityFlags[2];

                if (cityFlags[0] == 0) {
                   isEmpty = true;
                } else {
                   isEmpty = false;
                }

                if (isEmpty) {
                   if (currentMusic == 0) {
                      playMusic(1);
                   } else {
                      clearImageCache(classIndex);
                   }
                } else if (currentMusic > 0) {
                   clearImageCache(classIndex);
                   stopMusic();
                }
             }

             changeScreen((byte) 6);
             return;
          }
       // Both the cancel choice and back leave to screen 6 without applying anything.
       case 32:
          changeScreen((byte) 6);
       }

    }

    /**
     * Each key first clears, in order, a pending message, a duel message, a finished animation
     * (state 100), or a running animation. Only when none of these is active does the key move the
     * command cursor (0 to 5) or select.
     */
    public final void updateAnimation() {
       if (messagePending) {
          messagePending = false;
       } else if (duelMessageIndex > -1) {
          duelMessageIndex = -1;
       } else if (animState == 100) {
          animState = 0;
       } else if (animState > 0) {
          duelStep = animState;
       } else {
          switch(mode) {
          case 4:
             if (commandIndex > 0) {
                --commandIndex;
             }
             return;
          case 8:
             if (commandIndex < 5) {
                ++commandIndex;
             }
             return;
          case 16:
             // Command 5 is refused when the target's loyalty is already at the 100 maximum.
             if (commandIndex == 5 && gameData.generalLoyalty[attackerX] == 100) {
                effectText = GameStrings.maxLoyaltyText;
                messagePending = true;
                return;
             } else if (!activeFaction && busy && commandIndex == 3) {
                animState = 2;
                activeFaction = true;
                duelLabel = "良禽择木,何不趁此另投明主...";
                return;
             }
             busy = false;
             return;
          }
       }

    }

    /**
     * Moves within a grid of 4 rows. Row 0 has 5 columns and the other rows have 4, so the right
     * edge depends on the current row.
     */
    private final void adjustCount(int key) {
       int majorLimit = 4;
       if (gameData.menuRow == 0) {
          majorLimit = 5;
       }

       switch(key) {
       case 2:
          if (gameData.menuRow > 0) {
             --gameData.menuRow;
             return;
          }
          return;
       case 4:
          if (gameData.menuColumns[gameData.menuRow] > 0) {
             gameData.menuColumns[gameData.menuRow]--;
          }
          return;
       case 6:
          if (gameData.menuColumns[gameData.menuRow] < majorLimit - 1) {
             gameData.menuColumns[gameData.menuRow]++;
          }
          return;
       case 8:
          if (gameData.menuRow < 3) {
             ++gameData.menuRow;
          }
          return;
       default:
          return;
       }

    }

    /**
     * formationIndex is kept within 0 to 3.
     */
    private final void adjustLevel(int key) {
       switch(key) {
       case 4:
          if (this.formationIndex > 0) {
             --this.formationIndex;
             return;
          }
          return;
       case 6:
          if (this.formationIndex < 3) {
             ++this.formationIndex;
             return;
          }
       default:
          return;
       }
    }

    /**
     * A pending message takes this key. Dismissing it either leaves the screen, when leaving is
     * set, or returns to phase 1 with column 0 at 1. While the counter table is open, all keys are
     * ignored.
     */
    public final void handleMenu() {
       if (this.messagePending) {
          this.messagePending = false;
          if (this.leaving) {
             this.leaving = false;
             gameData.resultState = 2;
          } else {
             gameData.menuPhase = 1;
             if (this.commandSub) {
                this.commandSub = false;
                gameData.resultState = 1;
             }
             gameData.menuColumns[0] = 1;
          }

       } else if (counterTable) {
          return;
       } else {
          switch(mode) {
          case 1:
             if (this.listIndex == 2 && !this.hasTroop) {
                this.adjustCount(2);
             }
             return;
          case 2:
             if (this.listIndex == 2 && !this.hasTroop) {
                this.adjustCount(8);
             }
             return;
          case 4:
             if (this.listIndex == 1) {
                this.adjustLevel(4);
                return;
             }

             // In phase 1, left and right page through pageCursor (0 to 5) instead of moving the
             // grid.
             if (gameData.menuPhase == 1) {
                if (pageCursor > 0) {
                   --pageCursor;
                }
                return;
             }

             if (this.hasTroop && menuIndex > 0) {
                --menuIndex;
                return;
             }
             if (!this.hasTroop) {
                adjustCount(4);
             }
             return;
          case 8:
             if (this.listIndex == 1) {
                this.adjustLevel(6);
                return;
             }

             if (gameData.menuPhase == 1) {
                if (pageCursor < 5) {
                   ++pageCursor;
                }
                return;
             }

             if (this.hasTroop && menuIndex < 5) {
                ++menuIndex;
             } else if (!this.confirmed) {
                this.adjustCount(6);
             }

             return;
          case 16:
             handleStrategyConfirm();
             return;
          case 32:
             if (gameData.menuPhase == 2) {
                gameData.menuPhase = 1;
             }

             // Back first closes the strategy list. Without a list open, it falls to default.
             if (this.hasTroop) {
                this.hasTroop = false;
                menuIndex = 0;
                return;
             }
          default:
             return;
          }
       }

    }

    /**
     * With listIndex 1, select moves to the list step and drops the cursor image. With listIndex
     * 2, select either runs the highlighted strategy, when the strategy list is open, or moves
     * through the menu phases.
     */
    private final void handleStrategyConfirm() {
       switch(this.listIndex) {
       case 1:
          this.listIndex += 1;
          imageCursor = null;
          return;
       case 2:
          if (this.hasTroop) {
             this.hasTroop = false;
             this.messagePending = true;
             // Runs only when tacticPoints reaches the cost. The message stays pending either way.
             if (gameData.tacticPoints < gameData.strategyCost(menuIndex)) {
                effectText = "战术能力不够";
                return;
             }

             if (gameData.useStrategy(menuIndex)) {
                // Only the first two characters of the strategy name are shown. This assumes every
                // name has at least two characters.
                effectText = new StringBuffer("计策[").append(GameStrings.strategyNames[menuIndex].substring(0, 2)).append("] 施用成功！").toString();
                if (menuIndex == 1) {
                   this.commandSub = true;
                   return;
                }

                // Strategy 5 opens the counter table for 40 ticks, resets the grid, and suppresses
                // the success message.
                if (menuIndex == 5) {
                   this.counterTable = true;
                   gameData.strategyTimer = 40;
                   this.messagePending = false;
                   gameData.menuRow = 0;
                   gameData.menuColumns[0] = 0;
                   gameData.menuPhase = 1;
                   return;
                }

             } else {
                effectText = new StringBuffer("计策[").append(GameStrings.strategyNames[menuIndex].substring(0, 2)).append("] 施用失败！").toString();
             }

             return;
          }
          if (gameData.menuPhase == 1) {
             gameData.menuPhase = 2;
             return;
          }

          // Column 4 of row 0 opens the strategy list, unless a strategy is already active.
          if (gameData.menuColumns[0] == 4) {
             if (gameData.activeStrategy != 0) {
                this.messagePending = true;
                effectText = "计策使用中!";
                gameData.menuColumns[0] = 0;
                return;
             }

             this.hasTroop = true;
             menuIndex = 0;
          } else {
             gameData.menuPhase = 1;
          }

          gameData.menuRow = 0;
       default:
       }
    }

    /**
     * Maps a status code to its display text. Codes 4 and 100 show the current battle message, and
     * unknown codes give "". Code 8 also sets resultState as a side effect, so looking up its text
     * changes game state.
     */
    private final String getStatusText(int code) {
       String text = "";
       switch(code) {
       case 2:
          text = "敌军攻打我军!";
          break;
       case 3:
          text = "敌将遁逃!";
          break;
       case 4:
          text = gameData.battleMessage;
          break;
       case 5:
          text = "敌方全军逃窜!";
          break;
       case 6:
          text = "敌方粮草耗竭,已全军逃窜!";
          break;
       case 7:
          text = "我军粮草耗竭,全军撤退!";
          break;
       case 8:
          text = "君主战亡!";
          gameData.resultState = 1;
          break;
       case 9:
          text = "君主所在城市被攻占,无可退城市!";
          break;
       case 10:
          text = "退出村庄!";
          break;
       case 11:
          text = "武器购买成功!";
          break;
       case 12:
          text = "金子不足,无法购买兵器!";
          break;
       case 13:
          text = "阁下无能力购买此兵器!";
          break;
       case 14:
          text = "购买成功!";
          break;
       case 15:
          text = "当前武将毋需治疗!";
          break;
       case 16:
          text = "金子不够,无法进行治疗!";
          break;
       case 17:
          text = "武将体力恢复了";
          break;
       case 18:
          text = "无城可退，背水一战吧";
          break;
       case 19:
          text = "武将中计,无法动弹!";
          break;
       case 20:
          text = "战争回合结束！";
          break;
       case 21:
          text = "敌军占领我方城池!";
          break;
       case 100:
          text = gameData.battleMessage;
       }

       return text;
    }

}
