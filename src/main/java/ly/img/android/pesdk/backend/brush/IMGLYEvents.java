/*
 * The brush module's event dispatcher: init runs a BrushStateInitializer on the settings holder.
 * The module's listeners (the brush layer, its panel) are served by the editor's own handlers.
 */
package ly.img.android.pesdk.backend.brush;

import androidx.annotation.Keep;

import brushinit.BrushStateInitializer;
import ly.img.android.pesdk.backend.model.state.manager.ImglyEventDispatcher;
import ly.img.android.pesdk.backend.model.state.manager.SettingsStateHolder;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;

public class IMGLYEvents extends ImglyEventDispatcher {
  @Keep
  public IMGLYEvents(StateHandler stateHandler) {
    super(stateHandler);
  }

  @Override
  protected Class<?> getEventHandlerClass(Object listener) {
    return null;
  }

  @Override
  public void init(SettingsStateHolder stateObject) {
    new BrushStateInitializer(stateObject);
  }
}
