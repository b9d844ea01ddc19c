package com.zq.jlg.buyer.activity;

import android.support.v4.app.Fragment;

public class MarketActivity extends Fragment {
}
