/*
 * Maps a SeekBar's integer progress onto a float range. getValue and setValue convert between the
 * two, and setSteps changes the number of steps without moving the value.
 */
package ly.img.android.pesdk.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSeekBar;

/**
 * A slider over a range of values (setTextRange) in a number of steps (setSteps); its listener hears
 * each change the user makes and the end of a drag.
 */
public class SeekSlider extends AppCompatSeekBar {

  public interface OnChangeListener {
    void onValueChanged(SeekSlider bar, float value);

    void onValueChangeFinished(SeekSlider bar, float value);
  }

  private float minValue = 0f;
  private float maxValue = 1f;

  public SeekSlider(Context context) {
    this(context, null);
  }

  public SeekSlider(Context context, AttributeSet attrs) {
    super(context, attrs);
    setMax(100);
  }

  public void setTextRange(float min, float max) {
    minValue = min;
    maxValue = max;
  }

  public void setSteps(int steps) {
    // Reads the value under the old step count and writes it back under the new one. For example,
    // 0.75 of 0..1 at 100 steps becomes progress round(7.5) = 8 at 10 steps, which is value 0.8.
    float value = getValue();
    setMax(steps);
    setValue(value);
  }

  public float getValue() {
    // With range -1..1 and 100 steps, progress 75 gives -1 + 2 * 75 / 100 = 0.5.
    return minValue + (maxValue - minValue) * getProgress() / getMax();
  }

  public void setValue(float value) {
    setProgress(Math.round((value - minValue) / (maxValue - minValue) * getMax()));
  }

  public void setOnSeekBarChangeListener(final OnChangeListener listener) {
    setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      @Override
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Changes made through setValue or setSteps are not passed on; only the user's moves are.
        if (fromUser) listener.onValueChanged(SeekSlider.this, getValue());
      }

      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {
      }

      @Override
      public void onStopTrackingTouch(SeekBar seekBar) {
        listener.onValueChangeFinished(SeekSlider.this, getValue());
      }
    });
  }
}
