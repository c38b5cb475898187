/*
 * Relative layout bound to a StateHandler, which the constructor resolves eagerly along with the
 * display density. It registers with the handler on attach and unregisters on detach, calling
 * overridable hooks before registering and after unregistering. In the layout editor a separate
 * StateHandler is built instead of the shared instance.
 */
package ly.img.android.pesdk.backend.views.abstracts;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.backend.model.state.manager.StateHandlerProvider;

/**
 * Base layout for widgets bound to the StateHandler.
 */
public abstract class AbstractWidgetView extends RelativeLayout implements StateHandlerProvider {
  /**
   * Pixels per dp from the display metrics; at 2.0, 16 dp is 32 px.
   */
  protected float density;

  private StateHandler stateHandler = null;

  public AbstractWidgetView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public AbstractWidgetView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    stateHandler = this.getStateHandler();
    density = getResources().getDisplayMetrics().density;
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
      try {
        if (this.isInEditMode()) {
          stateHandler = new StateHandler(getContext());
        } else {
          stateHandler = StateHandler.getInstance(getContext());
        }
      } catch (StateHandler.StateHandlerException e) {
        // A lookup failure is rethrown unchecked, so constructing this view fails instead of
        // leaving the handler null.
        throw new RuntimeException(e);
      }
    }
    return stateHandler;
  }

}
