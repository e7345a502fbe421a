/*
 * Holds the enemy robot's last known state, which Movement reads for position, energy, bearing and
 * distance and updates with shot and hit counts.
 */
package theo;

import java.awt.geom.Point2D;

class Nucleus{
	//enemy position
	double x;
	double y;
	
	Point2D.Double position;
	
	//enemy properties
	double energy;
	double bearing;
	double heading;
	double distance;
	double velocity;
	double predictedPosition;
	double absBearing;
	double lateralHeading;
	double lateralVelocity;
	double lateralDirection;
	double lastLateralVelocity;
	double timeSinceReverse;
	/**
	 * Kept as doubles so that shotsHit / shotsFired divides in floating point.
	 */
	double shotsFired;
	double shotsHit;
	double accuracy;
	double enemyAcceleration;
}
