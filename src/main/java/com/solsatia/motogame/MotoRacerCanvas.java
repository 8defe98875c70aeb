package com.solsatia.motogame;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public class MotoRacerCanvas extends Canvas implements Runnable{
	
	//游戏管理的MIDlet
	private GameMIDlet midlet;
	//显示对象
	private Display display;
	//屏幕宽高
	static final short screenWidth = 240;
	/**
	 * Layout positions in this class are fixed numbers for this 240 by 320 screen; many draw calls
	 * use literals such as 120 for the centre or 320 for the bottom instead of these constants.
	 */
	static final short screenHeight = 320;
	
	//键码：-6 左软键，-7 右软键，-3 左，-4 右，-1 上，-2 下
	private final int keySoftLeftCode = -6;
	/**
	 * keyCodeToBits maps -6 and -7 straight to the soft-key bits, while the four direction codes
	 * reach their bits through getGameAction; pointerPressed feeds all six codes into keyPressed
	 * to turn touches into key presses.
	 */
	private final int keySoftRightCode = -7;
	private final int keyLeftCode = -3;
	private final int keyRightCode = -4;
	private final int keyUpCode = -1;
	private final int keyDownCode = -2;
	
	//按下手指的坐标
	private int pointerX = 0, pointerY = 0;
	
	//调试开关
	private static final boolean debugEnabled = false;
	//是否在控制台输出调试信息
	private static final boolean logEnabled = false;
	
	private boolean showFps = false;
	//先保存毫秒以计算
	private long fpsStart, fpsElapsed;
	/**
	 * frameCounter counts paint calls; once more than a second has passed since fpsStart, paint
	 * copies it into fps and starts a new window, so fps is the number of paints in a window of
	 * just over one second.
	 */
	private short frameCounter, fps;
	//默认Font
	private static final Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
	//随机数对象
	private static final Random random = new Random();
	
	//当前循环开始时间及耗时
	long loopStart, loopDelta;
	//两次逻辑帧之间的最小间隔（毫秒）
	short frameInterval = 70;

	/****** 按键定义 *******/
	//0-9,* ,#
	public final int key0 = 1;
	/**
	 * Each key has its own bit (digits in bits 0 to 9, star and pound in bits 10 and 11), so
	 * several held keys fit in one int.
	 */
	public final int key1 = 2;
	public final int key2 = 4;
	public final int key3 = 8;
	public final int key4 = 16;
	public final int key5 = 32;
	public final int key6 = 64;
	public final int key7 = 128;
	public final int key8 = 256;
	public final int key9 = 512;
	public final int KEY_STAR = 1 << 10;
	public final int KEY_POUND = 1 << 11;
	
	//按住的键、本帧按下的键、已松开的键
	private int heldKeys, pressedKeys, releasedKeys;
	
	//上下左右中
	public final int keyLeft = 1 << 12;
	/**
	 * Direction and fire keys use bits 12 to 16; mapKeysToActions folds them, together with digits
	 * 4, 6, 2, 8 and 5, into the action values 1, 2, 4, 8 and 16.
	 */
	public final int keyRight = 1 << 13;
	public final int keyUp = 1 << 14;
	public final int keyDown = 1 << 15;
	public final int keyFire = 1 << 16;
	
	//软键
	public final int keySoftLeft = 1 << 17;
	/**
	 * Soft keys use bits 17 and 18; mapKeysToActions reports the right one as action 32 (confirm
	 * in menus, pause in a race) and the left one as 64 (back).
	 */
	public final int keySoftRight = 1 << 18;
	//位掩码
	public static final int FLAG_1 = 1 << 0;  // 1
	public static final int FLAG_2 = 1 << 1;  // 2
	public static final int FLAG_4 = 1 << 2;  // 4
	public static final int FLAG_8 = 1 << 3;  // 8
	public static final int FLAG_16 = 1 << 4; // 16
	public static final int FLAG_32 = 1 << 5; // 32
	public static final int FLAG_64 = 1 << 6; // 64
	
	//MIDlet当前状态
	static short screenState = 0;
	//MIDlet当前子状态
	static short subState = 0;
	//读取本地赛道文件
	static final short STATE_LOADING = 99;
	static final short STATE_RESERVED = 98;
	
	static final short LOAD_KIND_TRACK = 0;
	static final short LOAD_KIND_CAR = 1;
	//读取前的等待计数
	static short loadTick = 0;
	static short spareCounter = 0;
	//比赛场景初始化
	static final short STATE_ROAD_LOAD = 100;
	/**
	 * These two values serve three counters: as subState during loading they mean working (0) or
	 * failed (1), as loadStep they are the first two setup steps, and loadRoadData compares
	 * loadTick with LOAD_STEP_NEXT to wait one step before reading.
	 */
	static final short LOAD_STEP_START = 0;
	static final short LOAD_STEP_NEXT = 1;
	//初始化步骤当前值
	static short loadStep = 0;
	
	//比赛界面
	static final short STATE_RACE = 101;
	//比赛界面的子状态值
	static final short LOAD_MODE_START = 0;
	static final short LOAD_MODE_TRACK = 1;
	static final short LOAD_MODE_ROAD = 2;
	static final short LOAD_MODE_THREE = 3;
	static final short LOAD_MODE_FOUR = 4;
	
	//玩家
	Player player = Player.getInstance();
	//道路渲染
	RoadRenderer roadRenderer = RoadRenderer.getInstance();
	//赛车
	Bike bikes = Bike.getInstance();
	//上次计时的时间点
	long frameStartTime = 0L;
	//起跑倒计时已过的毫秒数
	short countdownTime = 0;
	//倒计时毫秒
	static final short COUNTDOWN_MS = 3000;
	/**
	 * Added to every countdown threshold; with 0 the race starts once countdownTime passes 3000 ms
	 * and the start lamps switch on after 750, 1500 and 2250 ms.
	 */
	static final short COUNTDOWN_START = 0;
	//比赛完成后的等待帧数
	short waitTicks = 0;
	/**
	 * tickFinishWait ends the race once waitTicks goes above this, that is on the 31st logic step
	 * of more than 70 ms each, a little over 2 s, unless a key is pressed sooner.
	 */
	short waitLimit = 30;
	
	//暂停菜单项
	final String[] pauseMenuItems={
			"继续游戏", "重新开始","声音:", "操作帮助","主菜单","退出游戏"};
	//暂停前的子状态
	private short prevState;
	
	//当前暂停页面
	private short pauseSelection;
	
	//暂停主菜单
	static final short PAUSE_MAIN = 0;
	//重新开始确认
	static final short PAUSE_RESTART = 1;
	//操作帮助
	static final short PAUSE_HELP = 2;
	//返回主菜单确认
	static final short PAUSE_MENU = 3;
	//退出游戏确认
	static final short PAUSE_QUIT = 4;
	/**
	 * Cleared when a race starts and when the main-menu entry of the pause menu is chosen;
	 * handlePauseInput resumes from the PAUSE_MENU dialog on the back key only while it is set.
	 */
	boolean confirmArmed;
	
	//暂停菜单中选中项的索引
	int menuIndex=0;
	//声音开关
	static boolean soundOn = true;
	//加载模式：0 训练赛，1 职业赛，2 网络赛道
	static short loadMode;
	//本地赛道索引（取负值）
	static short loadTrackIndex;
	//所选赛车
	static short loadCar;
	//比赛时间（百分之一秒）
	static int raceTimeCentis = 0;
	//上次计时的时间点（毫秒）
	static long raceTimeStart;
	//道路文件的数据
	byte[] roadData;
	
	/**
	 * Race-only images: loadRaceImages fills all of them in setup step 5 and releaseRaceImages
	 * nulls them when the race is left, so drawRaceScreen and drawPauseMenu depend on screenState
	 * being STATE_RACE.
	 */
	private Image numberImage,numberImage1;
	private Image accelerateIcon;
	private Image focusIcon;
	private Image pauseImage ;
	private Image topBackground ;
	private Image bottomBackground ;
	private Image lightBoard;
	private Image lightBar;
	private Image lightImage;
	private Image finishedImage;
	private Image arrowIcon;
	private Image pauseConfirmImage;
	private Image n1Image; 
	private Image pauseBackground;
	private Image  loadingImage;
	
	//起跑指示灯的Y坐标
	private int lightsY = 43;
	/**
	 * Percentage drawn by drawLoadingProgress; loadingStep sets it to 0, 17, 35, 46, 88 and 92
	 * across the setup steps and back to 0 when the race starts.
	 */
	private int loadProgress;
	/**
	 * Set by startRace and resumeRace; the next applyRaceInput clears all three key masks once, so
	 * keys pressed during the countdown or the pause menu do not steer the bike.
	 */
	private boolean needsReset = false;
	/**
	 * Holds two records: record 1 with progress (saveProgress, loadCarRecords) and record 2 with
	 * the account (saveUserRecord, loadUserRecord). Both IDs depend on openRecordStore adding them
	 * in that order to a newly created store.
	 */
	RecordStore recordStore;
	String recordStoreName = "Motor_5_0_6";
	/**
	 * Logic steps spent on the splash screen; drawSplash picks the phase from it (below 15, below
	 * 50, below 85, then the title screen), a key press raises it to 85 and a touch to 55.
	 */
	private int splashTicks=0;
	
	/****软键文字*****/
	public String rightSoftText=null;
	/**
	 * Set by each screen's update method and drawn by drawSoftKeys, where null draws no key.
	 * enterScreen does not reset them, so a screen that never sets one keeps the previous screen's
	 * text.
	 */
	public String leftSoftText=null;
	
	/******标志位********/
	//下一步屏幕标志
	public short nextScreen = 0;
	/**
	 * Values of screenState for the menu screens as dispatched by run and drawState: 0 splash, 1
	 * main menu, 2 help menu, 3 game mode, 4 quit, 5 car select, 6 track select, 7 race result, 8
	 * race reward, 9 register or login, 10 name and password entry, 11 message, 12 network wait,
	 * 13 network menu, 14 network track info, 15 ranking menu, 16 ranking list, 17 help page.
	 */
	public final short screenId0 = 0;
	public final short screenId1 = 1;
	public final short screenId2 = 2;
	public final short screenId3 = 3;
	public final short screenId4 = 4;
	public final short screenId5 = 5;
	public final short screenId6 = 6;
	public final short screenId7 = 7;
	public final short screenId8 = 8;
	public final short screenId9 = 9;
	public final short screenId10 = 10;
	public final short screenId11 = 11;
	public final short screenId12 = 12;
	public final short screenId13 = 13;
	public final short screenId14 = 14;
	public final short screenId15 = 15;
	public final short screenId16 = 16;
	public final short screenId17 = 17;
	
	//网络赛道图片
	public Image trackImage;
	/*****图片*****/
	public Image backgroundImage;
	/**
	 * Menu images created by loadImages and nulled by releaseUiImages before a race loads; every
	 * menu draw method expects them to be present.
	 */
	public Image titleBoardImage;
	public Image smallLightBoard;
	public Image wheelImage;
	public Image lightMenuImage;
	public Image commandImage;
	public Image arrowImage;
	public Image hideImage;
	public Image cueImage;
	//4张
	public Image[] logoImages = new Image[4];
	//摩托车 5张
	public Image[] motorImages = new Image[5];
	//道路 11张
	public Image[] roadImages = new Image[11];
	
	/******文字*******/
	public String titleText = null;
	/**
	 * Text scrolled in the title bar by drawNetWait while a request is pending; each request path
	 * sets it before the wait screen appears.
	 */
	public String statusText = null;
	
	/*****索引、计数*****/
	public byte selectedIndex = 0;
	/**
	 * Passed to scrollItems as the row that leads the slide on the track-select screen;
	 * enterScreen always resets it to 0, so the slide there starts from the first row.
	 */
	public byte trackSelection = 0;
	//画面进入（true）或退出（false）
	public boolean transitionFlag = true;
	//软键动画方向
	private byte transitionState = 0;
	//画面进入动画结束标志
	public boolean transitionReady = false;
	
	//比赛奖励
	public int bonusFirst = 0;
	public int bonusSecond = 0;
	public int bonusThird = 0;
	public int bonusFourth = 0;
	//赛道奖金
	public int prizeMoney = 0;
	/**
	 * Finishing place of the last race; computeRaceResult divides reputation by it and
	 * updateScoreUnlocks opens a hidden track only when it is 1.
	 */
	public byte placeRank = 0;
	/**
	 * Player money, capped at 9999999 after a professional race; carStats[i][4] is compared with
	 * it to buy car i.
	 */
	public int money = 0;
	//本场获得的声望
	public int scoreGain = 0;
	/**
	 * Reputation; scoreThresholds[i] is the reputation needed to open and keep track i, and the
	 * value is capped at 999999.
	 */
	public int score = 0;
	
	//当前游戏模式
	public byte gameMode = 0;
	// 帮助文字偏移、当前页、总页数
	public byte helpScroll = 0;
	/**
	 * helpPage counts from 1 to helpPageCount for the page label, while helpScroll is the matching
	 * first line (0, 9 or 18) in helpTexts.
	 */
	public byte helpPage = 0;
	public byte helpPageCount = 0;
	//用户名、密码输入字符
	public char[][] nameChars = new char[2][8];
	
	/*****菜单项文字****/
	//主菜单
	public  String[] mainMenuItems = { "开始游戏", "声音　　", "帮　　助", "退　　出" };
	// 帮助菜单
	public  String[] helpMenuItems = { "游戏介绍", "游戏规则", "操作说明", "关　　于" };
	//游戏模式菜单
	public  String[] modeMenuItems = { "训 练 赛", "职 业 赛", "网 络 赛" };
	//网络赛菜单项
	public  String[] networkMenuItems = { "开始比赛", "网络排名", "更改用户" };
	//排行榜菜单项
	public  String[] rankingMenuItems = { "当前赛道", "历史赛道" };
	//菜单项x坐标
	public  short[] itemX = { 304, 304, 304, 304, 304, 304 };
	//菜单y坐标
	public short menuY = 110;
	//软键y坐标
	public short[] softKeyY = { 320, 320 };
	//选择框x坐标
	public short menuX = 240;
	//登录菜单
	public String[] loginMenuItems = { "注　　册", "登　　录" };
	//开关菜单
	public String[] onOffLabels = { "开", "关", "确定", "返回", "购买" };
	//赛车属性
	public String[] carStatLabels = { "最大速度", "加  速  度", "转  向  力", "加  速  器", "玩家金钱", "价　　格" };
	
	//车属性值，最后一项为价格
	public  int[][] carStats = { { 47, 61, 37, 1, 0 },
		{ 56, 88, 73, 2, 50000 }, { 65, 70, 64, 3, 100000 },
		{ 74, 79, 46, 4, 180000 }, { 83, 70, 73, 5, 320000 } };
	
	//赛道属性项
	public String[] raceInfoLabels = { "赛道名称", "赛道全长", "圈　　数",
		"奖励金额", "声　　望" };
	//比赛结果
	public String[] resultLabels = { "名　　次","时　　间", "获得声望", "玩家声望" };
	//奖励项
	public String[] bonusLabels = { "无  碰  撞", "未  出  界", "取得领先", "保持高速", "玩家金钱" };
	
	//赛道参数
	public String[][] trackData = {
			{ "都市", "4500米", "3", "3000", "600" },
			{ "穆杰罗", "5245米", "3", "8000", "1500" },
			{ "菲利普岛","4448米", "3", "15000", "3000" },
			{ "勒芒", "4180米", "3", "22000", "4500" },
			{ "伯诺", "5403米", "3", "29000", "6000" },
			{ "雪邦", "5548米", "3", "36000", "7500" },
			{ "上海", "5451米", "3", "43000", "9000" },
			{ "西班牙赫雷兹", "4423米", "3", "50000", "11000" },
			{ "伊斯坦布尔","5333米", "3", "57000", "13000" },
			{ "雪山", "5800米", "3", "40000", "0" },
			{ "海滨", "5700米", "3", "70000", "0" } };
	
	//版权信息和帮助内容
	public String[] copyrightLines = { "示例数码软件", "应用技术有限公司","版权所有", "www.developer.example" };
	/**
	 * drawHelpPage shows nine lines starting at helpScroll, so each topic needs nine strings per
	 * page: the first topic holds 27 strings for three pages and the second 18 for two.
	 */
	public String[][] helpTexts = {
			{ "　　摩托车比赛是一项", "广受欢迎的运动。它对", "车手的体力、耐力、意", "志力和驾驶技术提出了",
					"全面的考验。《风电摩", "托》突出摩托车赛的贴", "身刺激和疯狂的速度冲", "击，并针对ｊａｖａ平",
					"台量身定做了赛道和车", "型。多级别赛道和精心", "设计的场景，带领玩家", "进入广阔的空间，不同",
					"性能的机车更突出游戏", "的竞技特性。另有独特", "的经营购买系统，在疯", "狂过后更增添满足的欲",
					"望。网络赛道开辟竞技", "新空间，更多赛道扩展", "，并可与其他玩家大比", "拼。", "", "", "", "",
					"", "", "" },
			{ "　　操纵自己的赛车奔", "驰，使用加速器可在一", "定时间内提高自己的速", "度上限，金钱用来购买",
					"赛车，声望增长到一定", "程度后可开启新赛道，", "另有隐藏要素等待您的", "挖掘。下载网络赛道后",
					"即可参加网络比赛，比", "赛结束后可将自己的成", "绩上传，并可查看其他", "玩家的成绩。", "", "",
					"", "", "", "" },
			{ "菜单界面：", "·点击菜单项文字即可进", " 入对应界面；", "·点击左右箭头，选择赛", " 车和赛道；", "注册登陆界面：",
					"·点击上下箭头，选择字", " 母或数字；", "·点击左右箭头，选择当",
					" 前输入位置；", "·点击“帐号”/“密码”，切",
					" 换菜单项；", "比赛界面：", "·点击左半边屏幕，控制",
					" 赛车向左移动；", "·点击右半边屏幕，控制",
					" 赛车向右移动；", "·点击屏幕下方的加速器",
					" 栏，使用加速器；", "·点击屏幕右下角三角，",
					" 弹出功能菜单。", "", "", "", "", "", "" },
			{ "示例发行", "百宝箱独家发行", "www.publisher.example", "客服电话及邮箱：",
					"000-00000000", "service@publisher.example", "内容提供：", "示例数码软件应用",
					"技术有限公司", "www.developer.example", "版本号："+GameMIDlet.version, "", "", "", "", "",
					"", "" } };
	//网络提示
	public String[] loginMessages ={ "连接失败", "帐号或密码不能为空", "帐号或密码不得小于六位",
			"注册成功", "登录成功", "该帐号已被注册", "登录失败，请重新登录", "注册失败",
			"当前赛道为最新赛道", "赛道更新成功", "上传成功", "赛道已过期", "连接被取消", "赛道更新失败" };
	
	//开启赛道所需声望值
	public int[] scoreThresholds = { 0, 2000, 6750, 13500, 20250, 27000,
		33750, 40500, 49500, 0, 0 };
	//赛车、赛道锁定状态（true 表示尚未购买或尚未开启）
	public boolean[] carLocked = { false, true, true, true, true };
	/**
	 * Indices 0 to 8 are regular tracks opened in order by reputation; 9 and 10 are hidden tracks
	 * opened by a first place when selectedTrack is 5 or 9.
	 */
	public boolean[] trackLocked = { false, true, true, true, true, true,
		true, true, true, true, true };
	//已购赛车的编号
	public  byte[] carOrder = { 0, 0, 0, 0, 0 };
	//已购赛车数、已开启赛道数
	public  byte boughtCount = 0;
	/**
	 * Index of the newest open regular track, the right-hand limit of training-mode track select;
	 * boughtCount plays the same role for cars, since carOrder[0] to carOrder[boughtCount] hold
	 * the owned car numbers.
	 */
	public  byte unlockedTrack = 0;
	//用户名、密码
	public  String playerName = " ";
	public  String playerPass = " ";
	/**
	 * Reputation stored with the account; a successful register or login replaces it with the
	 * server's value and every ranking request sends it.
	 */
	public  int savedScore = 0;
	public  byte selectedCar = 0;
	/**
	 * Set to the chosen track index and incremented when the race loads, so it is 1-based
	 * afterwards (index 0 becomes 1); loadTrackImage overwrites it with the network track number,
	 * which sendRoadRequest and sendRaceUpload then send.
	 */
	public  short selectedTrack = 1;
	// 当前网络请求类型
	int netRequestType = 0;
	/**
	 * Written as the command byte at offset 2 of each request; updateNetWait also switches on
	 * netRequestType to pick the reply handler.
	 */
	public static final int NET_REGISTER = 1;
	public static final int NET_LOGIN = 2;
	public static final int NET_DOWNLOAD_ROAD = 3;
	public static final int NET_UPLOAD_RESULT = 5;
	// 当前赛道排行、历史赛道排行
	public static final int NET_RANK_CURRENT = 6;
	public static final int NET_RANK_EARLIER = 7;
	public static final short INITIAL_INDEX = 1;
	/*****网络***/
	//网络连接对象
	HttpRequester connection = HttpRequester.forUrl("server.example:8080", "/motoRacer/gamecpu.do");
	//排行返回类型：1 表示有自己的成绩
	byte netResultType = 0;
	/**
	 * Filled only when the ranking reply has type 1, meaning it included the player's own time and
	 * rank.
	 */
	String netTimeText = null;
	//玩家自己的排名
	int netRank = 0;
	// 排行榜数据（名字、时间交替）
	String[] rankEntries = null;
	//需要先注册或登录
	public boolean needsLogin = true;
	//注册（true）或登录（false）
	public boolean isRegister = true;
	//赛车属性条动画
	private byte[] carDeltaA = new byte[3];
	/**
	 * carDeltaA is the stat gap between the shown car and the one sliding in; carAnimA is added to
	 * each bar length and grows by a ninth of the gap per step, matching the nine steps a slide
	 * takes.
	 */
	private byte[] carAnimA = new byte[3];
	/**
	 * Counts logic steps on the message screen; updateLoginWait moves on at the 16th.
	 */
	public byte pollTicks= 0;
	//网络请求来源：0 登录，1 网络赛，2 排行榜
	public byte loginMode = 0;
	/**
	 * 0 or 1; drawRankingPage shifts the list up 150 px on page 1 to show entries 6 to 10.
	 */
	private byte rankPage = 0;
	/**
	 * While set, the network menu or the network result screen sends its request (road download
	 * from screen 13, result upload from screen 7) when its items finish sliding out, and
	 * scrollItems then clears it.
	 */
	private boolean uploadPending = true;
	/**
	 * Set by confirming on the ranking menu; scrollItems sends the ranking request once the items
	 * have slid out and clears it.
	 */
	private boolean rankRequestPending = false;
	/**
	 * Left edge of the scrolling title; every update moves it 5 px left and resets it to 175 once
	 * the text, counted at 20 px per character, has passed x 66.
	 */
	private short titleX = 175;
	/**
	 * Compared by reference (==) with loginMessages entries in updateLoginWait and drawRaceResult,
	 * so it must always be assigned one of those array elements, never a newly built string.
	 */
	public String netMessage = null;
	/**
	 * Set by scrollItems once the result screen has finished sliding in; drawRaceResult shows
	 * track open and close notices only after that.
	 */
	public boolean newTrackWon = false;
	private byte stripeFrame = 0;
	private byte wheelFrame = 0;
	/**
	 * Centre x of the shown car: enterScreen puts it at 36, the idle branch moves it 20 px a step
	 * to 120 (or to 282 while leaving), and a car change moves it 10 px a step.
	 */
	private short carX = 36;
	private boolean slideOutWanted = false;
	private boolean slideInWanted = false;
	/**
	 * Centre x of the track preview, handled like carX but starting at 56 from enterScreen.
	 */
	private short previewX = 16;
	/**
	 * Position 0 to 7 within the field being edited; cursorBob flips between 1 and -1 every step
	 * so the up and down arrows bob by two pixels.
	 */
	public byte nameCursor = 0;
	public byte cursorBob = 1;
	private byte arrowFrame = 0;
	/**
	 * 0 draws only the left arrow (last item reached), 1 both arrows, 2 only the right arrow
	 * (first item), and any other value, such as the 3 set by enterScreen, none.
	 */
	private byte arrowMode = 0;
	/**
	 * Set by enterScreen; the first input step of each screen clears pressedKeys instead of
	 * reading it, so a key pressed while the previous screen slid out is not applied to the new
	 * one.
	 */
	boolean ignoreFirstInput = true;
	String timeText = null;
	/**
	 * Network race time in centiseconds, kept for sendRaceUpload.
	 */
	int lastRaceTime = 0;
	/**
	 * Result-screen notices set by updateScoreUnlocks and cleared when the reward screen is
	 * confirmed.
	 */
	private boolean newTrackUnlocked = false;
	private boolean hiddenTrackUnlocked = false;
	private boolean trackClosedNotice = false;
	//所有姓名、密码校验通过
	public boolean nameValid = false;
	//用户名、密码剩余字符数
	byte userLeft = 8;
	/**
	 * Counters used by collectName: each starts at 8 and loses one per entered character, so a
	 * value of 2 or less means at least six characters.
	 */
	byte passLeft = 8;
	//服务器返回的赛道数据
	byte[] responseData = null;
	/**
	 * First int of the downloaded track data, the number of bytes that follow it; loadTrackImage
	 * subtracts the known header and segment bytes from it to get the image length.
	 */
	private int netBodyLength = 0;
	/**
	 * Number of two-byte segment entries in the downloaded track; drawNetResult shows this count
	 * times 222 as the length in metres.
	 */
	private  int trackLengthUnits = 0;
	private byte[] imageBytes;
	/**
	 * Set by hideNotify so that showNotify only restores music after a real hide.
	 */
	boolean wasHidden = false;   

 	/**
 	 * Opens or creates the record store before anything reads it, loads the four splash logos (an
 	 * exception stops the loop and leaves the remaining entries null), and starts the loop thread
 	 * last, after all fields are set.
 	 */
 	public MotoRacerCanvas(GameMIDlet midlet) {
		super();
		//全屏显示
		this.setFullScreenMode(true);
		//将MIDlet保存到本地
		this.midlet=midlet;
		//取得显示对象
		Display display=Display.getDisplay(midlet);
		this.display=display;
		//打开存档文件
		openRecordStore();
		//加载图片
		try{
			for (int i = 0; i < logoImages.length; i++) {
				logoImages[i] = Image.createImage("/logo" + i + ".png");
			}
 		}catch (Exception e) {
			e.printStackTrace();
 		}
		startTimer();
 	}
	
	//准备加载本地赛道（训练赛）
	private void startLoad(short track, short car) {
		
		// Only a loadMode of 2 changes behaviour in loadingStep; 0 and 1 both take the car chosen
		// on the car screen. The track number is stored negated because loadRoadData reads a
		// resource only for a negative index and treats 0 or above as a failure.
		loadMode = 0;
		// 加载赛道索引
		loadTrackIndex = (short) (-track);
		// 所选赛车
		loadCar = car;
		// 进入赛道读取界面
		screenState = STATE_LOADING;
		// 子状态设为开始
		subState = LOAD_STEP_START;
		// 计数器清零
		loadTick = 0;
		// 加载图片为空时读取
		if (loadingImage == null) {
			try {
				loadingImage = Image.createImage("/loading.png");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}
	
	//准备加载本地赛道（职业赛）
	private void startProLoad(short track, short car) {
		// Same setup as startLoad except that loadMode 1 marks a professional race.
		loadMode = 1;
		loadTrackIndex = (short) (-track);
		loadCar = car;
		screenState = STATE_LOADING;
		subState = LOAD_STEP_START;
		loadTick = 0;
		if (loadingImage == null) {
			try {
				loadingImage = Image.createImage("/loading.png");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}
	
	// 网络赛道加载（道路数据数组）
	private void startRoadLoad(byte[] roadBytes) {
		// A network track is already in memory, so this skips STATE_LOADING and starts the setup
		// steps directly; the bytes arrive without their length prefix, stripped by
		// readLengthPrefixed.
		this.roadData = roadBytes;
		loadMode = 2;
		screenState = STATE_ROAD_LOAD;
		subState = LOAD_STEP_START;
		if (loadingImage == null) {
			try {
				loadingImage = Image.createImage("/loading.png");
			} catch (Exception e) {
			 
				e.printStackTrace();
			}
		}
	}
	//读取本地道路文件
	private void loadRoadData() {
		// Runs every logic step while screenState is STATE_LOADING, but only in subState 0, so
		// nothing repeats after a failure.
		if (subState != LOAD_STEP_START)
			return;
		// The first call only raises loadTick from 0 to 1 and returns, so the run loop paints the
		// loading image once before the blocking read on the second call.
		if (loadTick != LOAD_STEP_NEXT) {
			loadTick++;
			return;
		}
		// A non-negative index never reaches the read and shows the failure message at once.
		if (loadTrackIndex >= 0) {
			subState = LOAD_STEP_NEXT;
			return;
		}
		DataInputStream dataIn = null;
		try {
			// The resource name is the negated track plus 100: track 1 gives "/99.road", track 3
			// gives "/97.road".
			InputStream roadInput = getClass().getResourceAsStream(
					new StringBuffer()
							.append("/")
							.append(loadTrackIndex + 100)
							.append(".road").toString());
			dataIn = new DataInputStream(roadInput);
			// The resource begins with an int length followed by that many road bytes; a missing
			// resource (null stream) or a negative length throws and lands in the catch below.
			roadData = new byte[dataIn.readInt()];
			dataIn.readFully(roadData);
			// On success the bytes wait in roadData for loadingStep, and subState returns to 0 so
			// the next state starts in its working phase.
			screenState = STATE_ROAD_LOAD;
			subState = LOAD_STEP_START;
		} catch (Exception e) {
			// subState 1 makes drawLoading show the error text and handleLoadErrorInput accept the
			// right soft key; the menu images released before loading are reloaded so the main
			// menu can draw again.
			e.printStackTrace();
			subState = LOAD_STEP_NEXT;
			//重新读取菜单图片
			loadImages();
		} finally {
			try {
				if (dataIn != null)
					dataIn.close();
			} catch (Exception throwable) {
			 throwable.printStackTrace();
			}
			// loadTick goes back to 0 in every outcome, so the next load waits its one step again.
			loadTick = 0;
		}

	}
	
	//绘制赛道读取界面
	private void drawLoading(Graphics g) {

		// Clears to black and shows either the centred loading image or, after a failure, the
		// error text in the bottom-right corner.
		g.setColor(0x000000);
		g.fillRect(0, 0, screenWidth, screenHeight);
		g.setColor(0xcccccc);
		if (subState == LOAD_STEP_NEXT) {
			g.drawString("读取失败", screenWidth, screenHeight, Graphics.RIGHT | Graphics.BOTTOM);
		} else {
			g.drawImage(loadingImage,(screenWidth-loadingImage.getWidth())/2, (screenHeight-loadingImage.getHeight())/2, 0);
		}

	}
	
	//读取失败时按右软键返回主菜单
	private void handleLoadErrorInput() {
		// Keys are only consumed in the failure state; presses made while loading stay in
		// pressedKeys until a later screen reads or clears them.
		if (subState != LOAD_STEP_NEXT)
			return;
		// 获取按键缓存
		int buffer = consumePressed();
		if ((buffer & keySoftRight) != 0) {
			nextScreen = screenId1;
			enterScreen(nextScreen);
		}
	}
	
	//比赛场景分步初始化
	private void loadingStep() {
		// Performs one setup step per logic step, so each progress value is painted before the
		// next blocking step begins; any exception switches to the failure screen, resets loadStep
		// and reloads the menu images.
		if (subState != LOAD_STEP_START)
			return;
		try {
			if (loadStep == LOAD_STEP_START) {
				//进度条
				loadProgress = 0;
				//步骤递增
				loadStep += 1;
			} else if (loadStep == LOAD_STEP_NEXT) {
				//加载道路
				roadRenderer.loadRoad(roadData);
				//清除道路数据
				roadData = null;
				//更新进度条
				loadProgress = 17;
				//步骤递增
				loadStep += 1;
			} else if (loadStep == 2) {
				// For training and professional races the car chosen on the car screen is loaded;
				// for a network race the value is read from roadRenderer.difficulty after step 1
				// loaded the road.
				short car;
				//网络赛道的赛车由道路数据决定
				if (loadMode != 2)
					car = loadCar;
				else
					car = roadRenderer.difficulty;
				player.loadLevel(car);
				loadProgress = 35;
				loadStep += 1;
			} else if (loadStep == 3) {
				bikes.setDifficulty(roadRenderer.colorScheme);
				loadProgress = 46;
				loadStep += 1;
			} else if (loadStep == 4) {
				roadRenderer.init(player);
				loadProgress = 88;
				loadStep += 1;
			} else if (loadStep == 5) {
				//更新进度条
				loadProgress = 92;
				//加载比赛界面图片
				loadRaceImages();
				loadStep += 1;
			} else if (loadStep == 6) {
				// startRace switches screenState to STATE_RACE, so loadingStep stops being called;
				// loadStep returns to 0 for the next load.
				startRace();
				loadStep = 0;
				loadProgress = 0;
			}
		} catch (Exception e) {
			e.printStackTrace();
			subState = LOAD_STEP_NEXT;
			// The next load starts again from step 0.
			loadStep = 0;
			//重新读取菜单图片
			loadImages();
		}
	}
	
	//比赛开始初始化
	private void startRace() {
		// Shared by the end of loading and by restartRace. frameStartTime is the base for the
		// countdown's elapsed time, while raceTimeStart is only set once the countdown ends, so
		// the countdown never counts toward raceTimeCentis.
		raceTimeCentis = 0;
		raceTimeStart = 0;
		frameStartTime = System.currentTimeMillis();
		countdownTime = 0;
		waitTicks = 0;
		//进入比赛界面，子状态为倒计时
		screenState = STATE_RACE;
		subState = LOAD_STEP_START;
		confirmArmed = false;
		//起跑指示灯位置
		lightsY = 43;
		needsReset = true;
	}
	
	//加载比赛界面所需图片
	private void loadRaceImages() throws Exception {
		// Throws on the first image that cannot be created, which loadingStep's catch turns into
		// the failure screen.
		numberImage = Image.createImage("/num.png");
		numberImage1 = Image.createImage("/num1.png");
		accelerateIcon = Image.createImage("/icon_accer.png");
		focusIcon = Image.createImage("/icon_focus.png");
		pauseImage = Image.createImage("/pause.png");
		topBackground = Image.createImage("/top_bg.png");
		bottomBackground = Image.createImage("/bottom_bg.png");
		lightBoard = Image.createImage("/light_board.png");
		lightBar = Image.createImage("/light_bar.png");
		lightImage = Image.createImage("/light.png");
		finishedImage = Image.createImage("/finished.png");
		arrowIcon = Image.createImage("/icon_arrow.png");
		pauseConfirmImage = Image.createImage("/pause_confirm.png");
		n1Image = Image.createImage("/N1.png");
		pauseBackground = Image.createImage("/pause_bg.png");
	}
	
	//比赛结束释放图片
	private void releaseRaceImages() {
		// Drops every race image reference; loadRaceImages must run again before another race is
		// drawn.
		numberImage = null;
		numberImage1 = null;
		accelerateIcon = null;
		focusIcon = null;
		pauseImage = null;
		topBackground = null;
		bottomBackground = null;
		lightBoard = null;
		lightBar = null;
		lightImage = null;
		finishedImage = null;
		arrowIcon = null;
		pauseConfirmImage = null;
		n1Image = null;
		pauseBackground = null;
	}
	
	//绘制比赛场景初始化进度
	private void drawLoadingProgress(Graphics g) {
		// Same failure layout as drawLoading, plus a progress bar along the bottom five pixels.
		g.setColor(0x000000);
		g.fillRect(0, 0, 240, 320);
		g.setColor(0xcccccc);
		if (subState == LOAD_STEP_NEXT) {
			g.drawString("读取失败", 240, 320, Graphics.RIGHT | Graphics.BOTTOM);
		} else {
			g.drawImage(loadingImage, (240 - loadingImage.getWidth()) / 2,
					(320 - loadingImage.getHeight()) / 2, 0);
			// 绘制底部进度条
			g.setColor(0xffffff);
			// The bar's grey level and width both scale with progress: at 46 % each colour channel
			// is 46*221/100 = 101 and the bar is 240*46/100 = 110 px wide.
			int _h = loadProgress*221/100;
			g.setColor(_h,_h,_h);
			g.fillRect(0, 320-5, 240 * loadProgress / 100, 5);
		}
	}
	
	//初始化失败时按右软键返回主菜单
	private void handleLoadInput() {
		// Consumes pressed keys on every setup step, so presses made during setup are discarded;
		// only the right soft key in the failure state leaves, to the main menu.
		int buffer = consumePressed();
		if (subState == LOAD_STEP_NEXT && (buffer & keySoftRight) != 0) {
			nextScreen = screenId1;
			enterScreen(nextScreen);
		}
	}
	
	//倒计时阶段的输入
	private void updateRaceRunningInput() {
		// During the countdown only the right soft key acts, pausing the race. consumeHeldKeys is
		// called for its side effect of dropping released keys; the held mask itself is wiped at
		// the first racing step through needsReset.
		if ((mapKeysToActions(consumePressed()) & 32) != 0) {
			pauseRace(false);
		}
		consumeHeldKeys();
	}
	
	//起跑倒计时
	private void updateCountdown() {
		// The first countdown step, while countdownTime is still 0, calls player.playTrack(0, -1)
		// exactly once.
		if (countdownTime == 0)
			player.playTrack(0, -1);
		// Elapsed time accumulates from frameStartTime: with steps 75 ms apart countdownTime
		// passes 3000 on the 41st step.
		long _t = System.currentTimeMillis();
		// countdownTime is a short; the 3000 ms countdown stays well inside its range.
		countdownTime = (short) (countdownTime + (_t - frameStartTime));
		frameStartTime = _t;
		if (countdownTime > (COUNTDOWN_MS + COUNTDOWN_START)) {
			// subState 2 starts racing and raceTimeStart begins the race clock at this moment.
			subState = 2;
			raceTimeStart = System.currentTimeMillis();
		}
	}
	
	//比赛中的按键输入
	private void applyRaceInput() {
		// Runs once after startRace or resumeRace, clearing keys that were pressed during the
		// countdown or the pause menu.
		if (needsReset) {
			pressedKeys = 0;
			releasedKeys = 0;
			heldKeys = 0;
			needsReset = false;
		}
		//右软键暂停
		if ((mapKeysToActions(consumePressed()) & 32) != 0) {
			// The return skips steering for this step, so the pause takes effect before the player
			// sees any input.
			pauseRace(false);
			return;
		}
		//把按住的键交给玩家处理
		int buffer = mapKeysToActions(consumeHeldKeys());
		// Held keys, not just new presses, steer, so holding a key keeps turning; consumeHeldKeys
		// still returns keys released since the last step, so a tap shorter than one step is seen
		// once.
		player.handleKeys(buffer);
	}
	
	//更新比赛状态
	private void updateRaceRunning() {
		//更新比赛计时器
		updateRaceClock();
		// Runs after updateRaceClock and before player.update within the same step.
		bikes.update(player);
		player.update();
	}
	//更新比赛计时器
	private void updateRaceClock() {
		//计时上限为59:59.99
		if (raceTimeCentis < 359999) {
			// Adds elapsed whole centiseconds since the last step: 75 ms adds 7. The check above
			// stops the adding once raceTimeCentis has reached 359999.
			long _t = System.currentTimeMillis();
			raceTimeCentis = (int) (raceTimeCentis + (_t - raceTimeStart) / 10L);
			raceTimeStart = _t;
		}
	}
	
	//比赛状态切换到暂停状态
	private void pauseRace(boolean hidden) {
		//保存当前比赛状态
		prevState = subState;
		// prevState keeps the interrupted sub-state (countdown, racing or ending) for resumeRace,
		// and the pause list always opens on its first item.
		menuIndex = 0;
		//子状态切换到暂停状态
		subState = 1;
		pauseSelection = PAUSE_MAIN ;
		
		if (hidden) {
			// When the canvas is hidden the player is stopped instead of paused; resumeRace
			// restarts track 0 when player.player is null.
			player.stopPlayer();
		} else {
			player.pausePlayer();
		}
	}
	
	//暂停状态切换到比赛状态
	private void resumeRace() {
		// Both timers restart from now, so the time spent paused counts neither toward the
		// countdown nor toward the race clock.
		subState = prevState;
		//重置比赛计时器
		raceTimeStart = System.currentTimeMillis();
		//重置帧计时器
		frameStartTime = System.currentTimeMillis();
		//清空按键
		consumeHeldKeys();
		needsReset = true;
		//恢复声音
		if (player.player != null) {
			player.resumePlayer();
		} else {
			player.preloadTrack(0);
			player.playTrack(0, -1);
		}
	}
	
	//重新开始比赛
	private void restartRace() {
		// Resets every race object in place and returns to the countdown without reloading the
		// race images or the road.
		player.reset();
		roadRenderer.applyState(player);
		bikes.reset();
		//回到比赛界面的初始状态
		startRace();
	}
	
	//退出比赛返回主菜单
	private void returnToMenu() {
		// Releases race objects and images in the same order as finishRace, then reloads the menu
		// images before entering the main menu.
		player.release();
		roadRenderer.releaseImages();
		bikes.unload();
		//比赛界面图片清理
		releaseRaceImages();
		Player.getInstance().preloadTrack(1);
		//重新读取菜单图片
		loadImages();
		nextScreen = screenId1;
		enterScreen(nextScreen);
	}
	
	//绘制暂停菜单
	private void drawPauseMenu(Graphics g) {
		// Draws only in subState 1, after the race scene, so the menu sits on top.
		if (subState != 1)
			return;
		g.setColor(0xffffff);
		g.setFont(smallFont);
		if (pauseSelection == PAUSE_MAIN) {
			int x = (screenWidth - pauseImage.getWidth()) / 2;
			int y = (screenHeight - pauseImage.getHeight()) / 2;
			g.drawImage(pauseImage, x, y, Graphics.LEFT | Graphics.TOP);
			// Text rows and the focus icon share a 25 px spacing from the panel's inner edge:
			// menuIndex 3 puts the icon 14 + 75 px below the panel top.
			y += 14;
			x += 14;
			g.drawImage(focusIcon, x, y + 25 * menuIndex,
					Graphics.LEFT | Graphics.TOP);
			x += 17;
	 		y -= 5;
			for (int i = 0; i < pauseMenuItems.length; i++) {
				// Item 2 is the sound toggle and shows 开 or 关 from soundOn.
				if (i != 2) {
					g.drawString(pauseMenuItems[i], x, y, Graphics.LEFT
							| Graphics.TOP);
				} else {
					g.drawString(
							new StringBuffer().append(pauseMenuItems[i])
									.append(soundOn ? "开" : "关").toString(), x,
							y, Graphics.LEFT | Graphics.TOP);
				}
				y += 25;
			}

		} else if (pauseSelection == PAUSE_RESTART) {
			int x = (screenWidth - pauseConfirmImage.getWidth()) / 2;
			int y = (screenHeight - pauseConfirmImage.getHeight()) / 2;
			g.drawImage(pauseConfirmImage, x, y, Graphics.LEFT | Graphics.TOP);
			y += 7;
			// The restart, main-menu and quit dialogs share one image and centre their question at
			// x 123.
			g.drawString("重新开始比赛？", 123, y - 1, Graphics.HCENTER
					| Graphics.TOP);
		} else if (pauseSelection == PAUSE_MENU) {
			int x = (screenWidth - pauseConfirmImage.getWidth()) / 2;
			int y = (screenHeight - pauseConfirmImage.getHeight()) / 2;
			g.drawImage(pauseConfirmImage, x, y, Graphics.LEFT | Graphics.TOP);
			y += 7;
			g.drawString("返回主菜单？", 123, y - 1, Graphics.HCENTER
					| Graphics.TOP);
		} else if (pauseSelection == PAUSE_QUIT) {
			int x = (screenWidth - pauseConfirmImage.getWidth()) / 2;
			int y = (screenHeight - pauseConfirmImage.getHeight()) / 2;
			g.drawImage(pauseConfirmImage, x, y, Graphics.LEFT | Graphics.TOP);
			y += 7;
			g.drawString("退出游戏？", 123, y - 1, Graphics.HCENTER
					| Graphics.TOP);

		} else if (pauseSelection == PAUSE_HELP ) {
			int x = (screenWidth - pauseImage.getWidth()) / 2;
			int y = (screenHeight - pauseImage.getHeight()) / 2;
			g.drawImage(pauseImage, x, y, Graphics.LEFT | Graphics.TOP);
			y += 15;
			x += 10;
			g.drawString("点赛道两侧", x, y, Graphics.LEFT | Graphics.TOP);
			y += 19;
			g.drawString("使赛车移动", x, y, Graphics.LEFT | Graphics.TOP);
			y += 29;
			g.drawString("点加速器栏", x, y, Graphics.LEFT | Graphics.TOP);
			y += 19;
			g.drawString("使用加速器", x, y, Graphics.LEFT | Graphics.TOP);
			y += 29;
			g.drawString("点右下三角", x, y, Graphics.LEFT | Graphics.TOP);
			y += 19;
			g.drawString("弹出菜单", x, y, Graphics.LEFT | Graphics.TOP);
		}
		// 绘制底部软键背景
		g.drawImage(pauseBackground, screenWidth, screenHeight,
				Graphics.RIGHT | Graphics.BOTTOM);

	}
	
	//比赛暂停界面的输入逻辑
	private void handlePauseInput() {

		// Up and down wrap within the six-item pause list only on the main page: pressing up on
		// item 0 selects item 5.
		int buffer = consumePressed();

		// 上
		if ((mapKeysToActions(buffer) & 4) != 0) {
			if (pauseSelection == PAUSE_MAIN) {
				menuIndex--;
				if (menuIndex < 0)
					menuIndex = pauseMenuItems.length - 1;
			}
		}
		// 下
		else if ((mapKeysToActions(buffer) & 8) != 0) {
			if (pauseSelection == PAUSE_MAIN) {
				menuIndex++;
				if (menuIndex >= pauseMenuItems.length)
					menuIndex = 0;
			}
		}
		// 确定或中
		else if (((mapKeysToActions(buffer) & 0x20) != 0)|| ((mapKeysToActions(buffer) & 0x10) != 0)) {
			if (pauseSelection == PAUSE_MAIN) {
				if (menuIndex == 0) {
					resumeRace();
				} else if (menuIndex == 1) {
					// Restart, main menu and quit open a confirmation page first; the same confirm
					// key then carries the action out.
					pauseSelection = PAUSE_RESTART;
				} else if (menuIndex == 2) {
					toggleSound();
				} else if (menuIndex == 3) {
					pauseSelection = PAUSE_HELP;
				} else if (menuIndex == 4) {
					confirmArmed = false;
					pauseSelection = PAUSE_MENU;
				} else if (menuIndex == 5) {
					pauseSelection = PAUSE_QUIT;
				}
			 } else if (pauseSelection == PAUSE_RESTART) {
				restartRace();
			} else if (pauseSelection == PAUSE_MENU) {
				returnToMenu();
			} else if (pauseSelection == PAUSE_QUIT) {
				exitApp();
			} else if (pauseSelection == PAUSE_HELP ) {
				pauseSelection = PAUSE_MAIN;
			}
		}
		// 返回
		else if ((mapKeysToActions(buffer) & 0x40) != 0 ) {
			if (pauseSelection == PAUSE_MAIN) {
				resumeRace();
			} else if (pauseSelection == PAUSE_MENU && confirmArmed) {
				resumeRace();
			} else {
				pauseSelection = PAUSE_MAIN;
			}
		}
	}
	
	//暂停时无逻辑
	private void tickPaused() {
		
		
	}
	
	//子状态3的逻辑更新
	private void updateRaceEnding() {
		// Sub-state 3 keeps advancing the player while the only accepted input is the pause key.
		player.finishRound();
		player.updatePhysics();
	}
	
	//子状态3下按左软键暂停
	private void checkPauseToggle() {
		// Uses the left soft key (64) to pause, unlike the right soft key used in the other race
		// sub-states.
		if ((mapKeysToActions(consumePressed()) & 0x40) != 0) {
			pauseRace(false);
		}
	}
	
	//结束比赛并计算结果
	private void finishRace() {
		// Releases the race objects and images, reloads the menu images, then scores the race from
		// the player's flags, rank and raceTimeCentis; computeRaceResult then enters the result
		// screen.
		player.release();
		roadRenderer.releaseImages();
		bikes.unload();
		//比赛界面图片清理
		releaseRaceImages();
		//重新读取菜单图片
		loadImages();
		//计算比赛结果
		computeRaceResult(player.noCollide,
				player.noOut, player.firstGet, player.highSpeedKept,
				(byte) player.rank, raceTimeCentis);
	}
	//比赛完成后等待一段时间
	private void tickFinishWait() {
		// Counts logic steps while the finish banner is shown.
		waitTicks++;
		if (waitTicks > waitLimit) {
			finishRace();
		}
	}
	//比赛完成后按任意键跳过等待
	private void checkFinishInput() {
		// Any key at all ends the wait, including keys that map to no action.
		if (consumePressed() != 0) {
			finishRace();
		}
	}
	//绘制比赛进行界面
	private void drawRaceScreen(Graphics g) {
		// Draw order sets the layering: road, opponents, rider and player first, then the bottom
		// frame with the digits, the start lights, the top frame over the lights, and finally the
		// pause menu and finish banner.
		int _ns;
		//绘制场景
		roadRenderer.drawBackground(g);
		roadRenderer.drawRoad(g, player);
		roadRenderer.drawPrompt(g, player);
		bikes.drawBikes(g);
		bikes.drawRider(g);
		player.render(g);
		bikes.drawIndicator(g);
		//绘制下边框
		g.drawImage(bottomBackground, screenWidth, screenHeight, Graphics.RIGHT|Graphics.BOTTOM);
		//速度数字位置
		final int raceLabelX = 150;
		final int clockDigitY = 294;
		//百位
		_ns = player.currentSpeed / 100;
		// Speed digits are 12×19 cells in numberImage1: a speed of 187 draws cells 1, 8 and 7 from
		// source x 12, 96 and 84.
		g.drawRegion(numberImage1, _ns * 12, 0, 12, 19, 0, raceLabelX + 7, clockDigitY, 0);
		//十位
		_ns = player.currentSpeed % 100 / 10;
		g.drawRegion(numberImage1, _ns * 12, 0, 12, 19, 0, raceLabelX + 20, clockDigitY, 0);
		//个位
		_ns = player.currentSpeed % 10;
		g.drawRegion(numberImage1, _ns * 12, 0, 12, 19, 0, raceLabelX + 33, clockDigitY, 0);
		//加速器栏
		int barStartX =  17;
		int barStartY = 295;
		// Five boost slots 15 px apart from x 17: slots below boostsLeft show a full icon, and
		// while boosting the slot at boostsLeft shows only its lower part, e.g. boostTimer 70
		// hides the top 7 of its 14 rows.
		for (int i = 0 ; i < 5 ; i++) {
			if(i < player.boostsLeft){
				g.drawImage(accelerateIcon, barStartX, barStartY, 0);
			}else if(player.boosting && i == player.boostsLeft){
				int _h = player.boostTimer / 10;
				g.drawRegion(accelerateIcon, 0, _h, 14, 14 - _h, 0, barStartX, barStartY + _h, 0);
			}
			barStartX += 14 + 1;
		}
		//起跑指示灯
		drawStartLights(g, lightsY);
		
		//上边框
		g.drawImage(topBackground, 0, 0, 0);
		//绘制比赛用时
		int timeStartY = 11;
		//分
		int _ms = raceTimeCentis / 6000;
		// Time digits are 9×17 cells in numberImage: 12345 centiseconds draws 02, 03 and 45 at x
		// 78/89, 110/121 and 142/153; the branch for values below 10 draws cell 0, the same as
		// value/10.
		if(_ms < 10){
			g.drawRegion(numberImage, 0, 0, 9, 17, 0, 78, timeStartY, 0);
		}else{
			g.drawRegion(numberImage, 9 * (_ms / 10), 0, 9, 17, 0, 78, timeStartY, 0);
		}
		g.drawRegion(numberImage, 9 * (_ms % 10), 0, 9, 17, 0, 89, timeStartY, 0);
		//秒
		int _ss = raceTimeCentis % 6000 / 100;
		if(_ss < 10){
			g.drawRegion(numberImage, 0, 0, 9, 17, 0, 110, timeStartY, 0);
		}else{
			g.drawRegion(numberImage, 9 * (_ss / 10), 0, 9, 17, 0, 110, timeStartY, 0);
		}
		g.drawRegion(numberImage, 9 * (_ss % 10), 0, 9, 17, 0, 121, timeStartY, 0);
		//百分之一秒
		int _cs = raceTimeCentis % 100;
		if(_cs < 10){
			g.drawRegion(numberImage, 0, 0, 9, 17, 0, 142, timeStartY, 0);
		}else{
			g.drawRegion(numberImage, 9 * (_cs / 10), 0, 9, 17, 0, 142, timeStartY, 0);
		}
		g.drawRegion(numberImage, 9 * (_cs % 10), 0, 9, 17, 0, 153, timeStartY, 0);
		
		//第几圈
		g.drawRegion(numberImage1, player.lap * 12, 0, 12, 19, 0, 192, 20, 0);
		//比赛名次
		if(player.rank > 9){
			g.drawImage(n1Image, 12 , 21, 0);
		}
		int _r = player.rank % 10;
		g.drawRegion(numberImage1, _r * 12, 0, 12, 19, 0, 16, 20, 0);
		
		//菜单箭头
		if (subState != 1 && subState != 4) {
			// The menu arrow in the corner is hidden while paused (1) and after the finish (4).
			g.drawImage(arrowIcon, 238, 318,
					Graphics.RIGHT | Graphics.BOTTOM);
	 	}
		//绘制暂停画面
		drawPauseMenu(g);
		//比赛完毕
		if (subState == 4) {
			// Subtraction binds tighter than >>, so the x is (240 - width) / 2, which centres the
			// banner.
			g.drawImage(finishedImage, 240 - finishedImage.getWidth() >> 1, 80, Graphics.TOP
					| Graphics.LEFT);
		}
	}
	
	//起跑指示灯
	private void drawStartLights(Graphics g, int y) {
		
		// y is the vertical position of the light rig. Once it has slid up to -20 after the start,
		// nothing more is drawn.
		if (subState != 0 && lightsY <= -20) {
			return;
		}

		//开跑后指示灯向上移出
		if (subState == 2) {
			// lightsY is changed inside the paint path, so the rig moves up once per repaint.
			// The steps shrink from 5 to 1 px as it nears -20.
			if (lightsY > 20) {
				// Per repaint in sub-state 2, starting from 43 the rig passes 37, 31, 25, 19, 14,
				// 9, 5, 1, -3, -6, -9, -12 and then moves one pixel at a time until it stops at
				// -20.
				lightsY -= 5;
			} else if (lightsY > 10) {
				lightsY -= 4;
			} else if (lightsY > 0) {
				lightsY -= 3;
			} else if (lightsY > -10) {
				lightsY -= 2;
			}
			if (lightsY > -20) {
				lightsY--;
			}
		}

		// 绘制立柱和灯板
		g.drawImage(lightBar, 95, y, Graphics.HCENTER
				| Graphics.TOP);
		// Transform 2 is the MIDP mirror transform, so the right post is the left post's image
		// flipped.
		g.drawRegion(lightBar, 0, 0, 9, 31, 2,
				145, y, Graphics.HCENTER | Graphics.TOP);
		g.drawImage(lightBoard, 120, y + 5, Graphics.HCENTER
				| Graphics.TOP);
		// 绘制指示灯
		if (countdownTime > (COUNTDOWN_MS >> 2) * 3 + COUNTDOWN_START) {
			// The columns light from right to left: x 127 after 750 ms, x 115 after 1500 ms and x
			// 103 after 2250 ms, each with two lamps 14 px apart; the last column uses the first
			// 11-px cell of lightImage, the others the second.
			g.drawRegion(lightImage, 0, 0, 11, 11, 0, 103, y + 13, 0);
			g.drawRegion(lightImage, 0, 0, 11, 11, 0, 103, y + 27, 0);
		}
		if (countdownTime > (COUNTDOWN_MS >> 1) + COUNTDOWN_START) {
			g.drawRegion(lightImage, 11, 0, 11, 11, 0, 115, y + 13, 0);
			g.drawRegion(lightImage, 11, 0, 11, 11, 0, 115, y + 27, 0);
		}
		if (countdownTime > (COUNTDOWN_MS >> 2) + COUNTDOWN_START) {
			g.drawRegion(lightImage, 11, 0, 11, 11, 0, 127, y + 13, 0);
			g.drawRegion(lightImage, 11, 0, 11, 11, 0, 127, y + 27, 0);
		}
	}

	//声音开闭
	private void toggleSound() {
		// Only flips the flag; it reaches the record store the next time saveProgress runs.
		soundOn = !soundOn;
	}

	/**
	 * Loop body of the thread started by startTimer; it runs for the life of the application.
	 */
	public void run() {
		while (true) {
			// An exception from any step is printed and the loop carries on with the next pass.
			try {
				//根据上一次时间计算间隔
				loopDelta = System.currentTimeMillis() - loopStart;
				//间隔大于指定值时执行一帧
				if (loopDelta > frameInterval) {
					// loopStart starts at 0, so the first pass runs at once; after that a step
					// runs only when more than 70 ms have passed, so at most about 14 steps per
					// second.
					loopStart = System.currentTimeMillis();
					//各菜单状态处理
					if (screenState == 0) {
						updateLogo();
						updateSplashWait();
					} else if (screenState == screenId1) {
						updateMainMenu();
						if (transitionReady)
							updateMainInput();
					} else if (screenState == screenId2) {
						updateHelpMenu();
						if (transitionReady)
							updateHelpInput();
					} else if (screenState == screenId17) {
						updateHelpPage();
						updateHelpPageInput();
					} else if (screenState == screenId3) {
						updateModeMenu();
						if (transitionReady)
							updateModeInput();
					} else if (screenState == screenId4) {
						updateQuitMenu();
						if (transitionReady)
							updateQuitInput();
					} else if (screenState == screenId5) {
						updateCarSelect();
						if (transitionReady)
							updateCarSelectInput();
					} else if (screenState == screenId6) {
						updateTrackSelect();
						if (transitionReady)
							updateTrackSelectInput();
					} else if (screenState == screenId7) {
						updateRaceResult();
						if (transitionReady)
							updateRaceResultInput();
					} else if (screenState == screenId8) {
						updateRaceReward();
						if (transitionReady)
							updateRaceRewardInput();
					} else if (screenState == screenId9) {
						updateRegisterLogin();
						if (transitionReady)
							updateRegisterInput();
					} else if (screenState == screenId10) {
						updateNameEntry();
						updateNameInput();
					} else if (screenState == screenId11) {
						updateLoginWait();
					} else if (screenState == screenId12) {
						updateNetWait();
					} else if (screenState == screenId13) {
						updateNetMenu();
						if (transitionReady)
							updateNetMenuInput();
					} else if (screenState == screenId15) {
						updateRanking();
						if (transitionReady)
							updateRankingInput();
					} else if (screenState == screenId16) {
						updateRankingPage();
						updateRankingPageInput();
					} else if (screenState == screenId14) {
						updateNetResult();
						handleNetRaceInput();
					}

					//读取、比赛界面的按键处理
					if (screenState == STATE_LOADING) {
						// Race input runs before race logic in the same step, so a pause pressed
						// now already stops this step's logic.
						handleLoadErrorInput();
					} else if (screenState == STATE_ROAD_LOAD) {
						handleLoadInput();
					} else if (screenState == STATE_RACE) {
						if (subState == 0) {
							updateRaceRunningInput();
						} else if (subState == 2) {
							applyRaceInput();
						} else if (subState == 3) {
							checkPauseToggle();
						} else if (subState == 1) {
							handlePauseInput();
						} else if (subState == 4) {
							checkFinishInput();
						}
					}
					//读取、比赛界面的逻辑
					if (screenState == STATE_LOADING) {
						// Loading and setup advance one step per loop pass, alternating with a
						// repaint.
						loadRoadData();
					} else if (screenState == STATE_ROAD_LOAD) {
						loadingStep();
					} else if (screenState == STATE_RACE) {
						if (subState == 0) {
							updateCountdown();
						} else if (subState == 2) {
							updateRaceRunning();
						} else if (subState == 3) {
							updateRaceEnding();
						} else if (subState == 1) {
							tickPaused();
						} else if (subState == 4) {
							tickFinishWait();
						}
					}
					//刷新界面
					repaint();
					// serviceRepaints waits until pending paints have run, so the frame for this
					// step is drawn before the next step starts.
					serviceRepaints();

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	//欢迎界面
	private void updateLogo() {
		// Called every splash step; loadImages only creates images that are still null, so after
		// the first pass it costs only the null checks and the menu images are ready for the main
		// menu.
		loadImages();
		splashTicks++;
	}
	//主菜单逻辑
	private void updateMainMenu() {
		// Every menu update sets its soft-key texts, title and menuY, then advances the soft keys,
		// selector, items and title by one step.
		rightSoftText = "确定";
		titleText = "风电摩托";
		menuY = 110;
		animateItems((byte) 0, transitionState);
		slideMenu();
		// Items start at x 304 from enterScreen and settle at 120; with four items the last one
		// settles on the 19th step.
		scrollItems((byte) mainMenuItems.length, selectedIndex,transitionFlag, (short) 120);
		titleX -= 5;
		// Wrap example: the four-character title wraps once titleX is below 66 - 80 = -14, which
		// takes 38 steps from 175.
		if (titleX < 66 - titleText.length() * 20) {
			titleX = 175;
		}

	}
	
	//帮助菜单逻辑
	private void updateHelpMenu() {
		// Same layout as the main menu with both soft keys.
		rightSoftText = "确定";
		leftSoftText = "返回";
		titleText = "风电摩托　帮助";
		menuY = 110;
		animateItems((byte) 2, transitionState);
		slideMenu();
		scrollItems((byte) helpMenuItems.length, selectedIndex,transitionFlag, (short) 120);
		titleX -= 5;
		if (titleX < 66 - titleText.length() * 20) {
			titleX = 175;
		}

	}
	
	//帮助内容页逻辑
	private void updateHelpPage() {
		// No item slide here, only the soft keys; the title names the chosen topic, which
		// enterScreen leaves in selectedIndex for screen 17.
		rightSoftText = "翻页";
		leftSoftText = "返回";
 		titleText = new StringBuffer().append("风电摩托　")
				.append(helpMenuItems[selectedIndex]).toString();
		animateItems((byte) 2, transitionState);
		// 标题向左滚动5个像素
		titleX -= 5;
		// 滚出后回到起点
		if (titleX < 66 - titleText.length() * 20) {
			titleX = 175;
		}

	}
	
	//游戏模式菜单逻辑
	private void updateModeMenu() {
 		// Three mode rows start at y 120.
 		rightSoftText = "确定";
		leftSoftText = "返回";
	 	titleText = "风电摩托　游戏模式";
		menuY = 120;
		animateItems((byte) 2, transitionState);
		slideMenu();
		scrollItems((byte) modeMenuItems.length, selectedIndex,transitionFlag, (short) 120);
		titleX -= 5;
		if (titleX < 66 - titleText.length() * 20) {
			titleX = 175;
		}
 
	}
	//游戏退出逻辑
	private void updateQuitMenu() {
 		// A single row at y 150; scrollItems gets a count of 1.
 		rightSoftText = "确定";
		leftSoftText = "返回";
		titleText = "风电摩托　退出游戏";
		menuY = 150;
		animateItems((byte) 2, transitionState);
		slideMenu();
		scrollItems((byte) 1, selectedIndex, transitionFlag,(short) 120);
		titleX -= 5;
		if (titleX < 66 - titleText.length() * 20) {
			titleX = 175;
		}

	}
	//赛车选择界面
	private void updateCarSelect() {
 		// The right soft text is set per mode below, since professional mode switches it between
 		// buy and confirm.
 		leftSoftText = "返回";
		titleText = "风电摩托　请选择机车";
		
		// Training mode lists owned cars only, through carOrder, and passes 4 rows to scrollItems;
		// professional mode lists all five cars plus money and price rows.
		switch (gameMode) {
		case 0:
			// With boughtCount 0 the arrow mode keeps enterScreen's 3, so no arrows appear for a
			// single owned car.
			if (boughtCount > 0) {
				if (selectedIndex == 0)
					arrowMode = 2;
				else if (selectedIndex == boughtCount)
					arrowMode = 0;
				else
					arrowMode = 1;
			}
 			rightSoftText = "确定";
			scrollItems((byte) (carStatLabels.length - 2), selectedIndex,transitionFlag, (short) 50);
			break;
		case 1:
			if (selectedIndex == 0)
				arrowMode = 2;
			else if (selectedIndex == 4)
				arrowMode = 0;
			else
				arrowMode = 1;
			// A car not yet bought is locked, so the right soft key offers
			// buying.
			if (carLocked[selectedIndex]) {
 				rightSoftText = "购买";
			} else {
 				rightSoftText = "确定";
			}
			scrollItems((byte) carStatLabels.length, selectedIndex,transitionFlag, (short) 50);
			break;
		}
		animateItems((byte) 2, transitionState);
		titleX -= 5;
		if (titleX < 66 - titleText.length() * 20) {
			titleX = 175;
		}

		// 切换到下一辆
		if (slideInWanted) {
			// A car change blocks input until the next car is centred; scrollItems sets
			// transitionReady again on the step after the slide ends.
			transitionReady = false;
			for (int i = 0; i < 3; i++) {
				if (gameMode == 1) {
					// Example for stat 0 moving from car 0 to car 1: 56 - 47 = 9, so the bar grows
					// 1 px per step and carAnimA resets to 0 on the ninth step, the same step
					// selectedIndex advances.
					carDeltaA[i] = (byte) (carStats[selectedIndex + 1][i] - carStats[selectedIndex][i]);
				} else {
					carDeltaA[i] = (byte) (carStats[carOrder[selectedIndex + 1]][i] - carStats[carOrder[selectedIndex]][i]);
				}
 				if (carDeltaA[i] > 0) {
					carAnimA[i] += carDeltaA[i] / 9;
					if (carAnimA[i] >= carDeltaA[i]) {
						carAnimA[i] = 0;
					}
				} else {
					carAnimA[i] -= Math.abs(carDeltaA[i]) / 9;
					if (carAnimA[i] <= carDeltaA[i]) {
						carAnimA[i] = 0;
					}
				}
			}
			// From 120 the car moves 130, 140, ..., 210; on the ninth step it passes 204, the
			// index advances and carX jumps back to 120.
			carX += 10;
			if (carX > 204) {
				selectedIndex++;
				carX = 120;
				slideInWanted = false;
			}
		} else if (slideOutWanted) {
			// 切换到上一辆
			transitionReady = false;
			for (int i = 0; i < 3; i++) {
				if (gameMode == 1) {
					carDeltaA[i] = (byte) (carStats[selectedIndex - 1][i] - carStats[selectedIndex][i]);
				} else {
					carDeltaA[i] = (byte) (carStats[carOrder[selectedIndex - 1]][i] - carStats[carOrder[selectedIndex]][i]);
				}
				if (carDeltaA[i] > 0) {
					carAnimA[i] += carDeltaA[i] / 9;
					if (carAnimA[i] >= carDeltaA[i]) {
						carAnimA[i] = 0;
					}
				} else {
					carAnimA[i] -= Math.abs(carDeltaA[i]) / 9;
					if (carAnimA[i] <= carDeltaA[i]) {
						carAnimA[i] = 0;
					}
				}
			}
			// The reverse slide also takes nine steps, from 120 down to 30.
			carX -= 10;
			if (carX < 36) {
				selectedIndex--;
				carX = 120;
				slideOutWanted = false;
			}
		} else {
			// Without a slide the car glides 20 px a step from 36 to 120 when entering, or on to
			// 282 while leaving.
			carX += 20;
			if (transitionFlag) {
				if (carX > 120) {
					carX = 120;
				}
			} else {
				if (carX > 282) {
					carX = 282;
				}
			}
		}
		// Cycles the four arrow sprite frames.
		arrowFrame++;
		if (arrowFrame > 3) {
			arrowFrame = 0;
		}
	}

	// 赛道选择逻辑
	private void updateTrackSelect() {
 		// Like updateCarSelect, but the right limit is unlockedTrack in training and 10 in
 		// professional mode.
 		rightSoftText = "确定";
		leftSoftText = "返回";
		titleText = "风电摩托　请选择赛道";
		animateItems((byte) 2, transitionState);
		
		switch (gameMode) {
		case 0:
			// Training lists tracks 0 to unlockedTrack and passes 3 rows to scrollItems.
			if (unlockedTrack > 0) {
				// 最左边
				if (selectedIndex == 0)
					arrowMode = 2;
				// 最右边
				else if (selectedIndex == unlockedTrack)
					arrowMode = 0;
				else
					arrowMode = 1;
			}
			scrollItems((byte)(raceInfoLabels.length - 2), trackSelection,transitionFlag, (short) 50);
			break;
		case 1:
			// Professional mode lists all eleven tracks, locked ones included, with 5 rows.
			if (selectedIndex == 0)
				arrowMode = 2;
			else if (selectedIndex == 10)
				arrowMode = 0;
			else
				arrowMode = 1;
			scrollItems((byte) (raceInfoLabels.length), trackSelection,transitionFlag, (short) 50);
			break;
		}
		titleX -= 5;
		if (titleX < 66 - titleText.length() * 20) {
			titleX = 175;
		}
		// 切换到下一条赛道
		if (slideInWanted) {
			transitionReady = false;
			// From 120 the preview moves 130 to 190 and passes 184 on the seventh step.
			previewX += 10;
			if (previewX > 120 + 64) {
				selectedIndex++;
				previewX = 120;
				slideInWanted = false;
			}
		} else if (slideOutWanted) {
			transitionReady = false;
			previewX -= 10;
			if (previewX < 120 - 64) {
				selectedIndex--;
				previewX = 120;
				slideOutWanted = false;
			}
		} else {
			// Idle glide from enterScreen's 56 to 120, or on to 282 while leaving.
			previewX += 20;
			if (transitionFlag) {
				if (previewX > 120) {
					previewX = 120;
				}
			} else {
				if (previewX > 282) {
					previewX = 282;
				}
			}
		}
		arrowFrame++;
		if (arrowFrame > 3) {
			arrowFrame = 0;
		}

	}

	// 比赛结果界面
	private void updateRaceResult() {
		// Row counts passed to scrollItems are 2 in training, 5 in professional mode and 1 for a
		// network race; only the network case shows a back key.
		titleText = "风电摩托　比赛结果";
		// 根据当前游戏模式进行选择
		switch (gameMode) {
		case 0:
			rightSoftText = "确定";
			animateItems((byte) 0, transitionState);
			scrollItems((byte) (resultLabels.length - 2), selectedIndex,
					transitionFlag, (short) 50);
			break;

		case 1:
			rightSoftText = "确定";
			animateItems((byte) 0, transitionState);
			scrollItems((byte) (resultLabels.length + 1), selectedIndex,
					transitionFlag, (short) 50);
			break;
		case 2:
			rightSoftText = "上传";
			leftSoftText = "返回";
			animateItems((byte) 2, transitionState);
			scrollItems((byte) 1, selectedIndex, transitionFlag, (short) 50);
			break;
		}
		titleX -= 5;
		if (titleX < 66 - titleText.length() * 20) {
			titleX = 175;
		}
	}

	// 比赛奖励界面
	private void updateRaceReward() {
		// The reward screen always has five rows and only a confirm key.
		rightSoftText = "确定";
		titleText = "风电摩托　比赛奖励";
		animateItems((byte) 0, transitionState);
		scrollItems((byte) (bonusLabels.length), selectedIndex, transitionFlag,
				(short) 50);
		titleX -= 5;
		if (titleX < 66 - titleText.length() * 20) {
			titleX = 175;
		}

	}
	// 注册登录选择界面
	private void updateRegisterLogin() {
		// Two rows at y 130.
		rightSoftText = "确定";
		leftSoftText = "返回";
		titleText = "风电摩托　请选择注册或登录";
		menuY = 130;
		animateItems((byte) 2, transitionState);
		scrollItems((byte) loginMenuItems.length, selectedIndex, transitionFlag,(short) 120);
		slideMenu();
		titleX -= 5;
		if (titleX < 66 - titleText.length() * 20) {
			titleX = 175;
		}
		// 清空输入
		for (int i = 0; i < 2; i++) {
			// Both fields are refilled with '_' on every step of this screen, so the entry screen
			// always starts blank and nameValid starts false.
			for (int j = 0; j < 8; j++) {
				nameChars[i][j] = '_';
			}
		}
		nameCursor = 0;
		nameValid = false;
	}
	// 用户名密码输入界面
	private void updateNameEntry() {
		// Only the right soft text depends on whether a register or a login was chosen.
		if (isRegister) {
			rightSoftText = "注册";
		} else {
			rightSoftText = "登录";
		}
		leftSoftText = "返回";
		titleText = "风电摩托　请填写用户名、密码";
		animateItems((byte) 2, transitionState);
		titleX -= 5;
		if (titleX < 66 - titleText.length() * 20) {
			titleX = 175;
		}

		// 光标跳动
		cursorBob = (cursorBob == 1) ? (byte) -1 : (byte) 1;

	}
	// 显示网络消息，稍后跳转
	private void updateLoginWait() {
		
		// The message stays up for 16 steps, then this screen picks the next one from netMessage.
		if (++pollTicks > 15) {
			// Re-reads record 2, so a successful reply's saved account, or otherwise the stored
			// one, is what the next screen shows.
			loadUserRecord();
			pollTicks = 0;
			// Register or login success (messages 3 and 4) leads to the network menu; the checks
			// compare references, so netMessage must hold an element of loginMessages.
			if (netMessage == loginMessages[3]
					|| netMessage == loginMessages[4]) {
				// 进入网络赛菜单
				nextScreen = screenId13;
			} else {
				// Every other outcome clears nameValid, so a later entry has to validate again.
				nameValid = false;
				if (netMessage == loginMessages[8]
						|| netMessage == loginMessages[9]) {
					// 进入网络赛道信息
					nextScreen = screenId14;
				} else if (netMessage == loginMessages[0]) {
					// A connection failure (0) or a cancel (12) returns to where the request
					// began, per loginMode: 0 name entry, 1 network menu, 2 ranking menu.
					if (loginMode == 0) {
						nextScreen = screenId10;
					} else if (loginMode == 1) {
						nextScreen = screenId13;
					} else if (loginMode == 2) {
						nextScreen = screenId15;
					}
				} else if (netMessage == loginMessages[10]) {
					nextScreen = screenId13;
				} else if (netMessage == loginMessages[12]) {
					if (loginMode == 0) {
						nextScreen = screenId10;
					} else if (loginMode == 1) {
						nextScreen = screenId13;
					} else if (loginMode == 2) {
						nextScreen = screenId15;
					}
				} else if (netMessage == loginMessages[13]) {
					nextScreen = screenId13;
				} else {
					// The remaining messages (empty field, too short, account taken, login failed,
					// register failed) return to the name entry.
					nextScreen = screenId10;
				}
			}
			// This path uses enterScreen, so the next screen slides in with fresh animation
			// values.
			enterScreen(nextScreen);
		}
	}

	// 等待网络返回
	private void updateNetWait() {
		// Spins the wheel sprite through its three frames while waiting.
		wheelFrame++;
		if (wheelFrame > 2) {
			wheelFrame = 0;
		}
		titleX -= 5;
		if (titleX < 66 - statusText.length() * 20) {
			titleX = 175;
		}
		// A connection state of -1 is taken as the end of the exchange; isSucceeded then chooses
		// between the handler for netRequestType and the connection-failure message. Each handler
		// sets screenState itself.
		if(connection.getState() == -1){
			if(connection.isSucceeded()){
			switch (netRequestType) {
			case NET_REGISTER:
			case NET_LOGIN:
				handleLoginReply();
				break;
			case NET_DOWNLOAD_ROAD:
				handleRoadReply();
				break;
			case NET_UPLOAD_RESULT:
				handleNetStatus();
				break;
			case NET_RANK_CURRENT:
			case NET_RANK_EARLIER:
				handleRankReply();
				break;
			default:
				break;
			}
			}else{
				// The failure switches straight to the message screen without enterScreen.
				netMessage = loginMessages[0];
				screenState = screenId11;
			}
		}
	}
	// 网络赛菜单
	private void updateNetMenu() {
		// Three rows at y 120.
		rightSoftText = "确定";
		leftSoftText = "返回";
		titleText = "风电摩托　网络赛";
		menuY = 120;

		animateItems((byte) 2, transitionState);
		slideMenu();
		scrollItems((byte) networkMenuItems.length, selectedIndex,
				transitionFlag, (short) 120);

		titleX -= 5;
		if (titleX < 66 - titleText.length() * 20) {
			titleX = 175;
		}
	}

	// 排行榜菜单
	private void updateRanking() {
		// Two rows at y 130.
		rightSoftText = "确定";
		leftSoftText = "返回";
		titleText = "风电摩托　排行榜";
		menuY = 130;
		animateItems((byte) 2, transitionState);
		slideMenu();
		scrollItems((byte) rankingMenuItems.length, selectedIndex,
				transitionFlag, (short) 120);
		titleX -= 5;
		if (titleX < 66 - titleText.length() * 20) {
			titleX = 175;
		}
	}

	// 排行榜列表
	private void updateRankingPage() {
		// The right soft text is set only when the list has more than five entries.
		leftSoftText = "返回";
		titleText = "风电摩托　排行榜";
		// Fewer than 11 strings means at most five entries, one page: only the back key slides
		// (count 1).
		if (rankEntries.length < 11) {
			animateItems((byte) 1, transitionState);
		} else {
			if (rankPage == 0) {
				rightSoftText = "下页";
			} else {
				rightSoftText = "上页";
			}
			animateItems((byte) 2, transitionState);
		}
		titleX -= 5;
		if (titleX < 66 - titleText.length() * 20) {
			titleX = 175;
		}

	}

	// 网络赛道信息
	private void updateNetResult() {
		// Only soft keys slide here; handleNetRaceInput starts the download-based load.
		rightSoftText = "确定";
		leftSoftText = "返回";
		titleText = "风电摩托　网络赛";
		animateItems((byte) 2, transitionState);
		titleX -= 5;
		if (titleX < 66 - titleText.length() * 20) {
			titleX = 175;
		}
	}

	/**
	 * The splash needs two key presses: the first before step 85 jumps to the title screen, the
	 * next one leaves.
	 */
	private void updateSplashWait() {
		//任意键
		if (consumePressed() != 0) {
			if (splashTicks < 85) {
				splashTicks = 85;
			} else {
				// Sets screenState directly, relying on the fields' initial values (items at 304,
				// soft keys at 320, title at 175) for the main menu's slide-in.
				Player.getInstance().preloadTrack(1);
				//读取存档
				loadCarRecords();
				//进入主菜单界面
				screenState = screenId1;
			}
		}

	}
	//主菜单输入逻辑
	private void updateMainInput() {
		// Drops the key that was pending when the screen appeared.
		if (ignoreFirstInput) {
 			pressedKeys = 0;
			ignoreFirstInput = false;
		} else {
 			// Up and down wrap over the four main menu items.
 			int buffer = consumePressed();
			//上
			if ((mapKeysToActions(buffer) & 4) != 0) {
				selectedIndex--;
	 			if (selectedIndex < 0)
					selectedIndex = (byte) (mainMenuItems.length - 1);
			}
			//下
			else if ((mapKeysToActions(buffer) & 8) != 0) {
				selectedIndex++;
	 			if (selectedIndex > mainMenuItems.length - 1) {
					selectedIndex = 0;
				}
			}
			//确定或中
			else if (((mapKeysToActions(buffer) & 0x20) != 0)|| ((mapKeysToActions(buffer) & 0x10) != 0)) {
 				// Every choice except sound starts the exit slide toward its screen.
 				switch (selectedIndex) {
				case 0:
 					transitionFlag = false;
					transitionState = 1;
					//游戏模式界面
					nextScreen = screenId3;
					break;
				case 1:
					// The sound item leaves nextScreen and transitionFlag unchanged; the items are
					// already in place, so scrollItems sets transitionReady again on the next
					// step.
					toggleSound();
					break;
				case 2:
					transitionFlag = false;
					transitionState = 1;
					//游戏帮助界面
					nextScreen = screenId2;
					break;
				case 3:
					transitionFlag = false;
					transitionState = 1;
					//退出界面
					nextScreen = screenId4;
					break;
				}
				// Every confirm on this menu calls playTrack(1, 1) and saves progress, so a sound
				// change is stored at once.
				Player.getInstance().playTrack(1, 1);
				// 保存进度
				saveProgress(false, carLocked, trackLocked, money,boughtCount, unlockedTrack, score, carOrder, soundOn);
				transitionReady = false;
			}
		}
	}
	
	//帮助菜单输入逻辑
	private void updateHelpInput() {
		// Same input rules as the main menu, plus the back key to return.
		if (ignoreFirstInput) {
			pressedKeys = 0;
			ignoreFirstInput = false;
		} else {
			int buffer = consumePressed();
			//上
			if ((mapKeysToActions(buffer) & 4) != 0) {
				selectedIndex--;
				if (selectedIndex < 0)
					selectedIndex = (byte) (mainMenuItems.length - 1);
			}
			//下
			else if ((mapKeysToActions(buffer) & 8) != 0) {
				selectedIndex++;
	 			if (selectedIndex > mainMenuItems.length - 1) {
					selectedIndex = 0;
				}
			}
			//确定或中
			else if (((mapKeysToActions(buffer) & 0x20) != 0)|| ((mapKeysToActions(buffer) & 0x10) != 0)) {
				// The confirmed topic stays in selectedIndex, which enterScreen keeps for the help
				// page.
				Player.getInstance().playTrack(1, 1);
				helpScroll = 0;
				helpPage = 1;
				//各帮助项的页数
				switch (selectedIndex) {
				case 0:
					// Page counts match the text lengths: nine lines per page, so three pages for
					// 27 strings and two for 18.
					helpPageCount = 3;
					break;
				case 1:
					helpPageCount = 2;
					break;
				case 2:
					helpPageCount = 3;
					break;
				case 3:
					helpPageCount = 2;
					break;
				}
				transitionFlag = false;
				transitionState = 1;
				transitionReady = false;
				nextScreen = screenId17;
			}
			//返回
			else if ((mapKeysToActions(buffer) & 0x40) != 0) {
				transitionFlag = false;
				transitionState = 1;
				transitionReady = false;
				nextScreen = screenId1;
			}
		}
	}
	
	//帮助内容页输入逻辑
	private void updateHelpPageInput() {
		// Confirm, centre or down turns forward; up turns back; both wrap.
		if (ignoreFirstInput) {
			pressedKeys = 0;
			ignoreFirstInput = false;
		} else {
 			int buffer = consumePressed();
			//确定、中或下：下一页
			if (((mapKeysToActions(buffer) & 0x20) != 0)
					|| ((mapKeysToActions(buffer) & 0x10) != 0)
					|| ((mapKeysToActions(buffer) & 8) != 0)) {
				// Three-page topics step helpScroll through 0, 9, 18 and back to 0; two-page
				// topics through 0, 9 and back to 0.
				helpScroll += 9;
				helpPage++;
				switch (selectedIndex) {
				case 0:
				case 2:
					if (helpPage > 3) {
						helpPage = 1;
					}
					if (helpScroll > 18) {
						helpScroll = 0;
					}
					break;
				case 1:
				case 3:
					if (helpPage > 2) {
						helpPage = 1;
					}
					if (helpScroll > 9) {
						helpScroll = 0;
					}
					break;
				}
			}
			//上：上一页
			else if ((mapKeysToActions(buffer) & 4) != 0) {
				// Going back from the first page wraps to the last: helpScroll 18 for three pages,
				// 9 for two.
				helpScroll -= 9;
				helpPage--;
				switch (selectedIndex) {
				case 0:
				case 2:
					if (helpPage < 1) {
						helpPage = 3;
					}
					if (helpScroll < 0) {
						helpScroll = 18;
					}
					break;
				case 1:
				case 3:
					if (helpPage < 1) {
						helpPage = 2;
					}
					if (helpScroll < 0) {
						helpScroll = 9;
					}
					break;
				}
			}
			//返回
			else if ((mapKeysToActions(buffer) & 0x40) != 0) {
				// transitionFlag stays true here; animateItems leaves this screen for the help
				// menu once the soft keys drop below 320.
				transitionState = 1;
				transitionReady = false;
				nextScreen = screenId2;
			}
		}
	}
	
	//游戏模式菜单输入逻辑
	private void updateModeInput() {
		// Up and down wrap over the three modes.
		if (ignoreFirstInput) {
			pressedKeys = 0;
			ignoreFirstInput = false;
		} else {
			int buffer = consumePressed();
			//上
			if ((mapKeysToActions(buffer) & 4) != 0) {
				selectedIndex--;
				if (selectedIndex < 0)
					selectedIndex = (byte) (modeMenuItems.length - 1);
			}
			//下
			else if ((mapKeysToActions(buffer) & 8) != 0) {
				selectedIndex++;
	 			if (selectedIndex > modeMenuItems.length - 1) {
					selectedIndex = 0;
				}
			}
			//确定或中
			else if (((mapKeysToActions(buffer) & 0x20) != 0)|| ((mapKeysToActions(buffer) & 0x10) != 0)) {
				Player.getInstance().playTrack(1, 1);
				// gameMode takes the row number, so 0 is training, 1 professional and 2 network.
				switch (selectedIndex) {
				case 0:
					// Progress is reloaded from record 1 so the car screen shows the saved
					// ownership and money.
					loadCarRecords();
					gameMode = selectedIndex;
					// 赛车选择界面
					nextScreen = screenId5;
					break;
				case 1:
					loadCarRecords();
					gameMode = selectedIndex;
					nextScreen = screenId5;
					break;
				case 2:
					// The account record decides whether the register/login screen or the network
					// menu comes next.
					loadUserRecord();
					gameMode = selectedIndex;
					if (needsLogin) {
						nextScreen = screenId9;
						break;
					}
					nextScreen = screenId13;
					break;
				}
				transitionFlag = false;
				transitionState = 1;
				transitionReady = false;
			}
			//返回
			else if ((mapKeysToActions(buffer) & 0x40) != 0) {
				transitionFlag = false;
				transitionState = 1;
				transitionReady = false;
				nextScreen = screenId1;
			}
		}
	}

	//退出确认输入逻辑
	private void updateQuitInput() {
		// Confirm exits the application at once, with no slide; back returns to the main menu.
		if (ignoreFirstInput) {
 			pressedKeys = 0;
			ignoreFirstInput = false;
		} else {
 			int buffer = consumePressed();
			//确定或中
			if (((mapKeysToActions(buffer) & 0x20) != 0)
					|| ((mapKeysToActions(buffer) & 0x10) != 0)) {
				Player.getInstance().playTrack(1, 1);
				exitApp();
			}
			else if ((mapKeysToActions(buffer) & 0x40) != 0) {
				transitionFlag = false;
				transitionState = 1;
				transitionReady = false;
				nextScreen = screenId1;
			}
		}
	}

	//赛车选择输入逻辑
	private void updateCarSelectInput() {
		// Left and right only start a slide; selectedIndex changes when the slide finishes in
		// updateCarSelect.
		if (ignoreFirstInput) {
			pressedKeys = 0;
			ignoreFirstInput = false;
		} else {
			int buffer = consumePressed();
			//左
			if ((mapKeysToActions(buffer) & 1) != 0) {
				// Left starts a slide only when a previous car exists; a negative index is pulled
				// back to 0.
				if (selectedIndex < 0) {
					selectedIndex = 0;
					slideOutWanted = false;
				} else {
					if (selectedIndex > 0)
						slideOutWanted = true;
				}
			}
			//右
			else if ((mapKeysToActions(buffer) & 2) != 0) {
				// Right is limited to boughtCount in training (owned cars) and to index 4 in
				// professional mode.
				switch (gameMode) {
				case 0:
 					if (selectedIndex > boughtCount) {
						selectedIndex = boughtCount;
						slideInWanted = false;
					} else if (selectedIndex < boughtCount) {
						slideInWanted = true;
					}
					break;
					
				case 1:
					if (selectedIndex > 4) {
						selectedIndex = 4;
						slideInWanted = false;
					} else if (selectedIndex < 4) {
						slideInWanted = true;
					}
					break;
				}
			}
			//返回
			else if (((mapKeysToActions(buffer) & 0x20) == 0) && ((mapKeysToActions(buffer) & 0x10) == 0)) {
				// The branch above is reached when neither confirm bit is set, so only the back
				// key acts there; the else branch below handles confirm.
				if ((mapKeysToActions(buffer) & 0x40) != 0) {
					transitionReady = false;
					transitionFlag = false;
					transitionState = 1;
					nextScreen = screenId3;
				}
			}
			//确定或中
			else {
				// Confirm buys or selects depending on mode and lock state.
				Player.getInstance().playTrack(1, 1);
				// A locked car is not yet bought. Buying takes place only if money covers the price;
				// otherwise nothing changes. Training lists bought cars only, so it never buys.
				if (gameMode == 1 && carLocked[selectedIndex]) {
					// 钱够则购买
					if (money >= carStats[selectedIndex][4]) {
						// Example: with money 60000 and car 1 (price 50000) locked, money becomes
						// 10000, car 1 unlocks, boughtCount goes from 0 to 1 and carOrder[1]
						// becomes 1; progress is saved at once.
						rightSoftText = "确定";
						money -= carStats[selectedIndex][4];
						carLocked[selectedIndex] = false;
						boughtCount++;
						carOrder[boughtCount] = selectedIndex;
						saveProgress(false, carLocked, trackLocked, money,boughtCount, unlockedTrack, score,
								carOrder, soundOn);
					}
				} else {
					transitionReady = false;
					transitionFlag = false;
					transitionState = 1;
					// selectedCar holds the real car number: the index itself in professional
					// mode, the carOrder entry in training.
					if (gameMode == 1) {
 						selectedCar = selectedIndex;
					} else {
						selectedCar = carOrder[selectedIndex];
					}
					nextScreen = screenId6;
				}
			}

		}
	}
	//赛道选择输入逻辑
	private void updateTrackSelectInput() {
		// Same navigation pattern as car select, limited by unlockedTrack in training and 10 in
		// professional mode.
		if (ignoreFirstInput) {
			pressedKeys = 0;
			ignoreFirstInput = false;
		} else {
			int buffer = consumePressed();
			//左
			if ((mapKeysToActions(buffer) & 1) != 0) {
				if (selectedIndex < 0) {
					selectedIndex = 0;
					slideOutWanted = false;
				} else {
					if (selectedIndex > 0)
						slideOutWanted = true;
				}
			}
			//右
			else if ((mapKeysToActions(buffer) & 2) != 0) {
				switch (gameMode) {
				case 0:
					// 不能超过已开启的赛道
					if (selectedIndex > unlockedTrack) {
						selectedIndex = unlockedTrack;
						slideInWanted = false;
					} else if (selectedIndex < unlockedTrack) {
						slideInWanted = true;
					}
					break;
					
				case 1:
					if (selectedIndex > 10) {
						selectedIndex = 10;
						slideInWanted = false;
					} else if (selectedIndex < 10) {
						slideInWanted = true;
					}
					break;
				}
			}
			//返回
			else if (((mapKeysToActions(buffer) & 0x20) == 0) && ((mapKeysToActions(buffer) & 0x10) == 0)) {
				if ((mapKeysToActions(buffer) & 0x40) != 0) {
					transitionReady = false;
					transitionFlag = false;
					transitionState = 1;
					nextScreen = screenId5;
				}
			}
			//确定或中
			else {
				// A locked track ignores confirm; drawSoftKeys greys the key in that case.
				Player.getInstance().playTrack(1, 1);
			 	// 赛道已开启才能进入
				if (!trackLocked[selectedIndex]) {
					// The ++ in the load calls makes selectedTrack 1-based: index 2 loads
					// selectedTrack 3, read from "/97.road".
					transitionReady = false;
					transitionFlag = false;
					transitionState = 1;
					selectedTrack = (short) selectedIndex;
					if (gameMode == 0) {
						// 释放菜单图片
						releaseUiImages();
						// Menu images are released before loading; loadRoadData or loadingStep
						// reload them on failure, and returnToMenu or finishRace after the race.
						startLoad(++selectedTrack,
								selectedCar);
					} else if (gameMode == 1) {
						releaseUiImages();
						startProLoad(++selectedTrack, selectedCar);
					}
				}
			}
		}
	}
	//比赛结果输入逻辑
	private void updateRaceResultInput() {
		// Training goes back to the main menu, professional mode continues to the reward screen,
		// and a network race uploads its time when the items have slid out.
		if (ignoreFirstInput) {
			pressedKeys = 0;
			ignoreFirstInput = false;
		} else {
 			int buffer = consumePressed();
			// Without a confirm bit only the back key acts, and only for a network race, returning
			// to the network menu without uploading.
			if (((mapKeysToActions(buffer) & 0x20) == 0)
					&& ((mapKeysToActions(buffer) & 0x10) == 0)) {
				// 网络赛可返回网络赛菜单
				if (gameMode == 2 && (mapKeysToActions(buffer) & 0x40) != 0) {
					transitionReady = false;
					transitionFlag = false;
					transitionState = 1;
					nextScreen = screenId13;
				}
			} else {
				Player.getInstance().playTrack(1, 1);
				newTrackWon = false;
				transitionReady = false;
				transitionFlag = false;
				transitionState = 1;
				switch (gameMode) {
				case 0:
					nextScreen = screenId1;
					break;
				case 1:
					nextScreen = screenId8;
					break;
				case 2:
					// 退出动画结束后上传成绩
					uploadPending = true;
					// nextScreen is left unchanged here; scrollItems sends the upload and switches
					// to the wait screen once the items are gone.
					break;
				}
			}
		}
	}
	
	//比赛奖励输入逻辑
	private void updateRaceRewardInput() {
		// Confirm clears all three track notices and returns to the main menu.
		if (ignoreFirstInput) {
			pressedKeys = 0;
			ignoreFirstInput = false;
		} else {
			int buffer = consumePressed();
			if (((mapKeysToActions(buffer) & 0x20) != 0)
					|| ((mapKeysToActions(buffer) & 0x10) != 0)) {
				Player.getInstance().playTrack(1, 1);
				transitionReady = false;
				transitionFlag = false;
				transitionState = 1;
				newTrackUnlocked = false;
				hiddenTrackUnlocked = false;
				trackClosedNotice = false;
				nextScreen = screenId1;
			}
		}
	}
	
	//注册登录选择输入逻辑
	private void updateRegisterInput() {
		// Two rows: register (0) and login (1).
		if (ignoreFirstInput) {
			pressedKeys = 0;
			ignoreFirstInput = false;
		} else {
			int buffer = consumePressed();
			//上
			if ((mapKeysToActions(buffer) & 4) != 0) {
				selectedIndex--;
				if (selectedIndex < 0)
					selectedIndex = (byte) (loginMenuItems.length - 1);
			}
			//下
			else if ((mapKeysToActions(buffer) & 8) != 0) {
				selectedIndex++;
				if (selectedIndex > loginMenuItems.length - 1) {
					selectedIndex = 0;
				}
			}
			//返回
			else if (((mapKeysToActions(buffer) & 0x20) == 0)
					&& ((mapKeysToActions(buffer) & 0x10) == 0)) {
				if ((mapKeysToActions(buffer) & 0x40) != 0) {
					transitionReady = false;
					transitionFlag = false;
					transitionState = 1;
					// Back goes to the mode menu while no account is stored, otherwise to the
					// network menu, which is how the change-user path returns.
					if (needsLogin) {
						nextScreen = screenId3;
					} else {
						nextScreen = screenId13;
					}
				}
			}
			//确定或中
			else {
				Player.getInstance().playTrack(1, 1);
				// Both counters restart at 8 before each entry so collectName can count characters
				// afresh.
				userLeft = 8;
				passLeft = 8;
				if (selectedIndex == 0)
				{
					isRegister = true;
				}
				else
				{
					isRegister = false;
				}
				transitionReady = false;
				transitionFlag = false;
				transitionState = 1;
				nextScreen = screenId10;
			}
		}

	}
	
	//用户名密码输入逻辑
	private void updateNameInput() {
		// Each field holds eight characters edited one position at a time.
		if (ignoreFirstInput) {
			pressedKeys = 0;
			ignoreFirstInput = false;
		} else {
			int buffer = consumePressed();
			//上：字符减一，在 a-z、0-9 之间循环
			if ((mapKeysToActions(buffer) & 4) != 0) {
				// Up steps back through the alphabet: 'a' - 1 gives '`', which wraps to '9', and
				// '0' - 1 gives '/', which wraps to 'z'; the initial '_' - 1 is '^', which also
				// becomes '9'.
				nameChars[selectedIndex][nameCursor]--;
				if (nameChars[selectedIndex][nameCursor] == '^'
						|| nameChars[selectedIndex][nameCursor] == '`') {
					nameChars[selectedIndex][nameCursor] = '9';
				} else if (nameChars[selectedIndex][nameCursor] == '/') {
					nameChars[selectedIndex][nameCursor] = 'z';
				}
 			}
			//下：字符加一
			else if ((mapKeysToActions(buffer) & 8) != 0) {
				// Down steps forward: '_' + 1 and '9' + 1 (':') become 'a', and 'z' + 1 ('{')
				// becomes '0', so the cycle is a to z, then 0 to 9, then a again.
				nameChars[selectedIndex][nameCursor]++;
 				if (nameChars[selectedIndex][nameCursor] == '`'
						|| nameChars[selectedIndex][nameCursor] == ':') {
					nameChars[selectedIndex][nameCursor] = 'a';
				} else if (nameChars[selectedIndex][nameCursor] == '{') {
					nameChars[selectedIndex][nameCursor] = '0';
				}
			}
			//左
			else if ((mapKeysToActions(buffer) & 1) != 0) {
 				nameCursor--;
				if (nameCursor < 0) {
					nameCursor = 0;
				}
			}
			//右：当前位已输入才能后移
			else if ((mapKeysToActions(buffer) & 2) != 0) {
	 			// The cursor moves right only past a position that already holds a character, and
	 			// stops at position 7.
	 			if (nameChars[selectedIndex][nameCursor] != '_' && ++nameCursor > 7) {
					nameCursor = 7;
				}
			}
			//中：切换帐号和密码
			else if ((mapKeysToActions(buffer) & 0x10) != 0) {
 				// The centre key switches between name (0) and password (1), starting at the first
 				// position.
 				nameCursor = 0;
				selectedIndex = (selectedIndex == 0) ? (byte) 1
						: (byte) 0;
			}
			//返回
			else if ((mapKeysToActions(buffer) & 0x40) != 0) {
				transitionReady = false;
				transitionFlag = false;
				transitionState = 1;
				nextScreen = screenId9;
 			}
			//确定
			else if ((mapKeysToActions(buffer) & 0x20) != 0) {
				// Confirm collects both fields; collectName sets nameValid and, on bad input,
				// netMessage.
				Player.getInstance().playTrack(1, 1);
				loginMode = 0;
				playerName = collectName(nameChars, (byte) 0);
				playerPass = collectName(nameChars, (byte) 1);
				userLeft = 8;
				passLeft = 8;
				transitionReady = false;
				transitionFlag = false;
				transitionState = 1;
				// Valid input leaves nextScreen at 0; animateItems then sends the account request
				// once the soft keys have gone. Invalid input shows the message screen instead.
				if (!nameValid) {
					// 显示错误提示
					nextScreen = screenId11;
				}
			}

		}
		 
	}
	
	//网络赛菜单输入逻辑
	private void updateNetMenuInput() {
		// Three rows: start race, ranking, change user.
		if (ignoreFirstInput) {
 			pressedKeys = 0;
			ignoreFirstInput = false;
		} else {
 			int buffer = consumePressed();
			//上
			if ((mapKeysToActions(buffer) & 4) != 0) {
				selectedIndex--;
	 			if (selectedIndex < 0)
					selectedIndex = (byte) (networkMenuItems.length - 1);
			}
			//下
			else if ((mapKeysToActions(buffer) & 8) != 0) {
				selectedIndex++;
	 			if (selectedIndex > networkMenuItems.length - 1) {
					selectedIndex = 0;
				}
			}
			//返回
			else if (((mapKeysToActions(buffer) & 0x20) == 0)
					&& ((mapKeysToActions(buffer) & 0x10) == 0)) {
				if ((mapKeysToActions(buffer) & 0x40) != 0) {
					// Back clears uploadPending, so leaving does not send a road request.
					uploadPending = false;
					transitionFlag = false;
					transitionState = 1;
					transitionReady = false;
					nextScreen = screenId3;
				}
			}
			//确定或中
			else {
				Player.getInstance().playTrack(1, 1);
				transitionReady = false;
				transitionFlag = false;
				transitionState = 1;
				// uploadPending is set for every choice, but scrollItems sends the road request
				// only for item 0, which is the only index below count / 2 = 1; items 1 and 2 just
				// enter nextScreen.
				uploadPending = true;
				switch (selectedIndex) {
				case 0:
					// 退出动画结束后请求赛道
					loginMode = 1;
					// loginMode 1 makes a connection failure return to this menu; nextScreen stays
					// 0 until scrollItems sets it to the wait screen.
					transitionReady = false;
					transitionFlag = false;
					transitionState = 1;
					statusText = "风电摩托　更新赛道中";
					break;
				case 1:
					nextScreen = screenId15;
					break;
				case 2:
					nextScreen = screenId9;
					break;
				}
			}
		}		
	}
	
	//排行榜菜单输入逻辑
	private void updateRankingInput() {
		// Two rows: current track (0) and earlier tracks (1).
		if (ignoreFirstInput) {
			pressedKeys = 0;
			ignoreFirstInput = false;
		} else {
			int buffer = consumePressed();
			//上
			if ((mapKeysToActions(buffer) & 4) != 0) {
				selectedIndex--;
				if (selectedIndex < 0)
					selectedIndex = (byte) (rankingMenuItems.length - 1);
			}
			//下
			else if ((mapKeysToActions(buffer) & 8) != 0) {
				selectedIndex++;
				if (selectedIndex > rankingMenuItems.length - 1) {
					selectedIndex = 0;
				}
			}
			//返回
			else if (((mapKeysToActions(buffer) & 0x20) == 0)
					&& ((mapKeysToActions(buffer) & 0x10) == 0)) {
				if ((mapKeysToActions(buffer) & 0x40) != 0) {
					transitionFlag = false;
					transitionState = 1;
					transitionReady = false;
					nextScreen = screenId13;
				}
			}
			//确定或中
			else {
				Player.getInstance().playTrack(1, 1);
				// loginMode 2 makes a connection failure return to the ranking menu.
				loginMode = 2;
				rankPage = 0;
				transitionReady = false;
				transitionFlag = false;
				transitionState = 1;
				// 退出动画结束后请求排行
				rankRequestPending = true;
				// sendRankRequest reads selectedIndex, which enterScreen resets, so scrollItems
				// sends the request before it calls enterScreen.
				statusText = "风电摩托　更新数据中";
			}
		}		

	}
	
	//排行榜列表输入逻辑
	private void updateRankingPageInput() {
		// Back returns to the ranking menu through animateItems.
		if (ignoreFirstInput) {
			pressedKeys = 0;
			ignoreFirstInput = false;
		} else {
			int buffer = consumePressed();
			//返回
			if ((mapKeysToActions(buffer) & 0x40) != 0) {
				transitionState = 1;
				transitionReady = false;
				nextScreen = screenId15;
			}
			//多于5条时翻页
			if (rankEntries.length > 10) {
				// Only lists of more than ten strings, that is more than five entries, can turn;
				// confirm flips between the two pages.
				if (((mapKeysToActions(buffer) & 0x20) != 0)|| ((mapKeysToActions(buffer) & 0x10) != 0)) {
					Player.getInstance().playTrack(1, 1);
					rankPage = (rankPage == 0) ? (byte) 1
							: (byte) 0;
				}
			}
		}
	}
	
	//网络赛道信息输入逻辑
	private void handleNetRaceInput() {
		// Back returns to the network menu; confirm releases the menu images and loads the
		// downloaded road.
		if (ignoreFirstInput) {
			pressedKeys = 0;
			ignoreFirstInput = false;
		} else {
			int buffer = consumePressed();
			//返回
			if (((mapKeysToActions(buffer) & 0x20) == 0) && ((mapKeysToActions(buffer) & 0x10) == 0)) {
				if ((mapKeysToActions(buffer) & 0x40) != 0) {
					transitionState = 1;
					transitionReady = false;
					nextScreen = screenId13;
				}
			}
			//确定或中：加载网络赛道
			else {
				Player.getInstance().playTrack(1, 1);
				transitionState = 1;
				transitionReady = false;
				releaseUiImages();
				// responseData begins with its own int length; readLengthPrefixed strips it and
				// returns the road bytes, or null when the buffer is too short.
				startRoadLoad(readLengthPrefixed(responseData));
			}

		}

	}
	
	//按当前界面绘制
	private void drawState(Graphics g) {
		// Loading and race states match no case and are drawn by drawCurrent below.
		switch (screenState) {
		case 0:
			drawSplash(g);
			break;
		case screenId1:
			drawMainMenu(g);
			break;
		case screenId2:
			drawHelpMenu(g);
			break;
		case screenId3:
			drawModeMenu(g);
			break;
		case screenId4:
			drawQuitMenu(g);
			break;
		case screenId5:
			drawCarSelect(g);
			break;
		case screenId6:
			drawTrackSelect(g);
			break;
		case screenId7:
			drawRaceResult(g);
			break;
		case screenId8:
			drawRaceReward(g);
			break;
		case screenId9:
			drawRegisterLogin(g);
			break;
		case screenId10:
			drawNameEntry(g);
			break;
		case screenId11:
			drawNetMessage(g);
			break;
		case screenId12:
			drawNetWait(g);
			break;
		case screenId13:
			drawNetMenu(g);
			break;
		case screenId14:
			drawNetResult(g);
			break;
		case screenId15:
			drawRanking(g);
			break;
		case screenId16:
			drawRankingPage(g);
			break;
		case screenId17:
			drawHelpPage(g);
			break;
		default:
			break;
		}
		drawCurrent(g);
		
	}
	
	//绘制欢迎界面
	private void drawSplash(Graphics g){
		if (splashTicks < 15) {
			g.setColor(0xffffff);
			g.fillRect(0, 0, screenWidth, screenHeight);
			g.drawImage(logoImages[0], screenWidth / 2, screenHeight / 2,
					Graphics.HCENTER | Graphics.VCENTER);
		} else if (splashTicks < 50) {
			g.setColor(0xffffff);
			g.fillRect(0, 0, screenWidth, screenHeight);

			g.drawImage(logoImages[1], screenWidth / 2, screenHeight / 2,
					Graphics.HCENTER | Graphics.VCENTER);
		} else if (splashTicks < 85) {
			g.setColor(0x000000);
			g.fillRect(0, 0, screenWidth, screenHeight);

			g.drawImage(logoImages[2], screenWidth / 2, 70, Graphics.HCENTER
					| Graphics.TOP);
			g.setColor(0xffffff);

			g.setFont(smallFont);
			// 绘制版权文字
			for (int i = 0; i < copyrightLines.length; i++) {
				g.drawString(copyrightLines[i], screenWidth / 2, 105 + 30 * i, Graphics.TOP | Graphics.HCENTER);
			}
		}else {
			// The title screen keeps the last frame's pixels outside logo 3, since it does not
			// clear the screen.
			g.drawImage(logoImages[3], screenWidth / 2,
					screenHeight, Graphics.HCENTER | Graphics.BOTTOM);
			// 带描边的版本号
			g.setFont(smallFont);

			// Four black copies one pixel off in each direction, then a white copy, give the
			// version text an outline.
			g.setColor(0x000000);
			g.drawString(GameMIDlet.version, screenWidth, 1,Graphics.RIGHT | Graphics.TOP);
			g.drawString(GameMIDlet.version, screenWidth-2, 1,Graphics.RIGHT | Graphics.TOP);
			g.drawString(GameMIDlet.version, screenWidth-1, 0,Graphics.RIGHT | Graphics.TOP);
			g.drawString(GameMIDlet.version, screenWidth-1, 2,Graphics.RIGHT | Graphics.TOP);
			g.setColor(0xffffff);
			g.drawString(GameMIDlet.version, screenWidth-1, 1,Graphics.RIGHT | Graphics.TOP);
			// 提示文字闪烁
			if (((splashTicks) % 5) == 0 || ((splashTicks) % 5) == 1 || ((splashTicks) % 5) == 2) {
				// The prompt shows on three of every five steps (remainders 0, 1 and 2), so it
				// blinks.
				g.setColor(0x000000);
				g.drawString("按任意键继续", (screenWidth / 2) + 1, screenHeight- 6, Graphics.BOTTOM | Graphics.HCENTER);
				g.drawString("按任意键继续", (screenWidth / 2) - 1, screenHeight- 6, Graphics.BOTTOM | Graphics.HCENTER);
				g.drawString("按任意键继续", (screenWidth / 2) , screenHeight- 5, Graphics.BOTTOM | Graphics.HCENTER);
				g.drawString("按任意键继续", (screenWidth / 2) , screenHeight- 7, Graphics.BOTTOM | Graphics.HCENTER);
				g.setColor(0xffffff);
				g.drawString("按任意键继续", (screenWidth / 2) , screenHeight- 6, Graphics.BOTTOM | Graphics.HCENTER);
			}
		}
	}
	
	/**
	 * Items are drawn at their sliding x positions, 30 px apart from menuY.
	 */
	private void drawMainMenu(Graphics g){
		// 绘制背景
		drawBackdrop(g);
		// 绘制软键
		drawSoftKeys(g, rightSoftText, null);
		g.setFont(smallFont);
		g.setColor(0xffffff);
		// 绘制选择项
		for (int i = 0; i < mainMenuItems.length; i++) {
			g.drawString(mainMenuItems[i], itemX[i], menuY
					+ i * 30, Graphics.TOP | Graphics.HCENTER);
		}
		// 绘制声音开、关
		if (soundOn) {
			// The sound state sits beside item 1 at fixed y 140, which is menuY 110 plus one 30 px
			// row.
			g.drawString(onOffLabels[0], itemX[1] + 21, 140,
					Graphics.TOP | Graphics.LEFT);
		} else {
			g.drawString(onOffLabels[1], itemX[1] + 21, 140,
					Graphics.TOP | Graphics.LEFT);
		}
		// 绘制闪烁灯
		drawStripes(g);
		// 绘制选择框
		drawSelector(g);
		// 绘制游戏标题
		drawTitle(g, titleText);
	}
	
	//绘制帮助菜单
	private void drawHelpMenu(Graphics g){
		// Same layout as the main menu, with both soft keys.
		drawBackdrop(g);
		drawSoftKeys(g, rightSoftText, leftSoftText);
		g.setFont(smallFont);
		g.setColor(0xffffff);
		for (int i = 0; i < helpMenuItems.length; i++) {
			g.drawString(helpMenuItems[i], itemX[i], menuY
					+ i * 30, Graphics.TOP | Graphics.HCENTER);
		}

		drawStripes(g);
		drawSelector(g);
		drawTitle(g, titleText);
	}
	
	//绘制帮助内容页
	private void drawHelpPage(Graphics g){
		// Draws lines helpScroll to helpScroll + 8 of the chosen topic and the page label
		// "page/total".
		drawBackdrop(g);
		drawSoftKeys(g, rightSoftText, leftSoftText);
		g.setFont(smallFont);
		g.setColor(0xffffff);
		// 每页9行
		for (int i = 0; i < 9; i++) {
			// Rows are 25 px apart from y 65.
			g.drawString(helpTexts[selectedIndex][i + helpScroll], 15, 65 + i * 25,
					Graphics.TOP | Graphics.LEFT);
		}
		// 页码
		g.drawString(new StringBuffer().append(helpPage).append("/").append(helpPageCount).toString(),
				120, 295, Graphics.TOP | Graphics.HCENTER);
		drawStripes(g);
		drawTitle(g, titleText);
	}
	
	//绘制游戏模式菜单
	private void drawModeMenu(Graphics g){
		// Same layout with the three mode rows.
		drawBackdrop(g);
		drawSoftKeys(g, rightSoftText, leftSoftText);
		g.setFont(smallFont);
		g.setColor(0xffffff);
		for (int i = 0; i < modeMenuItems.length; i++) {
			g.drawString(modeMenuItems[i], itemX[i], menuY
					+ i * 30, Graphics.TOP | Graphics.HCENTER);
		}
		drawStripes(g);
		drawSelector(g);
		drawTitle(g, titleText);
	}
	
	//退出菜单
	private void drawQuitMenu(Graphics g){
		// One fixed row of text at menuY.
		drawBackdrop(g);
		drawSoftKeys(g, rightSoftText, leftSoftText);
		g.setFont(smallFont);
		g.setColor(0xffffff);
		g.drawString("退出游戏", itemX[0], menuY, Graphics.TOP
				| Graphics.HCENTER);
		drawStripes(g);
		drawSelector(g);
		drawTitle(g, titleText);
	}
	
	//绘制赛车选择界面
	private void drawCarSelect(Graphics g){
		// Labels slide with itemX and values sit 60 px to the right of each label's centre.
		drawBackdrop(g);
		drawSoftKeys(g, rightSoftText, leftSoftText);
		g.setFont(smallFont);
		// Training shows three stat bars and the accelerator count for carOrder[selectedIndex];
		// professional mode shows every car by index with money and, for locked cars, the price.
		switch (gameMode) {
		case 0:
			// 训练赛只显示已购赛车
			for (int i = 0; i < 4; i++) {
				g.setColor(0xffffff);
				g.drawString(carStatLabels[i], itemX[i], 130 + 30
						* i, Graphics.TOP | Graphics.HCENTER);
				if (i < 3) {
					g.setColor(0x26deff);
					// Bar length in pixels is the stat plus the slide offset: car 2's top speed of
					// 65 draws a 65 px bar.
					g.fillRect(itemX[i] + 60, 140 + i * 30,carStats[carOrder[selectedIndex]][i] + carAnimA[i], 4);
				} else {
					g.drawString(String.valueOf(carStats[carOrder[selectedIndex]][i]),
									itemX[i] + 60,130 + i * 30, Graphics.TOP | Graphics.LEFT);
				}
			}
			break;
		case 1:
			for (int i = 0; i < 6; i++) {
				// Row 5, the price, is drawn only while the car is locked, that is not yet bought.
				if (i == 5) {
					// 未购买时显示价格
					if (carLocked[selectedIndex]) {
						g.setColor(0xffffff);
						g.drawString(carStatLabels[i], itemX[i], 130
								+ 27 * i, Graphics.TOP | Graphics.HCENTER);
						g.drawString(new StringBuffer().append(
								String.valueOf(carStats[selectedIndex][4]))
								.append(" 元").toString(), itemX[i] + 60, 130
								+ 27 * i, Graphics.TOP | Graphics.LEFT);
					}
				} else {
					// Row 4 shows the player's money, with its label in orange.
					if (i == 4) {
						g.drawString(new StringBuffer().append(
								String.valueOf(money)).append(" 元").toString(),
								itemX[i] + 60, 130 + 27 * i, Graphics.TOP
										| Graphics.LEFT);
					} else if (i < 3) {
 						g.setColor(0x26deff);
						g.fillRect(itemX[i] + 60, 140 + i * 27,carStats[selectedIndex][i] + carAnimA[i], 4);
					} else {
						g.drawString(String.valueOf(carStats[selectedIndex][i]),itemX[i] + 60, 130 + 27 * i, Graphics.TOP | Graphics.LEFT);
					}
					// 玩家金钱用黄色
					if (i != 4) {
						g.setColor(0xffffff);
					} else {
						g.setColor(0xffa800);
					}
					g.drawString(carStatLabels[i], itemX[i], 130 + 27 * i,Graphics.TOP | Graphics.HCENTER);
				}
			}
			break;
		}
		drawStripes(g);
		drawTitle(g, titleText);
		// 绘制车辆
		drawCars(g);
		// 绘制箭头
		drawArrows(g);
	}
	/**
	 * Training shows name, length and laps; professional mode adds the prize and reputation rows.
	 */
	private void drawTrackSelect(Graphics g){
		drawBackdrop(g);
		drawSoftKeys(g, rightSoftText, leftSoftText);
		g.setFont(smallFont);

		switch (gameMode) {
		case 0:
			g.setColor(0xffffff);
			// 绘制赛道名称、全长、圈数
			for (int i = 0; i < 3; i++) {
				// Values sit 60 px right of each sliding label, rows 30 px apart from y 140.
				g.drawString(trackData[selectedIndex][i], itemX[i] + 60,
						140 + i * 30, Graphics.TOP | Graphics.LEFT);
				g.drawString(raceInfoLabels[i], itemX[i], 140 + i * 30,
						Graphics.TOP | Graphics.HCENTER);
			}
			break;
		case 1:
			for (int i = 0; i < 5; i++) {
				if (i < 4) {
					g.setColor(0xffffff);

					if (i == 3) {
						g.drawString(new StringBuffer()
								.append(trackData[selectedIndex][i])
								.append(" 元").toString(), itemX[i] + 60,
								140 + i * 30, Graphics.TOP | Graphics.LEFT);
					} else {
						g.drawString(trackData[selectedIndex][i],
								itemX[i] + 60, 140 + i * 30, Graphics.TOP | Graphics.LEFT);
					}
				} else {
					// 当前声望/所需声望
					g.setColor(0xffa800);
					// Current reputation in orange, then "/threshold" offset by 11 px per digit of
					// the score.
					g.drawString(String.valueOf(score), itemX[i] + 60, 140 + i
							* 30, Graphics.TOP | Graphics.LEFT);
					g.setColor(0xffffff);
					g.drawString(
							new StringBuffer().append("/")
									.append(String.valueOf(scoreThresholds[selectedIndex]))
									.toString(),
							itemX[i] + 60 + String.valueOf(score).length() * 11,
							140 + i * 30, Graphics.TOP | Graphics.LEFT);
				}
				g.drawString(raceInfoLabels[i], itemX[i], 140 + i * 30,
						Graphics.TOP | Graphics.HCENTER);
			}
			break;
		}

		drawStripes(g);
		drawTitle(g, titleText);
		// 绘制赛道图片
 		drawTrackPreview(g);
		// 绘制箭头
		drawArrows(g);
	}
	
	//绘制比赛结果
	private void drawRaceResult(Graphics g){
		// Rows differ by mode: place and time in training, plus reputation gained and total in
		// professional mode, time only for a network race.
		drawBackdrop(g);
		drawSoftKeys(g, rightSoftText, leftSoftText);
		g.setFont(smallFont);
		switch (gameMode) {
		case 0:
			g.setColor(0xffffff);
			for (int i = 0; i < 2; i++) {
				if (i == 0) {
					g.drawString(String.valueOf(placeRank), itemX[i] + 70, 120
							+ i * 60, Graphics.TOP | Graphics.LEFT);
				}
				else {
					g.drawString(timeText, itemX[i] + 70, 120 + i * 60,
							Graphics.TOP | Graphics.LEFT);
				}
				g.drawString(resultLabels[i], itemX[i], 120 + i * 60,
						Graphics.TOP | Graphics.HCENTER);
			}
			break;
		case 1:
			for (int i = 0; i < 5; i++) {
				if (i < 3) {
					g.setColor(0xffffff);
					if (i == 0) {
						g.drawString(String.valueOf(placeRank), itemX[i] + 70,
								80 + i * 40, Graphics.TOP | Graphics.LEFT);
					}
					if (i == 1) {
						g.drawString(timeText, itemX[i] + 70, 80 + i * 40,
								Graphics.TOP | Graphics.LEFT);
					}
					if (i == 2) {
						g.drawString(String.valueOf(scoreGain), itemX[i] + 70,
								80 + i * 40, Graphics.TOP | Graphics.LEFT);
					}
				} else {
					g.setColor(0xffa800);

					if (i == 3) {
						g.drawString(String.valueOf(score), itemX[i] + 70,
								80 + i * 40, Graphics.TOP | Graphics.LEFT);
					}
					// 入场动画结束后显示赛道变化
					if (i == 4 && newTrackWon) {
						if (newTrackUnlocked
								&& !hiddenTrackUnlocked)
							g.drawString("获得新赛道！", 9, 80 + i * 40,
									Graphics.TOP | Graphics.LEFT);
						if (newTrackUnlocked
								&& hiddenTrackUnlocked)
							g.drawString("获得新赛道！获得隐藏赛道！",
									9, 80 + i * 40, Graphics.TOP
											| Graphics.LEFT);
						if (hiddenTrackUnlocked
								&& !newTrackUnlocked)
							g.drawString("获得隐藏赛道！", 9, 80 + i
									* 40, Graphics.TOP | Graphics.LEFT);
						// updateScoreUnlocks has already lowered unlockedTrack, so unlockedTrack +
						// 1 is the index of the track that was closed.
						if (trackClosedNotice)
							g.drawString(
									new StringBuffer()
											.append(trackData[unlockedTrack + 1][0])
											.append("已关闭").toString(),
									9, 80 + i * 40, Graphics.TOP
											| Graphics.LEFT);
					}
				}
				if (i < 4)
					g.drawString(resultLabels[i], itemX[i], 80 + i * 40,
							Graphics.TOP | Graphics.HCENTER);
			}
			break;
		case 2:
			g.setColor(0xffffff);
			g.drawString(resultLabels[1], itemX[0], 170,
					Graphics.TOP | Graphics.HCENTER);
			g.drawString(timeText, itemX[0] + 70, 170, Graphics.TOP
					| Graphics.LEFT);
			// 上传时赛道已过期
			if (netMessage == loginMessages[11]) {
				// Shown only when the upload reply said the track had expired, found by reference
				// comparison.
				g.drawString(netMessage, itemX[0], 210, Graphics.TOP | Graphics.HCENTER);
			}
			break;
		}
		drawStripes(g);
		drawTitle(g, titleText);
	}
	
	//绘制比赛奖励
	private void drawRaceReward(Graphics g){
		// Four bonuses in rows 40 px apart from y 80, then the money total in orange.
		drawBackdrop(g);
		drawSoftKeys(g, rightSoftText, leftSoftText);
		g.setFont(smallFont);

		for (int i = 0; i < 5; i++) {
			if (i < 4) {
				g.setColor(0xffffff);

				if (i == 0) {
					g.drawString(new StringBuffer().append(
							String.valueOf(bonusFirst)).append(" 元")
							.toString(), itemX[i] + 70, 80 + i * 40,
							Graphics.TOP | Graphics.LEFT);
				}
				if (i == 1) {
					g.drawString(new StringBuffer().append(
							String.valueOf(bonusSecond)).append(" 元")
							.toString(), itemX[i] + 70, 80 + i * 40,
							Graphics.TOP | Graphics.LEFT);
				}
				if (i == 2) {
					g.drawString(new StringBuffer().append(
							String.valueOf(bonusThird)).append(" 元")
							.toString(), itemX[i] + 70, 80 + i * 40,
							Graphics.TOP | Graphics.LEFT);
				}
				if (i == 3) {
					g.drawString(new StringBuffer().append(
							String.valueOf(bonusFourth)).append(" 元")
							.toString(), itemX[i] + 70, 80 + i * 40,
							Graphics.TOP | Graphics.LEFT);
				}
			} else {
				g.setColor(0xffa800);
				g.drawString(new StringBuffer().append(
						String.valueOf(money)).append(" 元").toString(),
						itemX[i] + 70, 80 + i * 40, Graphics.TOP
								| Graphics.LEFT);
			}
			g.drawString(bonusLabels[i], itemX[i], 80 + i * 40,
					Graphics.TOP | Graphics.HCENTER);
		}

		drawStripes(g);
		drawTitle(g, titleText);

	}
	
	//注册登录选择界面
	private void drawRegisterLogin(Graphics g){
		// Two rows from menuY with the selector wheel.
		drawBackdrop(g);
		drawSoftKeys(g, rightSoftText, leftSoftText);
		g.setFont(smallFont);
		for (int i = 0; i < 2; i++) {
			g.setColor(0xffffff);
			g.drawString(loginMenuItems[i], itemX[i], menuY + 30*i, Graphics.TOP | Graphics.HCENTER);
		}
		
		drawStripes(g);
		drawTitle(g, titleText);
		drawSelector(g);

	}
	
	//用户名密码输入界面
	private void drawNameEntry(Graphics g){
		// Draws both fields, the hints and the cursor arrows.
		drawBackdrop(g);
		drawSoftKeys(g, rightSoftText, leftSoftText);
		g.setFont(smallFont);
		g.setColor(0xffffff);
		g.drawString("帐 号：", 15, 110, Graphics.TOP | Graphics.LEFT);
		g.drawString("密 码：", 15, 110 + 40, Graphics.TOP | Graphics.LEFT);
		// 绘制输入的字符
		for (int i = 0; i < nameChars.length; i++) {
			for (int j = 0; j < nameChars[i].length; j++) {
				// Characters sit 18 px apart from x 90 and the two fields 40 px apart from y 110.
				g.drawChar(nameChars[i][j], 90 + j * 18,
						(110 + i * 40), Graphics.TOP | Graphics.HCENTER);
			}
		}

		// 操作提示
		g.drawString("中心键切换帐号", screenWidth/2, 255, Graphics.HCENTER
				| Graphics.BOTTOM);
		g.drawString("密码输入", screenWidth/2, 285, Graphics.HCENTER
				| Graphics.BOTTOM);

		drawStripes(g);
		drawTitle(g, titleText);
		// 绘制光标
		drawNameCursor(g);

	}
	
	//显示网络消息
	private void drawNetMessage(Graphics g){
		// Shows netMessage centred; the message screen has no input of its own.
		drawBackdrop(g);
		drawSoftKeys(g, rightSoftText, leftSoftText);
		g.setFont(smallFont);
		g.setColor(0xffffff);
 		g.drawString(netMessage, 120, 150, Graphics.TOP | Graphics.HCENTER);
	}
	

	//网络等待界面
	private void drawNetWait(Graphics g){
		// No soft keys are drawn while waiting.
		drawBackdrop(g);
		g.setFont(smallFont);
		g.setColor(0xffffff);
		g.drawString("请稍候", 120, 150, Graphics.TOP | Graphics.HCENTER);
		//两侧转轮
		for (int i = 0; i < 2; i++) {
			// Each clip shows one 24 px frame of the wheel strip at x 60 and x 155, chosen by
			// wheelFrame from updateNetWait.
			g.setClip(60 + 95 * i, 150, 24, 24);
			g.drawImage(wheelImage, 60 + 95 * i - wheelFrame * 24, 150,Graphics.TOP | Graphics.LEFT);
		}
		//绘制状态文本
 		drawTitle(g, statusText);
		drawStripes(g);
		
	}


	//网络赛菜单
	private void drawNetMenu(Graphics g){
		// The player's name sits above the menu.
		drawBackdrop(g);
		drawSoftKeys(g, rightSoftText, leftSoftText);
		g.setFont(smallFont);
		g.setColor(0xffffff);
		//用户名
 		g.drawString(playerName, 120,  45, Graphics.TOP | Graphics.HCENTER);
		for (int i = 0; i < networkMenuItems.length; i++) {
			g.drawString(networkMenuItems[i], itemX[i], menuY + 30*i, Graphics.TOP | Graphics.HCENTER);
		}
		drawStripes(g);
		drawSelector(g);
		drawTitle(g, titleText);
	}
	

	//排行榜菜单
	private void drawRanking(Graphics g){
		// Same layout as the network menu with the two ranking rows.
		drawBackdrop(g);
		drawSoftKeys(g, rightSoftText, leftSoftText);
		g.setFont(smallFont);
		g.setColor(0xffffff);
		//用户名
		g.drawString(playerName, 120, 45, Graphics.TOP | Graphics.HCENTER);
 		for (int i = 0; i < rankingMenuItems.length; i++) {
			g.drawString(rankingMenuItems[i], itemX[i], menuY + 30*i, Graphics.TOP | Graphics.HCENTER);
		}
		drawStripes(g);
		drawSelector(g);
		drawTitle(g, titleText);
	}
	
	//绘制排行榜列表
	private void drawRankingPage(Graphics g){
		// Column centres for rank, name and time; the player's own line sits below the separator
		// at y 260.
		final int rankLabelX = 25;
		final int userLabelX = 97;
		final int timeLabelX = 200;
		drawBackdrop(g);
		drawSoftKeys(g, rightSoftText, leftSoftText);
		//分隔线
		g.setColor(0xffb200);
		g.drawLine(0, 257, 240, 257);
		
		g.setFont(smallFont);
		g.setColor(0xffffff);
		//表头
		g.drawString("排名", rankLabelX, 80, Graphics.TOP | Graphics.HCENTER);
		g.drawString("用户名", userLabelX, 80, Graphics.TOP | Graphics.HCENTER);
		g.drawString("时间", timeLabelX, 80, Graphics.TOP | Graphics.HCENTER);
		
		//自己的成绩
		if (netResultType == 1) {
			// Type 1 replies carry the player's own rank and time; otherwise a no-result note is
			// shown.
			g.drawString(String.valueOf(netRank), rankLabelX, 260,
					Graphics.TOP | Graphics.HCENTER);
			g.drawString(playerName, userLabelX, 260, Graphics.TOP
					| Graphics.HCENTER);
			g.drawString(String.valueOf(netTimeText), timeLabelX, 260,
					Graphics.TOP | Graphics.HCENTER);
		} else {
			g.drawString("该用户无成绩", screenWidth / 2, 260,
					Graphics.TOP | Graphics.HCENTER);
		}

		// The clip covers y 110 to 260, room for five 30 px rows.
		g.setClip(0, 110, 240, 150);
		// Entries take two strings each (name, formatted time), so j steps by 2 and 15*j gives 30
		// px rows; page 1 shifts everything up 150 px, moving entry 6 (j 10) from y 260 to 110.
		for (int j = 0; j < rankEntries.length; j += 2) {
			g.drawString(String.valueOf(j / 2 + 1),
					rankLabelX, 110 + (15 * j) + rankPage
							* (-150), Graphics.TOP | Graphics.HCENTER);
			g.drawString(rankEntries[j],
					userLabelX, 110 + (15 * j) + rankPage
							* (-150), Graphics.TOP | Graphics.HCENTER);
			g.drawString(rankEntries[j + 1],
					timeLabelX, 110 + (15 * j) + rankPage
							* (-150), Graphics.TOP | Graphics.HCENTER);
		}

		drawStripes(g);
		drawTitle(g, titleText);
	}
	
	//绘制网络赛道信息
	private void drawNetResult(Graphics g){
		// Shows the downloaded track image, the player's name, the length as segment count times
		// 222 m, and a fixed three laps.
		drawBackdrop(g);
		drawSoftKeys(g, rightSoftText, leftSoftText);
		
		//赛道图片
 		g.drawImage(trackImage, 120, 100, Graphics.TOP | Graphics.HCENTER);
		g.setFont(smallFont);
		g.setColor(0xffffff);
		//玩家名字
 		g.drawString(playerName, 120,  45, Graphics.TOP | Graphics.HCENTER);
		//赛道长度
		g.drawString(new StringBuffer().append("长　度 ："+"　").append(trackLengthUnits * 222).append("米").toString(), 25,  170, Graphics.TOP | Graphics.LEFT);
		//圈数
		g.drawString("圈　数 ："+"　3", 25,  200, Graphics.TOP | Graphics.LEFT);
		// Stripes and title are drawn last, over the rest.
		drawStripes(g);
		drawTitle(g, titleText);
	}
	
	//绘制背景图片
	private void drawBackdrop(final Graphics g){
		// Background anchored at the bottom left, then the title board and the two small light
		// boards at x 5 and 192.
		g.drawImage(backgroundImage, 0, screenHeight, Graphics.BOTTOM| Graphics.LEFT);
		//标题栏
		g.drawImage(titleBoardImage, 120, 0, Graphics.TOP| Graphics.HCENTER);
		//两侧灯板
		for (int i = 0; i < 2; i++) {
			g.drawImage(smallLightBoard, 5+i*187, 1, Graphics.TOP | Graphics.LEFT);
 		}
	}

	//释放菜单图片
	private void releaseUiImages() {
		// Drops every menu image reference; loadImages creates again only the entries that are
		// null.
		backgroundImage = null;
		titleBoardImage = null;
		smallLightBoard = null;
		wheelImage = null;
		lightMenuImage = null;
		commandImage = null;
		arrowImage = null;
		for (int i = 0; i < 5; i++) {
			motorImages[i] = null;
		}
		for (int j = 0; j < 11; j++) {
			roadImages[j] = null;
		}
		hideImage = null;
		cueImage = null;
	}

	//加载菜单图片
	private void loadImages() {
		// An exception ends the pass early; entries still null are tried again on the next call.
		try {
			if (backgroundImage == null) {
				backgroundImage = Image.createImage("/background.png");
			}
			if (titleBoardImage == null) {
				titleBoardImage = Image.createImage("/title_board.png");
			}
			if (smallLightBoard == null) {
				smallLightBoard = Image.createImage("/light_board.png");
			}
			if (wheelImage == null) {
				wheelImage = Image.createImage("/wheel.png");
			}
			if (lightMenuImage == null) {
				lightMenuImage = Image.createImage("/light_menu.png");
			}
			if (commandImage == null) {
				commandImage = Image.createImage("/command.png");
			}
			if (arrowImage == null) {
				arrowImage = Image.createImage("/arrow.png");
			}

			for (int i = 0; i < 5; i++) {
				if (motorImages[i] == null) {
					motorImages[i] = Image.createImage("/motor" + i + ".png");
				}
			}
			for (int i = 0; i < 11; i++) {
				if (roadImages[i] == null) {
					roadImages[i] = Image.createImage("/road" + i + ".png");
				}
			}
			if (hideImage == null) {
				hideImage = Image.createImage("/hide.png");
			}
			if (cueImage == null) {
				cueImage = Image.createImage("/cue.png");
			}
		} catch (Exception e) {
		}

	}

	//菜单项滑入、滑出；滑出结束后发出网络请求或切换界面
	private void scrollItems(byte count, byte index, boolean enable,short startX) {

		// A neighbour of a moving item starts moving once that item passes x 168 while entering or
		// x 72 while leaving, so the items ripple outward from index.
		int barrier = enable ? (48 + 120) : (-48 + 120);

		// The leading item moves 30 px every step, even after it has settled; the clamp below
		// pulls it back.
		itemX[index] -= 30;
		for (int i = index; i > 0; i--) {
			if (itemX[i] < barrier) {
				itemX[i - 1] -= 30;
			}
		}

		// Example while entering with index 0: item 0 reaches 154 on step 5, so item 1 starts that
		// step, item 2 on step 9 and item 3 on step 13.
		for (int i = index; i < count - 1; i++) {
			if (itemX[i] < barrier) {
				itemX[i + 1] -= 30;
			}
		}
		// While entering, items stop at startX, and transitionReady becomes true once the last
		// item is at startX; the return skips all exit handling.
		if (transitionFlag) {
			for (int i = 0; i < count; i++) {
				// The ready check runs only inside this clamp, so an item must have reached startX
				// in the same step.
				if (itemX[i] <= startX) {
					itemX[i] = startX;
					//全部到位
					if (itemX[count - 1] == startX) {
						// On the result screen this also releases the track notices drawn by
						// drawRaceResult.
						transitionReady = true;
						if (screenState == screenId7) {
							newTrackWon = true;
						}
					}
				}
			}
			return;
		}
		// Ordinary menus leave when the item farthest from the selection has passed x -32.
		if (screenState != screenId5 && screenState != screenId6
				&& screenState != screenId7 && screenState != screenId8) {
			// The slide ripples outward from selectedIndex, so a selection in the upper half is
			// last to leave at the bottom item, otherwise at item 0.
			if (selectedIndex < count / 2) {
				if (itemX[count - 1] < -32) {
					if (screenState == screenId15 && rankRequestPending) {
						// The request is sent before enterScreen resets selectedIndex, which
						// sendRankRequest reads.
						sendRankRequest(savedScore);
						nextScreen = screenId12;
						rankRequestPending = false;
					} else if (screenState == screenId13 && uploadPending) {
						sendRoadRequest(selectedTrack);
						nextScreen = screenId12;
						uploadPending = false;
					}
					enterScreen(nextScreen);
				}
			} else if (itemX[0] < -32) {
				// The same pending ranking request is handled here for selections in the lower
				// half.
				if (screenState == screenId15 && rankRequestPending) {
					sendRankRequest(savedScore);
					nextScreen = screenId12;
					rankRequestPending = false;
				}
				//进入下一画面
				enterScreen(nextScreen);
			}
		} else if (itemX[0] < -150) {
			// Screens 5 to 8 wait until item 0 is past x -150; a network result with uploadPending
			// set sends the upload and goes to the wait screen instead of nextScreen.
			if (gameMode == 2 && uploadPending) {
				sendRaceUpload(playerName, playerPass,
						lastRaceTime, selectedTrack);
				statusText = "风电摩托　上传成绩中";
				nextScreen = screenId12;
				uploadPending = false;
			}
			enterScreen(nextScreen);
		}

	}

	// 随机闪烁的装饰灯
	private void drawStripes(final Graphics g) {
		// Draws on 34 of every 101 remainder values, about a third of the frames, and only then
		// advances the five-frame light animation.
		if (Math.abs((random.nextInt()) % 101) % 3 == 0) {
			for (int i = 0; i < 3; i++) {
				for (int j = 0; j < 2; j++) {
					g.setClip(9 + j * 187 + i * 12, 9, 11, 11);
					g.drawImage(lightMenuImage, 9 + j * 187 + i * 12, 9
							+ stripeFrame * 11, Graphics.TOP | Graphics.LEFT);
				}
			}
			stripeFrame++;
			if (stripeFrame > 4) {
				stripeFrame = 0;
			}
		}
		g.setClip(0, 0, screenWidth, screenHeight);
	}

	// 画滚动标题
	private void drawTitle(final Graphics g, final String message) {
		// The clip keeps the scrolling text inside the title window from x 66 to 175.
		g.setClip(66, 11, 109, 23);
		g.setFont(smallFont);
		g.setColor(0x5f2600);
		if (message != null) {
			// 绘制描边
			g.drawString(message, titleX - 1, 10, Graphics.TOP
					| Graphics.LEFT);
			g.drawString(message, titleX - 1, 12, Graphics.TOP
					| Graphics.LEFT);
			g.drawString(message, titleX - 1, 11, Graphics.TOP
					| Graphics.LEFT);
			g.drawString(message, titleX + 1, 10, Graphics.TOP
					| Graphics.LEFT);
			g.drawString(message, titleX + 1, 12, Graphics.TOP
					| Graphics.LEFT);
			g.drawString(message, titleX + 1, 11, Graphics.TOP
					| Graphics.LEFT);
			g.drawString(message, titleX, 10, Graphics.TOP | Graphics.LEFT);
			g.drawString(message, titleX, 12, Graphics.TOP | Graphics.LEFT);
			g.setColor(0xff6600);
			g.drawString(message, titleX, 11, Graphics.TOP | Graphics.LEFT);
		}
		g.setClip(0, 0, screenWidth, screenHeight);
	}
	//画选择框
	private void drawSelector(final Graphics g) {
		// The wheel sits on the row for selectedIndex, using the same 30 px spacing as the menu
		// items.
		g.setClip(menuX, menuY + selectedIndex * 30, 24, 24);
		g.drawImage(wheelImage, menuX - 24 * wheelFrame, menuY + selectedIndex * 30,
				Graphics.TOP | Graphics.LEFT);
		g.setClip(0, 0, screenWidth, screenHeight);
	}
	//选择框滑入、滑出
	private void slideMenu() {
		// From 240 the selector reaches 50 on the seventh step (30 is clamped up to 50); while
		// leaving it stops at -30, off screen.
		menuX -= 30;
		if (transitionFlag) {
			if (menuX < 50) {
				menuX = 50;
			}
		} else {
			if (menuX < -30) {
				menuX = -30;
			}
		}
		wheelFrame++;
		if (wheelFrame > 2) {
			wheelFrame = 0;
		}
	}
	//画软键
	private void drawSoftKeys(Graphics g, String rightText, String leftText) {
		// The key image is drawn at softKeyY, so the keys slide with animateItems.
		g.setFont(smallFont);
		// 右侧的确定键
		if (rightText != null) {
			g.drawImage(commandImage, 239, softKeyY[0], Graphics.TOP | Graphics.RIGHT);
			// 赛车：钱不够时置灰
			if (screenState == screenId5) {
				// In professional mode the confirm text turns grey for a locked car the player
				// cannot afford; the colour is only a hint, since the input handler checks money
				// itself.
				if (gameMode == 1) {
					if (!carLocked[selectedIndex]) {
						g.setColor(0xff6600);
					} else if (money < carStats[selectedIndex][4]) {
						g.setColor(0x767470);
					} else {
						g.setColor(0xff6600);
					}
				} else {
					g.setColor(0xff6600);
				}
			} 
			//赛道：未开启时置灰
			else if (screenState == screenId6) {
				// A locked track turns the confirm key grey.
				if (trackLocked[selectedIndex]) {
					g.setColor(0x767470);
				} else {
					g.setColor(0xff6600);
				}
			} 
			//普通菜单
			else {
				g.setColor(0xff6600);
			}
			g.drawString(rightText, 233, softKeyY[0] + 1,  Graphics.TOP | Graphics.RIGHT );
		}

 		// 左侧的返回键
		if (leftText != null) {
			g.drawImage(commandImage, 1, softKeyY[1], Graphics.TOP | Graphics.LEFT);
			g.setColor(0xff6600);
			g.drawString(leftText, 7, softKeyY[1] + 1, Graphics.TOP | Graphics.LEFT);
		}
	}
	
	//绘制赛车
	private void drawCars(Graphics g) {
 		// The clip is 84 px wide, centred on x 120, and the neighbouring car is drawn 84 px away
 		// on the side it slides in from.
 		g.setClip(120 - motorImages[3].getWidth() / 2, 65, 84, 44);
	 	switch (gameMode) {
		case 0: 
			g.drawImage(motorImages[carOrder[selectedIndex]], carX, 65,
						Graphics.TOP | Graphics.HCENTER);
			if (slideOutWanted) {
				g.drawImage(motorImages[carOrder[selectedIndex - 1]],
						carX + 84, 65, Graphics.TOP
								| Graphics.HCENTER);
			} else if (slideInWanted) {
				g.drawImage( motorImages[carOrder[selectedIndex + 1]],
						carX - 84, 65, Graphics.TOP
								| Graphics.HCENTER);
			}
			break;
		case 1: 
			g.drawImage(motorImages[selectedIndex], carX, 65,
					Graphics.TOP | Graphics.HCENTER);

			if (slideOutWanted) {
 				g.drawImage(motorImages[selectedIndex - 1],
						carX + 84, 65, Graphics.TOP
								| Graphics.HCENTER);
			} else if (slideInWanted) {
 				g.drawImage( motorImages[selectedIndex + 1],
						carX - 84, 65, Graphics.TOP
								| Graphics.HCENTER);
			}
			break;
		}
 
		g.setClip(0, 0, screenWidth, screenHeight);
	}



	//绘制赛道图片
	private void drawTrackPreview(final Graphics g) {
		// The clip is one 72 px preview wide; the neighbouring track is drawn 72 px away while
		// sliding.
		g.setClip(120 - roadImages[1].getWidth() / 2, 70, 72, 55);
		switch (gameMode) {
		case 0:
			if (!trackLocked[selectedIndex]) {
				g.drawImage(roadImages[selectedIndex], previewX, 70,
						Graphics.TOP | Graphics.HCENTER);
			}
			break;
		case 1:
			// 未开启的隐藏赛道显示问号图
			if (selectedIndex > 8) {
				// In professional mode the hidden tracks (indices 9 and 10) show hideImage while
				// locked; training draws nothing at all for a locked track.
				if (trackLocked[selectedIndex]) {
					g.drawImage(hideImage, previewX, 70, Graphics.TOP | Graphics.HCENTER);
				} else {
					g.drawImage(roadImages[selectedIndex], previewX, 70,
							Graphics.TOP | Graphics.HCENTER);
				}
			} else {
				g.drawImage(roadImages[selectedIndex], previewX, 70,
						Graphics.TOP | Graphics.HCENTER);
			}
			break;
		}

		// 滑动时的相邻赛道
		if (slideOutWanted) {
			if (selectedIndex - 1 > 8) {
				if (trackLocked[selectedIndex - 1]) {
					g.drawImage(hideImage, previewX + 72, 70,
							Graphics.TOP | Graphics.HCENTER);
				} else {
					g.drawImage(roadImages[selectedIndex - 1],
							previewX + 72, 70, Graphics.TOP
									| Graphics.HCENTER);
				}
			} else {
				g.drawImage(roadImages[selectedIndex - 1], previewX + 72,
						70, Graphics.TOP | Graphics.HCENTER);
			}
		} else if (slideInWanted) {
			if (selectedIndex + 1 > 8) {
				if (trackLocked[selectedIndex + 1]) {
					g.drawImage(hideImage, previewX - 72, 70,
							Graphics.TOP | Graphics.HCENTER);
				} else {
					g.drawImage(roadImages[selectedIndex + 1],
							previewX - 72, 70, Graphics.TOP
									| Graphics.HCENTER);
				}
			} else {
				g.drawImage(roadImages[selectedIndex + 1], previewX - 72,
						70, Graphics.TOP | Graphics.HCENTER);
			}
		}

		g.setClip(0, 0, screenWidth, screenHeight);

	}
	//绘制用户名密码光标
	private void drawNameCursor(final Graphics g) {
 		// The up arrow uses transform 3, a 180° rotation of cueImage; the left and right arrows
 		// use transforms 5 and 6, the 90° and 270° rotations, and all sit on the row of the
 		// selected field.
 		if (screenState != screenId10) {
			return;
		}
		// 上箭头
		g.drawRegion(cueImage, 0, 0, 11, 6, 3, 90 + nameCursor * 18, 105
				+ selectedIndex * 40 - cursorBob, Graphics.TOP | Graphics.HCENTER);
		// 下箭头
		g.drawImage(cueImage, 90 + nameCursor * 18, 133
				+ selectedIndex * 40 + cursorBob, Graphics.TOP | Graphics.HCENTER);
		// 左箭头
		g.drawRegion(cueImage, 0, 0, 11, 6, 5, 79, 115
				+ selectedIndex * 40, Graphics.TOP | Graphics.HCENTER);
		// 右箭头
		g.drawRegion(cueImage, 0, 0, 11, 6, 6, 228, 115
				+ selectedIndex * 40, Graphics.TOP | Graphics.HCENTER);
	}

	//绘制左右箭头
	private void drawArrows(final Graphics g) {
		// Arrow frames are 10 px wide: mode 0 draws the rotated left arrow at x 58, mode 2 the
		// right arrow at x 172, and mode 1 both.
		switch (arrowMode) {
		case 0:
 			g.setClip(58, 85, 10, 10);
			// Transform 3 rotates the right-pointing frame by 180° to point left.
			g.drawRegion(arrowImage, 10 * arrowFrame, 0, 10,
					10, 3, 58, 85, Graphics.TOP | Graphics.LEFT);
			break;
		case 1:
			for (int j = 0; j < 2; j++) {
 				g.setClip(58 + 114 * j, 85, 10, 10);
				if (j == 0) {
					g.drawRegion(arrowImage, 10 * arrowFrame, 0,
							10, 10, 3, 58, 85, Graphics.TOP | Graphics.LEFT);
				}
				if (j == 1) {
					g.drawImage(arrowImage, 58 + 114 * j - arrowFrame
											* 10, 85,
							Graphics.TOP | Graphics.LEFT);
				}
			}
			break;
		case 2:
			g.setClip(172, 85, 10, 10);
			g.drawImage(arrowImage, 172 - arrowFrame * 10, 85, Graphics.TOP
					| Graphics.LEFT);
			break;
		}
 		g.setClip(0, 0, screenWidth, screenHeight);
	}

	//软键滑入（0）、滑出（1）；滑出结束后切换界面
	private void animateItems(byte count, byte index) {

		// With count > 1 both soft keys move. Otherwise only softKeyY[count] moves; count 1 means
		// only the left-hand (back) key.
		if (count > 1) {

			// index 0 slides the keys up 10 px a step to 294, one 26 px key height above the
			// bottom: 310, 300, then 290 clamped to 294.
			switch (index) {
			case 0:
 				for (int i = 0; i < 2; i++) {
					softKeyY[i] -= 10;
					if (softKeyY[i] < 320 - 26) {
 						softKeyY[i] = 320 - 26;
					}
				}
			 	break;
			case 1:
				for (int i = 0; i < 2; i++) {
					// index 1 slides them down; screens 10, 14, 16 and 17 leave from here once the
					// keys pass 320, while the other screens leave through scrollItems.
					softKeyY[i] += 10;
					if (softKeyY[i] > 320) {
						if (screenState == screenId10) {
							//输入有效时发送注册或登录请求
							if (nameValid) {
								// Register and login send the same fields; isRegister, read inside
								// sendAccountRequest, picks the command byte.
								if (isRegister) {
									sendAccountRequest(playerName, playerPass);
 									statusText = "风电摩托　注册中";
								}
								else {
									sendAccountRequest(playerName, playerPass);
									statusText = "风电摩托　登录中";
								}
								nextScreen = screenId12;
								enterScreen(nextScreen);
							}else{
								enterScreen(nextScreen);
							}
						} else if (screenState == screenId16 || screenState == screenId17 || screenState == screenId14) {
							enterScreen(nextScreen);
						}
						// Pinned at 320 so later steps keep the keys just below the screen.
						softKeyY[i] = 320;
					}
				}
			 	break;
 			}

		} else {

			// Only softKeyY[count] moves: count 0 is the right key and count 1 the left key.
			switch (index) {
			case 0:
				softKeyY[count] -= 10;
				if (softKeyY[count] < 320 - 26) {
					softKeyY[count] = 320 - 26;
				}
			 	break;
			case 1:
				softKeyY[count] += 10;
				if (softKeyY[count] > 320) {
					// Here only the one-page ranking list leaves; the other single-key screens
					// leave through scrollItems.
					if (screenState == screenId16) {
						enterScreen(nextScreen);
					}
					softKeyY[count] = 320;
				}
			 	break;
 			}
		}
	}

	//进入画面
	private void enterScreen(short screenId) {
		// Resets every slide position to its off-screen start so the new screen slides in from the
		// right.
		nextScreen = 0;
		for (int i = 0; i < 6; i++) {
			itemX[i] = 120 + 184;
		}
 		for (int i = 0; i < 2; i++) {
			softKeyY[i] = 320;
		}
		titleX = 175;
		menuX = 240;
		// The help page keeps selectedIndex so it knows which topic to show.
		if (screenId != screenId17)
			selectedIndex = 0;
		arrowMode = 3;
		trackSelection = 0;
		transitionFlag = true;
		transitionState = 0;
		slideOutWanted = false;
		slideInWanted = false;
		carX = 36;
		previewX = 56;
		ignoreFirstInput = true;

		// screenState changes last, after all animation values are ready for the new screen.
		screenState = screenId;
	}
	
	//计算比赛结果
	private void computeRaceResult( boolean noCollision, boolean stayedOnRoad, boolean tookLead, boolean keptHighSpeed, byte place, int timeCentis) {
		// 职业赛的奖励
		if (gameMode == 1) {
			// Professional bonuses: 2000 without collisions, 2500 without leaving the road, 3000
			// for taking the lead and 3000 for keeping high speed.
			if (noCollision) {
				bonusFirst = 2000;
			} else {
				bonusFirst = 0;
			}
			if (stayedOnRoad) {
				bonusSecond = 2500;
			} else {
				bonusSecond = 0;
			}
			if (tookLead) {
				bonusThird = 3000;
			} else {
				bonusThird = 0;
			}
			if (keptHighSpeed) {
				bonusFourth = 3000;
			} else {
				bonusFourth = 0;
			}
			// 赛道奖金
			prizeMoney = Integer.parseInt(trackData[selectedTrack - 1][3]);
		}
 		// Both rank and time text are set for every mode before the mode-specific scoring below.
 		placeRank = place;
		timeText = formatTime(timeCentis);
		// Training changes neither money nor reputation and saves nothing.
		switch (gameMode) {
		// 职业赛
		case 1:
			// d = unlockedTrack + 1 - selectedTrack is how many tracks behind the newest opened
			// one this race was. 0 means the newest; a hidden track, past it, counts the same.
			if ((unlockedTrack + 1 - selectedTrack) <= 0) {
				// 最新开启的赛道
				if (placeRank <= 3) {
					// Newest track: track 1 gives its full 600 to any top-three place; otherwise
					// the value is divided by the place, e.g. track 3 (3000) in second place gains
					// 1500.
					if (selectedTrack == 1)
						scoreGain = Integer.parseInt(trackData[selectedTrack - 1][4]);
					else
						scoreGain = Integer.parseInt(trackData[selectedTrack - 1][4]) / placeRank;
					// Money gains the bonuses plus the track prize only for a top-three place.
					money = (money + bonusFirst + bonusSecond + bonusThird + bonusFourth + prizeMoney);
					score = score + scoreGain;
 				} else {
					money = (money + bonusFirst + bonusSecond + bonusThird
							+ bonusFourth);
					scoreGain = 0;
				}
 			} else if ((unlockedTrack + 1 - selectedTrack) < 4) {
				// One to three tracks behind the newest, d = unlockedTrack + 1 - selectedTrack.
				if (placeRank <= 3) {
					money = (money + bonusFirst + bonusSecond + bonusThird + bonusFourth + prizeMoney);
					// Example: unlockedTrack 3 and selectedTrack 2 give d = 2; first place on that
					// 1500-point track gains 1500 / (4 + 1) = 300.
					scoreGain = Integer.parseInt(trackData[selectedTrack - 1][4]) / ((unlockedTrack + 1 - selectedTrack) * 2 + placeRank);
					score = score + scoreGain;
				} else {
					money = (money + bonusFirst + bonusSecond + bonusThird + bonusFourth);
					scoreGain = 0;
					// 第10名以后扣声望
					if (placeRank >= 10) {
						// The minus applies before the divisions: with d = 2 and place 11 the loss
						// is -1500 / 2 / 2 = -375.
						scoreGain = -Integer.parseInt(trackData[selectedTrack - 1][4]) / (4 - (unlockedTrack + 1 - selectedTrack)) / (13 - placeRank);
 						score = score + scoreGain;
					}
				}
 			} else if ((unlockedTrack + 1 - selectedTrack) > 3) {
				// Four or more tracks behind: a podium earns money but no reputation.
				if (placeRank <= 3) {
					money = (money + bonusFirst + bonusSecond + bonusThird + bonusFourth + prizeMoney);
					scoreGain = 0;
  				} else {
					money = (money + bonusFirst + bonusSecond + bonusThird + bonusFourth);
					scoreGain = 0;
					if (placeRank >= 10) {
						// The loss is 90 % of the gap between the newest track's value and this
						// one's, divided by 13 - place: newest 7500, this track 600 and place 12
						// give -6900 * 9 / 10 = -6210.
						scoreGain = -((Integer.parseInt(trackData[unlockedTrack][4]) - Integer.parseInt(trackData[selectedTrack - 1][4])) * 9 / 10) / (13 - placeRank);
						score += scoreGain;
					}
				}
			}
			// The caps keep money and reputation within the digits the screens show.
			if (money > 9999999) {
				money = 9999999;
			}
			if (score > 999999) {
				score = 999999;
			}
			// 按声望开启或关闭赛道
 			updateScoreUnlocks();
			saveProgress(false, carLocked, trackLocked, money,boughtCount, unlockedTrack, score, carOrder, soundOn);
			break;
		// 网络赛
		case 2:
			// A network race keeps the raw centiseconds for the later upload.
			timeText = formatTime(timeCentis);
			lastRaceTime = timeCentis;
			break;
		}
 
		//显示比赛结果
		nextScreen = screenId7;
		// enterScreen clears nextScreen again, so the result screen opens with nextScreen 0.
		enterScreen(screenId7);
	}
	
	//将比赛用时格式化为00:00:00样式
	String formatTime(int timeCentis) {
		// Example: 12345 centiseconds is 2 min, 3 s and 45 cs, formatted as "02:03:45".
		int minute = timeCentis / (100 * 60);
		int second = (timeCentis % (100 * 60)) / 100;
		int centisecond = (timeCentis % (100 * 60)) % 100;
		StringBuffer sb = new StringBuffer();
		if (minute < 10) {
			sb.append(0);
		}
		sb.append(minute).append(':');
		if (second < 10) {
			sb.append(0);
		}
		sb.append(second).append(':');
		if (centisecond < 10) {
			sb.append(0);
		}
		sb.append(centisecond);
		return sb.toString();
	}

	// 按声望和名次开启、关闭赛道
	private void updateScoreUnlocks() {
		//声望达到下一赛道要求时开启
		if (selectedTrack < 9 && score >= scoreThresholds[unlockedTrack + 1] && trackLocked[unlockedTrack + 1] && unlockedTrack + 1 < 9) {
			// At most one regular track opens per race, never index 9 or higher, and not after a
			// race on selectedTrack 9 or a hidden track: with unlockedTrack 1, a score of 7000
			// reaches scoreThresholds[2] = 6750 and opens track 2.
			trackLocked[unlockedTrack + 1] = false;
			unlockedTrack++;
			newTrackUnlocked = true;
		}
		//第一名开启隐藏赛道
		if (placeRank == 1) {
			// First place on selectedTrack 5 opens hidden track 9 and first place on selectedTrack
			// 9 opens hidden track 10.
			if (selectedTrack == 5 && trackLocked[9]) {
				hiddenTrackUnlocked = true;
				trackLocked[9]= false;
			}
			if (selectedTrack == 9 && trackLocked[10]) {
				hiddenTrackUnlocked = true;
				trackLocked[10]= false;
			}
		}
		//声望低于当前赛道要求时关闭
		if (score < scoreThresholds[unlockedTrack] && !trackLocked[unlockedTrack]) {
			// Falling below the newest track's threshold closes that track: unlockedTrack 1 with a
			// score dropping from 2100 to 1900 (threshold 2000) locks track 1 and sets
			// unlockedTrack to 0.
			trackLocked[unlockedTrack]= true;
			unlockedTrack--;
			trackClosedNotice = true;
		}
	}


	//收集输入的用户名或密码并校验长度
	private String collectName(char[][] chars, byte indexA) {
		// Characters other than '_' are joined in order, so gaps are skipped; each one lowers
		// userLeft or passLeft and re-evaluates validity, and the last evaluation wins.
		StringBuffer name = new StringBuffer();
		for (int i = 0; i < chars[indexA].length; i++) {
			if (nameChars[indexA][i] != '_') {
				name.append(chars[indexA][i]);
				if (indexA == 0)
					userLeft--;
				else
					passLeft--;
				// During the name pass passLeft is still 8, so this branch always sets the
				// empty-field message; only the password pass, with both counters lowered, can
				// reach the other branches. Two six-character fields end with both counters at 2
				// and nameValid true.
				if (userLeft == 8 || passLeft == 8) {
					netMessage = loginMessages[1];
					nameValid = false;
				}
				else if (!(userLeft > 2 || passLeft > 2)) {
					nameValid = true;
				}
				else {
					netMessage = loginMessages[2];
					nameValid = false;
				}
			} else {
				if (userLeft == 8 || passLeft == 8) {
					netMessage = loginMessages[1];
					nameValid = false;
				}
			}
		}
		return name.toString();
	}

	// 发送注册或登录请求
	private void sendAccountRequest(String nameParam, String passParam) {
		// Register and login share one layout; only the command byte differs.
		if (isRegister) {
			netRequestType = NET_REGISTER;
		} else {
			netRequestType = NET_LOGIN;
		}
		ByteArrayOutputStream baos = null;
		DataOutputStream dos = null;
		try {
			baos = new ByteArrayOutputStream();
			dos = new DataOutputStream(baos);
			// Header: short 1, the command byte, then an int body length written as 0 and filled
			// in later, seven bytes in all.
			dos.writeShort(1);
			// 指令
			dos.writeByte(netRequestType);
			// 包长
			dos.writeInt(0);
			// 用户名
			dos.writeUTF(nameParam);
			// 密码
			dos.writeUTF(passParam);
			dos.flush();
			// The body length is filled in at offset 3 as total minus the 7-byte header: "abcdef"
			// and "123456" each take 2 + 6 bytes as UTF, so the total is 23 and the length 16.
			byte[] _data = baos.toByteArray();
			// 回填包长
			writeBigEndianInt(( _data.length - 7), _data, 3);
			//向服务器写数据
			connection.submit(_data);
			// submit stores the bytes and send starts the request; updateNetWait later polls the
			// connection state for the reply.
			connection.send();

		} catch (Exception exception) {

		} finally {
			try {
				if (dos != null) {
					dos.close();
				}
			} catch (IOException ioException) {

			}
		}
	}

	/**
	 * Writes big-endian, the byte order DataOutputStream uses: 16 becomes 00 00 00 10.
	 */
	private void writeBigEndianInt(int val, byte[] dst, int offset) {
		dst[offset] = (byte) ((val >> 24) & 0xff);
		dst[offset + 1] = (byte) ((val >> 16) & 0xff);
		dst[offset + 2] = (byte) ((val >> 8) & 0xff);
		dst[offset + 3] = (byte) (val & 0xff);
	}

	// 处理注册、登录返回
	private void handleLoginReply() {
		// The reply starts with a result byte: 0 success, 1 account taken or login failed, 2
		// register failed.
		byte result = 0;
		byte[] _data = connection.getResponse();
		ByteArrayInputStream bais = new ByteArrayInputStream(_data, 0,
			 _data.length);
		DataInputStream dis = new DataInputStream(bais);
		try {
			// A read failure leaves result at 0 and is handled as success.
			result = dis.readByte();
		} catch (Exception ex) {
		}
		switch (result) {
		//成功
		case 0:
			// After a successful register or login, needsLogin goes false. The mode menu then goes
			// straight to the network menu instead of the register/login screen.
			needsLogin = false;
			// The success message depends on whether a register or a login was sent.
			if (isRegister) {
				netMessage = loginMessages[3];
			} else {
				netMessage = loginMessages[4];
			} 	
			try {
				savedScore = dis.readInt();
			} catch (Exception ex) {
			}
			// Success stores the typed account and the server's reputation in record 2, with
			// needsLogin now false.
			saveUserRecord(false, playerName, playerPass, needsLogin,
					savedScore);
			break;
		//已注册或登录失败
		case 1:
			// Result 1 means the name is taken when registering and a failed login otherwise.
			if (isRegister) {
				netMessage = loginMessages[5];
				break;
			}
			netMessage = loginMessages[6];
			break;
		case 2:
			if (isRegister) {
				netMessage = loginMessages[7];
			}
			break;
  		}
		// Every outcome goes to the message screen, where updateLoginWait routes onward from
		// netMessage.
		screenState = screenId11;
	}
	
	//发送赛道更新请求
	private void sendRoadRequest(short trackId) {
		
		// The body is just the two-byte track number, so the length is written directly as 2
		// instead of being filled in afterwards.
		netRequestType = NET_DOWNLOAD_ROAD;
		
		ByteArrayOutputStream baos = null;
		DataOutputStream dos = null;
		try {
			baos = new ByteArrayOutputStream();
			dos = new DataOutputStream(baos);
			// Same 7-byte header as the other requests.
			dos.writeShort(1);
			// 指令
			dos.writeByte(netRequestType);
			// 包长
			dos.writeInt(2);
			// 当前网络赛道编号
			dos.writeShort(trackId);
			dos.flush();
			byte[] _data = baos.toByteArray();
			//向服务器写数据	
			connection.submit(_data);
			connection.send();
		} catch (Exception exception) {
		} finally {
			try {
				if (dos != null) {
					dos.close();
				}
			} catch (IOException ioException) {

			}
		}
 	}
	
	//处理赛道更新返回
	private void handleRoadReply() {
		
		// The first reply byte decides: 0 means the track is current, 1 means new track data
		// follows.
		byte[] _data = connection.getResponse();
		switch (_data[0]) {
		//不需更新
		case 0:
			netMessage = loginMessages[8];
			break;
		//新赛道数据
		case 1:
			// The data after the first byte is an int length and that many bytes;
			// allocateForStream rejects lengths beyond what the reply holds.
			ByteArrayInputStream bais = new ByteArrayInputStream(_data, 1,
					 _data.length - 1);
			DataInputStream dis = new DataInputStream(bais);
			try {
				// responseData itself begins with its own length, which loadTrackImage and
				// readLengthPrefixed read later.
				responseData = allocateForStream(dis.readInt(), dis);
				dis.readFully(responseData);
				loadTrackImage(responseData);
				netMessage = loginMessages[9];
			} catch (Exception ex) {
				netMessage = loginMessages[13];
			} finally {
				if (dis != null) {
					try {
						dis.close();
					} catch (IOException ioException) {
					}
				}
				if (bais != null) {
					try {
						bais.close();
					} catch (IOException ioException) {
					}
				}
			}
			break;
		}
		// Both outcomes go to the message screen, which leads on to the network track info.
		screenState = screenId11;
		
	}
	
	//发送排行请求
	private void sendRankRequest(int score1) {
		// The ranking kind follows the row confirmed on the ranking menu: 0 current track, 1
		// earlier tracks.
		if (selectedIndex == 0) {
			// 当前赛道
			netRequestType = NET_RANK_CURRENT;
		} else {
			// 历史赛道
			netRequestType = NET_RANK_EARLIER;
		}
		ByteArrayOutputStream baos = null;
		DataOutputStream dos = null;
		try {
			baos = new ByteArrayOutputStream();
			dos = new DataOutputStream(baos);
			dos.writeShort(1);
			//指令
			dos.writeByte(netRequestType);
			//包长
			dos.writeInt(0);
			// The body is the stored reputation as an int.
			dos.writeInt(score1);
			dos.flush();
			byte[] _data = baos.toByteArray();
			writeBigEndianInt(( _data.length - 7), _data, 3);
			connection.submit(_data);
			connection.send();
	 	} catch (Exception exception) {
		} finally {
			try {
				if (dos != null) {
					dos.close();
				}
			} catch (IOException ioException) {

			}
		}

	}
	
	//处理排行榜返回
	private void handleRankReply() {
		// Reply layout: type byte; when the type is 1, the player's time and rank as ints; then a
		// record count byte and that many pairs of UTF name and int time.
		byte[] _data = connection.getResponse();
		ByteArrayInputStream bais = new ByteArrayInputStream(_data, 0, _data.length);
		DataInputStream dis = new DataInputStream(bais);
		try {
			netResultType = dis.readByte();
			if (netResultType == 1) {
				// 自己的时间和排名
	 			netTimeText = formatTime(dis.readInt());
				netRank = dis.readInt();
			}
			//记录总数
			byte totalRecords = dis.readByte();
			// Two strings per record, name then formatted time, which drawRankingPage reads in
			// pairs.
			rankEntries = new String[totalRecords * 2];
			//名字、时间
			for (int i = 0; i < totalRecords; i++) {		
 				rankEntries[i * 2] = dis.readUTF();
				rankEntries[i * 2 + 1] = formatTime(dis.readInt());
			}
			// The list screen opens only after the whole reply has been read.
			screenState = screenId16;

		} catch (Exception e) {

		} finally {
			if (dis != null) {
				try {
					dis.close();
				} catch (IOException e) {
				}
			}
			if (bais != null) {
				try {
					bais.close();
				} catch (IOException e) {
				}
			}
		}
	}

	
	//上传网络赛成绩
	public  void sendRaceUpload(String name, String pwd, int time,
			 short track) {
		// Body: UTF name, UTF password, int time in centiseconds, short track number.
		netRequestType = NET_UPLOAD_RESULT;
 		ByteArrayOutputStream baos = null;
		DataOutputStream dos = null;
		try {
			baos = new ByteArrayOutputStream();
			dos = new DataOutputStream(baos);
 			dos.writeShort(1);
			dos.writeByte(NET_UPLOAD_RESULT);
			dos.writeInt(0);
			dos.writeUTF(name);
			dos.writeUTF(pwd);
			dos.writeInt(time);
			dos.writeShort(track);
			dos.flush();
			byte[] _data = baos.toByteArray();
			writeBigEndianInt((_data.length-7), _data, 3);
			connection.submit(_data);
			connection.send();

		} catch (Exception exception) {

		} finally {
			try {
				if (dos != null) {
					dos.close();
				}
			} catch (IOException ioException) {

			}
		}
	}
	//处理上传返回
	public void handleNetStatus() {
		// Reply byte 0 means the track has expired: the result screen shows the notice again; 1
		// means success and goes to the message screen.
		byte[] _results = connection.getResponse();
		try {
			switch (_results[0]) {
			case 0:
				netMessage = loginMessages[11];
				screenState = screenId7;
				break;
			case 1:
				netMessage = loginMessages[10];
				screenState = screenId11;
				break;
			}
		} catch (Exception e) {

		}

	}

	//打开存档，不存在时新建
	private void openRecordStore() {
		// Opening without create throws when the store is missing; the catch then creates it.
		try {
			recordStore = RecordStore.openRecordStore(recordStoreName, false);
		} catch (Exception e) {
			try {
				// A new store numbers records from 1, so adding progress first and the account
				// second gives them IDs 1 and 2, which every setRecord and getRecord call here
				// uses.
				recordStore = RecordStore.openRecordStore(recordStoreName,
						true);
				// 记录1：游戏进度
				saveProgress(true, carLocked, trackLocked, money,
						boughtCount, unlockedTrack, score, carOrder,
						soundOn);
				// 记录2：用户信息
				saveUserRecord(true, playerName, playerPass, needsLogin,
						savedScore);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	//保存进度信息
	private  void saveProgress(boolean firstSave, boolean[] pCarLocked,
			boolean[] pTrackLocked, int pMoney, byte pBoughtCount,
			byte pUnlockedTrack, int pScore, byte[] pCarOrder,
			boolean pSoundOn) {
		
		// Record 1 layout: 5 car-locked flags, 11 track-locked flags, int money, byte boughtCount,
		// byte unlockedTrack, int score, the 5 carOrder bytes and the sound flag, 32 bytes in all.
		ByteArrayOutputStream baos = null;
		DataOutputStream dos = null;
		try {
			baos = new ByteArrayOutputStream();
			dos = new DataOutputStream(baos);
			// 赛车状态
			for (int i = 0; i < 5; i++) {
				dos.writeBoolean(pCarLocked[i]);
			}

			// 赛道状态
			for (int j = 0; j < 11; j++) {
				dos.writeBoolean(pTrackLocked[j]);
			}

			dos.writeInt(pMoney);
			// 已购买车辆数
			dos.writeByte(pBoughtCount);
			// 已开启赛道数
			dos.writeByte(pUnlockedTrack);
			// 声望
			dos.writeInt(pScore);
			// 已购车辆编号
			dos.write(pCarOrder);

			// 声音开关
			dos.writeBoolean(pSoundOn);

			byte[] _data = baos.toByteArray();

			// firstSave adds the record; later saves overwrite record 1 in place.
			if (firstSave) {
				recordStore.addRecord(_data, 0, _data.length);
			} else {
				recordStore.setRecord(1, _data, 0, _data.length);
			}
		} catch (Exception e) {
 			e.printStackTrace();
		} finally {
			try {
				if (baos != null)
					baos.close();
			} catch (Exception ex) {
			 
			}
			try {
				if (dos != null)
					dos.close();
			} catch (Exception ex) {
 				
			}
		}
	}

	//读取进度信息
	private void loadCarRecords() {
		// Reads record 1 in exactly the order saveProgress writes it.
		byte[] rawData = null;
		try {
			rawData = recordStore.getRecord(1);
		} catch (Exception e) {
			e.printStackTrace();
		}

		ByteArrayInputStream bais = new ByteArrayInputStream(rawData);
		DataInputStream dis = new DataInputStream(bais);
		try {
			// 赛车状态
			for (int i = 0; i < 5; i++) {
				carLocked[i] = dis.readBoolean();
			}

			// 赛道状态
			for (int j = 0; j < 11; j++) {
				trackLocked[j] = dis.readBoolean();
			}

			money = dis.readInt();
			// 已购买车辆数
			boughtCount = dis.readByte();
			// 已开启赛道数
			unlockedTrack = dis.readByte();
			// 声望
			score = dis.readInt();
			// 已购车辆编号
			for (int i = 0; i < 5; i++) {
				// Five bytes, matching dos.write of the five-element carOrder array.
				carOrder[i] = dis.readByte();
			}
			// 声音开关
			soundOn = dis.readBoolean();

		} catch (IOException e) {
 		} finally {
			try {
				if (bais != null)
					bais.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			try {
				if (dis != null)
					dis.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	//保存用户信息
	private  void saveUserRecord(boolean firstSave, String pName, String pPassword,
			boolean pNeedsLogin, int pScore) {
		
		// Called both to create record 2 and to overwrite it after a successful register or login.
		ByteArrayOutputStream baos = null;
		DataOutputStream dos = null;
		try {
			baos = new ByteArrayOutputStream();
			dos = new DataOutputStream(baos);
 			// Layout of record 2: UTF name, UTF password, boolean needsLogin, int score.
 			// loadUserRecord reads it in this order.
 			dos.writeUTF(pName);
			dos.writeUTF(pPassword);
			dos.writeBoolean(pNeedsLogin);
			dos.writeInt(pScore);
			byte[] _data = baos.toByteArray();

			// firstSave adds the record; later saves overwrite record 2.
			if (firstSave) {
				recordStore.addRecord(_data, 0, _data.length);
			} else {
				recordStore.setRecord(2, _data, 0, _data.length);
			}
		} catch (Exception e) {
	 		e.printStackTrace();
		} finally {
			try {
				if (baos != null)
					baos.close();
			} catch (Exception ex) {
			 
			}
			try {
				if (dos != null)
					dos.close();
			} catch (Exception ex) {
 				
			}
		}
	}
	
	//读取用户信息
	private void loadUserRecord() {
		// Reads record 2 in the order saveUserRecord writes it; a read failure keeps whatever
		// values were read before it.
		byte[] rawData = null;
		try {
			rawData = recordStore.getRecord(2);
		} catch (Exception e) {
			e.printStackTrace();
		}

		ByteArrayInputStream bais = new ByteArrayInputStream(rawData);
		DataInputStream dis = new DataInputStream(bais);
		try {

			playerName = dis.readUTF();
			playerPass = dis.readUTF();
			needsLogin = dis.readBoolean();
			savedScore = dis.readInt();

		} catch (IOException e) {
			
		} finally {
			try {
				if (bais != null)
					bais.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			try {
				if (dis != null)
					dis.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
	
	//从赛道数据中读取赛道图片
	private  void loadTrackImage(byte[] file) throws Exception {
		// Track data layout: int body length, short track number, 3 skipped bytes, a byte segment
		// count, two bytes per segment, then the image; the 6 subtracted below is the short, the 3
		// bytes and the count byte.
		ByteArrayInputStream bais = new ByteArrayInputStream(file);
		DataInputStream dis = new DataInputStream(bais);
		try {
			//数据长度
			netBodyLength= dis.readInt();
			//赛道编号
			selectedTrack  = dis.readShort();
			//跳过3字节
 			dis.skip(3L);
			//路段数
			trackLengthUnits = dis.readByte() ;
			// Prints the segment count to the console.
			System.out.println("roadLength ="+trackLengthUnits);
			
			//跳过路段数据
 			dis.skip(trackLengthUnits*2);
 
			//剩余为图片数据
			imageBytes = allocateForStream(netBodyLength-6-trackLengthUnits*2, dis);
			// Example: a body length of 1046 with 20 segments leaves 1046 - 6 - 40 = 1000 image
			// bytes.
			dis.readFully(imageBytes);
			
			// Any failure in parsing or image creation is rethrown, and handleRoadReply turns it
			// into the update-failed message.
			trackImage = Image.createImage(imageBytes, 0, imageBytes.length);
 		} catch (Exception e) {
			e.printStackTrace();
 			throw new Exception("create Image Err");
		} finally {
			try {
				if (bais != null)
					bais.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			try {
				if (dis != null)
					dis.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
	
	//按长度分配数组，长度须在流剩余数据范围内
	private static byte[] allocateForStream(int len, DataInputStream dis) throws IOException {
		// available() on the byte-array stream is the number of unread bytes: with 100 left, a
		// length of 150 or -1 throws instead of allocating.
		if (len < 0 || len > dis.available()) {
			throw new IOException("invalid length: " + len);
		}
		return new byte[len];
	}

	//读取带长度前缀的数据
	private byte[] readLengthPrefixed(byte[] buff) {
		// Returns the bytes after a leading int length, or null if the length is out of range or
		// the buffer is too short.
		byte[] buffer = buff;
		byte[] data = null;
		ByteArrayInputStream bais = new ByteArrayInputStream(buffer);
		DataInputStream dis = new DataInputStream(bais);
		try {
			// The same length check as the network readers guards the allocation.
			int len = dis.readInt();
			data = allocateForStream(len, dis);
			dis.readFully(data);

		} catch (IOException e) {
 		} finally {
			try {
				if (bais != null)
					bais.close();
			} catch (Exception ex) {
			}
			try {
				if (dis != null)
					dis.close();
			} catch (Exception ex) {
			}
		}
		return data;
	}
	
	
	/**
	 * Drawn after drawState, so only the loading, setup and race states produce output here.
	 */
	private void drawCurrent(Graphics g) {
		if (screenState == STATE_LOADING) {
			drawLoading(g);
		} else if (screenState == STATE_ROAD_LOAD) {
			drawLoadingProgress(g);
		} else if (screenState == STATE_RACE) {
			drawRaceScreen(g);
		}
	}
	
	/**
	 * 绘制FPS
	 * @param g
	 */
	private final void drawFps(Graphics g) {
		// Drawn over everything else in red at the bottom centre when showFps is set.
		if (showFps) {
			g.setColor(0xff0000);
			g.drawString(String.valueOf(this.fps), 120, 320, Graphics.BOTTOM
					| Graphics.HCENTER);
		}
	}

	protected final void paint(Graphics g) {
		// Counts paints and refreshes fps about once a second.
		fpsElapsed = System.currentTimeMillis() - fpsStart;
		frameCounter++;
		if (fpsElapsed > 1000L) {
			fpsStart = System.currentTimeMillis();
			fps = frameCounter;
			frameCounter = 0;
		}

		// Resets the clip first, since several draw methods leave a narrower clip behind.
		g.setClip(0, 0, screenWidth, screenHeight);
		
		//绘制画面
		drawState(g);
		//绘制fps
		drawFps(g);
		drawOverlay(g);
		drawAfter(g);

	}
		
	//预留的覆盖层绘制（空）
	private void drawOverlay(Graphics g) {
	}

	//预留的后置绘制（空）
	private void drawAfter(Graphics g) {
	}

	//启动主循环线程
	private void startTimer() {
		// fpsStart is set before the thread starts so the first fps window has a valid start.
		fpsStart = System.currentTimeMillis();
		new Thread(this).start();
	}

	/**
	 * destroyApp(true) runs the MIDlet's cleanup, then notifyDestroyed tells the platform the
	 * MIDlet has ended.
	 */
	private final void exitApp() {
		midlet.destroyApp(true);
		midlet.notifyDestroyed();
	}

	/**
	 * 键码转换为按键位
	 * @param keyCode
	 * @return
	 */
	private final int keyCodeToBits(int keyCode) {

		// Fixed codes are checked first; the rest go through getGameAction, which maps device key
		// codes to MIDP game actions.
		switch (keyCode) {

		case keySoftLeftCode:
			return keySoftLeft;

		case keySoftRightCode:
		// -11 is also taken as the right soft key.
		case -11:
			return keySoftRight;
		case '0':
			return key0;
		case '1':
			return key1;
		case '2':
			return key2;
		case '3':
			return key3;
		case '4':
			return key4;
		case '5':
			return key5;
		case '6':
			return key6;
		case '7':
			return key7;
		case '8':
			return key8;
		case '9':
			return key9;
		case '#':
			return KEY_POUND;
		case '*':
			return KEY_STAR;
		}

		// getGameAction is asked again for each direction in turn; the first match wins.
		if (getGameAction(keyCode) == LEFT)
			return keyLeft;
		if (getGameAction(keyCode) == RIGHT)
			return keyRight;
		if (getGameAction(keyCode) == UP)
			return keyUp;
		if (getGameAction(keyCode) == DOWN)
			return keyDown;
		// Code -10 is excluded from FIRE even when the device maps it there.
		if (getGameAction(keyCode) == FIRE && keyCode != -10) {
			return keyFire;
		}
		// Negative, so keyPressed and keyReleased ignore keys with no bit.
		return -1000;
	}
	/**
	 * 触摸按下，转换为按键
	 * @param px
	 * @param py
	 */
	protected void pointerPressed(int px, int py) {
		// The press position is kept for pointerDragged's centre-line test.
		this.pointerX = px;
		this.pointerY = py;
		//欢迎界面
		if (screenState == 0) {
			// Before step 55 a touch jumps the splash to step 55; after that a touch opens the
			// main menu as a key would.
			if (px >= 0 && px <= 240 && py >= 0 && py <= 320) {
				if (splashTicks < 55) {
					splashTicks = 55;
				} else {
					Player.getInstance().preloadTrack(1);
					loadCarRecords();
					screenState = screenId1;
				}
			}
		} else {
			// Menu rows are 30 px tall starting 5 px below menuY: on the main menu (menuY 110) a
			// touch at y 160 falls in 145 to 175, row 1.
			if (screenState == screenId1 || screenState == screenId2) {
				if (px >= 70 && px <= 160) {
					if (py > menuY + 5 && py < menuY + 35) {
						// The row becomes the selection only once every item has settled at x 120;
						// the right soft key then confirms it.
						if (itemX[0] == 120 && itemX[1] == 120 && itemX[2] == 120 && itemX[3] == 120) {
							selectedIndex = 0;
						}
						keyPressed(keySoftRightCode);
					} else if (py > menuY + 35 && py < menuY + 65) {
						if (itemX[0] == 120 && itemX[1] == 120 && itemX[2] == 120 && itemX[3] == 120) {
							selectedIndex = 1;
						}
						keyPressed(keySoftRightCode);
					} else if (py > menuY + 65 && py < menuY + 95) {
						if (itemX[0] == 120 && itemX[1] == 120 && itemX[2] == 120 && itemX[3] == 120) {
							selectedIndex = 2;
						}
						keyPressed(keySoftRightCode);
					} else if (py > menuY + 95 && py < menuY + 125) {
						if (itemX[0] == 120 && itemX[1] == 120 && itemX[2] == 120 && itemX[3] == 120) {
							selectedIndex = 3;
						}
						keyPressed(keySoftRightCode);
					}
				}
			} else if (screenState == screenId3 || screenState == screenId13) {
				if (px >= 70 && px <= 160) {
					if (py > menuY + 5 && py < menuY + 35) {
						if (itemX[0] == 120 && itemX[1] == 120 && itemX[2] == 120) {
							selectedIndex = 0;
						}
						keyPressed(keySoftRightCode);
					} else if (py > menuY + 35 && py < menuY + 65) {
						if (itemX[0] == 120 && itemX[1] == 120 && itemX[2] == 120) {
							selectedIndex = 1;
						}
						keyPressed(keySoftRightCode);
					} else if (py > menuY + 65 && py < menuY + 95) {
						if (itemX[0] == 120 && itemX[1] == 120 && itemX[2] == 120) {
							selectedIndex = 2;
						}
						keyPressed(keySoftRightCode);
					}
				}
			} else if (screenState == screenId9 || screenState == screenId15) {
				if (px >= 70 && px <= 160) {
					if (py > menuY + 5 && py < menuY + 35) {
						if (itemX[0] == 120 && itemX[1] == 120) {
							selectedIndex = 0;
						}
						keyPressed(keySoftRightCode);
					} else if (py > menuY + 35 && py < menuY + 65) {
						if (itemX[0] == 120 && itemX[1] == 120) {
							selectedIndex = 1;
						}
						keyPressed(keySoftRightCode);
					}
				}
			} else if (screenState == screenId4) {
				if ((px >= 70) && (px <= 160) && (py > (menuY + 5))
						&& (py < (menuY + 35))) {
					keyPressed(keySoftRightCode);
				}
			} else if ((screenState == screenId5) || (screenState == screenId6)) {
				// 右箭头
				if ((px >= 157) && (px <= 157 + 30) && (py >= 80)
						&& (py <= 80 + 30)) {
					// The car and track screens map touches on their two arrows to the right and
					// left keys.
					keyPressed(keyRightCode);
				}
				// 左箭头
				if ((px >= 46) && (px <= 46 + 30) && (py >= 80)
						&& (py <= 80 + 30)) {
					keyPressed(keyLeftCode);
				}

			} else if (screenState == screenId10) {
				// 点击帐号、密码标签切换输入项
				if ((px >= 15) && (px <= 15 + 50)) {
					// Touching a field label switches to that field at the first position.
					if ((py >= 110) && (py <= 110 + 35)) {
						nameCursor = 0;
						selectedIndex = 0;
					}
					if ((py >= 110 + 40) && (py <= 110 + 35 + 40)) {
						nameCursor = 0;
						selectedIndex = 1;
					}
				}
				// 上下箭头
				if ((px > 82 + nameCursor * 18)
						&& (px < 93 + nameCursor * 18)) {
					// The arrow hit rows step 42 px per field while the arrows are drawn 40 px
					// apart.
					if ((py > 105 + selectedIndex * 42)
							&& (py < 115 + selectedIndex * 42)) {
						keyPressed(keyUpCode);
					}
					if ((py > 135 + selectedIndex * 42)
							&& (py < 148 + selectedIndex * 42)) {
						keyPressed(keyDownCode);
					}
				}
				// 左右箭头
				if ((py >= 120 + selectedIndex * 42)
						&& (py <= 130 + selectedIndex * 42)) {
					// Left and right arrows sit either side of the character row.
					if ((px > 70) && (px < 79)) {
						keyPressed(keyLeftCode);
					}
					if ((px > 217) && (px < 230)) {
						keyPressed(keyRightCode);
					}
				}
			} else if (screenState == STATE_RACE) {
				// Pause-menu rows are picked by y ranges inside the panel, then confirmed with the
				// right soft key.
				if (subState == 1) {
					if (pauseSelection == PAUSE_MAIN) {
						if (px >= 83 && px <= 169) {
							if (py >= 85 && py < 113) {
								menuIndex = 0;
								keyPressed(keySoftRightCode);
							}
	 						if (py > 117 && py < 140) {
								menuIndex = 1;
								keyPressed(keySoftRightCode);
							}
							if (py > 141 && py < 161) {
								menuIndex = 2;
								keyPressed(keySoftRightCode);
							}
							if (py > 167 && py < 192) {
								menuIndex = 3;
								keyPressed(keySoftRightCode);
							}
							if (py > 192 && py < 214) {
								menuIndex = 4;
								keyPressed(keySoftRightCode);
							}
							if (py > 218 && py < 241) {
								menuIndex = 5;
								keyPressed(keySoftRightCode);
							}
						}
					} else if (pauseSelection == PAUSE_RESTART
							|| pauseSelection == PAUSE_MENU
							|| pauseSelection == PAUSE_QUIT) {
						// The confirmation dialogs accept a touch on their centre band as confirm.
						if (px >= 40 && px <= 193 && py >= 150 && py <= 183) {
							keyPressed(keySoftRightCode);
						}
					} else if (pauseSelection == PAUSE_HELP) {
						// 帮助页不响应触摸
					}
				} else if (subState == 2) {
					// 加速器栏
					if (px >= 8 && px <= 101
							&& py >= 286 && py <= 320) {
						// While racing, the boost bar acts as the up key, the bottom-right corner
						// as the pause key, and the left and right halves below the top bar as
						// steering keys.
						keyPressed(keyUpCode);
					}
					// 右下角菜单
					if (px >= 210 && px <= 240
							&& py >= 300 && py <= 320) {
						keyPressed(keySoftRightCode);
					}
					// 左半屏、右半屏
					if (px >= 0 && px < 120 && py >= 50
							&& py < 286) {
						// Steering presses stay held until pointerReleased clears the masks; a
						// touch exactly at x 120 presses neither side.
						keyPressed(keyLeftCode);
					}
					if (px > 120 && px <= 240 && py >= 50
							&& py < 286) {
						keyPressed(keyRightCode);
					}
				}
			}
			// 底部软键区域
			if (subState != 2) {
				// Bottom corners act as soft keys everywhere except while racing, where the race
				// areas above take over.
				if ((px >= 0) && (px <= 55) && (py >= 293)
						&& (py <= 320)) {
					keyPressed(keySoftLeftCode);
				}
				if ((px >= 185) && (px <= 240) && (py >= 293)
						&& (py <= 320)) {
					keyPressed(keySoftRightCode);
				}
			}
		}
	}

	/**
	 * 比赛中松开时清空按键
	 * @param px
	 * @param py
	 */
	protected final void pointerReleased(int px, int py) {
		// Lifting a finger while racing clears all key state, ending any touch steering or boost
		// press at once.
		if ((screenState == STATE_RACE)
				&& (subState == 2)) {
			this.releasedKeys = 0;
			this.pressedKeys = 0;
			this.heldKeys = 0;
		}
	}

	/**
	 * 拖动越过屏幕中线时切换左右
	 * @param px
	 * @param py
	 */
	protected final void pointerDragged(int px, int py) {
		// 触摸向右移动
		if ((this.pointerX < 240 / 2) && (px > 240 / 2)) {
			// pointerX changes only when the centre line is crossed, so each crossing swaps
			// direction once: a press at x 60 dragged to 130 releases left and presses right.
			keyReleased(keyLeftCode);
			keyPressed(keyRightCode);
			this.pointerX = px;
		}
		// 触摸向左移动
		if ((this.pointerX > 240 / 2) && (px < 240 / 2)) {
			keyReleased(keyRightCode);
			keyPressed(keyLeftCode);
			this.pointerX = px;
		}
	}

	/**
	 * 键盘按下
	 */
	protected final synchronized void keyPressed(int keyCode) {
		// synchronized on this canvas together with the consume methods, so the event thread and
		// the loop thread never interleave their updates to the masks.
		int bit = keyCodeToBits(keyCode);
		if (bit < 0) {
			return;
		}
		this.heldKeys |= bit;
		// A new press cancels a release recorded earlier in the same step, so the key stays held.
		this.releasedKeys &= (bit ^ 0xFFFFFFFF);
		this.pressedKeys |= bit;
	}

	/**
	 * 键盘释放
	 */
	protected final synchronized void keyReleased(int keyCode) {
		// The held bit stays until consumeHeldKeys runs, so even a short tap is reported once.
		int bit = keyCodeToBits(keyCode);
		if (bit < 0) {
			return;
		}
		// Only marks the key; consumeHeldKeys clears the held bit on its next call.
		this.releasedKeys |= bit;
	}

	protected final synchronized int consumeHeldKeys() {
		int current = this.heldKeys;
		// Keys released since the last call are cleared, but the value from before the
		// clear is returned, so a tap shorter than one frame is still seen once. Example: held
		// 0b0101 with 0b0100 released returns 0b0101 and leaves 0b0001 held.
		this.heldKeys = current & (this.releasedKeys ^ 0xFFFFFFFF);
		this.releasedKeys = 0;
		return current;
	}

	/**
	 * Each press is reported once and then cleared, so a screen reading it once per step sees
	 * every press exactly once.
	 */
	protected final synchronized int consumePressed() {
		int current = this.pressedKeys;
		this.pressedKeys = 0;
		return current;
	}

	/**
	 * 按键位转换为动作位：1 左(4)，2 右(6)，4 上(2)，8 下(8)，16 中(5)，
	 * 32 右软键，64 左软键
	 * 
	 * @param coding
	 * @return
	 */
	protected final int mapKeysToActions(int coding) {
		// Each action bit is set once even when both of its keys are held: keyLeft with key6 gives
		// 1 + 2 = 3.
		int action = 0;

		if (((coding & keyLeft) != 0) || ((coding & key4) != 0))
			action += 1;
		if (((coding & keyRight) != 0) || ((coding & key6) != 0))
			action += 2;
		if (((coding & keyUp) != 0) || ((coding & key2) != 0))
			action += 4;
		if (((coding & keyDown) != 0) || ((coding & key8) != 0))
			action += 8;
		if (((coding & keyFire) != 0) || ((coding & key5) != 0))
			action += 16;
		 
		// 软键
		if ((coding & keySoftLeft) != 0) {
			action += 64;
		}
		if ((coding & keySoftRight) != 0) {
			action += 32;
		}
		return action;
	}
	
	/**隐藏显示通知*/
	protected void hideNotify() {
		// Leaving the screen pauses a running race with the player stopped; elsewhere it stops the
		// player only when track 1 is loaded.
		wasHidden = true;
		// 比赛界面
		if (screenState == STATE_RACE) {
			// 非暂停、非完成时自动暂停
			if ((subState != 1)
					&& (subState != 4)) {
				pauseRace(true);
			}
		} else {
			// 停止音乐
			if (Player.getInstance().loadedTrack == 1) {
				Player.getInstance().stopPlayer();
			}
		}
	}
	
	/**
	 * Only after a hide, and only when track 1 is the loaded track, it is preloaded again.
	 */
	protected void showNotify() {
		if (wasHidden) {
			// 恢复音乐
			if (Player.getInstance().loadedTrack == 1) {
				Player.getInstance().preloadTrack(1);
			}
			wasHidden = false;
		}
	}
}
