/*
 * Base for fragments that have a title bar. Once the view is created, it shows the inherited tag
 * in the title and sends clicks on the left and right buttons to onLeftClick and onRightClick,
 * which subclasses implement.
 */
package com.dordavia.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.dordavia.R;

abstract class TitleBarFragment extends BaseFragment {

    protected TextView titleView;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The layout must provide tvTitle, btnLeft and btnRight, because each lookup here is used
        // straight away with no null check.
        titleView = (TextView) findView(R.id.tvTitle);
        titleView.setText(tag);

        findView(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLeftClick();
            }
        });

        findView(R.id.btnRight).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRightClick();
            }
        });
    }

    abstract void onLeftClick();

    abstract void onRightClick();
}
