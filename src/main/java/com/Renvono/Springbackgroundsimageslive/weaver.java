package com.Renvono.Springbackgroundsimageslive;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;

/**
 * The message screen, opened instead of any ad when the cached config's kerr is 1: shows its
 * jeanne and lack, and opens its porsche link.
 */
public class weaver extends Activity implements View.OnClickListener
{
    AdConfig config;

    @Override
    public void onCreate(Bundle instancedata)
    {
        super.onCreate(instancedata);
        setContentView(R.layout.weaver);

        String json = getSharedPreferences("outbound", MODE_PRIVATE).getString("realtime", "");
        config = new Gson().fromJson(json, AdConfig.class);

        ((TextView) findViewById(R.id.jeanne)).setText(config.jeanne);
        ((TextView) findViewById(R.id.lack)).setText(config.lack);
        findViewById(R.id.porsche).setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(config.porsche)));
    }
}
