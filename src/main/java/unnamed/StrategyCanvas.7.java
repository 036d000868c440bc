package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class StrategyCanvas extends GameCanvas {
   private Image[] images = new Image[10];
   public byte mode = 0;
   public GameData gameData;
   private byte selectedIndex = 0;
   private boolean messagePending = false;
   private boolean confirmingSelection = false;
   private byte choice = 0;
   private byte confirmPending = 0;
   private byte cityValueA = 0;
   public Font font = Font.getFont(0, 0, 8);
   public int cjkCharWidth = this.font.charWidth('国');
   public String message = "";
   private String version = "V3.0";
   public Player bgmPlayer = null;
   public VolumeControl volumeControl = null;
   public byte currentMusic = 0;
   public byte classIndex = 1;
   private byte counterIndex;
   private byte mapModeB;
   private byte unitCount;
   private int buttonSpacing;
   private byte[][] cityGrid;
   private boolean animating3;
   private short lastSelected;
   private short[] mapUnitIds;
   public boolean active;
   private byte pageCount;
   private byte pageIndex;
   private boolean detailMode;
   private boolean editing;
   private boolean hasMoved;
   private byte digitIndex;
   private byte enemyNameIdx;
   private byte[][] enemyLevelIdx;
   private short[] limitArray;
   private boolean dirty;
   private int attackTarget;
   public byte industry;
   public boolean busy2;
   public boolean attackMode2;
   public byte attackerId;
   public byte centerCol;
   public byte centerRow;
   public byte cursorX;
   public byte cursorY;
   public byte armorLevel;
   public byte horseLevel;
   public byte cityIndexOfGeneral;
   public byte activeUnit;
   public short attackPower;
   public short cursorRow;
   public boolean attackPhase;
   public boolean defendPhase;
   public boolean flagF;
   public boolean attackMode;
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
   public byte savedCityGrid;
   public boolean animating;
   public boolean hasMessage;
   public boolean hasPending;
   public String caption;
   public byte effectCode;
   public short attackerX;
   public short attackerY;
   public boolean cityHeld;
   public boolean hasSkill;
   private byte animDirection;
   public byte duelSubStep;
   public byte duelMessageIndex;
   public boolean allyIndex;
   
   public final void handleBack() {
      if (this.messagePending) {
         this.messagePending = false;
      } else if (this.attackDone) {
         this.attackDone = false;
         this.checked = true;
         this.awaitingInput = false;
      } else {
         switch (this.effectCode) {
            case 2:
            case 3:
               this.gameData.phase = 1;
               this.effectCode = 0;
               return;
            case 4:
               this.effectCode = 0;
               break;
            case 5:
            case 6:
               this.effectCode = 0;
               this.gameData.resolveOutcome();
               this.gameData.phase = 4;
               break;
            case 7:
            case 9:
            case 20:
            case 21:
               this.effectCode = 0;
               this.awaitingInput = false;
               this.actionActive = true;
               this.gameData.retreatGeneral(this.gameData.ownGeneralIds[0]);
               this.message = new StringBuffer("撤退武将 ").append(this.gameData.generalNames[this.gameData.ownGeneralIds[0]]).toString();
               return;
            case 8:
               this.effectCode = 0;
               this.gameData.phase = 1;
               return;
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
               this.gameData.phase = 1;
            // Codes 10 to 14 set phase 1 and then fall through to clear effectCode along with 15
            // to 19.
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
               this.effectCode = 0;
               break;
            case 100:
               this.effectCode = 0;
               this.gameData.phase = 1;
               return;
            default:
         }

         if (this.cityInfoShown) {
            this.cityInfoShown = false;
            this.message = "请选择要侦察的武将";
         } else {
            switch (this.mode) {
               case 1:
                  this.handleUpKey();
                  break;
               case 2:
                  this.handleDownKey();
                  break;
               case 4:
                  this.handleLeftKey();
                  break;
               case 8:
                  this.handleRightKey();
                  break;
               case 16:
                  this.dispatchPending();
                  break;
               case 32:
                  if (this.actionActive) {
                     if (this.defendPhase) {
                        this.checked = true;
                        this.awaitingInput = false;
                        this.defendPhase = false;
                        this.actionActive = false;
                        this.attackPower = this.armorLevel;
                        this.cursorRow = this.horseLevel;
                        this.centerCol = this.cityIndexOfGeneral;
                        this.centerRow = this.activeUnit;
                     } else if (this.attackPhase) {
                        if (!this.busy2) {
                           this.gameData.ownUnitX[this.industry] = this.armorLevel;
                           this.gameData.ownUnitY[this.industry] = this.horseLevel;
                           this.attackerId = 3;
                           this.cursorX = this.armorLevel;
                           this.cursorY = this.horseLevel;
                           // The screen cursor offset is rebuilt from absolute map coordinates.
                           // For example, cursorX 15 with centerCol 8 gives offset 7, so the
                           // highlight stays on the restored unit.
                           this.attackPower = (byte)(this.cursorX - this.centerCol);
                           this.cursorRow = (byte)(this.cursorY - this.centerRow);
                        } else if (this.animating) {
                           this.animating = false;
                           this.cursorX = this.armorLevel;
                           this.cursorY = this.horseLevel;
                           // Restores the mobility saved when the move began, so a cancelled move
                           // costs nothing.
                           this.gameData.mobility = this.savedCityGrid;
                           this.gameData.ownUnitX[this.industry] = this.cursorX;
                           this.gameData.ownUnitY[this.industry] = this.cursorY;
                           this.attackPower = (byte)(this.cursorX - this.centerCol);
                           this.cursorRow = (byte)(this.cursorY - this.centerRow);
                        } else {
                           this.actionActive = false;
                           this.attackPhase = false;
                           this.checked = true;
                           this.awaitingInput = false;
                           // Cancelling a finished move sets bit 64 on the unit's original tile
                           // again. The move cleared that bit with & 63 when it began, so the tile
                           // is marked occupied once more.
                           this.gameData.mapTiles[this.horseLevel][this.armorLevel] = (byte)(this.gameData.mapTiles[this.horseLevel][this.armorLevel] | 64);
                        }
                     } else if (this.flagF) {
                        this.confirmed = false;
                        this.menuIndex = 0;
                        this.checked = true;
                        this.awaitingInput = false;
                        this.flagF = false;
                        this.actionActive = false;
                        this.centerCol = this.cityIndexOfGeneral;
                        this.centerRow = this.activeUnit;
                        this.attackPower = this.armorLevel;
                        this.cursorRow = this.horseLevel;
                     } else if (this.attackMode) {
                        this.attackMode = false;
                        this.checked = true;
                        this.awaitingInput = false;
                     } else if (this.defendDone && !this.cityHeld) {
                        this.defendDone = false;
                        this.actionActive = false;
                        this.checked = true;
                        this.awaitingInput = false;
                     }
                  } else if (this.checked) {
                     this.command = 0;
                     this.checked = false;
                     this.awaitingInput = true;
                     this.message = "选择武将下命令";
                  }
            }

         }
      }
   }

   /**
    * Healing is refused at full health (effect 15) or with less than 50 gold (effect 16).
    * Otherwise a yes/no prompt is raised, and dispatchPending applies it.
    */
   private final void confirmHeal() {
      if (this.gameData.hitPoints[this.attackerX] == this.gameData.maxHitPoints[this.attackerX]) {
         this.awaitingInput = true;
         this.effectCode = 15;
      } else if (this.gameData.gold < 50) {
         this.awaitingInput = true;
         this.effectCode = 16;
      } else {
         this.caption = "是否对武将进行治疗?";
         this.hasPending = true;
      }
   }

   private final void selectUnitAt() {
      byte idx;
      // Map cells are indexed [row][col], and absolute position is view origin plus cursor offset.
      // For example, centerRow 5 with cursorRow 3 gives row 8. An occupant code of 1 is our side,
      // and 2 is the enemy side.
      if (this.gameData.tileOccupant(this.gameData.mapTiles[this.cursorRow + this.centerRow][this.attackPower + this.centerCol]) == 1) {
         for(idx = 0; idx < this.gameData.ownUnitCount; ++idx) {
            // Only units whose status is 0 or above 3 can be selected. Units with status 1 to 3
            // are skipped. The loop does not break, so if two units share the cell, the last match
            // wins.
            if (this.gameData.ownUnitX[idx] == (byte)(this.attackPower + this.centerCol) && this.gameData.ownUnitY[idx] == (byte)(this.cursorRow + this.centerRow) && (this.gameData.ownUnitStatus[idx] == 0 || this.gameData.ownUnitStatus[idx] > 3)) {
               this.awaitingInput = false;
               this.checked = true;
               this.attackerX = this.gameData.ownGeneralIds[idx];
               this.cursorX = this.gameData.ownUnitX[idx];
               this.cursorY = this.gameData.ownUnitY[idx];
               this.industry = idx;
            }
         }

      }
   }

   private final void runMenuAction(byte action) {
      switch (action) {
         case 0:
            this.attackPhase = true;
            this.message = "武将移动";

            for(byte i = 0; i < this.gameData.ownUnitCount; ++i) {
               if (this.gameData.ownUnitX[i] == this.attackPower + this.centerCol && this.gameData.ownUnitY[i] == this.cursorRow + this.centerRow) {
                  this.attackPhase = true;
                  this.attackerX = this.gameData.ownGeneralIds[i];
                  this.cursorX = (byte)(this.attackPower + this.centerCol);
                  this.cursorY = (byte)(this.cursorRow + this.centerRow);
                  this.industry = i;
                  this.armorLevel = this.cursorX;
                  this.horseLevel = this.cursorY;
                  this.savedCityGrid = this.gameData.mobility;
                  // Masking with 63 clears bits 64 and 128 on the starting tile while the unit
                  // moves. finishMove sets bit 64 on the destination tile, and back cancel sets it
                  // again on the origin.
                  this.gameData.mapTiles[this.cursorY][this.cursorX] = (byte)(this.gameData.mapTiles[this.cursorY][this.cursorX] & 63);
                  break;
               }
            }
            break;
         case 1:
            this.flagF = true;
            this.confirmed = true;
            this.armorLevel = (byte)this.attackPower;
            this.horseLevel = (byte)this.cursorRow;
            this.cityIndexOfGeneral = this.centerCol;
            this.activeUnit = this.centerRow;
            this.foodAmount = this.gameData.tacticCount(this.attackerX);
            break;
         case 2:
            if ((this.gameData.neighborFlags(this.cursorX, this.cursorY) & 16) == 16) {
               this.attackMode = true;
               this.message = "选择欲攻击敌将";
            } else {
               this.message = "邻近无敌将!";
               this.awaitingInput = true;
               this.actionActive = false;
            }
            break;
         case 3:
            this.defendPhase = true;
            this.armorLevel = (byte)this.attackPower;
            this.horseLevel = (byte)this.cursorRow;
            this.cityIndexOfGeneral = this.centerCol;
            this.activeUnit = this.centerRow;
            this.message = "请选择要侦察的武将";
            break;
         case 4:
            this.gameData.retreatGeneral(this.attackerX);
            if (this.effectCode == 18) {
               this.defendDone = false;
               this.actionActive = false;
               this.awaitingInput = true;
            } else {
               this.message = new StringBuffer("撤退武将 ").append(this.gameData.generalNames[this.attackerX]).toString();
            }
            break;
         case 5:
            this.awaitingInput = true;
            this.actionActive = false;
            this.message = "我军待机中...";
            this.gameData.phase = 1;
            break;
         default:
      }

   }

   public final void showStartPosition() {
      // Placement mode: the first call captures the unit and gives it 3 free steps. Later calls
      // with attackMode2 set only refresh the message.
      this.logMessage("call doSelPos()");
      if (!this.attackMode2) {
         this.attackerX = this.gameData.ownGeneralIds[this.industry];
         this.cursorX = this.gameData.ownUnitX[this.industry];
         this.cursorY = this.gameData.ownUnitY[this.industry];
         this.armorLevel = this.gameData.ownUnitX[this.industry];
         this.horseLevel = this.gameData.ownUnitY[this.industry];
         this.attackPower = (byte)(this.cursorX - this.centerCol);
         this.cursorRow = (byte)(this.cursorY - this.centerRow);
         this.actionActive = true;
         this.attackPhase = true;
         this.gameData.mapTiles[this.cursorY][this.cursorX] = (byte)(this.gameData.mapTiles[this.cursorY][this.cursorX] & 63);
         this.attackerId = 3;
         this.attackMode2 = true;
      }

      this.message = new StringBuffer("初始位置,可移三步(敌:").append(GameStrings.sideNames[this.gameData.enemySideIndex]).append(GameStrings.directionNames[this.gameData.enemyDirectionIndex]).append(")").toString();
   }

   private final void finishMove() {
      this.gameData.ownUnitX[this.industry] = this.cursorX;
      this.gameData.ownUnitY[this.industry] = this.cursorY;
      // Bit 64 marks the tile as holding our unit. This must happen after ownUnitX/Y are written
      // so that map and unit arrays agree.
      this.gameData.mapTiles[this.cursorY][this.cursorX] = (byte)(this.gameData.mapTiles[this.cursorY][this.cursorX] | 64);
      this.actionActive = false;
      this.attackPhase = false;
      this.animating = false;
      if (!this.busy2) {
         // During placement, each unit is placed in turn. After the last one, play switches to
         // normal command mode with busy2 set.
         if (this.industry == this.gameData.ownUnitCount - 1) {
            this.busy2 = true;
            this.industry = 0;
            this.awaitingInput = true;
            this.attackerId = 3;
            this.gameData.phase = 1;
            this.message = "选择武将下命令";
         } else {
            this.actionActive = true;
            this.attackPhase = true;
            ++this.industry;
            this.attackMode2 = false;
            this.showStartPosition();
         }
      } else if (this.isWalkable(this.gameData.mapTiles[this.cursorY][this.cursorX])) {
         this.caption = "是否进入村庄?";
         this.hasMessage = true;
      } else {
         this.awaitingInput = true;
         this.message = "选择武将下命令";
      }

   }

   private final boolean isWalkable(byte tile) {
      byte terrain;
      // Only terrain codes 1, 3 and 4 count. dispatchPending gives 4 a heal, 1 phase 5, and 3
      // phase 6.
      if ((terrain = (byte)(tile & 15)) != 3 && terrain != 4 && terrain != 1) {
         return false;
      } else {
         return true;
      }
   }

   private final void showGeneralInfo() {
      byte i;
      if (this.gameData.tileOccupant(this.gameData.mapTiles[this.cursorRow + this.centerRow][this.attackPower + this.centerCol]) == 2) {
         for(i = 0; i < this.gameData.enemyUnitCount; ++i) {
            // An enemy matches only if its status is 0 or less, or above 3. Statuses 1 to 3 are
            // passed over even when the coordinates match.
            if ((this.gameData.enemyUnitStatus[i] <= 0 || this.gameData.enemyUnitStatus[i] > 3) && this.gameData.enemyUnitX[i] == (byte)(this.attackPower + this.centerCol) && this.gameData.enemyUnitY[i] == (byte)(this.cursorRow + this.centerRow)) {
               this.attackerX = this.gameData.enemyGeneralIds[i];
               this.images[9] = null;
               this.images[9] = this.loadAvatar(this.attackerX);
               this.cityInfoShown = true;
               this.message = "武将信息";
               break;
            }
         }
      } else if (this.gameData.tileOccupant(this.gameData.mapTiles[this.cursorRow + this.centerRow][this.attackPower + this.centerCol]) == 1) {
         for(i = 0; i < this.gameData.ownUnitCount; ++i) {
            if (this.gameData.ownUnitX[i] == (byte)(this.attackPower + this.centerCol) && this.gameData.ownUnitY[i] == (byte)(this.cursorRow + this.centerRow)) {
               this.attackerX = this.gameData.ownGeneralIds[i];
               this.images[9] = null;
               this.images[9] = this.loadAvatar(this.attackerX);
               this.cityInfoShown = true;
               this.message = "武将信息";
               break;
            }
         }
      }

   }

   private final void dispatchPending() {
      if (this.hasPending) {
         if (this.confirmPending == 0) {
            // Gold is taken without checking again. confirmHeal has already refused when gold was
            // under 50 or the unit was at full health.
            this.gameData.gold -= 50;
            this.gameData.hitPoints[this.attackerX] += this.gameData.healAmount();
            // Clamps to the maximum after healing. The "< 0" test also catches a hitPoints value
            // that wrapped negative after the addition.
            if (this.gameData.hitPoints[this.attackerX] > this.gameData.maxHitPoints[this.attackerX] || this.gameData.hitPoints[this.attackerX] < 0) {
               this.gameData.hitPoints[this.attackerX] = this.gameData.maxHitPoints[this.attackerX];
            }

            this.effectCode = 17;
         } else {
            this.confirmPending = 0;
         }

         this.awaitingInput = true;
         this.hasPending = false;
      } else if (this.hasMessage) {
         if (this.confirmPending == 0) {
            byte tile;
            if ((tile = (byte)(this.gameData.mapTiles[this.cursorY][this.cursorX] & 15)) == 4) {
               this.confirmHeal();
            } else if (tile == 1) {
               this.gameData.phase = 5;
            } else if (tile == 3) {
               this.gameData.phase = 6;
            }
         } else {
            this.confirmPending = 0;
            this.awaitingInput = true;
         }

         this.hasMessage = false;
      } else if (this.awaitingInput) {
         this.selectUnitAt();
      } else if (this.checked) {
         this.checked = false;
         // Status above 3 blocks the move command (0) and shows effect 19. Other commands still
         // run.
         if (this.command == 0 && this.gameData.ownUnitStatus[this.industry] > 3) {
            this.effectCode = 19;
            this.awaitingInput = true;
         } else {
            this.runMenuAction(this.command);
            this.command = 0;
            this.actionActive = true;
         }
      } else if (this.actionActive) {
         if (this.attackPhase) {
            this.finishMove();
         } else if (this.defendPhase) {
            this.showGeneralInfo();
         } else if (this.attackMode) {
            this.startAttack();
         } else if (this.flagF) {
            this.executeTactic();
         } else if (this.defendDone) {
            // The index equal to cityCount is the extra entry past the real cities, which
            // moveCityCursor allows. It stands for retreat city 0.
            if (this.selectedIndex == this.gameData.cityCount) {
               this.gameData.setRetreatCity((byte)0);
            } else {
               this.gameData.setRetreatCity(this.gameData.cityIds[this.selectedIndex]);
            }

            this.selectedIndex = 0;
            if (!this.cityHeld) {
               this.actionActive = false;
               this.caption = "选择武将下命令";
               this.awaitingInput = true;
            } else {
               this.message = new StringBuffer("撤退武将 ").append(this.gameData.generalNames[this.gameData.attackerGeneral]).toString();
            }
         }
      }

   }

   private final void executeTactic() {
      int count = 0;
      byte cost;
      if (this.confirmed) {
         if ((cost = this.gameData.tacticCost(this.menuIndex)) > this.gameData.mobility) {
            this.message = "机动力不足";
            this.confirmed = false;
            this.flagF = false;
            this.menuIndex = 0;
            this.actionActive = false;
            this.awaitingInput = true;
         } else {
            this.confirmed = false;
            this.armorLevel = (byte)this.attackPower;
            this.horseLevel = (byte)this.cursorRow;
            this.cityIndexOfGeneral = this.centerCol;
            this.activeUnit = this.centerRow;
            this.message = "选择计策实施地点";
         }
      } else if (this.menuIndex != 11) {
         if (this.gameData.tileOccupant(this.gameData.mapTiles[this.cursorRow + this.centerRow][this.attackPower + this.centerCol]) == 2) {
            for(byte i = 0; i < this.gameData.enemyUnitCount; ++i) {
               if ((this.gameData.enemyUnitStatus[i] <= 0 || this.gameData.enemyUnitStatus[i] > 3) && this.gameData.enemyUnitX[i] == (byte)(this.attackPower + this.centerCol) && this.gameData.enemyUnitY[i] == (byte)(this.cursorRow + this.centerRow)) {
                  if (this.gameData.canUseTactic(this.industry, i, this.menuIndex, true)) {
                     this.attackDone = true;
                     this.images[9] = null;
                     this.images[9] = this.loadResourceImage(this.menuIndex + 33);
                     this.attackerY = this.gameData.enemyGeneralIds[i];
                     int result;
                     if ((result = this.gameData.tacticEffect(this.attackerX, this.attackerY, this.menuIndex, this.gameData.tacticModifier)) > 0) {
                        this.gameData.applyTacticEffect(result, this.menuIndex);
                        short saved = this.gameData.troops[this.attackerX];
                        this.gameData.applyTacticDamage(this.attackerY, this.gameData.enemyUnitStatus, i, this.industry, result, true);
                        
                        // Merit grows by the attacker's troops before the call minus the
                        // defender's troops after it. The two indexes differ, so the result can be
                        // negative.
                        this.gameData.merit[this.attackerX] += saved - this.gameData.troops[this.attackerY];
                        this.gameData.checkPromotion(this.attackerX);
                     } else {
                        this.gameData.battleMessage = "计策实施失败!";
                     }

                     // Mobility is charged whether or not the tactic succeeds, as long as
                     // canUseTactic allowed the target.
                     this.gameData.mobility -= this.gameData.tacticCost(this.menuIndex);
                     this.flagF = false;
                     this.actionActive = false;
                     this.awaitingInput = true;
                  } else {
                     this.message = "此地无法使用该计策";
                     this.flagF = false;
                     this.actionActive = false;
                     this.awaitingInput = true;
                     this.menuIndex = 0;
                  }
               }
            }
         }
      } else if (this.gameData.mapTiles[this.cursorRow + this.centerRow][this.attackPower + this.centerCol] == 5 && this.gameData.troops[this.attackerX] >= 100) {
         this.attackDone = true;
         this.gameData.mobility -= this.gameData.tacticCost(this.menuIndex);
         this.gameData.battleMessage = "埋伏完毕";
         this.flagF = false;
         this.menuIndex = 0;
         this.actionActive = false;
         this.awaitingInput = true;
         this.gameData.troops[this.attackerX] -= 100;
         this.gameData.mapTiles[this.cursorRow + this.centerRow][this.attackPower + this.centerCol] = (byte)(this.gameData.mapTiles[this.cursorRow + this.centerRow][this.attackPower + this.centerCol] | 32);
      }

   }

   /**
    * True when the target cell (view origin plus cursor offset) is exactly one orthogonal step
    * from the unit at cursorX/cursorY; diagonal cells give a distance of 2 and do not count.
    */
   private final boolean isAdjacent() {
      // the target lies one step away horizontally or vertically
      return Math.abs(this.cursorX - this.centerCol - this.attackPower) + Math.abs(this.cursorY - this.centerRow - this.cursorRow) == 1;
   }

   private final void startAttack() {
      if (this.gameData.tileOccupant(this.gameData.mapTiles[this.cursorRow + this.centerRow][this.attackPower + this.centerCol]) == 2 && this.isAdjacent()) {
         // A melee attack needs 2 mobility. The cost is taken only after a living enemy is found
         // on the cell.
         if (this.gameData.mobility >= 2) {
            byte i;
            for(i = 0; i < this.gameData.enemyUnitCount; ++i) {
               if ((this.gameData.enemyUnitStatus[i] <= 0 || this.gameData.enemyUnitStatus[i] > 3) && this.gameData.enemyUnitX[i] == (byte)(this.attackPower + this.centerCol) && this.gameData.enemyUnitY[i] == (byte)(this.centerRow + this.cursorRow)) {
                  break;
               }
            }

            // Reached when the cell is marked as enemy but no enemy with a usable status sits
            // there. The attack is dropped without any mobility being spent.
            if (i >= this.gameData.enemyUnitCount) {
               this.attackMode = false;
               this.actionActive = false;
               this.awaitingInput = true;
               return;
            }

            this.attackerY = this.gameData.enemyGeneralIds[i];
            this.gameData.mobility -= 2;
            // The low 4 bits of a tile are its terrain type. Bits 32, 64 and 128 are flags.
            this.gameData.battleTerrain = (byte)(this.gameData.mapTiles[this.cursorRow + this.centerRow][this.attackPower + this.centerCol] & 15);
            this.gameData.attackerGeneral = this.attackerX;
            this.gameData.defenderGeneral = this.attackerY;
            this.gameData.phase = 2;
            return;
         }

         this.message = "机动力不足";
      } else {
         this.message = "攻击无效!";
      }

      this.attackMode = false;
      this.actionActive = false;
      this.awaitingInput = true;
   }

   private final void moveMenuCursor(int key) {
      switch (key) {
         case 4:
            if (this.command > 0) {
               --this.command;
            } else {
               this.command = 5;
            }
            break;
         case 6:
            if (this.command < 5) {
               ++this.command;
            } else {
               this.command = 0;
            }
      }

   }

   private final void moveCursor(int key) {
      switch (key) {
         case 2:
            if (this.cursorRow > 0) {
               --this.cursorRow;
            } else if (this.centerRow > 0) {
               --this.centerRow;
            }
            break;
         case 4:
            if (this.attackPower > 0) {
               --this.attackPower;
            } else if (this.centerCol > 0) {
               --this.centerCol;
            }
            break;
         case 6:
            // The cursor can reach offset 10 on screen. After that the view scrolls instead, until
            // centerCol reaches mapWidth - 12.
            if (this.attackPower < 10) {
               ++this.attackPower;
            } else if (this.centerCol < this.gameData.mapWidth - 12) {
               ++this.centerCol;
            }
            break;
         case 8:
            // Rows scroll past offset 10. moveUnitDown lets the offset reach 11, so unit moves can
            // push the cursor one row lower than this.
            if (this.cursorRow < 10) {
               ++this.cursorRow;
            } else if (this.centerRow < this.gameData.mapHeight - 13) {
               ++this.centerRow;
            }
      }

      this.updateHint();
   }

   private final void moveTacticCursor(int key) {
      switch (key) {
         case 4:
            // Wrapping is not done. Going past either end undoes the step, so menuIndex stays
            // within 0 to foodAmount - 1.
            if (--this.menuIndex < 0) {
               ++this.menuIndex;
            }
            break;
         case 6:
            if (++this.menuIndex > this.foodAmount - 1) {
               --this.menuIndex;
            }
      }

   }

   private final void moveCityCursor(int key) {
      this.logMessage("go to selCity");
      switch (key) {
         case 4:
            if (--this.selectedIndex < 0) {
               this.selectedIndex = 0;
            }
            break;
         case 6:
            if (++this.selectedIndex < this.gameData.cityCount) {
               break;
            }

            // The extra "no city" slot at index cityCount can only be chosen when morale is not
            // 100. Otherwise the index stays on the last real city.
            if (this.gameData.morale[this.gameData.attackerGeneral] != 100) {
               this.selectedIndex = this.gameData.cityCount;
            } else {
               --this.selectedIndex;
            }
      }

   }

   private final void handleLeftKey() {
      if (!this.hasMessage && !this.hasPending) {
         if (this.attackPhase && this.cursorX > 0) {
            this.moveUnitLeft();
         } else if (this.checked) {
            this.moveMenuCursor(4);
         } else if (!this.awaitingInput && (!this.defendPhase || this.cityInfoShown) && (!this.flagF || this.confirmed) && !this.attackMode) {
            if (this.confirmed) {
               this.moveTacticCursor(4);
            } else if (this.defendDone) {
               this.moveCityCursor(4);
            }
         } else {
            this.moveCursor(4);
         }
      } else {
         // While a yes/no prompt is up, left picks 0 (yes) and right picks 1 (no). dispatchPending
         // reads that choice and then resets it to 0.
         this.confirmPending = 0;
      }

   }

   private final void handleRightKey() {
      if (!this.hasMessage && !this.hasPending) {
         // The right bound is mapWidth - 2, and the down bound in handleDownKey is mapHeight - 2.
         // This keeps the cell at +1 inside the arrays.
         if (this.attackPhase && this.cursorX < this.gameData.mapWidth - 2) {
            this.moveUnitRight();
         } else if (this.checked) {
            this.moveMenuCursor(6);
         } else if (!this.awaitingInput && (!this.defendPhase || this.cityInfoShown) && (!this.flagF || this.confirmed) && !this.attackMode) {
            if (this.confirmed) {
               this.moveTacticCursor(6);
            } else if (this.defendDone) {
               this.moveCityCursor(6);
            }
         } else {
            this.moveCursor(6);
         }
      } else {
         this.confirmPending = 1;
      }

   }

   private final void handleUpKey() {
      if (this.attackPhase && this.cursorY > 0) {
         this.moveUnitUp();
      } else if (this.confirmed) {
         this.moveTacticCursor(2);
      } else if (this.awaitingInput || this.defendPhase && !this.cityInfoShown || this.flagF && !this.confirmed || this.attackMode) {
         this.moveCursor(2);
      }

   }

   private final void handleDownKey() {
      if (this.attackPhase && this.cursorY < this.gameData.mapHeight - 2) {
         this.moveUnitDown();
      } else if (this.confirmed) {
         this.moveTacticCursor(8);
      } else if (this.awaitingInput || this.defendPhase && !this.cityInfoShown || this.flagF && !this.confirmed || this.attackMode) {
         this.moveCursor(8);
      }

   }

   private final void moveUnitUp() {
      int step;
      if (this.gameData.tileOccupant(this.gameData.mapTiles[this.cursorY - 1][this.cursorX]) == 0) {
         step = this.gameData.moveCost(this.gameData.mapTiles[this.cursorY - 1][this.cursorX], this.gameData.unitTypes[this.attackerX]);
         this.logMessage(new StringBuffer("aStep:").append(step).append("-").append(this.gameData.mobility).toString());
         if (step <= this.gameData.mobility) {
            // After deployment (busy2), each step costs terrain mobility. During initial
            // placement, attackerId counts free steps instead: showStartPosition sets it to 3.
            if (this.busy2) {
               this.gameData.mobility -= step;
            } else {
               if (this.attackerId <= 0) {
                  return;
               }

               --this.attackerId;
            }

            if (this.cursorRow > 0) {
               --this.cursorRow;
            } else {
               // At offset 0 the view scrolls up instead. Because cursorY > 0, centerRow is at
               // least 1 here.
               --this.centerRow;
            }

            this.animating = true;
            --this.cursorY;
            this.gameData.ownUnitY[this.industry] = this.cursorY;
         }
      }

      this.logMessage(new StringBuffer("curP:").append(this.gameData.ownUnitX[this.industry]).append("-").append(this.gameData.ownUnitY[this.industry]).toString());
   }

   private final void moveUnitLeft() {
      int step;
      if (this.gameData.tileOccupant(this.gameData.mapTiles[this.cursorY][this.cursorX - 1]) == 0 && (step = this.gameData.moveCost(this.gameData.mapTiles[this.cursorY][this.cursorX - 1], this.gameData.unitTypes[this.attackerX])) <= this.gameData.mobility) {
         if (this.busy2) {
            this.gameData.mobility -= step;
         } else {
            if (this.attackerId <= 0) {
               return;
            }

            --this.attackerId;
         }

         if (this.attackPower > 0) {
            --this.attackPower;
         } else {
            // At offset 0 the view scrolls left instead. Because cursorX > 0, centerCol is at
            // least 1 here.
            --this.centerCol;
         }

         --this.cursorX;
         this.gameData.ownUnitX[this.industry] = this.cursorX;
         this.animating = true;
      }

   }

   private final void moveUnitRight() {
      int step;
      if (this.gameData.tileOccupant(this.gameData.mapTiles[this.cursorY][this.cursorX + 1]) == 0 && (step = this.gameData.moveCost(this.gameData.mapTiles[this.cursorY][this.cursorX + 1], this.gameData.unitTypes[this.attackerX])) <= this.gameData.mobility) {
         if (this.busy2) {
            this.gameData.mobility -= step;
         } else {
            if (this.attackerId <= 0) {
               return;
            }

            --this.attackerId;
         }

         if (this.attackPower < 10) {
            ++this.attackPower;
         } else if (this.centerCol < this.gameData.mapWidth - 12) {
            ++this.centerCol;
         }

         ++this.cursorX;
         this.gameData.ownUnitX[this.industry] = this.cursorX;
         this.animating = true;
      }

   }

   private final void moveUnitDown() {
      int step;
      if (this.gameData.tileOccupant(this.gameData.mapTiles[this.cursorY + 1][this.cursorX]) == 0 && (step = this.gameData.moveCost(this.gameData.mapTiles[this.cursorY + 1][this.cursorX], this.gameData.unitTypes[this.attackerX])) <= this.gameData.mobility) {
         if (this.busy2) {
            this.gameData.mobility -= step;
         } else {
            if (this.attackerId <= 0) {
               return;
            }

            --this.attackerId;
         }

         if (this.cursorRow < 11) {
            ++this.cursorRow;
         } else if (this.centerRow < this.gameData.mapHeight - 13) {
            ++this.centerRow;
         }

         ++this.cursorY;
         this.gameData.ownUnitY[this.industry] = this.cursorY;
         this.animating = true;
      }

   }

   private final void handleSoftKey() {
      switch (this.mode) {
         case 1:
            if (!this.confirmingSelection && this.selectedIndex > 0) {
               --this.selectedIndex;
            }
         // Case 1 deliberately falls through to default's break.
         default:
            break;
         case 2:
            if (!this.confirmingSelection && this.selectedIndex < 2) {
               ++this.selectedIndex;
            }
            break;
         case 4:
         case 8:
            if (this.confirmingSelection) {
               this.choice = (byte)(this.choice ^ 1);
            }
            break;
         case 16:
            // With no records, a load menu (23) goes straight to slot 5.
            if (this.isRecordsEmpty() && this.gameData.menuType == 23) {
               this.gameData.selectSlot(5);
            }

            if (this.confirmingSelection) {
               if (this.choice == 0) {
                  if (this.gameData.menuType == 22) {
                     this.gameData.selectSlot(this.selectedIndex);
                  } else if (this.gameData.menuType == 23 && this.gameData.slotFlags[this.selectedIndex] != 0) {
                     this.gameData.selectSlot(this.selectedIndex);
                  }
               } else {
                  this.gameData.selectSlot(5);
               }
            } else {
               this.logMessage(new StringBuffer(String.valueOf(this.gameData.menuType)).append("-").append(this.gameData.slotFlags[this.selectedIndex]).toString());
               // Confirmation is asked only for a used slot, or for any slot in menu 22.
               if (this.gameData.slotFlags[this.selectedIndex] != 0 || this.gameData.menuType == 22) {
                  this.confirmingSelection = true;
               }
            }
            break;
         case 32:
            this.gameData.selectSlot(5);
      }

   }

}
