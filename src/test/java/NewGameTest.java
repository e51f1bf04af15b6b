/*
 * Walks the new-game path. The start page opens with new game selected, and RIGHT and LEFT flip
 * the choice. OK then shows every story line, and once scrollY has dropped below 190 an OK lands
 * on the map at subScreen 101 with first-day text.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class NewGameTest
{
    @Test
    public void newGameScrollsTheStoryAndEndsOnTheMap() throws Exception
    {
        Game.startToTitle();
        Game.press(Game.OK);
        Game.waitInt("screen", 105);
        assertEquals(1, Game.get("newGameSelected"));
        Game.press(Game.RIGHT);
        assertEquals(0, Game.get("newGameSelected"));
        Game.press(Game.LEFT);
        Game.press(Game.OK);
        Game.waitInt("screen", 109);
        String shown = Game.text();
        for(String line : Game.canvas.text.dreamLines)
        {
            assertTrue(shown.contains(line + "\n"));
        }
        Game.waitFor(() -> Game.get("scrollY") < 190);
        Game.press(Game.OK);
        assertEquals(110, Game.get("screen"));
        assertEquals(101, Game.get("subScreen"));
        assertTrue(Game.text().contains("\u4eca\u5929\u662f1\u67081\u65e5"));
    }
}
