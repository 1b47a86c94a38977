package chat.app.magrotte;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.squareup.picasso.Picasso;

import customview.CircleTransform;

import streetview.Num;

/**
 * Shown after a Google, Facebook or e-mail sign-in: the account's name and picture, and a button
 * that goes on into the app.
 */
public class UserProfile extends AppCompatActivity {
    /** The signed-in account's name, set by the registration screen. */
    public static String username;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_user_profile);
        ((TextView) findViewById(R.id.username)).setText(username);
        if (Num.FB_img != null) {
            Picasso.get().load(Num.FB_img).transform(new CircleTransform()).into((ImageView) findViewById(R.id.picture));
        }
        findViewById(R.id.go_on).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(UserProfile.this, MainActivity.class));
                finish();
            }
        });
    }
}
