/*
 * Stores one project's settings as plain fields and ordered lists, filled piecemeal by callers and
 * read back by index. Roads, vehicles, fly paths and scripts are added empty by their add methods.
 * Callers then fill each one through the object returned by getRoad, getVehicle and so on, so the
 * entry just added sits at index count minus one. Setters and add methods are synchronized on this
 * object, while getters are not.
 */
package zaltaro;

import java.util.ArrayList;

public class ProjectInfo {
	/**
	 * All numeric fields start at 0 and strings start empty until a setter runs, so a getter
	 * called first returns these defaults rather than failing.
	 */
	private int video = 0;
	private int audio = 0;
	private int data = 0;
	private int control = 0;

	private int serverWidth = 0;
	private int serverHeight = 0;
	
	private int currentVisibilityList = 0;
	
	private double latitudeOrigin = 0;
	private double latitudeEnd = 0;
	private double longitudeOrigin = 0;
	private double longitudeEnd = 0;
	
	/**
	 * roadCount is changed only through setRoadCount and is independent of mDrivePoints, so
	 * getRoadCount and getDrivePointCount can differ; three addRoad calls with no setRoadCount
	 * leave getRoadCount at 0 and getDrivePointCount at 3.
	 */
	private int roadCount = 0;
	
	private String mTitle = "";
	private String mURL = "";
	private String mDescription = "";
	private String mCopyright = "";
	/**
	 * Stays null until setImage runs; setImage keeps the array it is given, and getImage returns
	 * that same array.
	 */
	private byte[] mImage = null;

	/**
	 * Lists keep insertion order and accept duplicates; the index passed to each getter is a
	 * position in these lists.
	 */
	private ArrayList<String>     mCameras      = new ArrayList<String>();
	private ArrayList<RoadInfo>   mDrivePoints  = new ArrayList<RoadInfo>();
	private ArrayList<VehicleInfo>mVehicles     = new ArrayList<VehicleInfo>();	
	private ArrayList<FlyPathInfo>mFlyPaths     = new ArrayList<FlyPathInfo>();
	private ArrayList<ScriptInfo> mScripts      = new ArrayList<ScriptInfo>();
	private ArrayList<String>     mScenarii     = new ArrayList<String>();
	private ArrayList<String>     mContexts     = new ArrayList<String>();
	private ArrayList<String>     mVisibilityLists = new ArrayList<String>();
	

	// add entries
	public synchronized void addRoad() 			{ mDrivePoints.add(new RoadInfo()); } //road
	/**
	 * Like addRoad, each add method here appends a default-constructed entry whose fields the
	 * caller sets afterwards through the matching getter.
	 */
	public synchronized void addVehicle()        { mVehicles.add(new VehicleInfo()); } //vehicle
	public synchronized void addFlyPath()        { mFlyPaths.add(new FlyPathInfo()); } //fly Path	
	public synchronized void addCamera(String content) { mCameras.add(content); } //camera
	public synchronized void addScript() 		{ mScripts.add(new ScriptInfo()); } //script
	public synchronized void addScenario(String content)        { mScenarii.add(content); } //scenario
	public synchronized void addContext(String content)   { mContexts.add(content); } //context
	public synchronized void addVisibility(String content) { mVisibilityLists.add(content); } //visibilityList
   
	/**
	 * Stored as given, with no check against getVisibilityListCount.
	 */
	public synchronized void setCurrentVisibilityList(int content) { currentVisibilityList = content; }
    
  public synchronized void 	setVideo(int content){ video = content; }
  public synchronized void 	setAudio(int content){ audio = content; }
  public synchronized void 	setData(int content){ data = content; }
  public synchronized void 	setControl(int content){ control = content; }
  
  public synchronized void 	setServerWidth(int content){ serverWidth = content; }
  public synchronized void 	setServerHeight(int content){ serverHeight = content; }
    
  public synchronized void 	setLatitudeOrigin(double content){ latitudeOrigin = content; }
  public synchronized void 	setLatitudeEnd(double content){ latitudeEnd = content; }
  public synchronized void 	setLongitudeOrigin(double content){ longitudeOrigin = content; }
  public synchronized void 	setLongitudeEnd(double content){ longitudeEnd = content; }
  
  public synchronized void 	setTitle(String title){ mTitle = title; }
  public synchronized void    setURL(String url){ mURL = url; }

  public synchronized void setDescription(String desc){ mDescription = desc; }
  public synchronized void setCopyright(String copyright){ mCopyright = copyright; }
  public synchronized void setImage(byte[] image){ mImage = image; }
	
	// public getter
  public RoadInfo getRoad(int index){ return mDrivePoints.get(index); } //road
  /**
   * Each indexed getter reads its list directly, so an index below 0, or at or beyond the matching
   * count, throws IndexOutOfBoundsException.
   */
  public String getRoadName(int index){ return mDrivePoints.get(index).getName(); } //road name
  /**
   * Returns the index field stored in the RoadInfo, which the caller sets through setIndex and
   * which need not match the entry's position in the list.
   */
  public int getRoadIndex(int index){ return mDrivePoints.get(index).getIndex(); } //road index
  public byte getRoadIsOffRoad(int index){ return mDrivePoints.get(index).getIsOffRoad(); } //road off-road flag
  
  public VehicleInfo getVehicle(int index){ return mVehicles.get(index); }
  public String getVehicleName(int index){ return mVehicles.get(index).getName(); }
  public int getVehicleIndex(int index){ return mVehicles.get(index).getIndex(); }
  
  public FlyPathInfo getFlyPath(int index){ return mFlyPaths.get(index); }
  public String getFlyPathName(int index){ return mFlyPaths.get(index).getName(); }
  public int getFlyPathIndex(int index){ return mFlyPaths.get(index).getIndex(); }
  
  public String getCamera(int index){ return mCameras.get(index); }

  public ScriptInfo getScript(int index){ return mScripts.get(index); } //script
  public String getScriptName(int index){ return mScripts.get(index).getName(); } //script name
  public boolean getScriptIsAnimation(int index){ return mScripts.get(index).getIsAnimation(); } //script isAnimation
  public int getScriptIndex(int index){ return mScripts.get(index).getIndex(); } //script index
  
  public String getScenario(int index){ return mScenarii.get(index); } //scenario
  public String getContext(int index){ return mContexts.get(index); } //context
  public String getVisibility(int index){ return mVisibilityLists.get(index); } //visibility
  
  ///////////////////////////////////////////////////////////////////////////////////////////////////////////
  //////////// count part ///////////////////////////////
    public int getCameraCount(){ return mCameras.size(); }
    public int getRoadCount(){ return roadCount; }
    public void setRoadCount(int value){ roadCount = value; }
    public int getDrivePointCount(){ return mDrivePoints.size(); }
    public int getVehicleCount(){ return mVehicles.size(); }
    public int getFlyPathCount(){ return mFlyPaths.size(); }
    public int getScriptCount(){ return mScripts.size(); }
    public int getScenariiCount(){ return mScenarii.size(); }
    public int getContextCount(){ return mContexts.size(); }
    public int getVisibilityListCount(){ return mVisibilityLists.size(); }
    
    public int getCurrentVisibilityList(){ return currentVisibilityList; }
    ///////////// camera part ///////////////////////////////////////////
    public int getVideo(){ return video; }
    public int getAudio(){ return audio; }
    public int getData(){ return data; }
    public int getControl(){ return control; }
    //////////// image size part ////////////////////////////////////////////
    public int getServerWidth(){ return serverWidth; }
    public int getServerHeight(){ return serverHeight; }
    /////////// draw location part /////////////////////////////////////////
    public double getLatitudeOrigin(){ return latitudeOrigin; }
      public double getLatitudeEnd(){ return latitudeEnd; }
      public double getLongitudeOrigin(){ return longitudeOrigin; }
      public double getLongitudeEnd(){ return longitudeEnd; }
      ///////////// introduction part
      public String getTitle(){ return mTitle; }
      public String getURL(){ return mURL; }
      public String getDescription(){ return mDescription; }
      public String getCopyright(){ return mCopyright; }
      public byte[] getImage(){ return mImage; }
}
