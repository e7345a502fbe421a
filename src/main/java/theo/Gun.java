/*
 * Learns where the enemy tends to be when bullets arrive, and aims from that record. One instance
 * built with the robot does the work on each scan; instances made by the no-argument constructor
 * are per-shot waves that only hold data. Each update builds a feature vector and moves every wave
 * outward at bullet speed. A wave that has passed the enemy stores the enemy's offset within the
 * escape angle, keyed by the vector captured at firing, and a new wave may then be fired. Aiming
 * takes the nearest stored vectors and picks the firing angle the largest group of them agrees on;
 * the static hit list is shared by every instance.
 */
package theo;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import robocode.util.Utils;

class Gun {

    Hydrogen robot;

    Behavior utils;

    Nucleus enemy;

    /**
     * Waves in flight, in firing order.
     */
    List<Gun> _gunGroup = new ArrayList<Gun>();

    double dataPoint[] = new double[6];

    List<double[]> _dataGroup = new ArrayList<double[]>();

    /**
     * Keys are arrays, which hash by identity, so a lookup matches only the very array stored, not
     * an equal copy.
     */
    HashMap<double[], Double> factorMap = new HashMap<double[], Double>();

    StringBuilder stateBuilder;

    String state;

    double bSpeed;

    double distance;

    double distTraveled;

    double timeTillHit;

    double doubleOffset;

    double shotTime;

    double currentTime;

    double lastOffset;

    double maxTime;

    double timeSinceShot;

    double absBearing;

    double maxEscapeAngle;

    Point2D.Double shotLocation;

    double latDir;

    boolean fireToDeath = false;

    long fireTime = 0L;

    /**
     * Feature vectors of finished waves, capped at 5000 with the oldest dropped first; being
     * static, the list outlives any one Gun.
     */
    static List<double[]> _hitList = new ArrayList<double[]>();

    long shotTimer = 0L;

    double heaviestOffset = 1.0;

    double deltaTheta = 0.0;

    double botWidth = 0.0;

    double density = 0.0;
    
    double maxDensity;
    
    static List<double[]> _neighbors = new ArrayList<double[]>();

    static Gun wave;

    static double PI = Math.PI;

    Gun(Hydrogen robot, Nucleus enemy, Behavior utils) {
        this.robot = robot;
        this.enemy = enemy;
        this.utils = utils;
    }

    Gun() {}

    //GUI method for Gun surfing
    public void paint(Graphics2D g) {
        g.setColor(Color.green);
        // A 50-pixel ring around our robot.
        g.drawOval(new Double(robot.getX() - 25).intValue(), new Double(robot.getY() - 25).intValue(), 50, 50);
        double radius = 0.0;
        for (Gun toPaint : _gunGroup) {
            // Each wave is drawn one tick ahead of the distance it has travelled.
            radius = toPaint.distTraveled + toPaint.bSpeed;
            g.drawOval(new Double(toPaint.shotLocation.getX() - radius).intValue(),
                    new Double(toPaint.shotLocation.getY() - radius).intValue(),
                    new Double(radius * 2.0).intValue(), new Double(radius * 2.0).intValue());
        }
    }

    //gun info updating
    public void update() {
        // With no shots fired, accuracy stays 0 rather than dividing by zero.
        if (robot.shotsFired > 0)
            robot.accuracy = (double) robot.shotsHit / robot.shotsFired;
        else
            robot.accuracy = 0.0;
        // The new feature vector must exist before a wave can capture it, and waves are advanced
        // before spawning so a new wave does not move on the tick it is made.
        setSegmentation();
        advanceGunWaves();
        checkSpawnGunWave();
        // Aims every tick by the shortest turn; checkSpawnGunWave only fires once the previous
        // turn has finished.
        if (robot.getEnergy() > 0)
            robot.setTurnGunRightRadians(Utils.normalRelativeAngle(getIdealBearing() - robot.getGunHeadingRadians()));
    }

    //segmentation
    public void setSegmentation() {
        maxTime = utils.GreatestDistance() / 8.0;
        double accel = .5;
        if (enemy.lastLateralVelocity < enemy.lateralVelocity) {
            accel = 0.0;
        } else if (enemy.lastLateralVelocity > enemy.lateralVelocity) {
            accel = 1.0;
        }
        // A fresh array on each call, so arrays already handed to waves are not overwritten.
        // Features are scaled to roughly [0, 1]; entries 5 to 9 stay zero and add nothing to
        // distances.
        dataPoint = new double[10];
        dataPoint[0] = (Math.abs(enemy.lateralVelocity) / 8.0); //current speed
        dataPoint[1] = (robot.bPower / 3.0); //bullet power
        // Lateral heading is divided by π/4 and clamped, so any magnitude from π/4 upward reads as
        // 1.
        dataPoint[2] = (utils.limit(0, Math.abs(enemy.lateralHeading / (PI / 4.0)), 1)); //lateral heading
        dataPoint[3] = (enemy.distance / utils.GreatestDistance()); //distance
        dataPoint[4] = (Math.abs(enemy.lastLateralVelocity) / 8.0); //last speed
    }

    //KNN method
    List<double[]> getSimilarPoints(double[] toAnalyze, int numNeighbors) {
        // Returns the numNeighbors vectors nearest to toAnalyze, in no set order; numNeighbors
        // must not exceed the hit list size. It seeds with the first entries and tracks the
        // farthest kept one; each closer candidate replaces it, and the farthest is then found
        // again. Zero or fewer gives an empty list.
        List<double[]> _similarPoints = new ArrayList<double[]>(numNeighbors);
        boolean cont = false;
        if (numNeighbors > 0)
            cont = true;
        if (cont) {
            for (int i = 0; i < numNeighbors; i++) {
                _similarPoints.add(_hitList.get(i));
            }
            double[] nearestDistSq = new double[numNeighbors];
            nearestDistSq[0] = distanceSquared(toAnalyze, _similarPoints.get(0));
            double longestDistSq = nearestDistSq[0];
            int longestIndex = 0;
            for (int y = 1; y < numNeighbors; y++) {
                nearestDistSq[y] = distanceSquared(toAnalyze, _similarPoints.get(y));
                if (nearestDistSq[y] > longestDistSq) {
                    longestDistSq = nearestDistSq[y];
                    longestIndex = y;
                }
            }
            double dist = 0.0;
            double tempDist = 0.0;
            for (int x = numNeighbors; x < _hitList.size(); x++) {
                double distSq = distanceSquared(toAnalyze, _hitList.get(x));
                if (distSq < longestDistSq) {
                    _similarPoints.set(longestIndex, _hitList.get(x));
                    nearestDistSq[longestIndex] = distSq;
                    tempDist = 0.0;
                    for (int i = 0; i < nearestDistSq.length; i++) {
                        dist = nearestDistSq[i];
                        if (dist > tempDist) {
                            tempDist = dist;
                            longestDistSq = dist;
                            longestIndex = i;
                        }
                    }
                }
            }
            return _similarPoints;
        }
        return _similarPoints;
    }

    /**
     * Sums over state1's length, so state2 must be at least as long.
     */
    public double distanceSquared(double[] state1, double[] state2) {
        double distance = 0.0;
        for (int i = 0; i < state1.length; i++) {
            distance = distance + sqr(state1[i] - state2[i]);
        }
        return distance;
    }

    public double sqr(double x) {
        return x * x;
    }

    //gunwave creation
    public void checkSpawnGunWave() {
        // Fires only when the gun has stopped turning and is cool, while energy is positive and
        // either exceeds the shot's power or fireToDeath is set; the non-short-circuit | and &
        // evaluate every operand but give the usual boolean result.
        if (robot.getGunTurnRemainingRadians() == 0.0 && robot.getGunHeat() == 0.0
                && (robot.getEnergy() > robot.bPower | fireToDeath) & robot.getEnergy() > 0) {
            Gun newWave = new Gun();
            Point2D.Double ourNextSpot = robot.position;
            Point2D.Double theirNextSpot = enemy.position;
            newWave.bSpeed = utils.bSpeed(robot.bPower);
            newWave.distance = theirNextSpot.distance(ourNextSpot);
            newWave.distTraveled = 0.0;
            newWave.timeTillHit = newWave.distance / newWave.bSpeed;
            // The bullet leaves on the next tick, so the wave is timed from then.
            newWave.shotTime = robot.getTime() + 1;
            newWave.currentTime = newWave.shotTime;
            newWave.timeSinceShot = 0.0;
            newWave.shotLocation = ourNextSpot;
            newWave.absBearing = utils.absBearing(robot.position, enemy.position);
            // asin already lies within range, so the normalisation leaves it unchanged;
            // multiplying by the lateral direction makes positive offsets mean the enemy kept
            // moving the way it was going.
            newWave.maxEscapeAngle = (Utils.normalRelativeAngle(utils.maxEscapeAngle(newWave.bSpeed)) * enemy.lateralDirection);
            newWave.latDir = enemy.lateralDirection;
            newWave.dataPoint = dataPoint;
            _gunGroup.add(newWave);
            shotTimer = robot.getTime();
            robot.shotsFired++;
            fire();
        }
    }

    public void fire() {
        robot.setFire(robot.bPower);
    }

    //advancing waves
    public void advanceGunWaves() {
        // After a removal, checkWave returns the index reduced by one, so the element that shifts
        // into this slot is not skipped. A NullPointerException is swallowed and that wave is left
        // for the next tick.
        for (int i = 0; i < _gunGroup.size(); i++) {
            wave = _gunGroup.get(i);
            try {
                wave.timeSinceShot = robot.getTime() - wave.shotTime;
                wave.distTraveled = (wave.bSpeed * wave.timeSinceShot);
                wave.distance = enemy.position.distance(wave.shotLocation);
                i = checkWave(wave, i);
            } catch (NullPointerException e) {
            }
        }
    }

    //comparing distance to travelled
    public int checkWave(Gun wave, int index) {
        // A wave counts as passed once its radius exceeds the enemy's current distance from the
        // firing point.
        if (wave.distTraveled > wave.distance) {
            storeOffset(wave);
            _gunGroup.remove(index);
            index--;
        }
        return index;
    }

    //function to set data for an enemy position relative to our and other
    public void storeOffset(Gun wave) {
        double offset = utils.getOffset(wave.shotLocation, enemy.position, wave);
        // lastOffset and doubleOffset keep the two most recent offsets.
        factorMap.put(wave.dataPoint, offset);
        doubleOffset = lastOffset;
        lastOffset = offset;
        _hitList.add(wave.dataPoint);
        if (_hitList.size() > 5000) {
            _hitList.remove(0);
        }
    }

    //offset angle
    public double firingOffset(double[] data) {
        // Tries an exact array match first, then the offset of the nearest stored vector,
        // considering only squared distances below 100000. An empty map gives 0, which aims
        // straight at the enemy's current bearing.
        if (factorMap.containsKey(data))
            return factorMap.get(data).doubleValue();
        double offset = 0.0;
        double minimumDist = 100000.0;
        for (double[] candidate : factorMap.keySet()) {
            double tempDist = distanceSquared(data, candidate);
            if (tempDist < minimumDist) {
                minimumDist = tempDist;
                offset = factorMap.get(candidate).doubleValue();
            }
        }
        return offset;
    }

    //bearing targeting method utilizing the KNN method above
    public double getIdealBearing() {
        if (_hitList.size() > 0) {
            // Takes one fewer than min(37, hits) neighbours, so a single stored hit gives none and
            // the current bearing is returned.
            _neighbors = getSimilarPoints(dataPoint, Math.min(37, _hitList.size()) - 1);
            density = 0.0;
            // Angular width of a 36-pixel robot at the current range; 400 pixels gives 0.09
            // radians.
            botWidth = Math.abs(36.0 / enemy.distance);
            maxDensity = 0.0;
            double ratio = 0.0;
            double bestAngle = enemy.absBearing;
            double[] dataPointA = new double[10];
            double dist = 1.0;
            // For each neighbour, counts the others whose firing angle lies within one bot width
            // of its own. The highest count wins, with ties going to the earlier neighbour; if no
            // pair agrees, the current bearing is kept.
            for (int i = 0; i < _neighbors.size(); i++) {
                density = 0.0;
                dataPointA = _neighbors.get(i);
                double firingAngleA = getAngleForOffset(firingOffset(dataPointA));
                for (double[] dataPointB : _neighbors) {
                    dist = distanceSquared(dataPointA, dataPointB);
                    // Array equals compares identity, so only the same array is skipped.
                    if (!dataPointA.equals(dataPointB)) {
                        double firingAngleB = getAngleForOffset(firingOffset(dataPointB));
                        ratio = (firingAngleA - firingAngleB) / botWidth;
                        if (Math.abs(ratio) <= 1.0) {
                            density += 1.0;
                        }
                    }
                }
                if (density > maxDensity) {
                    maxDensity = density;
                    bestAngle = firingAngleA;
                }
            }
            return bestAngle;
        }
        return getAngleForOffset(firingOffset(dataPoint));
    }

    public double getAngleForOffset(double offset) {
        // Turns an offset back into an absolute angle using the escape angle of the current bullet
        // power; offset 0.5 at power 2 with lateral direction -1 gives the bearing minus about
        // 0.30.
        return Utils.normalRelativeAngle(enemy.absBearing + utils.maxEscapeAngle() * offset * enemy.lateralDirection);
    }

}
