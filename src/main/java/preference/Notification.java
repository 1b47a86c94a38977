package preference;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.CompoundButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import chat.app.magrotte.R;

/**
 * Notification and data settings: the switch sets the pref reduce_consumption, which skips picture
 * downloads on a metered line and spaces out the background sync.
 */
public class Notification extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_notification);
        final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        SwitchCompat reduce = findViewById(R.id.reduce_consumption);
        reduce.setChecked(settings.getBoolean("reduce_consumption", false));
        reduce.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                settings.edit().putBoolean("reduce_consumption", isChecked).commit();
            }
        });
    }
}
