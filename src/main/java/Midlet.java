/*
 * Entry point that, on first start, creates a GameCanvas, shows it, and runs it on its own thread;
 * a static instance lets other code end the application.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Midlet extends MIDlet
{
    public static Midlet instance;
    private GameCanvas canvas;

    public Midlet()
    {
        instance = this;
    }

    protected void startApp()
    {
        // The platform can call startApp again after a pause, so this check keeps a single canvas
        // and thread.
        if(canvas == null)
        {
            canvas = new GameCanvas();
            Display.getDisplay(this).setCurrent(canvas);
            new Thread(canvas).start();
        }
    }

    protected void pauseApp()
    {
    }

    protected void destroyApp(boolean unconditional)
    {
    }

    public void exitGame()
    {
        // After notifyDestroyed the platform does not call destroyApp, so cleanup is invoked here
        // first.
        destroyApp(true);
        notifyDestroyed();
    }
}
