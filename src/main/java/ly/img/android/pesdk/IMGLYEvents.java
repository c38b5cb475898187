/*
 * The event dispatcher that SettingsList loads, at the package that SdkStringKeys.PACKAGE_NAME
 * names: the handler classes of the editor's own listeners (its states, views, layers and panels),
 * and through ImglyEventDispatcher the dispatchers of its modules.
 */
package ly.img.android.pesdk;

import androidx.annotation.Keep;

import java.util.HashMap;
import java.util.Map;

import editor.layer.AspectRotationLayer;
import editor.layer.CropOverlayLayer;
import editor.layer.TextDesignLayer;
import editor.layer.TextLayer;
import editor.layer.TransformFlipManager;
import editor.layer.TransformFlipManagerAlt;
import editor.state.sync.EditorShowStateManager;
import editor.state.sync.TransformSettingsManager;
import ly.img.android.pesdk.backend.layer.base.EditorShowLayer;
import ly.img.android.pesdk.backend.layer.base.GlLayerBase;
import ly.img.android.pesdk.backend.layer.base.TransformationEventLayer;
import ly.img.android.pesdk.backend.layer.base.TransformationSyncLayer;
import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.backend.model.state.TransformSettings;
import ly.img.android.pesdk.backend.model.state.manager.ImglyEventDispatcher;
import ly.img.android.pesdk.backend.model.state.manager.SettingsStateHolder;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.backend.views.EditorView;
import ly.img.android.pesdk.backend.views.ViewStateListener;
import ly.img.android.pesdk.backend.views.abstracts.AbstractGlView;
import ly.img.android.pesdk.backend.views.abstracts.ResumeStateListener;
import ly.img.android.pesdk.ui.activity.EditorActivity;
import ly.img.android.pesdk.ui.activity.EditorActivityStateManager;
import ly.img.android.pesdk.ui.widgets.ImgLyTitleBar;
import ly.img.android.pesdk.ui.widgets.ImgLyTitleBarStateManager;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.ui.panels.MenuToolPanel;
import ly.img.android.pesdk.ui.panels.MenuToolStateManager;
import ly.img.android.pesdk.ui.panels.TransformToolPanel;
import panel.option.ToolPanelOption;

/**
 * HANDLER_CLASSES is filled once, when the class loads, and is only read after that, by
 * getEventHandlerClass; its keys are matched as exact classes, and the search through superclasses
 * happens in that lookup.
 */
public class IMGLYEvents extends ImglyEventDispatcher {

  /**
   * Each listener class with the StateEventHandler class that serves it; one line each.
   */
  private static final Map<Class<?>, Class<?>> HANDLER_CLASSES = new HashMap<>();

  static {
    // Each key is a listener class and each value is the handler class returned for it; a subclass
    // gets its ancestor's handler unless it has its own entry here.
    HANDLER_CLASSES.put(TransformSettings.class, TransformSettingsManager.class);
    HANDLER_CLASSES.put(EditorShowState.class, EditorShowStateManager.class);
    HANDLER_CLASSES.put(EditorView.class, ViewStateListener.class);
    HANDLER_CLASSES.put(AbstractGlView.class, ResumeStateListener.class);
    HANDLER_CLASSES.put(GlLayerBase.class, TransformationEventLayer.class);
    HANDLER_CLASSES.put(EditorShowLayer.class, TransformationSyncLayer.class);
    HANDLER_CLASSES.put(EditorActivity.class, EditorActivityStateManager.class);
    HANDLER_CLASSES.put(ImgLyTitleBar.class, ImgLyTitleBarStateManager.class);
    HANDLER_CLASSES.put(MenuToolPanel.class, MenuToolStateManager.class);
    HANDLER_CLASSES.put(CropOverlayLayer.class, AspectRotationLayer.class);
    HANDLER_CLASSES.put(TextLayer.class, TransformFlipManagerAlt.class);
    HANDLER_CLASSES.put(TextDesignLayer.class, TransformFlipManager.class);
  }

  @Keep
  public IMGLYEvents(StateHandler stateHandler) {
    // The strings after the state handler are module package names given to the base dispatcher;
    // the brush package's own IMGLYEvents returns no handler classes and only runs a
    // BrushStateInitializer.
    super(stateHandler,
        "ly.img.android.pesdk.backend.brush",
        "ly.img.android.pesdk.backend.filter",
        "ly.img.android.pesdk.backend.focus",
        "ly.img.android.pesdk.backend.frame",
        "ly.img.android.pesdk.backend.overlay",
        "ly.img.android.pesdk.backend.sticker",
        "ly.img.android.pesdk.backend.text",
        "ly.img.android.pesdk.backend.text_design",
        "ly.img.android.pesdk.backend.video_core",
        "ly.img.android.pesdk.ui.adjustment",
        "ly.img.android.pesdk.ui.filter");
  }

  /**
   * Registers two tool panels with the holder's AssetConfig state, each an id paired with a panel
   * class: MenuToolPanel under UiStateMenu.MAIN_TOOL_ID and TransformToolPanel under
   * "imgly_tool_transform".
   */
  @Override
  public void init(SettingsStateHolder holder) {
    // the main menu is the root of the tool stack
    holder.getStateByClass(AssetConfig.class).addConfigs(new ToolPanelOption(UiStateMenu.MAIN_TOOL_ID, MenuToolPanel.class),
        new ToolPanelOption("imgly_tool_transform", TransformToolPanel.class));
  }

  /**
   * The handler class of the listener's class or of its nearest superclass that has one.
   */
  @Override
  protected Class<?> getEventHandlerClass(Object listener) {
    // Stays null until a map hit, which also ends the loop.
    Class<?> handlerClass = null;
    // Walks from the listener's runtime class up through getSuperclass, stopping at the first
    // class with an entry or after Object, whose superclass is null; interfaces are never checked.
    // For an anonymous subclass of TextLayer, the anonymous class misses, then TextLayer gives
    // TransformFlipManagerAlt.
    for (Class<?> type = listener.getClass(); handlerClass == null && type != null; type = type.getSuperclass()) {
      handlerClass = HANDLER_CLASSES.get(type);
    }
    // Null when neither the class nor any superclass has an entry; the base dispatcher gets it as
    // is.
    return handlerClass;
  }
}
