/*
 * Drives a full-screen game through a worker thread started in the constructor. The thread waits
 * out the intro frames, then loads the output helper, music and saved state, and loops between a
 * menu phase and a play phase, while paint draws whichever phase the shared flags select. The two
 * sides meet in fields: paint counts iShowIntroscreen down while run waits on it, runMenu and
 * playGame choose the phase that runs and is drawn, iMenu picks the menu page, and bDrawing marks
 * a paint in progress. Keys reach mu only once run has created it, and the midlet is told to quit
 * when the game loop ends, whether by exit or by exception.
 */
package game;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;

class GameScreen extends FullCanvas implements Runnable {

    private static final int SCREENWIDTH = 176;
    private static final int SCREENHEIGHT = 208;
    private static final int TILESIZE = 8;
    /**
     * The range is inclusive, so 502 - 477 + 1 = 26 lines scroll up on menu page 10.
     */
    private static final int WINTEXTSTART = 477; // offsets for endscreen text
    private static final int WINTEXTSTOP = 502;
    Image2 I2Back = null;
    Image2 I2Tut = null;
    MultiOutPut mu = null;
    int frames = 0;
    Play play = null;
    boolean draw = false;
    Scroller sc = null;
    int scrx = 0;
    int scry = 0;
    private static final int INTROSCREENTIME = 8; // number of intro screen frames
    /**
     * Counts down by one per paint, starting from 8. The logo is drawn only on the first paint,
     * and the title only on the paint that brings the counter to 0.
     */
    int iShowIntroscreen = INTROSCREENTIME;
    game_2 midlet;
    boolean runGame = true;
    boolean runMenu = true;
    boolean playGame = false;
    Keyboard keyboard = null;
    int iMenu = 0;
    int iHelp = 0;
    /**
     * Horizontal offsets cycled by the frame counter so the selection arrows move in and out; the
     * index is frames mod 14.
     */
    int[] iDxArrow = {1, 2, 4, 6, 8, 9, 9, 8, 7, 6, 5, 4, 3, 2};
    private static final int HELPPAGELINES = 8;
    private static final int NOFHELPPAGES = 5;
    /**
     * True when record 1 holds the marker value checked in run; it shows the continue entry and
     * changes the label of entry 0.
     */
    boolean bSavedGame = false;
    boolean bDrawLoading = false;
    /**
     * Written by paint and read in a spin loop by the run thread, so it is volatile.
     */
    volatile boolean bDrawing = false;
    boolean bRunning = false;
    int maxmem = 0;
    /**
     * Scroll distance in pixels of the win text; it is reset to 0 when page 10 is entered and
     * grows by one per paint.
     */
    int iWinText;

    /**
     * The thread starts before the two images are loaded, but paint only uses them after the intro
     * countdown and after run sets draw.
     */
    public GameScreen(game_2 m) {
        midlet = m;
        Thread t = new Thread(this);
        t.start();
        I2Tut = new Image2("/gfx/tut.png", 4, 1, true);
        I2Back = new Image2("/gfx/menuscreen.png", 1, 1, true);
    }

    /**
     * Losing visibility ends the application instead of pausing it.
     */
    protected void hideNotify() {
        System.gc();
        midlet.destroyApp(false);
    }

    public void keyPressed(int keyCode) {
        // mu stays null until run creates it after the intro, so keys pressed before then are
        // dropped.
        if (mu != null) {
            mu.keyPressed(keyCode);
        }
    }

    public void keyReleased(int keyCode
    ) {
        if (mu != null) {
            mu.keyReleased(keyCode);
        }
    }

    public void paint(Graphics g) {
        int i;
        bDrawing = true;
        // On the first paint the screen is cleared to white and the logo is drawn; the image is
        // released within the same call.
        if (iShowIntroscreen == INTROSCREENTIME) {
            g.setClip(0, 0, SCREENWIDTH, SCREENHEIGHT);
            g.setColor(0xFFFFFF);
            g.fillRect(0, 0, SCREENWIDTH, SCREENHEIGHT);
            Image2 ImLogo = new Image2("/gfx/mediaplazza.png", 1, 1, true);
            ImLogo.draw(g, 28, 60);
            ImLogo = null;
            System.gc();
        }

        // Every intro paint returns here, so no menu or game drawing happens until the counter
        // reaches 0. The second image is anchored to the bottom-right edge at offset -1,-1.
        if (iShowIntroscreen != 0) {
            iShowIntroscreen--;
            if (iShowIntroscreen == 0) {
                Image2 I2Title = new Image2("/gfx/introscreen.png", 1, 1, true);
                if (I2Title.loaded) {
                    I2Title.draw(g, 0, 0);
                }
                I2Title = null;
                Image2 I2SFR = new Image2("/sfr.png", 1, 1, true);
                if (I2SFR.loaded) {
                    I2SFR.draw(g, -1, -1, Graphics.BOTTOM | Graphics.RIGHT);
                }
                I2SFR = null;
                System.gc();
            }
            bDrawing = false;
            return;
        }
        // draw becomes true only once run has loaded mu and the music, so paints in between draw
        // nothing and the title stays on screen.
        if (!draw) {
            return;
        }
        int YSPACE = 30;
        int XCENTER = 2; // centred horizontally
        if (runMenu) {
            // draw background image
            for (i = 0; i <= SCREENHEIGHT / I2Back.dy; i++) {
                I2Back.draw(g, 0, i * I2Back.dy);
            }

            // While Play is being built, only the loading text is drawn over the background.
            if (bDrawLoading) {
                mu.print(g, 0, 0, 376, Graphics.HCENTER | Graphics.VCENTER);
                bDrawing = false;
                return;
            }

            int y = 22;
            // Pages 0 to 5 are the main menu. Without a save, entry 1 is skipped by bumping i, so
            // five entries are drawn and y advances only for drawn entries. Entry 3 pairs its
            // right-aligned label with one of two texts chosen by useMusic, and entry 0 uses text
            // 476 when a save exists.
            if (iMenu <= 5) {
                for (i = 0; i < 6; i++) {
                    if (!bSavedGame && i == 1) {
                        i++;
                    }
                    if (i == 3) {
                        mu.print(g, -88, y, 379 + i, Graphics.RIGHT);
                        if (mu.useMusic) {
                            mu.print(g, 93, y, 385);
                        } else {
                            mu.print(g, 93, y, 386);
                        }
                    } else if (i == 0 && bSavedGame) {
                        mu.print(g, 0, y, 476, XCENTER);
                    } else {
                        mu.print(g, 0, y, 379 + i, XCENTER);
                    }
                    // The arrows are drawn from frame 3 at left offset 1 + r and frame 0
                    // right-aligned at -1 - r; with frames = 5, r is 8.
                    if (iMenu == i) {
                        int r = iDxArrow[frames % iDxArrow.length];
                        I2Tut.drawFrame(g, 1 + r, y, 3);
                        I2Tut.drawFrame(g, -1 - r, y, 0, Graphics.RIGHT);
                    }
                    y += YSPACE;
                }
                mu.print(g, 1, -1, 392, Graphics.BOTTOM);

            }
            if (iMenu == 6) {
                mu.print(g, 0, 0, 380, Graphics.HCENTER | Graphics.VCENTER);

                mu.print(g, 1, -1, 0, Graphics.BOTTOM);
                mu.print(g, -1, -1, 371, Graphics.BOTTOM | Graphics.RIGHT);
            }
            if (iMenu == 7) {
                if (keyboard != null) {
                    keyboard.paint(g);

                }
            }
            // With iCharSizeY = 10, WINTEXTHEIGHT is 26 * 10 + 208 = 468, so the text scrolls for
            // 469 paints. Line i sits at SCREENHEIGHT - iWinText + (i - 477) * iCharSizeY and
            // starts below the bottom edge. After that, two fixed lines are shown.
            if (iMenu == 10) {
                int TEXTLINES = WINTEXTSTOP - WINTEXTSTART + 1;
                int WINTEXTHEIGHT = mu.iCharSizeY * TEXTLINES + SCREENHEIGHT;

                if (iWinText <= WINTEXTHEIGHT) {
                    int y2 = 0;
                    for (i = WINTEXTSTART; i <= WINTEXTSTOP; i++) {
                        mu.print(g, 0, SCREENHEIGHT - iWinText + y2, i, XCENTER);
                        y2 += mu.iCharSizeY;
                    }
                    iWinText++;
                } else {
                    mu.print(g, 0, 40, 405, XCENTER);
                    mu.print(g, 0, 55, 406, XCENTER);

                }
                mu.print(g, 1, -1, 392, Graphics.BOTTOM);

            }
            // Help page iHelp shows the 8 entries starting at 426 + iHelp * 8 (for iHelp = 2,
            // entries 442 to 449), spaced iCharSizeY + 3 apart.
            if (iMenu == 20) {
                mu.print(g, 0, 8, 381, XCENTER);
                if (iHelp < 5) {
                    y = 42;
                    for (i = 0; i < HELPPAGELINES; i++) {
                        mu.print(g, 0, y, 426 + iHelp * HELPPAGELINES + i, XCENTER);
                        y = y + mu.iCharSizeY + 3;
                    }
                }
            }
            // Pages 40 to 44 share the bottom label, but only page 40 draws its twelve lines, 393
            // to 404, 14 pixels apart from y = 22.
            if (iMenu == 40 || iMenu == 41 || iMenu == 42 || iMenu == 43 || iMenu == 44) {
                mu.print(g, 1, -1, 392, Graphics.BOTTOM);
                if (iMenu == 40) {
                    y = 22;
                    for (i = 393; i <= 404; i++) {
                        mu.print(g, 0, y, i, XCENTER);
                        y += 14;
                    }
                }
            }
        }
        if (playGame) {
            if (play != null) {
                play.paint(g);
            }
        }
        // frames advances only on full paints, so the arrow animation does not run during the
        // intro.
        bDrawing = false;
        frames++;
    }

    public void run() {
        // repaint only queues a paint, so the spin waits only while a paint has already set
        // bDrawing. Each pass sleeps 50 ms until paint has counted the intro down to 0.
        while (iShowIntroscreen != 0) {
            bRunning = false;
            repaint();
            while (bDrawing) {
            }
            bRunning = true;
            sleep(50);
        }
        sleep(400);
        mu = new MultiOutPut(SCREENWIDTH, SCREENHEIGHT);
        sleep(200);
        // Loads qfa1.mid to qfa5.mid into slots 0 to 4.
        for (int i = 1; i <= 5; i++) {
            mu.loadMidiWaveFile("/level/qfa" + i + ".mid", true, true, i - 1);
        }
        // Only from here on does paint draw menus, because mu now exists.
        draw = true;
        RecStore rs = new RecStore();
        int savecheck = rs.loadInt(1);
        // A marker in record 1 means a save exists, and record 2 equal to 0 turns music off.
        // Without the marker, useMusic keeps whatever value MultiOutPut starts with.
        if (savecheck == 1971) {
            bSavedGame = true;
            mu.useMusic = true;
            if (rs.loadInt(2) == 0) {
                mu.useMusic = false;
            }
        }
        rs = null;

        sc = new Scroller(SCREENWIDTH, SCREENHEIGHT, TILESIZE);
        mu.startMusic(0);
        try {
            while (runGame) {
                while (runMenu) {
                    boolean up;
                    boolean down;
                    boolean left;

                    // Key 2 acts as up, key 8 as down and key 5 as select. All of these are
                    // cleared after each pass, so a press acts on one pass only.
                    up = mu.up | mu.key_num[2];
                    down = mu.down | mu.key_num[8];
                    left = mu.menu_left | mu.key_num[5];
                    switch (iMenu) {
                        // start menu

                        case 0:
                            // Up from the first entry wraps to exit, and down skips the continue
                            // entry when there is no save.
                            if (up) {
                                iMenu = 5;
                            }
                            if (down) {
                                if (bSavedGame) {
                                    iMenu = 1;
                                } else {
                                    iMenu = 2;
                                }
                            }
                            if (left) {
                                if (bSavedGame) {
                                    // The loading text is queued and given 80 ms to show before
                                    // the Play constructor blocks this thread.
                                    bDrawLoading = true;
                                    repaint();
                                    sleep(80);
                                    play = new Play(SCREENWIDTH, SCREENHEIGHT, mu, this, sc, true);
                                    bDrawLoading = false;
                                    runMenu = false;
                                    playGame = true;
                                } else {
                                    iMenu = 7;
                                }
                            }
                            break;

                        case 1: // continue


                            if (left) {
                                iMenu = 6;
                            }
                            if (up) {
                                iMenu = 0;
                            }
                            if (down) {
                                iMenu = 2;
                            }
                            break;

                        case 2: // new
                            if (up) {
                                if (bSavedGame) {
                                    iMenu = 1;
                                } else {
                                    iMenu = 0;
                                }
                            }
                            if (down) {
                                iMenu = 3;
                            }
                            if (left) {
                                // Starting a new game opens the help pages first; page 20 returns
                                // to entry 2 after the last page.
                                iHelp = 0;
                                iMenu = 20;
                            }
                            break;

                        case 3: // music
                            if (up) {
                                iMenu = 2;
                            }
                            if (down) {
                                iMenu = 4;
                            }
                            if (left) {
                                mu.useMusic = !mu.useMusic;
                                if (mu.useMusic) {
                                    mu.startMusic(0);
                                } else {
                                    mu.stopMusic();
                                }
                            }
                            break;

                        case 4: // about
                            if (up) {
                                iMenu = 3;
                            }
                            if (down) {
                                iMenu = 5;
                            }
                            if (left) {
                                iMenu = 40;
                            }
                            break;

                        case 5: // exit

                            if (up) {
                                iMenu = 4;
                            }
                            if (down) {
                                iMenu = 0;
                            }
                            if (left) {
                                runGame = false;
                                runMenu = false;
                            }
                            break;

                        case 6: // continue, name

                            // menu_right is not among the flags cleared after each pass, so it is
                            // cleared here.
                            if (mu.menu_right) {
                                mu.menu_right = false;
                                iMenu = 1;
                            }
                            if (left) {
                                iMenu = 7;
                            }
                            break;

                        case 7:
                            // keyboard
                            if (keyboard == null) {
                                keyboard = new Keyboard(SCREENWIDTH, SCREENHEIGHT, 28, 52, 148, 150, 20, 170, mu, "", 6);
                            }
                            if (!keyboard.run()) {
                                if (mu.sName.length() > 0) {
                                    bDrawLoading = true;
                                    repaint();
                                    sleep(80);
                                    keyboard = null;
                                    play = new Play(SCREENWIDTH, SCREENHEIGHT, mu, this, sc, false);
                                    runMenu = false;
                                    playGame = true;
                                    bDrawLoading = false;
                                }
                            }
                            break;

                        case 9: // end of game
                            // After a game ends, record 1 is checked again so the continue entry
                            // appears if the game saved, and the selection moves to exit.
                            if (!bSavedGame) {
                                RecStore rs2 = new RecStore();
                                savecheck = rs2.loadInt(1);
                                if (savecheck == 1971) {
                                    bSavedGame = true;
                                }
                                rs2 = null;
                            }
                            iMenu = 5;
                            break;
                        case 10: // end of game finished
                            if (left) {
                                iMenu = 0;
                            }
                            break;

                        case 20:
                            if (left) {
                                iHelp++;
                                // Each select shows the next page; after the fifth page the menu
                                // returns to entry 2.
                                if (iHelp == NOFHELPPAGES) {
                                    iMenu = 2;
                                }
                            }
                            break;

                        case 40: // about screen;
                            if (left) {
                                iMenu = 4;
                            }
                            break;
                    }
                    // Input flags are cleared after every 50 ms pass, which turns a press into a
                    // single menu step.
                    mu.menu_left = false;
                    mu.key_num[5] = false;
                    mu.up = mu.down = false;
                    mu.key_num[2] = mu.key_num[8] = false;
                    repaint();
                    sleep(50);
                }
                while (playGame) {
                    if (play != null) {
                        // run returning false ends play and goes to page 9. A win goes to page 10
                        // with the scroll reset. In both cases play is dropped before the menu
                        // resumes.
                        if (!play.run()) {
                            playGame = false;
                            play = null;
                            System.gc();
                            sleep(100);
                            bRunning = false;
                            runMenu = true;
                            iMenu = 9;
                        } else {
                            if (play.bWon) {
                                playGame = false;
                                play = null;
                                System.gc();
                                sleep(100);
                                bRunning = false;
                                runMenu = true;
                                iWinText = 0;
                                iMenu = 10;
                            }
                        }
                    }

                    repaint();
                    sleep(50);
                }
                // The outer loop ends only when exit clears runGame; both inner loops are then
                // skipped.
                repaint();
                sleep(50);

            }
        } catch (Exception e) {
            // cleanup

            keyboard = null;

            // scroller object
            sc.IBack = null;
            // Any exception escaping the loops lands here; scroller and play images are released
            // before the record store is saved.
            for (int i = 0; i < sc.ITiles.length; i++) {
                sc.ITiles[i] = null;
            }

            sc.b = null;
            System.gc();
            sc = null;
            System.gc();
            // play is still null when the exception comes from the menu or from building Play.
            if (play != null) {
                play.I2ExtraLeafs = null;
                play.I2ExtraRoof = null;
                play.I2ExtraSign = null;

                play.I2MVBS = null;

                play.I2Player = null;
                System.gc();

                sleep(1000);

                play.rs.save(); // save all data
                play.rs.closeRecStore();
            }

        }
        // The normal exit and the exception path both end in quit.
        bRunning = false;
        midlet.quit();
    }

    /**
     * Interruption is swallowed, so a sleep may end early without the caller knowing.
     */
    public void sleep(int time) {
        try {
            Thread.sleep(time);
        } catch (InterruptedException e) {
        }
    } // end of sleep
} // end of class GameScreen
