/*
 * Base observer for EventBus: every callback only writes a debug log, so subclasses override just
 * the calls they need. EventBus.init creates subclasses by reflection, which requires each to have
 * a public constructor with no parameters.
 */
package com.ralvenia.warx.fun;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.HashMap;

public class MessageEvent
{
    public void init()
    {
        Log.d("EventBus", "init");
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        Log.d("EventBus", "onActivityResult");
    }

    public void onAppCreate(Context context)
    {
        Log.d("EventBus", "onAppCreate");
    }

    public void onCreate()
    {
        Log.d("EventBus", "onCreate");
    }

    public void onDestroy()
    {
        Log.d("EventBus", "onDestroy");
    }

    public void onNewIntent(Intent intent)
    {
        Log.d("EventBus", "onNewIntent");
    }

    public void onPause()
    {
        Log.d("EventBus", "onPause");
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        Log.d("EventBus", "onRequestPermissionsResult");
    }

    public void onRestart()
    {
        Log.d("EventBus", "onRestart");
    }

    public void onResume()
    {
        Log.d("EventBus", "onResume");
    }

    public void onStart()
    {
        Log.d("EventBus", "onStart");
    }

    public void onStop()
    {
        Log.d("EventBus", "onStop");
    }

    /**
     * map holds the top-level keys of the JSON string given to EventBus.nodifyObservers and is
     * empty when that string did not parse.
     */
    public void update(String eventName, HashMap<String, Object> map)
    {
        Log.d("EventBus", "update ->" + eventName + "," + map.size());
    }

}
