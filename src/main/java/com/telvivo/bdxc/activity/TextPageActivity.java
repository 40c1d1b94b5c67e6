/*
 * Base for the fixed text pages. Each subclass passes a title and a body in its public no-argument
 * constructor, which Android calls to create the activity, and onCreate shows them with a back
 * button.
 */
package com.telvivo.bdxc.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.telvivo.bdxc.R;
import com.telvivo.bdxc.base.BaseActivity;

/**
 * 纯文字说明页（隐私保护、服务条款、指南等）：标题栏加一段可滚动的文字
 */
public abstract class TextPageActivity extends BaseActivity {

    private final String title;
    private final String content;

    protected TextPageActivity(String title, String content) {
        this.title = title;
        this.content = content;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_page);
        // Must come after setContentView, since setTitleByStr looks up the title view in the
        // layout and silently does nothing if it is absent.
        setTitleByStr(title);

        TextView left = (TextView) findViewById(R.id.titlebar_left);
        left.setVisibility(View.VISIBLE);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView text = (TextView) findViewById(R.id.text_content);
        text.setText(content);
    }
}
