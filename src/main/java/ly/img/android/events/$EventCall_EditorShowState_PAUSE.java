package ly.img.android.events;

/**
 * The callbacks of the event "EditorShowState.PAUSE": a StateEventHandler implements the one of each
 * thread on which it handles the event.
 */
public interface $EventCall_EditorShowState_PAUSE {
  interface Synchrony<T> {
    void $callEvent_EditorShowState_PAUSE(T target, boolean forced);
  }
}
