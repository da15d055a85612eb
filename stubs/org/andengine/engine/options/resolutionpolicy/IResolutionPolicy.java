// Stand-in for AndEngine GLES2's IResolutionPolicy: how the render view is sized to the screen (no view is measured here).
package org.andengine.engine.options.resolutionpolicy;

public interface IResolutionPolicy {
}
