/*
 * Dialog preference that picks an integer between a minimum and a maximum with a SeekBar and
 * stores it as an int in shared preferences. Bounds and an optional suffix come from XML
 * attributes, min defaulting to 0 and max to 100. setProgress is where the value is clamped into
 * the range, persisted and announced to listeners. The SeekBar itself runs from 0 to max minus
 * min, so every read or write of its position adds or subtracts minValue. SavedState carries min,
 * max and progress through instance state.
 */
package it.dt.cirulla.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.DialogPreference;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

@SuppressWarnings("ALL")
public class SeekBarDialogPreference extends
    DialogPreference {

  // Seekbar Bounds
  public int minValue;
  public int maxValue;

  // Widgets
  public SeekBar seekBar;
  public TextView progressText;

  // Values

  public int progress;

  public SeekBarDialogPreference(final Context context) {
    this(context, null);
  }

  public SeekBarDialogPreference(final Context context, final AttributeSet attrs) {
    super(context, attrs);

    // The TypedArray must be recycled after use; the finally block does so even if a read throws.
    final TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.SeekBarDialogPreference,
        0, 0);
    // Obtain and Set Minimum Value
    try {
      // Minimum is set while maxValue is still 0, so the clamp can move progress: min 0 leaves it
      // at 0, while min 10 gives max(min(0, 0), 10) = 10, which a later max of 100 keeps.
      setMinValue(a.getInteger(R.styleable.SeekBarDialogPreference_android_min, 0));

      // Set Maximum Value
      setMaxValue(a.getInteger(R.styleable.SeekBarDialogPreference_android_max, 100));

      // Set suffix string
      setSuffix(a.getString(R.styleable.SeekBarDialogPreference_suffix));

    } finally {
      a.recycle();
    }



    setDialogLayoutResource(R.layout.preference_seek_bar_dialog);

    setPositiveButtonText(android.R.string.ok);
    setNegativeButtonText(android.R.string.cancel);

    setDialogIcon(null);


  }



  // Set Minimum Value
  public void setMinValue(final int min) {
    minValue = min;
    // Raises progress to the new minimum if below it; setProgress also clamps against the current
    // maximum.
    setProgress(Math.max(progress, min));
  }


  // Obtain Minimum Value

  public int getMinValue() {
    return minValue;
  }


  // Set Maximum Value of SeekBar.
  // The value must be greater than minimum value set
  public void setMaxValue(final int max) {
    maxValue = max;
    // Lowers progress to the new maximum if above it, then clamps against the minimum as well.
    setProgress(Math.min(progress, max));
  }


  // Obtain Maximum value
  public int getMaxValue() {
    return maxValue;
  }


  public void setProgress(int newProgress)
  {
    // sanity check
    newProgress = Math.max(Math.min(newProgress, maxValue), minValue);

    // The value is persisted and listeners notified only on a real change; with range 0..100, 150
    // becomes 100, and if progress is already 100 nothing is written.
    if (newProgress != this.progress)
    {
      this.progress = newProgress;

      // Save to persistent storage
      persistInt(this.progress);

      // Notify whom concern
      notifyChanged();
    }
  }

  public int getProgress() {
    return this.progress;
  }

  /**
   * Appended after the number in the dialog label; null shows the number alone.
   */
  public CharSequence suffix;
  public void setSuffix(final CharSequence value) {
    this.suffix = value;
  }

  @Override
  public void onBindDialogView(final View view) {
    super.onBindDialogView(view);

    // Views are looked up in the dialog layout on each bind, so these fields refer to the latest
    // dialog; onDialogClosed reads seekBar from here.
    progressText = (TextView) view.findViewById(R.id.text_progress);
    seekBar = (SeekBar) view.findViewById(R.id.seek_bar);

    seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

      @Override
      public void onProgressChanged(final SeekBar seek, final int value, final boolean fromTouch) {
        // Turns the bar position back into a value: min 10 and position 20 show 30 followed by the
        // suffix.
        String prefix = String.valueOf(value + minValue);

        progressText.setText(suffix != null ? prefix.concat(suffix.toString()) : prefix);

      }

      @Override
      public void onStartTrackingTouch(final SeekBar seek) {
      }


      @Override
      public void onStopTrackingTouch(final SeekBar seek) {
      }
    });

    // Range is set before position so the position is not cut down to an older max; with min 10,
    // max 90 and progress 30 the bar runs 0..80 and sits at 20. The listener is attached first, so
    // a position change here also refreshes the label.
    seekBar.setMax(maxValue - minValue);
    seekBar.setProgress(progress - minValue);
  }

  @Override
  public void onDialogClosed(final boolean positiveResult)
  {
    super.onDialogClosed(positiveResult);

    if (positiveResult) {
      // Only the positive button saves; the value is rebuilt from the bar position, and
      // callChangeListener lets a registered listener refuse it before setProgress stores it.
      int value = seekBar.getProgress() + minValue;

      if (callChangeListener(value)) {
        setProgress(value);
      }
    }
  }

  @Override
  public Object onGetDefaultValue(final TypedArray a, final int index) {
    // Reads the XML default as an int, 0 when the attribute has no value.
    return a.getInt(index, 0);
  }

  @Override
  public void onSetInitialValue(final boolean restorePersistedValue, final Object defaultValue) {
    // Restoring takes the stored int (0 if none is stored), otherwise the XML default; either way
    // the value goes through setProgress and its clamp.
    setProgress(restorePersistedValue ? this.getPersistedInt(0) : (Integer) defaultValue);
  }

  @Override
  public void onRestoreInstanceState(final Parcelable state)
  {
    // Only an exact SavedState is handled here; any other state, null included, goes to the
    // superclass unchanged.
    if (state == null || !state.getClass().equals(SavedState.class))
    {
      // Didn't save state for us in onSaveInstanceState
      super.onRestoreInstanceState(state);
      return;
    }

    SavedState myState = (SavedState) state;

    // Bounds come back first; the bound setters may clamp progress on the way, so the final
    // setProgress puts back the saved value inside the saved range.
    setMinValue(myState.minValue);
    setMaxValue(myState.maxValue);
    setProgress(myState.progress);

    super.onRestoreInstanceState(myState.getSuperState());
  }

  @Override
  public Parcelable onSaveInstanceState() {
    final Parcelable superState = super.onSaveInstanceState();
    final SavedState myState = new SavedState(superState);

    myState.minValue = getMinValue();
    myState.maxValue = getMaxValue();
    myState.progress = getProgress();

    return myState;
  }

  public static class SavedState extends Preference.BaseSavedState {

    public int minValue;
    public int maxValue;
    public int progress;

    public SavedState(final Parcel source) {
      // Fields are read in the order writeToParcel writes them, after the superclass part;
      // changing one order without the other mixes the values up.
      super(source);
      // Get the current preference's value
      minValue = source.readInt();
      maxValue = source.readInt();
      progress = source.readInt();
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
      super.writeToParcel(dest, flags);
      // Write the preference's value
      dest.writeInt(minValue);
      dest.writeInt(maxValue);
      dest.writeInt(progress);
    }

    public SavedState(final Parcelable superState) {
      super(superState);
    }

    /**
     * Parcelable requires this CREATOR to rebuild SavedState from a parcel.
     */
    public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
      @Override
      public SavedState createFromParcel(final Parcel source) {
        return new SavedState(source);
      }

      @Override
      public SavedState[] newArray(final int size) {
        return new SavedState[size];
      }
    };
  }

}
