package chat.app.magrotte;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import streetview.Num;

/**
 * E-mail sign-in, opened from the registration screen. The account is registered by that screen's
 * create(key, from), as for Google and Facebook; it then opens UserProfile and closes itself.
 */
public class LoginActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_login);
        final EditText email = findViewById(R.id.email);
        findViewById(R.id.sign_in).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Num) Num.context).create(email.getText().toString(), "Email");
                finish();
            }
        });
    }
}
