// Stand-in for AndEngine GLES2's IUpdateHandler: something the engine ticks with the seconds elapsed.
package org.andengine.engine.handler;

public interface IUpdateHandler {
    void onUpdate(float pSecondsElapsed);

    void reset();
}
