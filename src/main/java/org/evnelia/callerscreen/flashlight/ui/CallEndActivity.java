/*
 * Screen shown for a finished call. It looks up the number passed as phone_number through
 * CallFloatView to show a name, a formatted number and a photo, and offers buttons to close, call
 * back or text that number. It also loads an ad, picking one of two first sources at random by a
 * server-controlled rate.
 */
package org.evnelia.callerscreen.flashlight.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import brightest.flashlight.ringtone.theme.alert.R;

import com.garletia.app.ads.ServerConfig;
import com.garletia.ads.loader.AdLoader;
import com.garletia.ads.loader.AdSource;
import com.garletia.ads.ui.PopupActivity;

import java.util.ArrayList;

import org.evnelia.callerscreen.flashlight.call.CallFloatView;

public class CallEndActivity extends PopupActivity implements View.OnClickListener {
    private String phoneNumber;

    /**
     * A null URI leaves the layout's own image in place; if loading the URI throws, the default
     * call photo is shown instead.
     */
    private void setPhoto(ImageView phoneHeadIv, Uri photoUri) {
        if (photoUri != null) {
            try {
                phoneHeadIv.setImageURI(photoUri);
            } catch (Exception e) {
                phoneHeadIv.setImageResource(R.drawable.ic_call_photo_default);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_close:
                finish();
                break;

            // ACTION_DIAL only opens the dialer with the number filled in, so no call is placed
            // without the user. Both actions close this screen after starting.
            case R.id.callBackRl:
                Intent intent = new Intent();
                intent.setAction("android.intent.action.DIAL");
                intent.setData(Uri.parse("tel:" + phoneNumber));
                startActivity(intent);
                finish();
                break;

            case R.id.layout_send_message:
                Intent smsIntent = new Intent();
                smsIntent.setAction("android.intent.action.SENDTO");
                smsIntent.setData(Uri.parse("smsto:" + phoneNumber));
                // SENDTO with an smsto: URI opens a messaging app addressed to the number with an
                // empty draft.
                smsIntent.putExtra("sms_body", "");
                startActivity(smsIntent);
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_call_receiver);

        phoneNumber = getIntent().getStringExtra("phone_number");
        TextView phoneNameTv = (TextView) findViewById(R.id.phoneNameTv);
        TextView phoneNumberTv = (TextView) findViewById(R.id.phoneNumberTv);
        ImageView phoneHeadIv = (ImageView) findViewById(R.id.phoneHeadIv);

        findViewById(R.id.layout_close).setOnClickListener(this);
        findViewById(R.id.callBackRl).setOnClickListener(this);
        findViewById(R.id.layout_send_message).setOnClickListener(this);

        CallFloatView callFloatView = CallFloatView.getInstance();
        Uri phoneUri = callFloatView.getPhotoUri(phoneNumber);
        setPhoto(phoneHeadIv, phoneUri);

        String phoneName = callFloatView.getDisplayCallName(phoneNumber);
        phoneNameTv.setText(phoneName);
        phoneNumberTv.setText(callFloatView.getDisplayCallNumber(phoneNumber));

        AdLoader adLoader = new AdLoader(getWindow().getDecorView(), new AdLoader.AdListener() {
            @Override
            public int getLayoutResId() {
                return R.layout.layout_facebook_night_mode_setting;
            }
        });
        ArrayList<AdSource> adSources = new ArrayList<>();

        // hybrid_rate defaults to 0.4 and Math.random returns a value in [0, 1), so the first
        // source is chosen in about that share of openings. A draw of 0.25 picks it and 0.7 picks
        // the three-argument source. A rate of 0 never picks it and a rate of 1 or more always
        // does.
        double hybridRate = ServerConfig.getServerConfig("hybrid_rate", 0.4).doubleValue();
        if (Math.random() < hybridRate) {
            adSources.add(new AdSource("facebook", "YOUR_FACEBOOK_PLACEMENT_ID_CALL_END_1"));
        } else {
            adSources.add(new AdSource("facebook", "CALL_END", "YOUR_FACEBOOK_PLACEMENT_ID_CALL_END_2"));
        }

        // These sources follow the random choice in every case.
        adSources.add(new AdSource("facebook", "YOUR_FACEBOOK_PLACEMENT_ID_CALL_END_3"));
        adSources.add(new AdSource("admob", "YOUR_ADMOB_AD_UNIT_ID_CALL_END"));
        adSources.add(new AdSource("baidu", Integer.valueOf(156633)));
        adLoader.setAds(adSources);
        adLoader.startLoading();
    }
}
