package com.solvato.kiemkhach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.andengine.engine.camera.hud.HUD;
import org.andengine.entity.sprite.ButtonSprite;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	static List<ButtonSprite> buttons(HUD hud) {
		List<ButtonSprite> list = new ArrayList<>();
		for (int i = 0; i < hud.getChildCount(); i++) {
			if (hud.getChildByIndex(i) instanceof ButtonSprite) {
				list.add((ButtonSprite) hud.getChildByIndex(i));
			}
		}
		return list;
	}

	@Test
	public void launchReachesTheMenuWithNewGameAndContinue() throws Exception {
		Play p = Play.toMenu();
		assertTrue(p.screen() instanceof Menu);
		assertEquals(2, buttons(KiemKhachActivity.camera.getHUD()).size());
	}
}
