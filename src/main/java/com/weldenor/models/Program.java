/*
 * Holds one program: an ordered list of steps (Sound), a repeat count with a countdown, a cursor
 * into the steps, and one slot per scheduled step playback. It also builds the two list-row views
 * that show it. getCurrentSound reads the step at the cursor and then advances the cursor.
 * PlayerSound reads that cursor to learn which step it is playing, and writes a sentinel into it
 * on the last step. PlayerSound also nulls slots in the playerSound list as steps finish, and
 * clears the list, the cursor and goingToPlay once every slot is empty.
 */
package com.weldenor.models;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weldenor.R;
import com.weldenor.players.PlayerSound;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class Program {
	private int             id;
	private String          nameProgr = "default name";
    private long            allTime;
	private int             steps;
	/**
	 * Index of the next step for getCurrentSound. PlayerSound reads it as the step number and may
	 * replace it with its LAST_SOUND_IS value, so it does not always hold a valid index.
	 */
	private int             soundPointer = 0;
	private int             repeat    = 1;
	/**
	 * Counts down from repeat. PlayerSound treats a value of 1 or less as the final pass.
	 */
	private int             curRepeat = 1;
	private boolean         goingToPlay = false;
	private long            timeBeforePlaying;
	private ArrayList<Sound>samples   = new ArrayList<Sound>();
	/**
	 * One entry per scheduled step playback across all repeats, laid out pass by pass. PlayerSound
	 * finds a step's slot at ((repeat - curRepeat) * steps) + (number - 1); with repeat 3,
	 * curRepeat 2, steps 4 and number 3 that is slot 6.
	 */
	private ArrayList<PlayerSound> playerSound =  new ArrayList<PlayerSound>();
	private ArrayList<Integer> maxDurations = new ArrayList<Integer>();
	
	
	@Override
	public String toString() {
		return "Program [nameProgr=" + nameProgr + ", allTime=" + allTime
				+ ", steps=" + steps + ", sounds=" + samples + ", id=" + id
				+ ", soundPointer=" + soundPointer + ", repeat=" + repeat
				+ ", curRepeat=" + curRepeat + ", goingToPlay=" + goingToPlay
				+ ", timeBeforePlaying=" + timeBeforePlaying + ", playerSound="
				+ playerSound + "]";
	}

	public ArrayList<Integer> getMaxDurations() {
		return maxDurations;
	}
	/**
	 * Appends rather than replaces, as setPlayerSound and setSounds also do.
	 */
	public void setMaxDurations(int maxDuration) {
		maxDurations.add(maxDuration );
	}
	public ArrayList<PlayerSound> getPlayerSound() {
		return playerSound;
	}
	public void setPlayerSound(PlayerSound playerSound) {
		this.playerSound.add(playerSound);
	}
	public synchronized long getTimeBeforePlaying() {
		return timeBeforePlaying;
	}
	public void setTimeBeforePlaying(long timeBeforePlaying) {
		this.timeBeforePlaying = timeBeforePlaying;
	}
	public boolean isGoingToPlay() {
		return goingToPlay;
	}
	public void setGoingToPlay(boolean goingToPlay) {
		this.goingToPlay = goingToPlay;
	}
	public int getRepeat() {
		return repeat;
	}
	/**
	 * Also restarts the countdown, so calling this during playback resets curRepeat to the full
	 * count.
	 */
	public void setRepeat(int repeat) {
		this.repeat = repeat;
		this.curRepeat = repeat;
		
	}
	public int getCurRepeat() {
		return curRepeat;
	}
	public void setCurRepeat(int curRepeat) {
		this.curRepeat = curRepeat;
	}
	public int getSoundPointer() {
		return soundPointer;
	}
	public void setSoundPointer(int soundPointer) {
		this.soundPointer = soundPointer;
	}
	/**
	 * Returns the step at the cursor and then advances it, so two calls give consecutive steps.
	 * Throws IndexOutOfBoundsException once the cursor is past the last step or holds the
	 * sentinel.
	 */
	public Sound getCurrentSound () {
		Sound sound = samples.get(soundPointer);
		++soundPointer;
		return sound;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getNameProgr() {
		return nameProgr;
	}
	public void setNameProgr(String nameProgr) {
		this.nameProgr = nameProgr;
	}
	public  ArrayList<Sound> getSounds() {
		return samples;
	}
	public void setSounds(Sound sound) {
		this.samples.add(sound);
	}

	public  long getAllTime() {
		return allTime;
	}
	public void setAllTime(long allTime) {
		this.allTime = allTime;
	}
	public int getSteps() {
		return steps;
	}
	public void setSteps(int steps) {
		this.steps = steps;
	}
	
	public View getView(Context context){
	      
		 LinearLayout newView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.list_item, null);
		      
		 TextView namePr     = (TextView) newView.findViewById(R.id.nameProgram);
		 TextView stepsPr    = (TextView) newView.findViewById(R.id.countStep);
		 TextView repeatPr   = (TextView) newView.findViewById(R.id.countRepeat);
		 TextView allTimePr  = (TextView) newView.findViewById(R.id.textTime);
		 
		 SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
		 // The formatter works in local time, so subtracting the zone's raw offset makes it print
		 // the millisecond count itself as a clock reading: 90000 ms shows as 00:01:30.
		 String text = sdf.format(this.timeBeforePlaying - Calendar.getInstance().getTimeZone().getRawOffset());
		 
		 // The row's view id is the program id, so the program can be found again from the row.
		 newView.setId(this.id);
		 namePr   .setText(this.nameProgr);
		 stepsPr  .setText(String.valueOf(this.steps));
		 repeatPr .setText(String.valueOf(this.repeat));
		 allTimePr.setText(text);
		                                       
		 return newView;
	}

	
	public View getViewDemo(Context context){
	      
		 LinearLayout newView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.item_settings, null);
		      
		 TextView namePr     = (TextView) newView.findViewById(R.id.nameProgramS);
		 TextView repeatPr   = (TextView) newView.findViewById(R.id.countRepeatS);

		 newView.setId(this.id);
		 namePr    .setText(this.nameProgr);
		 repeatPr  .setText(String.valueOf(this.repeat));

		 return newView;
	}	
	
}
