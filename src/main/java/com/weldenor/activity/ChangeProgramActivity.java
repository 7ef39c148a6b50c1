/*
 * Lets the user edit a saved program's list of sound steps, preview one step, and save the result.
 * The program is fetched from ProgramsController by the id passed in "KEY_P", and each time the
 * screen resumes one row per sound is built in ContainerStep. Tapping a row selects it by the step
 * number shown in its second child, and the play button toggles playback of that step. Playback
 * reports back through ResReceiver and a Handler that reset the button. Editing a step, adding a
 * step, saving and Back each leave for another activity and finish this one.
 */
package com.weldenor.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weldenor.R;
import com.weldenor.controller.ProgramsController;
import com.weldenor.database.MethodsDataBase;
import com.weldenor.models.Program;
import com.weldenor.models.Sound;
import com.weldenor.players.PlayerSound;
import com.weldenor.receiver.ResReceiver;

import java.util.ArrayList;
import java.util.List;

public class ChangeProgramActivity extends Activity implements View.OnClickListener {

	private static final String TAG = ChangeProgramActivity.class
			.getSimpleName();

	/**
	 * Reassigned to each newly built row in onResume, so after the loop it holds the last row
	 * added.
	 */
	private LinearLayout changeSoundsLayout;
	private LinearLayout TextPlay;
	private Button addSoundCh;
	private Button SaveExitCh;
	private TextView nameTimeCh;
	private ImageView imagePlay;
	private ImageView imageDelete;
	private LinearLayout ContainerStep;
	
	/**
	 * Sound of the selected row; stays null until a row is tapped, and play does nothing while it
	 * is null.
	 */
	private Sound sound = null;
	private ResReceiver resReceiver;

	private PlayerSound play = new PlayerSound();

	private List<Integer> idLayout = new ArrayList<Integer>();

	private Handler handler;
	private Program program;
	private boolean playing = false;
	/**
	 * Set when a step is opened for editing and cleared on Back; as a static field it keeps its
	 * value across instances of this activity.
	 */
	public static boolean changeAdded = false;

	/**
	 * One-based step number of the selected row, parsed from that row's text.
	 */
	private int stPlay;
	public static final String KEY_TO_CHANGE = "KEY1";
	public static final String KEY_TO_PLAYER = "KEY_TO_PLAYER";

	private ProgramsController contrller = ProgramsController.getInstance();

	private int id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cangeprogram);

		// Defaults to -1 when the launching intent has no "KEY_P" extra.
		id = getIntent().getIntExtra("KEY_P", -1);

		changeSoundsLayout = (LinearLayout) findViewById(R.id.changeSoundsLayout);
		ContainerStep = (LinearLayout) findViewById(R.id.ContainerStep);

		TextPlay = (LinearLayout) findViewById(R.id.TextPlay);
		imagePlay = (ImageView) TextPlay.findViewById(R.id.imagePlay);
		imagePlay.setOnClickListener(this);

		addSoundCh = (Button) findViewById(R.id.addSoundCh);
		addSoundCh.setOnClickListener(this);
		SaveExitCh = (Button) findViewById(R.id.SaveExitCh);
		SaveExitCh.setOnClickListener(this);

		// Replaces the listener set just above, so this handler, not onClick, runs for the add
		// button.
		addSoundCh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.addSoundCh:
					PanicsoundActivity.change = true;
					Intent intent1 = new Intent(ChangeProgramActivity.this,
							NewSoundActivity.class);
					intent1.putExtra("KEY", program.getId());
					ChangeProgramActivity.this.startActivity(intent1);
					ChangeProgramActivity.this.finish();
					break;
				default:
					break;
				}
			}
		});

		SaveExitCh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.SaveExitCh:

					// Saves by deleting the stored program and then inserting the edited in-memory
					// copy.
					MethodsDataBase
							.deleteItemDB(program, ChangeProgramActivity.this);
					MethodsDataBase
							.insertItemDB(program, ChangeProgramActivity.this);
					
					Intent intent = new Intent(ChangeProgramActivity.this,
							PanicsoundActivity.class);
					intent.putExtra("KEY", program.getId());
					startActivity(intent);
					ChangeProgramActivity.this.finish();

					break;
				default:
					break;
				}
			}
		});
		
		

		// Also replaces the activity-level listener set on imagePlay earlier.
		imagePlay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.imagePlay:
					if (sound != null) {
						for (int i = 0; i < stPlay - 1; i++) {
							program.setPlayerSound(null);
						}

						program.setPlayerSound(play);
						program.setSoundPointer(stPlay);
						

						// The player just added is taken as the last entry of the program's player
						// list.
						int indexCurrentSound = program.getPlayerSound()
								.size() - 1;
						

						// The same button toggles between starting and stopping the selected step.
						if (!playing) {
							playing = true;
							imagePlay
									.setImageResource(R.drawable.stop);
							Intent intentPlay = new Intent();
							intentPlay.putExtra("ID", id);
							intentPlay
									.putExtra(KEY_TO_PLAYER,
											resReceiver);
							Sound bufSound = Sound
									.generateSound(sound);
							program
									.getPlayerSound()
									.get(indexCurrentSound)
									.play(bufSound,
											ChangeProgramActivity.this,
											intentPlay);
							// Clears the selection highlight on every row once playback starts.
							for (int j = 0; j < ContainerStep.getChildCount(); j++) {
								ContainerStep.getChildAt(j)
										.setBackgroundColor(Color.BLACK);

							}
						} else {
							playing = false;
							imagePlay
									.setImageResource(R.drawable.play);
							program
							.getPlayerSound()
							.get(indexCurrentSound)
							.stop();
							// Drops the stopped player from the list and rewinds the pointer, so
							// the next press starts again from a fresh entry.
							program.getPlayerSound().remove(indexCurrentSound);
							
							program.setSoundPointer(0);
						}
						

					}
					break;
				default:
					break;

				}
			}
		});
		
		resReceiver = new ResReceiver(handler) {
			@Override
			protected void onReceiveResult(int resultCode, Bundle data) {
				Message msg = new Message();
				// Only results carrying PlayerSound.KEY_TO_ACTIVITY_CHANGE are forwarded to the
				// handler, with their data bundle; any other code is ignored.
				if (resultCode == PlayerSound.KEY_TO_ACTIVITY_CHANGE) {
					msg.setData(data);

					handler.sendMessage(msg);
				}

			}
		};
		
		// resets the play button once the player reports back
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				playing = false;
				imagePlay.setImageResource(R.drawable.play);
				program.setSoundPointer(0);
				// Drops any other queued messages, so one report resets the button only once.
				handler.removeCallbacksAndMessages(null);

			}

		};

	}

	@Override
	public void onResume() {

		super.onResume();

		// The program is fetched again on every resume, so rows always reflect the controller's
		// current copy.
		program = contrller.getProgram(id);

		List<Sound> savedSounds = new ArrayList<Sound>();
		ArrayList<Sound> sounds = program.getSounds();
		// Rows are rebuilt from scratch here; without this call each resume would append a second
		// set.
		ContainerStep.removeAllViews();
		int i = 1;
		// Rows are numbered from 1 in list order, e.g. the third sound gets step "3".
		for (Sound sd : sounds) {
			changeSoundsLayout = (LinearLayout) sd.getViewS(
					ChangeProgramActivity.this, i);

			changeSoundsLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					for (int i = 0; i < idLayout.size(); i++) {
						if (idLayout.get(i).equals(v.getId())) {
							for (int j = 0; j < ContainerStep.getChildCount(); j++) {
								ContainerStep.getChildAt(j).setBackgroundColor(
										Color.BLACK);
								
							}
							// Highlights the tapped row; e.g. a row showing "2" sets stPlay to 2
							// and selects sounds.get(1).
							v.setBackgroundColor(Color.rgb(150, 15, 180));
							
							LinearLayout changeGroupLayout = (LinearLayout) v;
							TextView stepPlay = (TextView) changeGroupLayout
									.getChildAt(1);
							String stepText = (String) stepPlay.getText();
							stPlay = Integer.parseInt(stepText);
							sound = program.getSounds().get(stPlay - 1);

							break;

						}
					}
				}
			});
			nameTimeCh = (TextView) changeSoundsLayout
					.findViewById(R.id.nameTimeCh);
			// Edit and delete taps inside a row go to the activity's own onClick.
			nameTimeCh.setOnClickListener(this);

			imageDelete = (ImageView) changeSoundsLayout
					.findViewById(R.id.imageDelete);

			imageDelete.setOnClickListener(this);
			i++;
			ContainerStep.addView(changeSoundsLayout);

			idLayout.add(changeSoundsLayout.getId());
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.nameTimeCh:
			// Opens the editor for this step, passing the program id and the one-based step number
			// under KEY_TO_CHANGE.
			changeAdded = true;
			LinearLayout changeGroupLayout = (LinearLayout) v.getParent();
			TextView step = (TextView) changeGroupLayout.getChildAt(1);
			String stepText = (String) step.getText();
			int st = Integer.parseInt(stepText);
			Intent intent1 = new Intent(ChangeProgramActivity.this,
					NewSoundActivity.class);
			intent1.putExtra("KEY", program.getId());
			intent1.putExtra(KEY_TO_CHANGE, st);
			ChangeProgramActivity.this.startActivity(intent1);
			ChangeProgramActivity.this.finish();
			break;

		case R.id.imageDelete:
			LinearLayout viewParent = (LinearLayout) v.getParent();
			TextView step1 = (TextView) viewParent.getChildAt(1);
			String stepText1 = (String) step1.getText();
			int st1 = Integer.parseInt(stepText1);
			ContainerStep.removeView(viewParent);
			// The time is subtracted before the sound is removed, because index st1 - 1 must still
			// point at it; e.g. deleting step 2 of 10 s from a 30 s program leaves 20 s.
			program.setAllTime(program.getAllTime()
					- program.getSounds().get(st1 - 1).getTime());
			program.setTimeBeforePlaying(program.getAllTime());
			program.getSounds().remove(st1 - 1);
			program.setSteps(program.getSteps() - 1);
			program.setSoundPointer(0);

			// renumber the remaining steps
			for (int i = 0; i < program.getSteps(); i++) {
				LinearLayout changeGroupLayout2 = (LinearLayout) ContainerStep
						.getChildAt(i);

				TextView bufStep = (TextView) changeGroupLayout2.getChildAt(1);

				bufStep.setText(String.valueOf(i + 1));

			}

			break;

		default:
			break;

		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back returns to the main screen with CLEAR_TOP and a "finish" extra, and clears both
		// edit flags.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(ChangeProgramActivity.this,
					PanicsoundActivity.class);
			 intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			 intent.putExtra("finish", true);
			ChangeProgramActivity.this.startActivity(intent);
			ChangeProgramActivity.this.finish();
			changeAdded = false;
			PanicsoundActivity.change = false;

		}
		return super.onKeyDown(keyCode, event);
	}

}
