// Stand-in for AndEngine GLES2's SimpleBaseGameActivity: a BaseGameActivity whose resources and scene are made by plain methods (no callbacks).
package org.andengine.ui.activity;

public abstract class SimpleBaseGameActivity extends BaseGameActivity {
}
