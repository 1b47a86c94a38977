/*
 * Call-placing screen with a name field and call and stop buttons that share one click listener.
 * The call button starts disabled, and its handler callButtonClicked has an empty body.
 */
package videocall;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import chat.app.magrotte.R;

public class PlaceCallActivity extends BaseActivity {
    private Button mCallButton;
    private EditText mCallName;


    /**
     * Dispatches by view id; only the call button's id leads to a handler, so stop-button clicks
     * match no branch.
     */
    private  View.OnClickListener buttonClickListener =  new View.OnClickListener(){


        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.callButton) {
                callButtonClicked();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_call);
        mCallName = findViewById(R.id.callName);
        mCallButton = findViewById(R.id.callButton);
        mCallButton.setEnabled(false);
        mCallButton.setOnClickListener(buttonClickListener);
        findViewById(R.id.stopButton).setOnClickListener(buttonClickListener );
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void callButtonClicked() {
    }
}
