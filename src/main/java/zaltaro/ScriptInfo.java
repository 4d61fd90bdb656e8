/*
 * Holds a script's name, integer index and animation flag, starting at zero and false for the
 * number and flag, with locking setters and plain getters.
 */
package zaltaro;

class ScriptInfo {
    private String name = "";
    private int index = 0;
    private boolean isAnimation = false;

    /*
     * スクリプト情報を設定するsetterメソッドです。  
     */
    public synchronized void setName(String content) {
        // The setters lock on the instance, so two setters on one object never run at once; the
        // getters take no lock.
        name = content;
    }

    public synchronized void setIndex(int content) {
        index = content;
    }

    public synchronized void setIsAnimation(boolean content) {
        isAnimation = content;
    }

    /*
     * スクリプト情報を取得するgetterメソッドです。  
     */
    public String getName() {
        return name;
    }

    public int getIndex() {
        return index;
    }

    public boolean getIsAnimation() {
        return isAnimation;
    }

}
