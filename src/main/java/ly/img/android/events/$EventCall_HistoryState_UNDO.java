package ly.img.android.events;

/**
 * The callbacks of the event "HistoryState.UNDO": a StateEventHandler implements the one of each
 * thread on which it handles the event.
 */
public interface $EventCall_HistoryState_UNDO {
  interface MainThread<T> {
    void onUndo(T target, boolean forced);
  }
}
