/*
 * Calls PetStats' static decay, age, clamp and action methods directly, with no emulator running,
 * and checks the numbers they produce. setUp stamps every last-action time with one shared clock
 * reading, so each test moves only the times it means to overdue and can predict exact results.
 * The expected values show the decay rules: 10 energy for each 8 hours, 12 hygiene for each 12
 * hours, and so on.
 */
import static org.junit.Assert.*;

import java.util.function.IntPredicate;

import org.junit.Before;
import org.junit.Test;

/** The rules the care, decay, ageing and death of the pet rest on. */
public class PetStatsTest {

    static final long HOUR = 3600 * 1000L;
    static final long MONTH = 86400 * 1000L; // the game counts a month for each day
    /**
     * One clock reading shared by setUp and the test, so each time gap equals its offset exactly.
     */
    long now;

    @Before
    public void setUp() {
        now = System.currentTimeMillis();
        PetStats.lastSleepTime = PetStats.lastWashTime = PetStats.lastPlayTime = now;
        PetStats.lastStudyTime = PetStats.lastPracticeTime = now;
        JobsTest.setStats(50);
        PetStats.starved = PetStats.sick = false;
        // The miss counters start at zero, so each test sees its own count.
        PetStats.lowEnergyCount = PetStats.lowHygieneCount = 0;
    }

    @Test
    public void missedSleepsStarveThePet() {
        PetStats.energy = 20;
        PetStats.lastSleepTime = now - 2 * 8 * HOUR;
        // Two periods take 20 energy, from 20 to 0. Reaching 0 counts one low-energy time but does
        // not starve the pet yet, and the sleep time is reset to the present.
        PetStats.applyDecay();
        assertEquals(0, PetStats.energy);
        assertEquals(1, PetStats.lowEnergyCount);
        assertFalse(PetStats.starved);
        assertTrue(PetStats.lastSleepTime >= now);

        // Three earlier times plus this one make the fourth.
        PetStats.lowEnergyCount = 3;
        PetStats.lastSleepTime = now - 8 * HOUR;
        PetStats.applyDecay();
        assertTrue("fourth time at no energy", PetStats.starved);

        // The test resets to a fresh state before checking the second path to starving: three
        // periods missed in one decay call.
        setUp();
        PetStats.energy = 30;
        PetStats.lastSleepTime = now - 3 * 8 * HOUR;
        PetStats.applyDecay();
        assertTrue("three sleeps missed", PetStats.starved);
    }

    @Test
    public void missedWashesMakeThePetSick() {
        // Hygiene drops 12 for each 12 hours, so 12 reaches 0 and counts once.
        PetStats.hygiene = 12;
        PetStats.lastWashTime = now - 12 * HOUR;
        PetStats.applyDecay();
        assertEquals(0, PetStats.hygiene);
        assertEquals(1, PetStats.lowHygieneCount);
        assertFalse(PetStats.sick);
        assertTrue(PetStats.lastWashTime >= now);

        PetStats.lowHygieneCount = 2;
        PetStats.lastWashTime = now - 12 * HOUR;
        PetStats.applyDecay();
        assertTrue("third time unwashed", PetStats.sick);

        setUp();
        PetStats.hygiene = 24;
        // Two periods take 24 from 24 in one call, which is enough for sickness.
        PetStats.lastWashTime = now - 2 * 12 * HOUR;
        PetStats.applyDecay();
        assertTrue("two washes missed", PetStats.sick);
    }

    @Test
    public void funIntelligenceAndSkillDecayEachAfterItsOwnTime() {
        // The sleep time is one minute short of 8 hours, so energy stays at 50. Fun loses 10 after
        // 4 hours, intelligence 3 after 6 hours and skill 5 after 12 hours.
        PetStats.lastSleepTime = now - 8 * HOUR + 60000;
        PetStats.lastPlayTime = now - 4 * HOUR;
        PetStats.lastStudyTime = now - 6 * HOUR;
        PetStats.lastPracticeTime = now - 12 * HOUR;
        PetStats.applyDecay();
        assertArrayEquals(new int[] {50, 50, 47, 40, 45}, JobsTest.stats());
        assertTrue(PetStats.lastPlayTime >= now && PetStats.lastStudyTime >= now && PetStats.lastPracticeTime >= now);
    }

    @Test
    public void clampStatsKeepsEachStatWithin0And100() {
        // Values on both sides of the range are tested, plus 100, which must stay as it is.
        PetStats.energy = -5;
        PetStats.hygiene = 101;
        PetStats.intelligence = -1;
        PetStats.fun = 150;
        PetStats.skill = 100;
        PetStats.clampStats();
        assertArrayEquals(new int[] {0, 100, 0, 100, 100}, JobsTest.stats());
    }

    @Test
    public void updateAgeGrowsThePetAt14And146Months() {
        // At 13 months the pet stays in age stage 0 and keeps its stage.
        PetStats.birthTime = now - 13 * MONTH;
        PetStats.stage = 1;
        PetStats.updateAge();
        assertEquals(0, PetStats.ageStage);
        assertEquals(1, PetStats.stage);
        assertEquals("1y 1m 0d", PetStats.ageText);

        PetStats.birthTime = now - 14 * MONTH;
        // Each pair is {stage before, stage after} at 14 months, in age stage 1.
        int[][] grown = {{0, 3}, {1, 4}, {2, 5}, {3, 3}};
        for (int[] stage : grown) {
            PetStats.stage = stage[0];
            PetStats.updateAge();
            assertEquals(1, PetStats.ageStage);
            assertEquals(stage[1], PetStats.stage);
        }

        PetStats.birthTime = now - 146 * MONTH;
        // Each pair is {stage before, stage after} at 146 months, in age stage 2. Stage 0 stays 0
        // here.
        int[][] old = {{3, 6}, {4, 7}, {5, 8}, {0, 0}};
        for (int[] stage : old) {
            PetStats.stage = stage[0];
            PetStats.updateAge();
            assertEquals(2, PetStats.ageStage);
            assertEquals(stage[1], PetStats.stage);
        }
    }

    /**
     * The order is sleep, wash, study, play, practice, the same as the stats order, so kind k
     * raises stat k and selects actionEffects column k.
     */
    static final IntPredicate[] ACTIONS = {PetStats::sleep, PetStats::wash, PetStats::study, PetStats::play,
            PetStats::practice};

    @Test
    public void eachActionAddsItsEffects() {
        for (int kind = 0; kind < ACTIONS.length; kind++) {
            for (int item = 0; item < 2; item++) {
                JobsTest.setStats(50);
                // Both counters start at 2, so the test can see that only sleep clears the energy
                // counter and only wash clears the hygiene counter.
                PetStats.lowEnergyCount = PetStats.lowHygieneCount = 2;
                // The argument selects the item row in actionEffects[0][kind]; the test expects
                // true when the action is done.
                assertTrue(ACTIONS[kind].test(item));
                for (int s = 0; s < 5; s++) {
                    assertEquals("kind " + kind + ", item " + item + ", stat " + s,
                            50 + PetStats.actionEffects[0][kind][item][s], JobsTest.stats()[s]);
                }
                assertEquals(kind == 0 ? 0 : 2, PetStats.lowEnergyCount);
                assertEquals(kind == 1 ? 0 : 2, PetStats.lowHygieneCount);
            }
        }
    }

    @Test
    public void actionsDoNothingWhenTheirStatIsOver100() {
        for (int kind = 0; kind < ACTIONS.length; kind++) { // each checks its own stat, in the order of stats()
            // Only the acting stat is set to 101; the action must return false and leave all five
            // stats unchanged.
            PetStats.energy = kind == 0 ? 101 : 50;
            PetStats.hygiene = kind == 1 ? 101 : 50;
            PetStats.intelligence = kind == 2 ? 101 : 50;
            PetStats.fun = kind == 3 ? 101 : 50;
            PetStats.skill = kind == 4 ? 101 : 50;
            int[] over = JobsTest.stats();
            assertFalse(ACTIONS[kind].test(0));
            assertArrayEquals(over, JobsTest.stats());
        }
    }
}
