/*
 * Builds an expandable help list from two parallel string-array resources and shows it in a
 * RecyclerView through RecyclerAdapter, which calls back to scroll the list to a position.
 * onCreate must run initView before initData because setData needs the RecyclerView found there.
 * Both the back icon and onDestroy clear the list and EncapsulationItem's list data.
 */
package com.prirofen.asleep.view.mine.help;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prirofen.asleep.R;
import com.prirofen.asleep.view.mine.help.adapter.RecyclerAdapter;
import com.prirofen.asleep.view.mine.help.model.DataBean;
import com.prirofen.asleep.view.mine.help.model.EncapsulationItem;

import java.util.ArrayList;
import java.util.List;

public class HelpActivity extends AppCompatActivity {

    private RecyclerView mRecyclerView;
    private List<DataBean> dataBeanList;
    private DataBean dataBean;
    private RecyclerAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_help);
        initView();
        initData();
    }

    private Button mBtnTutorails;
    private ImageView img_back;
    private void initView() {
        mBtnTutorails = findViewById(R.id.btn_tutorails);
        img_back = findViewById(R.id.img_back);
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dataBeanList.clear();
                EncapsulationItem.clearListBeanData();
                finish();
            }
        });
        mRecyclerView = findViewById(R.id.rv_help_layout);
        //小贴士
        mBtnTutorails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(HelpActivity.this,GraphicTutorialsActivity.class));
            }
        });
    }

    private void initData() {
        if (dataBeanList == null){
            dataBeanList = new ArrayList<>();
        }else {
            dataBeanList.clear();
        }
        Resources resources = getResources();
        String[] helpTitles = resources.getStringArray(R.array.help_data);
        String[] helpContents = resources.getStringArray(R.array.help_content);

        // help_content is read with the same index i, so it needs at least as many entries as
        // help_data or an ArrayIndexOutOfBoundsException is thrown; extra contents are ignored.
        for (int i = 0; i <helpTitles.length; i++) {
            dataBean = new DataBean();
            // IDs are the position as a string ("0", "1" and so on), and every item gets type 0.
            dataBean.setID("" + i);
            dataBean.setType(0);
            dataBean.setParentLeftTxt(helpTitles[i]);

            dataBean.setChildLeftTxt(helpContents[i]);
            // Each bean is set as its own child, so the title and content of one entry live on the
            // same object.
            dataBean.setChildBean(dataBean);

            dataBeanList.add(dataBean);
        }

        setData();
    }

    private void setData() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        // Each initData call creates a new adapter that wraps the same list instance.
        mAdapter = new RecyclerAdapter(HelpActivity.this, dataBeanList);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnScrollListener(new RecyclerAdapter.OnScrollListener() {
            @Override
            public void scrollTo(int position) {
                mRecyclerView.scrollToPosition(position);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // dataBeanList is non-null here because initData runs in onCreate.
        dataBeanList.clear();
        EncapsulationItem.clearListBeanData();
    }
}
