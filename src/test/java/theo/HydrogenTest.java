/*
 * Calls Hydrogen's event handlers directly on a fresh robot whose output goes into an in-memory
 * buffer, then inspects the printed text and the robot's fields. Movement keeps its wave list,
 * data list and factor map static, so all three are cleared after every test.
 */
package theo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.After;
import org.junit.Test;

import robocode.Bullet;
import robocode.BulletHitBulletEvent;
import robocode.DeathEvent;
import robocode.HitByBulletEvent;

/**
 * The robot's handlers called as Robocode calls them, outside a battle: none of these paths asks
 * the engine for anything.
 */
public class HydrogenTest {

    final Hydrogen robot = new Hydrogen();

    final ByteArrayOutputStream console = new ByteArrayOutputStream();

    {
        robot.out = new PrintStream(console, true);
        // The 800 by 600 field shrunk by 18 px on each side: 800 - 36 = 764 and 600 - 36 = 564.
        robot.playField = new Rectangle2D.Double(18, 18, 764, 564);
    }

    @After
    public void clearStaticLists() {
        Movement._surfGroup.clear();
        Movement._dataGroup.clear();
        Movement.factorMap.clear();
    }

    @Test
    public void deathReportPrintsBothAccuraciesAndTheLimitFactor() {
        robot.accuracy = 0.25;
        robot.enemy.accuracy = 0.5;
        robot.onDeath(new DeathEvent());
        String report = console.toString();
        assertTrue(report, report.contains("ourAccuracy: 0.25"));
        assertTrue(report, report.contains("theirAccuracy: 0.5"));
        // The expected text has no separator between limitFactor and its value.
        assertTrue(report, report.contains("limitFactor1.0"));
    }

    @Test
    public void typesRebuildsTheComponentsForTheGivenRobot() {
        Hydrogen other = new Hydrogen();
        Nucleus oldEnemy = robot.enemy;
        // After the call, the utils, gun and surfing components all point at the robot passed in,
        // and all share one new enemy object.
        assertFalse(robot.types(other));
        assertNotSame(oldEnemy, robot.enemy);
        assertSame(other, robot.utils.robot);
        assertSame(other, robot.gWave.robot);
        assertSame(other, robot.sWave.H);
        assertSame(robot.enemy, robot.utils.enemy);
        assertSame(robot.enemy, robot.gWave.enemy);
        assertSame(robot.enemy, robot.sWave.enemy);
    }

    @Test
    public void movementLearnsFromEnemyShotsThatHitUsOrOurBullets() {
        Movement wave = new Movement();
        wave.shotLocation = new Point2D.Double(400, 300);
        wave.distTraveled = 100;
        wave.angleFromEnemy = 0;
        wave.maxEscapeAngle = 0.6;
        Movement._surfGroup.add(wave);
        // 0.3 rad off the wave's angle to us, on its front: a guess factor of 0.3 / 0.6.
        Bullet bullet = new Bullet(0, 400 + 100 * Math.sin(0.3), 300 + 100 * Math.cos(0.3), 2.0, "sample.Walls", "theo.Hydrogen", false, 1);

        // Each hit uses a different dataPoint, so each event must add its own entry to _dataGroup
        // with guess factor 0.5.
        wave.dataPoint = new double[] {0.1, 0, 0, 0, 0, 0};
        // Set to true beforehand so the assertion after the event shows that the handler clears
        // it.
        robot.sWave.neighborsSet = true;
        robot.onHitByBullet(new HitByBulletEvent(0, bullet));
        assertTrue(Movement._dataGroup.contains(wave.dataPoint));
        assertEquals(0.5, robot.sWave.getGuessFactorForData(wave.dataPoint), 1e-9);
        assertFalse(robot.sWave.neighborsSet);

        wave.dataPoint = new double[] {0.9, 0, 0, 0, 0, 0};
        robot.sWave.neighborsSet = true;
        robot.onBulletHitBullet(new BulletHitBulletEvent(bullet, bullet));
        assertTrue(Movement._dataGroup.contains(wave.dataPoint));
        assertEquals(0.5, robot.sWave.getGuessFactorForData(wave.dataPoint), 1e-9);
        assertFalse(robot.sWave.neighborsSet);

        // With no wave left to match, a further hit adds no data point and the robot prints its
        // dropped-wave message instead.
        Movement._surfGroup.clear();
        robot.onHitByBullet(new HitByBulletEvent(0, bullet));
        assertEquals(2, Movement._dataGroup.size());
        assertTrue(console.toString().contains("Sorry Sir, Dropped A Wave"));
    }
}
