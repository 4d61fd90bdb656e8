/*
 * Shows rendered output on an OpenGL surface. The view installs a renderer whose create, resize
 * and draw callbacks each call a static NativeA3sClient method. It redraws continuously and hands
 * touch events to the listener it is given, so all drawing happens on the GL thread inside the
 * native calls.
 */
package zaltaro;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;
import android.view.View;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class VideoDisplay extends GLSurfaceView {
    /**
     * setRenderer must come before setRenderMode, because GLSurfaceView accepts a render mode only
     * once a renderer is set. The activity is passed to the renderer, but the renderer's
     * constructor does not keep it.
     */
    public VideoDisplay(Context context,View.OnTouchListener listener,MainActivity activity) {
        super(context);
        mRenderer = new VideoRenderer(activity);  
        setRenderer(mRenderer);   
        setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
        setOnTouchListener(listener);
       
    }

   /**
    * This field is static, so each new VideoDisplay replaces the renderer reference held for all
    * instances.
    */
   private static VideoRenderer mRenderer = null;
    
   @Override
   public boolean onTrackballEvent(MotionEvent event) {
       // In continuous mode frames are already drawn repeatedly; returning true marks the
       // trackball event as consumed.
       requestRender();
      return true;
   }
   
   // Forwards all GL surface callbacks to the native client
   private class VideoRenderer implements GLSurfaceView.Renderer {
       
       @Override
       public void onDrawFrame(GL10 gl) {  
    	   NativeA3sClient.OpenGLOnDraw();
       }

       @Override
       public void onSurfaceChanged(GL10 gl, int width, int height) {  
    	   // Passes the new surface width and height in pixels to the native client.
    	   NativeA3sClient.OpenGLOnSurfaceChanged(width,height);
       }

       @Override
       public void onSurfaceCreated(GL10 gl, EGLConfig config) {
    	   NativeA3sClient.OpenGLOnSurfaceCreated();
    	   
       }
         
         
       public VideoRenderer(MainActivity a) {
      
       }
       

   }
    
    
}
