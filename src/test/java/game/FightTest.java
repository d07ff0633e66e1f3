/*
 * Tests that drive Play through its fights and check what they leave behind. Some tests share one
 * Phone and use besideObject to place the player next to an object. Others build their own Phone,
 * start with newGame and walk with hold. The checks cover the stats startFight passes on and the
 * lives, potions and experience endFight copies back. They also cover the removed monster (kind
 * 255), the tune after each screen, the game-over screen with its hiscore, and the boss win. The
 * last test checks hiscore order in RecStore by itself.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Fights started from the map, their end carried back into the party, game over and the win.
 */
public class FightTest {

    /**
     * Built once in start and used by every test that only needs besideObject.
     */
    static Phone phone;

    @BeforeClass
    public static void start() {
        phone = new Phone(null);
    }

    /**
     * Runs the fight with the given keys held until it ends.
     */
    static void fightOut(Play play, MultiOutPut mu, int[] keys) {
        // Screen 1 is Play's FIGHT. The loop stops when the screen changes or after 3000 ticks.
        // The given keys are set true again before each run, so they count as held on every tick.
        for (int t = 0; t < 3000 && play.iScreen == 1; t++) {
            for (int k = 0; k < keys.length; k++) {
                mu.key_num[keys[k]] = true;
            }
            play.run();
        }
        // Fails when 3000 ticks pass and the fight is still on.
        assertEquals("the fight ended", false, play.iScreen == 1);
    }

    @Test
    public void tutorialFightIsWonAndRemovesItsMonster() {
        // Uses a Phone of its own, so the tutorial monster on map 0 has not been removed by
        // another test.
        Phone phone = new Phone(null);
        Play play = phone.newGame();
        // Ten ticks of walking right from the start reach object 3, which opens fight type 33.
        // Type 33 is not BOSS (34), so the fight tune 3 plays.
        phone.hold(Phone.RIGHT, 10);
        assertEquals(1, play.iScreen);
        assertEquals(33, play.fight.iMonsterType);
        assertEquals(3, play.mu.iMusicPlayed);
        // Keys 1 and 4 alternate, two ticks each, for at most 40 rounds or until the fight ends.
        for (int i = 0; i < 40 && play.iScreen == 1; i++) {
            phone.hold('1', 2);
            phone.hold('4', 2);
        }
        assertEquals(0, play.iScreen);
        // A new game starts with 0 experience, so all 6 points come from this fight.
        assertEquals(6, play.iExperience);
        // The kind entry of object 3 sits at slot 3 * 3, and 255 is REMOVED.
        assertEquals(255, play.sc.sLayer1[3 * 3]);
        for (int h = 0; h < 3; h++) {
            assertEquals(20, play.iLife[h]);
        }
        // Back on map 0, endFight restarts tune 1 + iMap = 1.
        assertEquals(1, play.mu.iMusicPlayed);
    }

    @Test
    public void wonFightAddsExperienceAndCarriesPotions() {
        MultiOutPut mu = new MultiOutPut(176, 208);
        // Object 4 is a monster of type 0.
        Play play = phone.besideObject(mu, 0, 4); // a monster of type 0
        play.iPotions = 2;
        // With life 0, hero 2 is passed to FightSet as not fighting.
        play.iLife[1] = 0;
        // One tick of walking touches the monster. Releasing right afterwards keeps later ticks
        // from moving the player.
        mu.right = true;
        play.run();
        mu.right = false;
        assertEquals(1, play.iScreen);
        assertEquals(0, play.fight.iMonsterType);
        // One tick with key 3 held brings the fight's potions from 2 to 1.
        mu.key_num[3] = true;
        play.run();
        assertEquals(1, play.fight.iPotions);
        mu.key_num[3] = false;
        fightOut(play, mu, new int[] {1});
        assertEquals(0, play.iScreen);
        assertEquals(5, play.iExperience);
        // endFight copies fight.iPotions, so the potion used stays used.
        assertEquals(1, play.iPotions);
        assertEquals(255, play.sc.sLayer1[4 * 3]);
        assertEquals(play.fight.iELife[0], play.iLife[0]);
        assertEquals(0, play.iLife[1]);
        // Hero 3 did not fight here and keeps his full 20.
        assertEquals(20, play.iLife[2]);
    }

    @Test
    public void fightTakesHeroStats() {
        MultiOutPut mu = new MultiOutPut(176, 208);
        Play play = phone.besideObject(mu, 0, 5);
        // Hero 1 is out of this fight, so the fight's slots begin with hero 2.
        play.iLife[0] = 0;
        play.iLife[1] = 7;
        // Hero 2 gets damage 1 + 3 = 4, armour 2, life 7 and life max 20 + 4 = 24.
        play.ItSword[1].iBonusDamage = 3;
        play.ItArmor[1].iBonusArmor = 2;
        play.ItArmor[1].iBonusLifeMax = 4;
        // Hero 3's speed 4 - 9 = -5 is raised to 1 by the Math.max in iSpeed.
        play.ItArmor[2].iBonusSpeed = -9;
        mu.right = true;
        play.run();
        mu.right = false;
        // hero 1 is out, so slot 0 holds hero 2 and slot 1 hero 3
        assertEquals(4, play.fight.iEDamage[0]);
        assertEquals(2, play.fight.iEArmor[0]);
        assertEquals(7, play.fight.iELife[0]);
        assertEquals(24, play.fight.iELifeMax[0]);
        assertEquals(1, play.fight.iESpeed[1]);
        assertEquals(98, play.fight.iEDoing[2]);
    }

    @Test
    public void lostFightShowsHiscoresAndReturnsToTheMenu() {
        // Final because the anonymous Check reads it.
        final Phone phone = new Phone(null);
        Play play = phone.newGame();
        play.iExperience = 9;
        // only hero 1 fights, and the monster's one lane is his
        play.iLife[0] = 1;
        play.iLife[1] = 0;
        play.iLife[2] = 0;
        // Puts the player's 16-pixel box just left of tile column 15 on row 12, at x 104 and y 96.
        // Two ticks right then touch the monster there.
        play.iPlayerX = 15 * 8 - 16;
        play.iPlayerY = 12 * 8;
        phone.hold(Phone.RIGHT, 2);
        // The fight runs on the phone's own ticks, not on run calls made here. The test waits up
        // to 200 × 50 ms for screen 2, GAMEOVER.
        for (int i = 0; i < 200 && play.iScreen != 2; i++) {
            Phone.sleep(50);
        }
        assertEquals(2, play.iScreen);
        assertEquals("A", play.rs.sHiscore[0]);
        assertEquals(9, play.rs.iHiscore[0]);
        // A new RecStore reads the same hiscore, which shows that endFight's rs.save() stored it.
        assertEquals(9, new RecStore().iHiscore[0]);
        // The left soft key on game over calls endPlay. The menu comes back on row 5 with the menu
        // tune 0.
        phone.press(Phone.SOFTLEFT);
        Phone.waitFor(new Phone.Check() {
            public boolean ok() {
                return phone.gs.runMenu && phone.gs.iMenu == 5;
            }
        });
        assertEquals(0, phone.gs.mu.iMusicPlayed);
    }

    @Test
    public void bossWonWinsTheGame() {
        final Phone phone = new Phone(null);
        Play play = phone.newGame();
        play.iExperience = 4;
        for (int h = 0; h < 3; h++) {
            // Very high bonuses let the heroes beat the boss within the loop's limit.
            play.ItSword[h].iBonusDamage = 60;
            play.ItArmor[h].iBonusArmor = 30;
        }
        // Moves to map 1, 16 pixels above tile row 34, so two ticks down touch the boss. Its type
        // 34 is BOSS, which starts tune 4.
        play.enterMap(1, 34 * 8, 34 * 8 - 16);
        phone.hold(Phone.DOWN, 2);
        assertEquals(34, play.fight.iMonsterType);
        assertEquals(4, phone.gs.mu.iMusicPlayed);
        for (int i = 0; i < 30 && !play.bWon; i++) {
            phone.hold('1', 10);
        }
        assertTrue(play.bWon);
        // The hiscore is the 4 experience set above plus 60 from the boss.
        assertEquals(4 + 60, play.rs.iHiscore[0]);
        Phone.waitFor(new Phone.Check() {
            public boolean ok() {
                // Once bWon is set, the screen shows menu 10 and the game has stopped. FIRE then
                // returns to menu 0.
                return phone.gs.iMenu == 10 && !phone.gs.playGame;
            }
        });
        phone.press(Phone.FIRE);
        assertEquals(0, phone.gs.iMenu);
    }

    @Test
    public void hiscoresStayInOrder() {
        // Equal scores keep the earlier entry first. Dan stays ahead of Fay, and Ann stays ahead
        // of Dan.
        RecStore rs = new RecStore();
        rs.addHiscore("Ann", 10);
        rs.addHiscore("Bob", 30);
        rs.addHiscore("Cid", 20);
        rs.addHiscore("Dan", 10);
        rs.addHiscore("Eve", 5);
        assertEquals("Bob", rs.sHiscore[0]);
        assertEquals("Cid", rs.sHiscore[1]);
        assertEquals("Ann", rs.sHiscore[2]);
        assertEquals("Dan", rs.sHiscore[3]);
        assertEquals(10, rs.iHiscore[3]);
        rs.addHiscore("Fay", 10);
        assertEquals("Dan", rs.sHiscore[3]);
    }
}
