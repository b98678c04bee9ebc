/*
 * Stand-in for the cocos2d-x GL view: a plain view (nothing is rendered) whose queueEvent runs
 * work in order on one thread of its own, as the GL thread does.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.View;

public class Cocos2dxGLSurfaceView extends View {
    private final Handler mGLHandler;

    public Cocos2dxGLSurfaceView(Context context) {
        super(context);
        HandlerThread glThread = new HandlerThread("GLThread");
        glThread.start();
        mGLHandler = new Handler(glThread.getLooper());
    }

    public void queueEvent(Runnable runnable) {
        mGLHandler.post(runnable);
    }
}
