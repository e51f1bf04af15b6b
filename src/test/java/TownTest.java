/*
 * Drives the town map and what it leads to. The tests cover moving between the six places,
 * activities with their stat, money and date changes, the mood bands and a shortage of money. They
 * also cover random events, the wardrobe, the three shops, the status tabs, the hospital and the
 * pause menu. All tests share one session started before them, and each begins with continueGame
 * on its own record, so earlier tests leave behind nothing but the screen. Most records set
 * SUPPRESSED to 1; the random-event test leaves it at 0 and looks for event page 112.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.BeforeClass;
import org.junit.Test;

public class TownTest
{
    /**
     * Record places 23 and 16, that is stats[8] and stats[1].
     */
    static final int MONEY = Game.STATS + 8, MOOD = Game.STATS + 1;

    @BeforeClass
    public static void toTitle() throws Exception
    {
        Game.startToTitle();
    }

    static String[] names(int place)
    {
        // Row 0 of a place's activity options holds the names shown in its list, and row 1 holds
        // the descriptions.
        return Game.canvas.text.activityOptions[place][0];
    }

    // From the map at home, goes to the place and opens its list.
    static void openList(int place) throws Exception
    {
        // Counts RIGHT presses from place 0, where continueGame leaves the map.
        Game.press(Game.RIGHT, place);
        Game.press(Game.OK);
        Game.waitInt("subScreen", 102);
    }

    @Test
    public void mapMovesBetweenSixPlacesAndWraps() throws Exception
    {
        Game.continueGame(Game.record(Game.SUPPRESSED, 1));
        assertEquals(0, Game.get("locationIndex"));
        // Six places, 0 to 5: DOWN from 5 wraps to 0, LEFT from 0 wraps to 5, and UP steps back
        // like LEFT.
        Game.press(Game.RIGHT, 5);
        assertEquals(5, Game.get("locationIndex"));
        assertTrue(Game.text().contains(Game.canvas.text.locationNames[5]));
        Game.press(Game.DOWN);
        assertEquals(0, Game.get("locationIndex"));
        Game.press(Game.LEFT);
        assertEquals(5, Game.get("locationIndex"));
        Game.press(Game.UP);
        assertEquals(4, Game.get("locationIndex"));
        Game.press(Game.OK);
        Game.waitInt("subScreen", 102);
        // Place 4's list shows every name in its options row.
        String shown = Game.text();
        for(String name : names(4))
        {
            assertTrue(shown.contains(name));
        }
    }

    @Test
    public void activityChangesStatsDateAndEndsOnStatusPage() throws Exception
    {
        // On day 31 of month 1, the activity's single day rolls the date to 2/1. Mood 90 lies in
        // the band with the largest gain.
        Game.continueGame(Game.record(MOOD, 90, Game.DAY, 31, Game.SUPPRESSED, 1));
        openList(2);
        // The third option at place 2; its list shows the first line that wrapText gives for the
        // option's description.
        Game.press(Game.DOWN, 2);
        String description = Game.canvas.text.activityOptions[2][1][2];
        assertTrue(Game.text().contains(GameCanvas.wrapText(description, 112, 2)[0]));
        Game.press(Game.OK);
        Game.waitInt("subScreen", 106);
        String shown = Game.text();
        assertTrue(shown.contains("\u9b45\u529b\u589e\u52a0 4"));
        assertTrue(shown.contains("\u91d1\u94b1\u589e\u52a0 200"));
        // Worked: stats[0] 100 - 15 = 85, mood 90 - 3 = 87, stats[2] 15 + 4 = 19, money 500 + 200
        // = 700 and stats[9] 1 + 1 = 2. The other stats keep their FRESH values.
        assertArrayEquals(new int[] {85, 87, 19, 15, 40, 20, 20, 20, 700, 2, 0}, Game.data().stats);
        assertEquals(2, Game.get("month"));
        assertEquals(1, Game.get("day"));
        // Result page 106 moves on to status page 111 with no key pressed.
        Game.waitInt("subScreen", 111);
    }

    @Test
    public void moodDecidesTheGains() throws Exception
    {
        // 83 and 82, then 24 and 23, straddle the mood bands. The same activity adds 4, 2, 2 and 0
        // to stats[2] (15 to 19, 17, 17 and 15), and mood falls by 3 in each case.
        int[] moods = {83, 82, 24, 23};
        int[] charm = {19, 17, 17, 15};
        for(int i = 0; i < moods.length; i++)
        {
            Game.continueGame(Game.record(MOOD, moods[i], Game.SUPPRESSED, 1));
            openList(2);
            Game.press(Game.DOWN, 2);
            Game.press(Game.OK);
            Game.waitInt("subScreen", 106);
            assertEquals(charm[i], Game.data().stats[2]);
            assertEquals(moods[i] - 3, Game.data().stats[1]);
            Game.waitInt("subScreen", 111);
        }
    }

    @Test
    public void activityCostingMoreThanTheMoneyDoesNothing() throws Exception
    {
        // Place 1's first option costs more than 49. The list stays open with its message, and
        // neither the stats nor the day change.
        Game.continueGame(Game.record(MONEY, 49, Game.SUPPRESSED, 1));
        openList(1);
        int[] before = Game.data().stats.clone();
        Game.press(Game.OK);
        assertTrue(Game.text().contains("\u91d1\u94b1\u4e0d\u8db3\uff01"));
        assertEquals(102, Game.get("subScreen"));
        assertArrayEquals(before, Game.data().stats);
        assertEquals(1, Game.get("day"));
    }

    @Test
    public void randomEventAppliesItsEffectsButNotTwiceInARow() throws Exception
    {
        Game.continueGame(Game.record());
        int[] before = null;
        // Events fire by chance, so this retries up to 80 times. before is taken just before the
        // OK that may fire one.
        for(int tries = 0; tries < 80; tries++)
        {
            Game.press(Game.RIGHT, 5);
            before = Game.data().stats.clone();
            Game.press(Game.OK);
            if(Game.get("subScreen") == 112)
            {
                break;
            }
            // No event: the second option is taken, and two BACKs return to the map.
            Game.press(Game.DOWN);
            Game.press(Game.OK);
            Game.press(Game.BACK);
            Game.press(Game.BACK);
            Game.waitInt("subScreen", 101);
        }
        assertEquals(112, Game.get("subScreen"));
        int event = Game.get("eventIndex");
        int[] effects = Game.data().eventEffects[5][event];
        // Every stat moves by exactly the effects row for this place and the event shown.
        for(int i = 0; i < 11; i++)
        {
            assertEquals(before[i] + effects[i], Game.data().stats[i]);
        }
        String message = Game.canvas.text.eventMessages[5][event];
        assertTrue(Game.text().contains(GameCanvas.wrapText(message, 112, 2)[0]));
        // The event page gives way to list 102 with no key pressed.
        Game.waitInt("subScreen", 102);
        Game.press(Game.BACK);
        // Five more visits right after an event each open the list directly instead of page 112.
        for(int i = 0; i < 5; i++)
        {
            Game.press(Game.OK);
            assertEquals(102, Game.get("subScreen"));
            Game.press(Game.BACK);
        }
    }

    @Test
    public void wardrobeListsWhatSheOwnsAndPutsItOn() throws Exception
    {
        // Places 3 and 6 add two dresses to item 0, so three are owned. Place 10 adds shoe 2 (10 -
        // 8 = 2) to shoe 0, so two are owned.
        Game.continueGame(Game.record(3, 1, 6, 1, 10, 1, Game.SUPPRESSED, 1));
        openList(0);
        // RIGHT in the home list leads to page 103, and OK there opens dress list 104.
        Game.press(Game.RIGHT);
        assertEquals(103, Game.get("subScreen"));
        Game.press(Game.OK);
        assertEquals(104, Game.get("subScreen"));
        assertEquals(3, Game.get("ownedDressCount"));
        // LEFT from the first owned dress wraps to the last one, dress 6.
        Game.press(Game.LEFT);
        Game.press(Game.OK);
        assertEquals(6, Game.get("equippedDress"));
        Game.press(Game.BACK);
        Game.press(Game.DOWN);
        Game.press(Game.OK);
        assertEquals(105, Game.get("subScreen"));
        assertEquals(2, Game.get("ownedShoeCount"));
        // RIGHT from the first owned shoe reaches shoe 2.
        Game.press(Game.RIGHT);
        Game.press(Game.OK);
        assertEquals(2, Game.get("equippedShoes"));
        Game.press(Game.BACK);
        Game.press(Game.DOWN);
        Game.press(Game.OK);
        assertEquals(101, Game.get("subScreen"));
    }

    @Test
    public void shopsSellWhatSheCanPayForOnce() throws Exception
    {
        int[] pages = {107, 108, 110};
        for(int shop = 0; shop < 3; shop++)
        {
            // Each pass reloads 1000 money on day 27, so no shop sees an earlier pass's purchase.
            Game.continueGame(Game.record(MONEY, 1000, Game.DAY, 27, Game.SUPPRESSED, 1));
            openList(5);
            Game.press(Game.DOWN, shop + 1);
            Game.press(Game.OK);
            // Options 1 to 3 at place 5 open shop pages 107, 108 and 110. Entering one spends two
            // days, raising stats[9] from 1 to 3 and the day from 27 to 29.
            assertEquals(pages[shop], Game.get("subScreen"));
            assertEquals(3, Game.data().stats[9]);
            assertEquals(29, Game.get("day"));
            Game.press(Game.DOWN, 2);
            Game.press(Game.OK);
            Game.press(Game.OK);
            Game.press(Game.DOWN, 4);
            Game.press(Game.OK);
            Game.press(Game.BACK);
            assertEquals(111, Game.get("subScreen"));
            int[] price = {Game.data().dressData[0][2], Game.data().shoeData[0][2], Game.data().hairData[0][2]};
            // Money falls by exactly one price from the shop's table, so the keys above made a
            // single purchase.
            assertEquals(1000 - price[shop], Game.data().stats[8]);
            // The dress and shoe shops add item 2 to the owned list and leave item 6 unowned; the
            // hair shop puts hair 2 on instead.
            if(shop < 2)
            {
                assertEquals(1, Game.data().ownedItems[shop][2]);
                assertEquals(0, Game.data().ownedItems[shop][6]);
            }
            else
            {
                assertEquals(2, Game.get("equippedHair"));
            }
        }
    }

    @Test
    public void statusPageShowsBothTabs() throws Exception
    {
        // stats[10] at 10 shows as 10% on the first tab. Below it come the lines for MONEY,
        // stats[0] and MOOD, in that order.
        Game.continueGame(Game.record(Game.STATS, 77, MOOD, 66, Game.STATS + 2, 30, Game.STATS + 6, 33,
            MONEY, 1234, Game.STATS + 9, 100, Game.STATS + 10, 10, 2, 1, Game.DRESS, 2));
        Game.press(Game.BACK);
        assertEquals(111, Game.get("subScreen"));
        String shown = Game.text();
        assertTrue(shown.contains("\n10%\n"));
        assertTrue(shown.contains("\u91d1\u94b1\uff1a1234\n\u4f53\u529b\uff1a77\n\u5fc3\u60c5\uff1a66\n"));
        assertTrue(shown.contains("\u79c0\u8fd8\u6709265\u5929"));
        Game.press(Game.DOWN);
        shown = Game.text();
        // The second tab shows stats[2] as 70 although the record sets 30, with dress 2 owned and
        // worn in this record. stats[6] shows its stored 33.
        assertTrue(shown.contains("\u9b45\u529b\uff1a70\n"));
        assertTrue(shown.contains("\u53e3\u624d\uff1a33\n"));
        // UP returns to tab 0.
        Game.press(Game.UP);
        assertEquals(0, Game.get("statusTab"));
    }

    @Test
    public void hospitalRestoresStaminaAndTakesTwoDays() throws Exception
    {
        // With stats[0] at 9, two BACKs lead to hospital page 114 rather than to selection.
        Game.continueGame(Game.record(Game.STATS, 9, Game.STATS + 9, 58, Game.STAMINA_CAP, 120, Game.MONTH, 2, Game.DAY, 27));
        Game.press(Game.BACK);
        Game.press(Game.BACK);
        assertEquals(114, Game.get("subScreen"));
        assertTrue(Game.text().contains("\u53bb\u533b\u9662\u4fee\u517b2\u5929\u4e86\uff01"));
        // stats[0] is refilled to the cap of 120 and stats[9] rises by 2. February 27 plus two
        // days becomes March 1, so February ends on day 28 here.
        assertEquals(120, Game.data().stats[0]);
        assertEquals(60, Game.data().stats[9]);
        assertEquals(3, Game.get("month"));
        assertEquals(1, Game.get("day"));
        Game.waitInt("subScreen", 101);
    }

    @Test
    public void pauseMenuOpensOnBackToGameAndReturns() throws Exception
    {
        Game.continueGame(Game.record(Game.SUPPRESSED, 1));
        // MENU on the map opens screen 111 with menuIndex 5, and OK there resumes the map.
        Game.press(Game.MENU);
        assertEquals(111, Game.get("screen"));
        assertEquals(5, Game.get("menuIndex"));
        Game.press(Game.OK);
        assertEquals(110, Game.get("screen"));
        assertEquals(101, Game.get("subScreen"));
        openList(3);
        Display display = Display.getDisplay(Midlet.instance);
        // Showing another Displayable hides the canvas, and the game moves to screen 111 with no
        // key pressed. Once the canvas is back, OK resumes the open list at place 3.
        display.setCurrent(new Form(""));
        Game.waitInt("screen", 111);
        assertEquals(5, Game.get("menuIndex"));
        display.setCurrent(Game.canvas);
        Game.press(Game.OK);
        assertEquals(110, Game.get("screen"));
        assertEquals(102, Game.get("subScreen"));
        assertEquals(3, Game.get("locationIndex"));
    }
}
