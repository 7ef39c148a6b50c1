/*
 * Builds one step of a sound program. The step can use up to two single sounds, each either a
 * bundled raw resource picked in a spinner or a file from storage, plus a multi-selection list,
 * volumes, a strobe mode and a duration, and it is stored as a Sound in a Program held by
 * ProgramsController. onCreate fills the resource arrays from GetRes and loads or creates the
 * Program from intent extras. When the static flags on PanicsoundActivity and
 * ChangeProgramActivity mark an edit, onCreate also prefills the widgets from the existing step.
 * Picker screens return through onActivityResult, which updates the path fields or the multi
 * lists, and setTextView redraws the multi list. The buttons either chain to a fresh instance for
 * the next step, refill the edited step in place, or write a new program to the database.
 */
package com.weldenor.activity;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.weldenor.R;
import com.weldenor.controller.ProgramsController;
import com.weldenor.database.MethodsDataBase;
import com.weldenor.models.Program;
import com.weldenor.models.Sound;
import com.weldenor.resourses.GetRes;
import com.weldenor.views.TimerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TimeZone;

/**
 * Acts as the click listener for the step buttons and the name labels, and as the listener for the
 * three volume bars.
 */
public class NewSoundActivity extends Activity implements View.OnClickListener,
		SeekBar.OnSeekBarChangeListener {
	private final int LOAD_FILE = 0;
	private final int MULTI_STANDART = 2;
	/**
	 * Volumes are stored as bar progress divided by this value, so a bar at 100 gives 0.5 and one
	 * at 200 gives 1.0. Editing a step multiplies back to restore the bar.
	 */
	private final int MAX_SEEK_BAR = 200;
	private static final String TAG = NewSoundActivity.class.getSimpleName();
	private String[] rus_sounds = new String[14]; // массив строк названий
													// звуков в ru
	private String[] rawSounds = new String[14];
	/**
	 * Parallel to rawSounds. Index 0 holds the not-selected id and name, and indices from 1 hold
	 * the GetRes entries. The spinner position indexes these arrays and rus_sounds alike, so all
	 * of them must share one order.
	 */
	private int[] raw_sounds_id = new int[14];
	/**
	 * Kept in step with multiSoundsNames: entry i of each list describes the same multi-selected
	 * sound. A storage file has the id ID_FROM_SD and its path as its name.
	 */
	private ArrayList<Integer> multiSoundsId = new ArrayList<Integer>();
	private ArrayList<String> multiSoundsNames = new ArrayList<String>();
	/**
	 * Marks a sound that comes from a storage path rather than a raw resource, and is stored as
	 * that sound's id.
	 */
	public static int ID_FROM_SD = 77;
	protected static final String PATH_STRING = "path";
	/**
	 * For slots 1 and 2, 0 means nothing is chosen, a positive value is a spinner position, and -1
	 * means a storage file whose path is in path1 or path2. For slot 3, setTextView sets 1 when
	 * the multi list has entries and 0 when it is empty.
	 */
	private int indexInArray1, indexInArray2, indexInArray3;
	private LinearLayout linear;
	private String path1, path2, pathToFile, duration1, duration2;
	private TextView textNameSound1, textNameSound2, textNameSound3,
			textNameAct, textNameStep1, textName2;
	private Spinner spinner1, spinner2;
	private SeekBar Vol1, Vol2, Vol3;
	public static final String FINISH_ACT = "finish";
	/**
	 * These are static, so the values persist across instances of this activity. addSound
	 * overwrites them from the bars before it builds a step.
	 */
	private static float vol1 = 0.5f, vol2 = 0.5f, vol3 = 0.5f;
	private Button addSound, SaveExit;
	private TimerView timeWid;

	private RadioGroup radioGroup1;
	private int numberSt; // для отображения номера добавляемого шага в
							// нумерованном списке
	private Program program;
	/**
	 * Step duration in milliseconds. addSound writes it and the edit branch of SaveExit reads it
	 * afterwards.
	 */
	private long timeBuf;
	/**
	 * Tells which single slot, 1 or 2, the file picker result goes to.
	 */
	private int loadFile;

	private ProgramsController controller = ProgramsController.getInstance();
	public static final String KEY_TO_ST_MULTI_ACT = "KEY_TO_ST_MULTI_ACT";
	public static final String KEY_TO_LOAD_MULTI_ACT = "KEY_TO_LOAD_MULTI_ACT";

	private static final String KEY_PATH1 = "KEY_PATH1";
	private static final String KEY_PATH2 = "KEY_PATH2";
	private static final String KEY_DURATION1 = "KEY_DURATION1";
	private static final String KEY_DURATION2 = "KEY_DURATION2";
	private static final String KEY_MULTI_NAME = "KEY_MULTI_NAME";
	private static final String KEY_MULTI_ID = "KEY_MULTI_ID";

	private LinearLayout ScrollLayout1;

	// метод заполнения полей Sound
	public Sound addSound(boolean createNew, Sound target) {
		// Collects the widget state into a Sound. With createNew a new Sound is built and
		// returned; otherwise target has its id and volume maps cleared and refilled, so the
		// object the Program already holds is updated. Slot 1 goes in first, then slot 2, then the
		// multi entries, and onCreate relies on that order to split an edited step.
		int intSt = 0;
		String melodia1 = null;
		String melodia2 = null;
		int rawId1 = ID_FROM_SD;
		int rawId2 = ID_FROM_SD;

		if (indexInArray1 != -1) {
			melodia1 = rawSounds[indexInArray1];
			rawId1 = raw_sounds_id[indexInArray1];
		} else
			melodia1 = path1;

		if (indexInArray2 != -1) {
			melodia2 = rawSounds[indexInArray2];
			rawId2 = raw_sounds_id[indexInArray2];
		} else
			melodia2 = path2;

		// Only radioBt3 gives strobe 3; any other checked id, or none at all (-1), leaves 0.
		int st = radioGroup1.getCheckedRadioButtonId();
		if (st == R.id.radioBt3) {
			intSt = 3;
		}
		if (st == R.id.radioBtNo) {
			intSt = 0;
		}
		// определяем длительность (в мс)
		String sh = timeWid.getTextH(); // часы
		String sm = timeWid.getTextM(); // минуты
		String ss = timeWid.getTextS(); // секунды
		// Hours, minutes and seconds are joined into milliseconds, e.g. 01:02:03 gives 3600000 +
		// 120000 + 3000 = 3723000.
		// A cleared field counts as 0.
		long th = Long.parseLong("0" + sh) * 3600000L;
		long tm = Long.parseLong("0" + sm) * 60000L;
		long ts = Long.parseLong("0" + ss) * 1000L;
		timeBuf = th + tm + ts;

		// The bars are read directly, so the result does not depend on onStopTrackingTouch having
		// fired.
		vol1 = Vol1.getProgress() / (float) MAX_SEEK_BAR;
		vol2 = Vol2.getProgress() / (float) MAX_SEEK_BAR;
		vol3 = Vol3.getProgress() / (float) MAX_SEEK_BAR;

		if (createNew) {
			Sound sound = new Sound();
			sound.setTime(timeBuf);
			// A slot at 0 (not selected) is skipped. A slot at -1 is added with its path as the
			// key and ID_FROM_SD as the id.
			if (indexInArray1 != 0) {
				sound.addSoundVol(melodia1, vol1);
				sound.addSoundId(melodia1, rawId1);
			}
			if (indexInArray2 != 0) {
				sound.addSoundVol(melodia2, vol2);
				sound.addSoundId(melodia2, rawId2);
			}
			// Every multi entry gets vol3, so the whole group keeps one volume.
			if (indexInArray3 == 1)
				for (int i = 0; i < multiSoundsId.size(); i++) {
					sound.addSoundVol(multiSoundsNames.get(i), vol3);
					sound.addSoundId(multiSoundsNames.get(i),
							multiSoundsId.get(i));
				}
			// onCreate later uses this count to tell the multi entries apart from the slot
			// entries.
			sound.setCountMultiSelection(multiSoundsId.size());
			sound.setStrob(intSt);
			target = sound;
		} else {
			target.setTime(timeBuf);
			target.getSoundId().clear();
			target.getSoundVol().clear();
			if (indexInArray1 != 0) {
				target.addSoundVol(melodia1, vol1);
				target.addSoundId(melodia1, rawId1);
			}
			if (indexInArray2 != 0) {
				target.addSoundVol(melodia2, vol2);
				target.addSoundId(melodia2, rawId2);
			}
			if (indexInArray3 == 1)
				for (int i = 0; i < multiSoundsId.size(); i++) {
					target.addSoundVol(multiSoundsNames.get(i), vol3);
					target.addSoundId(multiSoundsNames.get(i),
							multiSoundsId.get(i));
				}
			target.setCountMultiSelection(multiSoundsId.size());
			target.setStrob(intSt);
		}
		return target;
	}

	// метод добавления Sound'a в Program
	public void addInProgram(Sound sound) {
		// A step with nothing selected anywhere is dropped and the Program is left unchanged. The
		// new total becomes both allTime and timeBeforePlaying; a 30000 ms step added to a program
		// at 60000 ms sets both to 90000.
		if (indexInArray1 != 0 || indexInArray2 != 0 || indexInArray3 != 0) {
			Long time = sound.getTime() + program.getAllTime(); // просчитываем
																// и добавляем
																// общее время
																// в Program
			program.setAllTime(time);
			program.setTimeBeforePlaying(time);
			program.setSounds(sound);
			program.setSteps(program.getSteps() + 1);
		}
	}

	/**
	 * Merges a returned resource-id selection into the multi list. Resource entries missing from
	 * idArray are removed, entries found in it are kept and crossed off idArray, and the leftover
	 * ids are appended with their names looked up in raw_sounds_id. Storage entries stay as they
	 * are. For example, list [5, 7, ID_FROM_SD] with idArray [7, 9] becomes [7, ID_FROM_SD, 9].
	 */
	public void setInMultiFromId(ArrayList<Integer> idArray) {
		if (idArray != null) {
			boolean r = false;
			for (int i = 0; i < multiSoundsId.size(); i++) // сначала удаляем
														// элементы,
			{ // с которых снято выделение
				int idMulti = multiSoundsId.get(i);
				for (int j = 0; j < idArray.size(); j++)
					if (idArray.get(j) == idMulti) {
						// remove(int) removes by position, which is why j is passed rather than
						// the id value.
						idArray.remove(j);
						r = true;
						break;
					}
				if (r)
					r = false;
				else if (idMulti != ID_FROM_SD) {
					multiSoundsId.remove(i);
					multiSoundsNames.remove(i);
					// i steps back because the removal shifts the next entry into index i.
					i--;
				}
			}
			if (!idArray.isEmpty()) {
				for (int addId : idArray)
					// остальные добавятся , как новые
				{
					multiSoundsId.add(addId);
					for (int k = 0; k < raw_sounds_id.length; k++)
						if (raw_sounds_id[k] == addId) {
							multiSoundsNames.add(rawSounds[k]);
							break;
						}
				}
			}
		}
		// The list is redrawn even when idArray is null.
		setTextView();
	}

	/**
	 * Works like setInMultiFromId but for storage paths. Entries whose name contains '/' and is
	 * not in names are dropped, matches are crossed off names, and resource entries are kept. The
	 * leftover names are appended with ID_FROM_SD.
	 */
	public void setInMultiFromNames(ArrayList<String> names) {
		if (names != null) {
			for (int i = 0; i < multiSoundsNames.size(); i++) {
				String st = multiSoundsNames.get(i);
				if (names.contains(st))
					names.remove(st);
				else if (st.contains("/")) {
					multiSoundsNames.remove(st);
					multiSoundsId.remove(i);
					// i steps back so the entry moved into index i is not skipped.
					i--;
				}
			}
			if (!names.isEmpty()) {
				for (String s : names) {
					multiSoundsNames.add(s);
					multiSoundsId.add(ID_FROM_SD); // добавляем не из
														// resource
				}
			}
		}
		setTextView();
	}

	/**
	 * Rebuilds the multi list views and sets indexInArray3 from whether the list is empty, which
	 * addSound and addInProgram depend on. Each row shows a name and a mm:ss length measured by a
	 * temporary MediaPlayer. An empty list shows the not-selected name with 00:00.
	 */
	public void setTextView() {
		MediaPlayer mPlayer = null;
		linear.removeAllViews();
		if (!multiSoundsId.isEmpty()) {
			indexInArray3 = 1;
			for (int i = 0; i < multiSoundsId.size(); i++) {
				TextView child = new TextView(this);
				String nameFileBuf = "";
				int id = multiSoundsId.get(i);
				if (id != ID_FROM_SD) {
					for (int k = 0; k < raw_sounds_id.length; k++)
						if (raw_sounds_id[k] == id) {
							nameFileBuf = rus_sounds[k];
							break;
						}

					// Each iteration creates a player for the duration and releases it below.
					mPlayer = MediaPlayer.create(this, id);

				} else {
					nameFileBuf = multiSoundsNames.get(i);
					// A storage entry shows only the part after the last '/', so /sdcard/a/b.mp3
					// shows b.mp3.
					int y = nameFileBuf.lastIndexOf("/");
					if (y > -1)
						nameFileBuf = nameFileBuf.substring(y + 1);
					Uri uri = Uri.parse(multiSoundsNames.get(i));
					mPlayer = MediaPlayer.create(this, uri);
				}

				// MediaPlayer.create returns null when it cannot prepare the source. getDuration
				// then throws inside this try, and the catch drops the entry from both lists with
				// a toast.
				try {
					// Formatting in UTC makes the milliseconds read as elapsed time, so 95000 ms
					// shows 01:35. Only minutes and seconds are shown, so 3725000 ms shows 02:05.
					SimpleDateFormat date = new SimpleDateFormat("mm:ss");
					date.setTimeZone(TimeZone.getTimeZone("UTC"));
					String duration = date.format(mPlayer.getDuration());
					mPlayer.release();
					child.setText(nameFileBuf + "   " + duration);
					linear.addView(child);
				} catch (Exception e) {
					Toast.makeText(getApplicationContext(),
							"can not load" + nameFileBuf, Toast.LENGTH_SHORT)
							.show();
					multiSoundsNames.remove(i);
					multiSoundsId.remove(i);
					// The removal and the step back keep the loop on the entry that moved into
					// index i.
					i--;
				}
			}
		} else {
			indexInArray3 = 0;
			TextView child = new TextView(this);
			child.setText(rus_sounds[0] + "   " + "00:00");
			linear.addView(child);
		}
	}

	/**
	 * Reads the extras KEY (program id), KEY_NAME and KEY1 (step number) and wires the widgets. It
	 * then either prefills from an existing step or labels the next step number.
	 */
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.newsound);

		// This replaces the 14-slot default; its length bounds the prefill searches below.
		rus_sounds = getResources().getStringArray(R.array.rus_sounds);

		linear = (LinearLayout) findViewById(R.id.MultiTextLayout);
		Vol1 = (SeekBar) findViewById(R.id.Vol1);
		Vol1.setOnSeekBarChangeListener(this);

		Vol2 = (SeekBar) findViewById(R.id.Vol2);
		Vol2.setOnSeekBarChangeListener(this);

		Vol3 = (SeekBar) findViewById(R.id.Vol3);
		Vol3.setOnSeekBarChangeListener(this);

		textNameAct = (TextView) findViewById(R.id.textNameAct);
		textName2 = (TextView) findViewById(R.id.textName2);
		textNameSound1 = (TextView) findViewById(R.id.textNameSound1);
		textNameSound2 = (TextView) findViewById(R.id.textNameSound2);
		textNameSound3 = (TextView) findViewById(R.id.textNameSound3);
		textNameSound3.setText(new StringBuilder()
				.append(rus_sounds[0]).append("   ").append("00:00"));
		textNameSound1.setOnClickListener(this);
		textNameSound2.setOnClickListener(this);
		textNameSound3.setOnClickListener(this);

		textNameStep1 = (TextView) findViewById(R.id.textNameStep1);

		timeWid = (TimerView) findViewById(R.id.time);

		LinkedHashMap<Integer, String> filesNames = GetRes
				.getFilesNamesFromRes(this);

		int i = 1;
		// Index 0 is the not-selected row that both spinners share.
		raw_sounds_id[0] = PanicsoundActivity.ID_NOT_SELECT; // id по умолчанию (не выбран)
		indexInArray1 = indexInArray2 = indexInArray3 = 0;
		rawSounds[0] = "not select";
		// перемещаем id и названия из hashmap->в masiivs(поиск через
		// цикл)Path->Sounds, resId->Sounds id
		for (Map.Entry<Integer, String> entry : filesNames.entrySet()) {
			// The i-th map entry lands at index i and pairs with spinner row i. The arrays hold 14
			// entries, which means index 0 plus at most 13 resources.
			raw_sounds_id[i] = entry.getKey();
			rawSounds[i] = entry.getValue();
			i++;
		}
		// получаем данные с интента
		
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		// The extras must be present, since they are read without a null check.
		int idEx = extras.getInt("KEY");
		String nameEx = extras.getString("KEY_NAME");

		// An unknown id starts a new Program that is not registered yet. The addSound button
		// registers it in the controller, while SaveExit for a new program only writes it to the
		// database.
		if (controller.getProgram(idEx)!=null)
			program = controller.getProgram(extras.getInt("KEY"));
		else
		{
			program = new Program();
			program.setId(idEx);
			program.setNameProgr(nameEx);
		}
				

		// KEY1 is the 1-based number of the step being edited; when it is absent it reads 0.
		numberSt = extras.getInt("KEY1");

		textNameAct.setText(program.getNameProgr());
		textName2.setText(program.getNameProgr());

		ScrollLayout1 = (LinearLayout) findViewById(R.id.ScrollLayout1);

		addSound = (Button) findViewById(R.id.addSound);
		addSound.setOnClickListener(this);
		SaveExit = (Button) findViewById(R.id.SaveExit);
		SaveExit.setOnClickListener(this);
		radioGroup1 = (RadioGroup) findViewById(R.id.radioGroup1);

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, rus_sounds);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner1 = (Spinner) findViewById(R.id.Sound1);
		spinner1.setAdapter(adapter);
		spinner2 = (Spinner) findViewById(R.id.Sound2);
		spinner2.setAdapter(adapter);

		Button selectMore = (Button) findViewById(R.id.butSound3);
		selectMore.setOnClickListener(this);

		spinner1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// The first report, at 0, keeps a file that the edited step brought.
				if (position == 0 && indexInArray1 == -1 && duration1 == null)
					return;
				// The position also indexes raw_sounds_id and rus_sounds.
				indexInArray1 = position;
				if (indexInArray1 > 0) {
					int resId = raw_sounds_id[indexInArray1];
					// A short-lived player is used only to show the length, and it is released
					// right away.
					MediaPlayer mp = MediaPlayer.create(NewSoundActivity.this,
							resId);
					SimpleDateFormat date = new SimpleDateFormat("mm:ss");
					date.setTimeZone(TimeZone.getTimeZone("UTC"));
					duration1 = date.format(mp.getDuration());
					mp.release();
				}
				// Position 0 is the not-selected row and always shows 00:00.
				if (indexInArray1 == 0)
					duration1 = "00:00";
				textNameSound1.setText(rus_sounds[indexInArray1] + "   "
						+ duration1);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		spinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// Same guard as slot 1: it keeps a storage file that onCreate set for slot 2 when
				// the spinner reports position 0.
				if (position == 0 && indexInArray2 == -1 && duration2 == null)
					return;
				indexInArray2 = position;
				if (indexInArray2 > 0) {
					int resId = raw_sounds_id[indexInArray2];
					MediaPlayer mp = MediaPlayer.create(NewSoundActivity.this,
							resId);
					SimpleDateFormat date = new SimpleDateFormat("mm:ss");
					date.setTimeZone(TimeZone.getTimeZone("UTC"));
					duration2 = date.format(mp.getDuration());
					mp.release();
				}
				if (indexInArray2 == 0)
					duration2 = "00:00";
				textNameSound2.setText(rus_sounds[indexInArray2] + "   "
						+ duration2);

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		// Edit mode needs both static flags. The add button is removed, so only SaveExit can
		// finish the edit.
		if (PanicsoundActivity.change && ChangeProgramActivity.changeAdded) {
			ScrollLayout1.removeView(addSound);
			textNameStep1.setText(textNameStep1.getText() + String.valueOf(numberSt)
					+ "]");
			program.setSoundPointer(numberSt - 1);
			Sound chSound = program.getCurrentSound();
			timeBuf = chSound.getTime();

			// длительность шага в разных размерностях
			int th = 0, tm = 0, ts = (int) (timeBuf / 1000);
			// Splits the milliseconds into h:m:s. For 3723000 ms, ts is 3723, which gives tm 62
			// and ts 3, and then th 1 and tm 2.
			if (ts > 59) {
				tm = ts / 60;
				ts = ts % 60;
				if (tm > 59) {
					th = tm / 60;
					tm = tm % 60;
				}
			}

			// Values below 10 get a leading zero so the timer shows two digits, so 1 shows 01.
			if (th > 9)
				timeWid.setTextH(String.valueOf(th));
			else
				timeWid.setTextH("0" + String.valueOf(th));
			if (tm > 9)
				timeWid.setTextM(String.valueOf(tm));
			else
				timeWid.setTextM("0" + String.valueOf(tm));
			if (ts > 9)
				timeWid.setTextS(String.valueOf(ts));
			else
				timeWid.setTextS("0" + String.valueOf(ts));

			// заполняем данные в элементы активности
			Map<String, Float> soundVols = chSound.getSoundVol();
			// These arrays assume both maps iterate in the same order, with the slot entries first
			// and the multi entries last, as addSound inserted them.
			String[] nam = new String[soundVols.size()];
			float[] vols = new float[soundVols.size()];
			int[] idCh = new int[soundVols.size()];

			// перемещаем громкости и названия из hashmap->в masiivs(поиск
			// через цикл)
			int j = 0;
			for (Map.Entry<String, Float> entry : soundVols.entrySet()) {
				vols[j] = entry.getValue();
				nam[j] = entry.getKey();
				j++;
			}

			Map<String, Integer> soundIds = chSound.getSoundId();
			j = 0;
			// перемещаем id из hashmap->в masiivs(поиск через цикл)
			for (Map.Entry<String, Integer> entry : soundIds.entrySet()) {
				idCh[j] = entry.getValue();
				j++;
			}

			// заполняем поля значениями 1 мелодии
			if (soundVols.size() - chSound.getCountMultiSelection() == 1) { // если
																			// only
																			// 1
																			// sound

				for (int n = 1; n < rus_sounds.length; n++)
					if (nam[0].contentEquals(rawSounds[n])) {
						// The search starts at 1, so the not-selected row is never matched. A
						// storage path matches no row and leaves the spinner at 0.
						spinner1.setSelection(n);
						break;
					}
				Vol1.setProgress((int) (vols[0] * MAX_SEEK_BAR));
				// Resets slot 2 when the step had only one single sound.
				spinner2.setSelection(0);

			}
			// заполняем поля значениями 1 и 2 мелодий
			if (soundVols.size() - chSound.getCountMultiSelection() == 2) { // если
																			// 2
																			// sound
				for (int n = 1; n < rus_sounds.length; n++)
					if (nam[0].contentEquals(rawSounds[n])) {
						spinner1.setSelection(n);
						textNameSound1.setText(rus_sounds[n]);
						break;
					}
				for (int n = 1; n < rus_sounds.length; n++)
					if (nam[1].contentEquals(rawSounds[n])) {
						spinner2.setSelection(n);
						break;
					}
				if (idCh[1] == ID_FROM_SD) { // a file from storage, set as onActivityResult sets it
					path2 = nam[1];
					indexInArray2 = -1;
					textNameSound2.setText(nam[1].substring(nam[1].lastIndexOf("/") + 1));
				}
				Vol1.setProgress((int) (vols[0] * MAX_SEEK_BAR));
				Vol2.setProgress((int) (vols[1] * MAX_SEEK_BAR));
			}
			// Runs after the spinner blocks, so a storage file in slot 1 overrides their label.
			// With indexInArray1 at -1, the listener's guard keeps the file when the spinner
			// reports position 0.
			if (soundVols.size() - chSound.getCountMultiSelection() > 0
					&& idCh[0] == ID_FROM_SD) {
				path1 = nam[0];
				indexInArray1 = -1;
				textNameSound1.setText(nam[0].substring(nam[0].lastIndexOf("/") + 1));
			}

			// работа с мелодиями множественного выбора
			if (chSound.getCountMultiSelection() > 0) {
				// The group volume is read from the last entry, which addSound always writes as a
				// multi entry with vol3.
				Vol3.setProgress((int) (vols[vols.length - 1] * MAX_SEEK_BAR));
				// The multi entries are the last countMultiSelection items; 4 entries with a count
				// of 2 take indices 2 and 3.
				for (int ii = nam.length - chSound.getCountMultiSelection(); ii < nam.length; ii++) {
					multiSoundsNames.add(nam[ii]);
					multiSoundsId.add(idCh[ii]);
				}

				// Passing a copy means every name is already present, so nothing is added twice.
				// The call then builds the views and sets indexInArray3.
				ArrayList<String> buf = new ArrayList<String>(multiSoundsNames);
				setInMultiFromNames(buf);
			}

			// Only strobe 3 checks a button; 0 leaves the group as it was laid out.
			switch (chSound.getStrob()) {
			case 3:
				radioGroup1.check(R.id.radioBt3);
				break;
			case 0:
				break;
			}

		} else
			textNameStep1.setText(textNameStep1.getText() + String.valueOf(program.getSteps() + 1)
					+ "]");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Sends the current id list, and the answer comes back to setInMultiFromId through
		// onActivityResult.
		case R.id.butSound3:
			Intent intent = new Intent(this, ListMultiStandartActivity.class);
			intent.putIntegerArrayListExtra(KEY_TO_ST_MULTI_ACT, multiSoundsId);
			startActivityForResult(intent, MULTI_STANDART);
			break;

		case R.id.addSound:
			// Saves this step and opens a fresh instance for the next one. The new intent carries
			// only KEY, so that screen finds the program in the controller.
			Sound sound = addSound(true, null);
			addInProgram(sound);

			if (!PanicsoundActivity.change) {
				// For a new program the Program is registered on the first added step, and later
				// steps find it in the controller.
				if (controller.getProgram(program.getId()) == null)
					controller.addProgram(program);
			}
			intent = new Intent(this, NewSoundActivity.class);
			intent.putExtra("KEY", program.getId());
			startActivity(intent);
			finish();
			break;

		case R.id.SaveExit:
			// Three cases: adding a step to a program being changed, refilling an edited step, or
			// finishing a new program.
			if (PanicsoundActivity.change && !ChangeProgramActivity.changeAdded) {
				// добавляем новый шаг в изменяемую программу
				sound = addSound(true, null);
				addInProgram(sound);
				int id = program.getId();
				intent = new Intent(this, ChangeProgramActivity.class);
				intent.putExtra("KEY_P", id);
				startActivity(intent);
				finish();
			} else if (ChangeProgramActivity.changeAdded)
			// если изменения добавляем на CH program
			{
				// Subtracts the old step time, refills the same Sound through addSound(false, ...)
				// and adds the new timeBuf. For a 90000 ms total with an old 30000 ms step and a
				// new 45000 ms step, the total goes to 60000 and then to 105000.
				Program pr = controller.getProgram(program.getId());
				// удаляем текущий звук
				pr.setSoundPointer(numberSt - 1);
				pr.setAllTime(pr.getAllTime()
						- pr.getCurrentSound().getTime());

				pr.setSoundPointer(pr.getSoundPointer() - 1);

				addSound(false, pr.getCurrentSound());
				pr.setAllTime(pr.getAllTime() + timeBuf);
				pr.setTimeBeforePlaying(pr.getAllTime());

				intent = new Intent(this, ChangeProgramActivity.class);
				// Clearing the static flag ends edit mode before the next screen reads it.
				ChangeProgramActivity.changeAdded = false;
				intent.putExtra("KEY_P", pr.getId());
				startActivity(intent);
				finish();
			} else // если добавляем на new program
			{
				sound = addSound(true, null);
				addInProgram(sound);
				// This is the only branch that writes the program to the database.
				MethodsDataBase.insertItemDB(program, this);

				intent = new Intent(this, PanicsoundActivity.class);
				intent.putExtra("KEY", program.getId());
				startActivity(intent);
				finish();

			}
			break;

		case R.id.textNameSound1:
		case R.id.textNameSound2:
			// a file from storage for slot 1 or 2
			loadFile = v.getId() == R.id.textNameSound1 ? 1 : 2;
			startFinder(FILE);
			break;

		case R.id.textNameSound3:
			intent = new Intent(this, ListMultiLoadActivity.class);
			intent.putExtra(LOAD_TYPE, FILE);
			intent.putStringArrayListExtra(KEY_TO_LOAD_MULTI_ACT, multiSoundsNames);
			// Uses the same request code as the single-file picker, so onActivityResult tells the
			// two apart by the KEY_TO_ACT extra.
			startActivityForResult(intent, LOAD_FILE);
			break;
		}

	}

	/**
	 * Opens ListFiles with the requested type; the chosen path comes back under PATH_STRING.
	 */
	protected void startFinder(String type) {

		Intent intent = new Intent();
		intent.setClass(this, ListFiles.class);
		intent.putExtra(LOAD_TYPE, type);
		startActivityForResult(intent, LOAD_FILE);
	}

	protected static final String FOLDER = "folder";
	protected static final String LOAD_TYPE = "type";
	protected static final String FILE = "file";

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	/**
	 * Keeps the static volumes in step with the bars when a drag ends.
	 */
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

		// получаем данные на OnStopTrackingTouch
		switch (seekBar.getId()) {
		case R.id.Vol1:
			vol1 = seekBar.getProgress() / (float) MAX_SEEK_BAR;
			break;
		case R.id.Vol2:
			vol2 = seekBar.getProgress() / (float) MAX_SEEK_BAR;
			break;
		case R.id.Vol3:
			vol3 = seekBar.getProgress() / (float) MAX_SEEK_BAR;
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Cancelled pickers are ignored. Results are routed by the KEY_TO_ACT extra rather than by
		// requestCode, and an absent extra reads 0 and falls to default.
		if (resultCode == RESULT_OK) {
			switch (data.getIntExtra(ListFiles.KEY_TO_ACT, 0)) {
			default:
				break;
			case ListMultiStandartActivity.KEY:
				ArrayList<Integer> idArray = data
						.getIntegerArrayListExtra(ListMultiStandartActivity.KEY_ARRAY);
				setInMultiFromId(idArray);
				break;

			case ListFiles.KEY:
				pathToFile = data.getExtras().get(PATH_STRING).toString();
				String nameFile = pathToFile;
				Uri uri = Uri.parse(pathToFile);
				// If create returns null, getDuration throws and the slot stays unchanged, with a
				// toast.
				MediaPlayer mp = MediaPlayer.create(this, uri);
				int u = pathToFile.lastIndexOf("/");
				if (u > -1)
					nameFile = pathToFile.substring(u + 1, pathToFile.length());

				try {
					SimpleDateFormat date = new SimpleDateFormat("mm:ss");
					date.setTimeZone(TimeZone.getTimeZone("UTC"));
					duration1 = date.format(mp.getDuration());
					mp.release();
					// loadFile picks the slot, and -1 makes addSound use the path with ID_FROM_SD.
					if (loadFile == 1) {
						path1 = pathToFile;
						indexInArray1 = -1;
						textNameSound1.setText(nameFile + "   " + duration1);
					}
					if (loadFile == 2) {
						path2 = pathToFile;
						indexInArray2 = -1;
						textNameSound2.setText(nameFile + "   " + duration1);
					}
				} catch (Exception e) {
					Toast.makeText(getApplicationContext(),
							"can not load" + nameFile, Toast.LENGTH_SHORT)
							.show();
				}

				break;
			case ListMultiLoadActivity.KEY:
				ArrayList<String> names = data
						.getStringArrayListExtra(ListMultiLoadActivity.KEY_ARRAY_LOAD);
				setInMultiFromNames(names);
				break;

			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {

		super.onSaveInstanceState(outState);

		// These keys are read back in onRestoreInstanceState.
		outState.putString(KEY_PATH1, path1);
		outState.putString(KEY_PATH2, path2);
		outState.putString(KEY_DURATION1, duration1);
		outState.putString(KEY_DURATION2, duration2);
		outState.putStringArrayList(KEY_MULTI_NAME, multiSoundsNames);
		outState.putIntegerArrayList(KEY_MULTI_ID, multiSoundsId);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {

		super.onRestoreInstanceState(savedInstanceState);
		path1 = savedInstanceState.getString(KEY_PATH1);
		path2 = savedInstanceState.getString(KEY_PATH2);
		duration1 = savedInstanceState.getString(KEY_DURATION1);
		duration2 = savedInstanceState.getString(KEY_DURATION2);
		// This runs after onCreate, so the restored lists replace any that onCreate filled in edit
		// mode.
		multiSoundsNames = savedInstanceState
				.getStringArrayList(KEY_MULTI_NAME);
		multiSoundsId = savedInstanceState.getIntegerArrayList(KEY_MULTI_ID);

	}

	@Override
	public void onBackPressed() {
		Intent intent;
		// With either edit flag set, the user returns to ChangeProgramActivity for this program
		// and changeAdded is cleared; otherwise the user returns to PanicsoundActivity. Nothing
		// from this screen is saved.
		if (ChangeProgramActivity.changeAdded || PanicsoundActivity.change) {
			intent = new Intent(this, ChangeProgramActivity.class);
			intent.putExtra("KEY_P", program.getId());
			ChangeProgramActivity.changeAdded = false;
		} else {
			intent = new Intent(this, PanicsoundActivity.class);
		}
		// CLEAR_TOP finishes the activities above an existing instance of the target in the task.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra(FINISH_ACT, true);
		startActivity(intent);
		finish();
	}
}
