/*
 * Wave-surfing movement for a Robocode robot. Each tick, update() builds a segmentation vector and
 * reads an enemy energy drop of up to 3 as a shot, which it records as a wave holding the shot
 * point, speed, signed escape angle and that vector. advanceWaves() drops waves that have passed,
 * and drive() takes the nearest wave still more than one bullet step away, predicts reachable
 * spots in both orbit directions, and steers to the spot with the least danger. Danger weighs the
 * guess factors recalled for the stored vectors nearest the wave's, and onHit() files the guess
 * factor where a bullet struck. The static lists and map are shared by the driver and every wave
 * object.
 */
package theo;

import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import robocode.Bullet;
import robocode.util.Utils;

class Movement {
	Hydrogen H;
	Nucleus enemy;
	Behavior utils;
	
	//movement factors
	static final double PI = Math.PI;
	static final double maxOffset = Math.sqrt(2);
	static StringBuilder stateBuilder = new StringBuilder("");
	/**
	 * Keys are double[] arrays, so lookups match by array identity, not contents; the same arrays
	 * sit in _dataGroup, which lets neighbours found there hit directly.
	 */
	static HashMap<double[], Double> factorMap = new HashMap<double[], Double>();
	/**
	 * Waves still in flight; the full constructor empties it, and advanceWaves() removes each wave
	 * once it reaches the robot.
	 */
	static List<Movement> _surfGroup = new ArrayList<Movement>();
	static List<Double> _offsetList = new ArrayList<Double>();
	
	//movement info
	double lastHealth;
	double healthDelta;
	double lastShotPower;
	double deltaHeading;
	double lastHeading;
	double latHeading;
	double angleFromEnemy;
	double offset;
	
	//shot origin
	double shotTime;
	/**
	 * Each is +1 or -1: the sign of the robot's velocity times the sign of the enemy bearing.
	 */
	int latDir; int lastLatDir;
	double distTraveled;
	double bPower;
	double bSpeed;
	double maxEscapeAngle;
	Point2D.Double shotLocation;
		
	//wave segment factors				
	String state;
		
	//constructs the movement object
	Movement(Hydrogen hydrogen, Nucleus nucleus, Behavior behavior){
		H = hydrogen;
		enemy = nucleus;
		utils = behavior;
		lastLatDir = 1;
		latDir = 1;
		// Waves still in flight when the last round ended are not this round's.
		_surfGroup.clear();
	}
		
	//constructs an empty movement wave
	Movement(){}
	
	/**
	 * setSegmentation() must run before createWave() so a new wave captures this tick's vector,
	 * and lastHealth must be overwritten only after the drop check; e.g. energy 100 to 98.5 gives
	 * a drop of 1.5 and a wave of power 1.5.
	 */
	public void update(){
		setSegmentation();
		angleFromEnemy = utils.absBearing(enemy.position, H.position);
		enemy.accuracy = enemy.shotsHit / enemy.shotsFired;
		
		if(H.velocity != 0){
			latDir = (int)utils.sign(H.velocity) * (int)utils.sign(enemy.bearing);
		} else {
			// When stopped, the previous lateral direction is kept, so new waves still get a sign
			// of +1 or -1.
			latDir = lastLatDir;
		}
		
		if(enemy.accuracy != 0){
			flattenFactor = H.accuracy / enemy.accuracy;
		}
				
		advanceWaves();
		drive();
	
		healthDelta = lastHealth - enemy.energy;
		// Only drops within (0, 3] count as a shot, matching Robocode's bullet power range.
		if(healthDelta > 0 && (healthDelta <= 3)){
			createWave(healthDelta);
			lastShotPower = healthDelta;
		}
			
		lastHealth = enemy.energy;		
		lastLatDir = latDir;
		deltaHeading = Utils.normalRelativeAngle(H.heading - lastHeading);
		lastHeading = H.heading;
	}
	
	double[] dataPoint = new double[5];
		
	/**
	 * Each entry is scaled to about [0, 1] so that squared distances weigh the factors alike:
	 * speed over 8, shot power over 3, turn per tick over PI/10, lateral heading over PI, and
	 * distance over the greatest distance; e.g. velocity -6 gives 0.75.
	 */
	public void setSegmentation(){
		latHeading = Utils.normalRelativeAngle(utils.absAngle(enemy.position, H.position) - H.heading);
		// A fresh array each tick lets a wave keep the array it was given without later ticks
		// overwriting it.
		dataPoint = new double[6];
		dataPoint[0] = Math.abs(H.velocity) / 8;
		dataPoint[1] = lastShotPower / 3;
		dataPoint[2] = utils.limit(0.0, Math.abs(deltaHeading / (PI / 10)), 1.0);
		dataPoint[3] = utils.limit(0.0, Math.abs(latHeading / PI), 1.0);
		dataPoint[4] = enemy.distance / utils.GreatestDistance();
	}
	
	static List<double[]> _dataGroup = new ArrayList<double[]>();
	static List<double[]> _neighborGroup = new ArrayList<double[]>();
	
	//this adds a given bullet to the surf group.
	public void createWave(double eDrop){
		// A bare Movement serves as the wave record; only the fields set here are read from it
		// later.
		Movement wave = new Movement();
			
		wave.angleFromEnemy = utils.absAngle(enemy.position, H.position);			
		wave.offset = 0;
		wave.shotTime = H.getTime();							
		wave.distTraveled = 0;
		wave.bPower = eDrop ;
		wave.bSpeed = utils.bSpeed(wave.bPower);
		wave.shotLocation = enemy.position;
		wave.latDir = latDir;
		// Signing the escape angle by latDir makes guess factor +1 point the way the robot was
		// moving laterally.
		wave.maxEscapeAngle = Utils.normalRelativeAngle(utils.maxEscapeAngle(wave.bSpeed)) * wave.latDir;
		wave.botWidth = botWidth;
		wave.dataPoint = dataPoint;
			
		enemy.shotsFired++;
			
		_surfGroup.add(wave);
	}
	
	/**
	 * Finds the nearest stored vectors by a linear scan. It seeds the result with the first
	 * numNeighbors entries of _dataGroup, tracks the farthest of them, and swaps that one out
	 * whenever a later entry is closer. The query itself stays at the end of the list. With
	 * numNeighbors of 0 or less, e.g. the -1 passed from drive() when no data exists, only the
	 * query is returned.
	 */
	List<double[]> getSimilarPoints(double[] toAnalyze, int numNeighbors){
		boolean cont = false;
		List<double[]> _similarPoints = new ArrayList<double[]>(Math.max(1, numNeighbors));
		_similarPoints.add(toAnalyze);
	
		if(numNeighbors > 0) cont = true;
		
		if(cont){
			for(int i = 0; i < numNeighbors; i++){
				_similarPoints.add(i, _dataGroup.get(i));
			}
		
			double nearestDistSq[] = new double[numNeighbors];
			nearestDistSq[0] = distanceSquared(toAnalyze, _similarPoints.get(0));
			double longestDistSq = nearestDistSq[0];
			int longestIndex = 0;
		
			for(int y = 1; y < numNeighbors; y++){
				nearestDistSq[y] = distanceSquared(toAnalyze, _similarPoints.get(y));
				if(nearestDistSq[y] > longestDistSq){
					longestDistSq = nearestDistSq[y];
					longestIndex = y;
				}			
			
			}

			double dist = 0;
			double tempDist = 0;
		 	for(int x = numNeighbors; x < _dataGroup.size(); x++){
				double distSq = distanceSquared(toAnalyze, _dataGroup.get(x));
				if(distSq < longestDistSq){
					_similarPoints.set(longestIndex, _dataGroup.get(x));
					nearestDistSq[longestIndex] = distSq;
				
					// After a swap, the kept points are rescanned for the new farthest, which the
					// next candidate must beat.
					tempDist = 0;
					for(int i = 0; i < nearestDistSq.length; i++){
						dist = nearestDistSq[i];
						if(dist > tempDist){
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
	 * Runs over group1's length, so group2 must be at least as long.
	 */
	public double distanceSquared(double[] group1, double[] group2){
		double dist = 0;
		for(int i = 0; i < group1.length; i++){
			dist += sqr(group1[i] - group2[i]);
		}
		return dist;
	}
	
	public double sqr(double x){
		return x*x;
	}
	
	//this checks if waves have hit us and removes them if they have.
	void advanceWaves(){
		for(int i = 0; i < _surfGroup.size(); i++){
			advWave = _surfGroup.get(i);
				
			// The radius comes from elapsed ticks times bullet speed, so it does not depend on
			// this being called every tick.
			advWave.distTraveled = (H.getTime() - advWave.shotTime) * advWave.bSpeed;
			
			if(advWave.distTraveled >= H.position.distance(advWave.shotLocation)){
				_surfGroup.remove(i);
				// Stepping back keeps the element shifted into slot i from being skipped.
				i--;
			}
		}
	}
	
	List<Point2D.Double> _spotChoices = new ArrayList<Point2D.Double>();
	
	//movement factors
	Movement advWave;
	Point2D.Double desiredSpot = new Point2D.Double();
	double desiredAngle;
	double velocity;
	double heading;
	double danger;
	double itterations;
	double timeTillHit;
	double distanceToSpot;
	double distConsidered;
	double lastVelocity;
	boolean interrupted;
	double turnAmount;
	double predictedHeading;
	double maxTurn;
	int goDirection;
	int enemySide;
	int predictedDir;
	int lastDir = 1;
	int goDir = 1;
	int vSign = 1; int lvSign = 1;
	
	//final movement
	int[] directions = {-1, 1};	
	Point2D.Double emptySurfSpot = new Point2D.Double();
	
	double velocityFraction = 1;
	
	//the drive engine for wave surfing
	Point2D.Double tempSpot = new Point2D.Double();
	boolean neighborsSet = false;
	Movement lastWave;
	long timesSet = 0;
	
	void drive(){
		Movement wave = getClosestSurfableWave();
		
		// getClosestSurfableWave() returns a bare Movement with a null shotLocation when no wave
		// qualifies.
		if(!(wave.shotLocation == null)){
			
			// The neighbour search runs only when the target wave changes or after a hit clears
			// neighborsSet; equals() is Object identity here. drive() asks for min(20, size) - 1,
			// so up to 19 neighbours.
			if(!wave.equals(lastWave) || !neighborsSet){
				_neighborGroup = new ArrayList<double[]>();
					timesSet += 1;
					_neighborGroup = getSimilarPoints(wave.dataPoint, Math.min(20, _dataGroup.size()) - 1);
					lastWave = wave;
					neighborsSet = true;
			}
		
			desiredSpot = getDesiredSpot(wave, H.position);
			
			turnAmount = utils.absAngle(H.position, desiredSpot) - H.heading;
			turnAmount = Utils.normalRelativeAngle(turnAmount);
			distanceToSpot = desiredSpot.distance(H.position);
			// A spot more than 90 degrees off is reached by reversing, so the turn never exceeds
			// 90 degrees; e.g. 2.5 rad becomes a back-up with a turn of about -0.64 rad.
			if(turnAmount > PI / 2 || turnAmount < -PI / 2){
				goDir = -1;
				turnAmount = Utils.normalRelativeAngle(turnAmount + PI);
			} else{
				goDir = 1;
			}
			
			H.setTurnRightRadians(turnAmount * Math.signum(distanceToSpot));
			H.setAhead(distanceToSpot * goDir);
			
		} else{
			// With no wave, the robot orbits perpendicular to the enemy and probes 120 units
			// ahead. The non-short-circuit & reverses only when the probe is outside the field and
			// nearer the enemy.
			desiredAngle = Utils.normalAbsoluteAngle(utils.absAngle(enemy.position, H.position) + PI/2);
			H.setTurnRightRadians(getTurnAmount(H.position, desiredAngle, H.heading, latDir));

			emptySurfSpot = utils.project(H.position, 120.0 * goDir, H.heading);
				
			goDir *= (!H.playField.contains(emptySurfSpot)& H.position.distance(enemy.position) > emptySurfSpot.distance(enemy.position)) ? -1 : 1;
			
			H.setAhead(100 * goDir);
			// The larger the remaining turn, the lower the speed cap, so sharp turns happen
			// slowly.
			H.setMaxVelocity(PI / H.getTurnRemainingRadians());
		}
	}
	

	/**
	 * The current spot is a candidate only when nearly stopped. Each direction is simulated tick
	 * by tick until the wave would pass the predicted spot, every spot is scored by getDanger(),
	 * and the list is cleared for the next call.
	 */
	Point2D.Double getDesiredSpot(Movement wave, Point2D.Double spot){
		if(Math.abs(H.velocity) <= 1) _spotChoices.add(spot);									
		directions = new int[]{-1 * wave.latDir, wave.latDir};

		for(int dir : directions){
			spot = H.position;
			predictedHeading = H.heading;
			velocity = H.velocity;
			vSign = vSign(velocity, lvSign); lvSign = vSign;
			itterations = 0.0;
			interrupted = false;
			enemySide = (int)utils.sign(enemy.bearing);

			desiredAngle = Utils.normalAbsoluteAngle(utils.absAngle(wave.shotLocation, spot) + PI/2);			
						
			while(!interrupted){	
				// Moving against dir brakes by 2 and otherwise accelerates by 1, as in Robocode;
				// e.g. velocity 3 with dir -1 becomes 1.
				velocity += (velocity * dir < 0) ? 2 * dir  : dir;
				velocity = utils.limit(-8, velocity, 8);
				
				itterations++;
				
				vSign = vSign(velocity, lvSign);
				enemySide = (int)utils.sign(Utils.normalRelativeAngle(predictedHeading - utils.absAngle(spot, wave.shotLocation)));
						
				desiredAngle = Utils.normalAbsoluteAngle(utils.absAngle(wave.shotLocation, spot) + Math.PI / 2);
	
				turnAmount = getTurnAmount(spot, desiredAngle, predictedHeading, vSign);
				//a quarter of a degree in radians per unit of (40 - 3 * |velocity|)
				maxTurn = PI / 720 * (40 - 3 * Math.abs(velocity));
				// At speed 8 this is 16 * PI / 720, or 4 degrees per tick; at rest it is 10
				// degrees.
				turnAmount = utils.limit(-maxTurn, turnAmount, maxTurn);
				predictedHeading = Utils.normalAbsoluteAngle(predictedHeading + turnAmount);
				spot = utils.project(spot, velocity, predictedHeading);
				
				_spotChoices.add(spot);
				
				lvSign = vSign;
							
				// Stops once the wave, one tick further on, would have passed the predicted spot.
				if(wave.shotLocation.distance(spot) < wave.distTraveled + wave.bSpeed * (itterations + 1.0)) interrupted = true;
			}
		}
		
		double danger = Double.POSITIVE_INFINITY;
		for(Point2D.Double testSpot : _spotChoices){
			double testDanger = getDanger(testSpot, wave);
			if(testDanger < danger){
				danger = testDanger;
				spot = testSpot;
			}
		}
		
		_spotChoices.clear();
		
		return spot;
	}
	
	/**
	 * A zero velocity keeps the previous sign, so wall probing never gets a direction of 0.
	 */
	int vSign(double v, int lastSign){
		if(v == 0) return lastSign;
		return (int)utils.sign(v);
	}
	
	/**
	 * Aims PI/13 off the perpendicular, then smooths along walls by rotating 0.01 rad per step
	 * until a 120-unit probe (backward when dir is -1) stays in the field, for at most 160 steps,
	 * i.e. 1.6 rad.
	 */
	double getTurnAmount(Point2D.Double startSpot, double angle, double heading, int dir){
		double toTurn;
		
		angle -= (PI / 13) * dir; int i = 0;
		toTurn = Utils.normalRelativeAngle(angle - heading);
		while(!H.playField.contains(utils.project(startSpot, 120 * dir, heading + toTurn)) && i < 160){
			toTurn += .01 * dir; i++;
		}
				
		return Utils.normalRelativeAngle(toTurn);
	}

	//the danger engine
	double angleToPos = 0;
	double deltaTheta = 0;
	double botWidth = 36;
	double density;
	double ratio;
	double dist = 0;
	
	boolean flatten = true;
	double flattenFactor = 1;
	
	double getDanger(Point2D.Double position, Movement wave){
		density = 0;
		
		resultOffset = utils.getOffset(wave.shotLocation, position, wave);
		// The robot's 36-unit width becomes an angle, about 36 / distance rad; e.g. 0.1 rad at
		// 360.
		botWidth = 36 / (position.distance(wave.shotLocation));
		angleToPos = getAngleForOffset(resultOffset,wave);
				
		double limit = Double.POSITIVE_INFINITY;
		if(flatten) limit = 2 * flattenFactor;
		limit = 1;
		// As written, the cutoff ends at 1, so only neighbours within one bot width of the spot
		// add danger.
		limit = utils.limit(1.0, limit, Double.POSITIVE_INFINITY);
			
		// Each neighbour's recalled guess factor becomes an angle on this wave, weighted by
		// exp(-ratio^2 / 2), where ratio is the angular gap in bot widths; e.g. a ratio of 0.5
		// gives about 0.88.
		for(double[] dataPointA : _neighborGroup){
			dist = distanceSquared(dataPointA, wave.dataPoint);
			
			double firingAngleA = getAngleForOffset(getGuessFactorForData(dataPointA), wave);
			ratio = (firingAngleA - angleToPos) / botWidth;
			
			//flattener
			if(Math.abs(ratio) <= limit){
				density += Math.pow(Math.E, -.5 * sqr(ratio));
			}
		}
		
		// Dividing by the distance to the enemy makes farther spots count as safer.
		density /= position.distance(enemy.position);
		
		return density;				
	}
	
	double getAngleForOffset(double guessFactor, Movement wave){
		double angle;
		// E.g. guess factor 0.5 with an escape angle of 0.8 rad turns 0.4 rad off the wave's
		// original bearing.
		angle = guessFactor * wave.maxEscapeAngle + wave.angleFromEnemy;
		angle = Utils.normalRelativeAngle(angle);				
		
		return angle;
	}
	
	double resultOffset;
	
	//returns the offset of the matching data set
	double getGuessFactorForData(double[] data){
		double offset = 0;
		double tempDist;
		double minimumDist = 10000;
		
		if(factorMap.containsKey(data)){
			offset = factorMap.get(data);
		} else {
			for(double[] key : factorMap.keySet()){
				tempDist = distanceSquared(data, key);
				if(tempDist < minimumDist){
					minimumDist = tempDist;
					offset = factorMap.get(key);
				}
			}
		}
		return offset;
	}
	
	public void onHit(Bullet bullet){
		Point2D.Double hitPos = new Point2D.Double(bullet.getX(), bullet.getY());
		// The wave whose radius is nearest the hit point is taken as its source; clearing
		// neighborsSet forces a new neighbour search on the next drive().
		Movement wave = getClosestSurfWave(hitPos);
		neighborsSet = false;
							
		enemy.shotsHit++;
						
		if(!(wave.shotLocation == null)){
			resultOffset = utils.getOffset(wave.shotLocation, hitPos, wave);
			storeOffset(resultOffset, wave);
		} else{
			 H.out.println("Sorry Sir, Dropped A Wave");
		}
	}
	
	Movement getClosestSurfWave(Point2D.Double hitPos){
		Movement closeWave = new Movement();
			
		lastDist = utils.GreatestDistance();
		for(Movement wave : _surfGroup){
			distDelta = Math.abs(wave.shotLocation.distance(hitPos) - wave.distTraveled);
			
			if(distDelta < lastDist){
				lastDist = distDelta;
				closeWave = wave;
			}
		}
		return closeWave;
	}
	
	/**
	 * Only waves more than one bullet step away qualify, and among them the one arriving soonest
	 * wins.
	 */
	Movement getClosestSurfableWave(){
		lastDist = utils.GreatestDistance();
		lastTime = lastDist / 3;
		Movement closeWave = new Movement();
		
		for(Movement wave : _surfGroup){
			distDelta = Math.abs(wave.shotLocation.distance(H.position) - wave.distTraveled);
			timeDelta = distDelta / wave.bSpeed;
			if(timeDelta < lastTime && distDelta > wave.bSpeed){
				lastDist = distDelta;
				lastTime = timeDelta;
				closeWave = wave;
			}
		}
		return closeWave;
	}
	
	double distDelta;
	double timeDelta;
	double lastTime;
	double lastDist;
	
	//stores a guessfactor for storage in a hash map
	void storeOffset(double guessFactor, Movement wave) {
			factorMap.put(wave.dataPoint, guessFactor);
			_dataGroup.add(wave.dataPoint);
			
			if (_dataGroup.size() > 500 ){
				_dataGroup.remove(0);
			}
	}
	
	int getBinForOffset(double offset) {
		// Maps guess factors -1..1 to bins 0..60; e.g. 0.5 gives 45.
		return (int) Math.round(offset * 30 + 30);
	}
	
	double distSquared(double a, double b){
		return (a - b) * (a - b);
	}
		
	public void paint(Graphics2D g){
		g.setColor(H.purple);
		if(enemy.position != null)
			g.drawOval(new Double(enemy.position.x - 25.0).intValue(), new Double(enemy.position.y - 25.0).intValue(), 50, 50);
		
		double radius = 0.0;
		
		for(Movement toPaint : _surfGroup){
			
			// Each wave is drawn where it will be one tick from now.
			radius = toPaint.distTraveled + toPaint.bSpeed;
			g.drawOval(new Double(toPaint.shotLocation.getX() - radius).intValue(),
						new Double(toPaint.shotLocation.getY() - radius).intValue(),
						new Double(radius * 2).intValue(),
						new Double(radius * 2).intValue());
		}
	}
}
