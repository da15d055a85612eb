// Stand-in for AndEngine GLES2's BaseAudioManager: holds the musics or sounds made through it and releases them all.
package org.andengine.audio;

import java.util.ArrayList;

public abstract class BaseAudioManager<T extends IAudioEntity> {
    private final ArrayList<T> mAudioEntities = new ArrayList<T>();

    public synchronized void add(final T pAudioEntity) {
        mAudioEntities.add(pAudioEntity);
    }

    public synchronized void releaseAll() {
        for (final T audioEntity : mAudioEntities) {
            audioEntity.release();
        }
        mAudioEntities.clear();
    }
}
