import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet that the phone's Java runtime loads. It shows the game canvas and starts its loop;
 * the canvas calls back into it to vibrate and to end the application.
 */
public class JamesFightClub extends MIDlet
{
    private RajuFightClub_SmallCanvas canvas;

    public void startApp()
    {
        // startApp runs again after pauseApp, so the canvas is made and started only once.
        if(canvas == null)
        {
            canvas = new RajuFightClub_SmallCanvas(this);
            Display.getDisplay(this).setCurrent(canvas);
            canvas.start();
        }
    }

    public void pauseApp()
    {
    }

    public void destroyApp(boolean unconditional)
    {
    }

    /**
     * Duration is in milliseconds. Display.vibrate returns false and does nothing on a device
     * without vibration.
     */
    void vibra(int duration)
    {
        Display.getDisplay(this).vibrate(duration);
    }
}
