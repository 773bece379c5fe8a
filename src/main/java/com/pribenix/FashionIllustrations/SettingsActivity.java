package com.pribenix.FashionIllustrations;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Edits the "settings_prefs" ints that the grid, favorites and viewer read: the grid's column count
 * and the slideshow delay in seconds. Each change is shown and saved at once.
 */
public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        setTitle(R.string.settings);
        setSupportActionBar(findViewById(R.id.toolbar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        // Must be the same file and keys that the grid, favorites and viewer read.
        SharedPreferences prefs = getSharedPreferences("settings_prefs", MODE_PRIVATE);
        // Column count ranges from 1 to 6.
        bind(prefs, "grid_columns", 6, R.id.grid_columns_seek_bar, R.id.grid_columns_label,
                R.string.grid_columns_format);
        // FullscreenImage caps the delay at 9 seconds as well.
        bind(prefs, "slideshow_duration", 9, R.id.slideshow_duration_seek_bar,
                R.id.slideshow_duration_label, R.string.slideshow_duration_format);
    }

    /** Shows the stored value (3 by default) on a bar from 1 to max, and saves every change. */
    private void bind(SharedPreferences prefs, String key, int max, int barId, int labelId, int formatId) {
        SeekBar bar = findViewById(barId);
        TextView label = findViewById(labelId);
        // An out-of-range stored value is clamped for display but not rewritten until the bar
        // moves. For example, stored 12 shows 6.
        int value = Math.max(1, Math.min(prefs.getInt(key, 3), max));
        // Progress 0..max-1 maps to values 1..max. setProgress runs before the listener is
        // attached, so opening the screen saves nothing.
        bar.setMax(max - 1);
        bar.setProgress(value - 1);
        label.setText(getString(formatId, value));
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Every step of a drag is saved, with apply writing in the background.
                prefs.edit().putInt(key, progress + 1).apply();
                label.setText(getString(formatId, progress + 1));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow behaves like back.
            getOnBackPressedDispatcher().onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
