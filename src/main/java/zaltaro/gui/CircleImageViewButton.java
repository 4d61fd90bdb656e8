/*
 * Splits a round or oval button into equal wedges and reports which wedge a touch falls in.
 * InitHitZone fixes the wedge angle once, and UpdateCurrentZone builds each wedge as a triangle
 * from the centre to two rim points and tests the touch with isPointInsidePolygon.
 */
package zaltaro.gui;

import android.content.Context;

class CircleImageViewButton extends ImageViewButton {
	  
  private int zoneNumber = 1;
  private double zoneDiv = -1;
  
  CircleImageViewButton(Context context, int number) {
  	super(context);
  	if (number > 0)
  		zoneNumber = number;
  }

	@Override
	public void InitHitZone() {
		super.InitHitZone();
		// zoneDiv starts at -1, so the angle is worked out only on the first call; 4 zones give
		// π/2.
		if (zoneDiv < 0) 
			zoneDiv = 2.0 * Math.PI / zoneNumber;
	}
	
	// ray-casting test: toggles on every polygon edge crossed to the left of the point
	public static boolean isPointInsidePolygon(double[] x, double[] y, double xt, double yt) {
		int i, j, nPoints = x.length;
		boolean inside = false;
		for (i = 0, j = 0; i < nPoints; i++) {
			j++;
			if (j == nPoints)
				j = 0;
			// The half-open test counts a vertex lying on the ray once, and it also ensures y[j]
			// differs from y[i], so the division below never divides by zero.
			if ((y[i] < yt && y[j] >= yt) || (y[j] < yt && y[i] >= yt)) {
				if  (x[i] + (yt - y[i]) / (y[j] - y[i]) * (x[j] - x[i]) < xt) {
					if (!inside)
						inside = true;
					else
						inside = false;
				}
			}
		}
		return inside;
	}
	

	@Override
	public void UpdateCurrentZone(int actionx, int actiony) { 
		lastZone = currentZone;
		
		if (width == 0 || height == 0) { // image is not loaded
		    currentZone = 0;
		    return; 
		}
		if (!isMouseOut(actionx, actiony)) {
			int i, j;
			double radiusx = width / 2;
			double radiusy = height / 2;
			// Wedges are shifted by half a zone: with 4 zones, zone 1 spans angles π/4 to 3π/4.
			double halfDiv =  zoneDiv /2;
			double[] cosZones = new double[3];
			double[] sinZones = new double[3];
			cosZones[0] = hitzone.centerX();
		 	sinZones[0] = hitzone.centerY();
			for (i = 0; i < zoneNumber; i++) {
				if (i < zoneNumber - 1)
				    j = i + 1;
				else 
			    	j = 0;
				
				cosZones[1] = hitzone.centerX() + Math.cos(i * zoneDiv + halfDiv) * radiusx;
				cosZones[2] = hitzone.centerX() + Math.cos(j * zoneDiv + halfDiv) * radiusx;
				sinZones[1] = hitzone.centerY() + Math.sin(i * zoneDiv + halfDiv) * radiusy;
				sinZones[2] = hitzone.centerY() + Math.sin(j * zoneDiv + halfDiv) * radiusy;
						
			   	if (isPointInsidePolygon(cosZones, sinZones, actionx, actiony)) {
			   		currentZone = i + 1;
			   		break;
			   	}
			}
			// A touch that stays in one zone counts as pressing; if no wedge holds the point,
			// currentZone keeps its last value.
			if (lastZone == currentZone)  
				pressing = true;
		 	else
		 		pressing = false;
							        
		}
		else { 
			down = false; 
		} 
	}   


}
