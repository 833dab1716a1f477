/*
 * Reuses the consultation room list with its own layout and an empty status string in place of the
 * waiting status "1".
 */
package com.galriza.doctor.activities.module.huizhen;

import com.galriza.doctor.R;

/**
 * 我的门诊：全部会诊室
 */
public class MenzhenListActivity extends ReceiveConsultationActivity {

    @Override
    protected int layout() {
        return R.layout.activity_menzhen_list;
    }

    @Override
    protected String status() {
        return "";
    }
}
