package game;

import javax.microedition.lcdui.Display;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the suite's MIDlet in MicroEmulator's headless host (in-memory RMS) and plays keys into
 * its screen as the phone would.
 */
class Phone {

    /**
     * Raw key codes handed to GameScreen.keyPressed. They are not the Canvas game-action
     * constants.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFTLEFT = -6, SOFTRIGHT = -7;

    game_2 midlet;
    GameScreen gs;

    /**
     * Starts game_2, with the JAD properties of the given file when it is not null, and waits for
     * the main menu.
     */
    Phone(String jad) {
        // The system class loader puts the game's classes in the test's loader, so the cast to
        // game_2 works and statics such as game_2.sLang are shared.
        String[] args = jad == null ? new String[] {"--usesystemclassloader", "game.game_2"}
                : new String[] {"--usesystemclassloader", "game.game_2", "--propertiesjad", jad};
        Headless.main(args);
        midlet = (game_2) MIDletBridge.getCurrentMIDlet();
        waitForMenu(null);
    }

    /**
     * Waits for a screen other than the old one to show the main menu.
     */
    private void waitForMenu(final GameScreen old) {
        waitFor(new Check() {
            public boolean ok() {
                gs = (GameScreen) Display.getDisplay(midlet).getCurrent();
                // The check gs != old stops restart from taking the screen being ended. Three or
                // more frames means the screen's loop is running before any key is sent.
                return gs != null && gs != old && gs.frames > 2;
            }
        });
    }

    /**
     * Ends the MIDlet's screen so that game_2 builds a fresh one on the same record store, and
     * waits for its main menu.
     */
    void restart() {
        GameScreen old = gs;
        // The flag is set before the loops are stopped, so it is already in place when the old
        // screen ends.
        midlet.bRestartGame = true;
        old.runMenu = false;
        old.runGame = false;
        waitForMenu(old);
        // The flag is cleared only once the new menu is up, so a later ending does not build
        // another screen.
        midlet.bRestartGame = false;
    }

    /**
     * A game of its own beside this phone's, to be run tick by tick on the test's thread.
     */
    Play play(MultiOutPut mu, boolean bLoad) {
        // The screen is 176 by 208 pixels. The Scroller uses 8-pixel tiles, so tile t starts at
        // pixel t * 8.
        return new Play(176, 208, mu, gs, new Scroller(176, 208, 8), bLoad);
    }

    /**
     * A new game of its own named "Tester", the player just left of object i of the given map.
     */
    Play besideObject(MultiOutPut mu, int map, int i) {
        Play play = play(mu, false);
        mu.sName = "Tester";
        if (map != play.iMap) {
            play.enterMap(map, 16, 16);
        }
        // Each object takes three entries in sLayer1: type, tile x and tile y. An object at tile 5
        // puts the player at x = 5 * 8 - 16 = 24, two tiles to its left.
        play.iPlayerX = play.sc.sLayer1[i * 3 + 1] * 8 - 16;
        play.iPlayerY = play.sc.sLayer1[i * 3 + 2] * 8;
        return play;
    }

    /**
     * From the main menu without a save: a new game named "A", up to the world.
     */
    Play newGame() {
        // These keys follow the menu's layout. A change to the menu order or its defaults needs
        // this sequence changed too.
        press(FIRE);
        press(FIRE);
        for (int i = 0; i < 3; i++) {
            press(DOWN);
        }
        press(LEFT);
        press(FIRE);
        waitFor(new Check() {
            public boolean ok() {
                return gs.playGame && gs.play != null;
            }
        });
        return gs.play;
    }

    interface Check {
        boolean ok();
    }

    static void waitFor(Check c) {
        // The wait gives up after 10 s, polling every 20 ms. An AssertionError fails the test
        // instead of hanging it.
        long end = System.currentTimeMillis() + 10000;
        while (!c.ok()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            sleep(20);
        }
    }

    /**
     * One press: held for three passes of the game's 50 ms loop, then released.
     */
    void press(int key) {
        hold(key, 3);
    }

    /**
     * Holds a key for the given number of ticks.
     */
    void hold(int key, int ticks) {
        gs.keyPressed(key);
        // For 3 ticks the key is held 170 ms; the extra 20 ms lets the last tick see it. The 120
        // ms after release spans more than two ticks, so the release is seen before the next
        // press.
        sleep(ticks * 50 + 20);
        gs.keyReleased(key);
        sleep(120);
    }

    static void sleep(int ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
        }
    }
}
