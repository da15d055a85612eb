// Stand-in for AndEngine GLES2's SoundManager: the manager of the sounds made by SoundFactory.
package org.andengine.audio.sound;

import org.andengine.audio.BaseAudioManager;

public class SoundManager extends BaseAudioManager<Sound> {
}
