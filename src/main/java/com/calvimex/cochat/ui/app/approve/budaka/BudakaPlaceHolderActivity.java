/*
 * Placeholder screen with one button that opens the attendance history screen and closes itself.
 */
package com.calvimex.cochat.ui.app.approve.budaka;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.calvimex.cochat.base.CBaseActivity;
import com.calvimex.cochat.ui.app.attendance.AttendanceHistoryActivity;
import com.smartcloud.cochat.R;

import java.util.HashMap;

public final class BudakaPlaceHolderActivity extends CBaseActivity {

    /**
     * Lazily created map from view id to the view found for it, so each id is looked up with
     * findViewById at most once.
     */
    public HashMap _$_findViewCache;

    @Override
    public void initView(Bundle savedInstanceState) {
        int buttonId = R.id.btn_budaka_attendance;
        // 缓存查找到的控件
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }
        View button = (View) this._$_findViewCache.get(buttonId);
        if (button == null) {
            button = this.findViewById(buttonId);
            this._$_findViewCache.put(buttonId, button);
        }
        ((Button) button).setOnClickListener(new View.OnClickListener() {
            public final void onClick(View it) {
                BudakaPlaceHolderActivity.this.startActivity(new Intent(BudakaPlaceHolderActivity.this, AttendanceHistoryActivity.class));
                // Finishing after starting the history screen keeps this placeholder out of the
                // back stack.
                BudakaPlaceHolderActivity.this.finish();
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_budaka_place_holder;
    }
}
