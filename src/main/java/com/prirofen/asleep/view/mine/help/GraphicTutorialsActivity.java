/*
 * Shows a static tutorial layout whose back icon closes the screen; initData has an empty body, so
 * nothing is loaded.
 */
package com.prirofen.asleep.view.mine.help;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.prirofen.asleep.R;

public class GraphicTutorialsActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_graphic_tutorials);
        initView();
        initData();
    }

    private ImageView iv_prev;
    private void initView() {
        // iv_prev must exist in activity_mine_graphic_tutorials, otherwise setting the listener
        // throws NullPointerException.
        iv_prev = findViewById(R.id.iv_prev);
        iv_prev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initData() {

    }
}
