/*
 * Map geometry helpers over AMap LatLng values, holding no state. The two zoom methods divide real
 * distances by MarkerHelper.getCollectDistance for candidate levels and step the level until the
 * quotient falls into a target band. getVisibleBounds builds a box centred on the car that takes
 * in every marker. getDirection turns two points into a compass bearing in whole degrees.
 */
package com.quameren.icdr.core.provider;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.quameren.icdr.core.common.utils.LogUtils;
import com.quameren.icdr.core.common.utils.MarkerHelper;

public class MapProvider {

	public double recorrectTargetZoomLevel(double realLevel, float distance) {

		// realLevel is cut to an int for the two clamps below, while the scan and the fraction use
		// the distance argument.
		long realDistance = MarkerHelper.getCollectDistance((int) realLevel);

		if (realDistance < MarkerHelper.getCollectDistance(20)) {
			return 20;
		} else if (realDistance > MarkerHelper.getCollectDistance(1)) {
			return 1;
		} else {
			int tempLevel = 20;
			// Scans down from level 20 and stops at the first level whose value exceeds distance;
			// if none does, tempLevel ends at 1.
			for (int i = 20; i >= 1; i--) {

				tempLevel = i;
				long tempDistance = MarkerHelper.getCollectDistance(i);

				if (tempDistance > distance) {
					break;
				}
			}

			// Both operands are long, so levelRatio is a whole-number quotient. Say tempLevel 12
			// has value 1000, level 13 has 500 and distance is 700: the ratio is 2, the units are
			// 1.4 and the result is 12.7.
			double levelRatio = MarkerHelper.getCollectDistance(tempLevel)
					/ MarkerHelper.getCollectDistance(tempLevel + 1);
			double nextLevelUnits = distance / MarkerHelper.getCollectDistance(tempLevel + 1);

			return tempLevel + nextLevelUnits / levelRatio;
		}
	}

	public double calculateZoomLevel(LatLng pre, LatLng now, LatLng next, float defaultLevel) {

		if (now == null) {
			LogUtils.d("return standardLevel=" + defaultLevel);
			return defaultLevel;
		} else {
			float preDistance = 0;
			float nextDistance = 0;
			float distance = 0;

			int tempLevel = 0;
			float maxNext = 0;
			float tempPre = 0;

			// Three passes tune the level on the next-leg quotient. First it zooms out while the
			// quotient exceeds 50, down to level 2 at least. Then it zooms in while the quotient
			// is under 100. Last it zooms out again while the quotient exceeds 50, stopping early
			// once the previous leg's quotient lies strictly between 50 and 150.
			if (pre != null && next != null) {

				preDistance = AMapUtils.calculateLineDistance(pre, now);
				nextDistance = AMapUtils.calculateLineDistance(now, next);
				distance = MarkerHelper.getCollectDistance((int) defaultLevel);

				LogUtils.d("pn preDistance=" + preDistance);
				LogUtils.d("pn nextDistance=" + nextDistance);
				LogUtils.d("pn standardDistance=" + distance);

				maxNext = nextDistance / distance;
				tempLevel = (int) defaultLevel;

				LogUtils.d("pn round 01");

				while (maxNext > 50 && tempLevel >= 3) {
					tempLevel = tempLevel - 1;

					maxNext = nextDistance / MarkerHelper.getCollectDistance(tempLevel);
					LogUtils.d("pn tempLevel=" + tempLevel + ";  maxNext=" + maxNext);
				}

				LogUtils.d("pn round 02");

				while (maxNext < 100 && tempLevel <= 20) {
					tempLevel = tempLevel + 1;

					maxNext = nextDistance / MarkerHelper.getCollectDistance(tempLevel);
					LogUtils.d("pn tempLevel=" + tempLevel + ";  maxNext=" + maxNext);
				}

				LogUtils.d("pn round 03");

				while (maxNext > 50 && tempLevel >= 3) {
					tempPre = preDistance / MarkerHelper.getCollectDistance(tempLevel);
					if (tempPre < 150 && tempPre > 50) {
						break;
					}

					tempLevel = tempLevel - 1;

					maxNext = nextDistance / MarkerHelper.getCollectDistance(tempLevel);
					LogUtils.d("pn tempLevel=" + tempLevel + ";  maxNext=" + maxNext);
				}

				LogUtils.d("return pn tempLevel=" + tempLevel);
				return tempLevel;
			} else if (pre != null) {

				preDistance = AMapUtils.calculateLineDistance(pre, now);
				distance = MarkerHelper.getCollectDistance((int) defaultLevel);

				LogUtils.d("p preDistance=" + preDistance);
				LogUtils.d("p standardDistance=" + distance);

				maxNext = preDistance / distance;
				tempLevel = (int) defaultLevel;

				// With one neighbour the level only rises, one step at a time, until the quotient
				// reaches 10 or the level reaches 20.
				while (maxNext < 10 && tempLevel <= 19) {
					tempLevel = tempLevel + 1;

					maxNext = preDistance / MarkerHelper.getCollectDistance(tempLevel);
				}

				LogUtils.d("return p tempLevel=" + tempLevel);
				return tempLevel;
			} else if (next != null) {

				nextDistance = AMapUtils.calculateLineDistance(now, next);
				distance = MarkerHelper.getCollectDistance((int) defaultLevel);

				LogUtils.d("n nextDistance=" + nextDistance);
				LogUtils.d("n standardDistance=" + distance);

				maxNext = nextDistance / distance;
				tempLevel = (int) defaultLevel;

				while (maxNext < 10 && tempLevel <= 19) {
					tempLevel = tempLevel + 1;

					maxNext = nextDistance / MarkerHelper.getCollectDistance(tempLevel);
				}

				LogUtils.d("return n tempLevel=" + tempLevel);
				return tempLevel;
			} else {
				return defaultLevel;
			}

		}

	}

	/**
	 * Centres the box on the car. It extends both ways by the largest latitude offset and the
	 * largest longitude offset of any non-null marker.
	 */
	public LatLngBounds getVisibleBounds(LatLng carLatLng, LatLng... markerLatLngs) {

		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		builder.include(carLatLng);

		// With no markers the box holds only the car; null markers are skipped, so an array of
		// only nulls gives the same one-point box.
		if (markerLatLngs == null || markerLatLngs.length == 0) {
			return builder.build();
		} else {
			double maxLatOffset = 0;
			double maxLngOffset = 0;

			for (LatLng latLng : markerLatLngs) {
				if (latLng != null) {
					double latOffset = Math.abs(carLatLng.latitude - latLng.latitude);
					double lngOffset = Math.abs(carLatLng.longitude - latLng.longitude);

					if (maxLatOffset < latOffset) {
						maxLatOffset = latOffset;
					}

					if (maxLngOffset < lngOffset) {
						maxLngOffset = lngOffset;
					}
				}
			}

			LatLng southWest = new LatLng(carLatLng.latitude - maxLatOffset, carLatLng.longitude - maxLngOffset);
			LatLng northEast = new LatLng(carLatLng.latitude + maxLatOffset, carLatLng.longitude + maxLngOffset);

			builder.include(southWest);
			builder.include(northEast);

			return builder.build();
		}
	}

	public int getDirection(LatLng start, LatLng end) {
		// Longitude comes before latitude for each point.
		return getDirection(start.longitude, start.latitude, end.longitude, end.latitude);
	}

	public int getDirection(double startLng, double startLat, double endLng, double endLat) {
		// 计算两点间的方位角，正北为0°，顺时针计算方位角

		double direction = 0.0;

		double deltaLng = endLng - startLng;
		double deltaLat = endLat - startLat;

		// Works on raw degree differences as if on a flat plane. lng and lat both +1 give 45, both
		// -1 give 180 + 45 = 225, and lng -1 with lat +1 gives 360 - 45 = 315. Identical points
		// give 0.
		if (deltaLng != 0 || deltaLat != 0) {
			if (deltaLng > 0 && deltaLat > 0) {
				direction = Math.toDegrees(Math.atan(deltaLng / deltaLat));
			} else if (deltaLng > 0 && deltaLat < 0) {
				direction = 180 - Math.toDegrees(Math.atan(deltaLng / -deltaLat));
			} else if (deltaLng < 0 && deltaLat < 0) {
				direction = 180 + Math.toDegrees(Math.atan(deltaLng / deltaLat));
			} else if (deltaLng < 0 && deltaLat > 0) {
				direction = 360 - Math.toDegrees(Math.atan(deltaLng / -deltaLat));
			} else if (deltaLng == 0) {
				if (deltaLat > 0) {
					direction = 0;
				} else {
					direction = 180;
				}
			} else if (deltaLat == 0) {
				if (deltaLng > 0) {
					direction = 90;
				} else {
					direction = 270;
				}
			}
		}

		return (int) Math.round(direction);

	}

}
