/*
 * Shows a loading scene. On the first run it is only a white full-screen rectangle. Otherwise it
 * is black, with a still back image and an 8-frame animated character centred on the camera.
 * onLoadResources must run before onLoadScene, because it stores the activity and creates the
 * texture regions that the scene reads. onUnloadResources frees whichever atlases were loaded.
 */
package com.solvato.kiemkhach;

import net.gamehd.scenemanager.IScenePattern;

import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.andengine.ui.activity.BaseGameActivity;
import org.andengine.util.color.Color;

public class WaitLoading implements IScenePattern {

	/**
	 * These stay null when runFirst is set, because no textures are loaded then; they are set back
	 * to null after unloading.
	 */
	private BitmapTextureAtlas PhongMoveAtlas, backAtlas;
	private TiledTextureRegion PhongMoveRegion;
	private ITextureRegion backRegion;
	private KiemKhachActivity kha;
	
	@Override
	public void onLoadResources(BaseGameActivity mBaseGameActivity) {
		// The loading state is set before any work, so the activity reports loading while textures
		// are created.
		KiemKhachActivity.setState(KiemKhachActivity.loading);
		// The cast needs the activity to be a KiemKhachActivity; the stored reference is read
		// again in onLoadScene.
		kha = (KiemKhachActivity) mBaseGameActivity;
		// The base path is a static setting of the factory, so it stays in effect for later asset
		// loads until something changes it.
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("Character/");
		if (!kha.runFirst) {
			// The 400x62 atlas holds one strip of 8 columns and 1 row, so each frame is 50x62.
			PhongMoveAtlas = new BitmapTextureAtlas(
					mBaseGameActivity.getTextureManager(), 400, 62,
					TextureOptions.BILINEAR);
			PhongMoveRegion = BitmapTextureAtlasTextureRegionFactory
					.createTiledFromAsset(PhongMoveAtlas,
							mBaseGameActivity.getAssets(),
							"PhongMove-tiled-8-1.png", 0, 0, 8, 1);
			PhongMoveAtlas.load();

			backAtlas = new BitmapTextureAtlas(
					mBaseGameActivity.getTextureManager(), 100, 100,
					TextureOptions.BILINEAR);
			backRegion = BitmapTextureAtlasTextureRegionFactory
					.createFromAsset(backAtlas,
							mBaseGameActivity.getAssets(),
							"Back-notiled-0-0.png", 0, 0);
			backAtlas.load();
		}
	}

	@Override
	public Scene onLoadScene(BaseGameActivity mBaseGameActivity) {
		Scene scene = new Scene();

		Rectangle background = new Rectangle(0, 0,
				KiemKhachActivity.CAMERA_WIDTH,
				KiemKhachActivity.CAMERA_HEIGHT,
				mBaseGameActivity.getVertexBufferObjectManager());
		// White on the first run, when no textures exist. Black behind the sprites otherwise.
		background.setColor(kha.runFirst ? Color.WHITE : Color.BLACK);
		scene.attachChild(background);

		// Same runFirst test as in onLoadResources, so the regions read here are never null.
		if (!kha.runFirst) {
			Sprite back = new Sprite(KiemKhachActivity.camera.getCenterX()
					- backRegion.getWidth() / 2f,
					KiemKhachActivity.camera.getCenterY()
							- backRegion.getHeight() / 2f, backRegion,
					mBaseGameActivity.getVertexBufferObjectManager());
					scene.attachChild(back);
					AnimatedSprite phong = new AnimatedSprite(
							KiemKhachActivity.camera.getCenterX()
							- PhongMoveRegion.getWidth() / 2f,
							KiemKhachActivity.camera.getCenterY()
									- PhongMoveRegion.getHeight() / 2f,
							PhongMoveRegion,
							mBaseGameActivity.getVertexBufferObjectManager());
					scene.attachChild(phong);
					// 100 ms per frame over 8 frames gives an 800 ms loop that repeats until the
					// scene is replaced.
					phong.animate(100, true);
		}

		return scene;
	}

	@Override
	public void onUnloadResources(BaseGameActivity mBaseGameActivity) {
		// The null checks cover the first run, when nothing was loaded, and repeated calls, since
		// each atlas is nulled after it is unloaded.
		if (PhongMoveAtlas != null) {
			PhongMoveAtlas.unload();
			PhongMoveAtlas = null;
		}
		if (backAtlas!=null) {
			backAtlas.unload();
			backAtlas = null;
		}
	}

	@Override
	public void returnToMenu() {
		
	}

}
