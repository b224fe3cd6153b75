/*
 * Lists the bundled ringtones, plays the one tapped, and opens RingtoneSettingsActivity for the
 * highlighted row. loadRingtones fills items before initViews sets the adapter, so the list has
 * data when it is first drawn. selectedPosition drives the row highlight in both getView and
 * highlightItem. playingPosition is -1 when nothing plays; otherwise it is the index whose sound
 * the single player holds. A banner ad loads on create, and playback stops in onStop.
 */
package org.evnelia.callerscreen.flashlight.ui;

import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import brightest.flashlight.ringtone.theme.alert.R;

import com.garletia.ads.loader.AdLoader;
import com.garletia.ads.loader.AdSource;
import com.garletia.ads.ui.PopupActivity;

import java.util.ArrayList;
import java.util.List;

public class RingtoneListActivity extends PopupActivity {
    private RingtoneAdapter adapter;
    private ListView listView;
    private List<Ringtone> items = new ArrayList<>();

    private MediaPlayer player;
    /**
     * -1 means nothing is playing. Every path that stops or releases the player resets it to -1.
     */
    private int playingPosition = -1;

    /**
     * -1 means no row is highlighted. Unlike playingPosition, it keeps its value after the sound
     * ends.
     */
    private int selectedPosition = -1;

    private void initViews() {
        findViewById(R.id.layout_ringtone_list_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        listView = (ListView) findViewById(R.id.lv_ringtone_list);
        adapter = new RingtoneAdapter();
        listView.setAdapter(adapter);
    }

    /**
     * Must run before selectedPosition is updated, because it reads the old value to unstyle that
     * row. Adapter positions become child indexes by subtracting the first visible position; for
     * example, first visible 3 and selected 5 gives child 2. The old row is restyled only if it is
     * on screen and in range; rows off screen are restyled later by getView.
     */
    private void highlightItem(int newSelectedPosition) {
        View lastView = listView.getChildAt(selectedPosition - listView.getFirstVisiblePosition());
        if (lastView != null && selectedPosition >= 0 && selectedPosition < items.size()) {
            FrameLayout lastSetLayout = (FrameLayout) lastView.findViewById(R.id.layout_ringtone_list_item_set);
            lastSetLayout.setVisibility(View.INVISIBLE);
            ImageView lastHeader = (ImageView) lastView.findViewById(R.id.iv_ringtone_list_item_header);
            lastHeader.setImageResource(R.drawable.ic_ringtone_list_music);
            lastView.setBackgroundColor(Color.parseColor("#FAFAFA"));
        }
        View newSelectedView = listView.getChildAt(newSelectedPosition - listView.getFirstVisiblePosition());
        FrameLayout newSetLayout = (FrameLayout) newSelectedView.findViewById(R.id.layout_ringtone_list_item_set);
        newSetLayout.setVisibility(View.VISIBLE);
        ImageView newHeader = (ImageView) newSelectedView.findViewById(R.id.iv_ringtone_list_item_header);
        newHeader.setImageResource(R.drawable.ic_ringtone_list_play);
        newSelectedView.setBackgroundColor(Color.parseColor("#E4F0F7"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ringtone_list);
        loadRingtones();
        initViews();

        AdLoader adLoader = new AdLoader(getWindow().getDecorView(), new AdLoader.AdListener() {
        });
        ArrayList<AdSource> adSources = new ArrayList<>();
        adSources.add(new AdSource("facebook", "YOUR_FACEBOOK_BANNER_PLACEMENT_ID"));
        adSources.add(new AdSource("admob", "ca-app-pub-0000000000000000/0000000000"));
        adSources.add(new AdSource("baidu", 156633));
        adLoader.setAds(adSources);
        adLoader.setBanner(true);
        adLoader.startLoading();
    }

    /** One entry per bundled ringtone: the names in ringtone_names, the sounds in ringtone_sounds. */
    private void loadRingtones() {
        String[] names = getResources().getStringArray(R.array.ringtone_names);
        TypedArray sounds = getResources().obtainTypedArray(R.array.ringtone_sounds);
        // The two arrays are matched by index. A sound entry with no resource gives 0 as the id.
        for (int i = 0; i < names.length; i++) {
            items.add(new Ringtone(names[i], sounds.getResourceId(i, 0)));
        }
        // The TypedArray has to be recycled once the ids are read.
        sounds.recycle();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        // Checks that something is still playing. The completion listener has already released the
        // player and reset the index, so this avoids releasing it twice.
        if (playingPosition != -1 && player != null) {
            playingPosition = -1;
            player.stop();
            player.release();
        }
        super.onStop();
    }

    class RingtoneAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Ringtone getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Item ids are just positions, since the list never changes after onCreate.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Rows are reused, so every piece of styling below is written each time instead of
            // trusting the state of a reused view.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.layout_ringtone_list_item, null);
            }
            TextView name = (TextView) convertView.findViewById(R.id.tv_ringtone_settings_title);
            name.setText(getItem(position).getName());
            boolean selected = position == selectedPosition;
            convertView.findViewById(R.id.layout_ringtone_list_item_set).setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
            ((ImageView) convertView.findViewById(R.id.iv_ringtone_list_item_header)).setImageResource(selected ? R.drawable.ic_ringtone_list_play : R.drawable.ic_ringtone_list_music);
            convertView.setBackgroundColor(Color.parseColor(selected ? "#E4F0F7" : "#FAFAFA"));
            // The position is stored on the tag so the click handler reads the row's current index
            // rather than a stale one.
            convertView.findViewById(R.id.layout_ringtone_list_item_inner).setTag(position);
            convertView.findViewById(R.id.layout_ringtone_list_item_inner).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = (Integer) v.getTag();
                    // Tapping the row that is playing stops and releases the player but leaves the
                    // row highlighted.
                    if (playingPosition == position) {
                        playingPosition = -1;
                        player.stop();
                        player.release();
                    } else {
                        highlightItem(position);
                        selectedPosition = position;
                        // Nothing is playing, so a fresh player is created for the tapped sound.
                        if (playingPosition == -1) {
                            player = MediaPlayer.create(RingtoneListActivity.this, items.get(position).getSrcId());
                            playingPosition = position;
                            player.start();
                            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    // When the sound finishes, the slot is marked empty and the
                                    // player is released, so the next tap creates a new one.
                                    playingPosition = -1;
                                    player.release();
                                }
                            });
                        } else {
                            // Another row is playing: its player is stopped and released before
                            // the new sound takes its place.
                            player.stop();
                            player.release();
                            player = MediaPlayer.create(RingtoneListActivity.this, items.get(position).getSrcId());
                            player.start();
                            playingPosition = position;
                            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    playingPosition = -1;
                                    player.release();
                                }
                            });
                        }
                    }
                }
            });
            FrameLayout setFrameLayout = (FrameLayout) convertView.findViewById(R.id.layout_ringtone_list_item_set);
            setFrameLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(RingtoneListActivity.this, RingtoneSettingsActivity.class);
                    // Uses the position captured when the row was bound, which is the row that
                    // shows this settings button.
                    intent.putExtra("ringtone", items.get(position));
                    startActivity(intent);
                }
            });

            return convertView;
        }

    }
}
