/*
 * Base of the incoming-call and place-call screens; its onCreate only passes through to
 * AppCompatActivity.
 */
package videocall;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public abstract class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
