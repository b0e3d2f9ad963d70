/*
 * Plays a raw sound resource when a row of a tone list is clicked, and marks that row as chosen by
 * redrawing the visible rows. All state is static and shared across calls: one MediaPlayer slot,
 * the list view, its names, the chosen name and a tone key. Each click path that changes the sound
 * clears the slot first through stopPlayback, so at most one player is held at a time. Clicks do
 * nothing unless lightTheme is true, and toneList and toneNames must be non-null before a handled
 * click arrives.
 */
package app.tones;

import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brotecs.phoring.R;
import com.sb.sdk.ServiceRegistry;

import java.util.List;

public class TonePlayer {


    /**
     * Package-visible way to revert to the default tone; the work is done in setDefaultTone.
     */
    static void resetToDefault(){


        setDefaultTone();

    }

    private static void setDefaultTone() {

        // The key becomes "default" and any preview is cut off, so no sound keeps playing after a
        // reset.
        toneKey = "default";
        stopPlayback();
    }

    /**
     * Calls stop only while playing but always calls release, then nulls the slot, so a second
     * call finds null and does nothing.
     */
    public static void stopPlayback() {

        if (player != null) {
            if (player.isPlaying()) player.stop();
            player.release();
            player=null;
        }

    }



    private static MediaPlayer player;
    /**
     * Records the name before stopping the old player, so the name is kept even if creating the
     * new one fails.
     */
    private static void playTone(int toneId, String toneName){

        lastPlayed = toneName;
        stopPlayback();

        try{
            // MediaPlayer.create returns null when the resource cannot be prepared; the resulting
            // exception is caught below and player stays null.
            player = MediaPlayer.create(ServiceRegistry.getContext(), toneId);
            player.setLooping(false);
            player.start();
        }
        catch (Exception x){
            x.printStackTrace();
        }


    }


    private static boolean lightTheme=false;

    private static String lastPlayed;


    private static String selectedName;
    private static String toneKey;
    private static ListView toneList;
    private static List<String> toneNames;


    private static void highlightItem(int position) {


        selectedName = toneNames.get(position);

        // Only visible rows have child views, so child index is position minus the first visible
        // position.
        int first = toneList.getFirstVisiblePosition();
        int last = toneList.getLastVisiblePosition();

        // Loop through all the visible items in the list
        for(int index = first; index <= last; index++){

            // Get a handle to the item's view
            View view = toneList.getChildAt(index - first);

            if(lightTheme)
                ((TextView)view.findViewById(R.id.tone_name)).setTextColor(Color.BLACK);
            else
                ((TextView)view.findViewById(R.id.tone_name)).setTextColor(Color.parseColor("#a0a0a0"));

            // Show the check mark and bold text on the selected item
            if(position == index){

                ((ImageView)view.findViewById(R.id.tone_checked)).setVisibility(View.VISIBLE);
                ((TextView)view.findViewById(R.id.tone_name)).setTypeface(null, Typeface.BOLD);

            }
            else {
                ((ImageView)view.findViewById(R.id.tone_checked)).setVisibility(View.INVISIBLE);
                ((TextView)view.findViewById(R.id.tone_name)).setTypeface(null, Typeface.NORMAL);
            }

            // Hands each changed row back to the adapter as its convertView for the same position.
            toneList.getAdapter().getView(index, view, toneList);

        }

        toneList.requestFocus();

    }




    private static AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {


            // While lightTheme is false every click is ignored: nothing plays and the selection
            // does not change.
            if(!lightTheme)
                return;

            // Position 0 resets to the default, position 1 plays the SMS tone, and any other
            // position does nothing.
            switch (position) {
                case 0: {
                    resetToDefault();
                    highlightItem(position);
                    break;
                }
                case 1: {
                    playTone(R.raw.sms_tone,toneNames.get(position));
                    highlightItem(position);
                    break;
                }



            }


        }
    };





}
