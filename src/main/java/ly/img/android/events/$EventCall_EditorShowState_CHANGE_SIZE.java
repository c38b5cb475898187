package ly.img.android.events;

/**
 * The callbacks of the event "EditorShowState.CHANGE_SIZE": a StateEventHandler implements the one of each
 * thread on which it handles the event.
 */
public interface $EventCall_EditorShowState_CHANGE_SIZE {
  interface WorkerThread<T> {
    void $callWorkerThreadEvent_EditorShowState_CHANGE_SIZE(T target, boolean forced);
  }
}
