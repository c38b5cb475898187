/*
 * Maps a state event to its handler class through TextEventClassMap.HANDLER_CLASSES, trying the
 * event's own class and then each superclass until one is registered. init registers the text
 * tool's panels and fonts.
 */
package ly.img.android.pesdk.backend.text;

import androidx.annotation.Keep;

import textevents.TextEventClassMap;

import app.model.FontAsset;
import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.ui.model.state.UiConfigText;
import ly.img.android.pesdk.ui.panels.TextBackgroundColorToolPanel;
import ly.img.android.pesdk.ui.panels.TextFontToolPanel;
import ly.img.android.pesdk.ui.panels.TextForegroundColorToolPanel;
import ly.img.android.pesdk.ui.panels.TextOptionToolPanel;
import ly.img.android.pesdk.ui.panels.TextToolPanel;
import panel.option.ToolPanelOption;

import ly.img.android.pesdk.backend.model.state.manager.ImglyEventDispatcher;
import ly.img.android.pesdk.backend.model.state.manager.SettingsStateHolder;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;

public class IMGLYEvents extends ImglyEventDispatcher {
  @Keep
  public IMGLYEvents(StateHandler stateHandler) {
    super(stateHandler);
  }

  @Override
  protected Class<?> getEventHandlerClass(Object stateEvent) {
    Class<?> clazz = stateEvent.getClass();
    Class<?> eventClass = TextEventClassMap.HANDLER_CLASSES.get(clazz);
    // Walk up the class hierarchy until a registered handler class is found.
    while (eventClass == null) {
      clazz = clazz.getSuperclass();
      eventClass = TextEventClassMap.HANDLER_CLASSES.get(clazz);
      // Object is looked up before the loop stops, making it the last fallback key; with no match
      // the method returns null.
      if (clazz == null || clazz == Object.class) {
        break;
      }
    }
    return eventClass;
  }

  /**
   * The text tool's panels under their tool ids, and the fonts that the editor ships.
   */
  @Override
  public void init(SettingsStateHolder stateObject) {
    AssetConfig assetConfig = stateObject.getStateByClass(AssetConfig.class);
    assetConfig.addConfigs(
        new ToolPanelOption("imgly_tool_text", TextToolPanel.class),
        new ToolPanelOption("imgly_tool_text_options", TextOptionToolPanel.class),
        new ToolPanelOption("imgly_tool_text_font", TextFontToolPanel.class),
        new ToolPanelOption("imgly_tool_text_foreground_color", TextForegroundColorToolPanel.class),
        new ToolPanelOption("imgly_tool_text_background_color", TextBackgroundColorToolPanel.class));
    for (kotlin.Pair<String, String> font : UiConfigText.DEFAULT_FONTS) {
      assetConfig.addConfigs(new FontAsset(font.getFirst(), font.getSecond()));
    }
  }
}
