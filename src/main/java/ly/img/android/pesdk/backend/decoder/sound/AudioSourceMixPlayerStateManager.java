/*
 * Drives an AudioSourceMixPlayer from the editor's events: the video's start and stop play and
 * pause it, the mute state mutes it, and the editor's pause and resume hold and continue its
 * sound.
 */
package ly.img.android.pesdk.backend.decoder.sound;

import ly.img.android.events.$EventCall_EditorShowState_PAUSE;
import ly.img.android.events.$EventCall_EditorShowState_RESUME;
import ly.img.android.events.$EventCall_TrimSettings_MUTE_STATE;
import ly.img.android.events.$EventCall_VideoState_VIDEO_START;
import ly.img.android.events.$EventCall_VideoState_VIDEO_STOP;
import ly.img.android.pesdk.backend.model.state.manager.StateEventHandler;

/**
 * Each callback forwards straight to one player method and ignores the forced flag. The three
 * arrays below group the event names to match the implemented interfaces: two Synchrony, three
 * MainThread and no worker-thread events.
 */
public class AudioSourceMixPlayerStateManager extends StateEventHandler implements
    $EventCall_EditorShowState_PAUSE.Synchrony<AudioSourceMixPlayer>,
    $EventCall_EditorShowState_RESUME.Synchrony<AudioSourceMixPlayer>,
    $EventCall_TrimSettings_MUTE_STATE.MainThread<AudioSourceMixPlayer>,
    $EventCall_VideoState_VIDEO_START.MainThread<AudioSourceMixPlayer>,
    $EventCall_VideoState_VIDEO_STOP.MainThread<AudioSourceMixPlayer> {
  /**
   * The two names here pair with the two Synchrony interfaces above, and the three names in the
   * next array pair with the three MainThread ones.
   */
  private final static String[] synchronyEventNames = new String[]{"EditorShowState.PAUSE", "EditorShowState.RESUME"};
  private final static String[] mainThreadEventNames = new String[]{"TrimSettings.MUTE_STATE", "VideoState.VIDEO_START", "VideoState.VIDEO_STOP"};
  /**
   * Empty, since none of the implemented interfaces is a worker-thread variant.
   */
  private final static String[] workerThreadEventNames = new String[]{};

  @Override
  public String[] getSynchronyEventNames() {
    // Returns the same static array on every call, not a fresh copy.
    return synchronyEventNames;
  }

  @Override
  public String[] getMainThreadEventNames() {
    return mainThreadEventNames;
  }

  @Override
  public String[] getWorkerThreadEventNames() {
    return workerThreadEventNames;
  }

  @Override
  public void $callEvent_EditorShowState_PAUSE(AudioSourceMixPlayer player, boolean forced) {
    // The editor's pause only holds the player's sound, while the video's stop (onVideoStop)
    // pauses playback itself.
    player.onAppPause();
  }

  @Override
  public void $callEvent_EditorShowState_RESUME(AudioSourceMixPlayer player, boolean forced) {
    player.onAppResume();
  }

  @Override
  public void onMuteState(AudioSourceMixPlayer player, boolean forced) {
    player.onMuteChange();
  }

  @Override
  public void onVideoStart(AudioSourceMixPlayer player, boolean forced) {
    player.play();
  }

  @Override
  public void onVideoStop(AudioSourceMixPlayer player, boolean forced) {
    player.pause();
  }
}
