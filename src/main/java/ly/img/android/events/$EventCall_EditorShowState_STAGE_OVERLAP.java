package ly.img.android.events;

/**
 * The callbacks of the event "EditorShowState.STAGE_OVERLAP": a StateEventHandler implements the one of each
 * thread on which it handles the event.
 */
public interface $EventCall_EditorShowState_STAGE_OVERLAP {
  interface MainThread<T> {
    void $callMainThreadEvent_EditorShowState_STAGE_OVERLAP(T target, boolean forced);
  }
}
