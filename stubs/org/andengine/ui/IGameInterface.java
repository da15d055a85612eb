// Stand-in for AndEngine GLES2's IGameInterface: what a game activity supplies to the engine's life cycle.
package org.andengine.ui;

import org.andengine.engine.Engine;
import org.andengine.engine.options.EngineOptions;

public interface IGameInterface {
    EngineOptions onCreateEngineOptions();

    Engine onCreateEngine(EngineOptions pEngineOptions);

    void onResumeGame();

    void onPauseGame();
}
