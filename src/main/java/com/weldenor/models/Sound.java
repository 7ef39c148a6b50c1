/*
 * Describes one step of a program: the sounds played together, each keyed by file name with a
 * resource id and a volume, plus a step time and a strob count. It also builds the row view that
 * shows the step. generateSound takes a step whose last countMultiSelection sounds are
 * alternatives and turns it into a concrete step that keeps the fixed sounds plus one alternative
 * chosen at random. getDurationLastSound asks PlayerSound for the length of each sound.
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
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class Sound {
	private long              time  = 0;
	/**
	 * Volumes and ids are keyed by the same file names in insertion order. generateSound pairs
	 * them by position, so both maps must be filled in the same order.
	 */
	private Map<String, Float>soundVol = new LinkedHashMap<String, Float>();
	private Map<String, Integer>soundId = new LinkedHashMap<String, Integer>();
	private int strob = 0; 
	private long  durationLastSound = 0;
	/**
	 * How many sounds at the end of soundId are alternatives, of which generateSound keeps only
	 * one; 0 means all of them play.
	 */
	private int countMultiSelection = 0;
	
	
	@Override
	public String toString() {
		return "Sound [time=" + time + ", soundVol=" + soundVol + ", soundId="
				+ soundId + ", strob=" + strob + ", durationLastSound="
				+ durationLastSound + ", countMultiSelection="
				+ countMultiSelection + "]";
	}

	public int getCountMultiSelection() {
		return countMultiSelection;
	}

	public void setCountMultiSelection(int countMultiSelection) {
		this.countMultiSelection = countMultiSelection;
	}

	/**
	 * Never lowers the field: the result is the largest of every sound's length and whatever the
	 * field already held, including values from earlier calls or from setDurationLastSound.
	 */
	public long getDurationLastSound(final Context context) {
		// проходимся по элементам
		for (Map.Entry<String, Integer> me : soundId.entrySet()){
		   int bufId = me.getValue();
		   String bufName = me.getKey();
		   long buf = PlayerSound.getDuration (bufId, bufName, context);
		    if (durationLastSound < buf) durationLastSound = buf;
		}	
		return durationLastSound;
	}

	public void setDurationLastSound(long durationLastSound) {
		this.durationLastSound = durationLastSound;
	}

	public Map<String, Integer> getSoundId() {
		return soundId;
	}

	public void setSoundId(Map<String, Integer> soundId) {
		this.soundId = soundId;
	}

	public Map<String, Float> getSoundVol() {
		return soundVol;
	}

	public void setSoundVol(Map<String, Float> soundVol) {
		this.soundVol = soundVol;
	}

	public void addSoundVol(String fileName, float vol) {
		this.soundVol.put(fileName, vol);
	}

	public void addSoundId(String fileName, int id) {
		this.soundId.put(fileName, id);
	}
	
	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public int getStrob() {
		return strob;
	}

	public void setStrob(int strob) {
		this.strob = strob;
	}	
	
	
	public View getViewS(Context context,int number){
		      
		 LinearLayout newView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.list_item_ch, null);
		      
		 TextView nameTimeCh     = (TextView) newView.findViewById(R.id.nameTimeCh);
		 TextView strobText         = (TextView) newView.findViewById(R.id.strob);
		 TextView numberStepCh   = (TextView) newView.findViewById(R.id.numberStepCh);
		 
		 String timeSis = String.valueOf(System.currentTimeMillis());
		 // The view id is the last six digits of the current time in milliseconds, which keeps it
		 // within int range; for example 9876543210 gives 543210.
		 int idLayout = Integer.parseInt(timeSis.substring(timeSis.length()-6, timeSis.length()));
		
		 newView.setId(idLayout);
		 SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
		 // Same raw-offset subtraction as in Program.getView, so the step time prints as an
		 // HH:mm:ss duration.
		 String text = sdf.format(this.time - Calendar.getInstance().getTimeZone().getRawOffset());
				 
		 nameTimeCh.setText(text);
		 strobText  .setText(String.valueOf(this.strob));
		 numberStepCh  .setText(String.valueOf(number));



		 return newView;
	}
	
	public static Sound generateSound (Sound sound) { 
	     Sound bufSound = new  Sound();
		 if ((sound.getCountMultiSelection()>0)){
 		 //получаем массив Id звуков для программы и их кол-во
		Map<String, Integer> sId = sound.getSoundId();
		Map<String, Float> sVol = sound.getSoundVol();
		List<Integer> soundsId = new ArrayList<Integer>();
		List<String>  soundsName = new ArrayList<String>();
		List<Float> soundsVol= new ArrayList<Float>();
	     
		 for (Map.Entry<String, Integer> me : sId.entrySet()){
		   soundsId.add(me.getValue());
		   soundsName.add(me.getKey());
		   }
		 for (Map.Entry<String, Float> me : sVol.entrySet()){
		   soundsVol.add(me.getValue());
		    }
	     
		 bufSound.setCountMultiSelection(sound.getCountMultiSelection());
		 bufSound.setStrob(sound.getStrob());
		 bufSound.setTime(sound.getTime());
		 // Copies the fixed sounds, which are the first size - n entries where n is
		 // countMultiSelection.
		 for (int k = 0;k<(soundsId.size()-sound.getCountMultiSelection());k++){
			 bufSound.addSoundId(soundsName.get(k), soundsId.get(k));
			 bufSound.addSoundVol(soundsName.get(k), soundsVol.get(k));
		 }
		 // With one alternative the pick is simply the last entry. With n > 1 the pick is uniform
		 // over the last n: 5 sounds with n = 3 copy indices 0 and 1, then take one of 2, 3 or 4.
		 int index = soundsId.size()-1;
		 if  (sound.getCountMultiSelection()>1){
	         Random rand=new Random();  
			 index= soundsId.size()-sound.getCountMultiSelection()+rand.nextInt(sound.getCountMultiSelection());
		 }
		 bufSound.addSoundId(soundsName.get(index), soundsId.get(index));
		 bufSound.addSoundVol(soundsName.get(index), soundsVol.get(index));
		}  else bufSound = sound;
		return bufSound;
	}
}
