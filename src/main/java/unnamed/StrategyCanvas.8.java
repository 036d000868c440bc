package unnamed;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.control.VolumeControl;

import sango.Sango;

public final class StrategyCanvas extends GameCanvas {
   private byte actionCode = 0;
   private Image[] images = new Image[10];
   private Image headerImage;
   private Image bannerImage;
   public byte mode = 0;
   public GameData gameData;
   private byte selectedIndex = 0;
   private byte listRow = 0;
   private byte menuRow = 0;
   private boolean messagePending = false;
   private boolean confirmingSelection = false;
   private boolean confirmFlag = false;
   private byte choice = 0;
   private byte confirmPending = 0;
   private byte cursorRow2 = 0;
   private byte cityValueA = 0;
   public Font font = Font.getFont(0, 0, 8);
   public String message = "";
   private String effectText = null;
   public VolumeControl volumeControl = null;
   public byte currentMusic = 0;
   public byte classIndex = 1;
   public byte[] cityFlags;
   private byte mapModeB;
   private byte unitCount;
   private byte[][] cityGrid;
   private boolean animating3;
   private byte auxCode;
   public boolean active;
   private byte pageCount;
   private byte pageIndex;
   private boolean detailMode;
   private boolean editing;
   private boolean hasMoved;
   private byte digitIndex;
   private byte[] amounts;
   private short pendingTotal;
   private byte enemyNameIdx;
   private byte[][] enemyLevelIdx;
   private short seasonDay;
   private boolean confirmArmed;
   private short[] limitArray;
   private boolean listFocus;
   private boolean dirty;
   private int attackTarget;
   private boolean allyCount;
   public Sango game;
   public boolean busy2;
   public boolean attackMode2;
   public byte attackerId;
   public byte cursorX;
   public byte cursorY;
   public short attackPower;
   public boolean attackMode;
   public boolean actionActive;
   public boolean cityInfoShown;
   public byte command;
   public boolean attackDone;
   public boolean defendDone;
   public byte phase;
   public boolean animating;
   public boolean hasMessage;
   public boolean hasPending;
   public String caption;
   public byte effectCode;
   public short attackerX;
   public short attackerY;
   public boolean cityHeld;
   public byte pageCursor;
   public short animX;
   public short animY;
   public short animTargetX;
   public short animTargetY;
   public boolean hasSkill;
   private byte animDirection;
   public byte duelSubStep;
   public boolean enemyTurn;
   public byte activeCity;
   public boolean activeFaction;
   public boolean allyIndex;


   // ---- key handlers for the various screens ----
   private void handleTransferKey() {
      switch(this.mode) {
      case 1:
         if(this.dirty || this.confirmingSelection) {
            return;
         }

         // Up and down keys change the digit under the cursor, wrapping 9 to 0 and 0 to 9. If the
         // new amount is over this row's limit, the change is undone, so the amount never passes
         // limitArray[selectedIndex].
         incrementDigit(this.amounts, this.digitIndex);
         if(exceedsLimit((int)this.limitArray[this.selectedIndex], this.amounts)) {
            decrementDigit(this.amounts, this.digitIndex);
         }
         break;
      case 2:
         if(this.dirty || this.confirmingSelection) {
            return;
         }

         decrementDigit(this.amounts, this.digitIndex);
         if(exceedsLimit((int)this.limitArray[this.selectedIndex], this.amounts)) {
            incrementDigit(this.amounts, this.digitIndex);
         }
         break;
      case 4:
         if(this.dirty) {
            // While the dirty flag is set, left and right only switch between the two conversion
            // directions. selectedIndex therefore stays 0 or 1.
            this.selectedIndex = (byte)(1 ^ this.selectedIndex);
         } else if(!this.confirmingSelection) {
            // The digit cursor runs from 0 (units) to 3 (thousands) and stops at both ends instead
            // of wrapping.
            this.digitIndex = stepUp(this.digitIndex);
         } else {
            this.choice = (byte)(1 ^ this.choice);
         }
         break;
      case 8:
         if(this.dirty) {
            this.selectedIndex = (byte)(1 ^ this.selectedIndex);
         } else if(!this.confirmingSelection) {
            this.digitIndex = stepDown(this.digitIndex);
         } else {
            this.choice = (byte)(1 ^ this.choice);
         }
         break;
      case 16:
         if(this.dirty) {
            this.dirty = false;
         } else if(!this.confirmingSelection) {
            this.confirmingSelection = true;
         } else if(this.confirmingSelection) {
            short amount;
            if(this.confirmArmed) {
               this.confirmArmed = false;
               this.confirmingSelection = false;
            } else {
               if(this.choice == 0) {
                  amount = toValue(this.amounts);
                  // A zero amount changes nothing. The dialog is armed so that the next confirm
                  // just closes it, and the trade is not finished.
                  if(amount == 0) {
                     this.confirmArmed = true;
                     break;
                  }

                  // one direction converts at 4:3, the other at 3:4
                  if(this.selectedIndex == 0) {
                     // This is integer division, so it rounds down. For example, 100 becomes 133
                     // going one way and 75 going the other. The result is cast to short when it
                     // is added, so a large total can overflow.
                     this.attackTarget = amount * 4 / 3;
                     if(this.allyIndex) {
                        this.gameData.campaignGold -= amount;
                        this.gameData.campaignFood += (short)this.attackTarget;
                     } else {
                        this.gameData.cityGold[this.gameData.currentCity] -= amount;
                        this.gameData.cityFood[this.gameData.currentCity] += (short)this.attackTarget;
                     }
                  } else {
                     this.attackTarget = amount * 3 / 4;
                     if(this.allyIndex) {
                        this.gameData.campaignFood -= amount;
                        this.gameData.campaignGold += (short)this.attackTarget;
                     } else {
                        this.gameData.cityFood[this.gameData.currentCity] -= amount;
                        this.gameData.cityGold[this.gameData.currentCity] += (short)this.attackTarget;
                     }
                  }
               }

               // With allyIndex set, the result goes to stepResult as choice + 1: 1 means confirm
               // and 2 means cancel. Otherwise finishTrade receives the raw choice.
               if(this.allyIndex) {
                  this.gameData.stepResult = (byte)(this.choice + 1);
               } else {
                  this.gameData.finishTrade(this.choice);
               }
            }
         }
         break;
      case 32:
         if(this.allyIndex) {
            this.gameData.stepResult = 2;
         } else {
            this.gameData.finishTrade(1);
         }
      }

   }

   private void handleSelectKey() {
      switch(this.mode) {
      case 1:
         if(this.listFocus) {
            --this.selectedIndex;
            // The cursor cannot go above row 0. The step is undone rather than clamped, so the
            // portrait only reloads when the index really changed.
            if(this.selectedIndex > -1) {
               // The old image is cleared before the new one loads, so both are never held in
               // memory at once.
               this.images[2] = null;
               this.images[2] = loadAvatar(this.gameData.cityGenerals[this.gameData.viewedCity][this.selectedIndex]);
            } else {
               ++this.selectedIndex;
            }
         }
         break;
      case 2:
         if(this.listFocus) {
            ++this.selectedIndex;
            // The upper bound is this city's general count, and stepping past the last general is
            // undone.
            if(this.selectedIndex < this.gameData.generalCounts[this.gameData.viewedCity]) {
               this.images[2] = null;
               this.images[2] = loadAvatar(this.gameData.cityGenerals[this.gameData.viewedCity][this.selectedIndex]);
            } else {
               --this.selectedIndex;
            }
         }
         break;
      case 4:
      case 8:
         this.choice = (byte)(1 ^ this.choice);
         break;
      case 16:
         // Confirm leaves list focus. Choice 1 then also closes the view. Outside the list, choice
         // 0 goes back into the list and any other choice closes the view.
         if(this.listFocus) {
            this.listFocus = false;
            if(this.choice == 1) {
               this.gameData.closeGeneralView();
            }
         } else if(this.choice == 0) {
            this.listFocus = true;
         } else {
            this.gameData.closeGeneralView();
         }
         break;
      case 32:
         this.gameData.closeGeneralView();
      }

   }

   private void handleCityKey() {
      switch(this.mode) {
      case 1:
         if(!this.confirmingSelection) {
            if(this.selectedIndex > 0) {
               this.images[0] = null;
               this.selectedIndex = (byte)(this.selectedIndex - 1);
               // The portrait is found through three lookups: list row to candidate slot, slot to
               // lord id, then lord id to portrait.
               short portrait = this.gameData.lordPortraits[this.gameData.lordIds[this.gameData.candidateSlots[this.selectedIndex]]];
               this.images[0] = loadAvatar(portrait);
            }
         }
         break;
      case 2:
         if(!this.confirmingSelection) {
            // The index stays within 0 to candidateCount - 1.
            if(this.selectedIndex < this.gameData.candidateCount - 1) {
               this.images[0] = null;
               this.selectedIndex = (byte)(this.selectedIndex + 1);
               short portrait = this.gameData.lordPortraits[this.gameData.lordIds[this.gameData.candidateSlots[this.selectedIndex]]];
               this.images[0] = loadAvatar(portrait);
            }
         }
         break;
      case 4:
      case 8:
         if(this.confirmingSelection) {
            this.choice = (byte)(1 ^ this.choice);
         }
         break;
      case 16:
         // The first confirm opens the yes/no prompt. The second passes the answer to
         // chooseCandidate. Cancel always passes 1.
         if(this.confirmingSelection) {
            this.gameData.chooseCandidate(this.gameData.candidateSlots[this.selectedIndex], (int)this.choice);
         } else {
            this.confirmingSelection = true;
         }
         break;
      case 32:
         this.gameData.chooseCandidate(this.gameData.candidateSlots[this.selectedIndex], 1);
      }

   }

   private void handleMenuKey() {
      switch(this.mode) {
      case 4:
      case 8:
         this.choice = (byte)(1 ^ this.choice);
         break;
      case 16:
         this.gameData.answerPrompt(this.choice);
         break;
      case 32:
         this.gameData.answerPrompt(1);
      }

   }

   /**
    * The digit wraps within 0 to 9 and never carries into the next digit.
    */
   private void incrementDigit(byte[] digits, byte index) {
      if(digits[index] < 9) {
         ++digits[index];
      } else {
         digits[index] = 0;
      }

   }

   private void decrementDigit(byte[] digits, byte index) {
      if(digits[index] > 0) {
         --digits[index];
      } else {
         digits[index] = 9;
      }

   }

   private boolean exceedsLimit(int limit, byte[] digits) {
      short value;
      return (value = toValue(digits)) > limit;
   }

   /**
    * Digits are stored least significant first, so index 0 is the units. The largest value is
    * 9999, which fits in a short. For example, {5,2,0,1} gives 1025.
    */
   private short toValue(byte[] digits) {
      return (short)(digits[3] * 1000 + digits[2] * 100 + digits[1] * 10 + digits[0]);
   }

   private byte stepUp(byte index) {
      if(index < 3) {
         ++index;
      }

      return index;
   }

   private byte stepDown(byte index) {
      if(index > 0) {
         --index;
      }

      return index;
   }

   /**
    * Below 1000 the value is split into units, tens and hundreds. If the thousands digit is
    * non-zero, the lower digits are left at 0. For example, 1250 becomes {0,0,0,1}, but 250
    * becomes {0,5,2,0}.
    */
   private byte[] toDigits(short value) {
      byte[] digits;
      (digits = new byte[4])[3] = (byte)(value / 1000);
      if(digits[3] == 0) {
         digits[2] = (byte)(value / 100);
         digits[1] = (byte)(value / 10 % 10);
         digits[0] = (byte)(value % 10);
      }

      return digits;
   }

   /**
    * This screen has two stages. First an amount of new troops is entered. Then, in detailMode,
    * those troops are shared among the city's generals eight to a page, with pendingTotal holding
    * the reserve not yet given out.
    */
   private void handleAllocateKey() {
      switch(this.mode) {
      case 1:
         int limit;
         if(this.detailMode && !this.confirmingSelection) {
            if(!this.hasMoved) {
               // The general being edited is enemyNameIdx + pageIndex * 8. seasonDay holds that
               // general's value from before this change.
               incrementDigit(this.enemyLevelIdx[this.enemyNameIdx + this.pageIndex * 8], this.digitIndex);
               // A general may take at most what he already had plus the remaining reserve, and
               // never more than 1000.
               if((limit = this.pendingTotal + this.seasonDay) > 1000) {
                  limit = 1000;
               }

               if(exceedsLimit(limit, this.enemyLevelIdx[this.enemyNameIdx + this.pageIndex * 8])) {
                  decrementDigit(this.enemyLevelIdx[this.enemyNameIdx + this.pageIndex * 8], this.digitIndex);
               }

               // The reserve is adjusted by how much the general's value changed. For example,
               // going from 200 to 300 with 500 in reserve leaves 400.
               this.pendingTotal = (short)(this.pendingTotal - (toValue(this.enemyLevelIdx[this.enemyNameIdx + this.pageIndex * 8]) - this.seasonDay));
               this.seasonDay = toValue(this.enemyLevelIdx[this.enemyNameIdx + this.pageIndex * 8]);
            } else if(this.enemyNameIdx > 0) {
               --this.enemyNameIdx;
            }
            break;
         }

         if(!this.confirmingSelection) {
            // A city already at 9900 reserve troops cannot recruit any more.
            if(this.gameData.reserveTroops[this.gameData.currentCity] >= 9900) {
               return;
            }

            incrementDigit(this.amounts, this.digitIndex);
            // The recruit limit is the smallest of three things: room left under 9900, five troops
            // for each unit of gold, and the city's recruitCaps entry.
            if((limit = 9900 - this.gameData.reserveTroops[this.gameData.currentCity]) > this.gameData.cityGold[this.gameData.currentCity] * 5) {
               limit = this.gameData.cityGold[this.gameData.currentCity] * 5;
            }

            if(limit > this.gameData.recruitCaps[this.gameData.currentCity]) {
               limit = this.gameData.recruitCaps[this.gameData.currentCity];
            }

            if(exceedsLimit(limit, this.amounts)) {
               decrementDigit(this.amounts, this.digitIndex);
            }
         }
         break;
      case 2:
         if(this.detailMode && !this.confirmingSelection) {
            if(!this.hasMoved) {
               decrementDigit(this.enemyLevelIdx[this.enemyNameIdx + this.pageIndex * 8], this.digitIndex);
               short remaining;
               // A decrease is only kept when the reserve stays between 0 and 9900 and the general
               // stays at or below 1000. Because the digit wraps from 0 to 9, this check is what
               // keeps the total in range.
               if((remaining = (short)(this.pendingTotal - toValue(this.enemyLevelIdx[this.enemyNameIdx + this.pageIndex * 8]) + this.seasonDay)) <= 9900 && toValue(this.enemyLevelIdx[this.enemyNameIdx + this.pageIndex * 8]) <= 1000 && remaining >= 0) {
                  this.pendingTotal = remaining;
                  this.seasonDay = toValue(this.enemyLevelIdx[this.enemyNameIdx + this.pageIndex * 8]);
               } else {
                  incrementDigit(this.enemyLevelIdx[this.enemyNameIdx + this.pageIndex * 8], this.digitIndex);
               }
            } else {
               // When not editing, the row cursor moves down. The last page holds generalCounts %
               // 8 rows. The lastIndex allowed can equal the count on that page, which gives one
               // extra row past the last general, and that row is the confirm row used below.
               int lastIndex = 0;
               if(this.pageCount == 1) {
                  lastIndex = this.gameData.generalCounts[this.gameData.currentCity];
               } else if(this.pageIndex < this.pageCount - 1) {
                  lastIndex = 7;
               } else {
                  lastIndex = this.gameData.generalCounts[this.gameData.currentCity] % 8;
               }

               if(this.enemyNameIdx < lastIndex) {
                  ++this.enemyNameIdx;
               }
            }
            break;
         }

         if(!this.confirmingSelection) {
            if(this.gameData.reserveTroops[this.gameData.currentCity] >= 9900) {
               return;
            }

            decrementDigit(this.amounts, this.digitIndex);
            if((limit = 9900 - this.gameData.reserveTroops[this.gameData.currentCity]) > this.gameData.cityGold[this.gameData.currentCity] * 5) {
               limit = this.gameData.cityGold[this.gameData.currentCity] * 5;
            }

            if(limit > this.gameData.recruitCaps[this.gameData.currentCity]) {
               limit = this.gameData.recruitCaps[this.gameData.currentCity];
            }

            if(exceedsLimit(limit, this.amounts)) {
               incrementDigit(this.amounts, this.digitIndex);
            }
         }
         break;
      case 4:
         if(this.detailMode) {
            if(this.editing) {
               this.digitIndex = stepUp(this.digitIndex);
            } else if(this.pageIndex > 0) {
               --this.pageIndex;
               this.enemyNameIdx = 0;
            }

            if(this.confirmingSelection) {
               this.choice = (byte)(1 ^ this.choice);
               break;
            }
         } else {
            if(this.confirmingSelection) {
               this.choice = (byte)(1 ^ this.choice);
               break;
            }

            this.digitIndex = stepUp(this.digitIndex);
         }
         break;
      case 8:
         if(this.detailMode) {
            if(this.editing) {
               this.digitIndex = stepDown(this.digitIndex);
            } else if(this.pageIndex < this.pageCount - 1) {
               ++this.pageIndex;
               this.enemyNameIdx = 0;
            }

            if(this.confirmingSelection) {
               this.choice = (byte)(1 ^ this.choice);
               break;
            }
         } else {
            if(this.confirmingSelection) {
               this.choice = (byte)(1 ^ this.choice);
               break;
            }

            this.digitIndex = stepDown(this.digitIndex);
         }
         break;
      case 16:
         if(this.detailMode) {
            // Pressing confirm on the row one past the last general opens the final prompt.
            if(!this.confirmingSelection && this.enemyNameIdx + 8 * this.pageIndex == this.gameData.generalCounts[this.gameData.currentCity]) {
               this.confirmingSelection = true;
            } else if(this.confirmingSelection) {
               if(this.choice == 0) {
                  // The deployed total is rebuilt from the edited digits for each general.
                  // Whatever the reserve did not hand out becomes the city's new reserve.
                  this.gameData.deployedTroops[this.gameData.currentCity] = 0;

                  for(byte i = 0; i < this.gameData.generalCounts[this.gameData.currentCity]; ++i) {
                     this.gameData.generalTroops[this.gameData.cityGenerals[this.gameData.currentCity][i]] = toValue(this.enemyLevelIdx[i]);
                     this.gameData.deployedTroops[this.gameData.currentCity] = (short)(this.gameData.deployedTroops[this.gameData.currentCity] + this.gameData.generalTroops[this.gameData.cityGenerals[this.gameData.currentCity][i]]);
                  }

                  this.gameData.reserveTroops[this.gameData.currentCity] = this.pendingTotal;
               }

               this.gameData.finishRecruit(0);
            } else if(!this.editing) {
               // Entering edit mode records the general's current value, so later changes can be
               // charged against the reserve.
               this.editing = true;
               this.hasMoved = false;
               this.seasonDay = toValue(this.enemyLevelIdx[this.enemyNameIdx + this.pageIndex * 8]);
            } else {
               this.digitIndex = 0;
               this.editing = false;
               this.hasMoved = true;
            }
         } else if(!this.confirmingSelection) {
            this.confirmingSelection = true;
         } else if(this.choice == 0) {
            // Once recruitment is confirmed, the screen switches to detailMode and loads each
            // general's present troops into digit arrays.
            short recruits = toValue(this.amounts);
            this.gameData.recruitTroops(recruits, this.gameData.currentCity);
            this.digitIndex = 0;
            this.detailMode = true;
            this.confirmingSelection = false;

            for(byte i = 0; i < this.gameData.generalCounts[this.gameData.currentCity]; this.enemyLevelIdx[i] = this.toDigits(this.gameData.generalTroops[this.gameData.cityGenerals[this.gameData.currentCity][i]]), ++i) {
               ;
            }

            this.pendingTotal = this.gameData.reserveTroops[this.gameData.currentCity];
         } else {
            this.gameData.finishRecruit(1);
         }
         break;
      case 32:
         if(this.detailMode) {
            this.gameData.finishRecruit(0);
         } else {
            this.gameData.finishRecruit(1);
         }
      }

   }

   private void handleCursorKey() {
      switch(this.mode) {
      case 1:
         if(!this.confirmingSelection && !this.animating3) {
            if(this.selectedIndex > 0) {
               --this.selectedIndex;
            }
         }
         break;
      case 2:
         // The last row on a page is 7, except on the final page, where it is auxCode % 8. With a
         // single page it is auxCode itself.
         byte lastIndex = 0;
         if(this.pageCount == 1) {
            lastIndex = this.auxCode;
         } else if(this.pageIndex < this.pageCount - 1) {
            lastIndex = 7;
         } else {
            lastIndex = (byte)(this.auxCode % 8);
         }

         if(!this.confirmingSelection && !this.animating3 && this.selectedIndex < lastIndex) {
            ++this.selectedIndex;
         }
         break;
      case 4:
         if(this.animating3) {
            this.confirmPending = (byte)(1 ^ this.confirmPending);
         } else if(this.confirmingSelection) {
            this.choice = (byte)(1 ^ this.choice);
         } else if(this.pageIndex > 0) {
            --this.pageIndex;
            this.selectedIndex = 0;
         }
         break;
      case 8:
         if(this.animating3) {
            this.confirmPending = (byte)(1 ^ this.confirmPending);
         } else if(this.confirmingSelection) {
            this.choice = (byte)(1 ^ this.choice);
         } else if(this.pageIndex < this.pageCount - 1) {
            ++this.pageIndex;
            this.selectedIndex = 0;
         }
         break;
      case 16:
         if(this.animating3) {
            if(this.confirmPending == 0) {
               this.gameData.answerGeneralPrompt(0);
            } else {
               this.gameData.answerGeneralPrompt(1);
            }
         } else if(this.gameData.singleSelect) {
            this.selectGeneral();
         } else {
            this.toggleGeneralSelected();
         }
         break;
      case 32:
         // Cancel does nothing unless gameData allows cancelling on this screen.
         if(this.gameData.cancelAllowed) {
            if(this.animating3) {
               this.gameData.answerGeneralPrompt(1);
            } else if(this.gameData.singleSelect) {
               this.gameData.finishSingleSelect(1);
            } else {
               this.gameData.finishMultiSelect(1);
            }
         }
      }

   }

   private void handleCommandKey() {
      switch(this.mode) {
      case 4:
         // While confirmFlag is set, the keys move through the 4-item submenu, rows 0 to 3.
         // Otherwise they move through the 6-item main list, rows 0 to 5. Both lists wrap around.
         if(this.confirmFlag) {
            if(this.menuRow > 0) {
               --this.menuRow;
            } else {
               this.menuRow = 3;
            }
         } else if(this.listRow > 0) {
            --this.listRow;
         } else {
            this.listRow = 5;
         }
         break;
      case 8:
         if(this.confirmFlag) {
            if(this.menuRow < 3) {
               ++this.menuRow;
            } else {
               this.menuRow = 0;
            }
         } else if(this.listRow < 5) {
            ++this.listRow;
         } else {
            this.listRow = 0;
         }
         break;
      case 16:
         // The first confirm opens the submenu at row 0. After that, each (listRow, menuRow) pair
         // sends its own command code to gameData.
         if(!this.confirmFlag) {
            this.confirmFlag = true;
            this.menuRow = 0;
         } else if(this.confirmFlag && this.listRow == 0 && this.menuRow == 0) {
            this.gameData.commandRow0Col0((byte)1);
         } else if(this.confirmFlag && this.listRow == 0 && this.menuRow == 1) {
            this.gameData.commandRow0Col1((byte)3);
         } else if(this.confirmFlag && this.listRow == 0 && this.menuRow == 2) {
            this.gameData.openCityMap((byte)2);
         } else if(this.confirmFlag && this.listRow == 0 && this.menuRow == 3) {
            this.gameData.commandRow0Col3((byte)12);
         } else if(this.confirmFlag && this.listRow == 1 && this.menuRow == 0) {
            this.gameData.openCityMap((byte)6);
         } else if(this.confirmFlag && this.listRow == 1 && this.menuRow == 1) {
            this.gameData.commandRow1Col1((byte)7);
         } else if(this.confirmFlag && this.listRow == 1 && this.menuRow == 2) {
            this.gameData.commandRow1Col2((byte)8);
         } else if(this.confirmFlag && this.listRow == 1 && this.menuRow == 3) {
            this.gameData.commandRow1Col3((byte)9);
         } else if(this.confirmFlag && this.listRow == 2 && this.menuRow == 0) {
            this.gameData.commandRow2Col0((byte)10);
         } else if(this.confirmFlag && this.listRow == 2 && this.menuRow == 1) {
            this.gameData.commandRow2Col1((byte)11);
         } else if(this.confirmFlag && this.listRow == 2 && this.menuRow == 2) {
            this.gameData.commandRow2Col2((byte)13);
         } else if(this.confirmFlag && this.listRow == 2 && this.menuRow == 3) {
            this.gameData.commandRow2Col3((byte)14);
         } else if(this.confirmFlag && this.listRow == 3 && this.menuRow == 0) {
            this.gameData.commandRow3Col0((byte)5);
         } else if(this.confirmFlag && this.listRow == 3 && this.menuRow == 1) {
            this.gameData.openCityMap((byte)20);
         } else if(this.confirmFlag && this.listRow == 3 && this.menuRow == 2) {
            this.gameData.commandRow3Col2((byte)21);
         } else if(this.confirmFlag && this.listRow == 3 && this.menuRow == 3) {
            this.gameData.openCityMap((byte)4);
         } else if(this.confirmFlag && this.listRow == 4 && this.menuRow == 0) {
            this.gameData.commandRow4Col0((byte)15);
         } else if(this.confirmFlag && this.listRow == 4 && this.menuRow == 1) {
            this.gameData.commandRow4Col1((byte)16);
         } else if(this.confirmFlag && this.listRow == 4 && this.menuRow == 2) {
            this.gameData.commandRow4Col2((byte)18);
         } else if(this.confirmFlag && this.listRow == 4 && this.menuRow == 3) {
            this.gameData.commandRow4Col3((byte)19);
         } else if(this.confirmFlag && this.listRow == 5 && this.menuRow == 0) {
            this.gameData.openCityMap((byte)22);
         } else if(this.confirmFlag && this.listRow == 5 && this.menuRow == 1) {
            this.gameData.openCityMap((byte)23);
         } else if(this.confirmFlag && this.listRow == 5 && this.menuRow == 2) {
            this.changeScreen((byte)24);
         } else if(this.confirmFlag && this.listRow == 5 && this.menuRow == 3) {
            this.game.exitGame();
         }
         break;
      case 32:
         if(this.confirmFlag) {
            this.confirmFlag = false;
         } else {
            this.gameData.openCityMap(this.gameData.mapMode);
         }
      }

   }

   public final void handleMapKey() {
      // A pending message takes the next key press only to dismiss it, and sets stepResult to 1.
      if(this.messagePending) {
         this.messagePending = false;
         this.gameData.stepResult = 1;
      } else {
         switch(this.mode) {
         case 1:
            if(this.cityValueA > 0) {
               --this.cityValueA;
            }
            break;
         case 2:
            // The cursor is kept within 0 to 29 on one axis and 0 to 28 on the other. cityGrid
            // cells greater than 0 hold a city number.
            if(this.cityValueA < 29) {
               ++this.cityValueA;
            }
            break;
         case 4:
            if(this.cursorRow2 > 0) {
               --this.cursorRow2;
            }
            break;
         case 8:
            if(this.cursorRow2 < 28) {
               ++this.cursorRow2;
            }
            break;
         case 16:
            // which cities may be picked depends on the current map mode
            byte city;
            switch(this.gameData.mapMode) {
            case 0:
               // In mode 0, only a city owned by the player's lord can be picked.
               if(this.cityGrid[this.cityValueA][this.cursorRow2] > 0 && this.gameData.lordIds[this.gameData.playerSlot] == this.gameData.cityOwners[this.cityGrid[this.cityValueA][this.cursorRow2]]) {
                  city = this.cityGrid[this.cityValueA][this.cursorRow2];
                  this.gameData.pickCity(city, 0);
                  return;
               }
               break;
            case 1:
            case 12:
               if(this.cityGrid[this.cityValueA][this.cursorRow2] > 0) {
                  city = this.cityGrid[this.cityValueA][this.cursorRow2];
                  // In modes 1 and 12, the target must be a different, adjacent city with the same
                  // owner. When the cell holds a city, the method returns before the status text
                  // is updated, whether or not the city is picked.
                  if(this.gameData.currentCity != city && this.gameData.cityOwners[this.gameData.currentCity] == this.gameData.cityOwners[city] && this.gameData.areAdjacent(this.gameData.currentCity, city)) {
                     this.gameData.pickCity(city, 0);
                  }
                  return;
               }
               break;
            case 3:
               if(this.cityGrid[this.cityValueA][this.cursorRow2] > 0) {
                  city = this.cityGrid[this.cityValueA][this.cursorRow2];
                  // In mode 3, the target must be adjacent, have a different owner, and not be
                  // blocked for attack.
                  if(this.gameData.cityOwners[this.gameData.currentCity] != this.gameData.cityOwners[city] && this.gameData.areAdjacent(this.gameData.currentCity, city) && !this.gameData.isAttackBlocked(city)) {
                     this.gameData.pickCity(city, 0);
                  }
                  return;
               }
               break;
            case 4:
               if(this.cityGrid[this.cityValueA][this.cursorRow2] > 0) {
                  city = this.cityGrid[this.cityValueA][this.cursorRow2];
                  this.gameData.pickCity(city, 0);
                  return;
               }
               break;
            case 20:
            case 21:
               if(this.cityGrid[this.cityValueA][this.cursorRow2] > 0) {
                  city = this.cityGrid[this.cityValueA][this.cursorRow2];
                  this.logMessage("objCity:" + city);
                  if(this.gameData.cityOwners[city] > 0 && this.gameData.currentCity != this.gameData.cityOwners[city]) {
                     this.gameData.pickCity(city, 0);
                  }
                  return;
               }
               break;
            case 22:
               if(this.cityGrid[this.cityValueA][this.cursorRow2] > 0) {
                  city = this.cityGrid[this.cityValueA][this.cursorRow2];
                  if(this.gameData.cityOwners[city] == this.gameData.lordIds[this.gameData.playerSlot]) {
                     this.gameData.currentCity = city;
                     this.gameData.stepResult = 1;
                     return;
                  }
               }
               break;
            case 111:
               if(this.cityGrid[this.cityValueA][this.cursorRow2] > 0) {
                  return;
               }
            }
            break;
         case 32:
            this.gameData.pickCity((byte)1, 1);
         }

         this.updateStatusText();
      }
   }

   public final void handleSubmenuKey() {
      // Action code 25 takes every key to cursor movement. The menu logic below is skipped.
      if(this.actionCode == 25) {
         this.moveCursor();
      } else {
         switch(this.mode) {
         case 1:
            if(this.confirmingSelection) {
               return;
            }

            if(this.mapModeB == 1) {
               if(this.allyCount && !this.confirmingSelection && this.selectedIndex > 0) {
                  --this.selectedIndex;
               }
            } else if(this.mapModeB == 2) {
               --this.selectedIndex;
               // Lord selection wraps through indexes 1 to 7. Index 0 is never offered.
               if(this.selectedIndex < 1) {
                  this.selectedIndex = 7;
               }

               this.images[3] = null;
               this.images[3] = this.loadAvatar(this.gameData.lordPortraits[this.gameData.lordIds[this.selectedIndex]]);
            }
            break;
         case 2:
            if(this.confirmingSelection) {
               return;
            }

            if(this.mapModeB == 1) {
               // In mode 1 the cursor moves over save slots 0 to 2. Loading can only start from a
               // slot whose flag is non-zero.
               if(this.allyCount && !this.confirmingSelection && this.selectedIndex < 2) {
                  ++this.selectedIndex;
               }
            } else if(this.mapModeB == 2) {
               ++this.selectedIndex;
               if(this.selectedIndex > 7) {
                  this.selectedIndex = 1;
               }

               this.images[3] = null;
               this.images[3] = this.loadAvatar(this.gameData.lordPortraits[this.gameData.lordIds[this.selectedIndex]]);
            }
            break;
         case 4:
            if(this.mapModeB == 0) {
               --this.selectedIndex;
               if(this.selectedIndex < 0) {
                  this.selectedIndex = (byte)(this.unitCount - 1);
               }
               break;
            }
            // otherwise falls through: the choice toggle below is the same for both keys
         case 8:
            if(this.mapModeB == 0) {
               ++this.selectedIndex;
               if(this.selectedIndex > this.unitCount - 1) {
                  this.selectedIndex = 0;
               }
            } else if(this.mapModeB == 2 || this.confirmingSelection) {
               this.choice = (byte)(1 ^ this.choice);
            }
            break;
         case 16:
            switch(this.mapModeB) {
            case 0:
               switch(this.selectedIndex) {
               case 0:
                  this.mapModeB = 2;
                  this.selectedIndex = 1;
                  this.message = "请选择扮演君主";
                  this.images[2] = this.loadResourceImage(110);
                  this.images[3] = this.loadAvatar(this.gameData.lordPortraits[this.gameData.lordIds[this.selectedIndex]]);
                  break;
               case 1:
                  this.mapModeB = 1;
                  this.allyCount = true;
                  this.gameData.loadSaveSlotInfo();
                  break;
               case 2:
                  this.changeScreen((byte)25);
                  break;
               case 3:
                  this.game.exitGame();
               }
               break;
            case 1:
               if(this.allyCount) {
                  if(this.confirmingSelection) {
                     this.logMessage("curDecide:" + this.choice);
                     if(this.choice == 0) {
                        if(this.gameData.saveSlotFlags[this.selectedIndex] != 0) {
                           this.gameData.loadFromSlot(this.selectedIndex);
                        }
                     } else {
                        this.mapModeB = 0;
                        // Slot 5 is loaded when the load screen is left, both here and on cancel.
                        this.gameData.loadFromSlot((byte)5);
                     }
                  } else if(this.gameData.saveSlotFlags[this.selectedIndex] != 0) {
                     this.confirmingSelection = true;
                  }
               }
               break;
            case 2:
               if(this.choice == 0) {
                  this.gameData.startNewGame(this.gameData.selectableLords[this.selectedIndex]);
               } else {
                  this.selectedIndex = 0;
                  this.choice = 0;
                  this.mapModeB = 0;
               }
            }
            break;
         case 32:
            if(this.mapModeB == 1) {
               if(this.confirmingSelection) {
                  this.confirmingSelection = false;
                  this.choice = 0;
               } else {
                  this.selectedIndex = 0;
                  this.mapModeB = 0;
                  if(this.allyCount) {
                     this.gameData.loadFromSlot((byte)5);
                  }
               }
            }
         }
      }

   }
}
