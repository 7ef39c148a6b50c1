/*
 * Screen that lists every program from the database with its repeat count and lets the user change
 * that count through a number-entry dialog. onCreate builds one demo row per program, with
 * separators between rows, and each row's button records the program id in idL before opening the
 * dialog. The dialog's Ok button checks the input, writes the new count to the controller's
 * program and the database, and updates the row's text. idL is saved and restored across
 * configuration changes so the dialog edits the right program, and BACK returns to the main
 * screen.
 */
package com.weldenor.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weldenor.R;
import com.weldenor.controller.ProgramsController;
import com.weldenor.database.MethodsDataBase;
import com.weldenor.models.Program;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SettingsActivity extends Activity{

	private static final String TAG = SettingsActivity.class.getSimpleName();
	/**
	 * Dialog id for the repeat-count entry; it is the only case onCreateDialog handles.
	 */
	private final int ALERT_REPEAT = 2;

	private LinearLayout ContainerProgrS;
	private LinearLayout settingsLayout;
	private Button changeRepeats;
	private TextView text;
	/**
	 * Id of the program whose button was pressed last; the dialog reads it when Ok is pressed.
	 */
	private int idL;

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 * 
	 * Создаем форму настроек программы
	 */

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);

		ArrayList<Program> listPr;
		// Rows come from the database, not from the controller's list, so the screen shows the
		// stored repeat counts.
		listPr = MethodsDataBase.getProgramsDB(SettingsActivity.this);
		ContainerProgrS = (LinearLayout) findViewById(R.id.ContainerProgrS);
		ContainerProgrS.removeAllViews();
		
		for (int i = 0; i < listPr.size(); i++) {
			Program pr = listPr.get(i);
			settingsLayout = (LinearLayout) pr.getViewDemo(SettingsActivity.this);
			changeRepeats = (Button) settingsLayout.findViewById(R.id.changeRepeats);
			changeRepeats.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					switch (v.getId()) {
					case R.id.
					changeRepeats: 
						LinearLayout viewParent = (LinearLayout) v.getParent();
						// The button's parent row has the program id as its view id.
						idL = viewParent.getId();
						showDialog(ALERT_REPEAT);
						break;
						}
				}
			});
	
			View line1 = new View(SettingsActivity.this);
			line1.setBackgroundColor(Color.GRAY);
			LinearLayout.LayoutParams layoutParams1 = 
							new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.FILL_PARENT,1);
			
			line1.setLayoutParams(layoutParams1);
			ContainerProgrS.addView(settingsLayout);
			// No separator after the last row, so program rows stay at even indices for the update
			// loop in the dialog.
			if(i != listPr.size()-1)
				ContainerProgrS.addView(line1);
			
		}
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onSaveInstanceState(android.os.Bundle)
	 * 
	 * сохраняем Id нажатой программы для правильного определения в onRestoreInstanceState
	 */
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		
		super.onSaveInstanceState(outState);
	
		 // Stored under TAG as the key, so the dialog, which may be restored after a rotation,
		 // still edits the chosen program.
		 outState.putInt(TAG, idL);
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onRestoreInstanceState(android.os.Bundle)
	 * 
	 * правильное определения Id нажатой программы при повороте экрана. 
	 * Избегаем ошибки в добавлении повторений
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		  
		  super.onRestoreInstanceState(savedInstanceState);
		  
		  idL = savedInstanceState.getInt(TAG);
	}
	
	
	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onCreateDialog(int)
	 * 
	 * ввод диалогового окна для ввода количества повторений
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog dialog = null;

		switch (id) {
		case ALERT_REPEAT: {

			LayoutInflater factory = LayoutInflater.from(this);
			final View textEntryView = factory.inflate(R.layout.alertname, null);

			final EditText textEntry = (EditText) textEntryView.findViewById(R.id.editName);
			// Number input type brings up a numeric keyboard, and the regex below checks the text
			// again.
			textEntry.setInputType(InputType.TYPE_CLASS_NUMBER);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.alertRepeat)
			
				   .setView(textEntryView)
				   
			       .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			    	   public void onClick(DialogInterface dialog, int id) {
			           }
			       })
		   		   
			   .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			    	   public void onClick(DialogInterface dialog,
							int id) {
			    		   // The length is taken before checking so the pattern's upper bound
			    		   // equals the input length; "12" gives [0-9]{1,2}, which matches, while
			    		   // "1a" fails and nothing is saved. Nor is it for over nine digits, which may
			    		   // not fit an int.
			    		   String count = textEntry.getText().toString();
			    		   int length = count.length();
			    		   dialog.cancel();
		    		   
	    			   // Empty input leaves the count unchanged.
	    			   if(count.isEmpty())
	    				   return;
	    			   
		    		   Pattern p = Pattern.compile("[0-9]{1,"+length+"}");
		    		   Matcher matcher = p.matcher(count);
		    		   if(matcher.matches() && length < 10){
			    		   ProgramsController controller = 
			    		   							ProgramsController.getInstance();
			    		   // The controller's program object is changed, not the one built in
			    		   // onCreate, so the new count reaches the list the main screen uses.
			    		   Program pr = controller.getProgram(idL);
			    		   pr.setRepeat(Integer.valueOf(count));
			    		   MethodsDataBase.updateDB(pr,SettingsActivity.this);
			    		   
			    		   // Steps by 2 over program rows only, skipping the separators, to update
			    		   // the count text on the row with id idL.
			    		   for (int i = 0; i<ContainerProgrS.getChildCount();
													   i+=2) {
			    		    	   
			    		    	   LinearLayout lin =(LinearLayout)
			    		    			   ContainerProgrS.getChildAt(i);
			    		    	   
			    		    	   if(lin.getId() == idL){
			    		    		   
			    		    		   text = (TextView) 
			    		    				   lin.findViewById(R.id.countRepeatS);
			    		    		   text.setText(count);
			    		    	   }
			    		    	   
			    		    	   
			    		       }
			    		   }		
			   }
		   });
		   	
			dialog = builder.create();
		}
		break;
		}

		return dialog;
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(this, PanicsoundActivity.class);
			// CLEAR_TOP brings back an existing main-screen instance instead of stacking a new
			// one, and this screen finishes either way.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("finish", true);
			startActivity(intent);
			finish();
		}

		return super.onKeyDown(keyCode, event);
	}	
	

}
