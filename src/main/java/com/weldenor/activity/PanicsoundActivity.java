/*
 * Main screen that lists the saved interval programs, starts and stops their playback, and opens
 * the dialogs and screens for creating, renaming, editing and deleting them. onCreate builds the
 * layout and a ResReceiver and Handler pair that are kept in the ProgramsController singleton, so
 * later instances reuse them instead of building new ones. onResume rebuilds one row per program
 * from the controller's list, or reloads that list from the database when nothing is scheduled.
 * Progress from PlayService reaches the receiver, goes through the handler and updates the
 * matching row's time text and play icon. The menu and the BACK key share one shutdown path that
 * cancels every scheduled alarm, stops the service and ends the process.
 */
package com.weldenor.activity;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weldenor.R;
import com.weldenor.controller.ProgramsController;
import com.weldenor.database.MethodsDataBase;
import com.weldenor.models.Program;
import com.weldenor.receiver.RepeatingAlarmReceiver;
import com.weldenor.receiver.ResReceiver;
import com.weldenor.resourses.GetRes;
import com.weldenor.service.PlayService;
import com.weldenor.strob.Strob;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class PanicsoundActivity extends Activity implements View.OnClickListener,
		View.OnLongClickListener {

	/**
	 * Keys for extras passed to other screens and to PlayService; PROGRAM_ID carries the id of the
	 * program whose play button was pressed.
	 */
	public final static String KEY = "KEY";
	public final static String KEY_NAME = "KEY_NAME";
	public final static String KEY_P = "KEY_P";
	public final static String KEY_P1 = "KEY_P1";
	public final static String ID_KEY = "ID";
	public final static String SERVICE_BOOL = "service_bool";
	public final static String PROGRAM_ID = "service_id";
	public final static String RES_REC = "RES_REC";
	/**
	 * Stored in slot 0 of raw_sounds_id to mark the "no sound chosen" entry, so real sound ids
	 * start at index 1.
	 */
	public final static int ID_NOT_SELECT = 99999999;
	private static final String TAG = PanicsoundActivity.class.getSimpleName();

	/**
	 * Static so other screens can read it after this activity finishes; set true when a row is
	 * opened for editing and false when a new program is started.
	 */
	public static boolean change = false;
	public static final String EMAIL = "contact@app.example";

	private Handler handler;// хэндлер для обработки сообщений от других классов
	private LinearLayout containerSound, addSoundsLayout;
	private ImageView imageView, playImage;
	private TextView nameProgram;
	private Button addPr;
	private ResReceiver resReceiver;
	/**
	 * Id of the program row last clicked or long-clicked; the dialogs read it later, when their
	 * buttons are pressed.
	 */
	private int idL = 0;
	/**
	 * Dialog ids handed to showDialog and matched in onCreateDialog.
	 */
	private final int IDD_SOUND = 0, ALERT = 1;
	private String name = "";
	/**
	 * Chooses how the name dialog behaves: true starts a new program, false renames the program
	 * with id idL.
	 */
	private boolean nameNew = false;
	/**
	 * Shared singleton that holds the program list, the scheduled PendingIntents and the
	 * ResReceiver across activity instances.
	 */
	private ProgramsController controller = ProgramsController.getInstance();
	/**
	 * Slot 0 holds ID_NOT_SELECT and slots 1 to 13 hold sound resource ids, so at most 13 sounds
	 * fit.
	 */
	private int[] raw_sounds_id;

	public PanicsoundActivity() {
		handler = null;
		raw_sounds_id = new int[14];
	}

	/**
	 * Добавления view программ в контейнер при возврате в главную форму из
	 * любой другой формы
	 */
	@Override
	public void onResume() {

		super.onResume();

		ArrayList<Program> listPr;

		// An empty intents map means nothing is scheduled, so the list is reloaded from the
		// database; otherwise the in-memory list is kept so that playback state survives returning
		// to this screen.
		if (controller.getIntents().isEmpty()) {
			listPr = MethodsDataBase.getProgramsDB(this);
			controller.setProgramList(listPr);
		} else
			listPr = controller.getProgramList();

		// Drops pending time or flash updates that were queued for views this method is about to
		// replace.
		if (handler != null)
			handler.removeCallbacksAndMessages(null);

		// Rows are rebuilt from scratch each time, so the container ends up holding program rows
		// and one-pixel separator lines, alternating.
		containerSound.removeAllViews();

		// A separator follows every row except the last, so for 3 programs the container holds 5
		// children, with program rows at indices 0, 2 and 4.
		for (int i = 0; i < listPr.size(); i++) {

			Program pr = listPr.get(i);

			// The row's view id is the program id; the click handlers and the service-update
			// handler find programs through it.
			addSoundsLayout = (LinearLayout) pr.getView(PanicsoundActivity.this);
			addSoundsLayout.setOnClickListener(this);
			addSoundsLayout.setOnLongClickListener(this);

			imageView = (ImageView) addSoundsLayout
					.findViewById(R.id.imageView1);
			imageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// The play icon sits directly inside the row, so its parent's id is the
					// program id.
					LinearLayout viewParent = (LinearLayout) v.getParent();
					idL = viewParent.getId();

					Program progr = controller.getProgram(idL);

					switch (v.getId()) {

					case R.id.imageView1:

						Intent intent = new Intent(PanicsoundActivity.this,
								PlayService.class);
						playImage = (ImageView) v;
						// The repeat counter is reset to the full repeat count on both start and
						// stop.
						progr.setCurRepeat(progr.getRepeat());

						// Starting only marks the program and swaps the icon; while it plays, the
						// row's click and long-click listeners are removed so it can't be edited
						// or deleted.
						if (!progr.isGoingToPlay()) {

							progr.setGoingToPlay(true);

							playImage.setImageResource(R.drawable.stop);
							viewParent.setOnClickListener(null);
							viewParent.setOnLongClickListener(null);

						} else {

							progr.setGoingToPlay(false);

							viewParent.setOnClickListener(PanicsoundActivity.this);
							viewParent.setOnLongClickListener(PanicsoundActivity.this);

							// Stops and removes the head of the player list up to steps * repeat
							// times; for example 3 steps and 2 repeats give up to 6 removals, and
							// an empty list makes the remaining passes do nothing.
							if (progr.getPlayerSound() != null)
								for (int i = 0; i < progr.getSteps()
										* progr.getRepeat(); i++) {

									if (progr.getPlayerSound().size() > 0) {
										if (progr.getPlayerSound().get(0) != null)
											progr.getPlayerSound().get(0).stop();
										progr.getPlayerSound().remove(0);
									}

								}

							// Resets the countdown to the full program time and the sound position
							// to the start, so the next play begins from the first step.
							progr.setTimeBeforePlaying(progr.getAllTime());
							progr.setSoundPointer(0);
							playImage.setImageResource(R.drawable.play);

						}

						// The same start request carrying the program id is sent for both starting
						// and stopping; the program's going-to-play flag tells them apart.
						intent.putExtra(PROGRAM_ID, idL);
						startService(intent);

						break;
					}

				}

			});

			nameProgram = (TextView) addSoundsLayout
					.findViewById(R.id.nameProgram);

			View line1 = new View(PanicsoundActivity.this);
			line1.setBackgroundColor(Color.GRAY);
			LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, 1);
			line1.setLayoutParams(layoutParams1);

			containerSound.addView(addSoundsLayout);
			// Skipping the last separator keeps program rows at even indices, which the rename
			// loop in onCreateDialog relies on.
			if (i != listPr.size() - 1)
				containerSound.addView(line1);

			// A program that already has a scheduled PendingIntent is shown as playing: stop icon
			// and no row listeners.
			if (!controller.getIntents().isEmpty())
				if (controller.getIntents().get(pr.getId()) != null) {
					imageView.setImageResource(R.drawable.stop);

					addSoundsLayout.setOnLongClickListener(null);
					addSoundsLayout.setOnClickListener(null);
				}

		}

	}

	/**
	 * Вызывается при открытии первоначальной формы приложения. В том числе и
	 * при повороте экрана. Здесь инициализируются переменные, кнопки,
	 * приёмник результатов сервиса и хэндлер.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.main);

		containerSound = (LinearLayout) findViewById(R.id.ContainerSound);

		addPr = (Button) findViewById(R.id.addPr);

		addPr.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				switch (v.getId()) {
				case R.id.addPr:

					nameNew = true;
					showDialog(IDD_SOUND);

					break;

				default:
					break;
				}
			}
		});

		/*
		 * Заполняем массив идентификаторов звуковых ресурсов. Нулевой элемент
		 * означает, что звук не выбран.
		 */
		LinkedHashMap<Integer, String> filesNames = GetRes
				.getFilesNamesFromRes(PanicsoundActivity.this);

		// Starts at 1 because slot 0 is reserved for the "no sound" marker.
		int i = 1;
		raw_sounds_id[0] = ID_NOT_SELECT;
		for (Map.Entry<Integer, String> entry : filesNames.entrySet()) {
			raw_sounds_id[i] = entry.getKey();
			i++;
		}

		Strob strob = (Strob) findViewById(R.id.surfPreview);

		// After recreation, such as a rotation, the stored receiver is kept and only pointed at
		// the new container and strob view; the handler finds rows through the receiver's
		// container, so its updates reach the current views.
		if (controller.getResReceiver() != null) {

			resReceiver = controller.getResReceiver();
			// Without this, time updates would be written into the rows of the destroyed layout.
			resReceiver.setConteiner(containerSound);
			resReceiver.setStrob(strob);

		} else {

			// Получаем результаты от сервиса воспроизведения и передаём их в
			// хэндлер
			resReceiver = new ResReceiver(handler, containerSound, strob) {
				@Override
				protected void onReceiveResult(int resultCode, Bundle data) {

					Message msg = new Message();

					// The service's time update forwards its bundle; the strob code sends an empty
					// message whose what field is that code. Any other code is dropped.
					if (resultCode == PlayService.KEY_SEND_REC) {

						msg.setData(data);
						PanicsoundActivity.this.handler.sendMessage(msg);

					}

					if (resultCode == RepeatingAlarmReceiver.KEY_STROB_INT) {

						PanicsoundActivity.this.handler.sendEmptyMessage(resultCode);

					}

				}
			};

			// Хэндлер обновляет время программ и вспышку строба.
			handler = new Handler() {

				@Override
				public void handleMessage(Message msg) {

					super.handleMessage(msg);

					// An empty bundle means a bare signal: the strob code flashes the strob, anything
					// else is ignored.
					if (msg.getData().isEmpty()) {

						if (msg.what == RepeatingAlarmReceiver.KEY_STROB_INT)
							resReceiver.getStrob().flash();
						else
							return;
						
					} else {

						// The bundle carries the program id, the remaining-time text and the flag
						// that playback has ended.
						int idP = msg.getData().getInt(PlayService.KEY_IDPR);
						String t = msg.getData().getString(PlayService.TIME_BEFORE);

						LinearLayout conteiner = resReceiver
								.getConteiner();

						for (int j = 0; j < conteiner.getChildCount(); j++) {

							// Rows are matched by view id, which equals the program id; separator
							// lines never match because they get no id here.
							if (conteiner.getChildAt(j).getId() == idP) {

								LinearLayout ll = (LinearLayout) conteiner
										.getChildAt(j);
								TextView textTime = (TextView) ll
										.findViewById(R.id.textTime);

								ImageView iw = (ImageView) ll
										.findViewById(R.id.imageView1);

								// When that flag is true, playback has ended, so the play icon and
								// the row's edit listeners come back. They are the screen that
								// shows the container now, which may be newer than this handler.
								if (msg.getData().getBoolean(PlayService.KEY_IMG)) {
									PanicsoundActivity screen = (PanicsoundActivity) conteiner
											.getContext();
									iw.setImageResource(R.drawable.play);
									ll.setOnClickListener(screen);
									ll.setOnLongClickListener(screen);
								}

								textTime.setText(t);
							}
						}

					}

				}

			};

			controller.setResReceiver(resReceiver);

		}

	}

	/**
	 * Обработчик нажатия на форме. Переход в форму изменения конфигурации
	 * программы
	 */
	@Override
	public void onClick(View v) {

		// Row clicks open the edit screen for the program whose id is the row's view id.
		idL = v.getId();
		change = true;

		Intent intentToCange = new Intent(this, ChangeProgramActivity.class);
		intentToCange.putExtra(KEY_P, v.getId());
		startActivity(intentToCange);
		// This screen finishes, so onResume rebuilds the list when it is started again.
		finish(); // закрыть текущую форму после перехода в другую

	}

	/**
	 * Opens the system chooser for a plain-text ACTION_SEND with the given subject and body.
	 */
	public void share(String subject, String text) {

		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(android.content.Intent.EXTRA_TEXT, text);
		startActivity(Intent.createChooser(intent, "Share"));

	}

	/**
	 * Вывод диалогов формы. Диалог IDD_SOUND - установка имени программы: для
	 * новой программы открывается форма NewSoundActivity, для существующей
	 * новое имя сохраняется в базе данных. Диалог ALERT - предложение
	 * пользователю: изменить, удалить или отмена
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog dialog = null;

		switch (id) {
		case IDD_SOUND: {

			LayoutInflater factory = LayoutInflater.from(this);
			final View textEntryView = factory.inflate(R.layout.alertname,
					null);
			EditText userText = (EditText) textEntryView
					.findViewById(R.id.editName);
			// The dialog is built again on each showing because the buttons call removeDialog, so
			// the field is either cleared or filled with the current name of program idL.
			if (nameNew)
				userText.setText("");
			else {
				Program program = controller.getProgram(idL);
				userText.setText(program.getNameProgr());
			}

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setCancelable(false);
			builder.setMessage(R.string.alert1).setView(textEntryView)
					.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {

							EditText userText = (EditText) textEntryView
									.findViewById(R.id.editName);
							name = userText.getText().toString();
							// Removing the dialog makes the next showDialog(IDD_SOUND) call
							// onCreateDialog again, so the text and mode are not left over from
							// this use.
							removeDialog(IDD_SOUND);

							// An empty name cancels both creating and renaming.
							if (name.isEmpty())
								return;

							if (nameNew) {
								// id новой программы - последние шесть цифр
								// текущего времени
								Program program = new Program();
								// Last six digits of the current millisecond time; a value ending
								// in "004217" gives id 4217, so ids are at most 999999, and two
								// programs made the same number of milliseconds apart modulo one
								// million get the same id.
								String time = String.valueOf(System
										.currentTimeMillis());
								int idPr = Integer.parseInt(time.substring(
										time.length() - 6, time.length()));

								program.setNameProgr(name);

								// id и имя передаются форме создания программы
								Intent intent = new Intent(
										PanicsoundActivity.this,
										NewSoundActivity.class);
								// Only the new id and the name are passed; NewSoundActivity builds
								// the program from them.
								intent.putExtra(KEY, idPr);
								intent.putExtra(KEY_NAME, name);
								startActivity(intent);
								finish();

								change = false;
							} else {
								// Rename path: update the controller's program and the database,
								// then the text on its row.
								Program pr = controller.getProgram(idL);
								pr.setNameProgr(name);
								MethodsDataBase.updateDB(pr,
										PanicsoundActivity.this);

								// Steps by 2 to visit only program rows, skipping the separators
								// at odd indices.
								for (int i = 0; i < containerSound
										.getChildCount(); i += 2) {

									LinearLayout lin = (LinearLayout) containerSound
											.getChildAt(i);

									if (lin.getId() == idL) {

										TextView text = (TextView) lin
												.findViewById(R.id.nameProgram);
										text.setText(name);

									}

								}

							}

						}
					}).setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									removeDialog(IDD_SOUND);
								}

							});

			dialog = builder.create();
		}
			break;

		case ALERT: {
			AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
			builder1.setTitle(R.string.alert2);
			builder1.setNegativeButton(R.string.cancel,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
						}
					});

			builder1.setPositiveButton(R.string.change,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// "Change" reuses the name dialog in rename mode for idL.
							nameNew = false;
							showDialog(IDD_SOUND);
						}
					});

			builder1.setNeutralButton(R.string.delete,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {

							// Deletes from the controller list and the database, then restarts
							// this activity so the list is rebuilt without the row.
							Program pr = controller.getProgram(idL);
							controller.delProgram(pr);

							MethodsDataBase.deleteItemDB(pr,
									PanicsoundActivity.this);

							Intent intent = new Intent(PanicsoundActivity.this,
									PanicsoundActivity.class);
							startActivity(intent);
							finish();

						}

					});
			dialog = builder1.create();
		}
			break;
		default:
			break;

		}

		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
	}

	/*
	 * Долгое нажатие на программу - диалог изменения или удаления программы
	 */
	@Override
	public boolean onLongClick(View v) {

		// Stores the pressed row's id for the ALERT dialog, whose buttons act on idL when pressed.
		idL = v.getId();
		nameNew = false;
		showDialog(ALERT);

		// Returning true consumes the event, so a long press doesn't also fire onClick and open
		// the edit screen.
		return true;
	}

	/*
	 * Меню главной формы приложения. Вызывается нажатием на кнопку MENU на
	 * устройстве. Инициализация меню
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		// Requires the menu string array to have at least nine entries; item 4 takes entry 5 and
		// item 5 takes entry 4.
		String[] appMenu = getResources().getStringArray(R.array.menu);
		menu.add(0, 0, 0, appMenu[0]).setIcon(
				android.R.drawable.ic_menu_myplaces);
		menu.add(0, 1, 1, appMenu[1]).setIcon(
				android.R.drawable.ic_menu_info_details);
		menu.add(0, 2, 2, appMenu[2]).setIcon(
				android.R.drawable.star_big_off);
		menu.add(0, 3, 3, appMenu[3]).setIcon(
				android.R.drawable.ic_menu_upload);
		menu.add(0, 4, 4, appMenu[5]).setIcon(
				android.R.drawable.ic_menu_share);
		
		menu.add(0, 5, 5, appMenu[4]);
		menu.add(0, 6, 6, appMenu[6]);
		menu.add(0, 7, 7, appMenu[7]);
		menu.add(0, 8, 8, appMenu[8]);

		return true;
	}

	/*
	 * Обработчик выбора пунтка менб
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		// Item ids 0 to 8 match those given in onCreateOptionsMenu; items 0, 2 and 3 open store
		// pages and don't keep them in the back stack.
		case 0: {

			Intent otherApp = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=Example+Developer"));
			otherApp
					.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY|Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
			startActivity(otherApp);
			
		}
			break;

		case 1: {
			// Any failure to start the activity is ignored and the menu event goes on to the
			// superclass.
			try {
				Intent intent = new Intent(this,
						InstructionActivity.class);
				startActivity(intent);
			} catch (Exception e) {

			}
		}
			break;

		case 2: {
			try {
				String appPackageName = getPackageName();
				// Store page for this app's own package name.
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(new StringBuilder("market://details?id=")
						.append(appPackageName).toString()));
				i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY|Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
				startActivity(i);
				
			} catch (Exception e) {
			}
		}
			break;

		case 3: {
			Intent otherApp = new Intent(Intent.ACTION_VIEW, Uri
					.parse("market://details?id=com.intervalm"));
			otherApp
					.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY|Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
			startActivity(otherApp);
		}
			break;
			
		case 4:
			// Shares a fixed subject and text through share().
			share(getString(R.string.shareSubject),
					getString(R.string.shareText));
			break;

		case 5: { // если захотят написать email

			// Opens an email chooser addressed to EMAIL with the app name as subject.
			Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
			String[] recipients = new String[] { EMAIL, "" };
			emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, recipients);
			emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.app_name));
			emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, getString(R.string.text_email_message));
			emailIntent.setType("text/plain");
			startActivity(Intent.createChooser(emailIntent, getString(R.string.text_send_mail)));
		}
			break;

		case 6: {
			Intent intent = new Intent(this,
					SettingsActivity.class);
			startActivity(intent);
		}
			break;
			
		case 7: {
			Intent intent = new Intent(this,
					ListSoundsActivity.class);
			startActivity(intent);
		}
			break;

		case 8:
			// выход
			moveTaskToBack(true);
			// Exit: the same shutdown as the BACK key in onKeyDown.
			AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

			Map<Integer, PendingIntent> intentsList = controller.getIntents();

			for (PendingIntent pendingIntent : intentsList.values()) {
				// Cancels the alarm for every program the controller has scheduled, so no playback
				// starts after the process ends.
				am.cancel(pendingIntent);
			}

			// Stopping PlayService ends any sound that is playing now.
			Intent intentStop = new Intent(this, PlayService.class);
			this.stopService(intentStop);

			super.onDestroy();

			// The process exits, so the static controller state and the change flag are lost and
			// the next launch loads programs from the database.
			System.exit(0);
			break;
		}

		return super.onOptionsItemSelected(item);

	}

	/*
	 * Слушатель нажатия кнопок. Если пользователь нажал кнопку BACK, то
	 * отменяются запланированные запуски, останавливается сервис и приложение
	 * завершается
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// BACK leaves the app completely instead of only closing this screen, so scheduled
		// playback does not go on in the background.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			moveTaskToBack(true);
			AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

			Map<Integer, PendingIntent> intentsList = controller.getIntents();

			for (PendingIntent pendingIntent : intentsList.values()) {
				am.cancel(pendingIntent);
			}

			Intent intentStop = new Intent(this, PlayService.class);
			this.stopService(intentStop);

			super.onDestroy();

			System.exit(0);
			return true;
		} else
			// нажата не кнопка BACK. Доступ должен быть открыт к кнопкам
			// громкости.
			return super.onKeyDown(keyCode, event);
	}

}
