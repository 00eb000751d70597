package com.bravevik.free.travel.chat.singles.internals;

/**
 * The side a card left the deck by. toString() gives "Left" or "Right".
 */
public enum SwipeDirection {
    Left,
    Right
}
