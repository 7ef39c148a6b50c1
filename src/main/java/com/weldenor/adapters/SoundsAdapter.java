/*
 * Lists sound names, each with a play/stop button that plays a bundled raw sound through one
 * MediaPlayer held by the adapter. Raw ids come from GetRes in its map order behind an
 * ID_NOT_SELECT slot, so list position p plays rawSoundsId[p + 1]. lastPosition marks the playing
 * row, which getView draws with the stop icon. changePlay stops any current sound and, unless the
 * same row was tapped, starts the new one.
 */
package com.weldenor.adapters;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldenor.R;
import com.weldenor.activity.PanicsoundActivity;
import com.weldenor.resourses.GetRes;

import java.util.LinkedHashMap;
import java.util.Map;

public class SoundsAdapter extends BaseAdapter {
	

	  private Context ctx;
	  private LayoutInflater lInflater;
	  private String[] itemName;
	  /**
	   * -1 means no row is playing.
	   */
	  private int lastPosition = - 1;
	  /**
	   * Slot 0 holds ID_NOT_SELECT and slots 1 to 13 hold resource ids; more than 13 entries from
	   * GetRes make the constructor throw ArrayIndexOutOfBoundsException.
	   */
	  private int[] rawSoundsId = new int[14];
	  private MediaPlayer mp;
	  /**
	   * playSound44 is the button tapped last; lastImage is the button of the sound started last,
	   * so its icon can be reset when another row takes over.
	   */
	  private ImageView playSound44, lastImage;
	  /**
	   * Decides whether changePlay goes on to start a new sound after the stop step.
	   */
	  private boolean playComplete = false;
	 

	  public SoundsAdapter(Context context, String[] names) {
	    ctx = context;
	    LinkedHashMap<Integer, String> filesNames = GetRes.getFilesNamesFromRes(ctx);
	    rawSoundsId[0] = PanicsoundActivity.ID_NOT_SELECT;
	    int i = 1;
        for (Map.Entry<Integer, String> me : filesNames.entrySet()) {
          rawSoundsId[i] = me.getKey();
          i++;
        }
	    itemName = names;
	    lInflater = (LayoutInflater) ctx
	        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	  }

	  // кол-во элементов
	  @Override
	  public int getCount() {
	    return itemName.length;
	  }

	  // элемент по позиции
	  @Override
	  public Object getItem(int position) {
	    return itemName[position];
	  }

	  // id по позиции
	  @Override
	  public long getItemId(int position) {
	    return position;
	  }

	  // пункт списка
	  @Override
	  public View getView(final int position, View convertView, ViewGroup parent) {
	    // используем созданные, но не используемые view
	    View view = convertView;
	    if (view == null) {
	      view = lInflater.inflate(R.layout.item_sounds, parent, false);
	    }

	    String sound = (String) getItem(position);
	    ((TextView) view.findViewById(R.id.soundName44)).setText(sound);
	    // Views are reused, so each bind sets the icon again: stop for the playing row and play
	    // for all others.
	    if (lastPosition == position )
	    (  (ImageView) view.findViewById(R.id.playSound44)).setImageResource(R.drawable.stop);
	    else (  (ImageView) view.findViewById(R.id.playSound44)).setImageResource(R.drawable.play);
	    ( (ImageView) view.findViewById(R.id.playSound44)).setOnClickListener (new View.OnClickListener() {
	    	
	    	 @Override
	    	 public void onClick(View v) {
	    		  // Saved so changePlay and the completion listener can switch this button's icon.
	    		  playSound44 = (ImageView) v;
	    		  changePlay(position);
	            }
	    });
	   return view;
	}
	  
	  public void changePlay(int position) {
		  playComplete = false;
          // The +1 skips the placeholder slot, e.g. row 0 plays rawSoundsId[1].
          int rawId = rawSoundsId[position + 1];
          // Tapping the playing row stops it and leaves playComplete false, so it acts as a stop
          // toggle. Tapping another row stops the current sound and sets it true, so the new sound
          // starts.
          if (mp != null && mp.isPlaying()) {
          mp.stop();
          playSound44.setImageResource(R.drawable.play);
          lastImage.setImageResource(R.drawable.play);
          if (position!=lastPosition) playComplete = true;
          lastPosition = -1;
          } else playComplete = true;
          
          if (playComplete){
          // the player of the sound before, stopped or ended, is released first
          if (mp != null) mp.release();
          // create returns a prepared player, so start can follow at once.
          mp = MediaPlayer.create(ctx, rawId);
          mp.start();
          lastPosition = position;
          lastImage = playSound44;
          playSound44.setImageResource(R.drawable.stop);
          mp.setOnCompletionListener(new  MediaPlayer.OnCompletionListener() {
              
				@Override
				public void onCompletion(MediaPlayer mp) {
					// On a natural end, the icon returns to play and lastPosition is cleared, so
					// the next tap on that row starts it again.
					playComplete = true;
		              playSound44.setImageResource(R.drawable.play); 
		              lastPosition = -1;
				}
            });
          }
    }
	  
}
