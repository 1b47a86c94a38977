package splinter;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import chat.app.magrotte.MainActivity;

/**
 * Step after a phone registration: it goes on to the home screen and closes.
 */
public class Ajax_Paser_Json extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
