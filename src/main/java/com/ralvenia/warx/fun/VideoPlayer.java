/*
 * Shows one asset movie in a SurfaceView laid over the activity and reports its end exactly once.
 * Play builds an instance and posts start. start adds the view, opens the asset and prepares it
 * asynchronously, and onPrepared starts playback. Completion, a tap on a skippable movie, or a
 * failure to open all go through end, which the ended flag lets run only once. The view is removed
 * either in end when autoClose is set, or by close on the next tap. The static playing flag is
 * shared by all instances and is what isMoviePlaying reports.
 */
package com.ralvenia.warx.fun;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

/**
 * Plays a movie from the app's assets full screen, in a view added over the activity. All work
 * runs on the UI thread, since the game's scripts call from a thread of their own.
 */
public class VideoPlayer implements MediaPlayer.OnCompletionListener, View.OnClickListener, SurfaceHolder.Callback
{
    private static final String TAG = "VideoPlayer";
    /**
     * volatile because Play sets it on the caller's thread and close clears it on the UI thread.
     */
    private static volatile boolean playing = false;

    private final Activity activity;
    private final String videoName;
    private final boolean autoClose;
    private final EventListener onEnd;
    private final boolean skippable;
    private MediaPlayer player;
    private SurfaceView view;
    /**
     * Set in end and never cleared; it blocks a second end and stops surfaceCreated from handing a
     * display to a released player.
     */
    private boolean ended = false;

    private VideoPlayer(Activity activity, String videoName, boolean autoClose, EventListener onEnd, boolean skippable)
    {
        this.activity = activity;
        this.videoName = videoName;
        this.autoClose = autoClose;
        this.onEnd = onEnd;
        this.skippable = skippable;
    }

    /**
     * When the movie ends, onEnd runs when it is not null, and the view goes at once when
     * autoClose, else at the player's next tap. When skippable, a tap during the movie ends it the
     * same way. A movie that can't be opened ends at once.
     */
    public static void Play(Activity activity, String videoName, boolean autoClose, EventListener onEnd, boolean skippable)
    {
        // Set before posting, so isMoviePlaying already returns true when Play returns, before
        // start has run.
        playing = true;
        final VideoPlayer videoPlayer = new VideoPlayer(activity, videoName, autoClose, onEnd, skippable);
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                videoPlayer.start();
            }
        });
    }

    /**
     * True from Play until the movie's view is gone.
     */
    public static boolean isMoviePlaying()
    {
        return playing;
    }

    private void start()
    {
        view = new SurfaceView(activity);
        // Over the game's own surface, not behind it.
        view.setZOrderMediaOverlay(true);
        view.setOnClickListener(this);
        view.getHolder().addCallback(this);
        // The view is added last, so it becomes the top child of the content view; the tests tap
        // it as the last child.
        activity.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        player = new MediaPlayer();
        try
        {
            // openFd throws for an asset that doesn't exist, and the catch below then ends the
            // movie at once.
            AssetFileDescriptor afd = activity.getAssets().openFd(videoName);
            player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
            player.setOnCompletionListener(this);
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
            {
                @Override
                public void onPrepared(MediaPlayer mp)
                {
                    mp.start();
                }
            });
            // prepareAsync returns at once and playback begins only in onPrepared, so preparing
            // does not block the UI thread.
            player.prepareAsync();
            Log.d(TAG, "Play " + videoName);
        }
        catch (Exception e)
        {
            Log.e(TAG, "can't play " + videoName + ": " + e);
            end();
        }
    }

    private void end()
    {
        if (ended)
            return;
        ended = true;
        // The player is released before onEnd runs and is not touched again by this class;
        // surfaceCreated checks ended for that reason.
        player.release();
        Log.d(TAG, "end " + videoName);
        if (autoClose)
            close();
        // onEnd runs on the UI thread, after close when autoClose is set.
        if (onEnd != null)
            onEnd.onEvent();
    }

    private void close()
    {
        ((ViewGroup) view.getParent()).removeView(view);
        // A removed view gets no more taps, so close runs at most once per instance.
        playing = false;
    }

    @Override
    public void onCompletion(MediaPlayer mp)
    {
        end();
    }

    @Override
    public void onClick(View v)
    {
        // A tap after the end closes the view. A tap before the end ends the movie only when it is
        // skippable; otherwise the tap is ignored.
        if (ended)
            close();
        else if (skippable)
            end();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder)
    {
        // The surface can be created after end has already released the player, for example when
        // the asset failed to open, so the display is attached only while the movie is live.
        if (!ended)
            player.setDisplay(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {}

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {}
}
