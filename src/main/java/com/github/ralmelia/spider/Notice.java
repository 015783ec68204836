package com.github.ralmelia.spider;

import android.app.AlertDialog;

import com.github.ralmelia.crawler.Spider;

public class Notice extends Spider {
    String msg;

    public static void show(Notice notice) {
        new AlertDialog.Builder(Init.getActivity())
                .setMessage(notice.msg)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
