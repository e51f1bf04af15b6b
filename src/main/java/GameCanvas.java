/*
 * Runs a calendar-driven dress-up game on a 176x220 full-screen canvas. run loops on one thread:
 * it calls updateCurrentScreen to act on the key flags that keyPressed sets, then advances timers
 * and calls repaint. paint draws whatever the static screen and subScreen codes select, and screen
 * 110 is the game itself, whose subScreen chooses between the map, activity list, wardrobe, shops,
 * status page, event and result scenes and endings. Progress lives in a GameData object plus
 * static date and equipment fields; activities, events and purchases change it in place, and
 * saveGame and loadGame pack it into one 140-byte record. Every key flag is cleared after each
 * update pass, so a press not handled in that pass is dropped.
 */
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

/**
 * Acts both as the drawing surface and as the Runnable whose run method is the game loop. Nearly
 * all state is static, so the loop thread, paint and the key callbacks all read and write the same
 * fields.
 */
public class GameCanvas extends Canvas implements Runnable
{
    /**
     * String tables for every screen. They are only created in loadImages, so screens drawn before
     * loading finishes must not touch them.
     */
    public IdolGameTexts text;
    /**
     * Live game state: stats, owned items, prices and effect tables. resetGame replaces the whole
     * object, while loadGame writes into the existing one.
     */
    public GameData data;
    /**
     * Current music player. It is null whenever no track is playing, because stopMusic always
     * clears it.
     */
    private Player player;
    /**
     * Indexed by the track argument of playMusic. Track 0 loops on menus and the map, track 1
     * plays for events marked 99, and track 2 plays for events marked 0 and for the rest scene.
     */
    private static String[] musicFiles ;
    /**
     * Calendar month. It starts at 1 and is incremented each time day runs past daysInMonth[month
     * - 1]; values above 12 are treated by the ending checks as the year being over.
     */
    private static int month;
    /**
     * Day of the month. Activities, events, shop visits, saving and resting each add to it, with
     * at most one month rollover per step.
     */
    private static int day;
    /**
     * Last wrapped text drawn by subScreen 102 or 112. run uses its length to decide how far
     * textOffset may scroll.
     */
    private static String[] textLines;

    /**
     * Vertical pixel offset of the text in the 36-pixel talk area, which holds two 18-pixel rows.
     * run moves it 5 pixels up per tick, and a value of 10 starts the text slightly below its
     * first row.
     */
    private static int textOffset;
    /**
     * Row counter for the stat-change lines of the result scene. drawGameScreen resets it on every
     * paint.
     */
    private static int rowIndex;
    /**
     * Loop condition of run. The static block sets it true.
     */
    private static boolean running;

    /**
     * Set by any key, including unmapped ones, and cleared together with the other flags at the
     * end of updateCurrentScreen.
     */
    private static boolean keyPressedFlag;
    /**
     * Soft-key and direction flags. keyPressed sets them, the update methods clear each one they
     * consume, and updateCurrentScreen clears the rest.
     */
    private static boolean leftSoftPressed;
    private static boolean rightSoftPressed;
    private static boolean okPressed;
    private static boolean upPressed;
    private static boolean downPressed;
    private static boolean leftPressed;
    private static boolean rightPressed;
    /**
     * Shared tick counter. It times the logo and loading screens, and on menu screens it cycles 0
     * to 98 to animate the background and arrows.
     */
    private static int frameCounter;
    /**
     * Number of images loaded while screen is 103. The loading bar is drawn 2 pixels wide per
     * image.
     */
    private static int loadProgress;
    /**
     * Highlighted menu entry: 0 to 4 on the main menu (screen 104) and 0 to 5 on the pause menu
     * (screen 111). It also selects which 13-pixel row of the menu strip is visible.
     */
    private static int menuIndex;
    /**
     * screen picks the top-level page and subScreen picks the page inside the game screen 110.
     * Both use codes starting at 101.
     */
    private static int screen, subScreen;
    /**
     * Page that the right soft key returns to from the new/load, sound, help and about pages. It
     * stays 104 until a game is started or loaded, after which it is 111.
     */
    private static int returnScreen;
    /**
     * True while the home save message is shown; run counts saveTicks and saves after 20 ticks.
     */
    private static boolean saving;
    /**
     * endingStage is 0 for the announcement, 99 for failure, 1 for the score page and 2 to 5 for
     * the scrolling ending texts. charmTier indexes endingChances and is recomputed each time the
     * status page is painted.
     */
    private static int endingStage, charmTier = 0;
    /**
     * Set when the chosen activity would push money below zero; the description area then shows a
     * short message instead of the activity text.
     */
    private static boolean notEnoughMoney;
    /**
     * cursor is the selected cell in the closet and shop grids, and the selected row in the hair
     * list. The two saved cursor fields are only reset to 0.
     */
    private static int savedCursorX, savedCursorY, cursor;
    /**
     * Sizes of ownedDressIndices and ownedShoeIndices, rebuilt each time a closet is opened from
     * the wardrobe menu.
     */
    private static int ownedDressCount = 0, ownedShoeCount = 0;
    /**
     * Maps closet grid cells to dress indices, in ascending index order.
     */
    private static int[] ownedDressIndices;
    private static int[] ownedShoeIndices;
    /**
     * Selected row in the activity list or the wardrobe menu. It is also the second index into the
     * activity tables and actionImages, and it is reset to 0 when an event starts.
     */
    private static int optionIndex;
    /**
     * Indices into faceImages, hairImages, dressImages and shoeImages, and into the matching price
     * and bonus columns of GameData.
     */
    private static int equippedFace, equippedHair, equippedDress, equippedShoes;
    /**
     * Map location 0 to 5, cycled with wrap-around on the map. It is the first index of every
     * per-location table.
     */
    private static int locationIndex;
    /**
     * Ticks counted while saving; the save happens when it reaches 20.
     */
    private static int saveTicks;
    /**
     * True when the new-game row of the chooser is highlighted, false for the load row.
     */
    private static boolean newGameSelected;
    /**
     * When false, playMusic still stops the current track but does not start another.
     */
    private static boolean soundOn;
    /**
     * Shared scroll position of the help page, the intro text on screen 109 and the ending texts.
     * It is also stored in the save record.
     */
    private static int scrollY;
    /**
     * Status page tab: 0 shows the chance and the first stats, 1 shows stats 2 to 6.
     */
    private static int statusTab;
    /**
     * Animation tick. Its parity picks one of two side-by-side frames, and the timed scenes end
     * once it reaches 20.
     */
    private static int animFrame;
    /**
     * Row of eventEffects and eventMessages for the event being shown.
     */
    private static int eventIndex;
    /**
     * When 1, the next confirm on the map skips the event roll and opens the activity list. It is
     * set after every map confirm and cleared when an activity result ends or a shop is entered.
     */
    private static int eventsSuppressed;
    /**
     * Set when saving or loading throws. The map then shows an error line in place of its prompt
     * until the next map confirm clears it.
     */
    private static boolean saveError;

    /**
     * loadImage returns null when a file cannot be loaded, so any of these may be null.
     */
    public Image logoImage;
    public Image splashImage;
    public Image titleImage;
    public Image titleBackA;
    public Image titleBackB;
    public Image arrowImage;
    public Image menuImage;
    public Image subMenuImage;
    public Image mapImage;
    public Image backgroundA;
    public Image backgroundB;
    public Image talkBarImage;
    public Image playerImage;
    public Image positionImage;
    public Image menuBarImage;
    public Image selectBarImage;
    public Image shadowImage;
    public Image bodyImage;
    /**
     * faceImages holds 3 entries, hairImages and shoeImages 7, and dressImages and dressThumbs 8,
     * as filled by loadImages.
     */
    public Image[] faceImages;
    public Image[] hairImages;
    public Image[] dressImages;
    public Image[] dressThumbs;
    public Image[] shoeImages;
    public Image gameArrowImage;
    public Image arrowVerticalImage;
    public Image storeImage;
    public Image storeBackImage;
    public Image roundImage;
    /**
     * Ragged table indexed [location][option], with row lengths 3, 4, 4, 2, 4 and 1. Each image
     * holds two animation frames side by side.
     */
    public Image[][] actionImages;
    /**
     * Entry 0 is drawn for events marked 99, and entry 1 for events marked 0 and for the rest
     * scene.
     */
    public Image[] moodImages;
    /**
     * Opened and closed again inside each saveGame and loadGame call rather than kept open.
     */
    protected RecordStore recordStore;

    /**
     * Runs once when the class loads, so a second canvas instance would start from whatever the
     * first one left in these fields.
     */
    static
    {
        musicFiles = new String[] {
            "/back.mid", "/happy.mid", "/cry.mid"
        };
        running = true;
        keyPressedFlag = false;
        leftSoftPressed = false;
        rightSoftPressed = false;
        okPressed = false;
        upPressed = false;
        downPressed = false;
        leftPressed = false;
        rightPressed = false;
        frameCounter = 0;
        loadProgress = 0;
        menuIndex = 0;
        // Pages opened from the main menu return to it until a game starts.
        returnScreen = 104;
        saving = false;
        ownedDressCount = 0;
        ownedShoeCount = 0;
    }

    /**
     * Shows the logo screen first and loads only the logo and splash images; everything else waits
     * for loadImages.
     */
    public GameCanvas()
    {
        super.setFullScreenMode(true);
        soundOn = true;
        // screen is set to 101 before the two loads, so they do not count toward loadProgress,
        // which only increases while screen is 103.
        screen = 101;
        subScreen = 0;
        logoImage = loadImage("net");
        splashImage = loadImage("sp");
    }

    // Splits text into lines of at most maxWidth pixels; a newline pads the output to a multiple of linesPerPage.
    public static final String[] wrapText(String s, int maxWidth, int linesPerPage)
    {
        // Collects at most 50 lines, counting the padding lines added for newlines.
        String lines[] = new String[50];
        int lineCount = 0;
        char chars[] = s.toCharArray();
        // Sized for the narrowest 6-pixel character plus slack; for maxWidth 112 that is 18 + 5 =
        // 23 slots. A maxWidth of -1 turns off width wrapping.
        char lineBuf[] = new char[maxWidth / 6 + 5];
        int lineLen = 0;
        int lineWidth = 0;
        for(int pos = 0; pos < chars.length;)
        {
            // Width is estimated from the code point: up to 0x80 counts as 6 pixels and anything
            // above as 16. With maxWidth 112 that fits 7 wide characters (112) or 18 narrow ones
            // (108, since a 19th would make 114).
            int charWidth = chars[pos] <= '\200' ? 6 : 16;
            // A newline, or a character that would overflow the width, flushes the current line
            // before the character is handled.
            if(chars[pos] == '\n' || maxWidth != -1 && lineWidth + charWidth > maxWidth)
            {
                lineWidth = 0;
                lines[lineCount++] = new String(lineBuf, 0, lineLen);
                lineLen = 0;
                if(chars[pos] == '\n')
                {
                    // Pads with empty lines until the count is a multiple of linesPerPage, so each
                    // paragraph starts on a fresh page. With 2 lines per page and 3 lines done,
                    // one empty line is added; the newline itself is never copied.
                    for(; lineCount % linesPerPage != 0; lines[lineCount++] = "");
                    pos++;
                    continue;
                }
            }
            // Skips a space at the start of a wrapped line, except at the very first character of
            // the text.
            if(chars[pos] != ' ' || lineWidth != 0 || pos == 0)
            {
                lineWidth += charWidth;
                lineBuf[lineLen++] = chars[pos];
            }
            pos++;
        }

        // The leftover fragment is kept unless it is a single period, so a lone '.' pushed onto a
        // new line is dropped.
        if(lineLen > 0 && (lineLen > 1 || lineBuf[0] != '.'))
        {
            lines[lineCount++] = new String(lineBuf, 0, lineLen);
        }
        // Copies into an array of exactly lineCount entries, so callers can use length as the line
        // count.
        String result[] = new String[lineCount];
        System.arraycopy(lines, 0, result, 0, lineCount);
        return result;
    }

    /**
     * Stops the current track and, when sound is on, plays resource musicFiles[track] as MIDI. A
     * loop count of -1 repeats the track indefinitely.
     */
    private void playMusic(int track, int loops)
    {
        stopMusic();
        System.out.println("************************");
        System.out.println("soundon = " + soundOn);
        if(soundOn)
        {
            // If the resource is missing or setup fails, the exception is swallowed and player
            // stays null; the start call below then throws and is caught, leaving silence.
            InputStream inputstream = getClass().getResourceAsStream(musicFiles[track]);
            try
            {
                player = Manager.createPlayer(inputstream, "audio/midi");
                player.realize();
                player.prefetch();
                player.setLoopCount(loops);
            }
            catch(Exception exception) { }
            // Drops the stream reference and requests a collection before playback starts.
            inputstream = null;
            System.gc();
            try
            {
                // Start is in its own try, so a failed setup does not stop the method from
                // returning normally.
                player.start();
            }
            catch(Exception exception) { }
        }
    }

    /**
     * Stop and close each have their own try, so a failure in one still lets the other run. The
     * null player after an earlier stop is handled by the same catches.
     */
    private void stopMusic()
    {
        System.out.println("----------------------------");
        try
        {
            player.stop();
        }
        catch(Exception exception) { }
        try
        {
            player.close();
        }
        catch(Exception exception) { }
        player = null;
    }

    /**
     * Loads "/name.png" from the resources. It returns null if that fails, and while the loading
     * screen is up it also advances the progress bar.
     */
    private Image loadImage(String s)
    {
        Image image = null;
        System.gc();
        try
        {
            image = Image.createImage("/" + s + ".png");
        }
        catch(Exception exception) { }
        // loadImages calls this 74 times on screen 103, so the bar grows to 148 pixels.
        if(screen == 103)
        {
            loadProgress++;
            repaint();
            System.out.println("logoBar = " + loadProgress);
        }
        return image;
    }

    /**
     * Draws the string four times, offset one pixel left, up, right and down in the outline
     * colour, then once in place in the text colour, giving a one-pixel outline.
     */
    private void drawOutlinedText(Graphics g, String s, int x, int y, int outlineColor, int textColor, int anchor)
    {
        g.setColor(outlineColor);
        g.drawString(s, x - 1, y, anchor);
        g.drawString(s, x, y - 1, anchor);
        g.drawString(s, x + 1, y, anchor);
        g.drawString(s, x, y + 1, anchor);
        g.setColor(textColor);
        g.drawString(s, x, y, anchor);
    }

    /**
     * Builds the character from layered images at anchor (x, y), the top of the body. Later draws
     * cover earlier ones, so the order decides what overlaps. The caller must keep face below 3,
     * hair and shoes below 7 and dress below 8.
     */
    private void drawCharacter(Graphics g, int x, int y, int face, int hair, int dress, int shoes)
    {
        // The face image is a strip of two 25-pixel frames. The clip shows a 25x19 window just
        // above y, and odd animFrame values shift the strip 25 pixels left to show the second
        // frame.
        g.setClip(x - 12, y - 19, 25, 19);
        g.drawImage(faceImages[face], (x - 12) - 25 * (animFrame % 2), y - 19, 0);
        // The clip is restored to the full screen so the rest of the character is not cut to the
        // face window.
        g.setClip(0,0,176,220);
        // The shadow is centred 2 pixels below the body's bottom edge, the same line the shoes are
        // bottom-aligned to.
        g.drawImage(shadowImage, x, y + bodyImage.getHeight() + 2, Graphics.HCENTER | Graphics.VCENTER);
        g.drawImage(bodyImage, x, y, Graphics.HCENTER | Graphics.TOP);
        g.drawImage(shoeImages[shoes], x, (y + bodyImage.getHeight()) + 2, Graphics.HCENTER | Graphics.BOTTOM);
        System.out.println("no dress.....");
        g.drawImage(dressImages[dress], x, y, Graphics.HCENTER | Graphics.TOP);
        System.out.println("no dress");
        // The hair top sits 41 pixels above y: the 19-pixel face window plus 22 more.
        g.drawImage(hairImages[hair], x, (y - 19) - 22, Graphics.HCENTER | Graphics.TOP);
    }

    /**
     * Shows one half of the current activity's two-frame image inside a window half the image
     * wide, starting a quarter of the width left of x.
     */
    private void drawActionAnimation(Graphics g, int x, int y)
    {
        g.setClip(
                  x - (actionImages[locationIndex][optionIndex].getWidth() >> 2),
                  y - (actionImages[locationIndex][optionIndex].getHeight() >> 1),
                  actionImages[locationIndex][optionIndex].getWidth() >> 1,
                  actionImages[locationIndex][optionIndex].getHeight());
        // With an 80-pixel image the window is x-20 to x+20. On even frames the image is centred
        // at x-20 and spans x-60 to x+20, so its right half shows. On odd frames it is centred at
        // x+20 and spans x-20 to x+60, so its left half shows.
        g.drawImage(actionImages[locationIndex][optionIndex], (x - (actionImages[locationIndex][optionIndex].getWidth() >> 2)) + (actionImages[locationIndex][optionIndex].getWidth() >> 1) * (animFrame % 2), y, Graphics.HCENTER | Graphics.VCENTER);
    }

    /**
     * Draws the shared background of the title and menu pages: a 5x7 checkerboard of two tiles,
     * the centred title and two blinking arrows beside the menu row.
     */
    private void drawMenuBackground(Graphics g)
    {
        g.setClip(0, 0, 176, 220);
        g.setColor(255, 255, 255);
        g.fillRect(0, 0, 176, 220);
        // The two tiles swap places every 3 ticks (frameCounter % 6 < 3), which animates the
        // checkerboard.
        if(frameCounter % 6 < 3)
        {
            for(int i = 0; i < 5; i++)
            {
                for(int j = 0; j < 7; j++)
                {
                    if((i + j) % 2 == 0)
                    {
                        g.drawImage(titleBackA, titleBackA.getWidth() * i, titleBackA.getHeight() * j, 0);
                    }
                    else
                    {
                        g.drawImage(titleBackB, titleBackB.getWidth() * i, titleBackB.getHeight() * j, 0);
                    }
                }
            }

        }
        else
        {
            for(int k = 0; k < 5; k++)
            {
                for(int l = 0; l < 7; l++)
                {
                    if((k + l) % 2 == 0)
                    {
                        g.drawImage(titleBackB, titleBackB.getWidth() * k, titleBackB.getHeight() * l, 0);
                    }
                    else
                    {
                        g.drawImage(titleBackA, titleBackA.getWidth() * k, titleBackA.getHeight() * l, 0);
                    }
                }
            }
        }
        g.drawImage(titleImage, (176 - titleImage.getWidth()) / 2, (220 - titleImage.getHeight()) / 2, 0);
        // The arrows show for 2 ticks out of every 4.
        if(frameCounter % 4 < 2)
        {
            g.setClip(40, 200, 10, 13);
            g.drawImage(arrowImage, 40, 200, 0);
            // The arrow image holds two 10-pixel glyphs. Drawing it at 116 while clipping to
            // 126..136 shows the second glyph on the right.
            g.setClip(126, 200, 10, 13);
            g.drawImage(arrowImage, 116, 200, 0);
        }
    }

    /**
     * menuImage is a vertical strip of 13-pixel labels. The clip shows one row at y=200, and the
     * strip is moved up 13 pixels per index; menuIndex 2 draws it at y=174, exposing its rows 26
     * to 38.
     */
    private void drawMenuScreen(Graphics g)
    {
        drawMenuBackground(g);
        g.setClip((176 - menuImage.getWidth()) / 2, 200, menuImage.getWidth(), 13);
        g.drawImage(menuImage, (176 - menuImage.getWidth()) / 2, 200 - menuIndex * 13, 0);
    }

    /**
     * Releases the logo and loads every remaining image, which takes a while and blocks the loop
     * thread. It also creates the text tables and a first GameData, which loadGame later writes
     * into.
     */
    private void loadImages()
    {
        logoImage = null;
        System.gc();
        titleImage = loadImage("title");
        titleBackA = loadImage("titleBack1");
        titleBackB = loadImage("titleBack2");
        arrowImage = loadImage("arrow");
        menuImage = loadImage("menu");
        subMenuImage = loadImage("menu1");
        text = new IdolGameTexts();
        data = new GameData();
        gameArrowImage = loadImage("img/gameArrow");
        arrowVerticalImage = loadImage("img/arrowTD");
        mapImage = loadImage("img/map");
        backgroundA = loadImage("img/gameBack1");
        backgroundB = loadImage("img/gameBack2");
        talkBarImage = loadImage("img/talkBar");
        shadowImage = loadImage("img/shadow");
        playerImage = loadImage("img/player");
        positionImage = loadImage("img/position");
        menuBarImage = loadImage("img/menuBar");
        selectBarImage = loadImage("img/selectBar");
        bodyImage = loadImage("girl/body");
        // Dress, shoe, hair and face indices used elsewhere must stay below these array sizes.
        dressImages = new Image[8];
        for(int i = 0; i < 8; i++)
        {
            dressImages[i] = loadImage("girl/dress" + i);
        }
        System.out.println("aaaaaa");
        dressThumbs = new Image[8];
        for(int i = 0; i < 8; i++)
        {
            dressThumbs[i] = loadImage("girl/dress_" + i);
        }
        System.out.println("bbbbb");
        faceImages = new Image[3];
        for(int i = 0; i < 3; i++)
        {
            faceImages[i] = loadImage("girl/face" + i);
        }
        System.out.println("ccccc");
        hairImages = new Image[7];
        for(int i = 0; i < 7; i++)
        {
            hairImages[i] = loadImage("girl/hair" + i);
        }
        shoeImages = new Image[7];
        System.out.println("dddddd");
        for(int i = 0; i < 7; i++)
        {
            shoeImages[i] = loadImage("girl/shoes" + i);
        }
        storeImage = loadImage("img/store");
        storeBackImage = loadImage("img/store00");
        roundImage = loadImage("action/round");
        // Row lengths must match the option counts of each location's activity list, because
        // drawActionAnimation indexes by locationIndex and optionIndex.
        actionImages = new Image[6][];
        actionImages[0] = new Image[3];
        actionImages[1] = new Image[4];
        actionImages[2] = new Image[4];
        actionImages[3] = new Image[2];
        actionImages[4] = new Image[4];
        actionImages[5] = new Image[1];
        actionImages[0][0] = loadImage("action/action_00");
        actionImages[0][1] = loadImage("action/action_01");
        actionImages[0][2] = loadImage("action/action_02");
        actionImages[1][0] = loadImage("action/action_10");
        actionImages[1][1] = loadImage("action/action_11");
        actionImages[1][2] = loadImage("action/action_12");
        actionImages[1][3] = loadImage("action/action_13");
        actionImages[2][0] = loadImage("action/action_20");
        actionImages[2][1] = loadImage("action/action_21");
        actionImages[2][2] = loadImage("action/action_22");
        actionImages[2][3] = loadImage("action/action_23");
        actionImages[3][0] = loadImage("action/action_30");
        actionImages[3][1] = loadImage("action/action_31");
        actionImages[4][0] = loadImage("action/action_40");
        actionImages[4][1] = loadImage("action/action_41");
        actionImages[4][2] = loadImage("action/action_42");
        actionImages[4][3] = loadImage("action/action_43");
        actionImages[5][0] = loadImage("action/action_50");
        moodImages = new Image[2];
        moodImages[0] = loadImage("action/happy");
        moodImages[1] = loadImage("action/cry");
    }

    /**
     * Draws the game screen: a 6x8 checkerboard of two background tiles, then the page chosen by
     * subScreen. Header, character, talk bar and player portrait recur on most pages at fixed
     * positions.
     */
    private void drawGameScreen(Graphics g)
    {
        g.setClip(0, 0, 176, 220);
        for(int i = 0; i < 6; i++)
        {
            for(int j = 0; j < 8; j++)
            {
                if((i + j) % 2 == 0)
                {
                    g.drawImage(backgroundA, backgroundA.getWidth() * i, backgroundA.getHeight() * j, 0);
                }
                else
                {
                    g.drawImage(backgroundB, backgroundB.getWidth() * i, backgroundB.getHeight() * j, 0);
                }
            }
        }
        switch(subScreen)
        {
        // The map page: a marker for the selected location, its name, the date and either a prompt
        // or the save error.
        case 101:
                g.drawImage(mapImage, 0, 0, 0);
                g.drawImage(talkBarImage, (176 - talkBarImage.getWidth()) / 2, 220 - talkBarImage.getHeight(), 0);
                g.drawImage(playerImage, 4, (220 - playerImage.getHeight()) - 4, 0);
                // Fixed marker coordinates for locations 0 to 5; any other value draws no marker.
                switch(locationIndex)
                {
                    case 0:
                        g.drawImage(positionImage, 70, 86, 0);
                        break;

                    case 1:
                        g.drawImage(positionImage, 70, 30, 0);
                        break;

                    case 2:
                        g.drawImage(positionImage, 128, 50, 0);
                        break;

                    case 3:
                        g.drawImage(positionImage, 128, 122, 0);
                        break;

                    case 4:
                        g.drawImage(positionImage, 18, 122, 0);
                        break;

                    case 5:
                        g.drawImage(positionImage, 18, 50, 0);
                        break;
                }
                g.drawImage(menuBarImage, (176 - menuBarImage.getWidth()) / 2, 2, 0);
                drawOutlinedText(g, text.locationNames[locationIndex], 88, 4, 0xffffff, 0x056aa5, Graphics.HCENTER | Graphics.TOP);
                g.setColor(0xdd4901);
                g.drawString("\u4eca\u5929\u662f" + month + "\u6708" + day + "\u65e5", 56, 178, 0);
                if(saveError)
                {
                    g.drawString("\u5b58\u6863\u51fa\u9519\uff01", 56, 196, 0);
                }
                else
                {
                    g.drawString("\u53bb\u54ea\u91cc\u597d\u5462\uff1f", 56, 196, 0);
                }
                break;

        // The activity list for the current location. Rows are 27 pixels apart from y=32, and the
        // selected row's bar and label sit 15 pixels further right than the others.
        case 102:
                g.drawImage(menuBarImage, (176 - menuBarImage.getWidth()) / 2, 2, 0);
                drawOutlinedText(g, text.locationNames[locationIndex], 88, 4, 0xffffff, 0x056aa5, Graphics.HCENTER | Graphics.TOP);
                drawCharacter(g, 130, 74, equippedFace, equippedHair, equippedDress, equippedShoes);
                g.setClip(0, 0, 176, 220);
                g.drawImage(talkBarImage, (176 - talkBarImage.getWidth()) / 2, 220 - talkBarImage.getHeight(), 0);
                g.drawImage(playerImage, 4, (220 - playerImage.getHeight()) - 4, 0);
                // activityOptions[location][0] holds the labels and [location][1] the
                // descriptions, in the same order.
                for(int i = 0; i < text.activityOptions[locationIndex][0].length; i++)
                {
                    if(optionIndex == i)
                    {
                        g.setColor(0xffffff);
                        g.drawImage(selectBarImage, 2, 32 + i * 27, 0);
                        g.drawString(text.activityOptions[locationIndex][0][i], 18, 37 + i * 27, 0);
                    }
                    else
                    {
                        g.setColor(0xfff158);
                        g.drawImage(selectBarImage, -13, 32 + i * 27, 0);
                        g.drawString(text.activityOptions[locationIndex][0][i], 3, 37 + i * 27, 0);
                    }
                }
                g.setColor(0xdd4901);
                if(!notEnoughMoney)
                {
                    // The description is wrapped again on every paint at 112 pixels and 2 lines
                    // per page. It is clipped to the two-row talk area and shifted by textOffset,
                    // which run scrolls.
                    textLines = null;
                    textLines = wrapText(text.activityOptions[locationIndex][1][optionIndex], 112, 2);
                    g.setClip(0, 178, 176, 36);
                    for(int i = 0; i < textLines.length; i++)
                    {
                        g.drawString(textLines[i], 56, 178 + textOffset + i * 18, 0);
                    }

                }
                else
                {
                    g.drawString("\u91d1\u94b1\u4e0d\u8db3\uff01", 56, 178, 0);
                }
                // Only location 0 shows side arrows, matching the left/right keys that open the
                // wardrobe from its list; the save banner also appears only there.
                switch(locationIndex)
                {
                    case 0:
                        g.setClip(90 - 3 * (animFrame % 2), 125, 18, 14);
                        g.drawImage(gameArrowImage, 90 - 3 * (animFrame % 2), 125, 0);
                        g.setClip(152 + 3 * (animFrame % 2), 125, 18, 14);
                        g.drawImage(gameArrowImage, 134 + 3 * (animFrame % 2), 125, 0);
                        if(saving)
                        {
                            g.setClip(48, 100, 80, 20);
                            g.setColor(0xffffc4);
                            g.fillRect(48, 100, 80, 20);
                            drawOutlinedText(g, "\u5b58\u50a8\u6570\u636e\uff01", 88, 102, 0xffffff, 0x056aa5, Graphics.HCENTER | Graphics.TOP);
                        }
                        break;
                }
                break;

        // Wardrobe menu. outfitMenuHints holds two lines per option, at indices optionIndex*2 and
        // optionIndex*2+1.
        case 103:
                g.drawImage(menuBarImage, (176 - menuBarImage.getWidth()) / 2, 2, 0);
                drawOutlinedText(g, "\u66f4\u8863\u5ba4", 88, 4, 0xffffff, 0x056aa5, Graphics.HCENTER | Graphics.TOP);
                drawCharacter(g, 130, 74, equippedFace, equippedHair, equippedDress, equippedShoes);
                g.setClip(90 - 3 * (animFrame % 2), 125, 18, 14);
                g.drawImage(gameArrowImage, 90 - 3 * (animFrame % 2), 125, 0);
                g.setClip(152 + 3 * (animFrame % 2), 125, 18, 14);
                g.drawImage(gameArrowImage, 134 + 3 * (animFrame % 2), 125, 0);
                g.setClip(0, 0, 176, 220);
                g.drawImage(talkBarImage, (176 - talkBarImage.getWidth()) / 2, 220 - talkBarImage.getHeight(), 0);
                g.drawImage(playerImage, 4, (220 - playerImage.getHeight()) - 4, 0);
                for(int i = 0; i < text.homeMenuLabels.length; i++)
                {
                    if(optionIndex == i)
                    {
                        g.setColor(0xffffff);
                        g.drawImage(selectBarImage, 2, 32 + i * 27, 0);
                        g.drawString(text.homeMenuLabels[i], 18, 37 + i * 27, 0);
                    }
                    else
                    {
                        g.setColor(0xfff158);
                        g.drawImage(selectBarImage, -13, 32 + i * 27, 0);
                        g.drawString(text.homeMenuLabels[i], 3, 37 + i * 27, 0);
                    }
                }
                g.setColor(0xdd4901);
                g.drawString(text.outfitMenuHints[optionIndex * 2], 56, 178, 0);
                g.drawString(text.outfitMenuHints[optionIndex * 2 + 1], 56, 196, 0);
                break;

        // Dress closet showing only owned dresses. Cells are 3 to a row, centred at (21+27*col,
        // 57+38*row); the green 23x29 cursor box starts at (10+27*col, 43+38*row). Cell 4 is
        // column 1, row 1, so it is centred at (48, 95) with its box at (37, 81).
        case 104:
                g.drawImage(menuBarImage, (176 - menuBarImage.getWidth()) / 2, 2, 0);
                drawOutlinedText(g, "\u6211\u7684\u8863\u67dc", 88, 4, 0xffffff, 0x056aa5, Graphics.HCENTER | Graphics.TOP);
                drawCharacter(g, 130, 74, equippedFace, equippedHair, equippedDress, equippedShoes);
                g.setClip(0, 0, 176, 220);
                g.drawImage(talkBarImage, (176 - talkBarImage.getWidth()) / 2, 220 - talkBarImage.getHeight(), 0);
                g.drawImage(playerImage, 4, (220 - playerImage.getHeight()) - 4, 0);
                g.drawImage(storeImage, 3, 33, 0);
                for(int i = 0; i < ownedDressCount; i++)
                {
                    g.drawImage(dressThumbs[ownedDressIndices[i]], 21 + 27 * (i % 3), 57 + 38 * (i / 3), Graphics.HCENTER | Graphics.VCENTER);

                }

                g.setColor(0, 255, 0);
                g.drawRect(10 + 27 * (cursor % 3), 43 + 38 * (cursor / 3), 23, 29);
                g.setColor(0xdd4901);
                break;

        // Shoe closet, laid out like the dress closet but filled from ownedShoeIndices.
        case 105:
                g.drawImage(menuBarImage, (176 - menuBarImage.getWidth()) / 2, 2, 0);
                drawOutlinedText(g, "\u6211\u7684\u978b\u67dc", 88, 4, 0xffffff, 0x056aa5, Graphics.HCENTER | Graphics.TOP);
                drawCharacter(g, 130, 74, equippedFace, equippedHair, equippedDress, equippedShoes);
                g.setClip(0, 0, 176, 220);
                g.drawImage(talkBarImage, (176 - talkBarImage.getWidth()) / 2, 220 - talkBarImage.getHeight(), 0);
                g.drawImage(playerImage, 4, (220 - playerImage.getHeight()) - 4, 0);
                g.drawImage(storeImage, 3, 33, 0);
                for(int i = 0; i < ownedShoeCount; i++)
                {
                    g.drawImage(shoeImages[ownedShoeIndices[i]], 21 + 27 * (i % 3), 57 + 38 * (i / 3), Graphics.HCENTER | Graphics.VCENTER);
                }
                g.setColor(0, 255, 0);
                g.drawRect(10 + 27 * (cursor % 3), 43 + 38 * (cursor / 3), 23, 29);
                g.setColor(0xdd4901);
                break;

        // Activity result page. It lists the change to each stat using the same rules as the
        // update in updateGameState, so the shown numbers match what was applied.
        case 106:
                g.drawImage(menuBarImage, (176 - menuBarImage.getWidth()) / 2, 2, 0);
                drawOutlinedText(g, text.locationNames[locationIndex], 88, 4, 0xffffff, 0x056aa5, Graphics.HCENTER | Graphics.TOP);
                g.drawImage(roundImage, 88, 110, Graphics.HCENTER | Graphics.VCENTER);
                drawActionAnimation(g, 88, 110);
                g.setClip(0, 0, 176, 220);
                g.drawImage(talkBarImage, (176 - talkBarImage.getWidth()) / 2, 220 - talkBarImage.getHeight(), 0);
                g.drawImage(playerImage, 4, (220 - playerImage.getHeight()) - 4, 0);
                g.setColor(0xdd4901);
                // Reset on every paint so the lines stack from the top of the talk area;
                // textOffset then scrolls them.
                rowIndex = 0;
                g.setClip(0, 178, 176, 36);
                for(int i = 0; i < data.stats.length; i++)
                {
                    // Gains to stats 2 to 7 are shown doubled when stats[1] is at least 80 and as
                    // zero when it is at most 20. stats[1] has already been updated by this
                    // activity.
                    if(i >= 2 && i <= 7)
                    {
                        if(data.activityEffects[locationIndex][optionIndex][i] > 0)
                        {
                            if(data.stats[1] >= 80)
                            {
                                g.drawString(text.attributeNames[i] + "\u589e\u52a0 " + 2 * data.activityEffects[locationIndex][optionIndex][i], 56, 178 + textOffset + rowIndex * 18, 0);
                                rowIndex++;
                            }
                            else if(data.stats[1] <= 20)
                            {
                                g.drawString(text.attributeNames[i] + "\u589e\u52a0 " + 0 * data.activityEffects[locationIndex][optionIndex][i], 56, 178 + textOffset + rowIndex * 18, 0);
                                rowIndex++;
                            }
                            else
                            {
                                g.drawString(text.attributeNames[i] + "\u589e\u52a0 " + data.activityEffects[locationIndex][optionIndex][i], 56, 178 + textOffset + rowIndex * 18, 0);
                                rowIndex++;
                            }
                        }
                        else if(data.activityEffects[locationIndex][optionIndex][i] < 0)
                        {
                            g.drawString(text.attributeNames[i] + "\u51cf\u5c11 " + -data.activityEffects[locationIndex][optionIndex][i], 56, 178 + textOffset + rowIndex * 18, 0);
                            rowIndex++;
                        }
                    }
                    else if(locationIndex == 0 && optionIndex == 0 && i == 0)
                    {
                        g.drawString("\u4f53\u529b\u5168\u6062\u590d", 56, 178 + textOffset + rowIndex * 18, 0);
                        rowIndex++;
                    }
                    else if(data.activityEffects[locationIndex][optionIndex][i] > 0)
                    {
                        g.drawString(text.attributeNames[i] + "\u589e\u52a0 " + data.activityEffects[locationIndex][optionIndex][i], 56, 178 + textOffset + rowIndex * 18, 0);
                        rowIndex++;
                    }
                    else if(data.activityEffects[locationIndex][optionIndex][i] < 0)
                    {
                        g.drawString(text.attributeNames[i] + "\u51cf\u5c11 " + -data.activityEffects[locationIndex][optionIndex][i], 56, 178 + textOffset + rowIndex * 18, 0);
                        rowIndex++;
                    }
                    // Matches the extra 5 added to statMaxes[0] for location 3 option 0.
                    if(locationIndex == 3 && optionIndex == 0 && i == 0)
                    {
                        g.drawString("\u4f53\u529b\u4e0a\u9650\u589e\u52a0 5", 56, 178 + textOffset + rowIndex * 18, 0);
                        rowIndex++;
                    }
                }
                break;

        // Dress shop listing all 8 dresses. dressData[0] is the price taken from stats[8] on
        // purchase, and dressData[1] is the bonus added to stats[2] in the totals.
        case 107:
                g.drawImage(menuBarImage, (176 - menuBarImage.getWidth()) / 2, 2, 0);
                drawOutlinedText(g, "\u7cbe\u54c1\u670d\u88c5", 88, 4, 0xffffff, 0x056aa5, Graphics.HCENTER | Graphics.TOP);
                drawCharacter(g, 130, 74, equippedFace, equippedHair, equippedDress, equippedShoes);
                g.setClip(0, 0, 176, 220);
                g.drawImage(talkBarImage, (176 - talkBarImage.getWidth()) / 2, 220 - talkBarImage.getHeight(), 0);
                g.drawImage(playerImage, 4, (220 - playerImage.getHeight()) - 4, 0);
                g.drawImage(storeImage, 3, 33, 0);
                for(int i = 0; i < 8; i++)
                {
                    g.drawImage(dressThumbs[i], 21 + 27 * (i % 3), 57 + 38 * (i / 3), Graphics.HCENTER | Graphics.VCENTER);
                }

                g.setColor(0, 255, 0);
                g.drawRect(10 + 27 * (cursor % 3), 43 + 38 * (cursor / 3), 23, 29);
                g.setColor(0xdd4901);
                g.drawString("\u4ef7\u683c\uff1a" + data.dressData[0][cursor], 56, 178, 0);
                g.drawString("\u9b45\u529b\u589e\u52a0" + data.dressData[1][cursor], 56, 196, 0);
                break;

        // Shoe shop with 7 shoes; shoeData has the same price and bonus columns.
        case 108:
                g.drawImage(menuBarImage, (176 - menuBarImage.getWidth()) / 2, 2, 0);
                drawOutlinedText(g, "\u540d\u724c\u978b\u889c", 88, 4, 0xffffff, 0x056aa5, Graphics.HCENTER | Graphics.TOP);
                drawCharacter(g, 130, 74, equippedFace, equippedHair, equippedDress, equippedShoes);
                g.setClip(0, 0, 176, 220);
                g.drawImage(talkBarImage, (176 - talkBarImage.getWidth()) / 2, 220 - talkBarImage.getHeight(), 0);
                g.drawImage(playerImage, 4, (220 - playerImage.getHeight()) - 4, 0);
                g.drawImage(storeImage, 3, 33, 0);
                for(int i = 0; i < 7; i++)
                {
                    g.drawImage(shoeImages[i], 21 + 27 * (i % 3), 57 + 38 * (i / 3), Graphics.HCENTER | Graphics.VCENTER);
                }

                g.setColor(0, 255, 0);
                g.drawRect(10 + 27 * (cursor % 3), 43 + 38 * (cursor / 3), 23, 29);
                g.setColor(0xdd4901);
                g.drawString("\u4ef7\u683c\uff1a" + data.shoeData[0][cursor], 56, 178, 0);
                g.drawString("\u9b45\u529b\u589e\u52a0" + data.shoeData[1][cursor], 56, 196, 0);
                break;

        // Hair salon. The 7 names are listed 17 pixels apart, and the row under cursor is drawn
        // again in green on top of its orange copy.
        case 110:
                g.drawImage(menuBarImage, (176 - menuBarImage.getWidth()) / 2, 2, 0);
                drawOutlinedText(g, "\u9ad8\u7ea7\u53d1\u5eca", 88, 4, 0xffffff, 0x056aa5, Graphics.HCENTER | Graphics.TOP);
                drawCharacter(g, 130, 74, equippedFace, equippedHair, equippedDress, equippedShoes);
                g.setClip(0, 0, 176, 220);
                g.drawImage(talkBarImage, (176 - talkBarImage.getWidth()) / 2, 220 - talkBarImage.getHeight(), 0);
                g.drawImage(playerImage, 4, (220 - playerImage.getHeight()) - 4, 0);
                g.drawImage(storeBackImage, 3, 33, 0);
                for(int i = 0; i < 7; i++)
                {
                    g.setColor(0xfe6001);
                    g.drawString(text.hairstyleNames[i], 12, 40 + i * 17, 0);
                }

                g.setColor(0, 255, 0);
                g.drawString(text.hairstyleNames[cursor], 12, 40 + cursor * 17, 0);
                g.setColor(0xdd4901);
                g.drawString("\u4ef7\u683c\uff1a" + data.hairData[0][cursor], 56, 178, 0);
                g.drawString("\u9b45\u529b\u589e\u52a0" + data.hairData[1][cursor], 56, 196, 0);
                break;

        // Status page. The tier is based on stats[2] plus the bonuses of the equipped dress, shoes
        // and hair: below 500 gives tier 0, 500 to 799 tier 1 and 800 or more tier 2, so a total
        // of 650 gives tier 1.
        case 111:
                g.drawImage(menuBarImage, (176 - menuBarImage.getWidth()) / 2, 2, 0);
                drawOutlinedText(g, "\u6211\u7684\u72b6\u6001", 88, 4, 0xffffff, 0x056aa5, Graphics.HCENTER | Graphics.TOP);
                g.drawImage(storeBackImage, 3, 33, 0);
                if(data.stats[2] + data.dressData[1][equippedDress] + data.shoeData[1][equippedShoes] + data.hairData[1][equippedHair] >= 500 && data.stats[2] + data.dressData[1][equippedDress] + data.shoeData[1][equippedShoes] + data.hairData[1][equippedHair] < 800)
                {
                    // charmTier is only recomputed here, during paint. The ending roll in
                    // updateGameState depends on this page having been painted first, which holds
                    // because the ending is only reached from this page.
                    charmTier = 1;
                }
                else if(data.stats[2] + data.dressData[1][equippedDress] + data.shoeData[1][equippedShoes] + data.hairData[1][equippedHair] >= 800)
                {
                    charmTier = 2;
                }
                else
                {
                    charmTier = 0;
                }
                g.setColor(0xfd306b);
                if(statusTab == 0)
                {
                    g.drawString(text.attributeNames[10] + "\uff1a", 11, 41, 0);
                    // The shown chance is stats[10] plus endingChances[charmTier], the same sum
                    // the ending roll compares against.
                    g.drawString((data.stats[10] + data.endingChances[charmTier]) + "%", 41, 59, 0);
                    g.drawString(text.attributeNames[8] + "\uff1a" + data.stats[8], 11, 77, 0);
                    g.drawString(text.attributeNames[0] + "\uff1a" + data.stats[0], 11, 95, 0);
                    g.drawString(text.attributeNames[1] + "\uff1a" + data.stats[1], 11, 113, 0);
                    // The tab 0 arrow is drawn 15 pixels higher than the tab 1 arrow behind the
                    // same clip, so each tab shows a different 15-pixel part of the arrow strip.
                    g.setClip(69, 139 - animFrame % 2, 13, 15);
                    g.drawImage(arrowVerticalImage, 69, 124 - animFrame % 2, 0);
                }
                else
                {
                    g.drawString(text.attributeNames[2] + "\uff1a" + (data.stats[2] + data.dressData[1][equippedDress] + data.shoeData[1][equippedShoes] + data.hairData[1][equippedHair]), 11, 41, 0);
                    g.drawString(text.attributeNames[3] + "\uff1a" + data.stats[3], 11, 59, 0);
                    g.drawString(text.attributeNames[4] + "\uff1a" + data.stats[4], 11, 77, 0);
                    g.drawString(text.attributeNames[5] + "\uff1a" + data.stats[5], 11, 95, 0);
                    g.drawString(text.attributeNames[6] + "\uff1a" + data.stats[6], 11, 113, 0);
                    g.setClip(69, 139 - animFrame % 2, 13, 15);
                    g.drawImage(arrowVerticalImage, 69, 139 - animFrame % 2, 0);
                }
                drawCharacter(g, 130, 74, equippedFace, equippedHair, equippedDress, equippedShoes);
                g.drawImage(talkBarImage, (176 - talkBarImage.getWidth()) / 2, 220 - talkBarImage.getHeight(), 0);
                g.drawImage(playerImage, 4, (220 - playerImage.getHeight()) - 4, 0);
                g.setColor(0xdd4901);
                g.drawString("\u8ddd\u79bb\u65f6\u5c1a\u5148\u751f\u9009", 56, 178, 0);
                // stats[9] counts elapsed days, so this shows the days left out of 365.
                g.drawString("\u79c0\u8fd8\u6709" + (365 - data.stats[9]) + "\u5929", 56, 196, 0);
                break;

        // Event page: the mood image for the event's marker and its wrapped message, scrolled like
        // the activity description.
        case 112:
                g.drawImage(menuBarImage, (176 - menuBarImage.getWidth()) / 2, 2, 0);
                drawOutlinedText(g, "\u53d1\u751f\u4e8b\u4ef6", 88, 4, 0xffffff, 0x056aa5, Graphics.HCENTER | Graphics.TOP);
                g.drawImage(roundImage, 88, 110, Graphics.HCENTER | Graphics.VCENTER);
                drawMoodImage(g, 88, 110);
                g.setClip(0, 0, 176, 220);
                g.drawImage(talkBarImage, (176 - talkBarImage.getWidth()) / 2, 220 - talkBarImage.getHeight(), 0);
                g.drawImage(playerImage, 4, (220 - playerImage.getHeight()) - 4, 0);
                g.setColor(0xdd4901);
                textLines = null;
                textLines = wrapText(text.eventMessages[locationIndex][eventIndex], 112, 2);
                g.setClip(0, 178, 176, 36);
                for(int i = 0; i < textLines.length; i++)
                {
                    g.drawString(textLines[i], 56, 178 + textOffset + i * 18, 0);
                }

                break;

        // Ending pages. Stage 0 shows the chance, 99 the failure text, 1 the attribute summary,
        // and 2 to 5 scroll endingMessages[stage - 2] upward from scrollY at 18 pixels per line.
        case 113:
                switch(endingStage)
                {
                    default:
                        break;

                    case 0:
                        g.setColor(0);
                        g.fillRect(0, 0, 176, 220);
                        drawOutlinedText(g, "\u6fc0\u52a8\u4eba\u5fc3\u554a\uff0c\u5e74\u672b", 26, 44, 0xffffff, 0x056aa5, Graphics.TOP | Graphics.LEFT);
                        drawOutlinedText(g, "\u7684\u52a8\u611f\u7537\u5b69\u8bc4\u9009\u5df2", 26, 64, 0xffffff, 0x056aa5, Graphics.TOP | Graphics.LEFT);
                        drawOutlinedText(g, "\u7ecf\u5f00\u59cb\u4e86\uff01\u5e0c\u671b\u5927", 26, 84, 0xffffff, 0x056aa5, Graphics.TOP | Graphics.LEFT);
                        drawOutlinedText(g, "\u5bb6\u5145\u5206\u5c55\u793a\u81ea\u5df1\u7684", 26, 104, 0xffffff, 0x056aa5, Graphics.TOP | Graphics.LEFT);
                        drawOutlinedText(g, "\u98ce\u91c7\uff0c\u6293\u4f4f\u96be\u5f97\u7684", 26, 124, 0xffffff, 0x056aa5, Graphics.TOP | Graphics.LEFT);
                        drawOutlinedText(g, "\u673a\u4f1a\u54e6~\uff01\u4f60\u6709" + (data.stats[10] + data.endingChances[charmTier]) + "%", 26, 144, 0xffffff, 0x056aa5, Graphics.TOP | Graphics.LEFT);
                        drawOutlinedText(g, "\u7684\u673a\u4f1a\u5165\u9009\uff0c\u52a0\u6cb9\uff01", 26, 164, 0xffffff, 0x056aa5, Graphics.TOP | Graphics.LEFT);
                        break;

                    case 99:
                        g.setColor(0);
                        g.fillRect(0, 0, 176, 220);
                        drawOutlinedText(g, "\u597d\u9057\u61be\u554a\u3002\u4f60\u6ca1\u80fd", 26, 44, 0xffffff, 0x056aa5, Graphics.TOP | Graphics.LEFT);
                        drawOutlinedText(g, "\u5165\u9009\u52a8\u611f\u7537\u5b69\u7684\u51b3", 26, 64, 0xffffff, 0x056aa5, Graphics.TOP | Graphics.LEFT);
                        drawOutlinedText(g, "\u8d5b\uff0c\u4e0d\u8fc7\u4ed8\u51fa\u7684\u52aa", 26, 84, 0xffffff, 0x056aa5, Graphics.TOP | Graphics.LEFT);
                        drawOutlinedText(g, "\u529b\u7edd\u5bf9\u4e0d\u4f1a\u767d\u8d39\u7684\uff0c", 26, 104, 0xffffff, 0x056aa5, Graphics.TOP | Graphics.LEFT);
                        drawOutlinedText(g, "\u7ee7\u7eed\u52a0\u6cb9\u5427\uff0c\u76f8\u4fe1", 26, 124, 0xffffff, 0x056aa5, Graphics.TOP | Graphics.LEFT);
                        drawOutlinedText(g, "\u4f60\u4e00\u5b9a\u80fd\u884c\u7684\u3002", 26, 144, 0xffffff, 0x056aa5, Graphics.TOP | Graphics.LEFT);
                        break;

                    case 1:
                        g.setColor(0);
                        g.fillRect(0, 0, 176, 220);
                        drawOutlinedText(g, "\u52a8\u611f\u7537\u5b69\u7684\u51b3\u8d5b\u6b63", 26, 24, 0xffffff, 0x056aa5, Graphics.TOP | Graphics.LEFT);
                        drawOutlinedText(g, "\u5728\u8fdb\u884c\uff0c\u4f60\u76ee\u524d\u7684", 26, 44, 0xffffff, 0x056aa5, Graphics.TOP | Graphics.LEFT);
                        drawOutlinedText(g, "\u7efc\u5408\u7d20\u8d28\u4e3a\uff1a", 26, 64, 0xffffff, 0x056aa5, Graphics.TOP | Graphics.LEFT);
                        drawOutlinedText(g, text.attributeNames[2] + "\uff1a" + (data.stats[2] + data.dressData[1][equippedDress] + data.shoeData[1][equippedShoes] + data.hairData[1][equippedHair]), 26, 84, 0xffffff, 0x056aa5, Graphics.TOP | Graphics.LEFT);
                        drawOutlinedText(g, text.attributeNames[3] + "\uff1a" + data.stats[3], 26, 104, 0xffffff, 0x056aa5, Graphics.TOP | Graphics.LEFT);
                        drawOutlinedText(g, text.attributeNames[4] + "\uff1a" + data.stats[4], 26, 124, 0xffffff, 0x056aa5, Graphics.TOP | Graphics.LEFT);
                        drawOutlinedText(g, text.attributeNames[5] + "\uff1a" + data.stats[5], 26, 144, 0xffffff, 0x056aa5, Graphics.TOP | Graphics.LEFT);
                        drawOutlinedText(g, text.attributeNames[6] + "\uff1a" + data.stats[6], 26, 164, 0xffffff, 0x056aa5, Graphics.TOP | Graphics.LEFT);
                        break;

                    case 2:
                    case 3:
                    case 4:
                    case 5:
                        g.setColor(0);
                        g.fillRect(0, 0, 176, 220);
                        g.setColor(0xffffff);
                        for(int i = 0; i < text.endingMessages[endingStage - 2].length; i++)
                        {
                            g.drawString(text.endingMessages[endingStage - 2][i], 26, scrollY + 18 * i, Graphics.TOP | Graphics.LEFT);
                        }

                        break;
                }
                break;

        // Rest scene, shown when stats[0] ran low: it always uses moodImages[1] and fixed text.
        case 114:
                g.drawImage(menuBarImage, (176 - menuBarImage.getWidth()) / 2, 2, 0);
                drawOutlinedText(g, "\u53d1\u751f\u4e8b\u4ef6", 88, 4, 0xffffff, 0x056aa5, Graphics.HCENTER | Graphics.TOP);
                g.drawImage(roundImage, 88, 110, Graphics.HCENTER | Graphics.VCENTER);
                g.setClip(88 - (moodImages[1].getWidth() >> 2), 110 - (moodImages[1].getHeight() >> 1), moodImages[1].getWidth() >> 1, moodImages[1].getHeight());
                g.drawImage(moodImages[1], (88 - (moodImages[1].getWidth() >> 2)) + (moodImages[1].getWidth() >> 1) * (animFrame % 2), 110, Graphics.HCENTER | Graphics.VCENTER);
                g.setClip(0, 0, 176, 220);
                g.drawImage(talkBarImage, (176 - talkBarImage.getWidth()) / 2, 220 - talkBarImage.getHeight(), 0);
                g.drawImage(playerImage, 4, (220 - playerImage.getHeight()) - 4, 0);
                g.setColor(0xdd4901);
                g.drawString("\u6ca1\u6709\u4f53\u529b\u4e86,\u53ea\u597d", 56, 178, 0);
                g.drawString("\u53bb\u533b\u9662\u4fee\u517b2\u5929\u4e86\uff01", 56, 196, 0);
                break;
        }
    }

    /**
     * Column 12 of the event row selects the image: 99 shows moodImages[0] and 0 shows
     * moodImages[1]; any other value draws nothing. The same half-width clipping as
     * drawActionAnimation alternates the two frames.
     */
    private void drawMoodImage(Graphics g, int x, int y)
    {
        if(data.eventEffects[locationIndex][eventIndex][12] == 99)
        {
            g.setClip(x - (moodImages[0].getWidth() >> 2), y - (moodImages[0].getHeight() >> 1), moodImages[0].getWidth() >> 1, moodImages[0].getHeight());
            g.drawImage(moodImages[0], (x - (moodImages[0].getWidth() >> 2)) + (moodImages[0].getWidth() >> 1) * (animFrame % 2), y, Graphics.HCENTER | Graphics.VCENTER);
        }
        else if(data.eventEffects[locationIndex][eventIndex][12] == 0)
        {
            g.setClip(x - (moodImages[1].getWidth() >> 2), y - (moodImages[1].getHeight() >> 1), moodImages[1].getWidth() >> 1, moodImages[1].getHeight());
            g.drawImage(moodImages[1], (x - (moodImages[1].getWidth() >> 2)) + (moodImages[1].getWidth() >> 1) * (animFrame % 2), y, Graphics.HCENTER | Graphics.VCENTER);
        }
    }

    /**
     * Draws the current top-level screen. Every paint first sets the small system font, so text
     * metrics stay the same across screens.
     */
    protected void paint(Graphics g)
    {
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        switch(screen)
        {
        case 101:
                g.setClip(0, 0, 176, 220);
                g.setColor(255, 255, 255);
                g.fillRect(0, 0, 176, 220);
                g.drawImage(logoImage, (176 - logoImage.getWidth()) / 2, (220 - logoImage.getHeight()) / 2, 0);
                break;

        // Splash and loading bar. The fill starts at x=6 but the clip begins at 13, so the first 7
        // pixels are hidden; 74 images give a 148-pixel fill ending at x=154.
        case 103:
                g.setClip(0, 0, 176, 220);
                g.setColor(255, 255, 255);
                g.fillRect(0, 0, 176, 220);
                g.drawImage(splashImage, (176 - splashImage.getWidth()) / 2, (220 - splashImage.getHeight()) / 2, 0);
                g.setColor(0);
                g.setClip(13, 190, 150, 8);
                g.setColor(255, 0, 0);
                g.fillRect(6, 191, loadProgress * 2, 7);
                break;

        case 110:
                drawGameScreen(g);
                break;

        // The pause menu 111 reuses the main menu drawing; its sixth entry is simply the next
        // 13-pixel row of the strip.
        case 104:
        case 111:
                drawMenuScreen(g);
                break;

        case 105:
                drawMenuBackground(g);
                g.setClip((176 - subMenuImage.getWidth()) / 2, 200, subMenuImage.getWidth(), 13);
                // subMenuImage is a strip of 13-pixel rows behind a fixed window at y=200. Drawing
                // it at 200 shows row 0 and at 187 shows row 1; the sound page below uses 174 for
                // row 2 and 161 for row 3.
                if(newGameSelected)
                {
                    g.drawImage(subMenuImage, (176 - subMenuImage.getWidth()) / 2, 200, 0);
                }
                else
                {
                    g.drawImage(subMenuImage, (176 - subMenuImage.getWidth()) / 2, 187, 0);
                }
                break;

        case 106:
                drawMenuBackground(g);
                g.setClip((176 - subMenuImage.getWidth()) / 2, 200, subMenuImage.getWidth(), 13);
                if(soundOn)
                {
                    g.drawImage(subMenuImage, (176 - subMenuImage.getWidth()) / 2, 174, 0);
                }
                else
                {
                    g.drawImage(subMenuImage, (176 - subMenuImage.getWidth()) / 2, 161, 0);
                }
                break;

        case 107:
                g.setClip(0, 0, 176, 220);
                g.setColor(0);
                g.fillRect(0, 0, 176, 220);
                drawOutlinedText(g, "\u5e2e  \u52a9", 88, 15, 0xff00ba, 0xffffff, Graphics.HCENTER | Graphics.TOP);
                // Help lines are 18 pixels apart starting at scrollY, clipped below the title from
                // y=34.
                g.setClip(0, 34, 176, 186);
                g.setColor(0xffffff);
                for(int i = 0; i < text.helpLines.length; i++)
                {
                    g.drawString(text.helpLines[i], 88, scrollY + 18 * i, Graphics.HCENTER | Graphics.TOP);
                }

                break;

        // Fixed text page; nothing on it depends on game state.
        case 108:
                g.setClip(0, 0, 176, 220);
                g.setColor(0);
                g.fillRect(0, 0, 176, 220);
                g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
                g.setColor(0, 0, 0);
                g.fillRect(0, 0, 176, 220);
                g.setColor(255, 255, 255);
                g.drawString("\u5173\u4e8e", 88, 4, Graphics.HCENTER | Graphics.TOP);
                g.drawString("\u793a\u4f8b\u6e38\u620f\u5de5\u4f5c\u5ba4", 4, 20, 0);
                g.drawString("\u793a\u4f8b\u5f00\u53d1\u90e8", 4, 36, 0);
                g.drawString("\u5ba2\u670d\u7535\u8bdd\uff1a", 4, 68, 0);
                g.drawString("01000000000", 4, 84, 0);
                g.drawString("13000000000", 4, 100, 0);
                g.drawString("\u5ba2\u670d\u90ae\u7bb1\uff1a", 4, 116, 0);
                g.drawString("service@studio.example", 4, 132, 0);
                break;

        // Intro text is clipped to y 40 to 180 while run moves scrollY up one pixel per tick.
        case 109:
                g.setClip(0, 0, 176, 220);
                g.setColor(0);
                g.fillRect(0, 0, 176, 220);
                g.setColor(255, 255, 255);
                g.setClip(0, 40, 176, 140);
                for(int j = 0; j < text.dreamLines.length; j++)
                {
                    g.drawString(text.dreamLines[j], 30, scrollY + 18 * j, 0);
                }

                break;
        }
    }

    /**
     * Only records which key was pressed; updateCurrentScreen acts on it on the next pass. Codes
     * -1 to -7 are device key codes handled alongside number keys 2, 4, 5, 6 and 8.
     */
    protected void keyPressed(int keyCode)
    {
        keyPressedFlag = true;
        switch(keyCode)
        {
        case -7:
            rightSoftPressed = true;
            break;
        case -6:
            leftSoftPressed = true;
            break;
        case KEY_NUM5:
        case -5:
            okPressed = true;
            break;
        case KEY_NUM2:
        case -1:
            upPressed = true;
            break;
        case KEY_NUM8:
        case -2:
            downPressed = true;
            break;
        case KEY_NUM4:
        case -3:
            leftPressed = true;
            break;
        case KEY_NUM6:
        case -4:
            rightPressed = true;
            break;
        default:
            break;
        }
    }

    /**
     * Handles the wardrobe menu. Left or right returns to the location 0 activity list, up and
     * down wrap through homeMenuLabels, the right soft key goes to the map, and confirm opens a
     * closet or the map.
     */
    private void updateWardrobeMenu()
    {
        if(leftPressed || rightPressed)
        {
            leftPressed = false;
            rightPressed = false;
            subScreen = 102;
            textOffset = 0;
        }
        if(downPressed)
        {
            downPressed = false;
            if(optionIndex < text.homeMenuLabels.length - 1)
            {
                optionIndex++;
            }
            else
            {
                optionIndex = 0;
            }
        }
        if(upPressed)
        {
            upPressed = false;
            if(optionIndex > 0)
            {
                optionIndex--;
            }
            else
            {
                optionIndex = text.homeMenuLabels.length - 1;
            }
        }
        if(rightSoftPressed)
        {
            rightSoftPressed = false;
            subScreen = 101;
            repaint();
        }
        if(okPressed)
        {
            okPressed = false;
            // The closet cursor starts on the first item each time a closet opens.
            savedCursorX = 0;
            savedCursorY = 0;
            cursor = 0;
            switch(optionIndex)
            {
                case 0:
                    // Two passes over ownedItems[0]: the first counts owned dresses, the second
                    // fills an array of exactly that size. With ownership {1,0,1,0,...} that gives
                    // count 2 and indices {0, 2}.
                    ownedDressCount = 0;
                    for(int i = 0; i < data.ownedItems[0].length; i++)
                    {
                        if(data.ownedItems[0][i] == 1)
                        {
                            ownedDressCount++;
                        }
                    }

                    ownedDressIndices = new int[ownedDressCount];
                    int dressSlot = 0;
                    for(int i = 0; i < data.ownedItems[0].length; i++)
                    {
                        if(data.ownedItems[0][i] == 1)
                        {
                            ownedDressIndices[dressSlot] = i;
                            dressSlot++;
                        }
                    }

                    subScreen = 104;
                    break;

                case 1:
                    ownedShoeCount = 0;
                    for(int i = 0; i < data.ownedItems[1].length; i++)
                    {
                        if(data.ownedItems[1][i] == 1)
                        {
                            ownedShoeCount++;
                        }
                    }

                    ownedShoeIndices = new int[ownedShoeCount];
                    int shoeSlot = 0;
                    for(int i = 0; i < data.ownedItems[1].length; i++)
                    {
                        if(data.ownedItems[1][i] == 1)
                        {
                            ownedShoeIndices[shoeSlot] = i;
                            shoeSlot++;
                        }
                    }

                    subScreen = 105;
                    break;

                case 2:
                    subScreen = 101;
                    repaint();
                    break;
            }
        }
    }

    /**
     * Moves the dress cursor through the owned list with wrap-around, equips the dress under it on
     * confirm and returns to the wardrobe menu on the right soft key. It expects at least one
     * owned dress.
     */
    private void updateDressCloset()
    {
        if(rightPressed || downPressed)
        {
            rightPressed = false;
            downPressed = false;
            if(cursor < ownedDressCount - 1)
            {
                cursor++;
            }
            else
            {
                cursor = 0;
            }
        }
        if(leftPressed || upPressed)
        {
            leftPressed = false;
            upPressed = false;
            if(cursor > 0)
            {
                cursor--;
            }
            else
            {
                cursor = ownedDressCount - 1;
            }
        }
        if(okPressed)
        {
            okPressed = false;
            // Maps the grid cell back to a real dress index.
            equippedDress = ownedDressIndices[cursor];
        }
        if(rightSoftPressed)
        {
            rightSoftPressed = false;
            subScreen = 103;
        }
    }

    /**
     * Same as updateDressCloset, but for shoes, using ownedShoeIndices.
     */
    private void updateShoeCloset()
    {
        if(rightPressed || downPressed)
        {
            rightPressed = false;
            downPressed = false;
            if(cursor < ownedShoeCount - 1)
            {
                cursor++;
            }
            else
            {
                cursor = 0;
            }
        }
        if(leftPressed || upPressed)
        {
            leftPressed = false;
            upPressed = false;
            if(cursor > 0)
            {
                cursor--;
            }
            else
            {
                cursor = ownedShoeCount - 1;
            }
        }
        if(okPressed)
        {
            okPressed = false;
            equippedShoes = ownedShoeIndices[cursor];
        }
        if(rightSoftPressed)
        {
            rightSoftPressed = false;
            subScreen = 103;
        }
    }

    /**
     * Handles the three shops selected by subScreen. Buying needs enough money in stats[8] and
     * only marks the item as owned; it never equips it. The right soft key leaves any shop for the
     * status page.
     */
    private void updateShop()
    {
        if(subScreen == 107)
        {
            if(rightPressed || downPressed)
            {
                rightPressed = false;
                downPressed = false;
                // The dress cursor wraps over all 8 dresses, 0 to 7; the shoe cursor below wraps
                // over 0 to 6.
                if(cursor < 7)
                {
                    cursor++;
                }
                else
                {
                    cursor = 0;
                }
            }
            if(leftPressed || upPressed)
            {
                leftPressed = false;
                upPressed = false;
                if(cursor > 0)
                {
                    cursor--;
                }
                else
                {
                    cursor = 7;
                }
            }
            if(okPressed)
            {
                okPressed = false;
                // A dress is bought only if not yet owned and affordable. With 500 money and a 300
                // price it becomes owned and money drops to 200; a second confirm does nothing.
                if(data.ownedItems[0][cursor] == 0 && data.stats[8] >= data.dressData[0][cursor])
                {
                    data.ownedItems[0][cursor] = 1;
                    data.stats[8] -= data.dressData[0][cursor];
                }
            }
        }
        else if(subScreen == 108)
        {
            if(rightPressed || downPressed)
            {
                rightPressed = false;
                downPressed = false;
                if(cursor < 6)
                {
                    cursor++;
                }
                else
                {
                    cursor = 0;
                }
            }
            if(leftPressed || upPressed)
            {
                leftPressed = false;
                upPressed = false;
                if(cursor > 0)
                {
                    cursor--;
                }
                else
                {
                    cursor = 6;
                }
            }
            if(okPressed)
            {
                okPressed = false;
                if(data.ownedItems[1][cursor] == 0 && data.stats[8] >= data.shoeData[0][cursor])
                {
                    data.ownedItems[1][cursor] = 1;
                    data.stats[8] -= data.shoeData[0][cursor];
                }
            }
        }
        else if(subScreen == 110)
        {
            // The hair list is vertical, so only up and down move the cursor.
            if(downPressed)
            {
                downPressed = false;
                if(cursor < 6)
                {
                    cursor++;
                }
                else
                {
                    cursor = 0;
                }
            }
            if(upPressed)
            {
                upPressed = false;
                if(cursor > 0)
                {
                    cursor--;
                }
                else
                {
                    cursor = 6;
                }
            }
            if(okPressed)
            {
                okPressed = false;
                // Hair has no ownership table: confirm equips the style at once and charges its
                // price, unless it is the style already worn.
                if(equippedHair != cursor && data.stats[8] >= data.hairData[0][cursor])
                {
                    equippedHair = cursor;
                    data.stats[8] -= data.hairData[0][cursor];
                }
            }
        }
        if(rightSoftPressed)
        {
            rightSoftPressed = false;
            subScreen = 111;
        }
    }

    /**
     * When the canvas is hidden mid-game, outside the timed result and event scenes, it switches
     * to the pause menu with the resume entry (5) selected. The music is stopped in every case.
     */
    public void hideNotify()
    {
        if(screen == 110 && (subScreen != 106 && subScreen != 112))
        {
            screen = 111;
            menuIndex = 5;
            repaint();
        }
        stopMusic();
    }

    /**
     * Restarts the looping background track; it only plays if sound is on.
     */
    public void showNotify()
    {
        playMusic(0, -1);
    }

    /**
     * Handles game input for the current subScreen. The left soft key opens the pause menu except
     * during the timed result and event scenes. Because that check does not return, the subScreen
     * handling below still runs in the same pass.
     */
    private void updateGameState()
    {
        if(leftSoftPressed && (subScreen != 106 && subScreen != 112))
        {
            leftSoftPressed = false;
            screen = 111;
            menuIndex = 5;
            repaint();
        }
        switch(subScreen)
        {
        case 101:
                // Right or down moves to the next location, wrapping from 5 to 0; left or up wraps
                // from 0 to 5.
                if(rightPressed || downPressed)
                {
                    rightPressed = false;
                    downPressed = false;
                    if(locationIndex >= 5)
                    {
                        locationIndex = 0;
                    }
                    else
                    {
                        locationIndex++;
                    }
                    repaint();
                }
                if(leftPressed || upPressed)
                {
                    leftPressed = false;
                    upPressed = false;
                    if(locationIndex <= 0)
                    {
                        locationIndex = 5;
                    }
                    else
                    {
                        locationIndex--;
                    }
                    repaint();
                }
                // past the last round the status page leads to the selection
                if(okPressed && (month == 12 && day >= 30 || month > 12))
                {
                    okPressed = false;
                    subScreen = 111;
                    statusTab = 0;
                }
                // Reached only when the date check above did not consume the confirm.
                // eventsSuppressed is set after the roll, so this roll still uses the previous
                // value.
                if(okPressed)
                {
                    okPressed = false;
                    textOffset = 0;
                    triggerRandomEvent();
                    eventsSuppressed = 1;
                    notEnoughMoney = false;
                    saveError = false;
                    repaint();
                }
                if(rightSoftPressed)
                {
                    rightSoftPressed = false;
                    subScreen = 111;
                    statusTab = 0;
                    repaint();
                }
                break;

        case 102:
                // Only location 0 lets left and right leave the list, for the wardrobe.
                if(locationIndex == 0 && (leftPressed || rightPressed))
                {
                    leftPressed = false;
                    rightPressed = false;
                    subScreen = 103;
                    optionIndex = 0;
                }
                if(downPressed)
                {
                    downPressed = false;
                    if(optionIndex < text.activityOptions[locationIndex][0].length - 1)
                    {
                        optionIndex++;
                    }
                    else
                    {
                        optionIndex = 0;
                    }
                    // Changing rows clears the money message and restarts the description scroll.
                    notEnoughMoney = false;
                    textOffset = 0;
                }
                if(upPressed)
                {
                    upPressed = false;
                    if(optionIndex > 0)
                    {
                        optionIndex--;
                    }
                    else
                    {
                        optionIndex = text.activityOptions[locationIndex][0].length - 1;
                    }
                    notEnoughMoney = false;
                    textOffset = 0;
                }
                if(rightSoftPressed)
                {
                    rightSoftPressed = false;
                    subScreen = 101;
                    notEnoughMoney = false;
                    repaint();
                }
                if(okPressed)
                {
                    okPressed = false;
                    // actionTypes selects what confirm does: 99 applies an activity, -1 returns to
                    // the map, 11, 12 and 13 enter the dress, shoe and hair shops, and 0 saves.
                    if(data.actionTypes[locationIndex][optionIndex] == 99)
                    {
                        // Column 8 of the effect row changes money, so a negative value is a cost.
                        // With 30 money and an effect of -50 the sum is -20, and notEnoughMoney is
                        // set.
                        if(data.stats[8] + data.activityEffects[locationIndex][optionIndex][8] >= 0)
                        {
                            notEnoughMoney = false;
                        }
                        else
                        {
                            notEnoughMoney = true;
                        }
                        // Proceeds when the money check passed or the activity does not reduce
                        // money.
                        if(!notEnoughMoney || data.activityEffects[locationIndex][optionIndex][8] >= 0)
                        {
                            subScreen = 106;
                            textOffset = 10;
                            animFrame = 0;
                            // Applies every column to stats. Gains to stats 2 to 7 are scaled by
                            // stats[1]: doubled at 80 or more, zero at 20 or less, unchanged
                            // otherwise; losses and other columns, including money (8) and days
                            // (9), are added as they are. stats[1] is updated before stats 2 to 7,
                            // so with stats[1] at 78 and a +5 effect it becomes 83, and a +4 on
                            // stat 3 then adds 8.
                            for(int i = 0; i < data.stats.length; i++)
                            {
                                if(i >= 2 && i <= 7)
                                {
                                    if(data.activityEffects[locationIndex][optionIndex][i] > 0)
                                    {
                                        if(data.stats[1] >= 80)
                                        {
                                            data.stats[i] += 2 * data.activityEffects[locationIndex][optionIndex][i];
                                        }
                                        else if(data.stats[1] <= 20)
                                        {
                                            data.stats[i] += 0 * data.activityEffects[locationIndex][optionIndex][i];
                                        }
                                        else
                                        {
                                            data.stats[i] += data.activityEffects[locationIndex][optionIndex][i];
                                        }
                                    }
                                    else
                                    {
                                        data.stats[i] += data.activityEffects[locationIndex][optionIndex][i];
                                    }
                                }
                                else
                                {
                                    data.stats[i] += data.activityEffects[locationIndex][optionIndex][i];
                                }
                                // Each stat is clamped to zero, then to its maximum.
                                if(data.stats[i] < 0)
                                {
                                    data.stats[i] = 0;
                                }
                                // The raised maximum for stat 0 is applied before stat 0's cap
                                // check, so this same activity's gain can use it.
                                if(locationIndex == 3 && optionIndex == 0 && i == 0)
                                {
                                    data.statMaxes[0] += 5;
                                }
                                if(data.stats[i] >= data.statMaxes[i])
                                {
                                    data.stats[i] = data.statMaxes[i];
                                }
                            }

                            // Advances the date by column 9; only one month rollover is handled
                            // per step. Day 30 of a 31-day month plus 3 gives 33, so the date
                            // becomes day 2 of the next month.
                            day += data.activityEffects[locationIndex][optionIndex][9];
                            if(day > data.daysInMonth[month - 1])
                            {
                                day -= data.daysInMonth[month - 1];
                                month++;
                            }
                        }
                    }
                    else if(data.actionTypes[locationIndex][optionIndex] == -1)
                    {
                        subScreen = 101;
                    }
                    else if(data.actionTypes[locationIndex][optionIndex] == 11)
                    {
                        // Entering a shop costs two days and clears eventsSuppressed, so the next
                        // map confirm may roll an event.
                        subScreen = 107;
                        cursor = 0;
                        data.stats[9] += 2;
                        day += 2;
                        if(day > data.daysInMonth[month - 1])
                        {
                            day -= data.daysInMonth[month - 1];
                            month++;
                        }
                        eventsSuppressed = 0;
                    }
                    else if(data.actionTypes[locationIndex][optionIndex] == 12)
                    {
                        subScreen = 108;
                        cursor = 0;
                        data.stats[9] += 2;
                        day += 2;
                        if(day > data.daysInMonth[month - 1])
                        {
                            day -= data.daysInMonth[month - 1];
                            month++;
                        }
                        eventsSuppressed = 0;
                    }
                    else if(data.actionTypes[locationIndex][optionIndex] == 13)
                    {
                        subScreen = 110;
                        cursor = 0;
                        data.stats[9] += 2;
                        day += 2;
                        if(day > data.daysInMonth[month - 1])
                        {
                            day -= data.daysInMonth[month - 1];
                            month++;
                        }
                        eventsSuppressed = 0;
                    }
                    else if(data.actionTypes[locationIndex][optionIndex] == 0)
                    {
                        // Saving is delayed: run shows the message for 20 ticks before writing the
                        // record.
                        saving = true;
                        saveTicks = 0;
                    }
                    repaint();
                }
                break;

        case 103:
                updateWardrobeMenu();
                break;

        case 104:
                updateDressCloset();
                break;

        case 105:
                updateShoeCloset();
                break;

        case 107:
        case 108:
        case 110:
                updateShop();
                break;

        case 111:
                // Down switches to the second tab and up switches back.
                if(statusTab == 0)
                {
                    if(downPressed)
                    {
                        downPressed = false;
                        statusTab = 1;
                    }
                }
                else if(statusTab == 1 && upPressed)
                {
                    upPressed = false;
                    statusTab = 0;
                }
                if(rightSoftPressed)
                {
                    rightSoftPressed = false;
                    locationIndex = 0;
                    // Days 16 and 23 of month 12 are intermediate rounds and day 30 onward is the
                    // last one. A failed roll at an intermediate round returns to the map, while
                    // at the last one it returns to the main menu.
                    if(month == 12 && (day == 16 || day == 23 || day >= 30) || month > 12)
                    {
                        subScreen = 113;
                        endingStage = 0;
                    }
                    else if(data.stats[0] < 10)
                    {
                        subScreen = 114;
                        animFrame = 0;
                        data.stats[0] = data.statMaxes[0];
                        data.stats[9] += 2;
                        day += 2;
                        if(day > data.daysInMonth[month - 1])
                        {
                            day -= data.daysInMonth[month - 1];
                            month++;
                        }
                        playMusic(2, 0);
                    }
                    else
                    {
                        subScreen = 101;
                    }
                    repaint();
                }
                break;

        case 113:
                if(endingStage == 0)
                {
                    if(okPressed)
                    {
                        okPressed = false;
                        // The roll is 0 to 99 and succeeds when it is below the chance, so a 35
                        // percent chance wins on rolls 0 to 34.
                        int roll = Math.abs(new Random().nextInt()) % 100;
                        if(roll < data.stats[10] + data.endingChances[charmTier])
                        {
                            endingStage = 1;
                        }
                        else
                        {
                            endingStage = 99;
                        }
                    }
                }
                else if(endingStage == 99)
                {
                    if(okPressed)
                    {
                        okPressed = false;
                        // At intermediate rounds the day is below 30, so only subScreen changes
                        // and the game continues on the map.
                        if(day >= 30 || month > 12)
                        {
                            screen = 104;
                        }
                        subScreen = 101;
                    }
                }
                else if(endingStage == 1 && okPressed)
                {
                    okPressed = false;
                    // The ending text starts below the screen at 198 and run scrolls it up.
                    scrollY = 198;
                    // The total is the charm total (stats[2] plus equipped bonuses) plus stats 3
                    // to 7. A total of 400 or more picks stage 2, 300 to 399 stage 3, 200 to 299
                    // stage 4, and anything lower stage 5.
                    int total = data.stats[2] + data.dressData[1][equippedDress] + data.shoeData[1][equippedShoes] + data.hairData[1][equippedHair] + data.stats[3] + data.stats[4] + data.stats[5] + data.stats[6] + data.stats[7];
                    if(total >= 400)
                    {
                        endingStage = 2;
                    }
                    else if(total >= 300 && total < 400)
                    {
                        endingStage = 3;
                    }
                    else if(total >= 200 && total < 300)
                    {
                        endingStage = 4;
                    }
                    else
                    {
                        endingStage = 5;
                    }
                }
                repaint();
                break;
        }
    }

    // Picks a weighted random event for the current location, otherwise opens the activity list.
    private void triggerRandomEvent()
    {
        // Rolls 0 to 99 against the summed weights in column 11. With weights 10 and 5 the total
        // is 15: rolls 0 to 9 pick event 0, 10 to 14 event 1, and 15 or more open the activity
        // list. A total of 100 or more makes an event certain unless suppressed.
        int roll = Math.abs(new Random().nextInt()) % 100;
        int totalWeight = 0;
        int weightStart = 0;
        for(int i = 0; i < data.eventEffects[locationIndex].length; i++)
        {
            totalWeight += data.eventEffects[locationIndex][i][11];
        }

        if(roll < totalWeight && eventsSuppressed != 1)
        {
            optionIndex = 0;
            // Weight ranges start at 0 and are contiguous, so a roll below the total always falls
            // in one of them.
            for(int i = 0; i < data.eventEffects[locationIndex].length; i++)
            {
                if(roll >= weightStart && roll < weightStart + data.eventEffects[locationIndex][i][11])
                {
                    animFrame = 0;
                    eventIndex = i;
                    subScreen = 112;
                    textOffset = 0;
                    if(data.eventEffects[locationIndex][eventIndex][12] == 99)
                    {
                        playMusic(1, 0);
                    }
                    else if(data.eventEffects[locationIndex][eventIndex][12] == 0)
                    {
                        playMusic(2, 0);
                    }
                    // Adds each stats column of the event row, capping at the maximum; a second
                    // pass then clamps negatives to zero.
                    for(int stat = 0; stat < data.stats.length; stat++)
                    {
                        data.stats[stat] += data.eventEffects[locationIndex][eventIndex][stat];
                        if(data.stats[stat] >= data.statMaxes[stat])
                        {
                            data.stats[stat] = data.statMaxes[stat];
                        }
                    }

                    for(int stat = 0; stat < data.stats.length; stat++)
                    {
                        if(data.stats[stat] < 0)
                        {
                            data.stats[stat] = 0;
                        }
                    }

                    // Column 9 also advances the date, as it does for activities.
                    day += data.eventEffects[locationIndex][eventIndex][9];
                    if(day > data.daysInMonth[month - 1])
                    {
                        day -= data.daysInMonth[month - 1];
                        month++;
                    }
                    // Returning skips the list branch, so the event page stays up until run ends
                    // it and opens the activity list.
                    return;
                }
                weightStart += data.eventEffects[locationIndex][i][11];
            }

        }
        else
        {
            subScreen = 102;
            optionIndex = 0;
        }
    }

    /**
     * Starts a new game: a fresh GameData, day 1 of month 1, default equipment and the intro
     * scroll at 198. The save record is left untouched until the next save.
     */
    private void resetGame()
    {
        data = new GameData();
        scrollY = 198;
        month = 1;
        day = 1;
        equippedFace = 0;
        equippedHair = 0;
        equippedDress = 0;
        equippedShoes = 0;
        animFrame = 0;
        eventsSuppressed = 0;
    }

    /**
     * Applies this tick's key flags to the current top-level screen, then clears all of them, so a
     * press not consumed here is lost.
     */
    private void updateCurrentScreen()
    {
        switch(screen)
        {
        // Confirm skips the rest of the intro and goes straight to the map.
        case 109:
            if(okPressed)
            {
                okPressed = false;
                screen = 110;
                subScreen = 101;
                locationIndex = 0;
                repaint();
            }
            break;

        case 104:
            // Left and right wrap the main menu over entries 0 to 4.
            if(leftPressed)
            {
                leftPressed = false;
                if(menuIndex > 0)
                {
                    menuIndex--;
                }
                else
                {
                    menuIndex = 4;
                }
            }
            else if(rightPressed)
            {
                rightPressed = false;
                if(menuIndex < 4)
                {
                    menuIndex++;
                }
                else
                {
                    menuIndex = 0;
                }
            }
            // Confirm or the left soft key opens the chosen entry. Entry 0 preselects new game,
            // entry 2 starts the help text at scrollY 35, and entry 4 exits through
            // Midlet.instance.exitGame.
            if(okPressed || leftSoftPressed)
            {
                okPressed = false;
                leftSoftPressed = false;
                switch(menuIndex)
                {
                    case 0:
                        newGameSelected = true;
                        screen = 105;
                        break;

                    case 1:
                        screen = 106;
                        break;

                    case 2:
                        screen = 107;
                        scrollY = 35;
                        break;

                    case 3:
                        screen = 108;
                        repaint();
                        break;

                    case 4:
                        Midlet.instance.exitGame();
                        break;
                }
            }
            break;

        case 105:
            if(leftPressed || rightPressed)
            {
                leftPressed = false;
                rightPressed = false;
                newGameSelected = !newGameSelected;
            }
            if(rightSoftPressed)
            {
                rightSoftPressed = false;
                screen = returnScreen;
            }
            // Starts or loads the game, then plays the intro from the current scrollY: 198 after a
            // reset, or the stored value after a load. returnScreen becomes 111 so later sub pages
            // return to the pause menu.
            if(leftSoftPressed || okPressed)
            {
                leftSoftPressed = false;
                okPressed = false;
                saveError = false;
                if(newGameSelected)
                {
                    resetGame();
                }
                else
                {
                    loadGame();
                }
                returnScreen = 111;
                screen = 109;
                repaint();
            }
            break;

        case 106:
            // Any of these keys toggles sound. playMusic then stops the track and restarts it only
            // if sound is now on.
            if(leftPressed || rightPressed || leftSoftPressed || okPressed)
            {
                leftPressed = false;
                rightPressed = false;
                leftSoftPressed = false;
                okPressed = false;
                soundOn = !soundOn;
                playMusic(0, -1);
            }
            if(rightSoftPressed)
            {
                rightSoftPressed = false;
                screen = returnScreen;
            }
            break;

        case 107:
            // Scrolls 18 pixels per press between 35 and 35 - 18*(lines - 8), so the last 8 lines
            // can be reached. With 12 lines the lowest value is -37, four steps down.
            if(downPressed && scrollY > 35 - 18 * (text.helpLines.length - 8))
            {
                scrollY -= 18;
            }
            if(upPressed && scrollY < 35)
            {
                scrollY += 18;
            }
            if(rightSoftPressed)
            {
                rightSoftPressed = false;
                screen = returnScreen;
            }
            repaint();
            break;

        case 108:
            if(rightSoftPressed)
            {
                rightSoftPressed = false;
                screen = returnScreen;
            }
            break;

        case 110:
            updateGameState();
            break;

        case 111:
            // Same as the main menu, but over entries 0 to 5, where 5 resumes the game. The right
            // soft key also resumes, and it is only checked when neither left nor right was
            // pressed.
            if(leftPressed)
            {
                leftPressed = false;
                if(menuIndex > 0)
                {
                    menuIndex--;
                }
                else
                {
                    menuIndex = 5;
                }
            }
            else if(rightPressed)
            {
                rightPressed = false;
                if(menuIndex < 5)
                {
                    menuIndex++;
                }
                else
                {
                    menuIndex = 0;
                }
            }
            else if(rightSoftPressed)
            {
                rightSoftPressed = false;
                screen = 110;
                repaint();
            }
            if(okPressed || leftSoftPressed)
            {
                okPressed = false;
                leftSoftPressed = false;
                switch(menuIndex)
                {
                    case 0:
                        newGameSelected = true;
                        screen = 105;
                        break;

                    case 1:
                        screen = 106;
                        break;

                    case 2:
                        screen = 107;
                        scrollY = 35;
                        break;

                    case 3:
                        screen = 108;
                        repaint();
                        break;

                    case 4:
                        Midlet.instance.exitGame();
                        break;

                    case 5:
                        screen = 110;
                        repaint();
                        break;
                }
            }
            break;

        default:
            break;
        }
        keyPressedFlag = false;
        leftSoftPressed = false;
        rightSoftPressed = false;
        okPressed = false;
        upPressed = false;
        downPressed = false;
        leftPressed = false;
        rightPressed = false;
    }

    /**
     * Game loop: update input, advance the timers of the current screen, then sleep 50 ms. Game
     * scenes add a 200 ms sleep, so they tick about every 250 ms while menus tick about every 50
     * ms.
     */
    public void run()
    {
        while(running)
        {
            updateCurrentScreen();
            switch(screen)
            {
            case 101:
                // The logo stays up while frameCounter is 50 or less, about 51 ticks, unless the
                // key flag is seen first.
                if(frameCounter <= 50 && !keyPressedFlag)
                {
                    frameCounter++;
                }
                else
                {
                    keyPressedFlag = false;
                    screen = 103;
                    frameCounter = 0;
                    repaint();
                }
                break;

            case 103:
                // Waits 11 ticks so the splash is painted, then loads all images here on the loop
                // thread while the bar repaints per image, and moves to the main menu with the
                // looping track.
                if(frameCounter > 10)
                {
                    keyPressedFlag = false;
                    loadImages();
                    screen = 104;
                    splashImage = null;
                    System.gc();
                    frameCounter = 0;
                    repaint();
                    playMusic(0, -1);
                }
                else
                {
                    frameCounter++;
                }
                break;

            case 104:
            case 105:
            case 106:
            case 111:
                // Menu screens cycle frameCounter over 0 to 98 to drive the background and arrow
                // animation.
                frameCounter++;
                if(frameCounter >= 99)
                {
                    frameCounter = 0;
                }
                repaint();
                break;

            case 109:
                // The intro text moves up one pixel per tick until scrollY reaches -230, then the
                // game opens on the map at location 0.
                if(scrollY > -230)
                {
                    scrollY--;
                }
                else
                {
                    screen = 110;
                    subScreen = 101;
                    locationIndex = 0;
                }
                repaint();
                break;

            case 110:
                switch(subScreen)
                {
                case 104:
                case 102:
                case 103:
                case 105:
                case 107:
                case 108:
                case 110:
                case 111:
                    // While saving, none of the animation below runs and no 200 ms sleep is taken,
                    // so the 20 ticks take about one second.
                    if(saving)
                    {
                        // the save message stays up for 20 ticks, then the day passes and the game is saved
                        if(saveTicks == 20)
                        {
                            // The save step costs 6 of stats[0] and one day before the record is
                            // written.
                            data.stats[0] -= 6;
                            data.stats[9]++;
                            day++;
                            if(day > data.daysInMonth[month - 1])
                            {
                                day -= data.daysInMonth[month - 1];
                                month++;
                            }
                            saveGame();
                            saving = false;
                            subScreen = 101;
                            saveTicks = 0;
                            repaint();
                            break;
                        }
                        saveTicks++;
                        break;
                    }
                    // animFrame cycles 0 to 100 on these pages; only its parity matters for the
                    // arrows and the face.
                    if(animFrame > 99)
                    {
                        animFrame = 0;
                    }
                    else
                    {
                        animFrame++;
                        if(textLines != null)
                        {
                            // Text moves up 5 pixels per tick until the last two lines have
                            // passed, then restarts at 10. With 4 lines the limit is -36: the
                            // offset goes 0, -5, ..., -35, -40, then resets to 10. Texts of two
                            // lines or fewer stay at 0.
                            if(textOffset >= -18 * (textLines.length - 2))
                            {
                                textOffset -= 5;
                            }
                            else
                            {
                                textOffset = 10;
                            }
                            if(textLines.length <= 2)
                            {
                                textOffset = 0;
                            }
                        }
                    }
                    sleepMs(200);
                    repaint();
                    break;

                case 106:
                    // The result scene runs 20 ticks, about 5 seconds, then opens the status page
                    // and allows events again.
                    if(animFrame < 20)
                    {
                        animFrame++;
                        textOffset -= 5;
                    }
                    else
                    {
                        subScreen = 111;
                        eventsSuppressed = 0;
                    }
                    sleepMs(200);
                    repaint();
                    break;

                case 112:
                    // The event scene runs 20 ticks, then opens the activity list and restores the
                    // background track.
                    if(animFrame < 20)
                    {
                        animFrame++;
                        if(textLines != null)
                        {
                            if(textOffset >= -18 * (textLines.length - 2))
                            {
                                textOffset -= 5;
                            }
                            else
                            {
                                textOffset = 10;
                            }
                            if(textLines.length <= 2)
                            {
                                textOffset = 0;
                            }
                        }
                    }
                    else
                    {
                        textOffset = 0;
                        subScreen = 102;
                        playMusic(0, -1);
                    }
                    sleepMs(200);
                    repaint();
                    break;

                case 113:
                    // Each ending text stops at its own limit, then the main menu opens. During
                    // stages 0, 1 and 99, scrollY keeps falling too, but stage 1 resets it to 198
                    // before any text stage starts.
                    if(endingStage == 2 && scrollY <= -158 || endingStage == 3 && scrollY <= -122 || endingStage == 4 && scrollY <= -68 || endingStage == 5 && scrollY <= -32)
                    {
                        screen = 104;
                        subScreen = 101;
                    }
                    else
                    {
                        scrollY--;
                    }
                    repaint();
                    break;

                case 114:
                    // The rest scene runs 20 ticks, then returns to the map with the background
                    // track.
                    if(animFrame < 20)
                    {
                        animFrame++;
                    }
                    else
                    {
                        subScreen = 101;
                        playMusic(0, -1);
                    }
                    sleepMs(200);
                    repaint();
                    break;
                }
                break;
            }
            // The base 50 ms tick between every pass.
            sleepMs(50);
        }
    }

    /**
     * Sleeps the loop thread; an interruption is swallowed and the loop simply continues.
     */
    private void sleepMs(int ms)
    {
        try
        {
            Thread.sleep(ms);
        }
        catch(Exception exception) { }
    }

    /**
     * Packs 35 ints into 140 bytes, little-endian and 4 bytes each. Layout: 0-7 owned dresses,
     * 8-14 owned shoes, 15-25 stats 0 to 10, 26 statMaxes[0], 27 scrollY, 28 month, 29 day, 30-33
     * face, hair, dress and shoes, 34 eventsSuppressed. loadGame must read the same order.
     */
    private void saveGame()
    {
        try
        {
            byte bytes[] = new byte[140];
            int values[] = new int[35];
            values[0] = data.ownedItems[0][0];
            values[1] = data.ownedItems[0][1];
            values[2] = data.ownedItems[0][2];
            values[3] = data.ownedItems[0][3];
            values[4] = data.ownedItems[0][4];
            values[5] = data.ownedItems[0][5];
            values[6] = data.ownedItems[0][6];
            values[7] = data.ownedItems[0][7];
            values[8] = data.ownedItems[1][0];
            values[9] = data.ownedItems[1][1];
            values[10] = data.ownedItems[1][2];
            values[11] = data.ownedItems[1][3];
            values[12] = data.ownedItems[1][4];
            values[13] = data.ownedItems[1][5];
            values[14] = data.ownedItems[1][6];
            values[15] = data.stats[0];
            values[16] = data.stats[1];
            values[17] = data.stats[2];
            values[18] = data.stats[3];
            values[19] = data.stats[4];
            values[20] = data.stats[5];
            values[21] = data.stats[6];
            values[22] = data.stats[7];
            values[23] = data.stats[8];
            values[24] = data.stats[9];
            values[25] = data.stats[10];
            values[26] = data.statMaxes[0];
            values[27] = scrollY;
            values[28] = month;
            values[29] = day;
            values[30] = equippedFace;
            values[31] = equippedHair;
            values[32] = equippedDress;
            values[33] = equippedShoes;
            values[34] = eventsSuppressed;
            for(int i = 0; i < values.length; i++)
            {
                writeIntToBytes(values[i], bytes, 4 * i);
            }

            // The store is created if absent. The first save adds the record and later saves
            // overwrite record 1.
            recordStore = RecordStore.openRecordStore("girl", true);
            if(recordStore.getNumRecords() < 1)
            {
                recordStore.addRecord(bytes, 0, bytes.length);
            }
            else
            {
                recordStore.setRecord(1, bytes, 0, bytes.length);
            }
            recordStore.closeRecordStore();
        }
        catch(Exception exception)
        {
            saveError = true;
            try
            {
                recordStore.closeRecordStore();
            }
            catch(Exception closeException) { }
        }
    }

    /**
     * Reads the save record into the current game. With no record yet it sets starting values,
     * such as dress 0 and shoes 0 owned and 500 money, and writes them as the first record. Any
     * failure sets saveError and falls back to resetGame.
     */
    private void loadGame()
    {
        try
        {
            byte bytes[] = new byte[140];
            int values[] = new int[35];
            recordStore = RecordStore.openRecordStore("girl", true);
            if(recordStore.getNumRecords() < 1)
            {
                data.ownedItems[0][0] = 1;
                values[0] = 1;
                data.ownedItems[0][1] = 0;
                values[1] = 0;
                data.ownedItems[0][2] = 0;
                values[2] = 0;
                data.ownedItems[0][3] = 0;
                values[3] = 0;
                data.ownedItems[0][4] = 0;
                values[4] = 0;
                data.ownedItems[0][5] = 0;
                values[5] = 0;
                data.ownedItems[0][6] = 0;
                values[6] = 0;
                data.ownedItems[0][7] = 0;
                values[7] = 0;
                data.ownedItems[1][0] = 1;
                values[8] = 1;
                data.ownedItems[1][1] = 0;
                values[9] = 0;
                data.ownedItems[1][2] = 0;
                values[10] = 0;
                data.ownedItems[1][3] = 0;
                values[11] = 0;
                data.ownedItems[1][4] = 0;
                values[12] = 0;
                data.ownedItems[1][5] = 0;
                values[13] = 0;
                data.ownedItems[1][6] = 0;
                values[14] = 0;
                data.stats[0] = 100;
                values[15] = 100;
                data.stats[1] = 50;
                values[16] = 50;
                data.stats[2] = 15;
                values[17] = 15;
                data.stats[3] = 15;
                values[18] = 15;
                data.stats[4] = 40;
                values[19] = 40;
                data.stats[5] = 20;
                values[20] = 20;
                data.stats[6] = 20;
                values[21] = 20;
                data.stats[7] = 20;
                values[22] = 20;
                data.stats[8] = 500;
                values[23] = 500;
                data.stats[9] = 1;
                values[24] = 1;
                data.stats[10] = 0;
                values[25] = 0;
                data.statMaxes[0] = 100;
                values[26] = 100;
                scrollY = 198;
                values[27] = 198;
                month = 1;
                values[28] = 1;
                day = 1;
                values[29] = 1;
                equippedFace = 0;
                values[30] = 0;
                equippedHair = 0;
                values[31] = 0;
                equippedDress = 0;
                values[32] = 0;
                equippedShoes = 0;
                values[33] = 0;
                eventsSuppressed = 0;
                values[34] = 0;
                for(int i = 0; i < values.length; i++)
                {
                    writeIntToBytes(values[i], bytes, 4 * i);
                }

                recordStore.addRecord(bytes, 0, bytes.length);
            }
            else
            {
                // The stored record must hold at least 140 bytes in the layout written by
                // saveGame.
                bytes = recordStore.getRecord(1);
                for(int i = 0; i < values.length; i++)
                {
                    values[i] = readIntFromBytes(bytes, 4 * i);
                }

                data.ownedItems[0][0] = values[0];
                data.ownedItems[0][1] = values[1];
                data.ownedItems[0][2] = values[2];
                data.ownedItems[0][3] = values[3];
                data.ownedItems[0][4] = values[4];
                data.ownedItems[0][5] = values[5];
                data.ownedItems[0][6] = values[6];
                data.ownedItems[0][7] = values[7];
                data.ownedItems[1][0] = values[8];
                data.ownedItems[1][1] = values[9];
                data.ownedItems[1][2] = values[10];
                data.ownedItems[1][3] = values[11];
                data.ownedItems[1][4] = values[12];
                data.ownedItems[1][5] = values[13];
                data.ownedItems[1][6] = values[14];
                data.stats[0] = values[15];
                data.stats[1] = values[16];
                data.stats[2] = values[17];
                data.stats[3] = values[18];
                data.stats[4] = values[19];
                data.stats[5] = values[20];
                data.stats[6] = values[21];
                data.stats[7] = values[22];
                data.stats[8] = values[23];
                data.stats[9] = values[24];
                data.stats[10] = values[25];
                data.statMaxes[0] = values[26];
                scrollY = values[27];
                month = values[28];
                day = values[29];
                equippedFace = values[30];
                equippedHair = values[31];
                equippedDress = values[32];
                equippedShoes = values[33];
                // An out-of-range or unowned shoe index is replaced by shoe 0; the other equipment
                // fields are taken as stored.
                if(equippedShoes >= data.ownedItems[1].length || data.ownedItems[1][equippedShoes] == 0)
                {
                    equippedShoes = 0;
                }
                eventsSuppressed = values[34];
            }
            recordStore.closeRecordStore();
        }
        catch(Exception exception)
        {
            saveError = true;
            try
            {
                recordStore.closeRecordStore();
            }
            catch(Exception closeException) { }
            resetGame();
        }
    }

    // Stores the int little-endian in four bytes starting at offset.
    private void writeIntToBytes(int value, byte bytes[], int offset)
    {
        // Writes the lowest byte first: 500 (0x1F4) becomes F4 01 00 00. The signed shift keeps
        // the sign, so -1 becomes FF FF FF FF.
        int count = 0;
        for(int pos = offset; count < 4; pos++)
        {
            bytes[pos] = (byte)(value & 0xff);
            value >>= 8;
            count++;
        }

    }

    // Reads a little-endian int from four bytes starting at offset.
    private int readIntFromBytes(byte bytes[], int offset)
    {
        int result = 0;
        // Walks from the highest byte down to offset, shifting the result left each time; F4 01 00
        // 00 gives 0x1F4, which is 500.
        int pos = offset + 3;
        for(int count = 0; count < 4; pos--)
        {
            // Masking with 0xff stops each signed byte from sign-extending over the bits already
            // collected.
            result = result << 8 | bytes[pos] & 0xff;
            count++;
        }

        return result;
    }
}
