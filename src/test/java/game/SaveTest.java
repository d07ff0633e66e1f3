/*
 * Checks saving and loading through game_2 on the headless Phone and through standalone Play
 * objects. Key-driven tests press keys on the live screen and wait on menu fields with
 * Phone.waitFor. Tick-driven tests set MultiOutPut flags, run Play on the test thread, and end
 * with menu_right so run returns false and the game is saved. A second Play built with bLoad true
 * then reads that save back. Phone.restart makes game_2 build a fresh screen over the same record
 * store, which stands for the next launch.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Saving from the world, continuing the saved game, the music setting and a new game over a save.
 */
public class SaveTest {

    static final String SWORD = "BCJMKLFTFFFFF";

    /**
     * A new game named "A" that walks, finds gold, takes a sword and saves.
     */
    static Play playAndSave(final Phone p) {
        Play play = p.newGame();
        // Holding DOWN for four ticks moves the player off the starting spot, so the later
        // position checks cannot pass on defaults.
        p.hold(Phone.DOWN, 4);
        play.iGold += 7;
        play.iPotions = 2;
        play.iLife[2] = 13;
        // The continue test later finds this string in sword slot 0, so showing it as loot and
        // then pressing the soft keys puts it there.
        play.ItLoot.set(SWORD);
        play.showItem();
        p.press(Phone.SOFTLEFT);
        p.press(Phone.SOFTRIGHT);
        Phone.waitFor(new Phone.Check() {
            public boolean ok() {
                // The wait ends only once the menu is running again with a save marked and iMenu
                // at 5.
                return p.gs.runMenu && p.gs.bSavedGame && p.gs.iMenu == 5;
            }
        });
        return play;
    }

    @Test
    public void saveShowsContinueAndContinuePutsThePlayerBack() {
        final Phone p = new Phone(null);
        Play saved = playAndSave(p);
        // A fresh RecStore reads record 1 directly from the store, apart from the game's own
        // instance.
        assertEquals(1971, new RecStore().loadInt(1));
        assertEquals(0, p.gs.mu.iMusicPlayed);
        p.restart();
        assertTrue(p.gs.bSavedGame);
        assertEquals(0, p.gs.iMenu);
        // Clearing the name means the "A" checked below can only have come from the save.
        p.gs.mu.sName = "";
        p.press(Phone.FIRE);
        Phone.waitFor(new Phone.Check() {
            public boolean ok() {
                return p.gs.playGame && p.gs.play != null;
            }
        });
        Play play = p.gs.play;
        assertEquals("A", p.gs.mu.sName);
        assertEquals(saved.iMap, play.iMap);
        assertEquals(saved.iPlayerX, play.iPlayerX);
        assertEquals(saved.iPlayerY, play.iPlayerY);
        assertTrue(play.iPlayerY > 16);
        assertEquals(7, play.iGold);
        assertEquals(2, play.iPotions);
        assertEquals(13, play.iLife[2]);
        assertEquals(SWORD, play.ItSword[0].getSaveString());
    }

    @Test
    public void savedGameReadsBackAsSaved() {
        Phone phone = new Phone(null);
        MultiOutPut mu = new MultiOutPut(176, 208);
        mu.sName = "Zed";
        // With bLoad false, this Play starts new; the values set below are read back by the second
        // Play, built with bLoad true.
        Play play = phone.play(mu, false);
        play.enterMap(1, 100, 60);
        play.iGold = 321;
        play.iPotions = 4;
        play.iExperience = 77;
        play.iLife[0] = 0;
        play.iLife[1] = 5;
        play.ItSword[2].set(SWORD);
        play.ItArmor[1].set("CDLJNHTFTFFFF");
        mu.useMusic = false;
        mu.menu_right = true;
        // menu_right ends the game, so run returns false and the save is written.
        assertFalse(play.run());

        MultiOutPut mu2 = new MultiOutPut(176, 208);
        Play back = phone.play(mu2, true);
        assertEquals("Zed", mu2.sName);
        assertEquals(1, back.iMap);
        // iMapLoaded shows that the scroller really loaded map 1, not just that the index was
        // restored.
        assertEquals(1, back.sc.iMapLoaded);
        assertEquals(100, back.iPlayerX);
        assertEquals(60, back.iPlayerY);
        assertEquals(321, back.iGold);
        assertEquals(4, back.iPotions);
        assertEquals(77, back.iExperience);
        assertEquals(0, back.iLife[0]);
        assertEquals(5, back.iLife[1]);
        // iLife[2] was left as the Play set it, so it must come back unchanged.
        assertEquals(20, back.iLife[2]);
        for (int h = 0; h < 3; h++) {
            assertEquals(play.ItSword[h].getSaveString(), back.ItSword[h].getSaveString());
            assertEquals(play.ItArmor[h].getSaveString(), back.ItArmor[h].getSaveString());
        }
        // Record 2 reads 0 after a save made with useMusic false.
        assertEquals(0, back.rs.loadInt(2));
    }

    @Test
    public void beatenMonsterAndOpenedBoxStayGoneOverStairsAndContinue() {
        Phone phone = new Phone(null);
        MultiOutPut mu = new MultiOutPut(176, 208);
        // Each object takes three entries in sLayer1: its type, tile x and tile y. So object 4's
        // type sits at index 12, and 255 there counts as gone.
        Play play = phone.besideObject(mu, 0, 4); // a monster of type 0
        mu.right = true;
        play.run();
        mu.right = false;
        // One tick walking right touches the monster, and FightTest.fightOut plays the fight to
        // its end.
        FightTest.fightOut(play, mu, new int[] {1});
        int x = play.iPlayerX;
        int y = play.iPlayerY;
        play.iPlayerX = 5 * 8 - 16; // left of the difficulty 0 box
        play.iPlayerY = 15 * 8;
        mu.right = true;
        play.run();
        mu.right = false;
        play.iScreen = 0; // back to the world from whatever it held
        play.iPlayerX = 35 * 8; // below the stairs to map 1
        play.iPlayerY = 37 * 8;
        mu.up = true;
        play.run();
        assertEquals(1, play.iMap);
        play.run();
        mu.up = false;
        assertEquals(0, play.iMap);
        assertEquals(255, play.sc.sLayer1[4 * 3]);
        assertEquals(255, play.sc.sLayer1[7 * 3]);
        // The save is taken back at the spot after the fight, away from the stairs and the box,
        // and the single run after loading is expected to stay on the world screen.
        play.iPlayerX = x;
        play.iPlayerY = y;
        mu.menu_right = true;
        assertFalse(play.run());

        MultiOutPut mu2 = new MultiOutPut(176, 208);
        Play back = phone.play(mu2, true);
        back.run();
        assertEquals(0, back.iScreen);
        assertEquals(255, back.sc.sLayer1[4 * 3]);
        assertEquals(255, back.sc.sLayer1[7 * 3]);
        // Object 9 still has type 61, so only the beaten and opened objects were cleared.
        assertEquals(61, back.sc.sLayer1[9 * 3]);
    }

    @Test
    public void musicSwitchedOffStaysOffNextTime() {
        final Phone p = new Phone(null);
        p.press(Phone.UP);
        p.press(Phone.UP);
        p.press(Phone.UP);
        p.press(Phone.FIRE);
        // Three UPs and FIRE on the main menu switch the music off. The two UPs that follow put
        // the cursor back where newGame's key sequence expects it.
        assertFalse(p.gs.mu.useMusic);
        p.press(Phone.UP);
        p.press(Phone.UP);
        playAndSave(p);
        p.restart();
        assertFalse(p.gs.mu.useMusic);
    }

    @Test
    public void newGameOverASaveAsksFirst() {
        final Phone p = new Phone(null);
        playAndSave(p);
        p.press(Phone.DOWN);
        p.press(Phone.DOWN);
        assertEquals(1, p.gs.iMenu);
        p.press(Phone.FIRE);
        // With a save present, FIRE on entry 1 opens menu 6 instead of starting. SOFTRIGHT backs
        // out to 1, and SOFTLEFT goes on to 7.
        assertEquals(6, p.gs.iMenu);
        p.press(Phone.SOFTRIGHT);
        assertEquals(1, p.gs.iMenu);
        p.press(Phone.FIRE);
        p.press(Phone.SOFTLEFT);
        assertEquals(7, p.gs.iMenu);
    }
}
