// Stand-in for AndEngine GLES2's HUD: a scene fixed to the camera (its coordinates are the camera's view), updated and touched before the game scene.
package org.andengine.engine.camera.hud;

import org.andengine.entity.scene.Scene;

public class HUD extends Scene {
}
