/*
 * A single callback with no arguments, so a lambda or method reference can serve as one.
 */
package com.ralvenia.warx.fun;

/**
 * Implemented by the game's scripts and handed to NAPI.playMovie as onEnd. onEvent is called once,
 * when the movie is over.
 */
public interface EventListener
{
    void onEvent();
}
