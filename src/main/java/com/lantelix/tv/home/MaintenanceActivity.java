/*
 * Shows a maintenance message, taken as HTML from the "message" intent extra, with one button that
 * closes the app's task.
 */
package com.lantelix.tv.home;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.lantelix.tv.R;

public class MaintenanceActivity extends AppCompatActivity {
    TextView messageView;
    private TextView closeButton;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {

            setContentView(R.layout.activity_maintenance);
            messageView = findViewById(R.id.tv_message);
            String message = getIntent().getStringExtra("message");
            // The extra is parsed as HTML, so tags in the message are rendered as formatting.
            messageView.setText(Html.fromHtml(message));
            closeButton = findViewById(R.id.btnCloseTheApp);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // finishAffinity finishes this activity and every activity below it in the
                        // task that shares its affinity.
                        finishAffinity();
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e){
            e.printStackTrace();
        }
    }
}
