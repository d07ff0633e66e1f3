/*
 * Tests for the main menu and the name keyboard, driven by key presses on a new Phone in each
 * test. They check the menu row in gs.iMenu, the help page, the music flag and tune, and the
 * running flags. The rows covered are continue (skipped with no save), the music row, help, about
 * and exit. Other tests cover pause and resume during a game, continue on a damaged save, and
 * entering a name before the world opens.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;

import org.junit.Test;

/**
 * The main menu and the name keyboard, played on game_2 as the phone starts it.
 */
public class MenuTest {

    @Test
    public void startShowsTheMenuWithItsTune() {
        // A new start shows menu row 0 with tune 0.
        Phone p = new Phone(null);
        assertTrue(p.gs.runMenu);
        assertEquals(0, p.gs.iMenu);
        assertEquals(0, p.gs.mu.iMusicPlayed);
    }

    @Test
    public void menuMovesSkipContinueWithoutASave() {
        Phone p = new Phone(null);
        // DOWN from row 0 goes to 2 and skips row 1 when there is no save. The keys 8 and 2 move
        // like DOWN and UP. UP from 0 wraps to 5, and DOWN from 5 wraps to 0.
        p.press(Phone.DOWN);
        assertEquals(2, p.gs.iMenu);
        p.press('8');
        assertEquals(3, p.gs.iMenu);
        p.press(Phone.UP);
        assertEquals(2, p.gs.iMenu);
        p.press('2');
        assertEquals(0, p.gs.iMenu);
        p.press(Phone.UP);
        assertEquals(5, p.gs.iMenu);
        p.press(Phone.DOWN);
        assertEquals(0, p.gs.iMenu);
    }

    @Test
    public void musicRowSwitchesTheTune() {
        Phone p = new Phone(null);
        // Three UPs go from row 0 through 5 and 4 to row 3, the music row.
        p.press(Phone.UP);
        p.press(Phone.UP);
        p.press(Phone.UP);
        assertEquals(3, p.gs.iMenu);
        // FIRE turns the music off, and key 5 turns it on again.
        p.press(Phone.FIRE);
        assertFalse(p.gs.mu.useMusic);
        p.press('5');
        assertTrue(p.gs.mu.useMusic);
    }

    @Test
    public void helpTurnsFivePagesThenBack() {
        Phone p = new Phone(null);
        p.press(Phone.DOWN);
        // Row 2 with the left soft key opens help, screen 20. Four FIREs turn to pages 1 to 4, and
        // the fifth goes back to row 2.
        p.press(Phone.SOFTLEFT);
        assertEquals(20, p.gs.iMenu);
        for (int i = 1; i < 5; i++) {
            p.press(Phone.FIRE);
            assertEquals(i, p.gs.iHelp);
            assertEquals(20, p.gs.iMenu);
        }
        p.press(Phone.FIRE);
        assertEquals(2, p.gs.iMenu);
    }

    @Test
    public void aboutAndBack() {
        Phone p = new Phone(null);
        // Two UPs reach row 4. FIRE opens screen 40, and FIRE again goes back to row 4.
        p.press(Phone.UP);
        p.press(Phone.UP);
        p.press(Phone.FIRE);
        assertEquals(40, p.gs.iMenu);
        p.press(Phone.FIRE);
        assertEquals(4, p.gs.iMenu);
    }

    @Test
    public void exitEndsTheMidlet() {
        final Phone p = new Phone(null);
        p.press(Phone.UP);
        // FIRE on row 5 ends the midlet, and the test waits until both running flags are false.
        p.press(Phone.FIRE);
        Phone.waitFor(new Phone.Check() {
            public boolean ok() {
                return !p.gs.runGame && !p.gs.bRunning;
            }
        });
    }

    @Test
    public void pauseAndResumeKeepTheGameInProgress() {
        Phone p = new Phone(null);
        Play play = p.newGame();
        // After a pause and a resume, the same screen, the same Play and its running game must
        // still be in place.
        p.midlet.pauseApp();
        p.midlet.startApp();
        Phone.sleep(500);
        assertSame(p.gs, Display.getDisplay(p.midlet).getCurrent());
        assertSame(play, p.gs.play);
        assertTrue(p.gs.playGame);
    }

    @Test
    public void continueOnABrokenSaveEndsTheMidlet() {
        final Phone p = new Phone(null);
        RecStore rs = new RecStore();
        rs.saveInt(1, 1971); // the save mark alone: its items read back as "0"
        rs.save();
        // restart lets the Phone read the save mark just written, so continue is offered on row 0.
        p.restart();
        p.press(Phone.FIRE);
        Phone.waitFor(new Phone.Check() {
            public boolean ok() {
                return !p.gs.bRunning;
            }
        });
    }

    @Test
    public void newGameTakesANameThenShowsTheWorld() {
        final Phone p = new Phone(null);
        // FIRE on row 0 here opens the name keyboard, screen 7.
        p.press(Phone.FIRE);
        assertEquals(7, p.gs.iMenu);
        // OK with an empty name stays on the keyboard.
        for (int i = 0; i < 3; i++) {
            p.press(Phone.DOWN);
        }
        p.press(Phone.LEFT); // the OK key
        p.press(Phone.FIRE);
        assertEquals(7, p.gs.iMenu);
        assertFalse(p.gs.playGame);
        p.press(Phone.UP); // to U
        // Seven presses leave six letters, the first one capital, so the name stops at six.
        for (int i = 0; i < 7; i++) {
            p.press('5');
        }
        assertEquals("Uuuuuu", p.gs.mu.sName);
        // The right soft key takes off the last letter.
        p.press(Phone.SOFTRIGHT);
        assertEquals("Uuuuu", p.gs.mu.sName);
        p.press(Phone.DOWN);
        // OK with a name starts the game on map 0 with its tune, 1 + 0. Walking right then moves
        // the player.
        p.press(Phone.FIRE);
        Phone.waitFor(new Phone.Check() {
            public boolean ok() {
                return p.gs.playGame;
            }
        });
        assertNotNull(p.gs.play);
        assertEquals(0, p.gs.play.iMap);
        assertEquals(1, p.gs.mu.iMusicPlayed);
        int x = p.gs.play.iPlayerX;
        p.hold(Phone.RIGHT, 5);
        assertTrue(p.gs.play.iPlayerX > x);
    }
}
