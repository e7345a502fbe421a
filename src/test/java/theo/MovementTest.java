package theo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

import org.junit.Test;

public class MovementTest {

    @Test
    public void paintsTheEnemyCircleOnceItsPositionIsKnown() {
        Hydrogen robot = new Hydrogen();
        BufferedImage image = new BufferedImage(800, 600, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        robot.sWave.paint(g);
        robot.enemy.position = new Point2D.Double(200, 300);
        robot.sWave.paint(g);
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
        assertNull(nextRound.sWave.getClosestSurfableWave().shotLocation);
    }
}
