// Stand-in for AndEngine GLES2's VertexBufferObjectManager: a token passed to entities; nothing is uploaded.
package org.andengine.opengl.vbo;

public class VertexBufferObjectManager {
}
