package splinter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import chat.app.magrotte.R;

import streetview.Num;

/**
 * Parent of the registration screen (its up button): a welcome with a button back to
 * registration.
 */
public class Locate extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_locate);
        findViewById(R.id.go_on).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Locate.this, Num.class));
                finish();
            }
        });
    }
}
