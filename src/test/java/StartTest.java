/*
 * Checks the start-up order. Screen 101 shows the loaded logo with no GameData yet, and OK moves
 * to 103, where loadProgress grows. The game then reaches 104 with loadProgress at 74, the menu
 * image and data loaded, and menuIndex 0.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class StartTest
{
    @Test
    public void logoThenLoadingBarThenTitleMenu() throws Exception
    {
        Game.start();
        assertEquals(101, Game.get("screen"));
        assertNotNull(Game.canvas.logoImage);
        assertNull(Game.canvas.data);
        Game.press(Game.OK);
        Game.waitInt("screen", 103);
        Game.waitFor(() -> Game.get("loadProgress") > 0);
        Game.waitInt("screen", 104);
        assertEquals(74, Game.get("loadProgress"));
        assertNotNull(Game.canvas.menuImage);
        assertNotNull(Game.canvas.data);
        assertEquals(0, Game.get("menuIndex"));
    }
}
