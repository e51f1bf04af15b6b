/*
 * Checks the title menu's five items and its sound, help and about pages. All tests share one
 * session started before them, so each one leaves with BACK and waits for screen 104. select walks
 * on from whatever menuIndex the previous test left.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class TitleMenuTest
{
    @BeforeClass
    public static void toTitle() throws Exception
    {
        Game.startToTitle();
    }

    @Test
    public void leftAndRightMoveThroughFiveItemsAndWrap() throws Exception
    {
        // Items run from 0 to 4: LEFT from 0 wraps to 4, and RIGHT from 4 wraps to 0.
        Game.press(Game.LEFT);
        assertEquals(4, Game.get("menuIndex"));
        Game.press(Game.RIGHT);
        assertEquals(0, Game.get("menuIndex"));
        Game.press(Game.RIGHT, 4);
        assertEquals(4, Game.get("menuIndex"));
        Game.press(Game.RIGHT);
        assertEquals(0, Game.get("menuIndex"));
    }

    @Test
    public void soundTogglesAndBackReturns() throws Exception
    {
        select(1);
        Game.waitInt("screen", 106);
        assertEquals(1, Game.get("soundOn"));
        // RIGHT and OK each toggle soundOn.
        Game.press(Game.RIGHT);
        assertEquals(0, Game.get("soundOn"));
        Game.press(Game.OK);
        assertEquals(1, Game.get("soundOn"));
        Game.press(Game.BACK);
        Game.waitInt("screen", 104);
    }

    @Test
    public void helpShowsTheTextAndScrollsWithinBounds() throws Exception
    {
        select(2);
        Game.waitInt("screen", 107);
        String[] lines = Game.canvas.text.helpLines;
        String shown = Game.text();
        for(String line : lines)
        {
            assertTrue(shown.contains(line + "\n"));
        }
        // The help page starts at scrollY 35, and UP at the top leaves it there.
        assertEquals(35, Game.get("scrollY"));
        Game.press(Game.UP);
        assertEquals(35, Game.get("scrollY"));
        // Each DOWN lowers scrollY by 18 until the last 8 lines fill the view: with 20 lines,
        // bottom is 35 - 18 * 12 = -181. Pressing DOWN once per line overshoots, to show that
        // scrolling stops there.
        int bottom = 35 - 18 * (lines.length - 8);
        Game.press(Game.DOWN, lines.length);
        assertEquals(bottom, Game.get("scrollY"));
        Game.press(Game.UP);
        assertEquals(bottom + 18, Game.get("scrollY"));
        Game.press(Game.BACK);
        Game.waitInt("screen", 104);
    }

    @Test
    public void aboutShowsTheStudioPage() throws Exception
    {
        select(3);
        Game.waitInt("screen", 108);
        assertTrue(Game.text().contains("\u793a\u4f8b\u6e38\u620f\u5de5\u4f5c\u5ba4"));
        Game.press(Game.BACK);
        Game.waitInt("screen", 104);
    }

    private static void select(int item) throws Exception
    {
        // RIGHT wraps, so any item is reached from any starting index.
        while(Game.get("menuIndex") != item)
        {
            Game.press(Game.RIGHT);
        }
        Game.press(Game.OK);
    }
}
