/*
 * Holds one road's name, index, length, speed, altitude and off-road flag as plain values that
 * default to empty and zero. Setters are synchronized on the instance and getters are not, and
 * ProjectInfo.addRoad creates these empty for callers to fill in.
 */
package zaltaro;

class RoadInfo{
    	// Road
    	private String name = "";
    	private int    index = 0;
    	
    	private double length = 0;
    	private double speed = 0;
    	private double altitude = 0;
    	private byte isoffroad = 0;
    	
        public synchronized void setName(String content){ name = content; }
   	    public synchronized void setIndex(int content){ index = content; }
   	    public synchronized void setLength(double content){ length = content; }
        public synchronized void setSpeed(double content){ speed = content; }
        public synchronized void setAltitude(double content){ altitude = content; }
        public synchronized void setIsOffRoad(byte content){ isoffroad = content; }
   	    
        public String getName(){ return name; }
        public int getIndex(){ return index; }
        public double getLength(){ return length; }
        public double getSpeed(){ return speed; }
        public double getAltitude(){ return altitude; }
        public byte getIsOffRoad(){ return isoffroad; }
}
