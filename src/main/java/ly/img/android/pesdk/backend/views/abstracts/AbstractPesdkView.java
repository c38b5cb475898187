/*
 * Frame layout that binds itself to a StateHandler. It resolves the handler when constructed,
 * registers on attach and unregisters on detach, with overridable hooks around both steps. In the
 * layout editor a fresh StateHandler is created instead of the shared instance.
 */
package ly.img.android.pesdk.backend.views.abstracts;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.backend.model.state.manager.StateHandlerProvider;

public abstract class AbstractPesdkView extends FrameLayout implements StateHandlerProvider {

  /**
   * Field initializers run after the FrameLayout constructor but before the constructor body, so
   * the handler exists before getStateModel is called on it. The field is still null during this
   * call, which forces the lookup.
   */
  private StateHandler stateHandler = this.getStateHandler();

  public AbstractPesdkView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public AbstractPesdkView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    stateHandler.getStateModel(EditorShowState.class);
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    onAttachStateHandler(stateHandler);
    stateHandler.register(this);
  }

  /**
   * Called on attach, before this view is registered at the StateHandler.
   *
   * @param stateHandler the attached StateHandler
   */
  protected void onAttachStateHandler(StateHandler stateHandler) {

  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    stateHandler.unregister(this);
    onDetachStateHandler(stateHandler);
  }

  /**
   * Called on detach, after this view is unregistered from the StateHandler.
   *
   * @param stateHandler the detached StateHandler
   */
  protected void onDetachStateHandler(StateHandler stateHandler) {
  }

  @Override
  public StateHandler getStateHandler() {
    if (stateHandler == null) {
      if (this.isInEditMode()) {
        stateHandler = new StateHandler(getContext());
      } else {
        try {
          stateHandler = StateHandler.getInstance(getContext());
        } catch (StateHandler.StateHandlerException e) {
          // On failure the stack trace is only printed and null is returned; the field stays null,
          // so the next call retries the lookup.
          e.printStackTrace();
        }
      }
    }
    return stateHandler;
  }
}
