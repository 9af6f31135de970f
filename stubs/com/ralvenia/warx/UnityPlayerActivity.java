/*
 * Stand-in for Unity's player activity. The Unity engine is not part of this project: this class
 * only shows one plain full-screen view where the engine would render the game.
 */
package com.ralvenia.warx;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

public class UnityPlayerActivity extends Activity {

    /**
     * Only onCreate is overridden here, while Unity's activity also forwards lifecycle calls to
     * its player.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View gameView = new View(this);
        gameView.setBackgroundColor(Color.DKGRAY);
        setContentView(gameView);
    }
}
