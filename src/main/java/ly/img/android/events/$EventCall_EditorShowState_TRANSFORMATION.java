package ly.img.android.events;

/**
 * The callbacks of the event "EditorShowState.TRANSFORMATION": a StateEventHandler implements the one of each
 * thread on which it handles the event.
 */
public interface $EventCall_EditorShowState_TRANSFORMATION {
  interface Synchrony<T> {
    void $callEvent_EditorShowState_TRANSFORMATION(T target, boolean forced);
  }
  interface MainThread<T> {
    void $callMainThreadEvent_EditorShowState_TRANSFORMATION(T target, boolean forced);
  }
}
