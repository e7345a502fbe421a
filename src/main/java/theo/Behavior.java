/*
 * Geometry and aiming helpers shared by the robot, its gun and its movement, all working on the
 * same Hydrogen and Nucleus objects passed in at construction. Angles follow Robocode's
 * convention, measured clockwise from north, so points are projected with sine for x and cosine
 * for y. predictPosition runs an iterative linear prediction and keeps its intermediate values in
 * this object's fields, while getOffset turns a bearing into a fraction of a wave's escape angle.
 */
package theo;

import java.awt.geom.Point2D;

class Behavior {

    double PI = Math.PI;

    /**
     * Intermediate values of predictPosition, overwritten on every call.
     */
    double gunOffset;
    double deltaX;
    double deltaY;

    Nucleus enemy;
    Hydrogen robot;
    double predictX;
    double predictY;
    double timeSteps;
    double bulletFlightTime;
    double antDistance;
    double bulletSpeed;
    double allowedDistance;

    Point2D.Double startPosition;
    Point2D.Double nextPosition;

    String alphabet = "abcdefghijklmnopqrstuvwxyz";
    double width;
    double height;

    Behavior(Hydrogen robot, Nucleus enemy) {
        this.robot = robot;
        this.enemy = enemy;
    }

    /**
     * Shifts by at most one full turn, so inputs within (-3π, 3π) come back in [-π, π]; for
     * example 4.0 becomes about -2.28.
     */
    public double normaliseBearing(double bearing) {
        if (bearing < -PI)
            return bearing + 2 * PI;
        if (bearing > PI)
            return bearing - 2 * PI;
        return bearing;
    }

    public double normaliseAngle(double angle) {
        if (angle < 0.0)
            return angle + PI * 2.0;
        if (angle > 2.0 * PI)
            return angle - 2.0 * PI;
        return angle;
    }

    /**
     * Robocode bullet speed: power 2 gives 20 - 6 = 14 pixels per tick.
     */
    public double bSpeed(double power) {
        return (20.0 - (3.0 * power));
    }

    public Point2D.Double project(Point2D.Double source, double distance, double angle) {
        return new Point2D.Double(source.x + distance * Math.sin(angle), source.y + distance * Math.cos(angle));
    }

    public Point2D.Double project(double x, double y, double distance, double angle) {
        return new Point2D.Double(x + distance * Math.sin(angle), y + distance * Math.cos(angle));
    }

    /**
     * Clamps the point in place to 18 pixels from each wall, half a robot's width, and returns the
     * same object.
     */
    public Point2D.Double correctPosition(Point2D.Double pos) {
        pos.x = limit(18.0, pos.x, robot.getBattleFieldWidth() - 18.0);
        pos.y = limit(18.0, pos.y, robot.getBattleFieldHeight() - 18.0);
        return pos;
    }

    /**
     * Clamps med into the range; when low exceeds high the two bounds act swapped, so limit(5, 9,
     * 1) gives 5.
     */
    public double limit(double low, double med, double high) {
        if (low <= high)
            return Math.min(Math.max(low, med), high);
        return Math.max(Math.min(low, med), high);
    }

    public Point2D.Double getEnemyPosition(double dist, double angle) {
        return project(robot.position, dist, angle);
    }

    // Linear prediction of enemy position to fire the gun
    public double predictPosition() {
        // Starts from the enemy's current offset, then repeats ten times: project the enemy along
        // its heading for the bullet's flight time, then recompute that distance and flight time.
        // At 280 pixels and power 2 the flight takes 20 ticks, so an enemy at speed 8 is first
        // placed 160 pixels ahead.
        deltaX = enemy.distance * Math.sin(enemy.absBearing);
        deltaY = enemy.distance * Math.cos(enemy.absBearing);
        enemy.x = deltaX + robot.position.x;
        enemy.y = deltaY + robot.position.y;
        gunOffset = Math.atan2(deltaX, deltaY);
        gunOffset -= robot.getGunHeadingRadians();
        gunOffset = normaliseBearing(gunOffset);
        antDistance = enemy.distance;
        bulletSpeed = bSpeed(robot.bPower);
        bulletFlightTime = antDistance / bulletSpeed;
        allowedDistance = enemy.velocity * bulletFlightTime;
        startPosition = new Point2D.Double(enemy.x, enemy.y);
        for (int i = 0; i < 10; i++) {
            nextPosition = project(startPosition, allowedDistance, enemy.heading);
            antDistance = nextPosition.distance(robot.position);
            bulletFlightTime =  (antDistance / bulletSpeed);
            allowedDistance = (enemy.velocity * bulletFlightTime);
        }

        if (!robot.playField.contains(nextPosition))
            nextPosition = correctPosition(nextPosition);

        // The result is the gun turn still needed, in [-π, π] relative to the current gun heading.
        gunOffset = Math.atan2(nextPosition.x - robot.position.x, nextPosition.y - robot.position.y);
        gunOffset -= robot.getGunHeadingRadians();
        gunOffset = normaliseBearing(gunOffset);
        return gunOffset;
    }

    public double GreatestDistance() {
        width = robot.playField.getWidth();
        height = robot.playField.getHeight();
        return Math.sqrt(width * width + height * height); //GOD bless pythagoras!
    }

    public String toString(int num) {
        char letter = alphabet.charAt(num % 26);
        return new Character(letter).toString();
    }

    /**
     * Largest angle an enemy at top speed 8 can cover during a bullet's flight; at power 2, asin(8
     * / 14) is about 0.61 radians.
     */
    public double maxEscapeAngle() {
        return Math.asin(8.0 / this.bSpeed(robot.bPower));
    }

    public double maxEscapeAngle(double vel) {
        return Math.asin(8.0 / vel);
    }

    /**
     * Bearing from the shot point to the target, taken relative to the wave's bearing and divided
     * by its escape angle, then clamped to [-1, 1]. The stored escape angle carries the enemy's
     * lateral direction, so a 0.3 radian difference gives 0.5 over 0.6 but -0.5 over -0.6.
     */
    public double getOffset(Point2D.Double pos, Point2D.Double tar, Gun wave) {
        return limit(-1.0, normaliseBearing(absBearing(pos, tar) - wave.absBearing) / wave.maxEscapeAngle, 1.0);
    }

    public double getOffset(Point2D.Double pos, Point2D.Double tar, Movement wave) {
        return limit(-1.0, normaliseBearing(absBearing(pos, tar) - wave.angleFromEnemy) / wave.maxEscapeAngle, 1.0);
    }

    public double absAngle(Point2D.Double source, Point2D.Double target) {
        return normaliseAngle(Math.atan2(target.x - source.x, target.y - source.y));
    }

    public double absBearing(Point2D.Double source,  Point2D.Double target) {
        return normaliseBearing(Math.atan2(target.x - source.x, target.y - source.y));
    }

    public double sign(double num) {
        return (num >= 0) ? 1 : -1;
    }

}
