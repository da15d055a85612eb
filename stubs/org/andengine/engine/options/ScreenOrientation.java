// Stand-in for AndEngine GLES2's ScreenOrientation: the orientation the game asks for.
package org.andengine.engine.options;

public enum ScreenOrientation {
    LANDSCAPE_SENSOR
}
