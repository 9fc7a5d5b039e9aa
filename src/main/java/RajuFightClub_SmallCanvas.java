/*
 * Runs the whole game on one full-screen canvas. start loads settings, score records, sounds and
 * images, then a thread calls gameLoop every 50 ms and flushes the off-screen buffer. gameLoop
 * switches on the static gameState through splash, menus, text boxes, level loading, opening
 * curtain, play and name entry; each branch draws into the shared Graphics g and sets the next
 * state. During play g is translated to scroll the world, and most screen-space screens first undo
 * that translation. Input is polled with getKeyStates each frame, while keyPressed raises soft-key
 * and pause flags and keyReleased feeds name entry; settings persist in record store "JDB" and
 * five high-score records in "JScoresDB".
 */
import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStore;

/**
 * Extends GameCanvas without key-event suppression and is the Runnable handed to the thread made
 * in start. Nearly all state lives in fields driven by gameState, and the shared static Graphics g
 * carries a translation that persists from frame to frame.
 */
class RajuFightClub_SmallCanvas extends GameCanvas implements Runnable
{
    /**
     * World width in pixels, used to clamp horizontal scrolling and to place level-end triggers.
     * It starts at the screen width, and loadBackLayer overwrites it with 2880 for levels 1 to 3
     * and 360 for level 4, so it must be set before createLevelAssets builds the trigger
     * rectangles.
     */
    static int MAP_WIDTH = 128;    
    static int SCREEN_WIDTH = 128;
    static int SCREEN_HEIGHT = 160;
    /**
     * Screen centre, 64 by 80 for the 128 by 160 screen, since shifting right by one halves the
     * size. Both are computed once at class load, so changing SCREEN_WIDTH or SCREEN_HEIGHT later
     * does not move them.
     */
    static int MIDX = SCREEN_WIDTH >> 1;
    static int MIDY = SCREEN_HEIGHT >> 1;
    /**
     * Menu type codes. menuType holds one of them, and animateMainMenu switches on it when FIRE is
     * pressed to decide what the highlighted menuIndex means.
     */
    static final int MAIN_MENU = 0;
    static final int PAUSE_MENU = 1;
    static final int OPTIONS_MENU = 2;
    static final int SOUNDS_MENU = 3;
    static final int VIBRATION_MENU = 4;
    static final int CONFIRMATION_MENU = 5;
    static final int START_MENU = 6;
    static final int LANGUAGE_MENU = 7;
	/**
	 * Selects the text set. 0 and 1 pick the two escaped-string arrays and the literal strings in
	 * the first two branches of each language check; any other value, including the default 2,
	 * picks the English arrays ending in 2. The choice is made again at every menu switch, so a
	 * change takes effect on the next switch.
	 */
	static int language = 2; 
    /**
     * Run score. It is reset on a new game and at the end of the splash, stored in three bytes by
     * writeRMS, and compared against the stored table by updateHighScores.
     */
    static int score;
    static int barCount;
    /**
     * Current level number. Play uses 1, 3 and 4, because the level 1 trigger jumps straight to 3;
     * the value is saved in the settings record and restored by readRMS.
     */
    static int currentLevel;
    /**
     * Holds one of the *_STATE codes and selects the branch gameLoop runs each frame.
     */
    static int gameState;
    /**
     * State to return to on resume. gameLoop copies gameState into it at the end of every unpaused
     * frame, and pauseGame stores it before switching to the menu, so resumeGame brings play back
     * where it was.
     */
    private int lastGameState = -1;
    private boolean iv_isPlayerDying;
    private int iv_oldPlayerX;
    private int iv_oldPlayerY;  
    static final int SPLASH_STATE = 0;
    static final int MAINMENU_STATE = 1;
    static final int HIGHSCORES_STATE = 2;
    static final int NEWGAME_STATE = 3;
    static final int NEXTLEVEL_STATE = 4;
    static final int UI_STATE = 5;
    static final int ABOUT_STATE = 6;
    static final int HELP_STATE = 7;
    static final int OPENINGCURTAIN_STATE = 8;
    static final int GAMECOMPLETE_STATE = 9;
    static final int DIALOG_STATE = 12;
    /**
     * PLAYING_STATE is the largest state code, so the gameState >= PLAYING_STATE checks in
     * keyPressed and hideNotify only pass during active play.
     */
    static final int PLAYING_STATE = 13;  
    /**
     * Volume on the 0 to 100 scale passed to VolumeControl, set to 0, 33, 66 or 100 by the sounds
     * menu. writeRMS stores soundVolume / 33 and readRMS multiplies back by 33, so 100 is saved as
     * 3 and returns as 99; 0 makes initMedia stop every player.
     */
    static int soundVolume = 66;
    /**
     * Vibration setting, stored as the value-4 bit of the first settings byte.
     */
    private boolean vibrations = true;
    /**
     * True during the pause flow. It changes the menu header and layout, makes the options and
     * sounds menus return to the pause menu, and stops gameLoop from overwriting lastGameState.
     */
    private boolean paused = false;
    static boolean explode = false;
    static boolean exploded = false;
    /**
     * Chooses which logo image createGameAssets loads for the splash.
     */
    private boolean usePartnerLogo = true;
    /**
     * Menu navigation state: menuItems is the array being drawn, menuIndex the highlighted entry
     * in it, and menuType tells animateMainMenu how to act on it. The three are changed together
     * on every menu switch.
     */
    private int menuType;
    private int menuIndex;
    private String[] menuItems;
    /**
     * Main menu text for language 0, six entries in the same order as mmenuItems2. animateMainMenu
     * treats indices 0 to 4 as start, options, scores, help and about, and any other index as
     * exit.
     */
    private String[] mmenuItems = new String[]{
                                                            "\u958b\u59cb",
                                                            "\u9078\u64c7",
                                                            "\u5206\u6578",
                                                            "\u5e6b\u52a9",
                                                            "\u95dc\u65bc",
                                                            "\u9000\u51fa"};	
	/**
	 * Start submenu for language 0. A leading '*' hides an entry: animateMainMenu skips it when
	 * moving and drawing, and the START_MENU handler asks for confirmation before a new game only
	 * after the first entry has lost its '*'.
	 */
	private String[] ppmenuItems = new String[]{"*\u7e7c\u7e8c",
			                                    "\u65b0\u904a\u6232",
	                                            "\u56de\u4e0a\u9801"};	
	/**
	 * Options menu for language 0. The OPTIONS_MENU handler treats index 0 as sounds and every
	 * other index as going back, so the second entry also returns.
	 */
	private String[] omenuItems = new String[]{"\u8072\u97f3",
			                                   "\u632f\u52d5",		                         
			                                   "\u56de\u4e0a\u9801"};	
	/**
	 * Sound levels for language 0. Indices 0 to 3 map to volume 0, 33, 66 and 100 in the
	 * SOUNDS_MENU handler; the last entry goes back without a change.
	 */
	private String[] soundsItems = new String[]{"\u95dc",
		                                        "\u4f4e",                    
												"\u4e2d",
		                                        "\u9ad8",
		                                        "\u56de\u4e0a\u9801"};	 
	/**
	 * Vibration choices: index 0 enables vibration, index 1 disables it, and the last entry only
	 * goes back.
	 */
	private String[] vibrationItems = new String[]{"\u958b",
			                                       "\u95dc",			                         
			                                       "\u56de\u4e0a\u9801"};	
	/**
	 * Confirmation choices: index 0 declines and index 1 confirms in the CONFIRMATION_MENU
	 * handler.
	 */
	private String[] confirmationItems = new String[]{"\u5426",
			                                          "\u662f"};	
	/**
	 * Pause menu for language 0. The PAUSE_MENU handler acts on indices 0 to 2 as resume, sounds
	 * and main menu; index 3 reaches the empty default case and only resets menuIndex.
	 */
	private String[] pauseMenuItems = new String[]{"\u91cd\u65b0\u958b\u59cb",
													"\u8072\u97f3",
												    "\u632f\u52d5",
		                                            "\u4e3b\u76ee\u9304"};
	
	/**
	 * Main menu entries for language 1, indexed exactly like mmenuItems.
	 */
	private String[] mmenuItems1 = new String[]{"\u5f00\u59cb",
                                              "\u9009\u62e9",
	                                           "\u5206\u6570",
	                                           "\u5e2e\u52a9",
	                                           "\u5173\u4e8e",
	                                           "\u9000\u51fa"};	
	/**
	 * Start submenu for language 1; its first entry starts with '*' and follows the same
	 * hidden-entry rule as ppmenuItems.
	 */
	private String[] ppmenuItems1 = new String[]{"*\u7ee7\u7eed",
			                                   "\u65b0\u6e38\u620f",
	                                           "\u56de"};	
	private String[] omenuItems1 = new String[]{"\u58f0\u97f3",
			                                  "\u632f\u52a8",                         
			                                  "\u56de"};	
	private String[] soundsItems1 = new String[]{"\u5173",
		                                         "\u4f4e",                    
												 "\u4e2d",
		                                         "\u9ad8",
		                                         "\u56de"};	 
	private String[] vibrationItems1 = new String[]{"\u5f00",
			                                      "\u5173",			                         
			                                      "\u56de"};	
	private String[] confirmationItems1= new String[]{"\u5426",
			                                        "\u662f"};	
	private String[] pauseMenuItems1 = new String[]{"\u91cd\u65b0\u5f00\u59cb",
													"\u58f0\u97f3",
												     "\u632f\u52a8",
		                                            "\u4e3b\u76ee\u5f55"};
	
	/**
	 * English main menu. After a new high score is stored, updateHighScores rewrites index 2 for
	 * the current language.
	 */
	private String[] mmenuItems2 = new String[]{"START",             		                                           			                                          
                                            		"OPTIONS",
                                            		"HIGHSCORES",
	                                           			"HELP",	
                                            		"ABOUT",                                            		
                                            		"EXIT"};	
	/**
	 * English start submenu. The '*' on CONTINUE hides it until the pause menu's main menu entry
	 * replaces it with "RESUME"; reaching the scores screen after name entry puts a bare "*" back
	 * and hides it again.
	 */
	private String[] ppmenuItems2 = new String[]{"*CONTINUE",
			                                   "NEW GAME",
	                                           "BACK"};	
	/**
	 * English options menu has only two entries, so index 1 is the back entry handled by the
	 * OPTIONS_MENU default branch.
	 */
	private String[] omenuItems2 = new String[]{"SOUNDS",
	                                                 "BACK"};	
	private String[] soundsItems2 = new String[]{"OFF",
		                                         "LOW",                    
												 "MEDIUM",
		                                         "HIGH",
		                                         "BACK"};	 
	private String[] vibrationItems2 = new String[]{"ON",
			                                      "OFF",			                         
			                                      "BACK"};	
	private String[] confirmationItems2 = new String[]{"NO",
			                                        "YES"};	
	/**
	 * English pause menu, whose three entries match the PAUSE_MENU handler's indices 0, 1 and 2.
	 */
	private String[] pauseMenuItems2 = new String[]{"RESUME",
                                                    "SOUNDS",
	                                                "MAIN MENU"};
    /**
     * Owning MIDlet, used to vibrate and, from the exit confirmation, to destroy the application
     * and report it destroyed.
     */
    private JamesFightClub midlet;
    /**
     * Off-screen Graphics from GameCanvas.getGraphics, fetched once in the constructor and shared
     * by every drawing method; flushGraphics in run shows it. Its translation persists between
     * frames, which is why screen-space code first undoes it with translate(-getTranslateX(),
     * -getTranslateY()).
     */
    static Graphics g;
    private Thread thread;
    private boolean playing;
    /**
     * Text of the last caught loading or timing error, set in several catch blocks.
     */
    private String exceptionMessage = null;   
	private Font systemFont, boldFont;	
	/**
	 * English help text. Each '~' forces a line break in splitText, and "~ ~" yields a line
	 * holding only a space.
	 */
	private String helpText2 = "CONTROLS:~ ~" +
			"JUMP = 2/UP key." +
			"~~LEFT = 4/LEFT key" +
			"~~RIGHT = 6/RIGHT key" +
			"~~DUCK/DOWN = 8/DOWN key" +
			"~~HIGH KICK = 2 AND FIRE key" +
			"~~LOW KICK = 8 AND FIRE key" +
			"~~BACK KICK = LEFT/RIGHT AND FIRE key" +
			"~LOW KICK = LEFT/RIGHT AND FIRE key" +
			"~~KICK = 5/FIRE key" +
			"~~PAUSE = RIGHT SOFT key." +
			"~";	
	/**
	 * About text, split the same way as the help text.
	 */
	private String aboutText2 = " [ABOUT]~  ~James Fight Club 1.0\u00a9 2015. ~ ~ALL RIGHTS RESERVED.~" +
			" ~GAME DEVELOPED & PUBLISHED BY Brightleaf Games.";
	private String completeText2 = "CONGRATULATIONS!!!~You had finished playing JamesFightClub.";

    Timer timer;
    /**
     * Tile size in pixels. paintBg multiplies each background layer's columns and rows by it to
     * get the layer's bounds.
     */
    final static int FRAME_SIZE = 12;
    private BGLayer[] backLayer;    
    /**
     * Player sprite and enemies. goon holds three enemies for levels 1 and 3 and is replaced by a
     * one-element array holding the boss for level 4.
     */
    private MyPlayer player;    
    private MyPlayer[] goon;    
    /**
     * Builds the canvas. super(false) keeps keyPressed and keyReleased events flowing, which the
     * soft-key and name-entry code needs alongside polled key states. The seed comes from the
     * clock before nextInt picks one of five splash curtain styles, so the style varies between
     * launches.
     */
    RajuFightClub_SmallCanvas(JamesFightClub midlet)
    {
    	super(false);
		// The settings record is five bytes: volume and vibration flags, level, and three score
		// bytes.
		RECORD_SIZE = 5;
		rec = new byte[RECORD_SIZE];
    	setFullScreenMode(true);
    	seed = (int)System.currentTimeMillis();
        this.midlet = midlet; 
        g=getGraphics();
        // Clears the buffer to black so nothing stale shows before the first frame.
        g.setColor(0);
        g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        iv_curtainStyle = nextInt(5);
    }   

    /**
     * Second setup phase, called after construction. Order matters: readRMS restores soundVolume
     * before initMedia applies it, and fillHighScoresData creates the five score records before
     * createGameAssets reads them through getHighScores. The loop thread is created only once, so
     * a repeated call only reruns the setup.
     */
    void start()
    {
        systemFont = Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_SMALL);
        boldFont = Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD,Font.SIZE_SMALL);
        readRMS();
        fillHighScoresData();
        initMedia(); 
        // playing must be true before the thread starts, because run exits as soon as it is false.
        playing = true;
        gameState = SPLASH_STATE;
        createGameAssets();
        
        if (thread == null)
        {
            thread = new Thread(this);
            thread.start();
        }
    }
	public static boolean startGame = false;
    private Image titleImage = null;
    private Image translucentStrip = null;
    private String [] names=null;
	private int [] scores=new int[5];
	private Image [] iv_headsImage;
    private Image iv_healthPack;
	static Sprite iv_bloodSprite;
	int dir = 1;
	boolean gameOver = false;
    
    /**
     * Loads every image used outside a level. Sprites and the title image load in separate try
     * blocks, so a failure in one still lets the other load; failures are printed and recorded in
     * exceptionMessage. softKeyLabels indices 4 and 5 hold the up and down arrow images used for
     * scroll hints and health pack prompts.
     */
    private void createGameAssets()
    {
		// Reading scores here depends on fillHighScoresData having created records 1 to 5.
		getHighScores(scores);

        try
        {
            player = new MyPlayer(Image.createImage("/player.png"), 49, 49, 0);
            iv_healthPack = Image.createImage("/h.png");
            iv_headsImage = new Image[3];
            iv_headsImage[PLAYERS_HEAD] = Image.createImage("/ph.png");
            iv_headsImage[GOON_HEAD] = Image.createImage("/mh.png");
            softKeyLabels = new Image[6];
            softKeyLabels[USE] = Image.createImage("/use.png");
            softKeyLabels[OK] = Image.createImage("/ok.png");
            softKeyLabels[CANCEL] = Image.createImage("/cancel.png");
            softKeyLabels[PAUSE] = Image.createImage("/pause.png");
            softKeyLabels[4] = Image.createImage("/up.png");
            softKeyLabels[5] = Image.createImage("/down.png");
            // Corner sprite for paintBox, with 8 by 8 frames; frames 0 to 3 are the four corners.
            iv_boxCorners = new Sprite(Image.createImage("/box.png"), 8, 8);            
            goon = new MyPlayer[3];
            goon[0] = new MyPlayer(Image.createImage("/e1.png"), 40, 56, MyPlayer.AI_SPEAR);
            goon[1] = new MyPlayer(Image.createImage("/e2.png"), 27, 41, MyPlayer.AI_ARCHER);
            goon[2] = new MyPlayer(Image.createImage("/e3.png"), 40, 55, MyPlayer.AI_SWORD);
            iv_bloodSprite = new Sprite(Image.createImage("/bld.png"), 15, 16);
        }
        catch(IOException ex)
        {
            System.out.println("error while creating gameAssets");
            exceptionMessage = "In createGameAssets: "+ex.getMessage();
            ex.printStackTrace();
        }
        try
        {
	        if(usePartnerLogo)
	        {
	            titleImage = Image.createImage("/partnerLogo.png");
	        }
	        else
	        {
			titleImage = Image.createImage("/lg.png");
	        }		
			translucentStrip = Image.createImage("/b.png");
		}
		catch(IOException ex)
		{
			exceptionMessage = "Code:003"+ex.getMessage();
		    ex.printStackTrace();
		}
    }
    
    /**
     * Prepares a new run. Player health goes back to 50, the value the health bars treat as full
     * (health / 2 over a 25-pixel bar). A fresh set of three enemies is created, which also undoes
     * level 4 replacing goon with the single boss.
     */
    void resetGameAssets()
    {
		player.health = 50;
		goon = new MyPlayer[3];
        try
		{
            goon[0] = new MyPlayer(Image.createImage("/e1.png"), 40, 56, MyPlayer.AI_SPEAR);
            goon[1] = new MyPlayer(Image.createImage("/e2.png"), 27, 41, MyPlayer.AI_ARCHER);
            goon[2] = new MyPlayer(Image.createImage("/e3.png"), 40, 55, MyPlayer.AI_SWORD);
		}
		catch(IOException ex)
		{
			exceptionMessage = "Code:003"+ex.getMessage();
		    ex.printStackTrace();
		}
    }

    /**
     * Frame loop for the thread: runs gameLoop, flushes the buffer, then sleeps for the rest of a
     * 50 ms step, about 20 frames per second. If gameLoop takes 18 ms the thread sleeps 32 ms; if
     * it takes 60 ms it only yields. The loop ends when playing becomes false, set by the exit
     * confirmation or by an interrupted sleep.
     */
    public void run()
    {
        int timeStep = 50;
        long start, end;
        int duration;
        while (playing)
        {
            start = System.currentTimeMillis();          
            try
			{
				gameLoop();
			}
            catch(Exception e)
            {
            	// An exception escaping a frame is drawn on screen and printed instead of ending
            	// the thread, so the loop keeps running.
            	g.setColor(0);
            	g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);            	
            	g.setColor(0xffffff);
            	g.drawString("Err: "+e.getMessage(), 0, 5, 0);
            	g.drawString("Ex: "+e, 0, 20, 0);
            	e.printStackTrace();
            }
            // The buffer is flushed even after an error, so the error text becomes visible.
            flushGraphics();
            end = System.currentTimeMillis();
            duration = (int)(end - start);            
            if(duration < timeStep)
            {   
                try
                {
                    Thread.sleep(timeStep - duration);
                }
                catch(InterruptedException ie)
                {
                	ie.printStackTrace();
                    exceptionMessage = "001:"+ie.getMessage();                   
                    playing = false; 
                }
            }
            else
            {
                Thread.yield();
            }
        }
    }
    
    /**
     * Frame counters for the splash and the opening curtain. Starting traverseIndex at -69 gives
     * the splash a timeline: -68 to -41 animate the curtain, -40 to -1 show the second image, 0
     * loads the menu backdrop, 1 to 82 hold it, and 83 enters the main menu. curtainSize is the
     * size in pixels of the revealed region.
     */
    private int traverseIndex = -69, curtainSize = 20;
	private int iv_curtainStyle;
	int rz2LogoY = 0;
    
    /**
     * Runs one frame of the state machine; each case draws into g and may set gameState for the
     * next frame. NEWGAME_STATE has no break and falls into NEXTLEVEL_STATE. At the end
     * lastGameState follows gameState unless paused, so a resume returns to the latest unpaused
     * state.
     */
    void gameLoop()
    {
        switch(gameState)
        {
            case SPLASH_STATE:        	
            	 // On the first frame traverseIndex becomes -68, so the curtain branch runs for 28
            	 // frames before the second image appears.
            	 traverseIndex++;
                 if(traverseIndex < -40)
                 {  
                     // Splash curtain styles reveal the logo through a clip that grows each frame:
                     // 0 opens two side strips, 2 a horizontal band, 3 a vertical band, and any
                     // other value, including 1 here, a centred square. Width steps are
                     // SCREEN_WIDTH / 30 = 4 pixels and height steps SCREEN_HEIGHT / 30 = 5
                     // pixels.
                     switch(iv_curtainStyle)
                     {
                         case 0:
                             // Style 0 draws the logo once inside the left strip, then moves the
                             // clip to the right strip so the draw after the switch fills that
                             // side.
                             g.setClip(0, 0, curtainSize, SCREEN_HEIGHT);
                             g.drawImage(titleImage, MIDX, MIDY, 3);
                             g.setClip(SCREEN_WIDTH - curtainSize, 0, curtainSize, SCREEN_HEIGHT);
                             curtainSize += SCREEN_WIDTH/30;
                             break;
                         case 2:
                             g.setClip(0, MIDY - curtainSize, SCREEN_WIDTH, curtainSize << 1);
                             curtainSize += SCREEN_HEIGHT/30;
                             break;
                         case 3:
                             g.setClip(MIDX - curtainSize, 0, curtainSize << 1, SCREEN_HEIGHT);
                             curtainSize += SCREEN_WIDTH/30;
                             break;
                         default:
                             // A square of side 2 * curtainSize around the centre: 40 pixels on
                             // the first frame, growing by 10 pixels per frame.
                             g.setClip(MIDX - curtainSize, MIDY - curtainSize, curtainSize << 1, curtainSize << 1);
                             curtainSize += SCREEN_HEIGHT/30;
                     }                      
                     g.drawImage(titleImage, MIDX, MIDY, 3);
                 }
                 else if(traverseIndex >= -40 && traverseIndex < 0)
                 {   
					// The clip is reset to the full screen, otherwise the last curtain clip would
					// crop the new image.
					g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
					try
					{
						// Replaces the logo with the second splash image; this load runs on every
						// frame of the range.
						titleImage = Image.createImage("/ms.png");
					}		
					catch(Exception ex)
					{
						System.out.println("cant find menuscreen");
					    ex.printStackTrace();
					}
					g.drawImage(titleImage, 0, 0, 0);	           	 		 		
                 }
                 else if(traverseIndex == 0)
                 {
                	 try
 					{
                		 // On exactly frame 0 the menu backdrop is loaded into titleImage, which
                		 // MAINMENU_STATE and the text boxes then draw behind everything.
                		 titleImage = Image.createImage("/menu.png");
 					}
                	 catch(Exception ex)
 					{
 						System.out.println("cant find menuscreen");
 					    ex.printStackTrace();
 					}
                 }
                 else if(traverseIndex > 0 && traverseIndex < 83)
                 {
                	 g.drawImage(titleImage, 0, 0, 0);
                 }
                 else
                 {
                	 g.drawImage(titleImage, 0, 0, 0);
                	 // The splash ends here. Score, counters and curtain are reset, the main menu
                	 // for the current language is chosen, and keyDelay is pushed 200 ms ahead.
                	 // Background music starts only if sound is on and it is not already playing.
                	 score = 0;
                	 barCount = 0;
                	 traverseIndex = 0;
                     curtainSize = 0;
                     if(language == 0)
                     {
                    	 menuItems = mmenuItems;
                     }
                     else if(language == 1)
                     {
                    	 menuItems = mmenuItems1;
                     }
                     else
                     {
                    	 menuItems = mmenuItems2;
                     }
                     menuType = MAIN_MENU;                     
                     keyDelay = System.currentTimeMillis() + 200;
                     gameState = MAINMENU_STATE;
             		if(soundVolume > 0 && musicPlayer[BACKGROUNDSOUND].getState() != Player.STARTED)
         			{
         				try{musicPlayer[BACKGROUNDSOUND].start();}
         				catch( MediaException ex){ex.printStackTrace();}
         			}
                 }
                break;
            case MAINMENU_STATE:            	
            	// Undoes any scroll translation left by play, since the menu is drawn in screen
            	// coordinates.
            	g.translate(-g.getTranslateX(), -g.getTranslateY());
            	g.drawImage(titleImage, 0, 0, 0);
            	// Header text above the list: a new-game warning or a general question for
            	// confirmations, or a pause notice in pause-related submenus; the main menu itself
            	// shows none.
            	if(menuType == CONFIRMATION_MENU)
            	{
            		if(iv_confirmNewGameStart)
            		{
            			g.drawString("YOU WILL LOSE YOUR", MIDX, 2, Graphics.HCENTER | Graphics.TOP);
            			g.drawString("CURRENT PROGRESS!", MIDX, 18, Graphics.HCENTER | Graphics.TOP);
            		}
            		else
            		{
            			g.drawString("ARE U SURE?", MIDX, 18, Graphics.HCENTER | Graphics.TOP);            		
            		}
            	}
            	else if(paused && menuType != MAIN_MENU)
            	{
            		g.drawString("GAME PAUSED", MIDX, 18, Graphics.HCENTER | Graphics.TOP);            		
            	}   
                // animateMainMenu reads input, acts on it and draws the list, so gameState may
                // change inside this call.
                animateMainMenu();	                          
            	drawSoftKeyLabels(softKeyLabels[OK], null);
                break;        
            case HIGHSCORES_STATE:
            	g.drawImage(titleImage, 0, 0, 0);
            	// Names are read once per visit and cached; they are set back to null on leaving,
            	// so the next visit reads fresh scores.
            	if(names == null)
            		names = getHighScores(scores);
            	// paintBox returns false while the box is still growing, so the list appears only
            	// once the box is full size.
            	if(paintBox())
            	{
	            	for(int i=0; i<5; i++)
					{
						// Only positive scores are listed, which hides the zero-filled records
						// seeded by fillHighScoresData. Rows start at y 56 and are 12 pixels
						// apart.
						if(scores[i] > 0)
						{
							g.setFont(systemFont);
							g.drawString(names[i], 15, 50 + i*12 + 6, Graphics.LEFT | Graphics.TOP);							
							g.drawString(""+scores[i], 110, 50 + i*12 + 6, Graphics.RIGHT | Graphics.TOP);							
						}
					}	            	
					// Draws the title that splitText prepared before this state was entered.
					drawSplitText(SCREEN_WIDTH/2, 25, Graphics.HCENTER | Graphics.TOP, FT_SYSTEM, 0xffffff, SCREEN_HEIGHT-85); 
					drawSoftKeyLabels(softKeyLabels[OK], null);
					int key = 0;
					// Keys are polled at most every 50 ms; key becomes -1 for up, 1 for down or -5
					// for fire, the same codes animateMainMenu uses.
					if(inputDelay < System.currentTimeMillis())
					{
						inputDelay = System.currentTimeMillis() + 50;
						key = getKeyStates();
						if((key & UP_PRESSED) != 0)
							key = -1;
						else if((key & DOWN_PRESSED) != 0)
							key = 1;
						else if((key & FIRE_PRESSED) != 0)
							key = -5;
					}	
					// Leaving returns to the main menu. The soft-key flag is cleared and
					// getKeyStates discards latched key states, so the press that closed the
					// screen does not also act on the menu.
					if(key == -5 || iv_lskPressed)		
					{           			
	        			menuIndex = 0;
	                    paused = false;
	        			if(language == 0)
	                    {
	                   	 menuItems = mmenuItems;
	                    }
	                    else if(language == 1)
	                    {
	                   	 menuItems = mmenuItems1;
	                    }
	                    else
	                    {
	                   	 menuItems = mmenuItems2;
	                    }
	        			menuType = MAIN_MENU;                     
	                    keyDelay = System.currentTimeMillis() + 200;
	        			gameState = MAINMENU_STATE;
	        			names=null;
	        			iv_lskPressed = false;
	        			getKeyStates();
        			}
            	}
                break;	
            case NEWGAME_STATE:               	
            	// A new game always starts at level 1 with score 0. The text pager and box
            	// animation are reset, assets rebuilt, and background loading for the level
            	// started before control falls through to NEXTLEVEL_STATE.
            	currentLevel = 1;
            	score = 0;
          	  	fCurLine = 0;
	      	    iv_boxIndex = 0;
            	resetGameAssets();       	            	
            	g.translate(-g.getTranslateX(), -g.getTranslateY());              	
       		    loadBackLayer();
            	gameState = NEXTLEVEL_STATE;
            case NEXTLEVEL_STATE:
            	// Runs every frame until loading finishes. Background music is stopped, then the
            	// state waits for the loading task to report at least one loaded layer, showing a
            	// loading message meanwhile.
            	gameOver = false;
          	  	try
	    		{
	            	musicPlayer[BACKGROUNDSOUND].stop();
	    		}
	    		catch(MediaException ex)
	    		{
	    			ex.printStackTrace();
	    		}
            	if(loadingTask.layersLoaded > 0)
            	{ 
            		 // Once a layer is ready, the level's objects are placed and the opening
            		 // curtain starts with a new random style; getKeyStates drops keys pressed
            		 // during loading.
            		 createLevelAssets();	            		 
            		 gameState = OPENINGCURTAIN_STATE;
               	     iv_curtainStyle = nextInt(5);
                  	 curtainSize = 0; 
                  	 traverseIndex = 0;                      
                  	 getKeyStates();
            	}
            	else
            	{
    				if(language == 0)
                    {
            			g.drawString("載入中...", MIDX, SCREEN_HEIGHT - 10, Graphics.HCENTER | Graphics.BOTTOM);	
                    }
                    else if(language == 1)
                    {
            		    g.drawString("體入中...", MIDX, SCREEN_HEIGHT - 10, Graphics.HCENTER | Graphics.BOTTOM);
                    }
                    else
                    {
                	    g.drawString("Loading...", SCREEN_WIDTH/2, SCREEN_HEIGHT/2, Graphics.HCENTER | Graphics.TOP);
                    }
            	}
            	break;       
            case UI_STATE:
            	// Name entry screen: draws the prompt, the six-character name field and a cursor.
            	// Characters arrive through keyReleased and getInput while takeInput is true.
            	g.drawImage(titleImage, 0, 0, 0);
            	if(paintBox())
            	{
            		g.setColor(0xd0fcfa);
            		g.setFont(systemFont);
		            drawSplitText(SCREEN_WIDTH/2, 20, Graphics.HCENTER | Graphics.TOP, FT_SYSTEM, 0xffffff, SCREEN_HEIGHT-35);
		            // Once the 2-second repeat window in keyDelay has passed, a filled slot under
		            // the cursor is stepped past, so the next key starts a new character. The
		            // limit MAX_LENGTH - 1 keeps the cursor inside the six-slot array.
		            if(nameIndex < (MAX_LENGTH - 1) && uName[nameIndex] != ' ')
		            	if(keyDelay < System.currentTimeMillis())
		            	{
		            		nameIndex++;
		            		repeatIndex = 0;
		            	}	            	
                   	g.drawRect(MIDX - 40, MIDY + 30, 70, 15);
                    g.setFont(boldFont);   
                   	// uName always holds six characters, with spaces for empty slots, so the field
                   	// keeps a fixed size.
                   	g.drawString(new String(uName), MIDX - 35, MIDY + 33, 0);
                   	if(nameIndex > 0)
                   	{
                   		drawSoftKeyLabels(softKeyLabels[OK], softKeyLabels[CANCEL]);
                   		// The cursor is placed after the first nameIndex characters as measured in
                   		// the bold font, so it follows proportional glyph widths.
                   		g.drawString("_", MIDX - 35 + boldFont.charsWidth(uName, 0, nameIndex), MIDY + 30, 0);
                   	}
                   	else
                   	{
                   		g.drawString("_", MIDX - 35, MIDY + 30, 0);
                   	}                   	
                   	// getInput clears takeInput when FIRE or the left soft key is released with at
                   	// least one character entered. The score is then stored, the scores title
                   	// split, and the menus reset to the main menu.
                   	if(!takeInput)
                   	{
	        			updateHighScores();
	        			takeInput = false;
	                    names=null;
	                    if(language == 0)
	                    {
	                    	fLinesInStringArray = splitText("分數", SCREEN_WIDTH - 20, FT_CUSTOM);
	                    }
	                    else if(language == 1)
	                    {
	                    	fLinesInStringArray = splitText("分数", SCREEN_WIDTH - 20, FT_CUSTOM);
	                    }
	                    else
	                    {
	                    	fLinesInStringArray = splitText("HIGHSCORES", SCREEN_WIDTH - 10, FT_CUSTOM);
	                    }
	        	        fCurLine = 0; 
		      	        iv_boxIndex = 0;
		      	        iv_lskPressed = false;
		      	        gameState = HIGHSCORES_STATE;	                    
		      			paused = false;
		      			menuIndex = 0;
		      			if(language == 0)
		                {
		               	 menuItems = mmenuItems;
		                }
		                else if(language == 1)
		                {
		               	 menuItems = mmenuItems1;
		                }
		                else
		                {
		               	 menuItems = mmenuItems2;
		                }	
		      			// Hides the English CONTINUE entry again, since the run that could have
		      			// been resumed has ended.
		      			ppmenuItems2[0] = "*";
		      			menuType = MAIN_MENU;
                   	}
            	}
                break; 
            case HELP_STATE:
            case ABOUT_STATE:
            	// Help and about share one scrolling text box. When it reports a confirm press,
            	// the main menu is shown again, with menuType still set to the main menu they were
            	// opened from.
            	if(drawTextBox())
            	{
                	keyDelay = System.currentTimeMillis() + 200;
                	gameState = MAINMENU_STATE;
        			iv_lskPressed = false;
            	}
                break;
            case OPENINGCURTAIN_STATE:
                // Level opening: frames 1 to 29 grow a curtain over the level, using the splash
                // styles plus style 1, which opens top and bottom strips. Styles 0 and 1 paint the
                // level once in the first strip and again in the second; the others paint once
                // through the final clip.
                traverseIndex++;
                if(traverseIndex < 30)
                {
                    switch(iv_curtainStyle)
                    {
                        case 0:
                            g.setClip(0, 0, curtainSize, SCREEN_HEIGHT);
                            paintBg();
                            player.paint(g);
                            g.setClip(SCREEN_WIDTH - curtainSize, 0, curtainSize, SCREEN_HEIGHT);
                            curtainSize += SCREEN_WIDTH/30;
                            break;
                        case 1:
                            g.setClip(0, 0, SCREEN_WIDTH, curtainSize);
                            paintBg();
                            player.paint(g);
                            g.setClip(0, SCREEN_HEIGHT - curtainSize, SCREEN_WIDTH, curtainSize);
                            curtainSize += SCREEN_WIDTH/30;
                            break;
                        case 2:
                            g.setClip(0, MIDY - curtainSize, SCREEN_WIDTH, curtainSize << 1);
                            curtainSize += SCREEN_HEIGHT/30;
                            break;
                        case 3:
                            g.setClip(MIDX - curtainSize, 0, curtainSize << 1, SCREEN_HEIGHT);
                            curtainSize += SCREEN_WIDTH/30;
                            break;
                        default:
                            g.setClip(MIDX - curtainSize, MIDY - curtainSize, curtainSize << 1, curtainSize << 1);
                            curtainSize += SCREEN_HEIGHT/30;
                    }
                    paintBg();
                    player.paint(g);                    
                }
                else
                {
                	// After the curtain, keys pressed during it are discarded. Level 4 gets one
                	// full-screen paint of its objects and background before play starts; other
                	// levels switch straight to play.
                	getKeyStates();
                	if(currentLevel == 4)
                	{
        				g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        		    	paintLevelAssets(0);
        			    g.translate(-g.getTranslateX(), -g.getTranslateY());	
        		    	paintBg();  
        				player.paint(g); 
        				gameState = PLAYING_STATE;
                	}
                	else
                		gameState = PLAYING_STATE;
                }
                break;
            case PLAYING_STATE:
	    	    try
	    	    {
			    	  // getKeyStates returns and clears the latched key bits, so keyStates holds
			    	  // the keys pressed since the previous frame; any key cancels a pending left
			    	  // soft key press.
			    	  int keyStates = getKeyStates();
			    	  if(keyStates != 0)
			    		  iv_lskPressed = false;	    	  
				      // When player.input returns true the run ends: nextInt(20) picks a hint
				      // whose last line asks for a name, and the game moves to the name entry
				      // screen. Values 1 to 3, 4 to 6 and 7 to 9 pick the first three hints; any
				      // other value, 11 of the 20 outcomes, picks the default one.
				      if(player.input(keyStates))
				      {
					      switch(nextInt(20))
					      {
						   	  case 1:
						      case 2:
						      case 3:
					    			  // Level 4 has its own hint in each branch. For FT_CUSTOM,
					    			  // splitText counts 10 pixels per character, so a width of
					    			  // SCREEN_WIDTH + 30 = 158 breaks a line once it reaches 16
					    			  // characters.
					    			  if(currentLevel == 4)
					    			  {
					    				  if(language == 0)
					    		    	  {
					    		    		  fLinesInStringArray = splitText("盡可能地對抗和殺死所有的敵人."+
					    			                                  "千萬不要讓他選擇生命值.~ ~輸入你的名字:", SCREEN_WIDTH + 30, FT_CUSTOM);
					    		    	  }
					    		    	  else if(language == 1)
					    		    	  {
					    		    		  fLinesInStringArray = splitText("尽可能地对抗和杀死所有的敌人."+
                                                                  "千万不要让他选择生命值.~ ~输入你的名字:", SCREEN_WIDTH + 30, FT_CUSTOM);
					    		    	  }
					    		    	  else
					    		    	  {
					    		    		fLinesInStringArray = splitText("Try again and kill the villain."+
							                                  " And dont let him pick the health.~"+
							                                  "Enter Your name:", SCREEN_WIDTH + 30, FT_CUSTOM);
					    		    	  }
					    			  }
					    			  else
					    			  {
						      			if(language == 0)
						                {
						      				fLinesInStringArray = splitText("不要輕易死掉!~"+
						                          "使用踢的動作可得到更多的殺傷力及分數.~ ~輸入你的名字:", SCREEN_WIDTH + 30, FT_CUSTOM);
						                }
						                else if(language == 1)
						                {
						                    fLinesInStringArray = splitText("不要轻易死掉!~"+
						                           "使用踢的动作可得到更多的杀伤力及分数.~ ~输入你的名字:", SCREEN_WIDTH + 30, FT_CUSTOM);
						                }
						                else
						                {
						                    fLinesInStringArray = splitText("Use action kicks for more damage and score.~"+
						                		                          "Enter Your name:", SCREEN_WIDTH + 30, FT_CUSTOM);
						                }
					    			  }
					    			  break;
						      	  case 4:
						      	  case 5:
					      		  case 6:
					    		  if(currentLevel == 4)
					    		  {
					    			  if(language == 0)
					    		      {
					    		    	  fLinesInStringArray = splitText("盡可能地移動."+
					    			                                  "千萬不要讓他選擇生命值.~ ~輸入你的名字:", SCREEN_WIDTH + 30, FT_CUSTOM);
					    		      }
					    		      else if(language == 1)
					    		      {
					    		    	  fLinesInStringArray = splitText("尽可能地移动."+
                                                              "千万不要让他选择生命值.~ ~输入你的名字:", SCREEN_WIDTH + 30, FT_CUSTOM);
					    		      }
					    		      else
					    		      {
					    		    	  fLinesInStringArray = splitText("Try your best moves."+
							                                  " And dont let him pick the health.~"+
							                                  "Enter Your name:", SCREEN_WIDTH + 25, FT_CUSTOM);
					    		      }
					    		  }
					    		  else
					    		  { 
						    		  if(language == 0)
					                  {
					                    fLinesInStringArray = splitText("小心!~"+
					                    		   "在攻擊之間你可以借著按相反~的方向就可使用自動的迴踢.~ ~輸入你的名字:", SCREEN_WIDTH + 30, FT_CUSTOM);
					                  }
					                  else if(language == 1)
					                  {
					                	  fLinesInStringArray = splitText("小心 !~"+
                                                  "在攻击之间你可以借着按相反的方向就可使用自动的回踢.~ ~输入你的名字:", SCREEN_WIDTH + 30, FT_CUSTOM);
					                  }
					                  else
					                  {
					                	  fLinesInStringArray = splitText("You can use autoBackKick by pressing opposite direction.~"+
							                                "Enter Your name:", SCREEN_WIDTH + 25, FT_CUSTOM);
					                  }
					    		  }
		    			      break;
		    			      case 7:
							  case 8:
							  case 9:
						    		  if(currentLevel == 4)
						    		  {
						    			  if(language == 0)
						    		      {
						    		    	  fLinesInStringArray = splitText("現在誰將來拯救你的王國~ ~輸入你的名字:", SCREEN_WIDTH + 20, FT_CUSTOM);
						    		      }
						    		      else if(language == 1)
						    		      {
						    		    	  fLinesInStringArray = splitText("现在谁将来拯救你的王国?~ ~输入你的名字:", SCREEN_WIDTH + 20, FT_CUSTOM);
						    		      }
						    		      else
						    		      {
						    		    	  fLinesInStringArray = splitText("Now, who will save your kingdom?~ ~Enter Your name:", SCREEN_WIDTH + 25, FT_CUSTOM);
						    		      }
						    		  }
						    		  else
						    		  {
	        			    			     if(language == 0)
	        		                         {
	        		                    	   fLinesInStringArray = splitText("小心你敵人的動作 ~使用下踢去傷害或閃避敵人.~ ~輸入你的名字:", SCREEN_WIDTH + 20, FT_CUSTOM);
	        		                         }
	        		                         else if(language == 1)
	        		                         {
	        		                        	 fLinesInStringArray = splitText("小心你敌人的动作!~使用下踢去伤害或闪避敌人.~ ~输入你的名字:", SCREEN_WIDTH + 20, FT_CUSTOM);
	        		                         }
	        		                         else
	        		                         {
	        		                        	 fLinesInStringArray = splitText("Use low kick to hurt ducking enemy.~"+
	        					                                  "Enter Your name:", SCREEN_WIDTH + 25, FT_CUSTOM);
	        		                         }
						    		  }
	        			    			  break;
						      	  default:
					    		  if(currentLevel == 4)
					    		  {
					    			  if(language == 0)
					    		      {
					    		    	  fLinesInStringArray = splitText("盡可能地對抗和殺死所有的敵人."+
					    			                                  "千萬不要讓他選擇生命值.~ ~輸入你的名字:", SCREEN_WIDTH + 30, FT_CUSTOM);
					    		      }
					    		      else if(language == 1)
					    		      {
					    		    	  fLinesInStringArray = splitText("尽可能地对抗和杀死所有的敌人."+
                                                              "千万不要让他选择生命值.~ ~输入你的名字:", SCREEN_WIDTH + 30, FT_CUSTOM);
					    		      }
					    		      else
					    		      {
					    		    	  fLinesInStringArray = splitText("Try again and kill the villain."+
							                                  " And dont let him pick the health.~"+
							                                  "Enter Your name:", SCREEN_WIDTH + 30, FT_CUSTOM);
					    		      }
					    		  }
					    		  else
					    		  {
    			      			    if(language == 0)
					                {
    			    				  fLinesInStringArray = splitText("別讓你自己被殺到!~"+
					                                    "要對抗弓箭手迴踢是很有效的.~ ~輸入你的名字:", SCREEN_WIDTH + 20, FT_CUSTOM);
					                }
					                else if(language == 1)
					                {					
					                	  fLinesInStringArray = splitText("别让你自己被杀到! ~要对抗弓箭手回踢是很有效的.~ ~输入你的名字:", SCREEN_WIDTH + 20, FT_CUSTOM);
					                }
					                else
					                {
    			      				  fLinesInStringArray = splitText("Back Kick is very effective against the Enemy.~"+
							                                "Enter Your name:", SCREEN_WIDTH + 25, FT_CUSTOM);
					                }
					    		  }
        			    			break;
	    			         }			    			  
			                 
				    		 // Prepares the name entry screen: pager and box animation reset,
				    		 // translation undone so the box is drawn in screen coordinates, keys
				    		 // drained, and takeInput set so keyReleased starts feeding getInput.
				    		 fCurLine = 0; 
				    		 iv_boxIndex = 0;
		                     g.translate(-g.getTranslateX(), -g.getTranslateY());	                    		                      	
                             gameState = UI_STATE;
                             
				    		 getKeyStates();
				    		 iv_lskPressed = false;
				    		 takeInput = true;
				      }
				      else if(!gameOver)	
				      {
					      // Normal frame: the camera follows the player, the background is
					      // painted, then the level's objects, enemies and HUD.
					      updateScrolling();
					      paintBg();
					      paintLevelAssets(keyStates);
				      }
				      else
				    	  gameOver();
			    }
	    		catch(Exception e)
	    		{
	    			System.out.println("problem");
	    			e.printStackTrace();
	    		}
	    		break;
            default:
        }
        if(!paused)
        	lastGameState = gameState;
    }
   
    /**
     * Per-level update and drawing of triggers, health packs, enemies and HUD for one frame;
     * states is this frame's key bitmask, used to pick up packs. Levels 0 and 2 do nothing here.
     */
    private void paintLevelAssets(int states)
    {
        switch(currentLevel)
        {
            case 0:              		
                break;
            case 1:                
					// Reaching the level-end trigger jumps to level 3, saves progress and restarts
					// background loading. The flag is cleared so the trigger fires once, and break
					// stops checking further triggers.
					for(int i = triggerRects.length-1; i>=0; i--)
					{
						if(triggerFlag[i])
						{
							if(player.collidesWith(triggerRects[i][0], triggerRects[i][1], triggerRects[i][2], triggerRects[i][3]))
							{
								currentLevel = 3;
				                writeRMS();
				                fCurLine = 0; 
				                iv_boxIndex = 0;
								g.translate(-g.getTranslateX(), -g.getTranslateY());
								getKeyStates();
						    	loadBackLayer();
						    	gameState = NEXTLEVEL_STATE;
						    	triggerFlag[i] = false;
						    	break;
							}
						}
					}					
					// health pack update
					for(int i = healthRects.length-1; i>=0; i--)
					{
						// Each visible pack is drawn at its world position. If the player is below
						// full health and overlaps it, a down arrow is drawn at the bottom centre
						// of the screen by undoing the translation; anchor 33 is HCENTER | BOTTOM.
						if(healthFlag[i])
						{
							g.drawImage(iv_healthPack, healthRects[i][0], healthRects[i][1], 0);
							if(player.health < 50
								&& player.collidesWith(healthRects[i][0] + 30, healthRects[i][1], healthRects[i][0], healthRects[i][1]))
							{
								g.drawImage(softKeyLabels[5], -g.getTranslateX() + MIDX, -g.getTranslateY() + SCREEN_HEIGHT - 2, 33);
								// DOWN without FIRE is required because DOWN with FIRE is the low
								// kick. A pickup restores full health and removes the pack, and
								// break limits the prompt to one pack per frame.
								if((states & DOWN_PRESSED) != 0 && (states & FIRE_PRESSED) == 0)
								{
									player.health = 50;
									healthFlag[i] = false;
								}
								break;
							}
						}
					}
				
					// In ACTION_STATE the goons are painted first, which leaves the player drawn
					// on top of them.
					if(player.playerState == MyPlayer.ACTION_STATE)
					{
						processGoons();
						player.paint(g);
					}
					else
					{
						player.paint(g);
						// goons update
						processGoons();
					}
					// Only the pause label is shown during play, on the right soft key.
					drawSoftKeyLabels(null, softKeyLabels[PAUSE]);
                break;
            case 2:
                break;
            case 3:         	
					// Level 3's trigger works like level 1's but leads to level 4, and also clears
					// the soft-key flag.
					for(int i = triggerRects.length-1; i>=0; i--)
					{
						if(triggerFlag[i])
						{
							if(player.collidesWith(triggerRects[i][0], triggerRects[i][1], triggerRects[i][2], triggerRects[i][3]))
							{
								currentLevel = 4;
				                writeRMS();
				                fCurLine = 0; 
				                iv_boxIndex = 0;
								g.translate(-g.getTranslateX(), -g.getTranslateY());
								getKeyStates();		
					            iv_lskPressed = false;	   	
					            loadBackLayer();
								gameState = NEXTLEVEL_STATE;
						    	triggerFlag[i] = false;
							}
						}
					}
					
					if(player.playerState == MyPlayer.ACTION_STATE)
					{						
						processGoons();
						player.paint(g);
					}
					else
					{
						player.paint(g);
						// goons update
						processGoons();
					}
                 
					// Level 3 packs prompt for up or down depending on where the pack sits
					// relative to the player's vertical middle.
					for(int i = healthRects.length-1; i>=0; i--)
					{
						if(healthFlag[i])
						{
							g.drawImage(iv_healthPack, healthRects[i][0], healthRects[i][1], 0);
							if(player.health < 50
								&& player.collidesWith(healthRects[i][0], healthRects[i][1], healthRects[i][0] + iv_healthPack.getWidth(), healthRects[i][1]))
							{
								// Example: player y 85 and height 49 give a middle of 109. A pack
								// at SCREEN_HEIGHT - 32 = 128 is below it, so the down arrow and
								// DOWN apply; a pack above 109 would need UP.
								if(healthRects[i][1] < player.getY() + player.getHeight()/2)
								{
									g.drawImage(softKeyLabels[4], -g.getTranslateX() + MIDX, -g.getTranslateY() + SCREEN_HEIGHT - 2, 33);
									if((states & UP_PRESSED) != 0 && (states & FIRE_PRESSED) == 0)
									{
										player.health = 50;
										healthFlag[i] = false;
									}
								}
								else
								{
									g.drawImage(softKeyLabels[5], -g.getTranslateX() + MIDX, -g.getTranslateY() + SCREEN_HEIGHT - 2, 33);
									if((states & DOWN_PRESSED) != 0 && (states & FIRE_PRESSED) == 0)
									{
										player.health = 50;
										healthFlag[i] = false;
									}
								}
								break;
							}
						}
					}
            	
					drawSoftKeyLabels(null, softKeyLabels[PAUSE]);
                break;
            case 4:        	
            	// The level 4 arena keeps the player's x between 50 and 480.
            	if(player.getX() < 50)
            	{
            		player.setPosition(50, player.getY());
            	}
            	else if(player.getX() > 480)
            	{
            		player.setPosition(480, player.getY());
            	}
            	// The boss is drawn under the player while the player attacks or once the boss is
            	// dead, and over the player otherwise.
            	if( player.playerState == MyPlayer.ACTION_STATE || goon[0].health <= 0 )
            	{
            		processReddy();
            		player.paint(g);	                  
                }
            	else
            	{
            		player.paint(g);	                  
                    processReddy();
            	}               
				// availableHealthPack is recomputed every frame as the visible pack index handed
				// to the boss AI, with -1 meaning none. processReddy above has already used the
				// previous frame's value.
				availableHealthPack = -1;
    			for(int i = healthRects.length-1; i>=0; i--)
    			{
    				if(healthFlag[i])
    				{
    					availableHealthPack = i;
    					g.drawImage(iv_healthPack, healthRects[i][0], healthRects[i][1], 0);
    					if(player.health < 50
    						&& player.collidesWith(healthRects[i][0], healthRects[i][1], healthRects[i][0] + 22, healthRects[i][1] + 19))
    					{
    						g.drawImage(softKeyLabels[5], -g.getTranslateX() + MIDX, -g.getTranslateY() + SCREEN_HEIGHT - 2, 33);
    						if((states & DOWN_PRESSED) != 0 && (states & FIRE_PRESSED) == 0)
    						{
    							player.health = 50;
    							healthFlag[i] = false;
    							availableHealthPack = -1;
    							// A player pickup also schedules the pack to return healthDelay
    							// milliseconds later.
    							healthReappearTime[i] = System.currentTimeMillis() + healthDelay;
    						}
    						break;
    					}
    					else
    					{
    						// The boss can heal too, but only while ducking and overlapping a
    						// visible pack.
    						if(availableHealthPack >= 0 && goon[0].health < 50
        						&& goon[0].collidesWith(healthRects[i][0], healthRects[i][1], healthRects[i][0] + 22, healthRects[i][1] + 19))
        					{
        						g.drawImage(softKeyLabels[5], -g.getTranslateX() + MIDX, -g.getTranslateY() + SCREEN_HEIGHT - 2, 33);
        						if(goon[0].playerState == MyPlayer.DUCKING_STATE)
        						{
        							goon[0].health = 50;
        							healthFlag[i] = false;        							
        							healthReappearTime[i] = System.currentTimeMillis() + healthDelay;
        						}
        						break;
        					}
    					}
    				}
    				else if(currentLevel == 4 && healthReappearTime[i] < System.currentTimeMillis())
    				{
    					// A taken pack returns once its time passes, and each return raises
    					// healthDelay by one second, up to 20 seconds. Example: the first pickup
    					// hides a pack for 5 s and the next for 6 s.
    					healthDelay += 1000;
    					if(healthDelay > 20000)
    						healthDelay = 20000;
    					healthFlag[i] = true;    					
    				}
    			}               	
            	// Victory needs the boss dead and the player in the right end area, from MAP_WIDTH
            	// - 50 = 310 across; this runs the completion screen.
            	if(goon[0].health <= 0 && player.collidesWith(MAP_WIDTH - 50, SCREEN_HEIGHT - 90, MAP_WIDTH, SCREEN_HEIGHT))
				{
            		gameOver = true;
            		gameOver();
				}
            	else if(gameOver)
            	{
            		gameOver();
            	}                	
            	else if(player.health <= 0 && player.playerState != MyPlayer.DYING_STATE)
            	{
            		// A player at zero health enters the dying state once; the DYING_STATE check
            		// prevents repeated calls.
            		player.setDeadState(false);
            	}
            	drawSoftKeyLabels(null, softKeyLabels[PAUSE]);
                break;
            default:
        }
    }
    
    /**
     * Boss step for level 4. It clears the shared damage marker, tells the boss AI whether the
     * player overlaps it and which pack is available, draws the boss, applies the player's hits,
     * and finally draws the HUD.
     */
    private void processReddy()
    {   	
		MyPlayer.cv_isTakingDamage = 0;
		boolean playerUnderAttack = false;
		if(goon[0].health > 0 && player.collidesWith(goon[0].getX(), goon[0].getY(), goon[0].getX() + goon[0].getWidth(), goon[0].getY() + goon[0].getHeight()))
		{
			playerUnderAttack = true;
		}
		goon[0].aiReddy(availableHealthPack < 0 ? null : healthRects[availableHealthPack], player, playerUnderAttack);				
		goon[0].paint(g);
		// A hit lands only during the player's attack, while MyPlayer.cv_isDamaging is false, the
		// boss is not dying and the two sprites overlap.
		if(player.playerState == MyPlayer.ACTION_STATE && !MyPlayer.cv_isDamaging && goon[0].playerState != MyPlayer.DYING_STATE 
			&& player.collidesWith(goon[0],false))
		{
			// Side test: with player x 100 and boss x 130, 127 <= 130, so the boss counts as on
			// the right. On that side any move except BACK_KICK lands when iv_forward is set, and
			// only BACK_KICK lands when it is not; the other side mirrors this.
			if((player.getX() + 27) <= goon[0].getX())
			{
				if(player.iv_forward)
				{
					if(MyPlayer.cv_moveType != MyPlayer.BACK_KICK)
					{							
						goon[0].hit(1, player.ducking);
					}
				}
				else
				{
					if(MyPlayer.cv_moveType == MyPlayer.BACK_KICK)
					{
						goon[0].hit(1, player.ducking);
					}
				}
			}
			else
			{
				if(player.iv_forward)
				{
					if(MyPlayer.cv_moveType == MyPlayer.BACK_KICK)
					{							
						goon[0].hit(1, player.ducking);
					}
				}
				else
				{
					if(MyPlayer.cv_moveType != MyPlayer.BACK_KICK)
					{
						goon[0].hit(1, player.ducking);
					}
				}
			}
		}
			
		paintHud(playerUnderAttack);		
    }
    /**
     * Enemy step. It finds the first living enemy overlapping the player, scanning from the last
     * index, and lets that enemy damage the player. It then runs AI for and draws the enemies near
     * the screen, recycles enemies left far behind, applies the player's hit, and draws the HUD.
     */
    private void processGoons()
    {
		MyPlayer.cv_isTakingDamage = 0;
		boolean playerUnderAttack = false;
		int attackingGoon = -1;
		// The offsets are the world coordinates of the screen's top-left corner, the negated
		// translation.
		int offsetX = -g.getTranslateX();
		int offsetY = -g.getTranslateY();
		int px1 = player.getX();
		for(int i = goon.length-1; i>=0; i--)
		if(goon[i].health > 0 && player.collidesWith(goon[i].getX(), goon[i].getY(), goon[i].getX() + goon[i].getWidth(), goon[i].getY() + goon[i].getHeight()))
		{
			playerUnderAttack = true;
			attackingGoon = i;
			// cv_isTakingDamage records the attacker's side: 1 when the enemy's x is at or right
			// of the player's centre, -1 otherwise.
			if((px1 + player.frameWidth/2) <= goon[attackingGoon].getX())
			{
				MyPlayer.cv_isTakingDamage = 1;
			}
			else
			{
				MyPlayer.cv_isTakingDamage = -1;
			}
			// isAiDamaging is set when an enemy's attack hits, so the same attack does not hit
			// again while the flag stays set.
			if(player.playerState != MyPlayer.DYING_STATE && !goon[i].isAiDamaging && goon[i].playerState == MyPlayer.ACTION_STATE)
			{
				goon[i].isAiDamaging = true;				
				player.hit(1, goon[i].ducking);
			}
			break;
		}
		// On level 4 this path drives the boss and draws a 25-pixel health bar above it, with half
		// its health in green.
		if(currentLevel == 4)
		{
			goon[0].aiReddy(availableHealthPack < 0 ? null : healthRects[availableHealthPack], player, playerUnderAttack);				
			goon[0].paint(g);
			g.setColor(0xff0000);			
			g.fillRect(goon[0].getX(), goon[0].getY() - 5, 25, 3);
			g.setColor(0x00ff00);			
			g.fillRect(goon[0].getX(), goon[0].getY() - 5, goon[0].health/2, 3);
		}
		else
		{
			for(int i = goon.length-1; i>=0; i--)
			{
				// Only enemies overlapping the screen widened by 20 pixels on each side run AI and
				// are drawn. The engaged enemy receives false for the under-attack flag, while the
				// others learn whether the player is engaged.
				if(goon[i].collidesWith(offsetX - 20, offsetY, offsetX + SCREEN_WIDTH + 20, offsetY + SCREEN_HEIGHT))
				{
					goon[i].ai(px1, i == attackingGoon ? false : playerUnderAttack);
					if(goon[i].health > 0)
					{
						g.setColor(0xff0000);			
						g.fillRect(goon[i].getX(), goon[i].getY() - 5, 25, 3);
						g.setColor(0x00ff00);			
						g.fillRect(goon[i].getX(), goon[i].getY() - 5, goon[i].health/2, 3);
					}
					// draw goons sprite 
					goon[i].paint(g);
					goon[i].isVisible = true;				
				}
			}
			for(int i = goon.length-1; i>=0; i--)
			{
				// An enemy found in the band 180 to 200 pixels left of the player is reset
				// relative to the player's x, so the same three enemies keep reappearing as the
				// player advances.
				if(goon[i].collidesWith(px1 - 200, offsetY, px1 - 180, offsetY + SCREEN_HEIGHT))
				{
					goon[i].reset(px1);
				}
			}		
		}
		// The player's attack only damages the engaged enemy. It needs iv_forward set when that
		// enemy is at or right of the player's centre, and clear when it is on the left.
		if(player.playerState == MyPlayer.ACTION_STATE && !MyPlayer.cv_isDamaging && attackingGoon >= 0 && goon[attackingGoon].playerState != MyPlayer.DYING_STATE 
			&& player.collidesWith(goon[attackingGoon],false))
		{
			if((px1 + player.frameWidth/2) <= goon[attackingGoon].getX())
			{
				if(player.iv_forward)
				{
					goon[attackingGoon].hit(1, player.ducking);
				}
			}
			else if(!player.iv_forward)
			{
				goon[attackingGoon].hit(1, player.ducking);
			}		
		}
		paintHud(playerUnderAttack);		
    }
    /**
     * Draws the HUD in screen space by adding the negated translation. Under attack the portrait
     * background flickers: red is 0x99 plus nextSignedInt(50), 103 to 202, and green and blue are
     * 34 plus -20 to 19, 14 to 53; otherwise it is a steady green.
     */
    private void paintHud(boolean playerUnderAttack)
    {
    	// draw HUDs
		if(playerUnderAttack)
			g.setColor(0x99 + nextSignedInt(50), 0x22 + nextSignedInt(20), 0x22 + nextSignedInt(20));
		else
			g.setColor(0x11aa11);
		int offsetY =  -g.getTranslateY(), offsetX =  -g.getTranslateX();
		g.fillRoundRect(offsetX + 2, offsetY + 2, iv_headsImage[PLAYERS_HEAD].getWidth(), iv_headsImage[PLAYERS_HEAD].getHeight(), 5, 5);
		g.drawImage(iv_headsImage[PLAYERS_HEAD], offsetX + 2, offsetY + 2, 0);
		g.setColor(0);			
		g.setColor(0xff0000);				
		g.fillRoundRect(offsetX + 25, offsetY + 3, 25, 4, 1,1);
		g.setColor(0x00ff00);				
		// Health 50 fills the 25-pixel bar; health 30 draws 15 pixels of green over the red.
		g.fillRoundRect(offsetX + 25, offsetY + 3, player.health/2, 4, 1,1);
		String scoreString = ""+score;		
		g.setFont(systemFont);	
		int strHeight = systemFont.getHeight();
		// The score box is sized from the string width, so it grows with the number of digits.
		int strWidth = systemFont.charsWidth(scoreString.toCharArray(), 0, scoreString.length());
		g.setColor(0xffb90f);			
		g.drawRoundRect(offsetX + 25, offsetY + 10, strWidth + 14, strHeight + 4, 3, 3);
		g.setColor(0);			                				                				                						
		g.fillRoundRect(offsetX + 26, offsetY + 11, strWidth + 13, strHeight + 3, 3, 3);                					
		g.setColor(0xffb90f);			
		g.drawString(scoreString, offsetX + 33, offsetY + 12, 0);
		if(currentLevel == 4)
		{				
			g.drawImage(iv_headsImage[GOON_HEAD], offsetX + SCREEN_WIDTH - 2, offsetY + 2, Graphics.TOP | Graphics.RIGHT);
			g.setColor(0);			
			g.setColor(0xff0000);			
			// The boss bar starts at offsetX + 79, and its green part is shifted right by 25 -
			// health / 2, so it shrinks toward the right edge. Health 30 draws 15 pixels starting
			// at offsetX + 89.
			g.fillRoundRect(offsetX + 90 + SCREEN_WIDTH - 139, offsetY + 3, 25, 4, 1,1);
			g.setColor(0x00ff00);			
			g.fillRoundRect(offsetX + 90 + SCREEN_WIDTH - 139 + (25 - goon[0].health/2), offsetY + 3, goon[0].health/2, 4, 1,1);
		}
    }
    
    /**
     * Moves the camera so the player's centre stays at the horizontal screen centre, never left of
     * the map start or past MAP_WIDTH; levels below 2 also scroll vertically. On later levels,
     * falling below the screen ends the run with a pit hint and name entry instead.
     */
    private void updateScrolling()
    {
        int diffX = 0, px = player.getX() + (player.frameWidth >> 1);
        int diffY = 0, py = player.getY() - 20;
        // Scrolling starts only once the player's centre passes MIDX, so near the left edge the
        // translation stays 0.
        if(px >= MIDX)
            diffX = MIDX - px;
        
        if(currentLevel < 2)
        {
            if(py > MIDY)
                diffY = MIDY - py;
        }
        else if(player.getY() > SCREEN_HEIGHT)
        {
        	if(language == 0)
            {
            	fLinesInStringArray = splitText("別掉入窪坑裡!~做一跑跳動作.~ ~ ~輸入你的名字:", SCREEN_WIDTH + 20, FT_CUSTOM);
            }
        	else if(language == 1)
            {
            	fLinesInStringArray = splitText("别掉入洼坑里! ~做一跑跳动作.~ ~ ~输入你的名字:", SCREEN_WIDTH + 20, FT_CUSTOM);
            }
            else
            {
		        fLinesInStringArray = splitText("Dont fall in the pit!~Take a running jump.~Enter your name:", SCREEN_WIDTH + 20, FT_CUSTOM);				        
            }			            
		    fCurLine = 0; 
		    iv_boxIndex = 0;
            g.translate(-g.getTranslateX(), -g.getTranslateY());
            gameState = UI_STATE;
            getKeyStates();
		    iv_lskPressed = false;
		    takeInput = true;
		    // Returning skips the translation, leaving g at the origin the name screen needs.
		    return;
        }
        
	    // translate is relative, so subtracting the current translation makes the new offset
	    // absolute: diffX becomes the x translation.
	    g.translate(diffX - g.getTranslateX(), diffY - g.getTranslateY());	
	    int offsetX = -g.getTranslateX();
	    // Right clamp example: MAP_WIDTH 2880 and a player centre at 2850 give an offset of 2786,
	    // whose right edge 2914 passes 2880, so the view is pulled back 34 pixels to 2752.
	    if(offsetX + SCREEN_WIDTH > MAP_WIDTH)
	    {
			g.translate(offsetX + SCREEN_WIDTH - MAP_WIDTH, 0);
	    }
    }
    
    /**
     * End screen: splits the completion text and moves to name entry with takeInput on, at the
     * screen origin and with keys drained.
     */
    private void gameOver()
    {	        			    
		fLinesInStringArray = splitText(completeText2, SCREEN_WIDTH, FT_CUSTOM);
	    fCurLine = 0; 
	    iv_boxIndex = 0;
		g.translate(-g.getTranslateX(), -g.getTranslateY());
		getKeyStates();		
		gameState = UI_STATE;
	    takeInput = true;	
    }
    
    /**
     * Delay in milliseconds before a taken level 4 pack returns; it starts at 5 s and grows with
     * each return.
     */
    private int healthDelay = 5000;
    private long[] healthReappearTime;
    /**
     * Trigger rectangles are x1, y1, x2, y2 corners and health rectangles are x, y positions. Each
     * has a parallel flag array marking whether the entry is still active or visible.
     */
    private int[][] triggerRects;
    private boolean[] triggerFlag;
    private int[][] healthRects;
    private boolean[] healthFlag;
    private int availableHealthPack;
    private int iv_LevelProgressIndex;
    /**
     * Places the level's triggers, health packs, player and enemies. It runs from NEXTLEVEL_STATE
     * after loadBackLayer, so MAP_WIDTH already holds the new map width used for the level-end
     * triggers.
     */
    private void createLevelAssets()
    {
		iv_LevelProgressIndex = 0;
        switch(currentLevel)
        {
            case 0:            	
                break;
            case 1:

                // The exit trigger spans the right end of the 2880-pixel map, x 2856 to 2928.
                triggerRects = new int[][]{{MAP_WIDTH - 24, 84, MAP_WIDTH + 48, 216}};
				triggerFlag = new boolean[triggerRects.length];
				for(int i = triggerFlag.length -1; i>=0; i--)
					triggerFlag[i] = true;
				healthRects = new int[][]{{252, SCREEN_HEIGHT - 36},
											{ 612, SCREEN_HEIGHT - 36 }, 
											{864, SCREEN_HEIGHT - 36}, 
											{1104, SCREEN_HEIGHT - 36}, 
											{1440, SCREEN_HEIGHT - 36},
											{1680, SCREEN_HEIGHT - 36}};
				healthFlag = new boolean[healthRects.length];
				for(int i = healthFlag.length -1; i>=0; i--)
					healthFlag[i] = true;
                player.reset(0);
                player.setPosition(60, SCREEN_HEIGHT - 75);
                for(int i = goon.length-1; i>=0; i--)
                {
                    // Enemies start 200, 300 and 400 pixels ahead of the player and are raised by
                    // their frame height difference so their bottoms line up; an enemy 56 high
                    // beside a 49-high player sits 7 pixels higher.
                    goon[i].setPosition(player.getX() + 200 + i*100, player.getY() - (goon[i].frameHeight - player.frameHeight));
                }
            break;
            case 2:            	
			break;
            case 3:
				triggerRects = new int[][]{{MAP_WIDTH - 24, 84, MAP_WIDTH + 48, 216}};
				triggerFlag = new boolean[triggerRects.length];
				for(int i = triggerFlag.length -1; i>=0; i--)
					triggerFlag[i] = true;
				healthRects = new int[][]{{492, SCREEN_HEIGHT - 20 - 12},
											{ 816, SCREEN_HEIGHT - 20 - 12 }, 
											{1104, SCREEN_HEIGHT - 20 - 12}, 
											{1500, SCREEN_HEIGHT - 20 - 12},
											{1680, SCREEN_HEIGHT - 20 - 12},
											{2400, SCREEN_HEIGHT - 20 - 12}};
				healthFlag = new boolean[healthRects.length];
				for(int i = healthFlag.length -1; i>=0; i--)
					healthFlag[i] = true;
			    // Level 3 does not call player.reset; it only moves the player, and places enemies
			    // 110, 370 and 630 pixels ahead.
			    player.setPosition(35, SCREEN_HEIGHT - 75);
			    for(int i = goon.length-1; i>=0; i--)
			    {
			        goon[i].setPosition(player.getX() + 110 + i*260, player.getY() - (goon[i].getHeight() - player.getHeight()));
			    }		    
			break;
            case 4:
            	// Level 4 arena: two health packs with return timers, and goon becomes a single
            	// boss placed 200 pixels right of the player.
            	player.reset(0);
		    	player.setPosition(30, SCREEN_HEIGHT - 70);
				healthRects = new int[][]{{72, SCREEN_HEIGHT - 24},
											{ 300, SCREEN_HEIGHT - 24 }};				
				healthFlag = new boolean[healthRects.length];
				healthReappearTime = new long[healthRects.length];
				for(int i = healthFlag.length -1; i>=0; i--)
					healthFlag[i] = true;
				goon = new MyPlayer[1];
				try
				{
					goon[0] = new MyPlayer(Image.createImage("/e4.png"), 29, 40, MyPlayer.AI_REDDY);
				}
				catch (IOException ex)
				{
					ex.printStackTrace();
				}				
		    	goon[0].setPosition(player.getX() + 200, SCREEN_HEIGHT - 90);
            	break;
            default:
        }	
    }
    
    /**
     * MIDP calls hideNotify when the canvas leaves the screen; music stops, and an active game is
     * paused so it does not go on unseen.
     */
    protected void hideNotify()
    {
    	try
		{
    		musicPlayer[BACKGROUNDSOUND].stop();
		}
		catch(MediaException ex)
		{
			ex.printStackTrace();
		}
    	if(gameState >= PLAYING_STATE)
    	{
    		pauseGame();
    	}    	
    }
    
    /**
     * Earliest time for the next polled key. It throttles menus to one key every 500 ms and text
     * boxes to one every 50 ms.
     */
    private long inputDelay = -1L;
    
    /**
     * Handles one frame of any menu: polls keys, acts on FIRE according to menuType and menuIndex,
     * moves the highlight and draws the current list. MAINMENU_STATE draws the backdrop and header
     * before calling it.
     */
    void animateMainMenu()
    {
    	startGame = false;
    	int key = 0;
    	if(inputDelay < System.currentTimeMillis())
		{
			inputDelay = System.currentTimeMillis() + 500;		
		    key = getKeyStates();
			if(key != 0)
			{
				if(soundVolume > 0 && musicPlayer[BACKGROUNDSOUND].getState() != Player.STARTED)
				{
					try{musicPlayer[BACKGROUNDSOUND].start();}
					catch( MediaException ex){ex.printStackTrace();}
				}
				if((key & UP_PRESSED) != 0)
					key = -1;
				else if((key & DOWN_PRESSED) != 0)
					key = 1;
				else if((key & FIRE_PRESSED) != 0)
					key = -5;
			}           			
		}  
    	// A left soft key press counts as FIRE; the flag is cleared every frame so one press acts
    	// only once.
    	if(iv_lskPressed)
    	{
    		key = -5;
    	}
		iv_lskPressed = false;
    	// Any key restarts background music when sound is on and it is not playing.
    	if(key != 0 && soundVolume > 0 && musicPlayer[BACKGROUNDSOUND].getState() != Player.STARTED)
		{
			try{musicPlayer[BACKGROUNDSOUND].start();}
			catch( MediaException ex){ex.printStackTrace();}
		}
		
        if(key == -5)
        {
            switch(menuType)
            {
                case MAIN_MENU:
                    switch(menuIndex)
                    {
                        case 0:
                        	if(language == 0)
                            {
                        		menuItems = ppmenuItems;
                            }
                            else if(language == 1)
                            {
                            	menuItems = ppmenuItems1;
                            }
                            else
                            {
                            	menuItems = ppmenuItems2;
                            }
                            menuType = START_MENU;
                            break;
                        case 1:
                        	if(language == 0)
                            {
                           	 menuItems = omenuItems;
                            }
                            else if(language == 1)
                            {
                           	 menuItems = omenuItems1;
                            }
                            else
                            {
                           	 menuItems = omenuItems2;
                            }
                            menuType = OPTIONS_MENU;
                            break;
                        // Scores: the title is split for the scores screen and the state switched
                        // to it.
                        case 2:
                        		if(language == 0)
	                            {
	                           	 fLinesInStringArray = splitText("分數", SCREEN_WIDTH - 20, FT_CUSTOM);
	                            }
	                            else if(language == 1)
	                            {
	                           	 fLinesInStringArray = splitText("分数", SCREEN_WIDTH - 20, FT_CUSTOM);
	                            }
	                            else
	                            {
	                           	 fLinesInStringArray = splitText("HIGHSCORES", SCREEN_WIDTH - 20, FT_SYSTEM);
	                            }
	                		    fCurLine = 0; 
	        			        iv_boxIndex = 0;
	                    	  	gameState = HIGHSCORES_STATE; 
                            break;
                        case 3:     
                       		 fLinesInStringArray = splitText(helpText2, SCREEN_WIDTH, FT_CUSTOM);
                             fCurLine = 0; 
        			         iv_boxIndex = 0;
                  	  		 gameState = HELP_STATE; 
                         break;
                        case 4:    
                     		fLinesInStringArray = splitText(aboutText2, SCREEN_WIDTH, FT_CUSTOM);
                            fCurLine = 0; 
       			            iv_boxIndex = 0;
                 	  		gameState = ABOUT_STATE; 
                         break;
                        // Any index past about, the exit entry, opens the confirmation list and
                        // marks the question as an exit.
                        default:
                        	menuIndex = 0;
                        	if(language == 0)
                            {
                           	 menuItems = confirmationItems;
                            }
                            else if(language == 1)
                            {
                           	 menuItems = confirmationItems1;
                            }
                            else
                            {
                           	 menuItems = confirmationItems2;
                            }
                            menuType = CONFIRMATION_MENU;
                            iv_confirmExit = true;
                    }
                    break;
                case PAUSE_MENU:
                    switch(menuIndex)
                    {
                        case 0:
                    		// Resume restores the state saved by pauseGame.
                    		resumeGame();
                    		System.out.println("resumessssdddddddddddddddddddddddddddddddddd");
                            break;
                        case 1:
		                    // The sounds submenu opens with the current level highlighted;
		                    // soundVolume 66 gives index 2.
		                    menuIndex = soundVolume/33;
                        	if(language == 0)
                            {
                           	 menuItems = soundsItems;
                            }
                            else if(language == 1)
                            {
                           	 menuItems = soundsItems1;
                            }
                            else
                            {
                           	 menuItems = soundsItems2;
                            }	
                            menuType = SOUNDS_MENU;
		                break;                                
		                case 2:
		                    // Going to the main menu from pause keeps paused set, so the start
		                    // submenu's continue entry can still resume. The first start entry
		                    // loses its hidden mark, so continue shows and new game asks for
		                    // confirmation; for English this happens only while the game is not
		                    // over.
		                    menuIndex = 0;
		                	if(language == 0)
		                    {
		                   	 menuItems = mmenuItems;
		                    }
		                    else if(language == 1)
		                    {
		                   	 menuItems = mmenuItems1;
		                    }
		                    else
		                    {
		                   	 menuItems = mmenuItems2;
		                    }	
		                	menuType = MAIN_MENU;
		                	getKeyStates();		                	
		                	if(language == 0)
			                {
			               	 	ppmenuItems[0] = "重新開始";
			                }
			                else if(language == 1)
			                {
			               	 	ppmenuItems1[0] = "重新开始";
			                }
			                else
			                {
			                	if(paused && !gameOver)
			                		ppmenuItems2[0] = "RESUME";
			                }	
		                	// The half-second delay keeps the same press from acting on the new
		                	// menu.
		                	inputDelay = System.currentTimeMillis() + 500;
                            break;
                        default:
                    }                    
                    break;
                case OPTIONS_MENU:
                    switch(menuIndex)
                    {
                        case 0:
			                    menuIndex = soundVolume/33;
	                        	if(language == 0)
	                            {
	                           	 menuItems = soundsItems;
	                            }
	                            else if(language == 1)
	                            {
	                           	 menuItems = soundsItems1;
	                            }
	                            else
	                            {
	                           	 menuItems = soundsItems2;
	                            }
	                            menuType = SOUNDS_MENU;
                            break;
                        default:     
                        // Back from options returns to the pause menu while paused, otherwise to
                        // the main menu.
                        if(paused)
                        {
                        	if(language == 0)
                            {
                           	 menuItems = pauseMenuItems;
                            }
                            else if(language == 1)
                            {
                           	 menuItems = pauseMenuItems1;
                            }
                            else
                            {
                           	 menuItems = pauseMenuItems2;
                            }
	                        menuType = PAUSE_MENU;
	                        break;
                        }    	
                        
                    	if(language == 0)
                        {
                       	 menuItems = mmenuItems;
                        }
                        else if(language == 1)
                        {
                       	 menuItems = mmenuItems1;
                        }
                        else
                        {
                       	 menuItems = mmenuItems2;
                        }
                        menuType = MAIN_MENU;
                    }
                    break;	
                case SOUNDS_MENU:
                    switch(menuIndex)
                    {
                        case 0:
                            // Each level is saved and applied at once; initMedia with volume 0
                            // stops all players.
                            soundVolume = 0;                            
                            writeRMS();
                        	initMedia();
                            break;
                        case 1:
                            soundVolume = 33;
                            writeRMS();
                            initMedia();
                            break;
                        case 2:
                        	soundVolume = 66;
                            writeRMS();
                        	initMedia();
                            break;
                        case 3:
                        	soundVolume = 100;
                            writeRMS();
                            initMedia();
                            break;
                        default:
                    }
                	if(paused)
                	{		                		                	
                        if(language == 0)
                        {
                       	 menuItems = pauseMenuItems;
                        }
                        else if(language == 1)
                        {
                       	 menuItems = pauseMenuItems1;
                        }
                        else
                        {
                       	 menuItems = pauseMenuItems2;
                        }    		                    		                	                
	                    menuType = PAUSE_MENU;                            
	                    break;
                	}
                	if(language == 0)
                    {
                   	 menuItems = omenuItems;
                    }
                    else if(language == 1)
                    {
                   	 menuItems = omenuItems1;
                    }
                    else
                    {
                   	 menuItems = omenuItems2;
                    }
                    menuType = OPTIONS_MENU;                            
                    break;	
                case VIBRATION_MENU:
                    switch(menuIndex)
                    {
                        case 0:
                            vibrations = true;								
                            // Enabling vibration gives a one-second sample vibration.
                            midlet.vibra(1000);                            
                            writeRMS();
                            break;
                        case 1:
                            vibrations = false;
                            writeRMS();
                            break;
                        default:
                    }
                	if(paused)
                	{		                		                	
                		if(language == 0)
	                    {
	                   	 menuItems = pauseMenuItems;
	                    }
	                    else if(language == 1)
	                    {
	                   	 menuItems = pauseMenuItems1;
	                    }
	                    else
	                    {
	                   	 menuItems = pauseMenuItems2;
	                    }  		                    		                	                
	                    menuType = PAUSE_MENU;                            
	                    break;
                	}
                	if(language == 0)
                    {
                   	 menuItems = omenuItems;
                    }
                    else if(language == 1)
                    {
                   	 menuItems = omenuItems1;
                    }
                    else
                    {
                   	 menuItems = omenuItems2;
                    }
                    menuType = OPTIONS_MENU;                            
                    break;	
                case CONFIRMATION_MENU:
                    switch(menuIndex)
                    {
                        case 0:
                        	// Declining returns to where the question came from: the main menu for
                        	// exit, the start submenu for a new game.
                        	if(iv_confirmExit)
                        	{
                        		iv_confirmExit = false;
                        		menuIndex = 0;
	                        	if(language == 0)
	                            {
	                           	 menuItems = mmenuItems;
	                            }
	                            else if(language == 1)
	                            {
	                           	 menuItems = mmenuItems1;
	                            }
	                            else
	                            {
	                           	 menuItems = mmenuItems2;
	                            }
	                            menuType = MAIN_MENU;                            
	                            break;
                        	}
                        	else if(iv_confirmNewGameStart)
                        	{
                        		menuIndex = 0;
	                        	if(language == 0)
	                            {
	                           	 menuItems = ppmenuItems;
	                            }
	                            else if(language == 1)
	                            {
	                           	 menuItems = ppmenuItems1;
	                            }
	                            else
	                            {
	                           	 menuItems = ppmenuItems2;
	                            }
	                            menuType = START_MENU;                            
	                            break;
                        	}
                        	menuIndex = 0;
                        	if(language == 0)
                            {
                           	 menuItems = mmenuItems;
                            }
                            else if(language == 1)
                            {
                           	 menuItems = mmenuItems1;
                            }
                            else
                            {
                           	 menuItems = mmenuItems2;
                            }
                            menuType = MAIN_MENU;                            
                            break;
                        case 1:
                        	if(iv_confirmExit)
                        	{
                        		// A confirmed exit stops the loop, halts every player and shuts
                        		// the MIDlet down.
                        		playing = false;
                        		try
                        		{
	                        		for(int i=musicPlayer.length-1; i>=0; i--)
	                        			musicPlayer[i].stop();
                        		}
	                			catch(MediaException ex)
	                			{
	                				ex.printStackTrace();
	                			}
	                            midlet.destroyApp(true);
	                            midlet.notifyDestroyed();
	                            break;
                        	}
                        	else if(iv_confirmNewGameStart)
                        	{
                        		// A confirmed new game clears paused and starts a fresh run on the
                        		// next frame.
                        		paused = false;
	                        	gameState = NEWGAME_STATE;                       		
	                            break;
                        	}                        	
                        default:
                    }
                    break;	
                case START_MENU:
                    switch(menuIndex)
                    {
                        case 0:
                            // Continue resumes only when a game is paused; otherwise the press
                            // only resets the highlight.
                            if(paused)
                            {                            	
                            	iv_confirmNewGameStart = false;
                            	paused = false;
                            	resumeGame();
                            }
                       		System.out.println("pausedddddddddddddddddddddd      "+paused);
                            break;
                        case 1:
                        	// New game asks for confirmation only when the first entry is not
                        	// hidden, which follows leaving a paused game through the pause menu's
                        	// main menu entry; otherwise it starts at once.
                        	if(language == 0)
                            {
	                            if(ppmenuItems[0].charAt(0) != '*')
	                            {
	                            	iv_confirmNewGameStart = true;
		                        	menuIndex = 0;
		                        	menuItems = confirmationItems;
		                            menuType = CONFIRMATION_MENU;
		                            break;
	                            }
		                            gameState = NEWGAME_STATE;
                            	 }
	                            else if(language == 1)
	                            {
	                            	 if(ppmenuItems1[0].charAt(0) != '*')
	 	                            {
	 	                            	iv_confirmNewGameStart = true;
	 		                        	menuIndex = 0;
	 		                        	menuItems = confirmationItems1;
	 		                            menuType = CONFIRMATION_MENU;
	 		                            break;
	 	                            }
	 		                            gameState = NEWGAME_STATE;
	                           	 }
		                            else
		                            {
		                            	 if(ppmenuItems2[0].charAt(0) != '*')
		 	                            {
		 	                            	iv_confirmNewGameStart = true;
		 		                        	menuIndex = 0;
		 		                        	menuItems = confirmationItems2;
		 		                            menuType = CONFIRMATION_MENU;
		 		                            break;
		 	                            }
		 		                            gameState = NEWGAME_STATE;
		                            }
                            break;
                        default:
		                	if(language == 0)
		                    {
		                   	 menuItems = mmenuItems;
		                    }
		                    else if(language == 1)
		                    {
		                   	 menuItems = mmenuItems1;
		                    }
		                    else
		                    {
		                   	 menuItems = mmenuItems2;
		                    }
	                        menuType = MAIN_MENU;
                    }
                    break;	
                default:               	
            }    
        	// After FIRE is handled the highlight returns to the top, except when a sounds or
        	// vibration menu was just entered with its current setting preselected.
        	if(menuType != SOUNDS_MENU && menuType != VIBRATION_MENU)
        	{
        		menuIndex = 0;
        	}
        }
		
		// A hidden entry cannot stay selected; it forces a step down.
		if(menuItems[menuIndex].charAt(0) == '*')
            key = 1;

        if(key == 1 || key == -1)
        {
        	// Steps the highlight with wrap-around, repeating until a visible entry is reached. In
        	// ppmenuItems2 at index 0, "*CONTINUE" forces a move to index 1.
        	do
        	{
	            menuIndex += key;
	            if(menuIndex == -1)
	            {
	                menuIndex = menuItems.length-1;
	            }
	            else if(menuIndex == menuItems.length)
	            {
	                menuIndex = 0;
	            }
        	}
        	while(menuItems[menuIndex].charAt(0) == '*');
        }
        
        // Draws each visible entry centred on MENU_X in 12-pixel rows, with hidden entries keeping
        // their row slot. Paused menus and confirmations start 30 pixels lower to clear the header
        // at y 18.
        for(int i=0; i<menuItems.length; i++)
        { 
        	if(menuItems[i].charAt(0) == '*')
        		continue;
            if (i == menuIndex)
            {
                // The highlighted entry gets a dotted green frame and orange text; the others are
                // yellow.
                g.setStrokeStyle(Graphics.DOTTED);
                g.setColor(0x00ff00);
                if (menuType == MAIN_MENU || (!paused && menuItems != confirmationItems && menuItems != confirmationItems1 && menuItems != confirmationItems2))
                {
                	g.drawRect(MENU_X - boldFont.stringWidth(menuItems[i])/2 - 3, 12*i + 4, boldFont.stringWidth(menuItems[i]) + 3, boldFont.getHeight());
	                g.setFont(boldFont);
	                g.setColor(0xfc8800);
                }
                else
                {
                	g.drawRect(MENU_X - boldFont.stringWidth(menuItems[i])/2 - 3, 12*i + 34, boldFont.stringWidth(menuItems[i]) + 3, boldFont.getHeight());
	                g.setFont(boldFont);
	                g.setColor(0xfc8800);
                }           
            }
            else
            {	                
            	g.setFont(boldFont);
                g.setColor(0xfff000);
            }
            if (menuType == MAIN_MENU || (!paused && menuItems != confirmationItems && menuItems != confirmationItems1 && menuItems != confirmationItems2))
            {
            	g.drawString(menuItems[i], MENU_X, 12*i + 5, Graphics.HCENTER | Graphics.TOP);            	
            }
            else
            {
            	g.drawString(menuItems[i], MENU_X, 12*i + 35, Graphics.HCENTER | Graphics.TOP);            	
            }            
        }           	        			    	
    }
    
	/**
	 * Menu centre x, computed from SCREEN_WIDTH at class load.
	 */
	static final int MENU_X = SCREEN_WIDTH/2;    
    /**
     * Which question the confirmation list is asking; the yes and no handlers test iv_confirmExit
     * first.
     */
    private boolean iv_confirmExit, iv_confirmNewGameStart;
    /**
     * Name length, matching uName's six slots and the six name bytes in each score record.
     */
    private static int MAX_LENGTH = 6;
    private boolean takeInput;
	private char uName[] =  new char[]{' ', ' ', ' ', ' ', ' ', ' '};
	/**
	 * Name entry state: nameIndex is the next slot, repeatIndex counts presses of the same key for
	 * multi-tap, lastKey is that key, and keyDelay marks the end of its WAIT_TIME repeat window.
	 */
	private int nameIndex, repeatIndex, lastKey = -1;
	private long keyDelay;
	private static long WAIT_TIME = 2000;
	/**
	 * Raw key codes compared for the left and right soft keys.
	 */
	private static final int LSK = -6, RSK = -7;	
	private boolean iv_lskPressed;
	static final int BACKGROUNDSOUND = 0;
	static final int PUNCHSOUND = 1;
	static final int ATTACKSOUND = 2;
	/**
	 * Shared players indexed by BACKGROUNDSOUND, PUNCHSOUND and ATTACKSOUND; static and created
	 * once by initMedia.
	 */
	static Player[] musicPlayer;
    private RecordStore rs;
    private final int RECORD_SIZE;
	private byte[] rec;
    
    /**
     * Handles keys outside polling. The right soft key or '*' pauses during play, and the left
     * soft key or code 8 sets a flag that menus and text boxes treat as confirm.
     */
    public void keyPressed(int keyCode) 
    {
    	if(keyCode == RSK || keyCode == Canvas.KEY_STAR)
    	{
    		if(gameState >= PLAYING_STATE)
    		{
    			pauseGame();
    		}
    	}
		else if(keyCode == LSK || keyCode == 8)
		{
			iv_lskPressed = true;
		}
    }
    
    /**
     * Opens the pause menu. It returns at once if already paused; otherwise it stops music, resets
     * translation, saves the current state for resumeGame, drains keys and switches to
     * MAINMENU_STATE with paused set.
     */
    void pauseGame()
    {
    	if(paused)
    		return;
		try
		{
			musicPlayer[BACKGROUNDSOUND].stop();
		}
		catch(MediaException ex)
		{
			ex.printStackTrace();
		}
		g.translate(-g.getTranslateX(), -g.getTranslateY());
    	if(language == 0)
        {
       	 menuItems = pauseMenuItems;
        }
        else if(language == 1)
        {
       	 menuItems = pauseMenuItems1;
        }
        else
        {
       	 menuItems = pauseMenuItems2;
        }
        menuType = PAUSE_MENU;
        menuIndex = 0;
    	lastGameState = gameState;
        keyDelay = System.currentTimeMillis() + 200;
		getKeyStates();
    	gameState = MAINMENU_STATE;
    	paused = true;
    }
    
    /**
     * Leaves the pause flow and restores the saved state. Background music is stopped, as
     * NEXTLEVEL_STATE also does before play.
     */
    private void resumeGame()
    {
    	paused = false;
    	try
		{
    		musicPlayer[BACKGROUNDSOUND].stop();
		}
		catch(MediaException ex)
		{
			ex.printStackTrace();
		}
    	gameState = lastGameState;
    }

    /**
     * Name entry acts on release, so a held key does not repeat.
     */
    public void keyReleased(int keyCode) 
	{
		if(takeInput)
			getInput(keyCode);
    }

    /**
     * Multi-tap entry for the name; keys 49 to 57 are '1' to '9'. A new key writes its first
     * letter, while the same key pressed again within WAIT_TIME steps back one slot and writes the
     * next letter. keyCode + 15 + 2 * (keyCode - 50) gives 65 ('A') for '2', 68 for '3' and 80 for
     * '7'.
     */
    private void getInput(int keyCode) 
	{
		if( (keyCode >= 49) && (keyCode <= 57) )
		{
			// Repeat cycle for '2': A, B, C, then the digit itself at repeatIndex 3, then back to
			// A. Keys '7' and '9' have four letters, so their digit comes at repeatIndex 4; '1'
			// never cycles and always writes '-'.
			if((lastKey == keyCode) && (keyCode > 49) && (keyDelay > System.currentTimeMillis()) &&  nameIndex > 0)
			{
				nameIndex--;
                repeatIndex++;
				keyDelay = System.currentTimeMillis() + WAIT_TIME;
				lastKey = keyCode;
				switch(keyCode)
                {
                    case 55:
                        if(repeatIndex < 4)
                        {
                            // For '7' this writes 80 plus repeatIndex, P to S.
                            uName[nameIndex] = (char)(keyCode + 15 + 2*(keyCode-50) + repeatIndex);
                            nameIndex++;
                        }
                        
                        else if(repeatIndex == 4)
                        {
                            uName[nameIndex] = (char)keyCode;
                            nameIndex++;
                        }
                        else
                        {
                            repeatIndex = 0;
                            uName[nameIndex] = (char)(keyCode + 15 + 2*(keyCode-50));
                            nameIndex++;
                        }
                        break;
                    case 56:
                        if(repeatIndex < 3)
                        {
                            // The general formula would give 83 for '8', so '8' starts at 84, 'T',
                            // to allow for the four letters on '7'.
                            uName[nameIndex] = (char)(84 + repeatIndex);
                            nameIndex++;
                        }
                        else if(repeatIndex == 3)
                        {
                            uName[nameIndex] = (char)keyCode;
                            nameIndex++;
                        }
                        else
                        {
                            repeatIndex = 0;
                            uName[nameIndex] = (char)(84);
                            nameIndex++;
                        }
                        break;
                    case 57:
                        if(repeatIndex < 4)
                        {
                            // Key '9' starts at 87, 'W', and cycles through four letters.
                            uName[nameIndex] = (char)(87 + repeatIndex);
                            nameIndex++;
                        }
                        else if(repeatIndex == 4)
                        {
                            uName[nameIndex] = (char)keyCode;
                            nameIndex++;
                        }
                        else
                        {
                            repeatIndex = 0;
                            uName[nameIndex] = (char)(87);
                            nameIndex++;
                        }
                        break;
                    default:
                        if(repeatIndex < 3)
                        {
                            uName[nameIndex] = (char)(keyCode + 15 + 2*(keyCode-50) + repeatIndex);
                            nameIndex++;
                        }
                        
                        else if(repeatIndex == 3)
                        {
                            uName[nameIndex] = (char)keyCode;
                            nameIndex++;
                        }
                        else
                        {
                            repeatIndex = 0;
                            uName[nameIndex] = (char)(keyCode + 15 + 2*(keyCode-50));
                            nameIndex++;
                        }
                }
			}
			else if(nameIndex < MAX_LENGTH)
			{
				// A fresh key opens a new 2-second window; keys are ignored once all six slots are
				// filled.
				repeatIndex = 0;
				keyDelay = System.currentTimeMillis() + WAIT_TIME;
				lastKey = keyCode;
				switch(keyCode)
                {
                    case 49:
                    	uName[nameIndex] = '-';
                    	nameIndex++;
                        break;
                    case 56:
                        uName[nameIndex] = 'T';
                        nameIndex++;
                        break;
                    case 57:
                        uName[nameIndex] = 'W';
                        nameIndex++;
                        break;
                    default:
                        uName[nameIndex] = (char)(keyCode + 15 + 2*(keyCode-50));
                        nameIndex++;
                }
			}
			
		}
		else if( ((keyCode == -8) || (keyCode == -7) || (keyCode == -23)) && (nameIndex > 0) )
		{
			// Clear keys delete the last character and close the repeat window at once.
			nameIndex--;
			uName[nameIndex] = ' ';
			keyDelay = System.currentTimeMillis();
		}
        else if(keyCode == -4)
        {
			// Code -4 closes the repeat window without typing, so the next press of the same key
			// starts a new letter.
			keyDelay = System.currentTimeMillis();
        }
		else if((keyCode == -5) || (keyCode == -6))
		{
		    // FIRE or the left soft key ends entry only when at least one character exists.
		    if(nameIndex >= 1)
				takeInput = false;
		}
	}
    
	/**
	 * Creates the players on the first call only, picking the content type from the file
	 * extension, then applies soundVolume. A positive level is set on all three players'
	 * VolumeControl; zero stops them.
	 */
	private void initMedia() 
	{
		if(musicPlayer == null)
		{
			String [] musicFiles = new String [] {"/bg.mid", "/sword.mid", "/attack.mid", "/bg2.wav"};
			String xtension = "mid";
			// Only three players are made, so the loop loads the first three names in musicFiles.
			musicPlayer =  new Player [3];
			for(int i = 0; i< musicPlayer.length; i++)
			{
				try
				{		
					InputStream is = getClass().getResourceAsStream(musicFiles[i]);
					if(musicFiles[i].endsWith(xtension))
					{
						musicPlayer[i] = Manager.createPlayer(is, "audio/midi");
					}
					else
						musicPlayer[i] = Manager.createPlayer(is, "audio/X-wav");
					// Realizing each player now means later start calls skip that step.
					musicPlayer[i].realize();
				}
				catch( Exception e)
				{
	        		e.printStackTrace();
	        		System.out.println(" " + e.getMessage());
				}
			}
			// A loop count of -1 makes the background music repeat without end.
			musicPlayer[BACKGROUNDSOUND].setLoopCount(-1);			
		}
		
		if(soundVolume > 0)
		{
	        VolumeControl vc = (VolumeControl)musicPlayer[BACKGROUNDSOUND].getControl( "VolumeControl" );
	        vc.setLevel(soundVolume);
	        vc = (VolumeControl)musicPlayer[BACKGROUNDSOUND].getControl( "VolumeControl" );
	        vc.setLevel(soundVolume);
	        vc = (VolumeControl)musicPlayer[PUNCHSOUND].getControl( "VolumeControl" );
	        vc.setLevel(soundVolume);
	        vc = (VolumeControl)musicPlayer[ATTACKSOUND].getControl( "VolumeControl" );
	        vc.setLevel(soundVolume);
		}
		else
		{
			try
			{
				musicPlayer[BACKGROUNDSOUND].stop();
				musicPlayer[PUNCHSOUND].stop();
				musicPlayer[ATTACKSOUND].stop();
			}
			catch(MediaException ex)
			{
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Saves settings as five bytes. Byte 0 holds soundVolume / 33 in its low two bits plus 4 for
	 * vibration, byte 1 the level, and bytes 2 to 4 the score, low byte first. Volume 66 with
	 * vibration gives 2 | 4 = 6; scores above 16777215 keep only their low 24 bits.
	 */
	void writeRMS()
    {
		rec[0] = 0;
        rec[0] = (byte)(soundVolume / 33);
        if(vibrations)
        	rec[0] |= 4;
        rec[1] = (byte)currentLevel;
        rec[2] = (byte)score;
        rec[3] = (byte)(score >>> 8);
        rec[4] = (byte)(score >>> 16);
        try
        {
            rs = RecordStore.openRecordStore("JDB",true);
            int recordCount = rs.getNumRecords();
            // The first record added to a new store gets id 1, so record 1 is overwritten when
            // present and added otherwise.
            if(recordCount > 0)
                rs.setRecord(1, rec, 0, RECORD_SIZE);
            else
                rs.addRecord(rec, 0, RECORD_SIZE);
            rs.closeRecordStore();
        }
        catch(Exception e)
        {
            System.out.println("cant write into rs : "+e);            
        }
    }
          
	/**
	 * Restores settings from record 1. If the store or record cannot be read, the defaults stay
	 * and the method returns early; the volume is the low two bits times 33.
	 */
	void readRMS()
    {        
        try
        {
            rs = RecordStore.openRecordStore("JDB",true);
            try
            {
                rec = rs.getRecord(1);
            }
            finally
            {
                rs.closeRecordStore();
            }
        }
        catch(Exception e)
        {
            System.out.println("cant open settings recordStore for reading"+e);
            return;
        }
        soundVolume = (rec[0] & 3)*33;
        if((rec[0] & 4) == 0)
        	vibrations = false;
        else
        	vibrations = true;
        
        currentLevel = rec[1];
    }
    
    /**
     * Seeds the score store on first run with five zeroed 14-byte records, ids 1 to 5, so
     * getHighScores and updateHighScores can read fixed ids. An existing store is left alone.
     */
    void fillHighScoresData()
    {        
        try
        {
            rs = RecordStore.openRecordStore("JScoresDB",true);
            if(rs.getNumRecords() > 0)
            {
            	rs.closeRecordStore();
            	return;
            }
            byte []b = new byte[14];
        	rs.addRecord(b, 0, b.length);
        	rs.addRecord(b, 0, b.length);
        	rs.addRecord(b, 0, b.length);
        	rs.addRecord(b, 0, b.length);
        	rs.addRecord(b, 0, b.length);
            rs.closeRecordStore();
        }
        catch(Exception e)
        {
            System.out.println("cant write into rs : "+e);            
        }
    }
    
    /**
     * Reads the five score records into the caller's scores array and returns their names. Each
     * record holds a six-byte name in bytes 0 to 5 and a 24-bit score in bytes 6 to 8, low byte
     * first, so 0x10, 0x27, 0x00 gives 10000. On a failure, the entries read so far are kept.
     */
    String[] getHighScores(int[] scores)
    {
    	byte []records = new byte[14];
    	String []names = new String[5];
    	try
        {
            rs = RecordStore.openRecordStore("JScoresDB",true);
			
			records = rs.getRecord(1);
			names[0] = new String(records, 0, 6);
			scores[0] = (records[6] & 0xff) | 
						(records[7] << 8 & 0xff00) | 
						(records[8] << 16 & 0xff0000);
			
			records = rs.getRecord(2);
			names[1] = new String(records, 0, 6);
			scores[1] = (records[6] & 0xff) | 
						(records[7] << 8 & 0xff00) | 
						(records[8] << 16 & 0xff0000);
			
			records = rs.getRecord(3);
			names[2] = new String(records, 0, 6);
			scores[2] = (records[6] & 0xff) | 
						(records[7] << 8 & 0xff00) | 
						(records[8] << 16 & 0xff0000);
			
			records = rs.getRecord(4);
			names[3] = new String(records, 0, 6);
			scores[3] = (records[6] & 0xff) | 
						(records[7] << 8 & 0xff00) | 
						(records[8] << 16 & 0xff0000);
			
			records = rs.getRecord(5);
			names[4] = new String(records, 0, 6);
			scores[4] = (records[6] & 0xff) | 
						(records[7] << 8 & 0xff00) | 
						(records[8] << 16 & 0xff0000);
            rs.closeRecordStore();
        }
        catch(Exception e)
        {
            System.out.println("cant open scores recordStore "+e);
        }
        return names;
    }
    
    /**
     * Inserts the current score into the stored table. pos ends as the smallest index whose score
     * is beaten. Example: stored 500, 300, 200, 0, 0 and a score of 250 give pos 2; rows 2 and 3
     * move down to 3 and 4, and the new name and score fill row 2. Only records pos to 4 are
     * written back.
     */
    void updateHighScores()
    {
    	if(score <= 0)
    		return;
		int pos = -1;
		int[] highScores = new int[5];
		byte[][] records = new byte[14][5];
    	try
        {
            rs = RecordStore.openRecordStore("JScoresDB",true);
			
			records[0] = rs.getRecord(1);
			highScores[0] = (records[0][6] & 0xff) | 
						(records[0][7] << 8 & 0xff00) | 
						(records[0][8] << 16 & 0xff0000);
			
			records[1] = rs.getRecord(2);
			highScores[1] = (records[1][6] & 0xff) | 
						(records[1][7] << 8 & 0xff00) | 
						(records[1][8] << 16 & 0xff0000);
			
			records[2] = rs.getRecord(3);
			highScores[2] = (records[2][6] & 0xff) | 
						(records[2][7] << 8 & 0xff00) | 
						(records[2][8] << 16 & 0xff0000);
			
			records[3] = rs.getRecord(4);
			highScores[3] = (records[3][6] & 0xff) | 
						(records[3][7] << 8 & 0xff00) | 
						(records[3][8] << 16 & 0xff0000);
			
			records[4] = rs.getRecord(5);
			highScores[4] = (records[4][6] & 0xff) | 
						(records[4][7] << 8 & 0xff00) | 
						(records[4][8] << 16 & 0xff0000);
			
			for(int i=4; i>=0; i--)
			{
				if(score > highScores[i])
				{
					pos = i;
				}
			}
			if(pos != -1)
			{
				// Copying goes from the bottom up so no row is overwritten before it is copied;
				// the i == 1 check stops before records[-1] would be read when pos is 0.
				for (int i=4; i>pos-1; i--)
				{
					System.arraycopy(records[i-1], 0, records[i], 0, 14);
					if(i == 1) 
						break;
				}
				// The name bytes are the low bytes of uName's characters, matching the six-byte
				// name read back with new String.
				records[pos][0] = (byte)uName[0];
				records[pos][1] = (byte)uName[1];
				records[pos][2] = (byte)uName[2];
				records[pos][3] = (byte)uName[3];
				records[pos][4] = (byte)uName[4];
				records[pos][5] = (byte)uName[5];
				
				records[pos][6] = (byte)score;
				records[pos][7] = (byte)(score >>> 8);
				records[pos][8] = (byte)(score >>> 16);
				for (int i=pos; i<5; i++)
				{
					rs.setRecord(i+1, records[i], 0, 14);
				}
				// The scores menu entry for the current language is reset to its title.
				if(language == 0)
				{					
					mmenuItems[2] = "分數";
				}
				else if(language == 1)
				{					
					mmenuItems1[2] = "分数";
				}
				else
				{					
					mmenuItems2[2] = "HIGHSCORES";
				}
			}
            rs.closeRecordStore();
        }
        catch(Exception e)
        {
            System.out.println("cant open scores recordStore for updation"+e);
        }        
    }

	private void drawText(Graphics g, String text, int text_x, int text_y, int align, int text_colour) 
	{
		g.setColor(text_colour);	
		g.drawString(text, text_x, text_y, align);
	}
	
	/**
	 * Font metrics for splitting and drawing. The image font uses 10 by 10 cells with 6 per strip
	 * row; the system font uses its height and the width of 'B' as a nominal character width.
	 */
	private void setFontAttributes(int font_type)
	{
		if(font_type == FT_CUSTOM)
		{
			this.fWidth = 10;
			this.fHeight = 10;
			this.fStripWidth = 6;
		}
		else if(font_type == FT_SYSTEM)
		{
			this.fHeight = systemFont.getHeight();
			this.fWidth = systemFont.charWidth('B');
		}
	}
	
	/**
	 * Draws text from the font strip imgFont by clipping one cell per character and drawing the
	 * strip offset so the glyph lands in the cell. Centred and right alignment shift the start by
	 * half or all of length * fWidth, and the clip is reset to the full screen afterwards.
	 */
	private void drawCustomText( Graphics g, String text, int xpos, int ypos, int align, int font_type )
	{
		setFontAttributes(font_type);
		if(text.length()>0)
		{
			int letter = 0, tempChar, font_xoffset =0, font_yoffset = 0;
			int string_xpos = xpos;
			int spacer = 0;
			if(align == (Graphics.HCENTER | Graphics.TOP))
			{
				string_xpos = xpos - (text.length() * (fWidth >> 1));
			}
			else if(align == (Graphics.RIGHT | Graphics.TOP))
			{
				string_xpos = xpos - (text.length() * fWidth);
			}
			
			for (int i = 0; i < text.length(); i++ )
			{
				if(font_type != FT_CUSTOM)
				{
					if((text.charAt(i) >= '0') && (text.charAt(i)<= '9'))
					{
						letter = text.charAt(i) - 16;
					}
					else
					{
						letter = text.charAt(i) - 65;
					}
					
					tempChar = text.charAt(i);
					// SPECIAL CHARACTER HANDLING
	            	switch(tempChar)
	            	{
		            	// full stop
		            	case '.':
		            		letter = 29;
		            	break;
		            	// slash
		            	case '/':
		            		letter = 44;
		            	break;
		            	// colon	            	
		            	case ':':
		            		letter = 28;
		            	break;
		            	// left square bracket
		            	case '[':
		            		letter = 26;
		            	break;
		            	// right square bracket
		            	case ']':
		            		letter = 27;
		            	break;
						// underline
		            	case '_':
		            		letter = 46;
		            	break;
	            		// apostrophe
		            	case '\'':
		            		letter = 45;
		            	break;
		            	// percent
		            	case '%':
		            		letter = 42;	
		            		letter = 43;	
		            	break;
		            	case '$':
		            		letter = 31;	
		            	break;
		            	// asterisk
		            	case '*':
		            		letter = 43;	
		            	break;
	            	}
				}
				else
				{
					// Image-font glyph index: 'A' to 'Z' give 0 to 25, '0' to '9' give 26 to 35,
					// and a space gives -1, which draws nothing but still advances the position.
					letter = text.charAt(i);
					if((letter >= 65) && (letter <= 90))
						letter -= 65;
					else if((letter >= 48) && (letter <= 57))
						letter -= 22;
					else if(letter == ' ')
						letter = -1;
				}
				
				// Cell position is column letter mod 6 times fWidth and row letter / 6 times
				// fHeight. 'H' is 7, which is column 1 and row 1, so the strip is drawn 10 pixels
				// left and 10 pixels up.
				font_xoffset = ((letter -((letter/fStripWidth)*fStripWidth))*fWidth);
				font_yoffset = (letter/fStripWidth)*fHeight;
				if(letter == 0)
					spacer +=0;
				if( letter != -1)
				{
					g.setClip(string_xpos + (i*fWidth) - spacer, ypos, fWidth, fHeight);
					g.drawImage(imgFont, string_xpos + (i*fWidth) - font_xoffset - spacer, ypos - font_yoffset, Graphics.LEFT | Graphics.TOP);
				}
			}
		}
		g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
	}
	
	/**
	 * Animates the dialog box opening. Each frame iv_boxIndex grows by a fifth of the remaining
	 * distance plus one, so from 0 it reaches 27, 48, 65 and hits 130 after 17 frames. During
	 * growth it returns false and drains keys so presses are ignored; after that it draws the full
	 * 130-pixel box and returns true.
	 */
	private boolean paintBox()
	{
		if(iv_boxIndex < BOX_SIZE)
		{
			iv_boxIndex += ((BOX_SIZE - iv_boxIndex) / 5) + 1;
			g.setColor(0);
			g.fillRect(MIDX - (iv_boxIndex >> 1), MIDY - (iv_boxIndex >> 1), iv_boxIndex, iv_boxIndex);
		    g.setColor(0x96fffe);
			g.drawRect(MIDX - (iv_boxIndex >> 1), MIDY - (iv_boxIndex >> 1), iv_boxIndex, iv_boxIndex);
	    	iv_boxCorners.setFrame(0);
	    	iv_boxCorners.setPosition(MIDX - (iv_boxIndex >> 1), MIDY - (iv_boxIndex >> 1));
	    	iv_boxCorners.paint(g);
	    	iv_boxCorners.setFrame(1);
	    	iv_boxCorners.setPosition(MIDX + (iv_boxIndex >> 1) - 7, MIDY - (iv_boxIndex >> 1));
	    	iv_boxCorners.paint(g);
	    	iv_boxCorners.setFrame(2);
	    	iv_boxCorners.setPosition(MIDX - (iv_boxIndex >> 1), MIDY + (iv_boxIndex >> 1) - 7);
	    	iv_boxCorners.paint(g);
	    	iv_boxCorners.setFrame(3);
	    	iv_boxCorners.setPosition(MIDX + (iv_boxIndex >> 1) - 7, MIDY + (iv_boxIndex >> 1) - 7);
	    	iv_boxCorners.paint(g);
			getKeyStates();
			return false;
		}
	   	g.setColor(0);
		g.fillRect(MIDX - 65, MIDY - 65, 130, 130);
	   	g.setColor(0x96fffe);
		g.drawRect(MIDX - 65, MIDY - 65, 130, 130);
    	iv_boxCorners.setFrame(0);
    	iv_boxCorners.setPosition(MIDX - 65, MIDY - 65);
    	iv_boxCorners.paint(g);
    	iv_boxCorners.setFrame(1);
    	iv_boxCorners.setPosition(MIDX + 65 - 7, MIDY - 65);
    	iv_boxCorners.paint(g);
    	iv_boxCorners.setFrame(2);
    	iv_boxCorners.setPosition(MIDX - 65, MIDY + 65 - 7);
    	iv_boxCorners.paint(g);
    	iv_boxCorners.setFrame(3);
    	iv_boxCorners.setPosition(MIDX + 65 - 7, MIDY + 65 - 7);
    	iv_boxCorners.paint(g);
		return true;
	}
	
	/**
	 * Scrolling text box for help and about. Once the box is open it draws a page of the split
	 * text, shows arrows when lines lie above or below, moves one line per up or down poll, and
	 * returns true on FIRE or the left soft key; the caller resets iv_lskPressed.
	 */
	private boolean drawTextBox()
	{	
    	g.drawImage(titleImage, 0, 0, 0);
		g.setFont(systemFont);
		if(paintBox())
	    {
	    	drawSplitText(SCREEN_WIDTH/2, 15, Graphics.HCENTER | Graphics.TOP, FT_SYSTEM, 0xffffff, SCREEN_HEIGHT-30);	
		    drawSoftKeyLabels(softKeyLabels[OK], null);
		    int key = 0;
			if(inputDelay < System.currentTimeMillis())
			{
				inputDelay = System.currentTimeMillis() + 50;
				key = getKeyStates();
				if((key & UP_PRESSED) != 0)
					key = -1;
				else if((key & DOWN_PRESSED) != 0)
					key = 1;
				else if((key & FIRE_PRESSED) != 0)
					key = -5;
			}			    
			// The down arrow appears only while lines remain below the page, which also bounds how
			// far fCurLine can advance.
			if((fCurLine + fLinesPerPage) < fLinesInStringArray)
			{
				g.drawImage(softKeyLabels[5], MIDX, MIDY + 65, Graphics.VCENTER | Graphics.HCENTER);
				if(key == 1)
				{
					fCurLine++;
				}
			}
			if(fCurLine > 0)
			{			
				g.drawImage(softKeyLabels[4], MIDX, MIDY - 65, Graphics.VCENTER | Graphics.HCENTER);
				if(key == -1)
				{					
					fCurLine--;
				}
			}
			if(key == -5 || iv_lskPressed)		
			{           			
        		return true;
			}
		}
		return false;
	}
	
	private int iv_boxIndex;
	private static final int BOX_SIZE = 130;
	private Sprite iv_boxCorners;
    
    /**
     * Current font metrics from setFontAttributes; drawSplitText uses whatever values the latest
     * splitText call left.
     */
    int fWidth,fHeight,fStripWidth;
	Image imgFont, imgFontSmall_B, imgFontSmall_G;
	
	/**
	 * Output of splitText: fSplitText holds up to 150 lines, fLinesInStringArray counts them, and
	 * fCurLine is the first line shown.
	 */
	private String [] fSplitText;
	private int fLinesPerPage, fTotalPages, fLinesInStringArray, fCurLine;
	
	private static final int FT_CUSTOM = 0;	// image font
	private static final int FT_SYSTEM = 2;
	

	private static final int F_SPACE_BETWEEN_LINES = 4;
	/**
	 * Wraps text into fSplitText and returns the line count. Characters collect until '~' forces a
	 * break or the width reaches box_width; the line is then cut after the last space or
	 * punctuation mark, and scanning restarts after it. Without such a mark, the last character is
	 * dropped and read again for the next line. Width is measured with systemFont or as length *
	 * fWidth.
	 */
	private int splitText(String text_to_split, int box_width, int font_type )
	{
		String temp_string = "";
		int i, string_width_in_pixels, string_num = 0, last_break_pos =0, last_break_in_string =0, pos_in_string=0;
		int character=0;
		setFontAttributes(font_type);
		
		fSplitText = new String[150];
				
		for( i = 0; i < text_to_split.length(); i++ )
		{
			character = text_to_split.charAt(i);
			pos_in_string++;
			
			temp_string += text_to_split.charAt(i);
			if(font_type != FT_SYSTEM)
			{
				string_width_in_pixels = (temp_string.length() * (fWidth));
			}
			else
			{
				string_width_in_pixels = systemFont.stringWidth(temp_string);
			}
			if( ( character == ' ') || ( character == '.')|| ( character == '!') || ( character == '?')|| (character == ',') || (character == '-') || (character == '='))
			{
				last_break_pos = i;
				last_break_in_string = pos_in_string;
			}
						
			// '~' forces a line break
			if (character == '~')
			{
				// A '~' right after a break emits no line, so "~~" gives a single break and "~ ~"
				// gives a line holding only a space.
				if(pos_in_string != 1)
				{
					if(temp_string.length() > 0)
						fSplitText[string_num] = temp_string.substring(0, temp_string.length() - 1);
					else
						fSplitText[string_num] = "";
					string_num++;
				}
				temp_string = "";
				pos_in_string = 0;
				last_break_in_string = 0;
			}
			
			// The final character also enters this block so the remainder is emitted; a remainder
			// narrower than the box ends the loop.
			if((string_width_in_pixels >= box_width) || (i >= (text_to_split.length()-1)) ) 
			{
				if(last_break_in_string <= 0)
				{
					if(string_width_in_pixels < box_width)// last line
					{
						fSplitText[string_num] = temp_string.substring(0, temp_string.length());
						string_num ++;
						temp_string = "";
						pos_in_string = 0;
						last_break_in_string = 0;
						break;
					}
					if(temp_string.length() > 0)
						fSplitText[string_num] = temp_string.substring(0,temp_string.length() - 1);
					else
						fSplitText[string_num] = "";
					// Stepping back one character makes the loop read the overflowing character
					// again for the next line.
					i--;
					string_num ++;
					temp_string = "";
					pos_in_string = 0;
					last_break_in_string = 0;		
				}
				else
				{
					if(string_width_in_pixels < box_width)// last line
					{
						fSplitText[string_num] = temp_string.substring(0, temp_string.length());
						string_num ++;
						temp_string = "";
						pos_in_string = 0;
						last_break_in_string = 0;
						break;
					}
					fSplitText[string_num] = temp_string.substring(0, last_break_in_string);
					// The loop's i++ resumes right after the break character, which stays at the
					// end of the emitted line.
					i = last_break_pos;
					string_num ++;
					temp_string = "";
					pos_in_string = 0;
					last_break_in_string = 0;
				}
			}
		}
		return string_num;
	}
	
	/**
	 * Draws one page starting at fCurLine. Spacing is fHeight + 4 for the system font; with
	 * fHeight 10 left by an FT_CUSTOM split, spacing is 14, and a box height of 125 holds 8 lines.
	 * Null lines past the end are skipped.
	 */
	private void drawSplitText(int text_xpos, int text_ypos, int alignment, int font_type, int color, int box_height)
	{
		int i;
		int line_dist_factor = (font_type == FT_CUSTOM) ? 1 : 0;
		int dist_between_lines;
		if(font_type == FT_SYSTEM)
			dist_between_lines = fHeight+(F_SPACE_BETWEEN_LINES-line_dist_factor);
		else
			dist_between_lines = fHeight+(F_SPACE_BETWEEN_LINES-line_dist_factor);
		
		fLinesPerPage = box_height / dist_between_lines;
		fTotalPages = fLinesInStringArray / fLinesPerPage;
		
		for( i = fCurLine; i < (fCurLine+fLinesPerPage); i++ )
		{		
			if( fSplitText[i] != null)
			{
				if(font_type != FT_SYSTEM)
				{
					drawCustomText(g, fSplitText[i], text_xpos, text_ypos + (  (i - fCurLine) * dist_between_lines ), alignment, font_type);
				} 
				else 
				{
					drawText(g, fSplitText[i], text_xpos, text_ypos + (  (i - fCurLine) * dist_between_lines ), alignment, color);
				}
			}
		}
	}
	
	private Image [] softKeyLabels;
	private static final int USE = 0;
	private static final int OK = 1;
	private static final int CANCEL = 2;
	private static final int PAUSE = 3;
	private static final int PLAYERS_HEAD = 0;
	private static final int GOON_HEAD = 1;
	/**
	 * Draws soft key labels in the bottom corners of the visible screen, adding the negated
	 * translation so they stay in place while the world scrolls.
	 */
	private void drawSoftKeyLabels(Image left, Image right)
	{
		int offsetX = -g.getTranslateX(), offsetY = -g.getTranslateY();
		
		if(left != null)
			g.drawImage(left, offsetX + 2, offsetY + SCREEN_HEIGHT - 2, Graphics.BOTTOM | Graphics.LEFT);
		if(right != null)
			g.drawImage(right, offsetX + SCREEN_WIDTH - 2, offsetY + SCREEN_HEIGHT - 2, Graphics.BOTTOM | Graphics.RIGHT);
	}
	
	Timer loadingTimer;
	BGLoadingTask loadingTask;
    /**
     * Starts background loading for the level. It allocates one layer for level 4 or three
     * otherwise, schedules BGLoadingTask on a new timer to fill them every 75 ms from now, and
     * sets MAP_WIDTH. NEXTLEVEL_STATE polls loadingTask.layersLoaded to know when to continue.
     */
    private void loadBackLayer()
    {    	
    	if(currentLevel == 4)
    		backLayer = new BGLayer[1];
    	else
    		backLayer = new BGLayer[3];
    	loadingTask = new BGLoadingTask(backLayer);
    	loadingTimer = new Timer();
    	loadingTimer.scheduleAtFixedRate(loadingTask, 0, 75);
	    switch(currentLevel)
	    {
	        case 1:
	        case 2:
	        case 3:
	        	MAP_WIDTH = 2880;
	        	break;
	        case 4:
	        	MAP_WIDTH = 360;
	        	break;
	        default :
	    }
	    player.recreateWalkingLayer(currentLevel);
    }
    /**
     * Paints the background in world coordinates, clipped to the visible screen. On levels other
     * than 4, each layer's bounds (columns and rows times FRAME_SIZE) are tested against the
     * screen rectangle, and only overlapping layers are painted; layers not yet loaded are null
     * and skipped.
     */
    private void paintBg()
    {
    	int r1x1 = -g.getTranslateX(), r1y1 = -g.getTranslateY();
    	g.setClip(r1x1, r1y1, SCREEN_WIDTH, SCREEN_HEIGHT);
    	if(currentLevel == 4)
    	{
    		backLayer[0].paint(g, -g.getTranslateX(), -g.getTranslateY());
    	}
    	else
    	{
	    	int r1x2 = r1x1 + SCREEN_WIDTH, r1y2 = r1y1 + SCREEN_HEIGHT;
		    for(int i = backLayer.length-1; i>=0; i--)
		    {
		    	if(backLayer[i]!= null)
		    	{
			    	int r2x1 = backLayer[i].getX();
			    	int r2x2 = r2x1 + backLayer[i].getColumns()*FRAME_SIZE;
			    	int r2y1 = backLayer[i].getY();
			    	int r2y2 = r2y1 + backLayer[i].getRows()*FRAME_SIZE;
			    	// paint only layers that overlap the visible screen
			    	if(r2x1 < r1x2 
			    		&& r2y1 < r1y2
			    		&& r2x2 > r1x1
			    		&& r2y2 > r1y1)
			    	{				    		
				        backLayer[i].paint(g, r1x1, r1y1);
			    	}
		    	}
		    }
    	}
    }
    
    // Random Number
	static int seed;
	
	/**
	 * Returns the top 16 of the 24 state bits, 0 to 65535. Every method here advances the same
	 * seed, so all random draws share one sequence.
	 */
	static int nextInt() {
		// 24-bit linear congruential generator
		seed = (seed * -554899859 + 11) & 0x00FFFFFF;

		return seed >>> 8;
	}

	/**
	 * The same generator reduced modulo n, giving 0 to n - 1, so nextInt(5) picks a curtain style
	 * 0 to 4; n must be positive.
	 */
	static int nextInt(int n) 
	{
		seed = (seed * -554899859 + 11) & 0x00FFFFFF;
		return (seed >>> 8) % n;
	}

	/**
	 * Gives -n to n - 1, so nextSignedInt(50) ranges from -50 to 49, as used for the HUD flicker.
	 */
	static int nextSignedInt(int n) {
		seed = (seed * -554899859 + 11) & 0x00FFFFFF;

		return (seed >>> 8) % (n * 2) - n;
	}
}
