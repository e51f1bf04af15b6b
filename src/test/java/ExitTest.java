/*
 * LEFT wraps menuIndex from 0 to the last title item and OK picks it. The test passes once the
 * host has replaced the game's MIDlet and canvas.
 */
import static org.junit.Assert.assertNotSame;

import javax.microedition.lcdui.Display;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest
{
    @Test
    public void exitEndsTheMidletThroughTheHost() throws Exception
    {
        Game.startToTitle();
        Game.press(Game.LEFT);
        Game.press(Game.OK);
        Game.waitFor(() -> MIDletBridge.getCurrentMIDlet() != Midlet.instance);
        assertNotSame(Game.canvas, Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent());
    }
}
