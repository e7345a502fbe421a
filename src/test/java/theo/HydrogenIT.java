/*
 * Runs one three-round battle through the Robocode engine and records it in static collections:
 * every turn's robot snapshots, our console output, our bullets and the enemy's bullets. Each test
 * then checks one behaviour against that record. The battle runs once in runBattle before any
 * test, so the tests only read shared state and can run in any order. The system property
 * robocode.home must point at a Robocode home that holds both robots.
 */
package theo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.Test;

import robocode.BattleResults;
import robocode.control.BattleSpecification;
import robocode.control.BattlefieldSpecification;
import robocode.control.RobocodeEngine;
import robocode.control.RobotSpecification;
import robocode.control.events.BattleAdaptor;
import robocode.control.events.BattleCompletedEvent;
import robocode.control.events.TurnEndedEvent;
import robocode.control.snapshot.IBulletSnapshot;
import robocode.control.snapshot.IRobotSnapshot;
import robocode.control.snapshot.ITurnSnapshot;
import robocode.util.Utils;

/**
 * One battle of theo.Hydrogen, loaded from its jar in the Robocode home that the build lays out,
 * against sample.Walls, which fires back. Robot 0 is ours, robot 1 the enemy.
 */
public class HydrogenIT {

    /**
     * One entry per ended turn, in order across all rounds; index 0 of each array is our robot.
     */
    static final List<IRobotSnapshot[]> turns = new ArrayList<IRobotSnapshot[]>();

    /** Our bullets by round and id: their power and the enemy's energy when first seen. */
    static final Map<String, double[]> ourBullets = new HashMap<String, double[]>();

    /**
     * Keys of the form round/bulletId for each enemy bullet; a set, so a bullet seen on many turns
     * counts once.
     */
    static final Set<String> enemyBullets = new HashSet<String>();

    /**
     * Our robot's output from every turn, concatenated in turn order.
     */
    static final StringBuilder console = new StringBuilder();

    static BattleResults ourResults;

    @BeforeClass
    public static void runBattle() {
        RobocodeEngine engine = new RobocodeEngine(new File(System.getProperty("robocode.home")));
        engine.addBattleListener(new BattleAdaptor() {
            public void onTurnEnded(TurnEndedEvent e) {
                ITurnSnapshot turn = e.getTurnSnapshot();
                IRobotSnapshot[] robots = turn.getRobots();
                turns.add(robots);
                console.append(robots[0].getOutputStreamSnapshot());
                for (IBulletSnapshot bullet : turn.getBullets()) {
                    // Prefixing the round keeps a bullet id from one round from colliding with the
                    // same id in another.
                    String key = turn.getRound() + "/" + bullet.getBulletId();
                    // Only the first snapshot of each of our bullets is stored, so the recorded
                    // enemy energy is the value when the bullet first appears, before it can land.
                    if (bullet.getOwnerIndex() == 1)
                        enemyBullets.add(key);
                    else if (!ourBullets.containsKey(key))
                        ourBullets.put(key, new double[] {bullet.getPower(), robots[1].getEnergy()});
                }
            }

            public void onBattleCompleted(BattleCompletedEvent e) {
                ourResults = e.getIndexedResults()[0];
            }
        });
        RobotSpecification[] robots = engine.getLocalRepository("theo.Hydrogen,sample.Walls");
        // Three rounds on an 800 by 600 field. Passing true makes runBattle wait until the battle
        // ends, so the records are complete before any test reads them.
        engine.runBattle(new BattleSpecification(3, new BattlefieldSpecification(800, 600), robots), true);
        engine.close();
    }

    /**
     * Turns after either robot's energy reaches zero are left out of the per-turn rates below.
     */
    static boolean bothAlive(IRobotSnapshot[] robots) {
        return robots[0].getEnergy() > 0 && robots[1].getEnergy() > 0;
    }

    @Test
    public void startLoadsTheRobotFromItsJarAndSetsItsColours() {
        IRobotSnapshot first = turns.get(0)[0];
        assertEquals("theo.Hydrogen", first.getName());
        assertEquals(Color.getHSBColor(0.8F, 0.9F, 0.8F).getRGB(), first.getBodyColor());
        assertEquals(Color.black.getRGB(), first.getGunColor());
        assertEquals(new Color(190, 255, 0).getRGB(), first.getRadarColor());
        // Fails if any console output contains SYSTEM: java., and prints the whole console as the
        // message.
        assertFalse(console.toString(), console.toString().contains("SYSTEM: java."));
    }

    @Test
    public void radarSweepsOverTheEnemy() {
        int alive = 0;
        int onEnemy = 0;
        IRobotSnapshot[] last = turns.get(0);
        for (IRobotSnapshot[] robots : turns) {
            if (bothAlive(robots)) {
                alive++;
                // The radar scans the arc it turned through this turn; the enemy reaches about 25
                // px to each side of its centre.
                double lastRadar = last[0].getRadarHeading();
                // swept is the signed angle the radar turned this turn, normalised into -pi..pi.
                // The enemy counts as scanned when its bearing from the previous radar heading
                // lies between 0 and swept, widened by halfWidth on each side.
                double swept = Utils.normalRelativeAngle(robots[0].getRadarHeading() - lastRadar);
                double dx = robots[1].getX() - robots[0].getX();
                double dy = robots[1].getY() - robots[0].getY();
                // atan2(dx, dy) follows Robocode's angle convention: 0 points north and angles
                // grow clockwise.
                double toEnemy = Utils.normalRelativeAngle(Math.atan2(dx, dy) - lastRadar);
                // Angular half width in radians; at 400 px this is 25 / 400 = 0.0625.
                double halfWidth = 25 / Math.hypot(dx, dy);
                if (toEnemy >= Math.min(0, swept) - halfWidth && toEnemy <= Math.max(0, swept) + halfWidth)
                    onEnemy++;
            }
            last = robots;
        }
        // Integer division: 95 live turns give 95 * 9 / 10 = 85, so at least 86 of them must have
        // scanned the enemy.
        assertTrue(onEnemy + " of " + alive, onEnemy > alive * 9 / 10);
    }

    @Test
    public void gunFiresAtPowerTwoWhileTheEnemyIsStrongAndDealsDamage() {
        int shots = 0;
        for (double[] shot : ourBullets.values()) {
            // Between the scan that set the power and this snapshot the enemy gains at most 9
            // energy.
            if (shot[1] >= 16 + 9) {
                assertEquals(2.0, shot[0], 0.0);
                shots++;
            }
        }
        // At least ten such shots over the three rounds, and some damage dealt by our bullets
        // overall.
        assertTrue(shots + " shots", shots >= 10);
        assertTrue(ourResults.getBulletDamage() > 0);
    }

    @Test
    public void movementKeepsMovingOffTheWallsWhileTheEnemyFires() {
        int alive = 0;
        int moving = 0;
        int atWall = 0;
        for (IRobotSnapshot[] robots : turns) {
            if (bothAlive(robots)) {
                alive++;
                if (robots[0].getVelocity() != 0)
                    moving++;
                double x = robots[0].getX();
                double y = robots[0].getY();
                // 19 is a robot's 18 px half width plus one, so these bounds flag turns where our
                // centre is within a pixel of its limit on the 800 by 600 field.
                if (x < 19 || x > 781 || y < 19 || y > 581)
                    atWall++;
            }
        }
        // More than ten enemy bullets means the movement checks ran while under fire.
        assertTrue(enemyBullets.size() > 10);
        assertTrue(moving + " of " + alive, moving > alive / 2);
        // Integer division again: 400 live turns allow at most 19 turns at a wall.
        assertTrue(atWall + " of " + alive, atWall < alive / 20);
    }
}
