// Stand-in for AndEngine GLES2's FillResolutionPolicy: the render view fills the screen.
package org.andengine.engine.options.resolutionpolicy;

public class FillResolutionPolicy implements IResolutionPolicy {
}
