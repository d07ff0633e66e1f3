package game;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

/**
 * One game from its start or its saved state to its end: the world screen on the scroller's maps,
 * with the player, the objects of the map and the party's figures. run() is called every 50 ms and
 * returns false when the game ends without a win; bWon ends it with a win.
 */
public class Play {

    /**
     * Layer objects are placed in tiles, times TILESIZE for pixels, so a 16-pixel box spans two
     * tiles.
     */
    private static final int TILESIZE = 8;
    private static final int BOXSIZE = 16; // player and objects are 16 x 16
    private static final int STEP = 4; // pixels a tick
    private static final int WALLTILE = 8; // tile values from 8 up are walls
    private static final int NOFHEROES = 3;
    private static final int NOFMAPS = 7; // stairs lead to maps 0 to 6

    /**
     * Object kinds of the map layer: 0 to 2 scenery drawn over the player, then monsters, boxes,
     * vendors and stairs in ranges of their own; a removed object gets REMOVED.
     */
    private static final int ROOF = 0, LEAFS = 1, SIGN = 2, MONSTER = 10, BOX = 50, VENDOR = 60,
            STAIRS = 70, REMOVED = 255;
    /**
     * Frames of I2MVBS.
     */
    private static final int FRMONSTER = 0, FRVENDOR = 1, FRBOX = 2, FRSTAIRS = 3;
    /**
     * Frames of I2Player.
     */
    private static final int FRDOWN = 0, FRUP = 1, FRLEFT = 2, FRRIGHT = 3;
    /**
     * Screens of iScreen.
     */
    private static final int WORLD = 0, FIGHT = 1, GAMEOVER = 2, SHOP = 3, ITEM = 4;
    private static final int BOSS = 34; // the fight type that wins the game
    private static final int FIGHTTUNE = 3, BOSSTUNE = 4, MENUTUNE = 0;
    /**
     * Int 1 of the store holds this when it holds a saved game.
     */
    private static final int SAVEMARK = 1971;

    int SCREENWIDTH;
    int SCREENHEIGHT;
    MultiOutPut mu;
    Scroller sc;
    public boolean bWon = false;
    Image2 I2Player;
    Image2 I2MVBS;
    Image2 I2ExtraLeafs;
    Image2 I2ExtraRoof;
    Image2 I2ExtraSign;
    RecStore rs;
    Fight fight;
    Random random;

    int iMap;
    int iPlayerX, iPlayerY; // pixels, top left of the player's box
    int iPlayerFrame = FRDOWN;
    int iScrollX, iScrollY; // pixels, top left of the view on the map
    /**
     * The object the player touched on the last tick, -1 for none: an object acts only when its
     * touch begins.
     */
    int iTouched = -1;
    int iScreen = WORLD;
    int iFightType;
    int iFightObject; // the monster's index in the map layer

    int iGold = 0;
    int iPotions = 0;
    int iExperience = 0;
    int[] iLife = new int[NOFHEROES];
    Item[] ItSword = new Item[NOFHEROES];
    Item[] ItArmor = new Item[NOFHEROES];
    /**
     * The item found in a box, offered by a vendor or in hand on the item screen.
     */
    Item ItLoot;
    int iPrice; // the vendor's price of ItLoot
    int iHero; // the hero chosen on the item screen, 0 to 2
    /**
     * The removed objects of each map, one letter per object in file order: T removed, F not.
     */
    String[] sRemoved = new String[NOFMAPS];

    /**
     * Order matters here: the static Item setup comes first, every sRemoved entry is "" before
     * enterMap reads its length, and each hero starts at iLifeMax of his fresh items.
     */
    public Play(int width, int height, MultiOutPut _mu, GameScreen _gs, Scroller _sc, boolean bLoad) {
        SCREENWIDTH = width;
        SCREENHEIGHT = height;
        mu = _mu;
        sc = _sc;
        I2Player = new Image2("/gfx/player.png", 4, 1, true);
        I2MVBS = new Image2("/gfx/mvbs.png", 4, 1, true);
        I2ExtraLeafs = new Image2("/gfx/leafs.png", 1, 1, true);
        I2ExtraRoof = new Image2("/gfx/roof.png", 1, 1, true);
        I2ExtraSign = new Image2("/gfx/sign.png", 1, 1, true);
        rs = new RecStore();
        fight = new Fight();
        random = new Random();
        // Item.print draws through the static mu this constructor sets.
        new Item(mu, random);
        ItLoot = new Item(random);
        for (int h = 0; h < NOFHEROES; h++) {
            ItSword[h] = new Item(random);
            ItArmor[h] = new Item(random);
            iLife[h] = iLifeMax(h);
        }
        for (int n = 0; n < NOFMAPS; n++) {
            sRemoved[n] = "";
        }
        // The scroller outlives a game, so its map is read afresh.
        sc.iMapLoaded = -1;
        if (bLoad) {
            load();
        } else {
            // A new game starts on map 0 at tile 2, 2, which is pixel 16, 16.
            enterMap(0, 2 * TILESIZE, 2 * TILESIZE);
        }
    }

    /**
     * Writes the game to the store: ints 1 to 11, strings 0 to 6 and from 7 on each map's removed
     * objects.
     */
    void save() {
        // First, so that the removals of the map the player is on are in sRemoved before they are
        // written.
        keepRemoved();
        // Layout: int 1 mark, 2 music, 3 map, 4 and 5 position, 6 gold, 7 potions, 8 experience, 9
        // to 11 lives; string 0 name, 1 + 2h and 2 + 2h hero h's sword and armour, 7 to 13
        // removals.
        rs.saveInt(1, SAVEMARK);
        rs.saveInt(2, mu.useMusic ? 1 : 0);
        rs.saveInt(3, iMap);
        rs.saveInt(4, iPlayerX);
        rs.saveInt(5, iPlayerY);
        rs.saveInt(6, iGold);
        rs.saveInt(7, iPotions);
        rs.saveInt(8, iExperience);
        rs.saveString(0, mu.sName);
        for (int h = 0; h < NOFHEROES; h++) {
            rs.saveInt(9 + h, iLife[h]);
            rs.saveString(1 + 2 * h, ItSword[h].getSaveString());
            rs.saveString(2 + 2 * h, ItArmor[h].getSaveString());
        }
        for (int n = 0; n < NOFMAPS; n++) {
            rs.saveString(7 + n, sRemoved[n]);
        }
        rs.save();
    }

    /**
     * Reads back what save() wrote and puts the player where he was.
     */
    void load() {
        mu.sName = rs.loadString(0);
        iGold = rs.loadInt(6);
        iPotions = rs.loadInt(7);
        iExperience = rs.loadInt(8);
        for (int h = 0; h < NOFHEROES; h++) {
            iLife[h] = rs.loadInt(9 + h);
            ItSword[h].set(rs.loadString(1 + 2 * h));
            ItArmor[h].set(rs.loadString(2 + 2 * h));
        }
        for (int n = 0; n < NOFMAPS; n++) {
            sRemoved[n] = rs.loadString(7 + n);
        }
        // Last, because enterMap takes the map's removals from sRemoved.
        enterMap(rs.loadInt(3), rs.loadInt(4), rs.loadInt(5));
    }

    int iDamage(int h) {
        // Base 1 plus both items: a sword bonus of 3 gives 4.
        return 1 + ItSword[h].iBonusDamage + ItArmor[h].iBonusDamage;
    }

    int iArmor(int h) {
        // Base 0: only the items give armour.
        return ItSword[h].iBonusArmor + ItArmor[h].iBonusArmor;
    }

    int iLifeMax(int h) {
        // Base 20 plus both items: an armour bonus of 4 gives 24.
        return 20 + ItSword[h].iBonusLifeMax + ItArmor[h].iBonusLifeMax;
    }

    int iSpeed(int h) {
        // Never below 1: a bonus of -9 gives 4 - 9 = -5, which is raised to 1.
        return Math.max(1, 4 + ItSword[h].iBonusSpeed + ItArmor[h].iBonusSpeed);
    }

    /**
     * Loads map n with its tileset and tune, takes its removed objects off again and puts the player
     * at the given pixel position.
     */
    void enterMap(int n, int x, int y) {
        iMap = n;
        // loadMap reads the layer afresh, so the removals are applied after it. Each layer object
        // takes three ints: kind, tile x and tile y.
        sc.loadMap(n);
        // Bounded by both lengths, so an empty or short string leaves the later objects in place.
        for (int i = 0; i < sc.iNofLayer1 && i < sRemoved[n].length(); i++) {
            if (sRemoved[n].charAt(i) == 'T') {
                sc.sLayer1[i * 3] = REMOVED;
            }
        }
        sc.loadTileSet(n);
        iPlayerX = x;
        iPlayerY = y;
        // Cleared on arrival, so an object under the new position acts on the next touch.
        iTouched = -1;
        followPlayer();
        // The scroller is set straight to the view rather than scrolled there.
        sc.setScrollerPos(iScrollX, iScrollY);
        mu.stopMusic();
        // Map tunes follow the menu tune 0: map n plays tune 1 + n.
        mu.startMusic(1 + n);
    }

    /**
     * Keeps the removed objects of the map the player is on, which the scroller forgets when it
     * loads another.
     */
    void keepRemoved() {
        String s = "";
        // One letter for every object of the layer, so the string's length matches the map's
        // object count.
        for (int i = 0; i < sc.iNofLayer1; i++) {
            s += sc.sLayer1[i * 3] == REMOVED ? "T" : "F";
        }
        sRemoved[iMap] = s;
    }

    /**
     * Centres the view on the player, kept inside the part of the map the scroller can show.
     */
    void followPlayer() {
        // Example: 176 pixels wide, player at x 16: 16 + 8 - 88 = -64, clamped to 0. A map no
        // wider than the view gives a bound of 0 or less, and the view stays at 0.
        iScrollX = clamp(iPlayerX + BOXSIZE / 2 - SCREENWIDTH / 2, (sc.iMapTileWi - sc.iTileWi) * TILESIZE);
        iScrollY = clamp(iPlayerY + BOXSIZE / 2 - SCREENHEIGHT / 2, (sc.iMapTileHe - sc.iTileHe) * TILESIZE);
    }

    private static int clamp(int i, int max) {
        return Math.max(0, Math.min(i, max));
    }

    /**
     * A box at x, y may stand where none of its corners lies on a wall or outside the map.
     */
    boolean bFree(int x, int y) {
        // The box's last pixel is x + 15. Only the four corners are tested.
        int x2 = x + BOXSIZE - 1;
        int y2 = y + BOXSIZE - 1;
        return bFreeAt(x, y) && bFreeAt(x2, y) && bFreeAt(x, y2) && bFreeAt(x2, y2);
    }

    private boolean bFreeAt(int x, int y) {
        // Outside the map counts as a wall.
        if (x < 0 || y < 0 || x >= sc.iMapTileWi * TILESIZE || y >= sc.iMapTileHe * TILESIZE) {
            return false;
        }
        return sc.map[x / TILESIZE][y / TILESIZE] < WALLTILE;
    }

    public boolean run() {
        // Only game over's left soft key and the world's right soft key return false.
        if (iScreen == FIGHT) {
            if (fight.run()) {
                endFight();
            }
        } else if (iScreen == SHOP) {
            runShop();
        } else if (iScreen == ITEM) {
            runItem();
        } else if (iScreen == GAMEOVER) {
            if (mu.menu_left) {
                mu.menu_left = false;
                endPlay();
                return false;
            }
        } else {
            return runWorld();
        }
        return true;
    }

    /**
     * Play ends without a win: the menu tune comes back.
     */
    void endPlay() {
        mu.stopMusic();
        mu.startMusic(MENUTUNE);
    }

    boolean runWorld() {
        // The right soft key saves the game and leaves it.
        if (mu.menu_right) {
            mu.menu_right = false;
            save();
            endPlay();
            return false;
        }
        int dx = 0;
        int dy = 0;
        // Later tests overwrite earlier ones: down wins over up, right over left, and the frame is
        // that of the last direction tested that is held.
        if (mu.up || mu.key_num[2]) {
            dy = -STEP;
            iPlayerFrame = FRUP;
        }
        if (mu.down || mu.key_num[8]) {
            dy = STEP;
            iPlayerFrame = FRDOWN;
        }
        if (mu.left || mu.key_num[4]) {
            dx = -STEP;
            iPlayerFrame = FRLEFT;
        }
        if (mu.right || mu.key_num[6]) {
            dx = STEP;
            iPlayerFrame = FRRIGHT;
        }
        // Each axis moves on its own, so the player slides along a wall he walks into at a slant.
        if (dx != 0 && bFree(iPlayerX + dx, iPlayerY)) {
            iPlayerX += dx;
        }
        if (dy != 0 && bFree(iPlayerX, iPlayerY + dy)) {
            iPlayerY += dy;
        }
        touch();
        // The scroller is moved by the view's change this tick, one axis at a time.
        int iOldX = iScrollX;
        int iOldY = iScrollY;
        followPlayer();
        if (iScrollX > iOldX) {
            sc.right(iScrollX - iOldX);
        } else if (iScrollX < iOldX) {
            sc.left(iOldX - iScrollX);
        }
        if (iScrollY > iOldY) {
            sc.down(iScrollY - iOldY);
        } else if (iScrollY < iOldY) {
            sc.up(iOldY - iScrollY);
        }
        return true;
    }

    /**
     * Finds the object the player touches and acts on it when the touch begins.
     */
    void touch() {
        int iNow = -1;
        // The first touching object in layer order wins. Scenery below MONSTER and removed objects
        // are never touched. Two boxes touch when both axis distances are under 16 pixels.
        for (int i = 0; i < sc.iNofLayer1 && iNow == -1; i++) {
            int kind = sc.sLayer1[i * 3];
            if (kind >= MONSTER && kind != REMOVED
                    && Math.abs(sc.sLayer1[i * 3 + 1] * TILESIZE - iPlayerX) < BOXSIZE
                    && Math.abs(sc.sLayer1[i * 3 + 2] * TILESIZE - iPlayerY) < BOXSIZE) {
                iNow = i;
            }
        }
        // Same object as last tick, or still none: nothing acts. Standing on an object triggers it
        // once, and stepping off and back on triggers it again.
        if (iNow == iTouched) {
            return;
        }
        iTouched = iNow;
        if (iNow == -1) {
            return;
        }
        int kind = sc.sLayer1[iNow * 3];
        // The offset of a kind from the start of its range is the target map, the item argument or
        // the fight type.
        if (kind >= STAIRS) {
            useStairs(kind - STAIRS);
        } else if (kind >= VENDOR) {
            // The vendor sells only swords, armour and potions.
            do {
                ItLoot.newItem(kind - VENDOR);
            } while (ItLoot.iWhat == Item.GOLD || ItLoot.iWhat == Item.EMPTY);
            // The vendor asks iValue(false), while a sale pays iValue(true).
            iPrice = ItLoot.iValue(false);
            iScreen = SHOP;
            // The walk that touched the vendor does not choose on his screen.
            mu.resetKeys();
        } else if (kind >= BOX) {
            // Removed before the loot is drawn, so a box gives loot only once.
            sc.sLayer1[iNow * 3] = REMOVED;
            ItLoot.newItem(kind - BOX);
            if (ItLoot.iWhat == Item.GOLD) {
                iGold += ItLoot.iGold;
            } else if (ItLoot.iWhat == Item.POTION) {
                iPotions++;
            } else if (ItLoot.iWhat != Item.EMPTY) {
                showItem();
            }
        } else {
            startFight(kind - MONSTER, iNow);
        }
    }

    /**
     * Opens the item screen on the sword or armour in hand, for hero 1 first.
     */
    void showItem() {
        iHero = 0;
        iScreen = ITEM;
        mu.resetKeys();
    }

    /**
     * The vendor's screen: the left soft key buys when the gold covers the price, the right one
     * leaves.
     */
    void runShop() {
        if (mu.menu_left) {
            // With too little gold nothing happens and the shop stays open.
            if (iGold >= iPrice) {
                iGold -= iPrice;
                if (ItLoot.iWhat == Item.POTION) {
                    iPotions++;
                    iScreen = WORLD;
                } else {
                    showItem();
                }
            }
        } else if (mu.menu_right) {
            iScreen = WORLD;
        }
        // Reset every tick, so a held key acts only once.
        mu.resetKeys();
    }

    /**
     * The item screen: left and right choose the hero, the left soft key gives him the item and
     * sells his old one, the right soft key sells the item.
     */
    void runItem() {
        if (mu.left || mu.key_num[4]) {
            // Wraps: left from index 0 gives (0 + 2) % 3 = 2.
            iHero = (iHero + NOFHEROES - 1) % NOFHEROES;
        } else if (mu.right || mu.key_num[6]) {
            iHero = (iHero + 1) % NOFHEROES;
        } else if (mu.menu_left) {
            // Anything but a sword goes to the armour slot. After the switch ItLoot holds the
            // hero's old item, so its sale value is what the gold gains.
            Item.Switch(ItLoot.iWhat == Item.SWORD ? ItSword[iHero] : ItArmor[iHero], ItLoot);
            iGold += ItLoot.iValue(true);
            iScreen = WORLD;
        } else if (mu.menu_right) {
            iGold += ItLoot.iValue(true);
            iScreen = WORLD;
        }
        mu.resetKeys();
    }

    /**
     * Starts a fight of the given type with every hero whose life is above 0.
     */
    void startFight(int type, int iObject) {
        iFightType = type;
        iFightObject = iObject;
        // A hero at 0 life is passed as not fighting. The fight keeps its own lives and potions,
        // which endFight reads back.
        fight.FightSet(type, type % 9,
                iLife[0] > 0, iDamage(0), iArmor(0), iLife[0], iLifeMax(0), iSpeed(0),
                iLife[1] > 0, iDamage(1), iArmor(1), iLife[1], iLifeMax(1), iSpeed(1),
                iLife[2] > 0, iDamage(2), iArmor(2), iLife[2], iLifeMax(2), iSpeed(2),
                iPotions, mu);
        iScreen = FIGHT;
        mu.stopMusic();
        mu.startMusic(type == BOSS ? BOSSTUNE : FIGHTTUNE);
    }

    /**
     * Carries the fight's end back into the party: lives and potions always, experience and the
     * monster's removal when it is won; the boss won wins the game, a lost fight ends it.
     */
    void endFight() {
        for (int h = 0; h < NOFHEROES; h++) {
            // Copied back whether the fight was won or lost.
            iLife[h] = fight.iELife[h];
        }
        iPotions = fight.iPotions;
        mu.stopMusic();
        // The map tune comes back on a loss too.
        mu.startMusic(1 + iMap);
        // A loss overwrites this with GAMEOVER.
        iScreen = WORLD;
        if (fight.bPlayerWins) {
            iExperience += fight.iExperience;
            sc.sLayer1[iFightObject * 3] = REMOVED;
            if (iFightType == BOSS) {
                // The hiscore is stored on the boss's win and on any loss.
                rs.addHiscore(mu.sName, iExperience);
                rs.save();
                bWon = true;
            }
        } else {
            rs.addHiscore(mu.sName, iExperience);
            rs.save();
            iScreen = GAMEOVER;
        }
    }

    /**
     * Takes the player to map n, two tiles below that map's stairs leading back here.
     */
    void useStairs(int n) {
        int iFrom = iMap;
        // Before loadMap, which replaces the layer that holds this map's removals.
        keepRemoved();
        sc.loadMap(n);
        // The map is read here only to find the stairs whose kind leads back to iFrom. enterMap
        // reads it again together with its removals.
        for (int i = 0; i < sc.iNofLayer1; i++) {
            if (sc.sLayer1[i * 3] == STAIRS + iFrom) {
                // Two tiles below is 16 pixels, exactly BOXSIZE, which the touch test (< BOXSIZE)
                // does not count, so the arrival does not send the player back.
                enterMap(n, sc.sLayer1[i * 3 + 1] * TILESIZE, (sc.sLayer1[i * 3 + 2] + 2) * TILESIZE);
                return;
            }
        }
    }

    public void paint(Graphics g) {
        if (iScreen == WORLD) {
            paintWorld(g);
            return;
        }
        // The other screens clear to black first; the shop and the item screen share paintItem.
        g.setClip(0, 0, SCREENWIDTH, SCREENHEIGHT);
        g.setColor(0);
        g.fillRect(0, 0, SCREENWIDTH, SCREENHEIGHT);
        if (iScreen == FIGHT) {
            fight.paint(g);
        } else if (iScreen == GAMEOVER) {
            paintGameOver(g);
        } else {
            paintItem(g);
        }
    }

    /**
     * The vendor's offer or the item in hand: title, the item, and its price or sale value.
     */
    void paintItem(Graphics g) {
        ItLoot.print(g, 0, 30);
        // Three text lines plus 12 pixels above the bottom.
        int y = SCREENHEIGHT - 3 * mu.iCharSizeY - 12;
        if (iScreen == SHOP) {
            mu.print(g, 0, 8, 354, 2);
            mu.print(g, 8, y, 355);
            mu.printValue(g, 70, y, iPrice);
            mu.print(g, 1, -1, 357, Graphics.BOTTOM);
            mu.print(g, -1, -1, 371, Graphics.BOTTOM | Graphics.RIGHT);
        } else {
            mu.print(g, 0, 8, 353, 2);
            mu.print(g, 8, y - mu.iCharSizeY - 4, 359);
            mu.printValue(g, 70, y - mu.iCharSizeY - 4, iHero + 1);
            mu.print(g, 8, y, 355);
            mu.printValue(g, 70, y, ItLoot.iValue(true));
            mu.print(g, 1, -1, 356, Graphics.BOTTOM);
            mu.print(g, -1, -1, 358, Graphics.BOTTOM | Graphics.RIGHT);
        }
    }

    void paintGameOver(Graphics g) {
        mu.print(g, 0, 20, 360, 2);
        mu.print(g, 0, 50, 361, 2);
        for (int i = 0; i < RecStore.iNofHiscores; i++) {
            // One row per hiscore, a line height plus 4 pixels apart.
            int y = 75 + i * (mu.iCharSizeY + 4);
            mu.cheatPrint(g, 20, y, rs.sHiscore[i]);
            mu.printValue(g, -20, y, rs.iHiscore[i], Graphics.RIGHT);
        }
        mu.print(g, 1, -1, 392, Graphics.BOTTOM);
    }

    void paintWorld(Graphics g) {
        g.setClip(0, 0, SCREENWIDTH, SCREENHEIGHT);
        sc.paint(g, 0, 0);
        // Objects first, then the player, then the scenery that stands over him.
        for (int i = 0; i < sc.iNofLayer1; i++) {
            int kind = sc.sLayer1[i * 3];
            // From tile position to screen pixels.
            int x = sc.sLayer1[i * 3 + 1] * TILESIZE - iScrollX;
            int y = sc.sLayer1[i * 3 + 2] * TILESIZE - iScrollY;
            if (kind >= MONSTER && kind < BOX) {
                I2MVBS.drawFrame(g, x, y, FRMONSTER);
            } else if (kind >= BOX && kind < VENDOR) {
                I2MVBS.drawFrame(g, x, y, FRBOX);
            } else if (kind >= VENDOR && kind < STAIRS) {
                I2MVBS.drawFrame(g, x, y, FRVENDOR);
            } else if (kind >= STAIRS && kind != REMOVED) {
                I2MVBS.drawFrame(g, x, y, FRSTAIRS);
            }
        }
        I2Player.drawFrame(g, iPlayerX - iScrollX, iPlayerY - iScrollY, iPlayerFrame);
        for (int i = 0; i < sc.iNofLayer1; i++) {
            int kind = sc.sLayer1[i * 3];
            int x = sc.sLayer1[i * 3 + 1] * TILESIZE - iScrollX;
            int y = sc.sLayer1[i * 3 + 2] * TILESIZE - iScrollY;
            if (kind == ROOF) {
                I2ExtraRoof.draw(g, x, y);
            } else if (kind == LEAFS) {
                I2ExtraLeafs.draw(g, x, y);
            } else if (kind == SIGN) {
                I2ExtraSign.draw(g, x, y);
            }
        }
        mu.print(g, 2, 2, 350);
        mu.printValue(g, 2, 2 + mu.iCharSizeY, iGold);
        mu.print(g, -2, 2, 351, Graphics.RIGHT);
        mu.printValue(g, -2, 2 + mu.iCharSizeY, iPotions, Graphics.RIGHT);
        mu.print(g, -1, -1, 352, Graphics.BOTTOM | Graphics.RIGHT);
    }
}
