/*
 * A LinearLayout that enforces single selection across RadioButtons at any nesting depth. When a
 * child is added, attach walks it and hooks every RadioButton found to one shared listener. When a
 * button turns checked, setCheckedId records its id, unchecks every other button by walking the
 * tree, and notifies the listener. The updating flag makes the shared listener ignore the
 * callbacks those unchecks cause.
 */
package com.telvivo.bdxc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

/**
 * 单选组：里面的 RadioButton 可以嵌套在任意层布局中，同一时间只有一个被选中
 */
public class MyRadioGroup extends LinearLayout {

    public interface OnCheckChangeListener {
        void onCheckedChanged(MyRadioGroup group, int checkedId);
    }

    /**
     * Id of the last checked button; NO_ID until a button is checked.
     */
    private int checkedId = View.NO_ID;
    /**
     * True while uncheckOthers runs, so the setChecked(false) callbacks it causes are ignored.
     */
    private boolean updating = false;
    private OnCheckChangeListener listener;

    private final CompoundButton.OnCheckedChangeListener childListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Unchecks are ignored; only a button turning on changes the selection.
            if (updating || !isChecked) return;
            setCheckedId(buttonView.getId());
        }
    };

    public MyRadioGroup(Context context) {
        super(context);
        init();
    }

    public MyRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Fires only for direct children. Buttons already inside an added ViewGroup are reached by
        // attach's recursion, but buttons added later to a nested group are not.
        setOnHierarchyChangeListener(new OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                attach(child);
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
            }
        });
    }

    public void setOnCheckedChangeListener(OnCheckChangeListener listener) {
        this.listener = listener;
    }

    /** 给新加入的 RadioButton（含嵌套的）挂上监听，并保证只保留一个选中 */
    private void attach(View child) {
        if (child instanceof RadioButton) {
            RadioButton button = (RadioButton) child;
            if (button.getId() == View.NO_ID) {
                // Selection is tracked by id, so every button needs one; generateViewId supplies a
                // unique id.
                button.setId(View.generateViewId());
            }
            button.setOnCheckedChangeListener(childListener);
            // A button already checked, e.g. from XML, becomes the selection and unchecks any
            // earlier one.
            if (button.isChecked()) {
                setCheckedId(button.getId());
            }
        } else if (child instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) child;
            for (int i = 0; i < group.getChildCount(); i++) {
                attach(group.getChildAt(i));
            }
        }
    }

    private void setCheckedId(int id) {
        // Checking the current id again neither unchecks others nor notifies the listener.
        if (id == checkedId) return;
        checkedId = id;
        updating = true;
        uncheckOthers(this, id);
        updating = false;
        if (listener != null) {
            listener.onCheckedChanged(this, id);
        }
    }

    private void uncheckOthers(ViewGroup group, int id) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof RadioButton) {
                // Only buttons with a different id are unchecked.
                if (child.getId() != id) ((RadioButton) child).setChecked(false);
            } else if (child instanceof ViewGroup) {
                uncheckOthers((ViewGroup) child, id);
            }
        }
    }
}
