package unnamed;

import java.io.InputStream;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

import sango.Sango;

public final class StrategyCanvas extends GameCanvas {

	private boolean debugEnabled = false;
	private Image[] images = new Image[10];
	private Image cursorImage;
	private Image dialogImage;
	private Image buttonImage;
	private Image bannerImage;
	private Image backgroundImage;
	public byte mode = 0; // 当前的界面
	public GameData gameData;
	private int canvasWidth;
	private int canvasHeight;
	private byte selectedIndex = 0; // 当前选择行
	private byte listRow = 0;
	private byte menuRow = 0; // 菜单当前选择
	private boolean confirmingSelection = false; // 确认框是否显示    
	private byte choice = 0; // 确认时坐标
	private byte confirmPending = 0; // 确认框0/1
	private byte cursorRow2 = 0;
	private byte cityValueA = 0; // 初始化为0      
	//玩家标志    
	public int[] factionColors = { 0xffffff, 0xffff00, 0xFF7363, 0x319A98, 0x9C21E7, 0xAD0808, 0xFFA500, 0x214AE7, 0xE72167, 0x21BCE7, 0x8DE721, 0x636363 };

	// 字体
	public Font font = Font.getFont(Font.FACE_SYSTEM,
			Font.STYLE_PLAIN, Font.SIZE_SMALL);
	public int fontHeight = font.getHeight();

	public int cjkCharWidth = font.charWidth('国');

	public String message = ""; // 目前置为成员变量
	/**
	 * 音乐播放器
	 */
	public Player bgmPlayer = null;
	public VolumeControl volumeControl = null;
	public byte currentMusic = 0;
	public byte classIndex = 1;
	public boolean isEmpty = false;

	public byte[] cityFlags;

	private byte counterIndex;

	private byte unitCount;

	private byte[][] cityGrid;

	private byte mapStep;

	private boolean animating3;

	private short lastSelected;

	private short[] mapUnitIds;

	private byte auxCode;

	//标记
	public boolean active;

	private byte pageCount;

	private byte pageIndex;

	private boolean hasMoved;

	public Sango game; // 游戏入口    

	public byte industry;

	public boolean busy2;

	public boolean attackMode2;

	public byte attackerId;

	public byte centerCol;

	public byte centerRow;

	public byte cursorX;

	public short attackPower;

	public short cursorRow;

	public boolean defendPhase;

	public boolean flagF;

	public boolean attackMode;

	public boolean checked;

	public boolean confirmed;

	public boolean actionActive;

	public boolean cityInfoShown;

	public byte menuIndex;

	public byte foodAmount;

	public byte command;

	public boolean attackDone;

	public byte reserveValue;

	public boolean animating;

	public boolean hasMessage;

	public boolean hasPending;

	public String caption;

	public byte effectCode;

	public short attackerX;

	public byte pageCursor;

	public short animX;

	public short animY;

	public short animTargetY;

	private byte animDirection;

	public boolean enemyTurn;
	/* 动画状态 */
	public byte animState;

	/* 动画城池 */
	public byte activeCity;

	private Object resourceHost;

	private byte[] imageBuffer;

	/**
	 * 加载PNG图片资源
	 * @param resID 资源编号
	 * @return 图片,失败时为null
	 */
	private final Image loadResourceImage(int resID) {
		logMessage(new StringBuffer("*****createImage:").append(resID).toString());
		Image image = null;
		// imageBuffer is shared across every load and overwritten each time. Callers must not hold
		// on to the raw bytes between loads.
		byte[] buffer = imageBuffer;
		int length = 0;
		String resPath = new StringBuffer("/res/lib").append(resID).append(".jg").toString();
		try {
			// The resource is looked up through resourceHost's class, so resourceHost must be set
			// before the first image load.
			InputStream is = resourceHost.getClass().getResourceAsStream(resPath);
			// Only one read call is made, so length is whatever that call returns. It is bounded
			// by imageBuffer's size, and a resource larger than the buffer, or a short read, is
			// decoded from partial data.
			length = is.read(buffer);
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println(new StringBuffer("Load resource error - ").append(resPath).toString());
		}
		// 恢复PNG文件头
		buffer[0] = (byte) 0x89;
		buffer[1] = (byte) 0x50;
		buffer[2] = (byte) 0x4e;
		buffer[3] = (byte) 0x47;
		buffer[4] = (byte) 0x0d;
		buffer[5] = (byte) 0x0a;
		buffer[6] = (byte) 0x1a;
		buffer[7] = (byte) 0x0a;
		buffer[8] = 0;
		buffer[9] = 0;
		buffer[10] = 0;
		buffer[11] = (byte) 0x0d;
		buffer[12] = (byte) 0x49;
		buffer[13] = (byte) 0x48;
		buffer[14] = (byte) 0x44;
		buffer[15] = (byte) 0x52;
		try {
			// If the open or read failed, length is still 0 and createImage gets an empty range.
			// That throws, is caught below, and the method returns null.
			image = Image.createImage(buffer, 0, length);
		} catch(Exception ee) {
			System.out.println(new StringBuffer("Create Image Error!").append(resPath).toString());
		}
		return image;
	}
	
	private final Image loadAvatar(short resID) {
		logMessage(new StringBuffer("*****createAvatar:").append(resID).toString());
		Image image = null;
		String resPath = new StringBuffer("/res/avatar/").append(resID).append(".png").toString();

		try {
			image = Image.createImage(resPath);
		} catch (Exception e) {
			logMessage(new StringBuffer("Load avatar error - ").append(resID).toString());
		}
		
		return image;
	}
	
	/**
	 * 调试信息
	 * @param s 信息
	 */
	private final void logMessage(String s){
		// Output is only produced when debugEnabled is set.
		if(debugEnabled)System.out.println(s);
	}

	/**
	 * 画出选择君主界面
	 * @param g 画布
	 */
	private final void drawLordSelect(Graphics g) {
		
		byte i = 0 ;
		int j = 0 ;
		
		// 背景
		g.drawImage(backgroundImage, 0, 0, 0);
		
		// 左侧文字背景
		g.drawImage(images[2],73,24,Graphics.LEFT|Graphics.TOP);
		
		// 列表的选择框
		g.setColor(0xBC956C);
		// List rows are 18 pixels apart, starting at y = 12. The highlight uses the same formula
		// as the row text below.
		g.fillRect(11, 12 + 18 * selectedIndex, 62, fontHeight);
		
		//左侧项目列表
		for (i = 1; i < 8; i++){
			// 项目名称
			g.setColor(0x0);
			g.drawString(gameData.factionNames[i], 14, 12 + 18 * i, Graphics.TOP|Graphics.LEFT);
			// 特有值
			g.drawString(new StringBuffer("=").append(String.valueOf(gameData.factionValues[i])).toString(), 53, 13 + 18 * i, Graphics.TOP|Graphics.LEFT);
				
			//画小旗  
			drawFactionFlag(g,i,42,14 + 18 *i);
		}
		// 右侧文字大背景
		g.drawImage(images[3],80,31,Graphics.LEFT|Graphics.TOP);
		
		//武将名称
		g.setColor(0xFFFFFF);// 白色
		if (selectedIndex < 8){
			g.setColor(0xFFFFFF);
			// selectedIndex maps to a slot, and the slot maps to a general index, so the detail
			// panel follows the highlighted row.
			j = gameData.generalRefs[gameData.generalSlots[selectedIndex]];
			g.drawString(gameData.generalNames[j],127,43,Graphics.TOP|Graphics.LEFT);
			
			g.setColor(0xF85952);//红色"LV."
			g.drawString(new StringBuffer("LV. ").append(String.valueOf(gameData.generalLevels[j])).toString(), 132, 65,Graphics.TOP|Graphics.LEFT);
			g.drawString(String.valueOf(gameData.generalAttack[j]), 100, 90,Graphics.TOP|Graphics.LEFT);
			g.drawString(String.valueOf(gameData.generalDefense[j]), 143, 90,Graphics.TOP|Graphics.LEFT);
			g.drawString(String.valueOf(gameData.generalIntellect[j]), 100, 107,Graphics.TOP|Graphics.LEFT);
			g.drawString(String.valueOf(gameData.generalPolitics[j]), 143, 107,Graphics.TOP|Graphics.LEFT);
			g.drawString(String.valueOf(gameData.generalCommand[j]), 100, 124,Graphics.TOP|Graphics.LEFT);
			// Funds are shown in hundreds.
			g.drawString(String.valueOf(gameData.generalFunds[j]/100), 143, 124,Graphics.TOP|Graphics.LEFT);
			// 技能
			g.drawString(gameData.skillNames[gameData.generalSkillA[j]], 100, 145,Graphics.TOP|Graphics.LEFT);
			g.drawString(gameData.skillNames[gameData.generalSkillB[j]], 140, 145,Graphics.TOP|Graphics.LEFT);
		}
		// The cursor moves 47 pixels between the confirm and cancel buttons, matching their x
		// positions of 78 and 125.
		g.drawImage(cursorImage, 70 + choice * 47, 174 , 0);
		// 菜单  确认取消    
		if (buttonImage ==  null)
			buttonImage = loadResourceImage(0x0e);
		// buttonImage holds two 29x17 frames side by side: confirm at x 0 and cancel at x 29.
		g.drawRegion(buttonImage, 0, 0 ,29,17, Sprite.TRANS_NONE, 78, 168, Graphics.TOP | Graphics.LEFT);
		g.drawRegion(buttonImage, 29, 0 ,29,17, Sprite.TRANS_NONE, 125, 168, Graphics.TOP | Graphics.LEFT);
		drawTitle(g, "君主选择");
		//底部消息条
		drawStatusText(g);
	}

	/**
	 * 画出各个城池的小旗子
	 * 
	 * @param g 画布
	 * @param v 颜色代码
	 * @param j 坐标，X
	 * @param k 坐标，Y
	 */
	private final void drawFactionFlag(Graphics g,byte v,int j,int k){
		g.setColor(0xfcfcfc);
		// A white outline is drawn first, then the faction colour inside it, so every flag keeps a
		// border.
		g.fillRect(j + 2, k, 4, 2);
		g.fillRect(j, k + 2, 8, 5);

		//彩色的小旗子
		g.setColor(factionColors[v]);
		g.fillRect(j + 3, k + 1, 1, 2);
		g.fillRect(j + 1, k + 3, 6, 3);
		// The colour is reset to white because callers draw text straight after this.
		g.setColor(0xFFFFFF);
	}
	/**
	 * 滚动列表区
	 * 
	 * @param g 画布
	 */
	private final void drawScrollList(Graphics g){
		// 画背景和当前行
		g.drawRegion(images[3], 0, 0, 148, 21, Sprite.TRANS_NONE,
				canvasWidth >> 1, 189,
				Graphics.HCENTER | Graphics.BOTTOM);
		// images[3] is a strip of 21-pixel rows. Row 0 is the background and row listRow+1 is
		// drawn over it as the highlighted bar.
		g.drawRegion(images[3], 0, (listRow + 1) * 21, 148, 21,
				Sprite.TRANS_NONE, canvasWidth >> 1, 189,
				Graphics.HCENTER | Graphics.BOTTOM);

		//高亮项目   
		g.setColor(0xFFFF00);
		// Menu items are 36 pixels apart.
		g.drawRect(21 + 36 * menuRow, 171, 26, 14);
	}

	/**
	 * 城池信息状态条       
	 * 
	 * @param g 画布 
	 */
	private final void drawGeneralInfo(Graphics g) {
		int i = 0;
		int j = 0;

		g.setColor(0xF85952);
		drawDate(g);

		g.drawString(String.valueOf(gameData.goldAmount), 135, 36, Graphics.TOP|Graphics.HCENTER);

		g.setColor(0xFFFFFF);
		// 首行信息
		g.drawString(gameData.cityNames[gameData.selectedCity], 77, 36, Graphics.TOP|Graphics.HCENTER);
		// 次行信息
		g.drawString(gameData.generalNames[gameData.generalSlots[gameData.currentFaction]], 76, 57, Graphics.TOP|Graphics.HCENTER);
		// 第三行信息
		g.drawString(gameData.generalNames[gameData.cityLeaderIds[gameData.selectedCity]], 76, 72, Graphics.TOP|Graphics.HCENTER);

		g.drawString(String.valueOf(gameData.cityDevelopment[gameData.selectedCity]), 76, 90, Graphics.TOP|Graphics.HCENTER);
		// Gold is shown in thousands and troops in hundreds.
		i = gameData.cityGold[gameData.selectedCity] / 1000;
		j = gameData.cityTroops[gameData.selectedCity] / 100;
		g.drawString(String.valueOf(i), 65, 109, Graphics.TOP|Graphics.HCENTER);
		g.drawString(String.valueOf(gameData.cityMorale[gameData.selectedCity]), 98, 109, Graphics.TOP|Graphics.HCENTER);
		g.drawString(String.valueOf(j), 135, 109, Graphics.TOP|Graphics.HCENTER);
		g.drawString(String.valueOf(gameData.cityArmy[gameData.selectedCity]), 65, 125, Graphics.TOP|Graphics.HCENTER);
		g.drawString(String.valueOf(gameData.cityDefense[gameData.selectedCity]), 98, 125, Graphics.TOP|Graphics.HCENTER);
		g.drawString(String.valueOf(gameData.cityStorage[gameData.selectedCity]), 135, 125, Graphics.TOP|Graphics.HCENTER);

		g.drawString(String.valueOf(gameData.cityWall[gameData.selectedCity]), 70, 140, Graphics.TOP|Graphics.HCENTER);
		g.drawString(String.valueOf(gameData.cityCommerce[gameData.selectedCity]), 125, 140, Graphics.TOP|Graphics.HCENTER);
	}

	/**
	 * 以地图为底图，画出现在的对战状况
	 * 
	 * @param g 画布
	 */
	private final void drawMap(Graphics g){
		// While another faction is taking its turn, the status line is replaced with that
		// faction's name.
		if(gameData.currentFaction!=gameData.playerFaction){
			this.message=gameData.factionNames[gameData.currentFaction]+" 战略中.....";
		}

		byte i,j,k;
		// 底图
		g.drawImage(backgroundImage, 0, 0, 0);
		// 战况示意图
		g.drawImage(images[0], 0, 18, Graphics.TOP | Graphics.LEFT);

		//标题
		if(gameData.actionType==4){
			drawTitle(g, GameStrings.categoryTables[3][3]);
		} else if(gameData.actionType==111||gameData.actionType==112){
			drawTitle(g, "选新君主继任");
		} else {
			drawDate(g);
		}
				
		// 画出图标    
		for (i = 0; i< 32; i++){
			for (j = 0; j< 29; j++){
				// 实体城池
				if (cityGrid[i][j] > 0){
					if(gameData.cityLordIds[cityGrid[i][j]] > 0){ // 有君主
						for (k = 1; k < 9; k++){
							// The flag colour comes from the slot whose lord owns this city. Slots
							// 1 to 8 are checked, and the city is left without a coloured flag if
							// none match.
							if (gameData.cityLordIds[cityGrid[i][j]] == gameData.generalSlots[k]){
								drawFactionFlag(g,(byte)gameData.slotColors[k],j*6,i*6);
							}
						}
					} else { // 无君主
						drawFactionFlag(g,(byte)0,j*6,i*6);
					}
				}
			}
		}

		// 状态底部条
		drawStatusText(g);
		// 光标框放在最上层,否则无法看见    
		if(gameData.currentFaction == gameData.playerFaction || gameData.actionType == 112) {
			// The cursor image is offset 3 pixels into the 6-pixel cell. It is drawn last so it
			// stays on top of the flags.
			g.drawImage(images[1], 3 + cursorRow2 * 6, 3 + cityValueA * 6,Graphics.TOP | Graphics.LEFT);
		}
	}

	/**
	 * 更新光标所在城池的提示信息
	 */
	private final void updateStatusText() {
		logMessage(new StringBuffer("cmd:").append(gameData.actionType).toString());
		String s=null;
		// cityValueA is the grid row and cursorRow2 is the column, the same order as
		// cityGrid[row][col].
		if(cityGrid[cityValueA][cursorRow2]>0){ // 有城池
			s = new StringBuffer("城池: ").append(gameData.cityNames[cityGrid[cityValueA][cursorRow2]]).toString();
			if(gameData.cityLordIds[cityGrid[cityValueA][cursorRow2]]>0){// 有君主
				s = new StringBuffer(String.valueOf(s)).append(" 君主:").append(gameData.generalNames[gameData.cityLordIds[cityGrid[cityValueA][cursorRow2]]]).toString();
			}
			if(gameData.isAllied(gameData.cityOwners[cityGrid[cityValueA][cursorRow2]])){// 同盟
				s = new StringBuffer(String.valueOf(s)).append("(盟)").toString();
			}
		} else {
			switch(gameData.actionType){
			case 1:
			case 20:
			case 12:
			case 21:
				s="请选择目的城池";
				break;
			case 22:
				s=GameStrings.secondMessage;
				break;
			case 3:
				s="欲攻打何城?";
				break;
			case 4:
				s="请选择侦查的城池";
				break;
			default:
				s="对何州郡下令";
				break;
			}
		}
		message = s;
	}

	
	/**
	 * 绘制日期标题
	 * 
	 * @param g 图形画布
	 */
	private final void drawDate(Graphics g){
		int p = gameData.turnCount;  
		// Derives the season index from turnCount % 13. For example, 5 % 13 = 5 gives (5-1)/3 = 1.
		// A remainder of 0 gives (0-1)/3 = 0 through truncation, the same as months 1 to 3.
		int q = (p % 13 - 1) / 3; // 季节					
		drawTitle(g, new StringBuffer(String.valueOf(String.valueOf(gameData.yearNum))).append("年").append(String.valueOf(gameData.turnCount % 13)).append("月").append("(").append(GameStrings.seasonNames[q]).append(")").toString());
	}
		
	/**
	 * 绘制对话框-无按钮
	 * 
	 * @param g 画布
	 * @param s 对话中显示字符
	 */
	private final void drawDialog(Graphics g,String s){
		if(null == dialogImage)
		    dialogImage = loadResourceImage(0x14);
		g.drawImage(dialogImage, 88, 50, Graphics.TOP | Graphics.HCENTER);
		g.setColor(0xffffff);
		drawWrappedText(g,s,20,65,130,95);
	}
	
	/**
	 * 绘制对话框-有按钮
	 * 
	 * @param g 画布
	 * @param s 对话中显示字符
	 * @param k 选择数
	 */
	private final void drawDialogWithButtons(Graphics g,String s,byte k){
		if(null == dialogImage)
		    dialogImage = loadResourceImage(0x14);
		
		if(null == buttonImage)
		    buttonImage = loadResourceImage(0x0e);
		
		// 对话框
		g.drawImage(dialogImage, 88, 50, Graphics.TOP | Graphics.HCENTER);
		
		g.setColor(0xffffff);
		//描写文字
		drawWrappedText(g,s,20,65,130,95);
		
		// 按钮
		g.drawImage(cursorImage, 50 * confirmPending + 35, 105, 0);
		g.drawRegion(buttonImage, 0, 0 ,29,17, Sprite.TRANS_NONE, 46, 100, Graphics.TOP | Graphics.LEFT);
		g.drawRegion(buttonImage, 29, 0 ,29,17, Sprite.TRANS_NONE, 96, 100, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * 绘制标题条
	 * 
	 * @param g 画布
	 * @param title 标题文字
	 */
	private final void drawTitle(Graphics g, String title) {
		g.setColor(0xF85952);
		g.drawString(title, canvasWidth >> 1, 3, Graphics.TOP | Graphics.HCENTER);
	}

	/**
	 * 在地图中，定位至选中城池
	 */
	public final void centerOnCity(){
		int m, j;
		for (m = 0; m < 32; m++){
			for (j = 0; j < 29; j++){
			// The break only leaves the inner loop, so the outer loop keeps scanning. If a city
			// fills more than one grid cell, the last matching row wins.
			if (cityGrid[m][j] == gameData.selectedCity){
				cursorRow2 = (byte) j;
				cityValueA = (byte) m;
				break;
				}
			}
		}
	}

	/**
	 * 武将选择:根据光标选择或取消某个武将
	 */
	private final void toggleGeneralSelected() {
		// Lists are paged 8 rows at a time. The index just past the last entry (auxCode) is the
		// confirm row.
		int j = selectedIndex + pageIndex * 8;
		if (confirmingSelection==false && j < auxCode){ 
			if (gameData.selectedFlags[mapUnitIds[j]] == false){
				gameData.selectedFlags[mapUnitIds[j]] = true;
				// mapStep counts how many generals are currently marked. Confirming is only
				// allowed when it is above 0.
				mapStep++;
			}else{
				gameData.selectedFlags[mapUnitIds[j]] = false;
				mapStep--;
			}
		} else if(confirmingSelection==true) { // 个数确认
			gameData.unassignSlot(choice);
		} else { // 光标在确定菜单
			if(j==auxCode){
				if (mapStep > 0){
					confirmingSelection = true;
				}
			}
		}
	}

	/**
	 * <p>武将选择</p>
	 * 选择菜单选择了某个武将
	 * 
	 */
	private final void selectGeneral() {
		int j = selectedIndex + pageIndex * 8;
		// 选择武将
		if (confirmingSelection==false && j < auxCode){
			// Single-selection mode: lastSelected holds the one marked general, and 0 means none.
			// Picking the same general again clears it.
			if (lastSelected > 0){// 非第一次
				gameData.selectedFlags[lastSelected] = false; // 去掉上次的选择
				if (mapUnitIds[j] == lastSelected){
					lastSelected = 0; // 第二次选择同一个
				}else{
					gameData.selectedFlags[mapUnitIds[j]] = true; // 置上本次
					lastSelected = mapUnitIds[j];
				}
			} else {// 第一次
				lastSelected = mapUnitIds[j];
				gameData.selectedFlags[lastSelected] = true;
			}
		} else if(confirmingSelection==true) { // 个数确认
			gameData.assignSlot(choice);
		} else { // 光标在确定菜单
			if(j==auxCode){
				if (lastSelected > 0){
					// Without canConfirmDefault the slot is assigned at once. Otherwise a
					// confirmation step is shown first.
					if(!gameData.canConfirmDefault){
						gameData.assignSlot(choice);
					} else {
						confirmingSelection = true;
					}
				}
			}
		}
	}

	public final void requestExit() {
		// This only sets a flag, and the loop that reads it decides when to stop.
		this.animating3 = true;
	}

	/**
	 *进程暂停,休息一段时间 
	 * 
	 * @param ms 暂停事件:毫秒
	 */
	public final void sleepMillis(final int ms) {
		try {
			Thread.sleep(ms);
		} catch (final InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 画底部状态条
	 * 
	 * @param g 画布
	 */
	public final void drawStatusText(Graphics g) {
		g.setColor(0x0);
		g.drawString(message, (canvasWidth >> 1), canvasHeight-2, Graphics.BOTTOM|Graphics.HCENTER);
	}

	/**
	 * 解析指令，显示相对光标的各种可操作提示
	 */
	public final void updateHint() {
		if (flagF){
			message = "选择计策实施地点";
		} else if (defendPhase) {
			message = "请选择要侦察的武将";
		} else if (attackMode) {
			message = "选择欲攻击敌将";
		} else if (gameData.terrainType(gameData.terrainMap[this.cursorRow + this.centerRow][this.attackPower + this.centerCol]) == 1) { // 我方武将
			int v;
			for (v = 0; v < gameData.generalCount; v++) {
				// Only generals in state 0 or above 3 are matched to the cursor cell. The byte
				// casts match the byte coordinates that generalX and generalY are stored in.
				if (gameData.generalX[v] == (byte)(this.attackPower + this.centerCol) && gameData.generalY[v] == (byte)(this.cursorRow + this.centerRow) && (gameData.generalState[v] == 0 || gameData.generalState[v] > 3)) {
					message = "武将: "+ gameData.generalNames[gameData.generalId[v]];
					break;
				}
			}
		} else if (gameData.terrainType(gameData.terrainMap[this.cursorRow + this.centerRow][this.attackPower + this.centerCol]) == 2) { // 敌将
			message="敌将!";
		} else {
			message = "选择武将下命令";
		}
	}
	private int charsPerLine,linesPerPage,totalLines,scrollLine;
	/**
	 * 渲染带CJK字符的文字，可自动换行
	 * @param g 画布
	 * @param str 要显示的字符串
	 * @param x 字符串在画布上的左上角X坐标
	 * @param y 字符串在画布上的左上角Y坐标
	 * @param w 字符串自动换行的宽度限制
	 * @param h 字符串自动换行的高度限制
	 */
	private final void drawWrappedText(Graphics g, String str, int x, int y, int w, int h) {
		g.setClip(x, y, w, h);
		//一行汉字的个数
		charsPerLine = w / cjkCharWidth;
		//画布高度能放下字符的行数
		linesPerPage = h / fontHeight;
		//总共要输出的行数
		totalLines=(str.length() - 1)/ charsPerLine + 1;

		// Draws at most one page of lines, starting at scrollLine. The page end is clamped to
		// totalLines.
		int q = (scrollLine + linesPerPage > totalLines) ? totalLines : (scrollLine + linesPerPage);
		for (int i = scrollLine; i < q;i++) {
			int start = (i) * charsPerLine;
			int end = start + charsPerLine > str.length() ? str.length() : start + charsPerLine;
			// Each line is centred on the canvas, not inside the box at x. Inside the box, x is
			// only used by the clip.
			g.drawString(str.substring(start, end), canvasWidth >> 1, y
					+ fontHeight * ((i - scrollLine) % linesPerPage), Graphics.TOP | Graphics.HCENTER);
		}
		/* Clear clipping */
		g.setClip(0, 0, canvasWidth, canvasHeight);
		// Arrows only appear when the text overflows one page. The up arrow shows when scrolled
		// past the first line, and the down arrow shows while lines remain below the page.
		if(totalLines>linesPerPage){
			if(null == cursorImage)
			    cursorImage = loadResourceImage(0x6d);
			if(scrollLine>0)
				g.drawRegion(cursorImage, 0 ,0 ,6,8, Sprite.TRANS_ROT270, canvasWidth>>1, 20, Graphics.HCENTER | Graphics.TOP);
			if(q<totalLines){
				g.drawRegion(cursorImage, 0 ,0 ,6,8, Sprite.TRANS_ROT90, canvasWidth>>1, canvasHeight-20, Graphics.HCENTER | Graphics.BOTTOM);
			}
		}
	}
	/**
	 * we looped the mid music
	 * @param resID 音乐编号
	 */
	public final void playMusic(int resID){
		String path=getMusicPath((byte) resID);
		try {
			bgmPlayer = Manager.createPlayer(getClass().getResourceAsStream(path),
			"audio/midi");
			bgmPlayer.realize();
			// The volume can only be set after realize, since the VolumeControl is not available
			// before that.
			setMusicVolume(classIndex);
			// The loop count is fixed at 10, so the music stops after ten plays instead of looping
			// forever.
			bgmPlayer.setLoopCount(10);
			bgmPlayer.start();
			System.gc();
		} catch (Exception e) {
			logMessage(new StringBuffer("music error:").append(e.toString()).toString());
		}
	}
	public final String getMusicPath(byte id) {
		// Records the requested track as the current one, even if creating the player fails
		// afterwards.
		currentMusic = id;
		return new StringBuffer("/res/music/").append(id).append(".mid").toString();
	}
	
	public final void stopMusic() {
		try {
			// This is only valid once music has started. With no player, bgmPlayer is null and the
			// stop call fails outside the MediaException catch.
			bgmPlayer.stop();
			bgmPlayer.close();
			bgmPlayer = null;
			currentMusic = 0;
		} catch (MediaException me) {
			logMessage(new StringBuffer("close Music error:").append(me.toString()).toString());
		}
	}
	public final void setMusicVolume(final byte k) {
		// State 0 means the player is closed, so the volume is only set on a live player.
		if (bgmPlayer != null && bgmPlayer.getState() > 0) {
			volumeControl = (VolumeControl) ((Controllable) bgmPlayer)
					.getControl("VolumeControl");
			// The level steps by 20 per unit of k. For example, k = 1 gives 30 and k = 4 gives 90,
			// within the 0 to 100 range VolumeControl accepts.
			volumeControl.setLevel(10 + k * 20);
		}
	}
	
	/**
	 * 关于界面绘制
	 * 
	 * @param g 画布
	 */
	private final void drawAbout(Graphics g) {
		if(backgroundImage == null)
			backgroundImage = loadResourceImage(0x12e);
		
		g.drawImage(backgroundImage, 0, 0, 0);
		// 画下方文字
		drawStatusText(g);
	
		// 画面标题
		drawTitle(g, "关于游戏");
		g.setColor(0x0);
		drawWrappedText(g, "《霸王的大陆Mobile》采用了指令牌游戏系统，君主拥有城数越多，每月可以发布指令的令牌越多。在只有一座城的情况下每月只可以做三件事。搜索武将主要取决于君主的德行，德行值越高越容易让武将加入旗下。游戏中还首创了以人望值决定行动力的概念。外交策略共有三项，分别为同盟、离间和招揽。同盟是与其它国家签定互不侵犯跳跃，离间用来降低敌方武将的忠诚度，招揽即将对方武将拉至麾下。游戏最大的亮点还是在于其战争系统，阵型的设定和重大作用让战争过程充满策略性。    游戏键盘操作设置:导航方向键或数字键盘2,8,4,6分别为'上下左右的方向选择',导航的确认键或数字键5为'确认',手机右软建或数字键7为'取消'.更多游戏信息,请访问官方网站http://www.studio.example", 15, 35,
				canvasWidth-30, canvasHeight-60);
	}
	
	
}
