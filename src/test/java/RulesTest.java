/*
 * Calls the canvas's and sprites' methods directly on the game started once by GameDriver: the
 * settings record, the high-score table, text splitting, multi-tap name entry, damage and dodging,
 * walking-layer collision, background loading and tile drawing. Private members are reached by
 * reflection, and the statics a test sets stay set for the tests after it.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.util.Arrays;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules under the jobs, run against the started game's own canvas and sprites. */
public class RulesTest
{
    static RajuFightClub_SmallCanvas canvas;

    @BeforeClass
    public static void start() throws Exception
    {
        GameDriver.start();
        canvas = GameDriver.canvas;
    }

    static MyPlayer fighter(int aiType) throws Exception
    {
        // the player's and each enemy's sheet and frame size, by aiType
        String[] sheets = {"/player.png", "/e2.png", "/e1.png", "/e3.png", "/e4.png"};
        int[][] sizes = {{49, 49}, {27, 41}, {40, 56}, {40, 55}, {29, 40}};
        MyPlayer fighter = new MyPlayer(Image.createImage(sheets[aiType]), sizes[aiType][0], sizes[aiType][1], aiType);
        // Health starts at 50, so the damage of a hit is 50 minus what is left.
        fighter.health = 50;
        return fighter;
    }

    @Test
    public void settingsRecordPacksVolumeVibrationLevelAndScore() throws Exception
    {
        RajuFightClub_SmallCanvas.soundVolume = 100;
        RajuFightClub_SmallCanvas.currentLevel = 3;
        RajuFightClub_SmallCanvas.score = 70000;
        canvas.writeRMS();
        RecordStore rs = RecordStore.openRecordStore("JDB", false);
        // Byte 0 is 7, with volume step 3 in its low two bits; byte 1 is the level; 70000,
        // 0x011170, follows low byte first as 0x70, 0x11, 0x01.
        assertArrayEquals(new byte[]{7, 3, 0x70, 0x11, 0x01}, rs.getRecord(1));
        rs.closeRecordStore();
        RajuFightClub_SmallCanvas.soundVolume = 0;
        RajuFightClub_SmallCanvas.currentLevel = 0;
        canvas.readRMS();
        // The volume is kept as a step, so 100 reads back as 3 times 33, which is 99.
        assertEquals(99, RajuFightClub_SmallCanvas.soundVolume);
        assertEquals(3, RajuFightClub_SmallCanvas.currentLevel);
    }

    @Test
    public void highScoresShiftDownDropTheSixthAndSkipZero() throws Exception
    {
        char[] name = (char[])GameDriver.get("uName");
        // The first five scores fill the table; 350 for F takes third place, pushes 300 and 200
        // down and drops 100 for E, and the 0 for G is left out.
        int[] entered = {500, 400, 300, 200, 100, 350, 0};
        for(int i = 0; i < entered.length; i++)
        {
            Arrays.fill(name, (char)('A' + i));
            RajuFightClub_SmallCanvas.score = entered[i];
            canvas.updateHighScores();
        }
        int[] scores = new int[5];
        String[] names = canvas.getHighScores(scores);
        assertArrayEquals(new int[]{500, 400, 350, 300, 200}, scores);
        assertArrayEquals(new String[]{"AAAAAA", "BBBBBB", "FFFFFF", "CCCCCC", "DDDDDD"}, names);
    }

    @Test
    public void splitTextBreaksAtTheWidthAndAtTilde() throws Exception
    {
        Method split = RajuFightClub_SmallCanvas.class.getDeclaredMethod("splitText", String.class, int.class, int.class);
        split.setAccessible(true);
        // At width 100, words stay whole and keep their trailing space, giving three lines.
        assertEquals(3, split.invoke(canvas, "ONE TWO THREE FOUR", 100, 0));
        String[] lines = (String[])GameDriver.get("fSplitText");
        assertEquals("ONE TWO ", lines[0]);
        assertEquals("THREE ", lines[1]);
        assertEquals("FOUR", lines[2]);
        // A tilde starts a new line and is dropped; the leading one adds no empty line.
        assertEquals(2, split.invoke(canvas, "~AB~CD", 100, 0));
        lines = (String[])GameDriver.get("fSplitText");
        assertEquals("AB", lines[0]);
        assertEquals("CD", lines[1]);
        // A word with no space that overruns the width is cut, here after nine letters.
        assertEquals(2, split.invoke(canvas, "ABCDEFGHIJKL", 100, 0));
        assertEquals("ABCDEFGHI", ((String[])GameDriver.get("fSplitText"))[0]);
    }

    @Test
    public void multiTapCyclesLettersThenTheDigitThenWraps() throws Exception
    {
        char[] name = (char[])GameDriver.get("uName");
        Arrays.fill(name, ' ');
        GameDriver.set("nameIndex", 0);
        GameDriver.set("takeInput", true);
        // Each inner array is one key tapped repeatedly, and a change of key moves to the next
        // slot: 9 four times is Z, 7 five times runs past its letters to the digit 7, 2 five times
        // passes its digit and wraps to A.
        int[][] taps = {{57, 57, 57, 57}, {56}, {55, 55, 55, 55, 55}, {56, 56, 56, 56}, {50, 50, 50, 50, 50}, {54, 54, 54}};
        for(int[] key : taps)
            for(int code : key)
                canvas.keyReleased(code);
        GameDriver.set("takeInput", false);
        assertEquals("ZT78AO", new String(name));
        Arrays.fill(name, ' ');
        GameDriver.set("nameIndex", 0);
        GameDriver.set("takeInput", true);
        // Each press of 1 writes a dash in its own slot, even twice in a row; the sixth slot stays
        // blank.
        for(int code : new int[] {50, 49, 53, 49, 49})
            canvas.keyReleased(code);
        assertEquals("A-J-- ", new String(name));
    }

    @Test
    public void hitsDealDamageAndScoreByMoveType() throws Exception
    {
        // Rows are target type, move type, damage and score: a spear takes 8 from a punch for a
        // score of 5, a back kick does 45 to an archer but 15 to a spear, and AI_REDDY loses only
        // 1, 2 or 4.
        int[][] table = {{MyPlayer.AI_SPEAR, MyPlayer.PUNCH, 8, 5}, {MyPlayer.AI_SPEAR, MyPlayer.FRONT_KICK, 15, 15},
            {MyPlayer.AI_SPEAR, MyPlayer.ACTION_KICK, 20, 25}, {MyPlayer.AI_ARCHER, MyPlayer.BACK_KICK, 45, 15},
            {MyPlayer.AI_SPEAR, MyPlayer.BACK_KICK, 15, 15}, {MyPlayer.AI_REDDY, MyPlayer.PUNCH, 1, 5},
            {MyPlayer.AI_REDDY, MyPlayer.FRONT_KICK, 2, 15}, {MyPlayer.AI_REDDY, MyPlayer.ACTION_KICK, 4, 25}};
        for(int[] row : table)
        {
            MyPlayer goon = fighter(row[0]);
            MyPlayer.cv_moveType = row[1];
            RajuFightClub_SmallCanvas.score = 0;
            assertTrue(goon.hit(1, false));
            assertEquals(50 - row[2], goon.health);
            assertEquals(row[3], RajuFightClub_SmallCanvas.score);
        }
        MyPlayer player = fighter(0);
        // With cv_moveType at 0, the player loses 5 to hit(1, false) and 4 to a hit given
        // AI_SPEAR; at health 3, a hit stops at 0 and brings DYING_STATE.
        MyPlayer.cv_moveType = 0;
        assertTrue(player.hit(1, false));
        assertEquals(45, player.health);
        assertTrue(player.hit(MyPlayer.AI_SPEAR, false));
        assertEquals(41, player.health);
        player.health = 3;
        player.hit(1, false);
        assertEquals(0, player.health);
        assertEquals(MyPlayer.DYING_STATE, player.playerState);
    }

    @Test
    public void duckingAndJumpingDodge() throws Exception
    {
        RajuFightClub_SmallCanvas.currentLevel = 1;
        fighter(0).recreateWalkingLayer(1);
        MyPlayer ducking = fighter(MyPlayer.AI_SPEAR);
        // A ducking spear is missed by a punch, but ACTION_KICK still lands.
        ducking.input(GameCanvas.DOWN_PRESSED);
        MyPlayer.cv_moveType = MyPlayer.PUNCH;
        assertFalse(ducking.hit(1, false));
        assertEquals(50, ducking.health);
        MyPlayer.cv_moveType = MyPlayer.ACTION_KICK;
        assertTrue(ducking.hit(1, false));
        MyPlayer jumping = fighter(MyPlayer.AI_ARCHER);
        // A jumping archer is missed by hit(1, false) yet struck by a hit given AI_SPEAR; the
        // player dodges in the same two ways.
        jumping.input(GameCanvas.UP_PRESSED);
        assertFalse(jumping.hit(1, false));
        assertTrue(jumping.hit(MyPlayer.AI_SPEAR, false));
        MyPlayer.cv_moveType = 0;
        MyPlayer player = fighter(0);
        player.input(GameCanvas.UP_PRESSED);
        assertFalse(player.hit(1, false));
        player = fighter(0);
        player.input(GameCanvas.DOWN_PRESSED);
        player.hit(MyPlayer.AI_SPEAR, false);
        assertEquals(50, player.health);
    }

    @Test
    public void walkingLayerCollidesOnlyPastTouchingEdges() throws Exception
    {
        RajuFightClub_SmallCanvas.MAP_WIDTH = 2880;
        MyPlayer fighter = fighter(MyPlayer.AI_ARCHER);
        fighter.recreateWalkingLayer(1);
        // Each case is x, y and the expected result at MAP_WIDTH 2880; the one-pixel steps from y
        // 99 to 100 and from x 2861 to 2862 fix where the result changes.
        int[][] cases = {{100, 99, -1}, {100, 100, 2}, {0, 50, 0}, {2861, 50, -1}, {2862, 50, 1}};
        for(int[] c : cases)
        {
            fighter.setPosition(c[0], c[1]);
            assertEquals(c[2], fighter.collidesWithWalkingLayer());
        }
    }

    @Test
    public void loadingTaskGivesANewLevelFreshFramesAndStopsWhenFull() throws Exception
    {
        RajuFightClub_SmallCanvas.currentLevel = 4;
        BGLayer[] one = new BGLayer[1];
        BGLoadingTask task = new BGLoadingTask(one);
        // The first run loads level 4's sheet, a new allFrames sized to its tiles with frame 0
        // already made, and a first layer of 30 columns.
        task.run();
        Image[] frames = BGLoadingTask.allFrames;
        assertEquals(BGLoadingTask.numberOfTiles, frames.length);
        assertTrue(frames[0] != null);
        BGLayer loaded = one[0];
        assertEquals(30, loaded.getColumns());
        // A run with the array full keeps the layer and leaves the count at 1.
        task.run();
        assertSame(loaded, one[0]);
        assertEquals(1, task.layersLoaded);
        RajuFightClub_SmallCanvas.currentLevel = 1;
        BGLayer[] three = new BGLayer[3];
        task = new BGLoadingTask(three);
        // A new task reads its level's sheet again, so level 1 gets a new frames array, and each
        // run adds just one layer.
        task.run();
        assertNotSame(frames, BGLoadingTask.allFrames);
        assertEquals(1, task.layersLoaded);
        assertTrue(three[1] == null);
        // Two runs fill the last slots and the third finds the array full.
        for(int i = 0; i < 3; i++)
            task.run();
        assertEquals(3, task.layersLoaded);
        assertEquals(1920, three[2].getX());
    }

    @Test
    public void layerCutsAndPlacesTilesOfItsOwnSize() throws Exception
    {
        // a sheet of two 16x16 tiles, red then green; the layer's second cell shows the green one
        int[] sheet = new int[32*16];
        for(int i = 0; i < sheet.length; i++)
            sheet[i] = i%32 < 16 ? 0xFF0000 : 0x00FF00;
        // BGLayer draws from these statics, so they are replaced for this test.
        BGLoadingTask.sourceImage = Image.createRGBImage(sheet, 32, 16, false);
        BGLoadingTask.imageColumns = 2;
        BGLoadingTask.numberOfTiles = 2;
        BGLoadingTask.allFrames = new Image[2];
        BGLayer layer = new BGLayer(2, 1, 16, 16);
        layer.setCell(1, 0, 2);
        // MIDP fills a new mutable image with white, so the empty cell stays white; the mask drops
        // alpha before the comparison.
        Image screen = Image.createImage(32, 16);
        layer.paint(screen.getGraphics(), 0, 0);
        int[] shown = new int[32*16];
        screen.getRGB(shown, 0, 32, 0, 0, 32, 16);
        for(int i = 0; i < shown.length; i++)
            assertEquals("pixel " + i, i%32 < 16 ? 0xFFFFFF : 0x00FF00, shown[i] & 0xFFFFFF);
    }
}
