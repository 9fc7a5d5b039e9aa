/*
 * Chooses EXIT from the main menu twice: the first time the confirm menu opens on NO, which leads
 * back to the main menu; the second time DOWN reaches YES and FIRE ends the MIDlet.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;

import javax.microedition.midlet.MIDlet;
import javax.microedition.media.Player;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest
{
    @Test
    public void exitAsksFirstThenNoReturnsAndYesEndsTheMidlet() throws Exception
    {
        GameDriver.start();
        MIDlet game = MIDletBridge.getCurrentMIDlet();
        GameDriver.choose("EXIT");
        assertEquals("NO", GameDriver.menuItem());
        GameDriver.choose("NO");
        assertEquals(RajuFightClub_SmallCanvas.MAIN_MENU, GameDriver.get("menuType"));
        GameDriver.choose("EXIT");
        GameDriver.press(GameDriver.DOWN);
        GameDriver.waitFor(() -> "YES".equals(GameDriver.menuItem()), 2000);
        GameDriver.press(GameDriver.FIRE);
        // The end shows as MIDletBridge naming another MIDlet; after that, play must be off and no
        // music player left STARTED.
        GameDriver.waitFor(() -> MIDletBridge.getCurrentMIDlet() != game, 2000);
        assertFalse((Boolean)GameDriver.get("playing"));
        for(Player p : RajuFightClub_SmallCanvas.musicPlayer)
            assertNotSame(Player.STARTED, p.getState());
    }
}
