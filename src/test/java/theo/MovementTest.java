package theo;

import static org.junit.Assert.assertEquals;

import java.awt.Graphics2D;
import java.awt.geom.Point2D;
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
}
