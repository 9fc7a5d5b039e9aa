/*
 * Drives the main menu of one game, started by GameDriver.start for the whole class, with UP, DOWN
 * and FIRE, and reads the canvas's private menu fields to see where the cursor and state land. The
 * tests share that canvas, and each returns to the main menu before it ends.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

public class MainMenuTest
{
    @BeforeClass
    public static void start() throws Exception
    {
        GameDriver.start();
    }

    @Test
    public void startReachesMainMenuWithStartHighlighted() throws Exception
    {
        assertEquals(RajuFightClub_SmallCanvas.MAINMENU_STATE, RajuFightClub_SmallCanvas.gameState);
        assertEquals("START", GameDriver.menuItem());
    }

    @Test
    public void cursorWrapsSkipsStarredEntriesAndBackReturns() throws Exception
    {
        // UP on START wraps round to EXIT at the bottom, and DOWN from EXIT wraps back to START.
        GameDriver.press(GameDriver.UP);
        GameDriver.waitFor(() -> "EXIT".equals(GameDriver.menuItem()), 2000);
        GameDriver.press(GameDriver.DOWN);
        GameDriver.waitFor(() -> "START".equals(GameDriver.menuItem()), 2000);
        GameDriver.choose("START");
        assertEquals("NEW GAME", GameDriver.menuItem());
        // BACK in the START submenu returns to the main menu with START highlighted again.
        GameDriver.choose("BACK");
        assertEquals("START", GameDriver.menuItem());
        assertEquals(RajuFightClub_SmallCanvas.MAIN_MENU, GameDriver.get("menuType"));
    }

    @Test
    public void helpScrollsAndClosesWithFireAndAboutWithTheLeftSoftKey() throws Exception
    {
        GameDriver.choose("HELP");
        assertEquals(RajuFightClub_SmallCanvas.HELP_STATE, RajuFightClub_SmallCanvas.gameState);
        // Keys only act once the box has grown; fCurLine then rises with DOWN and falls back to 0
        // with UP.
        GameDriver.waitForBox();
        GameDriver.press(GameDriver.DOWN);
        GameDriver.waitFor(() -> ((Integer)GameDriver.get("fCurLine")).intValue() > 0, 2000);
        GameDriver.press(GameDriver.UP);
        GameDriver.waitFor(() -> ((Integer)GameDriver.get("fCurLine")).intValue() == 0, 2000);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitForState(RajuFightClub_SmallCanvas.MAINMENU_STATE, 2000);
        GameDriver.choose("ABOUT");
        assertEquals(RajuFightClub_SmallCanvas.ABOUT_STATE, RajuFightClub_SmallCanvas.gameState);
        GameDriver.waitForBox();
        // ABOUT closes with the left soft key, where HELP closed with FIRE.
        GameDriver.press(GameDriver.LSK);
        GameDriver.waitForState(RajuFightClub_SmallCanvas.MAINMENU_STATE, 2000);
    }

    @Test
    public void highScoresListTheStoredScoresAndCloseWithFire() throws Exception
    {
        // The name is written into the canvas's own uName array and a score of 120 is stored under
        // it; the test expects that entry at rank 0.
        char[] name = (char[])GameDriver.get("uName");
        "ANN   ".getChars(0, 6, name, 0);
        RajuFightClub_SmallCanvas.score = 120;
        GameDriver.canvas.updateHighScores();
        GameDriver.choose("HIGHSCORES");
        GameDriver.waitFor(() -> GameDriver.get("names") != null, 2000);
        assertEquals("ANN   ", ((String[])GameDriver.get("names"))[0]);
        assertEquals(120, ((int[])GameDriver.get("scores"))[0]);
        GameDriver.waitForBox();
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitForState(RajuFightClub_SmallCanvas.MAINMENU_STATE, 2000);
    }

    @Test
    public void soundsLowIsSavedAndAppliedToThePlayers() throws Exception
    {
        GameDriver.choose("OPTIONS");
        GameDriver.choose("SOUNDS");
        assertEquals("MEDIUM", GameDriver.menuItem());
        // LOW sets soundVolume to 33 and puts step 1 in the low two bits of the first byte of
        // record 1 in JDB; the cursor then returns to SOUNDS.
        GameDriver.choose("LOW");
        assertEquals(33, RajuFightClub_SmallCanvas.soundVolume);
        RecordStore rs = RecordStore.openRecordStore("JDB", false);
        assertEquals(1, rs.getRecord(1)[0] & 3);
        rs.closeRecordStore();
        assertEquals("SOUNDS", GameDriver.menuItem());
        GameDriver.choose("BACK");
        assertTrue("START".equals(GameDriver.menuItem()));
    }
}
