package ly.img.android.events;

/**
 * The callbacks of the event "EditorShowState.RESUME": a StateEventHandler implements the one of each
 * thread on which it handles the event.
 */
public interface $EventCall_EditorShowState_RESUME {
  interface Synchrony<T> {
    void $callEvent_EditorShowState_RESUME(T target, boolean forced);
  }
}
