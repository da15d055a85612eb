package net.gamehd.scenemanager;

import org.andengine.entity.scene.Scene;
import org.andengine.ui.activity.BaseGameActivity;

/**
 * A screen of the game (Menu, Game, WaitLoading) that SceneSwitcher can load and show.
 */
public interface IScenePattern {

	public void onLoadResources(BaseGameActivity mBaseGameActivity);

	public Scene onLoadScene(BaseGameActivity mBaseGameActivity);

	public void onUnloadResources(BaseGameActivity mBaseGameActivity);

	public void returnToMenu();
}
