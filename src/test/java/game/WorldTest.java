/*
 * Checks the rules the world rests on against one Phone, started once before all tests and shared
 * by them. Most tests build standalone Play or Scroller objects and step them with run() on the
 * test thread. They set MultiOutPut key flags directly instead of pressing keys. Positions are in
 * pixels, and tiles are 8 pixels, so tile coordinates appear multiplied by 8. The language test
 * starts a second Phone from a temporary JAD and then resets the static game_2.sLang, which would
 * otherwise carry into later tests.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.FileWriter;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules the menu and the world rest on: the text file, the map file, the player's move with
 * walls, the view through the scroller and the stairs.
 */
public class WorldTest {

    static Phone phone;

    @BeforeClass
    public static void start() {
        phone = new Phone(null);
    }

    @Test
    public void tradReadsEveryEntryOfTheLanguage() throws Exception {
        MultiOutPut mu = new MultiOutPut(176, 208);
        assertEquals("OK", mu.sTrad[0]);
        assertEquals("-", mu.sTrad[1]);
        assertEquals("New game", mu.sTrad[379]);
        // Entry 502 is the last one filled and 503 stays null. The array has more slots than the
        // text has entries, and the reader stops after the last entry.
        assertEquals("*", mu.sTrad[502]);
        assertNull(mu.sTrad[503]);

        File jad = File.createTempFile("lang", ".jad");
        FileWriter w = new FileWriter(jad);
        // The gamelet-Language property selects the French text. The MIDlet-1 line names the class
        // to start.
        w.write("MIDlet-1: game, , game.game_2\ngamelet-Language: fr\n");
        w.close();
        Phone fr = new Phone(jad.getPath());
        assertEquals("fr", game_2.sLang);
        assertEquals("Nouveau jeu", fr.gs.mu.sTrad[379]);
        assertEquals("*", fr.gs.mu.sTrad[502]);
        assertNull(fr.gs.mu.sTrad[503]);
        game_2.sLang = "en";
    }

    @Test
    public void mapFileGivesTilesAndObjects() {
        Scroller sc = new Scroller(176, 208, 8);
        sc.loadMap(1);
        assertEquals(40, sc.iMapTileWi);
        assertEquals(40, sc.iMapTileHe);
        // Masking with ~7 clears the low three bits, so the edge tiles [0][5] and [39][39] compare
        // as 8 and the open tile [2][2] as 0.
        assertEquals(8, sc.map[0][5] & ~7);
        assertEquals(8, sc.map[39][39] & ~7);
        assertEquals(0, sc.map[2][2] & ~7);
        assertEquals(7, sc.iNofLayer1);
        // first object: the stairs to map 0 at tile 3, 3
        assertEquals(70, sc.sLayer1[0]);
        assertEquals(3, sc.sLayer1[1]);
        assertEquals(3, sc.sLayer1[2]);
    }

    @Test
    public void cachedTilesetKeepsItsOwnLayout() {
        Scroller sc = new Scroller(176, 208, 8);
        sc.loadTileSet(1);
        sc.ITiles[0] = Image.createImage(16, 8); // tileset 0 cached at another size
        sc.loadTileSet(0);
        // The layout comes from the cached image: 16 / 8 = 2 tiles wide and 8 / 8 = 1 high.
        // Reloading tileset 1 afterwards still gives its own 8 by 2.
        assertEquals(2, sc.iTilesTileWi);
        assertEquals(1, sc.iTilesTileHe);
        sc.loadTileSet(1);
        assertEquals(8, sc.iTilesTileWi);
        assertEquals(2, sc.iTilesTileHe);
    }

    @Test
    public void wallsStopThePlayer() {
        MultiOutPut mu = new MultiOutPut(176, 208);
        Play play = phone.play(mu, false);
        assertEquals(16, play.iPlayerX);
        assertEquals(16, play.iPlayerY);
        mu.left = true;
        mu.up = true;
        for (int i = 0; i < 5; i++) {
            play.run();
        }
        // the edge walls are tile 0; the player stops at tile 1
        assertEquals(8, play.iPlayerX);
        assertEquals(8, play.iPlayerY);
        // a wall tile met by one corner of the box stops it too
        mu.left = mu.up = false;
        mu.key_num[8] = true;
        // The player's box is 16 pixels wide, so at x = 97 it reaches pixel 112, the first of
        // column 14, and that corner meets the wall below. At x = 96 it ends at 111, and y moves 4
        // to 132.
        play.iPlayerX = 14 * 8 - 15;
        play.iPlayerY = 18 * 8 - 16;
        play.run();
        assertEquals(18 * 8 - 16, play.iPlayerY);
        play.iPlayerX = 14 * 8 - 16;
        play.run();
        assertEquals(18 * 8 - 12, play.iPlayerY);
    }

    @Test
    public void viewFollowsThePlayerWithinTheMap() {
        MultiOutPut mu = new MultiOutPut(176, 208);
        Play play = phone.play(mu, false);
        play.sc.iNofLayer1 = 0; // nothing to touch on the way
        assertEquals(0, play.iScrollX);
        mu.right = true;
        mu.key_num[8] = true;
        for (int i = 0; i < 25; i++) {
            play.run();
        }
        // Twenty-five ticks give 100 pixels, which is 4 per tick.
        assertEquals(16 + 100, play.iPlayerX);
        // The view keeps the player's centre (x + 8) at the middle of the 176 by 208 screen: 124 -
        // 88 = 36 across and 124 - 104 = 20 down.
        assertEquals(116 + 8 - 88, play.iScrollX);
        assertEquals(116 + 8 - 104, play.iScrollY);
        // The scroller's tile position times 8 plus its offset must equal the play's scroll, so
        // the drawn map and the game agree.
        assertEquals(play.iScrollX, play.sc.iMapXTilePos * 8 + play.sc.iMapDXPos);
        assertEquals(play.iScrollY, play.sc.iMapYTilePos * 8 + play.sc.iMapDYPos);
        for (int i = 0; i < 60; i++) {
            play.run();
        }
        // clamped where the scroller's buffer meets the map's edge
        assertEquals((40 - 23) * 8, play.iScrollX);
        // That is 136 across and 104 down.
        assertEquals((40 - 27) * 8, play.iScrollY);
        assertEquals(play.iScrollX, play.sc.iMapXTilePos * 8 + play.sc.iMapDXPos);
        assertEquals(play.iScrollY, play.sc.iMapYTilePos * 8 + play.sc.iMapDYPos);
    }

    @Test
    public void stairsLeadToTheOtherMapAndBack() {
        MultiOutPut mu = new MultiOutPut(176, 208);
        Play play = phone.play(mu, false);
        play.iPlayerX = 35 * 8;
        play.iPlayerY = 37 * 8;
        mu.up = true;
        play.run();
        assertEquals(1, play.iMap);
        assertEquals(1, play.sc.iMapLoaded);
        // Map 1's stairs to map 0 are at tile 3, 3, and the player comes out at tile 3, 5.
        assertEquals(3 * 8, play.iPlayerX);
        assertEquals(5 * 8, play.iPlayerY);
        // One more tick with up still held takes those stairs back to the same spot on map 0.
        play.run();
        assertEquals(0, play.iMap);
        assertEquals(35 * 8, play.iPlayerX);
        assertEquals(37 * 8, play.iPlayerY);
    }
}
