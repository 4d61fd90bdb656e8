/*
 * Binds Java to native client code through JNI: the native methods are implemented outside Java,
 * while the static Callback methods pass connection events on to MainActivity's static hooks.
 */
package zaltaro;

import android.util.Log;

public class NativeA3sClient {
    
    public static void InitCallback()
    {
        Log.i("NATIVE", "Native a3s client initialized.");
    }
    
    public static void DisconnectCallback()
    {
        Log.i("NATIVE", "DisconnectCallback");
        MainActivity.disconnectCallback();
    }

    public static void DataCallback(byte[] bits)
    {
        Log.i("NATIVE", "DataCallback");
        
        // The raw bytes are wrapped in an A3sBlob, the same reader type InfoMsgManager consumes.
        A3sBlob blob = new A3sBlob(bits);
        MainActivity.dataCallback(blob);
        
    }
    
    public native int     Init( String configFilePath );
    public native void    UnInit();
    
    public native int     Connect( String ip, int port, byte[] stream );
    public native int     Disconnect();
    
    public native int     AuthenticatePass( String password );
    public native int     AuthenticateUserPass( String username, String password );
    
    public native int     MajorVersion();
    public native int     MinorVersion();
    
    public native int     ReceiveVideo();
    public native int     ReceiveAudio();
    public native int     ReceiveData();
    
    public native int     VideoDisplayMode( int mode );
    
	public native int ConvertToServerCoordinateX( int x );
	public native int ConvertToServerCoordinateY( int y );
	
	public native int SendCommandInform( byte[] data , int count);
	public native byte[] SendCommandExecute( byte[] data, int count );  
    
    /**
     * Static, unlike the other native methods, so they can be called without a client instance.
     */
    public static native int  OpenGLOnDraw();
    public static native int  OpenGLOnSurfaceChanged(int w, int h);
    public static native int  OpenGLOnSurfaceCreated();
}
