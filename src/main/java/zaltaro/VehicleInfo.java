/*
 * Holds one vehicle's name and index, starting as an empty string and 0, with synchronized setters
 * and plain getters.
 */
package zaltaro;

class VehicleInfo 
{
    private String name=""; 
    private int index=0; 

    public VehicleInfo()
    {
      
    }
    
    public synchronized void setName(String content) {
        name = content;
    }
    
    public synchronized void setIndex(int content) {
    	index = content;
    }

    public String getName() {
        return name;
    }
    
    public int getIndex() {
        return index;
    }
}
