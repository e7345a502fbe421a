/*
 * Checks that the gun aims at the guess factor shared by most of the nearest stored situations,
 * not just the single closest one. Stored situations differ only in their first feature, and the
 * test compares the ideal bearing with the angle for the winning offset.
 */
package theo;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;

public class GunTest {

    final Hydrogen robot = new Hydrogen();

    final Gun gun = robot.gWave;

    /**
     * Gun's lists are static, so each test empties them afterwards; otherwise stored points would
     * leak into later tests.
     */
    @After
    public void clearStaticLists() {
        Gun._hitList.clear();
        Gun._neighbors.clear();
    }

    void store(double distance, double guessFactor) {
        double[] point = new double[10];
        point[0] = distance;
        gun.factorMap.put(point, guessFactor);
        Gun._hitList.add(point);
    }

    @Test
    public void aimsWhereMostNearestStoredSituationsAgree() {
        robot.bPower = 2.0;
        robot.enemy.distance = 400;
        robot.enemy.absBearing = 1.0;
        robot.enemy.lateralDirection = 1;
        gun.dataPoint = new double[10];
        // The single nearest situation says -1; the three next nearest agree on 0.5.
        store(0.01, -1.0);
        store(0.1, 0.5);
        store(0.2, 0.5);
        store(0.3, 0.5);
        store(0.9, -1.0);
        assertEquals(gun.getAngleForOffset(0.5), gun.getIdealBearing(), 1e-9);
    }
}
