/*
 * Runs one three-lane battle between a monster group and up to three player characters. FightSet
 * must be called first: it takes the monster stats from the type tables, packs the present players
 * into the low slots and marks unused lanes. Each frame run reads the number keys from mu to start
 * attacks, potions and lane swaps, then advances the players (runPlayers) and the monsters
 * (runMonsters) through their status codes. When two lanes meet, setInitiative decides who strikes
 * and who recoils, and hitMonster or hitPlayer apply the damage and spawn floating numbers. paint
 * draws nothing while running is true; run sets it on entry and clears it only on frames where the
 * fight goes on.
 */
package game;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

/**
 * One battle on three lanes. Index i pairs monster i with player slot i, and all per-lane arrays
 * share that index. Status codes (DOWAIT, DOHIT, DODEAD, ...) live in iMDoing and iEDoing.
 */
public class Fight {
    private static final int NOFMONSTERIMAGES = 9;
    private static final int KEEPINMEM = 2;
    private static final int MAXNOFMONSTERS = 3;
    private static final int PLAYFIELDX1 = 8;
    private static final int PLAYFIELDX2 = 136;
    private static final int UPDOWNSPEED = 3;
    private static final int PLAYFIELDY1 = 70;
    private static final int PLAYFIELDY2 = 108;
    private static final int PLAYFIELDY3 = 146;
    private static final int PLAYFIELDHE = 76;
    private static final int PLAYFIELDWI = 128;
    private static final int[] SCOREFIELDY = {163, 178, 193};
    private static final int SCOREFIELDY1 = 163;
    private static final int SCOREFIELDY2 = 193;
    private static final int DOWAIT = 0;
    private static final int DOATTACK = 1;
    private static final int DORETURN = 3;
    private static final int DOHIT = 4;
    private static final int DOGOTHIT = 5;
    private static final int DOGOUP = 6;
    private static final int DOGODOWN = 7;
    private static final int DODRINKPOTION = 8;
    private static final int DOCOUNTERATTACK = 2;
    /**
     * DODEAD and DODOESNTPLAY are the two largest codes, so run rules out both with a single "<
     * DODOESNTPLAY" test.
     */
    private static final int DODEAD = 99;
    private static final int DODOESNTPLAY = 98;
    /**
     * Baseline y of each lane, indexed by lane; filled from PLAYFIELDY1..3 in the constructor.
     */
    private int[] PLAYFIELDY;
    Random random;
    int frames;
    MultiOutPut mu;
    int oldMonsterLoaded;
    /**
     * Per-monster-lane arrays indexed 0..MAXNOFMONSTERS-1. Only the first iMMonsters entries are
     * active; the rest keep life 0 and DODOESNTPLAY.
     */
    int[] iMLife;
    boolean[] bMAttacked;
    int[] iMXPos;
    int[] iMValue;
    boolean[] bMUnderAttack;
    /**
     * Damage, speed and attack wait are shared by every monster in the fight, copied from the type
     * tables in FightSet.
     */
    int iMDamage;
    int iMSpeed;
    int iMWait;
    int iMMonsters;
    int[] iEDamage;
    int[] iEArmor;
    int[] iELife;
    int[] iELifeMax;
    int[] iESpeed;
    /**
     * Player status per lane. Unlike the stat arrays, it is not swapped by switchPlayerValues, so
     * callers set it explicitly after a swap.
     */
    int[] iEDoing;
    boolean[] bEUnderAttack;
    Image2[] I2E;
    /**
     * Index into I2E of the sprite drawn in each lane. FightSet makes it a permutation of 0..2,
     * which setBackPlayerValues relies on to restore slot order.
     */
    int[] iEImage;
    int[] iEXPos;
    int[] iEYPos;
    int[] iEValue;
    int iEPlayers;
    /**
     * Follows each player through lane swaps, because switchPlayerValues exchanges it with the
     * other stats.
     */
    int[] iEPlayer;
    Image2[] I2Monster;
    private int iMonsterImage;
    public int iExperience;
    int iPotions;
    Image2 I2Potion;
    /**
     * Six floating damage numbers: slots 0-2 sit over the monster lanes and 3-5 over the player
     * lanes. iDValue holds the frames left to show, and 0 means idle.
     */
    int[] iDValue;
    int[] iDDamage;
    int[] iDX;
    int[] iDY;
    Image2 I2Tut;
    Image2 I2Heart;
    int iMonsterType;
    public boolean bPlayerWins;
    int[] iMDoing;
    boolean bRun;
    /**
     * While true, paint returns at once. It stays true after run reports the fight as over.
     */
    boolean running;
    
    /**
     * Per monster type tables, all indexed by iMonsterType and each holding 35 entries. A damage
     * of 0 (only index 33 here) switches paint to the tutorial overlay.
     */
    int iMonsterTypeDamage[] = new int[]
    {
        1,2,2,
        1,2,3,
        3,3,3,
        6,6,6,
        10,9,8,       
        3,2,2,
        7,12,10,
        8,20,30,
        20,6,6,
        6,8,4,
        8,4,6,
        0,30,
    };
    
    int iMonsterTypeSpeed[] = new int[]
    {
        5,4,5,
        3,4,4,
        4,3,3,
        9,8,8,
        8,7,6,
        8,7,7,
        13,12,10,
        10,14,10,
        10,8,9,
        8,7,4,
        8,3,5,
        3,18,
    };    
    
    int iMonsterTypeWaittime[] = new int[]
    {
        5,6,7,
        18,12,7,
        10,7,3,
        5,7,10,
        9,4,1,
        7,4,4,
        4,4,6,
        8,2,2,
        2,4,6,
        8,6,4,
        5,1,1,
        10,5,
    };    
    
    int iMonsterTypeLife[] = new int[]
    {
        5,4,3,
        2,3,3,
        6,6,8,
        12,12,12,
        15,13,12,
        4,4,4,
        45,20,18,
        16,30,24,
        18,3,5,
        4,14,8,
        10,8,10,
        3,60,
    };    
    
    /**
     * Number of monsters (1 to 3) that fight for each type, copied to iMMonsters. It must not
     * exceed MAXNOFMONSTERS.
     */
    int iMonsterMonsters[] = new int[]
    {
        1,2,3,
        1,2,2,
        1,2,3,
        1,2,2,
        2,2,3,
        1,2,3,
        1,1,2,
        3,2,2,
        3,2,2,
        3,2,3,
        2,2,3,
        2,1,
    };     
    
    /**
     * Allocates the per-lane arrays and creates the sprite sheets for the nine monster images, the
     * three player images, the potion, the tutorial arrows and the heart.
     */
    public Fight() {
        iMLife = new int[MAXNOFMONSTERS];
        iMDoing = new int[MAXNOFMONSTERS];
        bMAttacked = new boolean[MAXNOFMONSTERS];
        iMXPos = new int[MAXNOFMONSTERS];
        iMValue = new int[MAXNOFMONSTERS];
        bMUnderAttack = new boolean[MAXNOFMONSTERS];
        
        I2Monster = new Image2[NOFMONSTERIMAGES];
        I2Tut = null;
        I2Heart = null;
        iMonsterType = 0;
        iEDamage = new int[3];
        iEArmor = new int[3];
        iELife = new int[3];
        iELifeMax = new int[3];
        iESpeed = new int[3];
        iEDoing = new int[3];
        bEUnderAttack = new boolean[3];
        I2E = new Image2[3];
        iEImage = new int[3];
        iEXPos = new int[3];
        iEYPos = new int[3];
        iEValue = new int[3];
        iEPlayer = new int[3];
        
        iExperience = 0;
        iDDamage = new int[6];
        iDX = new int[6];
        iDY = new int[6];
        iDValue = new int[6];
        PLAYFIELDY = new int[] {
            PLAYFIELDY1, PLAYFIELDY2, PLAYFIELDY3
        };
        bRun = false;
        oldMonsterLoaded = -1;
        running = true;
        frames = 0;
        for (int i = 0; i < NOFMONSTERIMAGES; i++)
            I2Monster[i] = new Image2("/gfx/enemi" + (i + 1) + ".png", 3, 2, false);

        I2E[0] = new Image2("/gfx/fight1.png", 3, 2, true);
        I2E[1] = new Image2("/gfx/fight2.png", 3, 2, true);
        I2E[2] = new Image2("/gfx/fight3.png", 3, 2, true);
        I2Potion = new Image2("/gfx/potion.png", 1, 1, true);
        I2Tut = new Image2("/gfx/tut.png", 4, 1, true);
        I2Heart = new Image2("/gfx/heart.png", 1, 1, true);
    }

    /**
     * Resets every lane for a new fight. Must run before run or paint, since it also creates
     * random and stores mu.
     */
    public void FightSet(int iMonsterType, int iMonsterImage, boolean e1Present, int e1Damage, int e1Armor, int e1Life, int e1LifeMax, int e1Speed, boolean e2Present, int e2Damage, int e2Armor, int e2Life, int e2LifeMax, int e2Speed, boolean e3Present, int e3Damage, int e3Armor, int e3Life, int e3LifeMax, int e3Speed, int iPotions, MultiOutPut mu) {
        int i;
        // A player with no life left is treated as absent, even if the caller passed it as
        // present.
        if (e1Life <= 0)
            e1Present = false;
        if (e2Life <= 0)
            e2Present = false;
        if (e3Life <= 0)
            e3Present = false;
        this.mu = mu;
        this.iMonsterType = iMonsterType;
        iMMonsters = iMonsterMonsters[iMonsterType];
        this.iPotions = iPotions;
        random = new Random();
        iExperience = 0;
        for (i = 0; i < MAXNOFMONSTERS; i++) {
            iMDoing[i] = DODOESNTPLAY;
            iMLife[i] = 0;
        }

        for (i = 0; i < iMMonsters; i++) {
            iMLife[i] = iMonsterTypeLife[iMonsterType];
            // Experience equals the monsters' total starting life. For example, type 1 with 2
            // monsters of life 4 gives 8.
            iExperience += iMonsterTypeLife[iMonsterType];
            iMDoing[i] = DOWAIT;
            iMXPos[i] = PLAYFIELDX1;
            bMUnderAttack[i] = false;
        }

        for (i = 0; i < 3; i++) {
            iEXPos[i] = PLAYFIELDX2;
            iEYPos[i] = PLAYFIELDY[i];
            bEUnderAttack[i] = false;
            iEImage[i] = i;
            iEPlayer[i] = i;
        }

        for (i = 0; i < 6; i++)
            iDValue[i] = 0;

        iMDamage = iMonsterTypeDamage[iMonsterType];
        iMSpeed = iMonsterTypeSpeed[iMonsterType];
        iMWait = iMonsterTypeWaittime[iMonsterType];
        // Counts present players among slots 2 and 3 only, then slows fast monsters when fewer
        // lanes are busy. With teams 1, speed 8 becomes 8/2+1 = 5. With teams 2, speed 9 becomes
        // 9/3+2 = 5.
        int teams = 0;
        if (e2Present)
            teams++;
        if (e3Present)
            teams++;
        if (iMSpeed > 4 && teams == 1)
            iMSpeed = iMSpeed / 2 + 1;
        if (iMSpeed > 5 && teams == 2)
            iMSpeed = iMSpeed / 3 + 2;
        this.iMonsterImage = iMonsterImage;
        // If more than KEEPINMEM monster sheets are loaded, the lowest-index loaded one is
        // unloaded. Setting i to NOFMONSTERIMAGES ends the loop, so at most one sheet is freed per
        // call.
        int loaded = 0;
        for (i = 0; i < NOFMONSTERIMAGES; i++)
            if (I2Monster[i].loaded)
                loaded++;

        // too many monster images cached: unload the first loaded one
        if (loaded > KEEPINMEM) {
            for (i = 0; i < NOFMONSTERIMAGES; i++)
                if (I2Monster[i].loaded) {
                    I2Monster[i].deLoad();
                    i = NOFMONSTERIMAGES;
                }

        }
        // Present players are packed into slots 0, 1, ... in order, and iEImage keeps each one's
        // own sprite.
        iEPlayers = 0;
        if (e1Present) {
            iEDamage[iEPlayers] = e1Damage;
            iEArmor[iEPlayers] = e1Armor;
            iELife[iEPlayers] = e1Life;
            iELifeMax[iEPlayers] = e1LifeMax;
            iEImage[iEPlayers] = 0;
            iEDoing[iEPlayers] = DOWAIT;
            iESpeed[iEPlayers] = e1Speed;
            iEPlayers++;
        }
        if (e2Present) {
            iEDamage[iEPlayers] = e2Damage;
            iEArmor[iEPlayers] = e2Armor;
            iELife[iEPlayers] = e2Life;
            iELifeMax[iEPlayers] = e2LifeMax;
            iEImage[iEPlayers] = 1;
            iEDoing[iEPlayers] = DOWAIT;
            iESpeed[iEPlayers] = e2Speed;
            iEPlayers++;
        }
        if (e3Present) {
            iEDamage[iEPlayers] = e3Damage;
            iEArmor[iEPlayers] = e3Armor;
            iELife[iEPlayers] = e3Life;
            iELifeMax[iEPlayers] = e3LifeMax;
            iEImage[iEPlayers] = 2;
            iEDoing[iEPlayers] = DOWAIT;
            iESpeed[iEPlayers] = e3Speed;
            iEPlayers++;
        }
        // Gives the empty slots the unused sprites so iEImage stays a permutation. With only e3
        // present, the slots get sprites 2, 0, 1.
        if (iEPlayers == 1) {
            if (e2Present) {
                iEImage[1] = 0;
                iEImage[2] = 2;
            }
            if (e3Present) {
                iEImage[1] = 0;
                iEImage[2] = 1;
            }
        }
        if (iEPlayers == 2) {
            if (e1Present && e2Present)
                iEImage[2] = 2;
            if (e1Present && e3Present)
                iEImage[2] = 1;
            if (e2Present && e3Present)
                iEImage[2] = 0;
        }
        // Every slot past the last present player gets life 0 and DODOESNTPLAY.
        for (; iEPlayers < 3; iEDoing[iEPlayers++] = DODOESNTPLAY)
            iELife[iEPlayers] = 0;

    }

    /**
     * Each active number is drawn, counted down and moved up 2 pixels per frame.
     */
    void drawFlyingValues(Graphics g) {
        for (int i = 0; i < 6; i++)
            if (iDValue[i] > 0) {
                iDValue[i]--;
                mu.printValue(g, iDX[i], iDY[i], iDDamage[i]);
                iDY[i] -= 2;
                // nextInt may be negative, so "% 3" gives -2..2 and the x drift per frame is
                // -3..1.
                iDX[i] += random.nextInt() % 3 - 1;
            }

    }

    /**
     * Monsters have no armor: the full damage of the same lane's player is subtracted. Life 5 hit
     * for 3 leaves 2.
     */
    void hitMonster(int i) {
        iMLife[i] -= iEDamage[i];
        if (iMLife[i] <= 0)
            iMDoing[i] = DODEAD;
        setFlyingValue(i, iEDamage[i]);
    }

    /**
     * Monster damage is reduced by the lane player's armor and never drops below 0. Damage 6
     * against armor 4 costs 2 life; against armor 8 it shows 0. Life is clamped at 0 when the
     * player dies.
     */
    void hitPlayer(int i) {
        int damage = iMDamage - iEArmor[i];
        if (damage > 0) {
            iELife[i] -= damage;
            if (iELife[i] <= 0) {
                iEDoing[i] = DODEAD;
                iELife[i] = 0;
            }
        } else {
            damage = 0;
        }
        setFlyingValue(i + 3, damage);
    }

    /**
     * Dead and absent monsters are not drawn. Idle, charging and returning sprites switch between
     * frames 0 and 1 every 4 frames.
     */
    public void paint(Graphics g) {
        if (running) {
            return;
        }
        for (int i = 0; i < iMMonsters; i++)
            if (iMDoing[i] == DOWAIT || iMDoing[i] == DOATTACK || iMDoing[i] == DORETURN) {
                I2Monster[iMonsterImage].drawFrame(g, iMXPos[i], PLAYFIELDY[i] - I2Monster[iMonsterImage].dy, (frames >> 2) & 1);
            } else if (iMDoing[i] == DOHIT) {
                // During DOHIT, iMValue runs 0..3 before runMonsters ends the strike, so the frame
                // shown is 3 or 4.
                I2Monster[iMonsterImage].drawFrame(g, iMXPos[i], PLAYFIELDY[i] - I2Monster[iMonsterImage].dy, 3 + (iMValue[i] >> 1));
            } else if (iMDoing[i] == DOGOTHIT) {
                I2Monster[iMonsterImage].drawFrame(g, iMXPos[i], PLAYFIELDY[i] - I2Monster[iMonsterImage].dy, 2);
            }

        for (int i = 0; i < iEPlayers; i++) {
            int image = iEImage[i];
            if (iEDoing[i] == DOWAIT || iEDoing[i] == DOATTACK || iEDoing[i] == DORETURN || iEDoing[i] == DOGOUP || iEDoing[i] == DOGODOWN || iEDoing[i] == DODRINKPOTION) {
                I2E[image].drawFrame(g, iEXPos[i], iEYPos[i] - I2E[image].dy, (frames >> 2) & 1);
            } else if (iEDoing[i] == DOHIT) {
                I2E[image].drawFrame(g, iEXPos[i], PLAYFIELDY[i] - I2E[image].dy, 3 + (iEValue[i] >> 1));
            } else if (iEDoing[i] == DOGOTHIT) {
                I2E[image].drawFrame(g, iEXPos[i], PLAYFIELDY[i] - I2E[image].dy, 2);
            }
            // The potion sprite blinks, shown on two frames out of every four.
            if (iEDoing[i] == DODRINKPOTION && (frames >> 1 & 1) == 0)
                I2Potion.draw(g, iEXPos[i], iEYPos[i] - I2E[image].dy);
        }

        for (int i = 0; i < iMMonsters; i++)
            if (iMLife[i] > 0) {
                mu.printValue(g, 21, SCOREFIELDY[i], iMLife[i]);
                I2Heart.draw(g, 11, SCOREFIELDY[i]);
            }

        for (int i = 0; i < 3; i++)
            if (iEDoing[i] != DODOESNTPLAY) {
                mu.printValue(g, -20, SCOREFIELDY[i], iELife[i], Graphics.RIGHT);
                I2Heart.draw(g, -11, SCOREFIELDY[i], Graphics.RIGHT);
            }

        I2Potion.draw(g, -90, 170, Graphics.RIGHT);
        mu.printValue(g, (-90 - I2Potion.dx) - 2, 173, iPotions, Graphics.RIGHT);
        drawFlyingValues(g);
        // Tutorial overlay for the monster type with zero damage.
        if (iMonsterTypeDamage[iMonsterType] == 0) {
                mu.print(g, 108, 52, 297);
                mu.print(g, 108, 89, 299);
                mu.print(g, 108, 126, 300);
                // (frames/3)&3 cycles 0,1,2,3, and 3 is mapped to 1, so the arrows bob by 0,1,2,1
                // pixels.
                int i = (frames / 3) & 3;
                if (i == 3)
                    i = 1;
                I2Tut.drawFrame(g, 94 + i, 54, 0);
                I2Tut.drawFrame(g, 94 + i, 91, 0);
                I2Tut.drawFrame(g, 94 + i, 128, 0);
                mu.print(g, 153, 71, 298);
                mu.print(g, 153, 109, 301);
                I2Tut.drawFrame(g, 160, 59 + i, 2);
                I2Tut.drawFrame(g, 160, 85 - i, 1);
                I2Tut.drawFrame(g, 160, 97 + i, 2);
                I2Tut.drawFrame(g, 160, 123 - i, 1);
                mu.print(g, 0, 4, 303, 2);
                mu.print(g, 0, 148, 302, 2);
        }
        frames++;
    }

    public boolean run() {
        running = true;
        for (int i = 0; i < 3; i++) {
            // Keys 1, 4 and 7 attack in lanes 0, 1 and 2; keys 3, 6 and 9 drink a potion. An
            // attack needs an idle player and a lane monster that is neither dead nor absent
            // (DODEAD and DODOESNTPLAY).
            if (mu.key_num[1 + i * 3] && iEDoing[i] == DOWAIT && iMDoing[i] < DODOESNTPLAY) {
                iEDoing[i] = DOATTACK;
                bMUnderAttack[i] = true;
            }
            // A potion can only be drunk by an idle player. iEValue counts 15 frames before
            // runPlayers restores full life.
            if (mu.key_num[3 + i * 3] && iEDoing[i] == DOWAIT && iPotions > 0) {
                iPotions--;
                iEDoing[i] = DODRINKPOTION;
                iEValue[i] = 15;
            }
        }

        // Key 2 swaps lanes 0 and 1, and key 8 swaps lanes 1 and 2. Each monster in the two lanes
        // must be near home, dead or returning, and each player must be idle or dead.
        if (mu.key_num[2]) {
            // With iMSpeed 4, the limit is 38*3/4 + 8 = 36.
            int limit = (PLAYFIELDY[1] - PLAYFIELDY[0]) * 3 / iMSpeed;
            limit += PLAYFIELDX1;
            // The last test refuses the swap while lane 2 is still moving up into a dead lane 1.
            if ((iMXPos[0] < limit || iMLife[0] <= 0 || iMDoing[0] == DORETURN) && (iMXPos[1] < limit || iMLife[1] <= 0 || iMDoing[1] == DORETURN) && (iEDoing[0] == DOWAIT || iELife[0] <= 0) && (iEDoing[1] == DOWAIT || iELife[1] <= 0) && (iELife[1] > 0 || iEDoing[2] != DOGOUP)) {
                if (iELife[0] > 0)
                    iEDoing[0] = DOGODOWN;
                if (iELife[1] > 0)
                    iEDoing[1] = DOGOUP;
            }
        }
        if (mu.key_num[8]) {
            int limit = (PLAYFIELDY[2] - PLAYFIELDY[1]) * 3 / iMSpeed;
            limit += PLAYFIELDX1;
            if ((iMXPos[1] < limit || iMLife[1] <= 0 || iMDoing[1] == DORETURN) && (iMXPos[2] < limit || iMLife[2] <= 0 || iMDoing[2] == DORETURN) && (iEDoing[1] == DOWAIT || iELife[1] <= 0) && (iEDoing[2] == DOWAIT || iELife[2] <= 0) && (iELife[1] > 0 || iEDoing[0] != DOGODOWN)) {
                if (iELife[1] > 0)
                    iEDoing[1] = DOGODOWN;
                if (iELife[2] > 0)
                    iEDoing[2] = DOGOUP;
            }
        }
        // Players move first. If all are dead, the fight ends as a loss before monsters move;
        // otherwise it ends as a win when every monster is dead. A true result means the fight is
        // over.
        if (runPlayers()) {
            setBackPlayerValues();
            bPlayerWins = false;
            return true;
        }
        if (runMonsters()) {
            setBackPlayerValues();
            bPlayerWins = true;
            return true;
        } else {
            running = false;
            return false;
        }
    }

    /**
     * Returns true when no active monster has life left. Dead monsters still go through the switch
     * but match no case.
     */
    boolean runMonsters() {
        boolean dead = true;
        for (int i = 0; i < iMMonsters; i++) {
            if (iMLife[i] > 0) {
                dead = false;
            }
            switch (iMDoing[i]) {
                case DOWAIT: 
                    // Attack chance is about 1 in iMWait per frame, and iMWait 1 attacks every
                    // frame. The lane player must be idle, drinking or charging, so lanes without
                    // a player are never attacked.
                    if (random.nextInt() % iMWait == 0 && (iEDoing[i] == DOWAIT || iEDoing[i] == DODRINKPOTION || iEDoing[i] == DOATTACK)) {
                        iMDoing[i] = DOATTACK;
                        bEUnderAttack[i] = true;
                    }
                    break;

                case DOATTACK: 
                    iMXPos[i] += iMSpeed;
                    // Contact occurs when the monster's right edge passes the player's x. If the
                    // player is already dead, the monster turns back instead.
                    if (iMXPos[i] + I2Monster[iMonsterImage].dx > iEXPos[i] && iELife[i] > 0) {
                        setInitiative(i);
                    }
                    if (iELife[i] <= 0) {
                        iMDoing[i] = DORETURN;
                    }
                    break;

                case DORETURN:
                    if (iMXPos[i] <= PLAYFIELDX1) {
                        bMUnderAttack[i] = false;
                        iMDoing[i] = DOWAIT;
                    } else {
                        iMXPos[i] -= iMSpeed;
                    }
                    break;

                case DOHIT:
                    // The strike lands on the fourth counted frame, before the other side finishes
                    // its five-frame recoil.
                    if (++iMValue[i] == 4) {
                        hitPlayer(i);
                        iMDoing[i] = DORETURN;
                    }
                    break;

                case DOGOTHIT:
                    if (++iMValue[i] == 5)
                        iMDoing[i] = DORETURN;
                    break;
            }
        }

        return dead;
    }

    
    /**
     * Returns true when no lane has a living player. Lanes marked DODOESNTPLAY have life 0.
     */
    boolean runPlayers() {
        boolean dead = true;
        for (int i = 0; i < 3; i++) {
            if (iELife[i] > 0) {
                dead = false;
            }
            switch (iEDoing[i]) {
                case DOATTACK: 
                    iEXPos[i] -= iESpeed[i];
                    if (iEXPos[i] < iMXPos[i] + I2Monster[iMonsterImage].dx) {
                        setInitiative(i);
                    }
                    break;

                case DORETURN: 
                    // PLAYFIELDX2 is the players' start x; the player stops being a target once
                    // back there.
                    if (iEXPos[i] >= PLAYFIELDX2) {
                        bEUnderAttack[i] = false;
                        iEDoing[i] = DOWAIT;
                    } else {
                        iEXPos[i] += iESpeed[i];
                    }
                    break;

                case DOHIT: 
                    if (++iEValue[i] == 4) {
                        hitMonster(i);
                        iEDoing[i] = DORETURN;
                    }
                    break;

                case DOGOTHIT: 
                    if (++iEValue[i] == 5)
                        iEDoing[i] = DORETURN;
                    break;

                // Only lanes 1 and 2 are sent up, so i-1 is always a valid lane.
                case DOGOUP: 
                    iEYPos[i] -= UPDOWNSPEED;
                    // If the lane above holds a living player, that player's DOGODOWN completes
                    // the swap. This branch finishes only when moving into a dead lane.
                    if (iELife[i - 1] <= 0) {
                        if (iEYPos[i] < PLAYFIELDY[i - 1]) {
                            iEYPos[i] = PLAYFIELDY[i - 1];
                            iEYPos[i - 1] = PLAYFIELDY[i];
                            iEDoing[i - 1] = DOWAIT;
                            iEDoing[i] = DODOESNTPLAY;
                            switchPlayerValues(i - 1, i);
                        }
                    }
                    break;

                // Only lanes 0 and 1 are sent down, so i+1 is always valid. Moving 3 pixels per
                // frame over the 38-pixel gap, the move ends on frame 13, at 109, and snaps to
                // 108.
                case DOGODOWN: 
                    iEYPos[i] += UPDOWNSPEED;
                    if (iEYPos[i] > PLAYFIELDY[i + 1]) {
                        // Both y values are set crosswise before switchPlayerValues swaps them, so
                        // each lane ends at its own baseline carrying the moved player's data.
                        iEYPos[i] = PLAYFIELDY[i + 1];
                        iEYPos[i + 1] = PLAYFIELDY[i];
                        // A dead partner is swapped into this lane and marked not playing.
                        if (iELife[i + 1] <= 0) {
                            iEDoing[i] = DODOESNTPLAY;
                        } else {
                            iEDoing[i] = DOWAIT;
                        }
                        iEDoing[i + 1] = DOWAIT;
                        switchPlayerValues(i, i + 1);
                    }
                    break;

                case DODRINKPOTION:
                    iEValue[i]--;
                    if (iEValue[i] == 0) {
                        iELife[i] = iELifeMax[i];
                        iEDoing[i] = DOWAIT;
                    }
                    break;
            }
        }
        return dead;
    }

    /**
     * Swaps lanes back until iEImage reads 0,1,2 again, so slot k once more holds the player with
     * sprite k. This handles all six orders. For example, 2,1,0 becomes 2,0,1, then 0,2,1, then
     * 0,1,2.
     */
    private void setBackPlayerValues() {
        if (iEImage[2] == 0) {
            switchPlayerValues(1, 2);
        }
        if (iEImage[1] == 0) {
            switchPlayerValues(0, 1);
        }
        if (iEImage[1] == 2) {
            switchPlayerValues(1, 2);
        }
    }

    /**
     * Starts a 20-frame floating number in slot i. Slots 0-2 appear above monster lane i, and
     * slots 3-5 above player lane i-3.
     */
    void setFlyingValue(int i, int damage) {
        iDDamage[i] = damage;
        if (i < 3) {
            iDX[i] = iMXPos[i];
            iDY[i] = PLAYFIELDY[i] - I2Monster[iMonsterImage].dy;
        } else {
            iDX[i] = iEXPos[i - 3];
            iDY[i] = PLAYFIELDY[i - 3] - I2E[i - 3].dy;
        }
        iDValue[i] = 20;
    }

    /**
     * Called when the two sides of lane i meet, and resets both strike counters. Each side starts
     * as recoiling and strikes instead only if it has advanced past its reach line: players at x
     * 94 or less, monsters at x 50 or more. Both or neither may strike. A waiting player stays at
     * x 136, so it can only recoil.
     */
    void setInitiative(int i) {
        iMValue[i] = 0;
        iEValue[i] = 0;
        int reach = 42;
        int monsterHitX = PLAYFIELDX1 + reach;
        int playerHitX = PLAYFIELDX2 - reach;
        iMDoing[i] = DOGOTHIT;
        iEDoing[i] = DOGOTHIT;
        if (iEXPos[i] <= playerHitX)
            iEDoing[i] = DOHIT;
        if (iMXPos[i] >= monsterHitX)
            iMDoing[i] = DOHIT;
    }

    /**
     * Exchanges every stat, sprite and position between lanes i and j. Status, counters and
     * under-attack flags stay with the lane, so callers must set them.
     */
    void switchPlayerValues(int i, int j) {
        int k = iEPlayer[j];
        iEPlayer[j] = iEPlayer[i];
        iEPlayer[i] = k;
        k = iEDamage[j];
        iEDamage[j] = iEDamage[i];
        iEDamage[i] = k;
        k = iEArmor[j];
        iEArmor[j] = iEArmor[i];
        iEArmor[i] = k;
        k = iELife[j];
        iELife[j] = iELife[i];
        iELife[i] = k;
        k = iELifeMax[j];
        iELifeMax[j] = iELifeMax[i];
        iELifeMax[i] = k;
        k = iESpeed[j];
        iESpeed[j] = iESpeed[i];
        iESpeed[i] = k;
        k = iEImage[j];
        iEImage[j] = iEImage[i];
        iEImage[i] = k;
        k = iEXPos[j];
        iEXPos[j] = iEXPos[i];
        iEXPos[i] = k;
        k = iEYPos[j];
        iEYPos[j] = iEYPos[i];
        iEYPos[i] = k;
    }

}
