/*
 * A ResultReceiver that also holds a Strob and a LinearLayout, passed in through the constructor
 * or the setters, for code that receives its messages to use; it adds no message handling of its
 * own.
 */
package com.weldenor.receiver;

import android.os.Handler;
import android.os.ResultReceiver;
import android.widget.LinearLayout;

import com.weldenor.strob.Strob;

public class ResReceiver extends ResultReceiver {

	private Strob strob;

	/**
	 * @return the strob
	 */
	public Strob getStrob() {
		return strob;
	}

	/**
	 * @param strob
	 *            the strob to set
	 */
	public void setStrob(Strob strob) {
		this.strob = strob;
	}

	private LinearLayout conteiner;

	public LinearLayout getConteiner() {
		return conteiner;
	}

	public void setConteiner(LinearLayout c) {
		this.conteiner = c;
	}

	public ResReceiver(Handler handler, LinearLayout linlt, Strob st) {
		super(handler);
		this.conteiner = linlt;
		this.strob = st;
	}

	/**
	 * This constructor leaves strob and conteiner null until the setters are called.
	 */
	public ResReceiver(Handler handler) {
		super(handler);
	}
}
