/*
 * Holds one fly path's name, index, speed and altitude, each written through its own synchronized
 * setter and starting out empty or zero.
 */
package zaltaro;

/**
 * One fly path of ProjectInfo, filled by MainActivity.parseProjectInfo. index is whatever
 * setIndex stored, not the entry's position in ProjectInfo.
 */
class FlyPathInfo {
	/**
	 * Starts empty rather than null, so getName returns a string even before setName runs.
	 */
	private String name = "";
	private int index = 0;
	private double speed = 0;
	private double altitude = 0;

	public synchronized void setName(String content) { name = content; }
	public synchronized void setIndex(int content) { index = content; }
	public synchronized void setSpeed(double content) { speed = content; }
	public synchronized void setAltitude(double content) { altitude = content; }

	public String getName() { return name; }
	public int getIndex() { return index; }
}
