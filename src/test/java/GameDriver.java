import java.lang.reflect.Field;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet in MicroEmulator with no window, as a phone would, and presses its keys.
 */
class GameDriver
{
    /**
     * Negative codes are arrow, fire and soft keys. Digit keys are sent as their character codes,
     * 48 to 57.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LSK = -6, RSK = -7;
    static RajuFightClub_SmallCanvas canvas;

    interface Condition
    {
        boolean holds() throws Exception;
    }

    static void start() throws Exception
    {
        // With the system class loader, the game's classes are the ones the tests see, so the cast
        // below and reads of static fields such as gameState refer to the running game.
        Headless.main(new String[]{"--usesystemclassloader", "JamesFightClub"});
        // The long wait covers start-up before the first menu appears.
        waitForState(RajuFightClub_SmallCanvas.MAINMENU_STATE, 20000);
        canvas = (RajuFightClub_SmallCanvas)display().getCurrent();
    }

    static DisplayAccess display()
    {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    static void press(int key)
    {
        // Press and release arrive together, so a loop that only polls held keys can miss them;
        // use hold for movement.
        display().keyPressed(key);
        display().keyReleased(key);
    }

    /** Holds a key down for ms milliseconds, long enough for the 50 ms game loop to see it. */
    static void hold(int key, long ms) throws Exception
    {
        display().keyPressed(key);
        Thread.sleep(ms);
        display().keyReleased(key);
    }

    static MyPlayer player() throws Exception
    {
        return (MyPlayer)get("player");
    }

    /** From the main menu or from play, starts a new game and waits for play on level 1. */
    static void newGame() throws Exception
    {
        if(RajuFightClub_SmallCanvas.gameState == RajuFightClub_SmallCanvas.HIGHSCORES_STATE)
        {
            // The high-scores box reads FIRE only once it has finished growing.
            waitForBox();
            press(FIRE);
            waitForState(RajuFightClub_SmallCanvas.MAINMENU_STATE, 2000);
        }
        if(RajuFightClub_SmallCanvas.gameState != RajuFightClub_SmallCanvas.MAINMENU_STATE)
        {
            // RSK leaves play for the pause menu.
            press(RSK);
            waitForState(RajuFightClub_SmallCanvas.MAINMENU_STATE, 2000);
            choose("MAIN MENU");
        }
        choose("START");
        choose("NEW GAME");
        // A YES at index 1 means NEW GAME asked to confirm, because a game is already in progress.
        if("YES".equals(((String[])get("menuItems"))[1]))
            choose("YES");
        waitForState(RajuFightClub_SmallCanvas.PLAYING_STATE, 5000);
    }

    /** Starts a new game and walks the player past each level's end until the level is reached. */
    static void reachLevel(int level) throws Exception
    {
        newGame();
        while(RajuFightClub_SmallCanvas.currentLevel < level)
        {
            int from = RajuFightClub_SmallCanvas.currentLevel;
            // Starts 100 pixels short of the map's right edge, so holding RIGHT reaches the
            // level's end well inside the timeout.
            player().setPosition(RajuFightClub_SmallCanvas.MAP_WIDTH - 100, player().getY());
            display().keyPressed(RIGHT);
            // The switch passes through a non-playing state. Waiting only for PLAYING_STATE would
            // return before the new level starts.
            waitFor(() -> RajuFightClub_SmallCanvas.currentLevel != from
                && RajuFightClub_SmallCanvas.gameState != RajuFightClub_SmallCanvas.PLAYING_STATE, 5000);
            display().keyReleased(RIGHT);
            waitForState(RajuFightClub_SmallCanvas.PLAYING_STATE, 5000);
        }
    }

    /** Fails unless the condition holds within ms milliseconds. */
    static void waitFor(Condition condition, long ms) throws Exception
    {
        long end = System.currentTimeMillis() + ms;
        while(!condition.holds())
        {
            // The condition is tested before the clock, so one that already holds never times out.
            // Its exceptions pass straight through.
            if(System.currentTimeMillis() > end)
                throw new AssertionError("timed out");
            Thread.sleep(20);
        }
    }

    /** Fails unless the game reaches the state within ms milliseconds. */
    static void waitForState(int state, long ms) throws Exception
    {
        waitFor(() -> RajuFightClub_SmallCanvas.gameState == state, ms);
    }

    /** Waits until a text box has finished growing and reads keys. */
    static void waitForBox() throws Exception
    {
        waitFor(() -> ((Integer)get("iv_boxIndex")).intValue() >= 130, 2000);
    }

    static Field field(String name) throws Exception
    {
        Field f = RajuFightClub_SmallCanvas.class.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /** Reads one of the canvas's private fields. */
    static Object get(String name) throws Exception
    {
        return field(name).get(canvas);
    }

    /** Writes one of the canvas's private fields. */
    static void set(String name, Object value) throws Exception
    {
        field(name).set(canvas, value);
    }

    static int menuIndex() throws Exception
    {
        return ((Integer)get("menuIndex")).intValue();
    }

    static String menuItem() throws Exception
    {
        return ((String[])get("menuItems"))[menuIndex()];
    }

    /** Moves the menu cursor to the named entry with DOWN presses and selects it with FIRE. */
    static void choose(String item) throws Exception
    {
        // Each DOWN waits for the cursor to move so no press is lost. After 8 presses without a
        // match, FIRE selects whatever is highlighted.
        for(int i = 0; i < 8 && !item.equals(menuItem()); i++)
        {
            int from = menuIndex();
            press(DOWN);
            waitFor(() -> menuIndex() != from, 2000);
        }
        Object menu = get("menuItems");
        int state = RajuFightClub_SmallCanvas.gameState;
        press(FIRE);
        // A choice is done once the menu array is replaced or the game state changes.
        waitFor(() -> get("menuItems") != menu || RajuFightClub_SmallCanvas.gameState != state, 2000);
    }
}
