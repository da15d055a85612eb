// Stand-in for AndEngine GLES2's IBackground: what a scene shows behind its children.
package org.andengine.entity.scene.background;

public interface IBackground {
}
