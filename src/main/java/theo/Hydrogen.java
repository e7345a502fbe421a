/*
 * A Robocode robot that keeps its radar on one enemy and, on each scan, refreshes its own state
 * and the enemy's before the movement and then the gun react. The enemy record, geometry helper,
 * gun and movement are built together and all share the same enemy object. Bullet power, shot
 * counts and the inset play field live here and are read by the other parts.
 */
package theo;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Random;

import robocode.AdvancedRobot;
import robocode.BulletHitBulletEvent;
import robocode.BulletHitEvent;
import robocode.DeathEvent;
import robocode.HitByBulletEvent;
import robocode.HitWallEvent;
import robocode.ScannedRobotEvent;
import robocode.util.Utils;

public class Hydrogen extends AdvancedRobot implements Types {

    final boolean isTC = false;

    final boolean isMC = false;

    Nucleus enemy = new Nucleus();

    Behavior utils = new Behavior(this, enemy);

    Gun gWave = new Gun(this, enemy, utils);

    Movement sWave = new Movement(this, enemy, utils);

    final Color purple = Color.getHSBColor(0.8F, 0.9F, 0.8F);

    final Color puce = new Color(190, 255, 0);

    Random duck = new Random();

    Rectangle2D.Double playField;

    double x;
    double y;
    double bPower;

    Point2D.Double position;

    double heading;
    double velocity;

    int lastDirection;

    long shotsFired;
    long shotsHit;
    double accuracy;

    @Override
    public boolean types (Hydrogen robot) {
        // Replaces the enemy record and the three parts with new ones bound to the given robot;
        // returns true when construction threw.
        boolean errorHappened = false;
        //re-creates the robot's components, reporting whether an exception occurred
        try {
            enemy = new Nucleus();
            utils = new Behavior(robot, enemy);
            gWave = new Gun(robot, enemy, utils);
            sWave = new Movement(robot, enemy, utils);
        } catch (Exception e) {
            out.println(e.getMessage());
            errorHappened = true;
        }
        return errorHappened;
    }

    public void run() {
        setColors(purple, Color.black, puce);
        setAdjustGunForRobotTurn(true);
        setAdjustRadarForRobotTurn(true);
        setAdjustRadarForGunTurn(true);
        // Field inset by 18 pixels on each side, the region a robot's centre can occupy.
        playField = new Rectangle2D.Double(18, 18, getBattleFieldWidth() - 18 * 2, getBattleFieldHeight() - 18 * 2);
        while (true) {
            turnRadarRight(Double.POSITIVE_INFINITY);
        }
    }

    //we need to constantly update the target info for our bot to track it and our accuracy compare to our enemy
    @SuppressWarnings("removal")
    public void onScannedRobot(ScannedRobotEvent e) {
        // Enemy energy is stored before updateSelf because bullet power depends on it, and our
        // heading is refreshed there before the absolute bearing is formed.
        enemy.energy = e.getEnergy();
        updateSelf();
        enemy.distance = e.getDistance();
        enemy.heading = e.getHeadingRadians();
        enemy.velocity = e.getVelocity();
        enemy.bearing = e.getBearingRadians();
        enemy.heading = e.getHeadingRadians();
        enemy.absBearing = (heading + (enemy.bearing));
        enemy.absBearing = Utils.normalRelativeAngle(enemy.absBearing);
        enemy.position = utils.getEnemyPosition(enemy.distance, enemy.absBearing);
        enemy.lateralHeading = Utils.normalRelativeAngle(enemy.heading - enemy.absBearing);
        enemy.lateralVelocity = enemy.velocity * Math.sin(enemy.lateralHeading);
        enemy.timeSinceReverse++;
        // A zero lateral velocity keeps the previous direction, so stopping does not count as a
        // reversal.
        if (enemy.lateralVelocity != 0)
            enemy.lateralDirection = (int) utils.sign(enemy.lateralVelocity);
        else
            enemy.lateralDirection = lastDirection;
        if (enemy.lateralDirection != lastDirection) {
            enemy.timeSinceReverse = 0.0;
        }
        lastDirection = new Double(enemy.lateralDirection).intValue();
        double radarOffset = Utils.normalRelativeAngle(Utils.normalAbsoluteAngle(enemy.absBearing) - Utils.normalAbsoluteAngle(getRadarHeadingRadians()));
        // Turning twice the remaining offset overshoots the enemy, so the sweep crosses it again
        // on the next tick; an offset of 0.1 turns 0.2.
        setTurnRadarRightRadians(radarOffset * 2);
        // Movement updates before the gun, and lastLateralVelocity is saved only afterwards so the
        // gun's features compare this tick with the previous one.
        sWave.update();
        gWave.update();
        enemy.lastLateralVelocity = enemy.lateralVelocity;
    }

    public void updateSelf() {
        heading = getHeadingRadians();
        velocity = getVelocity();
        x = getX();
        y = getY();
        position = new Point2D.Double(x, y);
        //bullet power
        bPower = 2.0;
        // Power is 2 normally; below 16 enemy energy it becomes energy / 5 clamped to [0.1, 3], so
        // 10 gives 2.0 and 4 gives 0.8.
        if (enemy.energy < 16) {
            bPower = utils.limit(0.1, (enemy.energy / 5.0), 3.0);
        }
    }

    public void onHitByBullet(HitByBulletEvent e) {
        // Both real hits and bullet collisions pass the bullet to the movement.
        sWave.onHit(e.getBullet());
    }

    public void onBulletHitBullet(BulletHitBulletEvent e) {
        sWave.onHit(e.getBullet());
    }

    public void onBulletHit(BulletHitEvent e) {
        shotsHit++;
    }

    public void onDeath(DeathEvent e) {
        out.println("ourAccuracy: " + accuracy);
        out.println("theirAccuracy: " + enemy.accuracy);
        out.println("----------");
        out.println("limitFactor" + sWave.flattenFactor);
    }

    public void onHitWall(HitWallEvent e) {}


    //draws the gun and movement waves
    public void onPaint(Graphics2D g) {
        gWave.paint(g);
        sWave.paint(g);
    }
}
