package unnamed;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.control.VolumeControl;

// Battle animations, the status and formation screens, the battle grid and the movement markers.
public final class StrategyCanvas extends GameCanvas {

    private Image[] images = new Image[10];
    private Image cursorImage;
    private Image headerImage;
    private Image backgroundImage;
    private Image imageCursor;
    public  byte     mode         = 0;
    public  CityCapture gameData;
    private int      canvasWidth;
    private boolean  frameCaptured = false;
    public  Font     font         = Font.getFont(0, 0, 8);
    public  int      fontHeight   = font.getHeight();
    public  int      cjkCharWidth = font.charWidth('\u56fd'); // 国
    public  String   statusText   = "";
    private String   hintText     = null;
    public  VolumeControl volumeControl = null;
    public  byte     cityCursor   = 1;
    public  byte[]   recordData;
    public  boolean  soundOn;
    private boolean captureFighting;
    public  short    cursorX;
    public  short    cursorY;
    public  boolean  alertActive;
    public  boolean  cropMode;
    public  boolean  headPatted;
    public  boolean  activeCityIsFriendly;
    public  boolean  menuOpen;
    public  boolean  savePending;
    public  boolean  loadPending;
    public  boolean  exitConfirm;
    public  boolean  helpShown;
    public  byte     menuIndex;
    public  byte     menuCount;
    private short    combatHpDmg;
    private boolean rewardsProcessed;
    public  short    cityAttackerIdx;  // attacking general
    public  short    cityDefenderIdx;  // defending general
    private boolean endTurnConfirm;
    public  byte     pageCursor;       // first visible grid column
    public  short    moveFromX;
    public  short    moveFromY;
    public  short    moveToX;
    public  short    moveToY;
    public  byte     gameMode;
    private byte     formationCursor;
    public  boolean  leaving;
    public  int      gridOriginX;
    public  int      gridOriginY;
    public  boolean  moveX;            // draw the moving icon
    public  boolean  moveGeneral;      // draw the right marker
    public  boolean  moveY;            // draw the left marker
    private byte     moveDirection;
    private boolean  beginBattle;      // policy panel shown over the stats
    public  byte     parryResult;      // step of the current animation sequence
    public  byte     unreliableFlag;   // frame counter of the current animation
    public  byte     alertGeneralIdx;
    public  boolean  awaitingCommand;
    public  byte     phaseSubStep;
    public  boolean  isAttacker;
    public  byte     battleEndState;
    public  byte     deathFrame;
    public  byte     fortMenuIdx;
    public  boolean  strategyExecuted;
    public  String   drawTitle;        // title/name text
    public  int      capY;             // animation Y coord
    private boolean provOpen;
    private boolean initFlag;

    /**
     * Scroll banner sliding across for 19 frames, 4 pixels per frame; frame 18 draws at 55 + 18*4
     * = 127 when attacking. The source x alternates 300 and 840 on odd frames to flicker the
     * banner.
     */
    private final void drawScrollAnimation(Graphics g, boolean attacking) {
        try {
            if (attacking) { // attacker scroll (rightward)
                int sx = 55 + unreliableFlag * 4;
                // Finishing the attacker scroll resets the sequence to step 1 and waits for the
                // player's next command instead of advancing.
                if (unreliableFlag < 19) { g.drawRegion(images[2],300, 0, 60, 60, 0,5, capY, 20); g.drawRegion(images[2],300 + unreliableFlag%2*540, 0, 60, 60, 0,sx, capY, 20); unreliableFlag=(byte)(unreliableFlag+1); }
                else { parryResult=1; unreliableFlag=0; g.drawRegion(images[2],300, 0, 60, 60, 0,5, capY, 20); g.drawRegion(images[2],300, 0, 60, 60, 2,115, capY, 20); phaseSubStep=0; alertGeneralIdx=0; awaitingCommand=true; drawTitle="\u8bf7\u9009\u62e9\u6267\u884c\u547d\u4ee4"; }
            } else { // defender scroll (leftward)
                int sx = 5 + unreliableFlag * 4;
                // The defender scroll starts at x 5 and, unlike the attacker one, advances the
                // step so the sequence continues.
                if (unreliableFlag < 19) { g.drawRegion(images[2],300, 0, 60, 60, 2,115, capY, 20); g.drawRegion(images[2],300 + unreliableFlag%2*540, 0, 60, 60, 0,sx, capY, 20); unreliableFlag=(byte)(unreliableFlag+1); }
                else { g.drawRegion(images[2],300, 0, 60, 60, 2,115, capY, 20); g.drawRegion(images[2],300, 0, 60, 60, 0,77, capY, 20); parryResult++; unreliableFlag=0; }
            }
        } catch (Exception e) { System.out.println(e.toString()); }
    }

    /**
     * Strike round: three swing frames using strip cells 2-4, with the sprite jittering 8 pixels
     * on odd cells, then one damage roll against the opposing general.
     */
    private final void drawDamageAnimation(Graphics g, boolean attacking) {
        try { if (attacking) { int tmp=0;
            if (unreliableFlag < 3) { byte ai=(byte)(unreliableFlag+2); g.drawRegion(images[2],300, 0, 60, 60, 0,5, capY, 20); g.drawRegion(images[2],60*ai, 0, 60, 60, 2,55-8*(ai%2), capY, 20); unreliableFlag=(byte)(unreliableFlag+1); }
            else { byte cr=gameData.computeStrikeDamage(cityDefenderIdx, gameData.defenderPower, gameData.defenderSkill); int rn; if ((rn=gameData.health[cityAttackerIdx]-cr)<1) { gameData.health[cityAttackerIdx]=0; beginMove(true, 0); } else { g.drawRegion(images[2],300, 0, 60, 60, 0,5, capY, 20); g.drawRegion(images[2],300, 0, 60, 60, 2,51, capY, 20); gameData.health[cityAttackerIdx]-=cr; parryResult++; unreliableFlag=0; } }
        } else { int tmp=0;
            if (unreliableFlag < 3) { byte ai=(byte)(unreliableFlag+2); g.drawRegion(images[2],300, 0, 60, 60, 2,115, capY, 20); g.drawRegion(images[2],60*ai, 0, 60, 60, 0,73+8*(ai%2), capY, 20); unreliableFlag=(byte)(unreliableFlag+1); }
            else { byte cr=gameData.computeStrikeDamage(cityAttackerIdx, gameData.attackerPower, gameData.attackerSkill); int rn; if ((rn=gameData.health[cityDefenderIdx]-cr)<1) { gameData.health[cityDefenderIdx]=0; beginMove(false, 1); } else { g.drawRegion(images[2],300, 0, 60, 60, 0,73, capY, 20); g.drawRegion(images[2],300, 0, 60, 60, 2,115, capY, 20); gameData.health[cityDefenderIdx]-=cr; parryResult++; unreliableFlag=0; } }
        } } catch (Exception e) { System.out.println(e.toString()); }
    }

    /**
     * Fire round: five frames using strip cells 0-4, then fire damage resolved the same way as a
     * strike.
     */
    private final void drawFireAnimation(Graphics g, boolean attacking) {
        try { if (attacking) {
            if (unreliableFlag < 5) { g.drawRegion(images[2],300, 0, 60, 60, 0,5, capY, 20); g.drawRegion(images[2],60*unreliableFlag, 0, 60, 60, 2,51, capY, 20); unreliableFlag=(byte)(unreliableFlag+1); }
            else { byte cr=gameData.computeFireDamage(cityDefenderIdx, gameData.defenderPower, gameData.defenderSkill); int rn; if ((rn=gameData.health[cityAttackerIdx]-cr)<1) { gameData.health[cityAttackerIdx]=0; beginMove(true, 0); } else { g.drawRegion(images[2],300, 0, 60, 60, 0,5, capY, 20); g.drawRegion(images[2],300, 0, 60, 60, 2,51, capY, 20); gameData.health[cityAttackerIdx]-=cr; parryResult++; unreliableFlag=0; } }
        } else {
            if (unreliableFlag < 5) { g.drawRegion(images[2],300, 0, 60, 60, 2,115, capY, 20); g.drawRegion(images[2],60*unreliableFlag, 0, 60, 60, 0,75, capY, 20); unreliableFlag=(byte)(unreliableFlag+1); }
            else { byte cr=gameData.computeFireDamage(cityAttackerIdx, gameData.attackerPower, gameData.attackerSkill); int rn; if ((rn=gameData.health[cityDefenderIdx]-cr)<1) { gameData.health[cityDefenderIdx]=0; beginMove(false, 1); } else { g.drawRegion(images[2],300, 0, 60, 60, 0,73, capY, 20); g.drawRegion(images[2],300, 0, 60, 60, 2,115, capY, 20); gameData.health[cityDefenderIdx]-=cr; parryResult++; unreliableFlag=0; } }
        } } catch (Exception e) { System.out.println(e.toString()); }
    }

    /**
     * Duel round: 11 frames, then one damage roll where the sign of cr picks who is hurt. In the
     * attacking branch a positive cr hits the attacker and a negative one is added to the
     * defender; the defending branch mirrors this.
     */
    public final void drawCombatAnimation(Graphics g, boolean attacking) {
        try { if (attacking) {
            // Frames 0-5 show strip cells 5-10 and frames 6-10 show cells 0-4, so a full round
            // walks all eleven 60-pixel cells.
            if (unreliableFlag < 11) { int tmp=0; if (unreliableFlag<6) tmp=unreliableFlag+5; else tmp=unreliableFlag-6; g.drawRegion(images[2],300, 0, 60, 60, 0,5, capY, 20); g.drawRegion(images[2],60*tmp, 0, 60, 60, 2,51, capY, 20); unreliableFlag=(byte)(unreliableFlag+1); }
            else { byte cr=gameData.computeDuelDamage(cityDefenderIdx, gameData.defenderPower, gameData.defenderSkill);
                // A result below 1 zeroes the health and ends the battle, so health never goes
                // negative; otherwise the damage is applied and the sequence step advances.
                if (cr > 0) { int rn; if ((rn=gameData.health[cityAttackerIdx]-cr)<1) { gameData.health[cityAttackerIdx]=0; beginMove(true, 0); } else { g.drawRegion(images[2],300, 0, 60, 60, 0,5, capY, 20); g.drawRegion(images[2],300, 0, 60, 60, 2,51, capY, 20); gameData.health[cityAttackerIdx]-=cr; parryResult++; unreliableFlag=0; } }
                else { int rn; if ((rn=gameData.health[cityDefenderIdx]+cr)<1) { gameData.health[cityDefenderIdx]=0; beginMove(false, 0); } else { g.drawRegion(images[2],300, 0, 60, 60, 0,5, capY, 20); g.drawRegion(images[2],300, 0, 60, 60, 2,51, capY, 20); gameData.health[cityDefenderIdx]+=cr; parryResult++; unreliableFlag=0; } } }
        } else {
            if (unreliableFlag < 11) { int tmp=0; if (unreliableFlag<6) tmp=unreliableFlag+5; else tmp=unreliableFlag-6; g.drawRegion(images[2],300, 0, 60, 60, 2,115, capY, 20); g.drawRegion(images[2],60*tmp, 0, 60, 60, 0,75, capY, 20); unreliableFlag=(byte)(unreliableFlag+1); }
            else { byte cr=gameData.computeDuelDamage(cityAttackerIdx, gameData.attackerPower, gameData.attackerSkill);
                // Here a negative cr hurts the attacker, so it is added; cr == 0 falls through to
                // the defender branch and leaves both healths unchanged.
                if (cr < 0) { int rn; if ((rn=gameData.health[cityAttackerIdx]+cr)<1) { gameData.health[cityAttackerIdx]=0; beginMove(true, 1); } else { g.drawRegion(images[2],300, 0, 60, 60, 0,73, capY, 20); g.drawRegion(images[2],300, 0, 60, 60, 2,115, capY, 20); gameData.health[cityAttackerIdx]+=cr; parryResult++; unreliableFlag=0; } }
                else { int rn; if ((rn=gameData.health[cityDefenderIdx]-cr)<1) { gameData.health[cityDefenderIdx]=0; beginMove(false, 1); } else { g.drawRegion(images[2],300, 0, 60, 60, 0,73, capY, 20); g.drawRegion(images[2],300, 0, 60, 60, 2,115, capY, 20); gameData.health[cityDefenderIdx]-=cr; parryResult++; unreliableFlag=0; } } }
        } } catch (Exception e) { System.out.println(e.toString()); }
    }

    /**
     * Ends the exchange in favour of one side: battleEndState 1 hands drawing to
     * drawCasualtyReport, isAttacker names the general who fell and slot offsets the fallen sprite
     * by 60 or 64 pixels per step.
     */
    private final void beginMove(boolean attacker, int slot) {
        battleEndState = 1; isAttacker = attacker; fortMenuIdx = (byte)slot;
    }

    /**
     * result is the step of the sequence: 1 and 3 swap which side marches and which scrolls, 2
     * plays the round chosen by policyType; policyType values outside 0-2 draw nothing for step 2.
     */
    private final void drawAnimationFrame(Graphics g, int result, byte policyType, boolean attacking) {
        if (result == 1) { if (attacking) drawMarchAnimation(g, attacking); else drawScrollAnimation(g, attacking); }
        else if (result == 2) { switch (policyType) { case 0: drawDamageAnimation(g, attacking); break; case 1: drawFireAnimation(g, attacking); break; case 2: drawCombatAnimation(g, attacking); break; } }
        else if (result == 3) { if (attacking) drawScrollAnimation(g, attacking); else drawMarchAnimation(g, attacking); }
    }

    private final void drawCasualtyReport(Graphics g) {
        drawStatusBar(g);
        if (battleEndState == 1) {
            if (!isAttacker) { // defender fell
                drawTitle = new StringBuffer(String.valueOf(gameData.generalNames[cityDefenderIdx])).append("\u6218\u4ea1\u6c99\u573a.").toString();
                // The defender's death pose is drawn once, deathFrame jumps straight to 3 and
                // later calls redraw the same final pose.
                if (deathFrame < 3) {
                    g.drawRegion(images[2],660, 0, 60, 60, 0,5+60*fortMenuIdx, capY+10, 20); g.drawRegion(images[2],780, 0, 60, 60, 2,51+64*fortMenuIdx, capY+20, 20);
                    deathFrame = 3;
                    try { Thread.sleep(20L); return; } catch (Exception e) { System.out.println(e.toString()); return; }
                }
                g.drawRegion(images[2],660, 0, 60, 60, 0,5+60*fortMenuIdx, capY+10, 20); g.drawRegion(images[2],780, 0, 60, 60, 2,51+64*fortMenuIdx, capY+20, 20);
                return;
            }
            // attacker fell
            drawTitle = new StringBuffer(String.valueOf(gameData.generalNames[cityAttackerIdx])).append("\u6218\u4ea1\u6c99\u573a.").toString();
            // The attacker's death pose takes three frames, one per call with a 20 ms pause,
            // before the final pose with the swapped sprites.
            if (deathFrame < 3) {
                g.drawRegion(images[2],660, 0, 60, 60, 0,5+60*fortMenuIdx, capY+20, 20); g.drawRegion(images[2],660, 0, 60, 60, 2,51+64*fortMenuIdx, capY+10, 20);
                deathFrame++;
                try { Thread.sleep(20L); return; } catch (Exception e) { System.out.println(e.toString()); return; }
            }
            g.drawRegion(images[2],780, 0, 60, 60, 0,5+60*fortMenuIdx, capY+20, 20); g.drawRegion(images[2],660, 0, 60, 60, 2,51+64*fortMenuIdx, capY+10, 20);
            return;
        }
        if (battleEndState == 2) {
            // A finished strategy clears the end state and hands control back with alertGeneralIdx
            // set to 3 and no command awaited.
            if (strategyExecuted) { g.drawRegion(images[2],300, 0, 60, 60, 2,115, capY, 20); g.drawRegion(images[2],300, 0, 60, 60, 0,5, capY, 20); strategyExecuted=false; battleEndState=0; alertGeneralIdx=3; awaitingCommand=false; return; }
            if (!isAttacker) { g.drawRegion(images[2],660, 0, 60, 60, 0,5, capY, 20); g.drawRegion(images[2],720, 0, 60, 60, 2,115, capY, 20); return; }
            g.drawRegion(images[2],720, 0, 60, 60, 0,5, capY, 20); g.drawRegion(images[2],660, 0, 60, 60, 2,115, capY, 20);
            return;
        }
        if (battleEndState == 3) {
            if (!isAttacker) { g.drawRegion(images[2],300, 0, 60, 60, 0,5, capY, 20); g.drawRegion(images[2],300, 0, 60, 60, 0,115, capY, 20); return; }
            g.drawRegion(images[2],300, 0, 60, 60, 2,5, capY, 20); g.drawRegion(images[2],300, 0, 60, 60, 2,115, capY, 20);
            return;
        }
        // normal
        g.drawRegion(images[2],300, 0, 60, 60, 0,5, capY, 20); g.drawRegion(images[2],300, 0, 60, 60, 2,115, capY, 20);
    }

    private final void drawStatusBar(Graphics g) {
        g.drawImage(images[0], 0, 0, 20);
        g.setColor(0xffffff); g.drawString(gameData.generalNames[cityAttackerIdx], canvasWidth>>2, 2, 17);
        g.drawString(gameData.generalNames[cityDefenderIdx], canvasWidth*3>>2, 2, 17);
        g.setColor(0);
        statusText = drawTitle; drawStatusText(g);
        g.setColor(0xf85952);
        // Each health bar is 100 one-pixel lines squeezed into 75 pixels (i*3/4), red up to the
        // current health, so health is read as 0-100. The defender's bar grows leftward from x
        // 166.
        for (byte i=0;i<100;i++){ if(i<gameData.health[cityAttackerIdx]) g.setColor(0xf85952); else g.setColor(0xffffff); g.drawLine(10+i*3/4, 21, 10+i*3/4, 26); }
        for (byte i=0;i<100;i++){ if(i<gameData.health[cityDefenderIdx]) g.setColor(0xf85952); else g.setColor(0xffffff); g.drawLine(166-i*3/4, 21, 166-i*3/4, 26); }
    }

    /**
     * Mode 1 is formation choice and mode 2 the battle; other modes draw nothing here.
     */
    private final void drawScreenByState(Graphics g) {
        switch (gameMode) {
            case 1: drawFormationSelect(g); break;
            case 2:
                // A pending battle message ends the battle view: the hint gains a stamina-loss
                // suffix for message codes above 4, and the outcome is recorded for whichever
                // general still has health.
                if (gameData.pendingBeginBattle > 0) {
                    if (gameData.pendingBeginBattle>4 && gameData.staminaLoss>0) hintText=new StringBuffer(String.valueOf(GameTables.battleMessages[gameData.pendingBeginBattle])).append(" \u4f53\u529b\u51cf\u5c11").append(String.valueOf(gameData.staminaLoss)).toString();
                    else hintText=GameTables.battleMessages[gameData.pendingBeginBattle];
                    // The first call only sets leaving; frameCaptured is set on the following
                    // call.
                    if(leaving) frameCaptured=true; leaving=true;
                    if(gameData.health[cityAttackerIdx]==0) gameData.battleOutcome[cityDefenderIdx]=gameData.computeOutcome(false); else gameData.battleOutcome[cityAttackerIdx]=gameData.computeOutcome(true);
                } else { switch(gameData.mapSize){ case 0: gameData.mapSize=1; gameData.applyFormation(formationCursor); gameData.activeSide=1; break; case 1: drawBattleGrid(g); break; case 2: drawStatsPanel(g); break; } }
                break;
        }
    }

    private final void drawStatsPanel(Graphics g) {
        g.drawRegion(images[1], 0, 65, 170, 109, 0, 3, 88, 20);
        // Only entries 1-3 are summed, so entry 0 of each troop array is left out of the totals.
        short ss=0; short rightSum=0; for(int i=1;i<4;i++) { ss+=gameData.leftTroops[i]; rightSum+=gameData.rightTroops[i]; }
        g.setColor(0xf85952); g.drawString(String.valueOf(rightSum), 100, 179, 20); g.setColor(0xffffff);
        g.drawImage(images[5], 8, 89, 20); g.drawString(gameData.generalNames[cityAttackerIdx], 30, 140, 17);
        g.drawString(new StringBuffer(String.valueOf(gameData.health[cityAttackerIdx])).toString(), 43, 164, 20);
        g.drawString(new StringBuffer(String.valueOf(gameData.troops[cityAttackerIdx])).toString(), 100, 164, 20);
        g.drawString(String.valueOf(gameData.provisions), 155, 164, 20); g.drawString(String.valueOf(ss), 43, 179, 20);
        for(int i=0;i<4;i++) g.drawString(GameTables.stanceNames[gameData.stanceOptions[i]], 125, 92+i*14, 20);
        g.drawImage(cursorImage, 115, 95+gameData.stanceCursor*14, 0);
        if(beginBattle) drawPolicyPanel(g);
    }

    private final void drawFormationSelect(Graphics g) {
        // The three formation-screen images are loaded lazily, once, and then reused.
        if(backgroundImage==null) backgroundImage = loadResourceImage(302);
        if(headerImage==null) headerImage = loadResourceImage(0x5a);
        g.drawImage(backgroundImage, 0, 0, 20); g.drawImage(headerImage, canvasWidth>>1, 40, 17);
        if(imageCursor==null) imageCursor = loadResourceImage(0x31);
        g.drawImage(imageCursor, canvasWidth>>1, 73, 17);
        drawMarchAnimation(g, GameTables.categoryTables[0][1]);
        g.setColor(0xf85952);
        // Each formation choice is a 27-pixel box on a 33-pixel pitch starting at x 25.
        g.drawRect(25+formationCursor*33, 114, 27, 27); g.drawImage(images[5], 29, 52, 20); g.drawImage(images[6], 107, 52, 20);
        g.setColor(0xffffff); g.drawString(gameData.generalNames[cityAttackerIdx], 52, 102, 17);
        g.drawString(gameData.generalNames[cityDefenderIdx], 130, 102, 17); g.setColor(0);
        statusText = "\u9635\u578b\u9009\u62e9"; drawStatusText(g);
    }

    private final void drawGridFrame(Graphics g) {
        g.setColor(0); int px=0, py=0; gridOriginX=58; gridOriginY=108;
        // Each grid cell takes 3 pixels; the border sits one pixel outside the origin 58,108,
        // hence the +2 on both sizes.
        g.drawRect(57, 107, gameData.gridWidth*3+2, gameData.gridHeight*3+2);
    }

    private final void drawBattleGrid(Graphics g) {
        drawTerrainTiles(g);
        g.drawRegion(images[1], 0, 0, 170, 65, 0, 3, 134, 20);
        g.setColor(0xf85952);
        // The upper nibble of each strategy code selects the prefix; code 5 in setMoveLine
        // reverses the icon's facing.
        int lm=gameData.leftStrategyCode>>4, rm=gameData.rightStrategyCode>>4;
        g.drawString(GameTables.strategyPrefixes[lm], 53, 180, 20); g.drawString(GameTables.strategyPrefixes[rm], 125, 180, 24);
        g.setColor(0xffffff);
        g.drawImage(images[5], 3, 133, 20); g.drawImage(images[6], 131, 133, 20);
        g.setColor(0xffffff);
        g.drawString(gameData.generalNames[cityAttackerIdx], 24, 184, 17); g.drawString(gameData.generalNames[cityDefenderIdx], 152, 184, 17);
        // Troop counts are refreshed before the numbers are drawn so they match this frame's grid.
        gameData.updateTroopCounts();
        for(int i=0;i<4;i++){ g.drawString(String.valueOf(gameData.leftTroops[i]), 78, 140+i*14, 24); g.drawString(String.valueOf(gameData.rightTroops[i]), 101, 140+i*14, 20); }
        drawGridFrame(g);
        for(byte s=0;s<gameData.leftUnitCount;s++) drawMarkerIfVisible(g, (byte)0, s);
        for(byte s=0;s<gameData.rightUnitCount;s++) drawMarkerIfVisible(g, (byte)1, s);
        if(moveX) drawMovingIcon(g);
        if(moveGeneral) drawRightMarker(g);
        if(moveY) drawLeftMarker(g);
    }

    private final void drawLeftMarker(Graphics g) {
        // The left marker sits one column left of the first right-side unit and is drawn only when
        // that column is above 1. It is offset by pageCursor, and rows clamp at 0.
        if(gameData.unitColumns[1][0]>1){
            int gx=gameData.unitColumns[1][0]-1, gy=gameData.unitRows[1][0]-1; if(gy<0) gy=0;
            if(images[7]==null) images[7]=loadResourceImage(105);
            g.drawImage(images[7], 16*(gx-pageCursor), 16*gy, 20);
        }
    }

    private final void drawRightMarker(Graphics g) {
        // The right marker sits one column right of the first left-side unit and is drawn only
        // while that column is below 13.
        if(gameData.unitColumns[0][0]<13){
            int gx=gameData.unitColumns[0][0]+1, gy=gameData.unitRows[0][0]-1; if(gy<0) gy=0;
            if(images[7]==null) images[7]=loadResourceImage(105);
            g.drawImage(images[7], 16*(gx-pageCursor), 16*gy, 20);
        }
    }

    /**
     * Grid cells are 16 pixels, so column 3 maps to x 48. Only straight moves set a direction; a
     * diagonal keeps the previous direction and icon but still turns on the moving icon.
     */
    public final void setMoveLine(byte fromC, byte fromR, byte toC, byte toR, boolean attacker) {
        moveFromX=(short)(16*fromC); moveFromY=(short)(16*fromR); moveToX=(short)(16*toC); moveToY=(short)(16*toR);
        // Strategy code 5 on the moving side chooses the first 16-pixel cell of images[4] and any
        // other code the second.
        boolean ltr = (gameData.leftStrategyCode>>4==5 && attacker) || (gameData.rightStrategyCode>>4==5 && !attacker) ? false : true;
        // keypad-style direction: 2 up, 8 down, 4 left, 6 right
        if(moveFromX==moveToX && moveFromY<moveToY){
            moveDirection=8;
            // The icon is cut from images[4] with a transform per direction: 5 for down, 6 for up,
            // 0 for right and 2 (mirror) for left.
            if(!ltr) images[3]=Image.createImage(images[4],0,0,16,16,5);
            else images[3]=Image.createImage(images[4],16,0,16,16,5);
        } else if(moveFromX==moveToX && moveFromY>moveToY){
            moveDirection=2;
            if(!ltr) images[3]=Image.createImage(images[4],0,0,16,16,6);
            else images[3]=Image.createImage(images[4],16,0,16,16,6);
        } else if(moveFromX<moveToX && moveFromY==moveToY){
            moveDirection=6;
            if(!ltr) images[3]=Image.createImage(images[4],0,0,16,16,0);
            else images[3]=Image.createImage(images[4],16,0,16,16,0);
        } else if(moveFromX>moveToX && moveFromY==moveToY){
            moveDirection=4;
            if(!ltr) images[3]=Image.createImage(images[4],0,0,16,16,2);
            else images[3]=Image.createImage(images[4],16,0,16,16,2);
        }
        moveX=true;
    }

}
