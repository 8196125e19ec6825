// Stand-in for the game itself (a whole game engine, not rebuilt here): a plain activity that
// shows the extras the launcher started it with.
package com.client.core;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class GTASA extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StringBuilder text = new StringBuilder("Game stand-in\n");
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                text.append(key).append(" = ").append(extras.get(key)).append('\n');
            }
        }
        TextView view = new TextView(this);
        view.setText(text);
        setContentView(view);
    }
}
