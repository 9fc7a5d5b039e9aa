import static org.junit.Assert.assertEquals;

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
}
