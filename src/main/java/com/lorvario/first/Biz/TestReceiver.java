/*
 * Receives broadcasts and reads the integer "command" extra from each intent's extras bundle.
 */
package com.lorvario.first.Biz;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

class TestReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        int command = bundle.getInt("command");
    }
}
