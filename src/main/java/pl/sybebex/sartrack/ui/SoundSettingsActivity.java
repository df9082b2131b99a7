/*
 * Builds the sound settings screen in code. It adds an optional notice when sounds are forced, a
 * volume slider, a vibration switch, a hint, and one row per SoundType with an on/off switch and a
 * test button, all in a vertical layout inside a ScrollView. Initial values come from the sounds
 * SharedPreferences, with volume 0.9 and vibration on by default, and from SoundLayer. Each change
 * is handed to a listener object, and nothing is saved here.
 */
package pl.sybebex.sartrack.ui;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import app.tasks.CheckedChangeListener;
import app.tasks.ServerSyncClickListener;
import app.tasks.SoundToggleListener;
import app.tasks.VolumeSeekBarListener;

import sound.SoundLayer;
import sound.SoundType;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public final class SoundSettingsActivity extends AppCompatActivity {
   @Override
   public final void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.setTitle("Dźwięki");
      // Density converts dp to pixels, so 16 dp at density 2.0 gives 32 px of padding.
      float density = this.getResources().getDisplayMetrics().density;
      // Read once at creation; when true, the notice is added and every sound-type switch is
      // disabled.
      boolean forced = SoundLayer.isForced(this);
      LinearLayout root = new LinearLayout(this);
      root.setOrientation(LinearLayout.VERTICAL);
      root.setPadding((int)(16.0F * density), (int)(12.0F * density), (int)(16.0F * density), (int)(24.0F * density));
      TextView title;
      if (forced) {
         title = new TextView(this);
         title.setText("Koordynator wymusił dźwięki dla tej akcji – wszystkie sygnały są włączone.");
         title.setTextColor(-4776932);
         title.setPadding(0, 0, 0, (int)(12.0F * density));
         root.addView(title);
      }

      title = new TextView(this);
      title.setText("Głośność sygnałów");
      title.setTextSize(16.0F);
      root.addView(title);
      SeekBar seekBar = new SeekBar(this);
      seekBar.setMax(100);
      SharedPreferences prefs = this.getSharedPreferences("sounds", MODE_PRIVATE);
      float volume = prefs.getFloat("volume", 0.9F);
      // The stored volume from 0 to 1 maps onto 0 to 100; the cast truncates, so 0.905 shows as
      // 90.
      seekBar.setProgress((int)(100 * volume));
      VolumeSeekBarListener volumeSeekBarListener = new VolumeSeekBarListener(this);
      seekBar.setOnSeekBarChangeListener(volumeSeekBarListener);
      root.addView(seekBar);
      SwitchCompat vibSwitch = new SwitchCompat(this);
      vibSwitch.setText("Wibracje (każde zdarzenie ma własny wzór)");
      vibSwitch.setChecked(prefs.getBoolean("vibration", true));
      CheckedChangeListener checkedChangeListener = new CheckedChangeListener(2, this);
      vibSwitch.setOnCheckedChangeListener(checkedChangeListener);
      vibSwitch.setPadding(0, (int)(8.0F * density), 0, (int)(16.0F * density));
      root.addView(vibSwitch);
      TextView hint = new TextView(this);
      hint.setText("SOS i kontrola stanu grają kanałem alarmowym – słychać je także w trybie cichym.");
      hint.setTextSize(13.0F);
      hint.setPadding(0, 0, 0, (int)(8.0F * density));
      root.addView(hint);
      // Rows follow the enum's declaration order.
      List entries = Arrays.asList(SoundType.values());
      Iterator iterator = entries.iterator();

      // one row per sound type: toggle plus a test button
      while (iterator.hasNext()) {
         SoundType type = (SoundType) iterator.next();
         LinearLayout row = new LinearLayout(this);
         row.setOrientation(LinearLayout.HORIZONTAL);
         row.setGravity(Gravity.CENTER_VERTICAL);
         row.setPadding(0, (int)(4.0F * density), 0, (int)(4.0F * density));
         SwitchCompat sw = new SwitchCompat(this);
         String suffix;
         // Types the user cannot control get a suffix and, below, a disabled switch.
         if (type.userControllable) {
            suffix = "";
         } else {
            suffix = " (zawsze)";
         }

         sw.setText(type.label.concat(suffix));
         // The switch shows the current state even when it cannot be changed.
         sw.setChecked(SoundLayer.isEnabled(this, type));
         sw.setEnabled(type.userControllable && !forced);
         SoundToggleListener soundToggleListener = new SoundToggleListener(this, type);
         sw.setOnCheckedChangeListener(soundToggleListener);
         // Width 0 with weight 1 lets the switch take the row's free width, leaving the test
         // button its own width.
         sw.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0F));
         Button test = new Button(this);
         test.setText("▶");
         test.setMinWidth((int)(48.0F * density));
         // The test button is enabled for every type, whether forced or not.
         test.setOnClickListener(new ServerSyncClickListener(this, type, 1));
         row.addView(sw);
         row.addView(test);
         root.addView(row);
      }

      // Wrapping the layout in a ScrollView lets the rows scroll when they do not fit.
      ScrollView scroll = new ScrollView(this);
      scroll.addView(root);
      this.setContentView(scroll);
   }
}
