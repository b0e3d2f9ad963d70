/*
 * Plays a preview of one of 20 bundled raw tones when a row of a tone list is clicked, or resets
 * to a default at row 0, then marks the clicked row as chosen by redrawing every visible row. All
 * state is static and shared: one MediaPlayer slot, the list view and its names, the chosen name,
 * the tone key and the name of the tone last played. Each sound change goes through stopPlayback
 * before a new player is created, so at most one preview plays at a time. Clicks are acted on only
 * while lightTheme is true. Row order in toneNames must match the fixed position-to-resource
 * mapping in the click listener.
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
import com.sb.sdk.util.AppUtils;

import java.util.List;

public class ToneSelector {


    /**
     * Package-visible reset; delegates to setDefaultTone, which also silences any preview.
     */
    static void resetToDefault(){

        setDefaultTone();

    }

    private static void setDefaultTone() {

        toneKey = "default";
        stopPlayback();
    }

    /**
     * stop is called only while playing, but release is always called and the slot nulled, so
     * repeated calls are harmless no-ops.
     */
    public static void stopPlayback() {

        if (player != null) {
            if (player.isPlaying()) player.stop();
            player.release();
            player=null;
        }

    }


    /**
     * Set at the start of each playTone call, before creation can fail, so it names the last
     * requested tone even when nothing is playing.
     */
    private static String currentToneName;


    private static MediaPlayer player;
    private static void playTone(int toneId, String toneName){

        currentToneName = toneName;
        // Releases the previous player before creating another, so overlapping clicks never leave
        // two players alive.
        stopPlayback();

        try{
            // Each requested tone name is logged under TAG before the player is built.
            AppUtils.logInfo(TAG,"playing tone: " + toneName);
            // MediaPlayer.create returns null when the resource cannot be prepared; the exception
            // that follows is caught below and the slot stays null.
            player = MediaPlayer.create(ServiceRegistry.getContext(), toneId);
            // Not looping, so a preview plays once and then stops on its own; the player stays
            // held until the next stopPlayback.
            player.setLooping(false);
            player.start();
        }
        catch (Exception x){
            x.printStackTrace();
        }


    }

    /**
     * Tag for every AppUtils.logInfo call in this class.
     */
    private final static String TAG = "b";
    /**
     * Gates click handling and picks the row text color: black when true, grey otherwise.
     */
    private static boolean lightTheme=false;




    private static String selectedName;
    private static String toneKey;
    private static ListView toneList;
    private static List<String> toneNames;


    /**
     * Only visible rows have child views, so rows are walked from first to last visible and the
     * child index is position minus first; for example, with rows 5 to 9 shown and position 7
     * clicked, child 2 gets the check mark and children 0, 1, 3 and 4 lose it. Rows outside the
     * window are not touched here.
     */
    private static void highlightItem(int position) {


        selectedName = toneNames.get(position);

        int first = toneList.getFirstVisiblePosition();
        int last = toneList.getLastVisiblePosition();

        // Loop through all the visible items in the list
        for(int index = first; index <= last; index++){

            // Get a handle to the item's view
            View view = toneList.getChildAt(index - first);
            // Logs when a visible position has no child view.
            if(view==null){
                AppUtils.logInfo(TAG,"null view found");
            }

            if(lightTheme) {
                TextView txt = ((TextView) view.findViewById(R.id.tone_name));
                // In light theme a missing name view is logged and its color left unchanged.
                if (txt == null)
                    AppUtils.logInfo(TAG, "null textview found");
                else
                    ((TextView) view.findViewById(R.id.tone_name)).setTextColor(Color.BLACK);
            }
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

            // Passes the changed row back to the adapter as its convertView for the same position.
            toneList.getAdapter().getView(index, view, toneList);

        }

        // Returns focus to the list after the redraw.
        toneList.requestFocus();

    }




    private static AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {


            // With lightTheme false nothing plays and the selection is left as it was.
            if(!lightTheme)
                return;

            // Each position maps to one fixed raw resource, and the row text at the same position
            // is recorded as the tone name; if toneNames were reordered, the recorded name and the
            // sound played would no longer agree.
            switch (position) {
                case 0: {

                    // Row 0 plays nothing; it sets the default key and stops any preview, then is
                    // highlighted like the others.
                    resetToDefault();
                    highlightItem(position);
                    break;

                }
                case 1: {

                    // Rows 1 to 20 each follow the same pattern: play the tone, then move the
                    // check mark to the clicked row.
                    playTone(R.raw.andromeda, toneNames.get(position));
                    highlightItem(position);
                    break;
                }

                case 2: {
                    playTone(R.raw.aquila, toneNames.get(position));
                    highlightItem(position);
                    break;
                }

                case 3: {
                    playTone(R.raw.argo_navis, toneNames.get(position));
                    highlightItem(position);
                    break;
                }

                case 4: {
                    playTone(R.raw.atria, toneNames.get(position));
                    highlightItem(position);
                    break;
                }
                case 5: {
                    playTone(R.raw.centaurus, toneNames.get(position));
                    highlightItem(position);
                    break;
                }
                case 6: {
                    playTone(R.raw.girtab, toneNames.get(position));
                    highlightItem(position);
                    break;
                }
                case 7: {
                    playTone(R.raw.hydra, toneNames.get(position));
                    highlightItem(position);
                    break;
                }
                case 8: {
                    playTone(R.raw.kuma, toneNames.get(position));
                    highlightItem(position);
                    break;
                }
                case 9: {
                    playTone(R.raw.machina, toneNames.get(position));
                    highlightItem(position);
                    break;
                }
                case 10: {
                    playTone(R.raw.orion, toneNames.get(position));
                    highlightItem(position);
                    break;
                }
                case 11: {
                    playTone(R.raw.pegasus, toneNames.get(position));
                    highlightItem(position);
                    break;
                }
                case 12: {
                    playTone(R.raw.pyxis, toneNames.get(position));
                    highlightItem(position);
                    break;
                }
                case 13: {
                    playTone(R.raw.rasalas, toneNames.get(position));
                    highlightItem(position);
                    break;
                }
                case 14: {
                    playTone(R.raw.robotsforeveryone, toneNames.get(position));
                    highlightItem(position);
                    break;
                }
                case 15: {
                    playTone(R.raw.scarabaeus, toneNames.get(position));
                    highlightItem(position);
                    break;
                }
                case 16: {
                    playTone(R.raw.sceptrum, toneNames.get(position));
                    highlightItem(position);
                    break;
                }
                case 17: {
                    playTone(R.raw.solarium, toneNames.get(position));
                    highlightItem(position);
                    break;
                }
                case 18: {
                    playTone(R.raw.spagnola_orchestration, toneNames.get(position));
                    highlightItem(position);
                    break;
                }
                case 19: {
                    playTone(R.raw.themos, toneNames.get(position));
                    highlightItem(position);
                    break;
                }
                case 20: {
                    // Position 20 is the last one mapped; clicks on any row beyond it match no
                    // case, so nothing plays and the highlight stays where it was.
                    playTone(R.raw.zeta, toneNames.get(position));
                    highlightItem(position);
                    break;
                }

            }


        }
    };





}
