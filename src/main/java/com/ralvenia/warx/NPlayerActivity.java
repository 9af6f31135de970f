/*
 * Main activity that records itself in a static field for NAPI, plays a splash video, asks for
 * permissions, and relays every lifecycle and result callback to the EventBus singleton so other
 * modules can react without subclassing. Most hooks call super first and notify EventBus
 * afterwards; onActivityResult notifies EventBus before super.
 */
package com.ralvenia.warx;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.ralvenia.warx.fun.EventBus;
import com.ralvenia.warx.fun.InputWindow;
import com.ralvenia.warx.fun.PermissionsCompat;
import com.ralvenia.warx.fun.VideoPlayer;

@SuppressLint("NewApi")
public class NPlayerActivity extends UnityPlayerActivity {

    public static NPlayerActivity instance = null;
    InputWindow inputWindow;
    static Runnable finish;
    static Runnable onValueChanged;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be set before any NAPI call that lacks a Context, since those dereference this
        // field.
        instance = this;

        playSplash();
        EventBus.getInstance().onCreate();
        // Results arrive in onRequestPermissionsResult under request code 0x1000 and are forwarded
        // to EventBus from there.
        PermissionsCompat.requestAllPermissions(this, 0x1000);
    }

    private void playSplash() {
        // Plays Logo.mp4 without auto-close and without an end listener, passing false as the last
        // argument where NAPI.playMovie passes true.
        VideoPlayer.Play(this, "Logo.mp4", false, null, false);
    }


    @Override
    protected void onStart() {
        super.onStart();
        EventBus.getInstance().onStart();
    }

    @Override
    protected void onPause() {
        Log.d("ANE", "NativeExtension onPause");
        super.onPause();
        EventBus.getInstance().onPause();
    }

    @Override
    protected void onResume() {
        Log.d("ANE", "NativeExtension onResume");
        super.onResume();
        EventBus.getInstance().onResume();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        EventBus.getInstance().onNewIntent(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        EventBus.getInstance().onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        Log.d("ANE", "NativeExtension onDestroy");
        super.onDestroy();
        EventBus.getInstance().onDestroy();
    }

    @Override
    protected void onStop() {
        Log.d("ANE", "NativeExtension onStop");
        super.onStop();
        EventBus.getInstance().onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        EventBus.getInstance().onRestart();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EventBus.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }






}
