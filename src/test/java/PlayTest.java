/*
 * Plays the game through GameDriver with held and pressed keys: a new game, walking and fighting,
 * death and name entry, the last level's end, pausing and resuming, and health packs. Health,
 * score and position are set straight on the canvas and player to skip ahead, and all tests share
 * one game started for the class.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Form;

import org.junit.BeforeClass;
import org.junit.Test;

public class PlayTest
{
    @BeforeClass
    public static void start() throws Exception
    {
        GameDriver.start();
    }

    static boolean state(int state)
    {
        return RajuFightClub_SmallCanvas.gameState == state;
    }

    @Test
    public void newGameReachesPlayOnLevelOneWithItsLayers() throws Exception
    {
        GameDriver.newGame();
        assertEquals(1, RajuFightClub_SmallCanvas.currentLevel);
        BGLayer[] layers = (BGLayer[])GameDriver.get("backLayer");
        // The layers may still be loading, so slot 2 is awaited before any layer is read.
        GameDriver.waitFor(() -> layers[2] != null, 2000);
        assertEquals(960, layers[1].getX());
        assertEquals(80, layers[2].getColumns());
    }

    @Test
    public void holdingRightMovesThePlayerAndScrollsTheView() throws Exception
    {
        GameDriver.newGame();
        // The translation of RajuFightClub_SmallCanvas.g must fall as the player's x rises; after
        // one second of RIGHT, each has moved by more than 50.
        int x = GameDriver.player().getX(), view = RajuFightClub_SmallCanvas.g.getTranslateX();
        GameDriver.hold(GameDriver.RIGHT, 1000);
        assertTrue(GameDriver.player().getX() > x + 50);
        assertTrue(RajuFightClub_SmallCanvas.g.getTranslateX() < view - 50);
    }

    @Test
    public void endOfLevelOneLoadsLevelThreeAndItsEndTheBoss() throws Exception
    {
        // reachLevel walks past each earlier level's end; level 4 is expected to hold a single
        // goon of type AI_REDDY.
        GameDriver.reachLevel(4);
        MyPlayer[] goons = (MyPlayer[])GameDriver.get("goon");
        assertEquals(1, goons.length);
        assertEquals(MyPlayer.AI_REDDY, goons[0].iv_aiType);
    }

    @Test
    public void fireNextToAGoonRaisesTheScore() throws Exception
    {
        GameDriver.newGame();
        // Every 100 ms the player walks right while cv_isTakingDamage is 0 and presses FIRE
        // otherwise, until the score passes 0 within 15 seconds; the attack state must then end.
        GameDriver.waitFor(() ->
        {
            GameDriver.hold(MyPlayer.cv_isTakingDamage == 0 ? GameDriver.RIGHT : GameDriver.FIRE, 100);
            return RajuFightClub_SmallCanvas.score > 0;
        }, 15000);
        GameDriver.waitFor(() -> GameDriver.player().playerState != MyPlayer.ACTION_STATE, 2000);
    }

    @Test
    public void deathLeadsToNameEntryAndTheHighScores() throws Exception
    {
        GameDriver.newGame();
        RajuFightClub_SmallCanvas.score = 40;
        GameDriver.player().health = 1;
        // With health 1, holding RIGHT walks into the goons until a death brings UI_STATE; a FIRE
        // press right away must not leave it.
        GameDriver.display().keyPressed(GameDriver.RIGHT);
        GameDriver.waitForState(RajuFightClub_SmallCanvas.UI_STATE, 15000);
        GameDriver.display().keyReleased(GameDriver.RIGHT);
        GameDriver.press(GameDriver.FIRE);
        Thread.sleep(200);
        assertTrue(state(RajuFightClub_SmallCanvas.UI_STATE));
        // 55, 50, 53 and 54 are the codes of keys 7, 2, 5 and 6, equal to those digit characters;
        // the test expects these taps, with the right soft key among them, to enter SAM.
        for(int key : new int[]{55, 55, 55, 55, 50, 53, GameDriver.RSK, 54, GameDriver.FIRE})
            GameDriver.press(key);
        GameDriver.waitFor(() -> state(RajuFightClub_SmallCanvas.HIGHSCORES_STATE) && GameDriver.get("names") != null, 2000);
        String[] names = (String[])GameDriver.get("names");
        int[] scores = (int[])GameDriver.get("scores");
        // The SAM entry must carry the score of 40, and the list must run from highest to lowest.
        int rank = java.util.Arrays.asList(names).indexOf("SAM   ");
        assertEquals(40, scores[rank]);
        for(int i = 1; i < 5; i++)
            assertTrue(scores[i - 1] >= scores[i]);
    }

    @Test
    public void killingTheBossAndReachingTheEndCompletesTheGame() throws Exception
    {
        GameDriver.reachLevel(4);
        RajuFightClub_SmallCanvas.score = 30;
        MyPlayer boss = ((MyPlayer[])GameDriver.get("goon"))[0];
        // The boss is set dead by hand, so walking right reaches the end, whose text must begin
        // with CONGRAT.
        boss.health = 0;
        boss.setDeadState(false);
        GameDriver.display().keyPressed(GameDriver.RIGHT);
        GameDriver.waitForState(RajuFightClub_SmallCanvas.UI_STATE, 8000);
        GameDriver.display().keyReleased(GameDriver.RIGHT);
        assertTrue(((String[])GameDriver.get("fSplitText"))[0].startsWith("CONGRAT"));
        GameDriver.press(50);
        GameDriver.press(GameDriver.LSK);
        GameDriver.waitForState(RajuFightClub_SmallCanvas.HIGHSCORES_STATE, 2000);
    }

    @Test
    public void downOnAHealthPackRestoresFiftyAndThePackGoes() throws Exception
    {
        GameDriver.newGame();
        MyPlayer player = GameDriver.player();
        player.health = 20;
        // At x 1667 on level 1, DOWN must take pack 5, clearing its flag and taking health from 20
        // to 50.
        player.setPosition(1667, player.getY());
        GameDriver.hold(GameDriver.DOWN, 300);
        assertEquals(50, player.health);
        assertFalse(((boolean[])GameDriver.get("healthFlag"))[5]);
    }

    @Test
    public void pauseResumesOrOffersResumeAndNewGameAsksFirst() throws Exception
    {
        GameDriver.newGame();
        // The right soft key pauses play into a menu led by RESUME.
        GameDriver.press(GameDriver.RSK);
        GameDriver.waitForState(RajuFightClub_SmallCanvas.MAINMENU_STATE, 2000);
        assertEquals("RESUME", GameDriver.menuItem());
        GameDriver.choose("RESUME");
        assertTrue(state(RajuFightClub_SmallCanvas.PLAYING_STATE));
        RajuFightClub_SmallCanvas.score = 25;
        // 42 is the star key's code, equal to '*', and it pauses too.
        GameDriver.press(42);
        GameDriver.waitForState(RajuFightClub_SmallCanvas.MAINMENU_STATE, 2000);
        GameDriver.choose("MAIN MENU");
        GameDriver.choose("START");
        assertEquals("RESUME", GameDriver.menuItem());
        GameDriver.choose("NEW GAME");
        // NO keeps the game, so RESUME stays first; YES then starts over with score 0 on level 1.
        GameDriver.choose("NO");
        assertEquals("RESUME", GameDriver.menuItem());
        GameDriver.choose("NEW GAME");
        GameDriver.choose("YES");
        GameDriver.waitForState(RajuFightClub_SmallCanvas.PLAYING_STATE, 5000);
        assertEquals(0, RajuFightClub_SmallCanvas.score);
        assertEquals(1, RajuFightClub_SmallCanvas.currentLevel);
        // Showing another Displayable, as an incoming call would, sends the game to the main menu;
        // the canvas must be shown again before RESUME is chosen.
        GameDriver.display().setCurrent(new Form("call"));
        GameDriver.waitForState(RajuFightClub_SmallCanvas.MAINMENU_STATE, 2000);
        GameDriver.display().setCurrent(GameDriver.canvas);
        GameDriver.waitFor(() -> GameDriver.canvas.isShown(), 2000);
        GameDriver.choose("RESUME");
        assertTrue(state(RajuFightClub_SmallCanvas.PLAYING_STATE));
    }

    @Test
    public void upTakesALevelThreePackAboveThePlayersMiddle() throws Exception
    {
        GameDriver.reachLevel(3);
        MyPlayer player = GameDriver.player();
        GameDriver.waitFor(() -> player.playerState == MyPlayer.IDLE_STATE, 2000);
        player.health = 20;
        int[] pack = ((int[][])GameDriver.get("healthRects"))[0];
        // The first pack's x and y are set onto the player, 10 pixels below the sprite's top,
        // where UP must take it.
        pack[0] = player.getX();
        pack[1] = player.getY() + 10;
        GameDriver.hold(GameDriver.UP, 200);
        assertEquals(50, player.health);
        assertFalse(((boolean[])GameDriver.get("healthFlag"))[0]);
    }

    @Test
    public void levelFourPacksComeBackAndTheBossTakesOne() throws Exception
    {
        GameDriver.reachLevel(4);
        MyPlayer player = GameDriver.player();
        player.health = 20;
        player.setPosition(60, player.getY());
        // On level 4, DOWN at x 60 takes pack 0, which must come back within 8 seconds.
        GameDriver.hold(GameDriver.DOWN, 300);
        assertEquals(50, player.health);
        boolean[] shown = (boolean[])GameDriver.get("healthFlag");
        assertFalse(shown[0]);
        GameDriver.waitFor(() -> shown[0], 8000);
        // With the player moved away, the boss at health 20 must reach 50, and the two packs may
        // not both be shown after that.
        player.setPosition(200, player.getY());
        MyPlayer boss = ((MyPlayer[])GameDriver.get("goon"))[0];
        boss.health = 20;
        GameDriver.waitFor(() -> boss.health == 50, 8000);
        assertFalse(shown[0] && shown[1]);
    }
}
