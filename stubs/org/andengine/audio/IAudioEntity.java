// Stand-in for AndEngine GLES2's IAudioEntity: a music or sound that its manager can release.
package org.andengine.audio;

public interface IAudioEntity {
    void release();
}
