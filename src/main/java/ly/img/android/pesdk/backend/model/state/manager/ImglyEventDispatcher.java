package ly.img.android.pesdk.backend.model.state.manager;

import java.util.ArrayList;

/**
 * Base of the IMGLYEvents classes, one for each module of the editor: init sets a new settings
 * holder up for the module, and getEventHandlerClass names the StateEventHandler class that serves
 * a listener object, or null. The one that SettingsList loads names the packages of the modules'
 * dispatchers; register and findHandlerClass then cover it and each module that the app holds.
 */
public abstract class ImglyEventDispatcher {

  private final ArrayList<ImglyEventDispatcher> modules = new ArrayList<>();

  protected ImglyEventDispatcher(StateHandler stateHandler, String... modulePackages) {
    for (String modulePackage : modulePackages) {
      try {
        modules.add((ImglyEventDispatcher) Class.forName(modulePackage + ".IMGLYEvents")
            .getConstructor(StateHandler.class).newInstance(stateHandler));
      } catch (ClassNotFoundException absent) {
        // The app leaves this module out.
      } catch (ReflectiveOperationException e) {
        throw new RuntimeException(e);
      }
    }
  }

  public abstract void init(SettingsStateHolder holder);

  protected abstract Class<?> getEventHandlerClass(Object listener);

  public final void register(SettingsStateHolder holder) {
    init(holder);
    for (ImglyEventDispatcher module : modules) {
      module.register(holder);
    }
  }

  public final Class<?> findHandlerClass(Object listener) {
    Class<?> handlerClass = getEventHandlerClass(listener);
    for (int i = 0; handlerClass == null && i < modules.size(); i++) {
      handlerClass = modules.get(i).findHandlerClass(listener);
    }
    return handlerClass;
  }
}
