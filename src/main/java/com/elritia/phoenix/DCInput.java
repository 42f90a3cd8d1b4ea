package com.elritia.phoenix;

import android.app.Activity;
import android.view.MotionEvent;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Input module: touches arrive on the UI thread and reach the engine on the GL thread's next frame.
 */
public class DCInput
{
	/**
	 * One pointer of a touch event.
	 */
	private static final class Touch
	{
		private final int id;
		private final int action;
		private final float x;
		private final float y;
		private Touch(int i, int a, float xIn, float yIn) { id = i; action = a; x = xIn; y = yIn; }
	}

	/**
	 * A lock-free queue: the UI thread adds and the GL thread polls, with no shared lock.
	 */
	private final ConcurrentLinkedQueue<Touch> touches = new ConcurrentLinkedQueue<Touch>();

	/**
	 * Records each pointer of the event; a pointer going down or up alone gives that action, the
	 * others move.
	 */
	public void processTouchEvent(MotionEvent event)
	{
		int action = event.getActionMasked();
		boolean onePointer = (action == MotionEvent.ACTION_POINTER_DOWN) || (action == MotionEvent.ACTION_POINTER_UP);
		for (int i = 0; i < event.getPointerCount(); ++i)
		{
			// Only the pointer at getActionIndex keeps a POINTER_DOWN or POINTER_UP. When a second
			// finger lands, index 0 goes as MOVE and index 1 as POINTER_DOWN.
			int pointerAction = (onePointer && (i != event.getActionIndex())) ? MotionEvent.ACTION_MOVE : action;
			touches.add(new Touch(event.getPointerId(i), pointerAction, event.getX(i), event.getY(i)));
		}
	}

	/**
	 * Hands the queued touches to the engine; called on the GL thread each frame.
	 */
	public void updateTouches()
	{
		Touch touch;
		// Drains until empty, touches added during the drain included.
		while ((touch = touches.poll()) != null)
		{
			nativeTouchEvent(touch.id, touch.action, touch.x, touch.y);
		}
	}

	/**
	 * Touches not yet delivered are dropped.
	 */
	public void pause(Activity activity)
	{
		touches.clear();
	}

	public void resume(Activity activity)
	{
	}

	private native void nativeTouchEvent(int pointerId, int action, float x, float y);
}
