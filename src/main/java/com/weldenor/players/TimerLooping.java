/*
 * TimerTask that, when its timer fires, sends an empty message carrying its number to the handler
 * it was given.
 */
package com.weldenor.players;

import android.os.Handler;

import java.util.TimerTask;

public class TimerLooping extends TimerTask {

    private Handler handler;
    private int n;

    TimerLooping(Handler h, int number) {
        handler = h;
        n = number;
    }

    @Override
    public void run() {
        handler.sendEmptyMessage(n);
        
    }
    public void stop(){
  		 this.cancel();
  	 }

}
