/*
 * Sends named events from native code to the pages as JavaScript that dispatches a CustomEvent on
 * the document. One shared instance holds the view stack, which the activity sets, and fireEvent
 * broadcasts the script to all of its web views.
 */
package com.galvirex.event;

import android.util.Log;

import com.galvirex.json.AGJsonObject;
import com.galvirex.ui.ViewStackInterface;

import org.json.JSONObject;

import java.lang.ref.WeakReference;

/**
 * Fires events to the JavaScript of every web view of the view stack, as DOM events on the
 * page's document whose detail is the event's context.
 */
public class EventService {

    private static final String TAG = EventService.class.getName();
    private static final EventService INSTANCE = new EventService();

    /**
     * Held weakly so the singleton does not keep a destroyed activity's view stack alive. Until
     * setViewStack is called, or after the stack is collected, fireEvent sends nothing.
     */
    private WeakReference<ViewStackInterface> mViewStackWeakReference = new WeakReference<>(null);

    public interface EventHandlerInterface {
        void call(Object data);
    }

    public static abstract class EventHandler implements EventHandlerInterface {
    }

    public static EventService getInstance() {
        return INSTANCE;
    }

    public void setViewStack(ViewStackInterface viewStack) {
        mViewStackWeakReference = new WeakReference<>(viewStack);
    }

    public void fireEvent(String event, AGJsonObject context) {
        Log.d(TAG, "fireEvent " + event + " " + context);
        ViewStackInterface viewStack = mViewStackWeakReference.get();
        if (viewStack != null) {
            viewStack.broadcastToAllWebViews(toJavascript(event, context));
        }
    }

    public static String toJavascript(String event, AGJsonObject context) {
        // JSONObject.quote turns the name into a quoted, escaped string literal, and the context's
        // JSON text is itself a valid JavaScript object literal.
        return "document.dispatchEvent(new CustomEvent(" + JSONObject.quote(event) + ", {detail: " + context + "}));";
    }
}
