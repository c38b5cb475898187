package ly.img.android.pesdk.backend.model.state.manager;

/**
 * Told each change that a settings model reports (SettingsBase.addCallback).
 */
public interface SettingsCallback {
  /**
   * @param event the name of the change, such as "TextLayerSettings.CONFIG"
   */
  void onSettingChanged(String event);
}
