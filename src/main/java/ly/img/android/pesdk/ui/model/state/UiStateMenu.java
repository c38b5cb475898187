package ly.img.android.pesdk.ui.model.state;

import java.util.ArrayList;

import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.backend.model.state.manager.ImglyState;
import ly.img.android.pesdk.ui.panels.AbstractToolPanel;
import panel.option.ToolPanelOption;

/**
 * The stack of the editor's open tools: the main menu at the bottom, the tool in use on top. A tool
 * is opened by its id, through the ToolPanelOption that AssetConfig holds for it (the licence may
 * refuse its panel); each change of the stack sends "UiStateMenu.TOOL_STACK_CHANGED". The buttons
 * of the main menu itself send "UiStateMenu.ACCEPT_CLICKED" and "UiStateMenu.CLOSE_CLICKED".
 */
public class UiStateMenu extends ImglyState {

  /**
   * The id of the main menu's tool, at the bottom of the stack.
   */
  public static final String MAIN_TOOL_ID = "imgly_tool_mainmenu";

  /**
   * The history level of an open tool: its changes since it opened, undone when it is left
   * reverting them.
   */
  private static final int TOOL_HISTORY_LEVEL = 1;

  private final ArrayList<AbstractToolPanel> toolStack = new ArrayList<>();

  @Override
  protected void onAttached() {
    if (toolStack.isEmpty()) {
      pushToolById(MAIN_TOOL_ID);
    }
  }

  /**
   * The panel of the tool in use, or null when no tool could be opened.
   */
  public AbstractToolPanel getActivePanel() {
    return toolStack.isEmpty() ? null : toolStack.get(toolStack.size() - 1);
  }

  /**
   * Whether the panel's tool is open: in use, or covered by the tools opened over it.
   */
  public boolean isOpen(AbstractToolPanel panel) {
    return toolStack.contains(panel);
  }

  public boolean isRootMenu() {
    return toolStack.size() <= 1;
  }

  /**
   * Opens the tool with this id over the one in use; nothing happens when no ToolPanelOption has
   * the id or the licence refuses its panel.
   */
  public void pushToolById(String toolId) {
    for (ToolPanelOption option : getSettings(AssetConfig.class).getOrCreateAssetList(ToolPanelOption.class)) {
      if (option.getAssetId().equals(toolId)) {
        AbstractToolPanel panel = option.createPanel(getSettingsList());
        if (panel != null) {
          if (!toolStack.isEmpty()) {
            getSettings(HistoryState.class).save(TOOL_HISTORY_LEVEL);
          }
          toolStack.add(panel);
          notifyChanged("UiStateMenu.TOOL_STACK_CHANGED");
        }
        return;
      }
    }
  }

  /**
   * Opens the tool with this id in place of the open tools, which keep their changes.
   */
  public void replaceToolById(String toolId) {
    while (toolStack.size() > 1) {
      toolStack.remove(toolStack.size() - 1);
    }
    pushToolById(toolId);
  }

  /**
   * Leaves the tool in use, reverting its changes when asked; the main menu stays.
   */
  public void leaveTool(boolean revertChanges) {
    if (!isRootMenu()) {
      toolStack.remove(toolStack.size() - 1);
      if (revertChanges) {
        getSettings(HistoryState.class).undo(TOOL_HISTORY_LEVEL);
      }
      notifyChanged("UiStateMenu.TOOL_STACK_CHANGED");
    }
  }

  public void onAcceptClicked() {
    if (isRootMenu()) {
      notifyChanged("UiStateMenu.ACCEPT_CLICKED");
    } else {
      leaveTool(false);
    }
  }

  public void onCancelClicked() {
    leaveTool(true);
  }

  public void onCloseClicked() {
    if (isRootMenu()) {
      notifyChanged("UiStateMenu.CLOSE_CLICKED");
    } else {
      leaveTool(true);
    }
  }
}
