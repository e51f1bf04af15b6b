/*
 * Covers saving, continuing and the December selection rounds in one game session started before
 * the tests. Each test begins on whatever screen the previous one left, so it goes through
 * openStartPage or continueGame, which cope with either the title or the map. Most tests set their
 * starting state by writing a record and continuing it.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

public class SaveTest
{
    @BeforeClass
    public static void toTitle() throws Exception
    {
        Game.startToTitle();
    }

    @Test
    public void saveWritesTheGameAfterADayAlsoOnAnEmptyStore() throws Exception
    {
        // With the store gone, the game's save has to create it rather than overwrite record 1.
        RecordStore.deleteRecordStore("girl");
        Game.openStartPage();
        // OK picks new game, OK leaves the story, and OK on the map opens the home list.
        Game.press(Game.OK);
        Game.press(Game.OK);
        Game.waitInt("subScreen", 101);
        Game.press(Game.OK);
        Game.waitInt("subScreen", 102);
        // Starting a new game writes no record yet.
        assertNull(Game.readSave());
        // The fourth entry of the home list saves. It also spends a day, taking 6 from stats[0]
        // and adding 1 to stats[9].
        Game.press(Game.DOWN, 3);
        int[] before = Game.data().stats.clone();
        int day = Game.get("day");
        Game.press(Game.OK);
        assertTrue(Game.text().contains("\u5b58\u50a8\u6570\u636e\uff01"));
        Game.waitInt("subScreen", 101);
        assertEquals(before[0] - 6, Game.data().stats[0]);
        assertEquals(before[9] + 1, Game.data().stats[9]);
        assertEquals(day + 1, Game.get("day"));
        // The record holds the stats and the date after the day's changes, not the values from
        // before it.
        int[] saved = Game.readSave();
        for(int i = 0; i < 11; i++)
        {
            assertEquals(Game.data().stats[i], saved[Game.STATS + i]);
        }
        assertEquals(day + 1, saved[Game.DAY]);
    }

    @Test
    public void continueBringsBackTheSavedGame() throws Exception
    {
        // Places 4 and 12 own item 4 of each list (12 - 8 = 4). stats[0] is 80, money at STATS + 8
        // is 4321 and stats[9] is 200. STAMINA_CAP 135 becomes statMaxes[0].
        int[] saved = Game.record(4, 1, 12, 1, Game.STATS, 80, Game.STATS + 8, 4321, Game.STATS + 9, 200,
            Game.STAMINA_CAP, 135, Game.MONTH, 7, Game.DAY, 19, Game.HAIR, 5, Game.DRESS, 4);
        Game.continueGame(saved);
        assertArrayEquals(new int[] {1, 0, 0, 0, 1, 0, 0, 0}, Game.data().ownedItems[0]);
        assertArrayEquals(new int[] {1, 0, 0, 0, 1, 0, 0}, Game.data().ownedItems[1]);
        assertArrayEquals(new int[] {80, 50, 15, 15, 40, 20, 20, 20, 4321, 200, 0}, Game.data().stats);
        assertEquals(135, Game.data().statMaxes[0]);
        assertEquals(7, Game.get("month"));
        assertEquals(19, Game.get("day"));
        assertEquals(5, Game.get("equippedHair"));
        assertEquals(4, Game.get("equippedDress"));
        assertTrue(Game.text().contains("\u4eca\u5929\u662f7\u670819\u65e5"));
    }

    @Test
    public void continueWithNoSaveStartsFromTheDefaults() throws Exception
    {
        // The first continue leaves a non-default game in memory (money 4321, month 7), so the
        // reset checked below cannot pass by accident.
        Game.continueGame(Game.record(Game.STATS + 8, 4321, Game.MONTH, 7));
        RecordStore.deleteRecordStore("girl");
        Game.openStartPage();
        Game.press(Game.LEFT);
        Game.press(Game.OK);
        Game.press(Game.OK);
        Game.waitInt("screen", 110);
        // With no record to read, continue falls back to FRESH and month 1, then writes exactly
        // the default record back.
        assertArrayEquals(Game.FRESH, Game.data().stats);
        assertEquals(1, Game.get("month"));
        assertArrayEquals(Game.record(), Game.readSave());
    }

    @Test
    public void newGameFromThePauseMenuStartsAFreshGame() throws Exception
    {
        // New game from the pause menu has to clear all of these: owned items at places 7 and 13,
        // the large money value, the raised cap, month 9 and dress 7.
        Game.continueGame(Game.record(7, 1, 13, 1, Game.STATS + 8, 9999, Game.STAMINA_CAP, 150, Game.MONTH, 9, Game.DRESS, 7));
        Game.openStartPage();
        Game.press(Game.OK);
        Game.press(Game.OK);
        Game.waitInt("screen", 110);
        assertArrayEquals(Game.FRESH, Game.data().stats);
        assertArrayEquals(new int[] {1, 0, 0, 0, 0, 0, 0, 0}, Game.data().ownedItems[0]);
        assertArrayEquals(new int[] {1, 0, 0, 0, 0, 0, 0}, Game.data().ownedItems[1]);
        assertEquals(100, Game.data().statMaxes[0]);
        assertEquals(0, Game.get("equippedDress"));
        assertEquals(1, Game.get("month"));
    }

    // Leaves the status page on a selection day and returns the chance that the page shows.
    static String openSelection(int day, int... changes) throws Exception
    {
        // The changes are applied first, and month 12 with the given day is forced on top of them.
        int[] r = Game.record(changes);
        r[Game.MONTH] = 12;
        r[Game.DAY] = day;
        Game.continueGame(r);
        // BACK on the map opens the status page, and BACK there opens selection page 113 with
        // endingStage still 0.
        Game.press(Game.BACK);
        Game.text();
        Game.press(Game.BACK);
        assertEquals(113, Game.get("subScreen"));
        assertEquals(0, Game.get("endingStage"));
        return Game.text();
    }

    @Test
    public void selectedTheFinalScoreDecidesTheEnding() throws Exception
    {
        // Day 16 with stats[2] at 600, stats[10] at 60, hair 6 and dress 7 shows 100%. The later
        // rounds pass with stats[10] at 100 alone.
        String page = openSelection(16, Game.STATS + 2, 600, Game.STATS + 10, 60, Game.HAIR, 6, Game.DRESS, 7);
        assertTrue(page.contains("\u4f60\u6709100%"));
        // qualities 3 to 7 add up to 115; charm makes up the rest of each total
        int[] totals = {400, 300, 299, 199};
        for(int grade = 0; grade < 4; grade++)
        {
            if(grade > 0)
            {
                openSelection(23, Game.STATS + 2, totals[grade] - 115, Game.STATS + 10, 100);
            }
            // The first OK sets endingStage 1. The second picks stage 2 + grade and shows that
            // grade's first message line.
            Game.press(Game.OK);
            assertEquals(1, Game.get("endingStage"));
            Game.press(Game.OK);
            assertEquals(2 + grade, Game.get("endingStage"));
            assertTrue(Game.text().contains(Game.canvas.text.endingMessages[grade][0]));
        }
        // After the last ending the game reaches screen 104 with no further key.
        Game.waitInt("screen", 104);
    }

    @Test
    public void notSelectedReturnsToTheMapOrAfterTheLastRoundToTheTitle() throws Exception
    {
        // Not selected: stage 99 shows its fixed text. OK returns to the map after day 16, but to
        // the title after day 30.
        assertTrue(openSelection(16).contains("\u4f60\u67090%"));
        Game.press(Game.OK);
        assertEquals(99, Game.get("endingStage"));
        assertTrue(Game.text().contains("\u597d\u9057\u61be\u554a"));
        Game.press(Game.OK);
        assertEquals(110, Game.get("screen"));
        assertEquals(101, Game.get("subScreen"));
        openSelection(30);
        Game.press(Game.OK);
        assertEquals(99, Game.get("endingStage"));
        Game.press(Game.OK);
        assertEquals(104, Game.get("screen"));
    }

    @Test
    public void aDayMovedPastTheLastRoundStillEndsTheYear() throws Exception
    {
        // Day 31 lies past the day-30 round, yet it still ends at the title.
        openSelection(31);
        Game.press(Game.OK);
        Game.press(Game.OK);
        assertEquals(104, Game.get("screen"));
        // On the map on December 31, OK opens status page 111 instead of a list, and BACK from
        // there reaches selection page 113.
        Game.continueGame(Game.record(Game.MONTH, 12, Game.DAY, 31));
        Game.press(Game.OK);
        assertEquals(111, Game.get("subScreen"));
        Game.press(Game.BACK);
        assertEquals(113, Game.get("subScreen"));
    }
}
