// Stand-in for AndEngine GLES2's MusicManager: the manager of the musics made by MusicFactory.
package org.andengine.audio.music;

import org.andengine.audio.BaseAudioManager;

public class MusicManager extends BaseAudioManager<Music> {
}
