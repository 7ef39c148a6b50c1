/*
 * Plays one program step by starting up to three MediaPlayers together, each set to loop. For each
 * player a TimerLooping posts a message back through the handler shortly before the first pass
 * ends, which switches looping off so the sound plays once and then completes. The completion
 * listener releases each player. When none of the step's players is still playing, it empties the
 * step's slot in the program's playerSound list, finishes the program once the final step of the
 * final repeat is done, and notifies the ResReceiver. stop() tears down players and timers early.
 * State is shared with Program through ProgramsController, looked up by the id carried in the
 * intent.
 */
package com.weldenor.players;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.weldenor.activity.NewSoundActivity;
import com.weldenor.controller.ProgramsController;
import com.weldenor.models.Program;
import com.weldenor.models.Sound;
import com.weldenor.receiver.ResReceiver;

import java.util.Map;
import java.util.Timer;

public class PlayerSound {
	private static final String TAG  = PlayerSound.class.getSimpleName();
	
	private MediaPlayer playerFirst = null;
	private MediaPlayer playerSecond = null;
	private MediaPlayer playerThird = null;
	private Context     contextPlayer;
	private float       volOne, volTwo, volThree;
	/**
	 * idPr is the program id, number is read from the program cursor and used as a 1-based step
	 * number, and curRepeat is the current pass. All three are captured in play for the completion
	 * listener.
	 */
	private int         idPr,curRepeat,number;
	/**
	 * Sentinel written into the program's cursor when the step being played is the last one; the
	 * listener compares against it to detect the end of the program.
	 */
	private int LAST_SOUND_IS = 5736;
	/**
	 * Each loop is switched off this many milliseconds before its first pass ends, so the sound
	 * plays once and the player then completes; a shorter sound's loop is switched off at once.
	 */
	private int MINUS_DURATION = 900;
	/**
	 * Result code passed to the ResReceiver each time all of a step's players have finished.
	 */
	public static final int KEY_TO_ACTIVITY_CHANGE = 456789;
	private ResReceiver  resReceiver = null;
	private TimerLooping counter1;
	private TimerLooping counter2;
	private TimerLooping counter3;
	private Timer        timer1;
	private Timer        timer2;
	private Timer        timer3;

	
	private ProgramsController controller = ProgramsController.getInstance();
		
    /**
     * Created without a Looper argument, so it binds to the Looper of the thread that constructs
     * this object. The timers fire on their own threads, and their messages are handled back here.
     * A message's what value of 1, 2 or 3 selects which player, timer and task to stop.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
          try{  
        	  if (msg.what == 1) { 
        		  playerFirst.setLooping(false);
        		  timer1.cancel();
        		  counter1.stop();
        		  }
        	  if (msg.what == 2) { 
        		  playerSecond.setLooping(false);
        		  timer2.cancel();
        		  counter2.stop();
        		  }
        	  if (msg.what == 3) {
        		  playerThird.setLooping(false);  
        		  timer3.cancel();
        		  counter3.stop();
        		  }
             
            }catch(Exception err){
			  err.printStackTrace();
            }
        }
    };
	
	  
	  MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
		    @Override
		    public void onCompletion(MediaPlayer mp) {
		      mp.stop(); 
		      // Each finished player is released and forgotten; only the last of this step's
		      // players to finish goes on to report.
		      mp.release();
		      if (mp == playerFirst) playerFirst = null;
		      if (mp == playerSecond) playerSecond = null;
		      if (mp == playerThird) playerThird = null;
		      Program program = controller.getProgram(idPr);
		      if (((playerFirst   == null) || (!playerFirst.isPlaying())) &&
		    	  ((playerSecond  == null) || (!playerSecond.isPlaying())) &&
		    	  ((playerThird   == null) || (!playerThird.isPlaying()))){
		      boolean allNull = false;

		      if (!program.getPlayerSound().isEmpty()){
		      // Slot for this step in the pass-by-pass list: with repeat 3, curRepeat 2, steps 4
		      // and number 3 it is (1 * 4) + 2 = 6.
		      int numberInArray = ((program.getRepeat()-curRepeat)*program.getSteps())+(number-1);
		      program.getPlayerSound().set(numberInArray,null);
		      // The whole program is checked only on the final pass at the last step. allNull ends
		      // true only if the list is non-empty and every slot is null, because any live slot
		      // resets it and breaks the loop.
		      if ((curRepeat<=1)&&(program.getSoundPointer() == LAST_SOUND_IS)){
		      for (PlayerSound ps : program.getPlayerSound()){
		    	  if (ps == null) allNull = true; 
		    	  else  {
		    		  allNull = false;
		    		  break;
		    		    }
		      }
		      }
		      }
		      
		      // Finishing resets the program for a fresh run and removes its pending intent, keyed
		      // by program id, from the controller's map.
		      if (allNull){
		      program.setGoingToPlay(false);
		      program.setSoundPointer(0);
		      program.getPlayerSound().clear(); 
		      Map<Integer,PendingIntent> intentsList = controller.getIntents();
		      intentsList.remove(idPr);
		      }
		      
		      // The receiver is told after every finished step, not only after the last one.
		      if (resReceiver != null) {	
		      Bundle data = new Bundle();
		           resReceiver.send(KEY_TO_ACTIVITY_CHANGE, data);
		           
		      }
		      }
		    }
		  };  

   @Override
	public String toString() {
		return "PlayerSound [mp1=" + playerFirst + ", mp2=" + playerSecond
				+ ", mp3=" + playerThird + ", volOne=" + volOne + ", volTwo=" + volTwo
				+ ", volThree=" + volThree + ", idPr=" + idPr
				+ ", LAST_SOUND_IS=" + LAST_SOUND_IS + ", controller="
				+ controller + ", listener=" + completionListener + "]";
	}

	/**
	 * The program id and receiver are read from the intent extras, which must be present. A step
	 * with zero sounds or more than three starts no player.
	 */
	public void play(Sound sound, Context context,Intent intent){
	         idPr = intent.getExtras().getInt("ID");
             resReceiver = (ResReceiver) intent.getExtras().getParcelable("KEY_TO_PLAYER");
	         contextPlayer = context;
			 Program program = controller.getProgram(idPr);
			 number = program.getSoundPointer();
			 curRepeat = program.getCurRepeat();
			 // From here on the cursor holds the sentinel, so the last step is recognised when it
			 // completes.
			 if (program.getSoundPointer() == program.getSteps()) program.setSoundPointer(LAST_SOUND_IS);
			 //получаем массив Id звуков для программы и их кол-во
			 Map<String, Integer> sId = sound.getSoundId();
			 int[] soundsId = new int[sId.size()];
			 String[] soundsName = new String[sId.size()];
			 int i = 0;
			 for (Map.Entry<String, Integer> me : sId.entrySet()){
			   soundsId[i] = me.getValue();
			   soundsName[i] = me.getKey();
			   i++;
			   }
				 

	// Each sound is a raw resource, or with ID_FROM_SD a file from storage whose path is its name.
	if (sId.size() == 1){
		 volOne = sound.getSoundVol().get(soundsName[0]);
			 playerFirst = create(context, soundsId[0], soundsName[0]);
			 playerFirst.setOnCompletionListener(completionListener);
			 playerFirst.setLooping(true);
		     playerFirst.setVolume(volOne, volOne);
		     // The delay is the duration minus MINUS_DURATION, so a 3000 ms sound has looping
		     // switched off at 2100 ms; Math.max clamps a negative delay to 0.
		     long time1 = playerFirst.getDuration()-MINUS_DURATION;
		     playerFirst.start();
		     counter1 = new TimerLooping(handler,1);
		     timer1 = new Timer();
		     timer1.schedule(counter1, Math.max(0, time1));
		     Log.v(TAG, "Time1 = "  +time1);

	}
	
	if (sId.size() == 2){
		volOne = sound.getSoundVol().get(soundsName[0]);
		volTwo = sound.getSoundVol().get(soundsName[1]);
		 playerFirst = create(context, soundsId[0], soundsName[0]);
		 playerSecond = create(context, soundsId[1], soundsName[1]);
		 playerFirst.setOnCompletionListener(completionListener);
		 playerSecond.setOnCompletionListener(completionListener);
		int time1 = playerFirst.getDuration()-MINUS_DURATION;
		int time2 = playerSecond.getDuration()-MINUS_DURATION;
		 playerFirst.setLooping(true);
		 playerSecond.setLooping(true);
	     playerFirst.setVolume(volOne, volOne);
	     playerSecond.setVolume(volTwo, volTwo);
	     playerFirst.start();
	     playerSecond.start();
	     counter1 = new TimerLooping(handler,1);
	     counter2 = new TimerLooping(handler,2);
	     timer1 = new Timer();
	     timer2 = new Timer();
	     timer1.schedule(counter1, Math.max(0, time1));
	     timer2.schedule(counter2, Math.max(0, time2));
	     Log.v(TAG, "Time1 = " + time1);
	     Log.v(TAG, "Time2 = " + time2);

	}
	if (sId.size() == 3){
		volOne = sound.getSoundVol().get(soundsName[0]);
		volTwo = sound.getSoundVol().get(soundsName[1]);
		volThree = sound.getSoundVol().get(soundsName[2]);
		playerFirst = create(context, soundsId[0], soundsName[0]);
		playerSecond = create(context, soundsId[1], soundsName[1]);
		 playerThird = create(context, soundsId[2], soundsName[2]);
		playerFirst.setOnCompletionListener(completionListener);
		playerSecond.setOnCompletionListener(completionListener);
		playerThird.setOnCompletionListener(completionListener);
		 playerFirst.setLooping(true);
		 playerSecond.setLooping(true);
		 playerThird.setLooping(true);
	     playerFirst.setVolume(volOne, volOne);
	     playerSecond.setVolume(volTwo, volTwo);
	     playerThird.setVolume(volThree, volThree);
		int time1 = playerFirst.getDuration()-MINUS_DURATION;
		int time2 = playerSecond.getDuration()-MINUS_DURATION;
		int time3 = playerThird.getDuration()-MINUS_DURATION;
		
	     playerFirst.start();
	     playerSecond.start();
	     playerThird.start();
	     
	     counter1 = new TimerLooping(handler,1);
	     timer1 = new Timer();
	     timer1.schedule(counter1, Math.max(0, time1));

	     counter2 = new TimerLooping(handler,2);
	     timer2 = new Timer();
	     timer2.schedule(counter2, Math.max(0, time2));

	     counter3 = new TimerLooping(handler,3);
	     timer3 = new Timer();
	     timer3.schedule(counter3, Math.max(0, time3));
	     Log.v(TAG, "Time1 = " + time1);
	     Log.v(TAG, "Time2 = " + time2);
	     Log.v(TAG, "Time3 = " + time3);
	}
			 
	}
	/**
	 * Shared by play and getDuration, so both resolve a sound the same way.
	 */
	private static MediaPlayer create(Context context, int id, String name) {
		if (id != NewSoundActivity.ID_FROM_SD)
			return MediaPlayer.create(context, id);
		return MediaPlayer.create(context, Uri.parse(name));
	}

	/**
	 * Players are released, then dropped; timers are cancelled even if stopping a player throws.
	 */
	public void stop()
	{
		try{
			if (playerFirst != null) {playerFirst.stop(); 
			                          playerFirst.release();
			                          playerFirst = null;
			                          }
			if (playerSecond != null) {playerSecond.stop(); 
	                                   playerSecond.release();
	                                   playerSecond = null;
			                          }
			if (playerThird != null) {playerThird.stop(); 
	                                  playerThird.release();
	                                  playerThird = null;
			                         }
		} catch (Exception e) { e.printStackTrace();}
		if (timer1 != null) timer1.cancel();
		if (counter1 != null) counter1.stop();
		if (timer2 != null) timer2.cancel();
		if (counter2 != null) counter2.stop();
		if (timer3 != null) timer3.cancel();
		if (counter3 != null) counter3.stop();
	}

	/**
	 * Builds a throwaway player only to read the length in milliseconds, then releases it.
	 * Sound.getDurationLastSound pays this full player creation once for each sound.
	 */
	public static long getDuration(int id,String name,Context context){
		MediaPlayer mp = create(context, id, name);
		long d = mp.getDuration();
    	mp.release();
	   
	    return d;
}
	
}
