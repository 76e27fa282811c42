package com.Renvono.Springbackgroundsimageslive;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * The result screen: shows the "kathy" text that set-as-wallpaper or save stored.
 */
public class atlas extends Activity
{
    @Override
    public void onCreate(Bundle instancedata)
    {
        super.onCreate(instancedata);
        setContentView(R.layout.atlas);

        TextView text = findViewById(R.id.kathy);
        text.setText(getSharedPreferences("outbound", MODE_PRIVATE).getString("kathy", ""));
    }
}
