/*
 * Shows a fixed contact screen titled "CONTACT". Its toolbar back control starts the main screen.
 */
package com.belrilix.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.belrilix.R;

public class ContactActivity extends AppCompatActivity {

    TextView navigationTitle;
    RelativeLayout navLeftView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);
        navigationTitle = findViewById(R.id.toolbarTitle);
        navigationTitle.setText("CONTACT");

        navLeftView = findViewById(R.id.toolbarLeftView);

        navLeftView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goParent(v);
            }
        });
    }

    public void goParent(View view){
        goMain(view);
    }

    /**
     * Starts a new MainActivity without finishing this screen, so the contact screen stays on the
     * back stack.
     */
    public void goMain(View view){
        startActivity(new Intent(this, MainActivity.class));
    }
}
