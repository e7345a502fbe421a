/*
 * Tests Movement through a real Hydrogen: painting the enemy marker, ignoring a wave from an
 * earlier round, and choosing a reverse move while surfing. The drive test swaps the robot's peer
 * for a proxy that records the first argument of each call by method name. That lets setMove and
 * setTurnBody be read back without an engine.
 */
package theo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import robocode.robotinterfaces.peer.IAdvancedRobotPeer;

public class MovementTest {

    @Test
    public void paintsTheEnemyCircleOnceItsPositionIsKnown() {
        Hydrogen robot = new Hydrogen();
        BufferedImage image = new BufferedImage(800, 600, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        // Runs before the enemy has a position; the test only needs this call to complete.
        robot.sWave.paint(g);
        robot.enemy.position = new Point2D.Double(200, 300);
        robot.sWave.paint(g);
        // Both pixels are 25 px from the enemy's centre along one axis, so they lie on a purple
        // circle of radius 25.
        assertEquals(robot.purple.getRGB(), image.getRGB(225, 300));
        assertEquals(robot.purple.getRGB(), image.getRGB(200, 275));
    }

    @Test
    public void aNewRoundHasNoWaveOfTheLastRoundToSurf() {
        Movement wave = new Movement();
        wave.shotLocation = new Point2D.Double(400, 300);
        wave.bSpeed = 14;
        // Fired at turn 200 of the last round, seen at turn 100 of this one.
        wave.distTraveled = -1400;
        Movement._surfGroup.add(wave);
        Hydrogen nextRound = new Hydrogen();
        nextRound.playField = new Rectangle2D.Double(18, 18, 764, 564);
        nextRound.position = new Point2D.Double(400, 100);
        // When no wave qualifies, the result is a Movement whose shotLocation is null.
        assertNull(nextRound.sWave.getClosestSurfableWave().shotLocation);
    }

    @Test
    public void reversesToASpotBehindWithItsBackTurnedToTheSpot() {
        Hydrogen robot = new Hydrogen();
        Map<String, Object> commands = new HashMap<String, Object>();
        robot.setPeer((IAdvancedRobotPeer) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {IAdvancedRobotPeer.class},
                (peer, method, args) -> commands.put(method.getName(), args[0])));
        robot.playField = new Rectangle2D.Double(18, 18, 764, 564);
        // Heading south, still, with the enemy due west: the safest spot is a few ticks' reversing
        // to the north.
        robot.position = new Point2D.Double(400, 300);
        robot.heading = Math.PI;
        robot.enemy.position = new Point2D.Double(100, 300);
        robot.enemy.bearing = Math.PI / 2;
        Movement wave = new Movement();
        wave.shotLocation = robot.enemy.position;
        wave.bSpeed = 14;
        wave.angleFromEnemy = Math.PI / 2;
        wave.latDir = 1;
        // A top robot speed of 8 px per tick against a 14 px per tick bullet: asin(8 / 14), about
        // 0.608 rad.
        wave.maxEscapeAngle = Math.asin(8.0 / 14);
        wave.dataPoint = new double[6];
        Movement._surfGroup.add(wave);
        robot.sWave.drive();
        Movement._surfGroup.clear();
        assertTrue((Double) commands.get("setMove") < 0);
        // A negative move means backing up, and a body turn within pi/4 of zero keeps the robot's
        // back towards the spot.
        assertEquals(0, (Double) commands.get("setTurnBody"), Math.PI / 4);
    }
}
