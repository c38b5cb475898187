package ly.img.android.events;

/**
 * The callbacks of the event "EditorShowState.LAYER_TOUCH_END": a StateEventHandler implements the one of each
 * thread on which it handles the event.
 */
public interface $EventCall_EditorShowState_LAYER_TOUCH_END {
  interface Synchrony<T> {
    void onLayerTouchEnd(T target, boolean forced);
  }
}
