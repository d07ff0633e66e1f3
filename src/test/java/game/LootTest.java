/*
 * Tests for the loot paths that touch starts. A box's item goes into gold, potions or the item
 * screen. The vendor's shop screen sells only for enough gold. On the item screen, runItem either
 * gives the item to the chosen hero or sells it. The tests set Play's fields directly, call touch
 * or run, and then check gold, potions, screen numbers (0 world, 3 shop, 4 item) and the heroes'
 * items. The first test builds its own game and the rest share one Phone.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Boxes, the vendor and the item screen.
 */
public class LootTest {

    static Phone phone;

    @BeforeClass
    public static void start() {
        phone = new Phone(null);
    }

    @Test
    public void boxOfDacridGoesToHeroTwoWhoFightsWithIt() {
        // Its own Phone, so the box on map 1 is still there.
        Phone phone = new Phone(null);
        Play play = phone.newGame();
        play.iGold = 10;
        // beside the difficulty 4 box on map 1
        play.enterMap(1, 15 * 8 - 16, 32 * 8);
        phone.hold(Phone.RIGHT, 2);
        assertEquals(4, play.iScreen);
        assertEquals(Item.SWORD, play.ItLoot.iWhat);
        assertEquals(3, play.ItLoot.iMaterial);
        assertTrue(play.ItLoot.bTemplate[6]);
        // RIGHT on the item screen moves iHero from 0 to 1, which is hero 2.
        phone.press(Phone.RIGHT);
        assertEquals(1, play.iHero);
        // The left soft key puts the sword into ItSword[1] and sells the old one.
        phone.press(Phone.SOFTLEFT);
        assertEquals(0, play.iScreen);
        assertEquals(Item.SWORD, play.ItSword[1].iWhat);
        assertEquals(10, play.iGold); // his old sword was nothing, worth 0
        // his next fight hits with base 1, black 4 and Dacrid 0
        play.startFight(0, 4);
        assertEquals(5, play.fight.iEDamage[1]);
        // Hero 2's life max and speed also rise, by 6 and 2 over the bases 20 and 4, while hero 1
        // still hits for 1.
        assertEquals(20 + 6, play.fight.iELifeMax[1]);
        assertEquals(4 + 2, play.fight.iESpeed[1]);
        assertEquals(1, play.fight.iEDamage[0]);
    }

    @Test
    public void boxLootReachesTheParty() {
        MultiOutPut mu = new MultiOutPut(176, 208);
        // Object 8 has kind 51, which is BOX + 1.
        Play play = phone.besideObject(mu, 0, 8); // the difficulty 1 box
        play.iPlayerX += 4;
        boolean[] seen = new boolean[5];
        for (int i = 0; i < 200; i++) {
            int gold = play.iGold;
            int potions = play.iPotions;
            // Each round puts kind 51 back and clears iTouched, so touch() takes the same box as a
            // new touch and draws new loot. The 200 draws must show each loot kind 0 to 4.
            play.sc.sLayer1[8 * 3] = 51;
            play.iTouched = -1;
            play.touch();
            assertEquals(255, play.sc.sLayer1[8 * 3]);
            int what = play.ItLoot.iWhat;
            seen[what] = true;
            assertEquals(what == Item.GOLD ? gold + play.ItLoot.iGold : gold, play.iGold);
            assertEquals(what == Item.POTION ? potions + 1 : potions, play.iPotions);
            // Only a sword or armour opens the item screen. Gold, a potion or nothing leave the
            // player in the world.
            assertEquals(what == Item.SWORD || what == Item.ARMOR ? 4 : 0, play.iScreen);
            // Returns to the world so the next round starts like the first.
            play.iScreen = 0;
        }
        for (int k = 0; k < 5; k++) {
            assertTrue("loot kind " + k, seen[k]);
        }
    }

    @Test
    public void itemScreenSellsAndSwaps() {
        MultiOutPut mu = new MultiOutPut(176, 208);
        Play play = phone.besideObject(mu, 0, 8);
        play.ItArmor[2].set("CBLJJJFFFFFFF"); // copper armour, armour 2
        int old = play.ItArmor[2].iValue(true);
        play.ItLoot.set("CDOJJJFFFFFFF"); // black armour, armour 5
        int value = play.ItLoot.iValue(true);
        play.showItem();
        // LEFT from hero 0 wraps to (0 + 3 - 1) % 3 = 2.
        mu.left = true;
        play.run();
        assertEquals(2, play.iHero);
        // runItem calls resetKeys, so a held key acts on one tick only.
        assertTrue("one press acts once", !mu.left);
        // ItLoot is not a sword, so Switch trades it with ItArmor[2]. ItLoot then holds the old
        // armour, and its sale value is the gold gained.
        mu.menu_left = true;
        play.run();
        assertEquals(5, play.ItArmor[2].iBonusArmor);
        assertEquals(old, play.iGold);
        assertEquals(5, play.iArmor(2));

        play.ItLoot.set("BBJKJJFFFFFFF");
        value = play.ItLoot.iValue(true);
        play.showItem();
        // The right soft key sells the item in hand and leaves the heroes' items as they are.
        mu.menu_right = true;
        play.run();
        assertEquals(0, play.iScreen);
        assertEquals(old + value, play.iGold);
        // The sold item never reached hero 1, whose sword stays kind 0.
        assertEquals(0, play.ItSword[0].iWhat);

        // the four good templates sum the bonus to 15, one more than heavy, power and evil
        play.ItLoot.set("BAJJJJFFFTTTF");
        int fourteen = play.ItLoot.iValue(true);
        play.ItLoot.set("BAJJJJFFTTTTF");
        play.showItem();
        mu.menu_right = true;
        play.run();
        assertTrue(play.iGold > old + value + fourteen);
    }

    @Test
    public void vendorSellsOnlyWhenTheGoldCoversThePrice() {
        MultiOutPut mu = new MultiOutPut(176, 208);
        // Object 9 is the vendor, kind 61, which is VENDOR + 1.
        Play play = phone.besideObject(mu, 0, 9); // the vendor
        mu.right = true;
        play.run();
        mu.right = false;
        assertEquals(3, play.iScreen);
        int what = play.ItLoot.iWhat;
        // newItem repeats until it draws something other than gold or nothing.
        assertTrue(what != Item.GOLD && what != Item.EMPTY);
        assertEquals(play.ItLoot.iValue(false), play.iPrice);
        // One gold short: the purchase is refused, the shop screen stays, and the gold is kept.
        play.iGold = play.iPrice - 1;
        mu.menu_left = true;
        play.run();
        assertEquals(3, play.iScreen);
        assertEquals(play.iPrice - 1, play.iGold);
        // With 3 gold over the price, 3 remains. A potion goes straight to the world, and a sword
        // or armour opens the item screen.
        play.iGold = play.iPrice + 3;
        mu.menu_left = true;
        play.run();
        assertEquals(3, play.iGold);
        assertEquals(what == Item.POTION ? 0 : 4, play.iScreen);
        assertEquals(what == Item.POTION ? 1 : 0, play.iPotions);
        // Buying does not remove the vendor, so he can be visited again.
        assertEquals(61, play.sc.sLayer1[9 * 3]); // the vendor stays

        // The run 8 pixels away finds no touch and clears iTouched. Stepping back then counts as a
        // new touch and opens the shop again.
        play.iScreen = 0;
        play.iPlayerX -= 8;
        play.run();
        play.iPlayerX += 8;
        play.run();
        assertEquals(3, play.iScreen);
        // The right soft key leaves the shop without buying.
        mu.menu_right = true;
        play.run();
        assertEquals(0, play.iScreen);
    }
}
