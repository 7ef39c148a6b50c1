/*
 * A compound view that inflates R.layout.new_widget into itself and shows hours, minutes and
 * seconds in three EditTexts with a plus and a minus button for each. All six buttons share one
 * listener that switches on the view id, steps the matching field by one, wraps hours within 0–23
 * and minutes and seconds within 0–59, and pads values below 10 to two digits. Both constructors
 * call initComponent, so the fields and listeners are set before use. The getters and setters pass
 * raw text through without checking it.
 */
package com.weldenor.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.weldenor.R;

public class TimerView extends LinearLayout {
	private Button btPlsH, btPlsM, btPlsS, btMinH, btMinM, btMinS;
	/**
	 * Assigned in initComponent from the inflated layout; they are null before it runs.
	 */
	private EditText textH, textM, textS;

	public TimerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initComponent();
	}

	public String getTextH() {
		return textH.getText().toString();
	}

	public void setTextH(String h) {
		this.textH.setText(h);
	}

	public String getTextM() {
		return textM.getText().toString();
	}

	public void setTextM(String m) {
		this.textM.setText(m);
	}

	public String getTextS() {
		return textS.getText().toString();
	}

	public void setTextS(String s) {
		this.textS.setText(s);
	}

	/**
	 * Each case parses the field as an integer; a cleared field counts as 0.
	 */
	View.OnClickListener buttonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String tempTxt = "";
			int tmp;
			switch (v.getId()) {
			case R.id.plusH:
				tempTxt = textH.getText().toString();
				// "7" becomes 8 and is shown as "08"; "23" becomes 24 and falls into the wrap
				// branch; any non-digit text makes parseInt throw.
				tmp = Integer.parseInt("0" + tempTxt) + 1;
				if (tmp < 24) {
					tempTxt = Integer.toString(tmp);
					if (tmp > 9) {
						textH.setText(tempTxt);
					} else {
						textH.setText("0" + tempTxt);
					}

				} else {

					// Wrapping the hour also zeroes minutes and seconds only when both are 59, so
					// 23:59:59 becomes 00:00:00 while 23:30:10 becomes 00:30:10.
					if (Integer.parseInt("0" + textM.getText()) == 59
							&& Integer.parseInt("0" + textS.getText()) == 59) {
						textM.setText("00");
						textS.setText("00");
					}
					textH.setText("00");

				}
				break;
			case R.id.minusH:
				tempTxt = textH.getText().toString();
				tmp = Integer.parseInt("0" + tempTxt) - 1;
				// Stepping down from 00 gives -1, which wraps to 23.
				if (tmp > -1) {
					tempTxt = Integer.toString(tmp);
					if (tmp > 9) {
						textH.setText(tempTxt);
					} else {
						textH.setText("0" + tempTxt);
					}

				} else {
					textH.setText("23");
				}
				break;
			case R.id.plusM:
				tempTxt = textM.getText().toString();
				tmp = Integer.parseInt("0" + tempTxt) + 1;
				// Minutes wrap from 59 to 00 without carrying into hours.
				if (tmp < 60) {
					tempTxt = Integer.toString(tmp);
					if (tmp > 9) {
						textM.setText(tempTxt);
					} else {
						textM.setText("0" + tempTxt);
					}

				} else {
					textM.setText("00");
				}
				break;
			case R.id.minusM:
				tempTxt = textM.getText().toString();
				tmp = Integer.parseInt("0" + tempTxt) - 1;
				// Stepping down from 00 wraps minutes to 59 without borrowing from hours.
				if (tmp > -1) {
					tempTxt = Integer.toString(tmp);
					if (tmp > 9) {
						textM.setText(tempTxt);
					} else {
						textM.setText("0" + tempTxt);
					}

				} else {
					textM.setText("59");
				}
				break;
			case R.id.plusS:
				tempTxt = textS.getText().toString();
				tmp = Integer.parseInt("0" + tempTxt) + 1;
				// Seconds wrap from 59 to 00 without carrying into minutes.
				if (tmp < 60) {
					tempTxt = Integer.toString(tmp);
					if (tmp > 9) {
						textS.setText(tempTxt);
					} else {
						textS.setText("0" + tempTxt);

					}

				} else {
					textS.setText("00");
				}
				break;
			case R.id.minusS:
				tempTxt = textS.getText().toString();
				tmp = Integer.parseInt("0" + tempTxt) - 1;
				// Stepping down from 00 wraps seconds to 59 without borrowing from minutes.
				if (tmp > -1) {
					tempTxt = Integer.toString(tmp);
					if (tmp > 9) {
						textS.setText(tempTxt);
					} else {
						textS.setText("0" + tempTxt);
					}

				} else {
					textS.setText("59");
				}
				break;
			}

		}
	};

	public TimerView(Context context) {
		super(context);
		initComponent();
	}

	/**
	 * Inflating with this as the root attaches the layout to the view and returns this view, so
	 * the cast to LinearLayout holds and findViewById searches the new children.
	 */
	private void initComponent() {
		LayoutInflater li = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout view = (LinearLayout) li
				.inflate(R.layout.new_widget, this);
		btPlsH = (Button) view.findViewById(R.id.plusH);
		btPlsH.setOnClickListener(buttonListener);
		btPlsM = (Button) view.findViewById(R.id.plusM);
		btPlsM.setOnClickListener(buttonListener);
		btPlsS = (Button) view.findViewById(R.id.plusS);
		btPlsS.setOnClickListener(buttonListener);
		btMinH = (Button) view.findViewById(R.id.minusH);
		btMinH.setOnClickListener(buttonListener);
		btMinM = (Button) view.findViewById(R.id.minusM);
		btMinM.setOnClickListener(buttonListener);
		btMinS = (Button) view.findViewById(R.id.minusS);
		btMinS.setOnClickListener(buttonListener);
		textH = (EditText) view.findViewById(R.id.textH);
		textM = (EditText) view.findViewById(R.id.textM);
		textS = (EditText) view.findViewById(R.id.textS);

	}
}
