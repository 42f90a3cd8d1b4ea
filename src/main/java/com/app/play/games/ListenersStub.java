package com.app.play.games;

/**
 * Final class with no fields, constructors or methods declared in it.
 */
public final class ListenersStub {
}
