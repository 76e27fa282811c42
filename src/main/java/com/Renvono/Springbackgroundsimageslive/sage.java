package com.Renvono.Springbackgroundsimageslive;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

/**
 * The pause before an ad: shows the "treasury" text, then after "finds" milliseconds sets
 * RESULT_OK and finishes, so that the caller's onActivityResult shows the ad.
 */
public class sage extends Activity
{
    @Override
    public void onCreate(Bundle instancedata)
    {
        super.onCreate(instancedata);
        setContentView(R.layout.sage);

        TextView text = findViewById(R.id.treasury);
        text.setText(getIntent().getStringExtra("treasury"));

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Left with back already: the result stays cancelled.
                if (!isFinishing()) {
                    setResult(RESULT_OK);
                    finish();
                }
            }
        }, getIntent().getLongExtra("finds", 0));
    }
}
