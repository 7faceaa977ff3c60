/*
 * Shows one image full screen with pinch zoom, plus the sender and the sending time, all taken
 * from the launching intent's extras imageURL, sentBy and sentTime. Glide fills the zoomable view
 * asynchronously, and the back arrow closes the screen.
 */
package com.dorlavik.app;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.bumptech.glide.Glide;
import com.franmontiel.localechanger.LocaleChanger;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

import java.util.Calendar;
import java.util.Locale;

public class ImageActivity extends AppCompatActivity implements View.OnClickListener {

    ImageViewTouch imgImage;
    AppCompatImageView imgBack;
    AppCompatTextView txtAppBar;
    AppCompatTextView txtAppBarTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image);
        init();
    }

    private void init() {
        imgImage = findViewById(R.id.imgImage);
        imgBack = findViewById(R.id.imgBackPreview);
        txtAppBar = findViewById(R.id.txtAppBar);
        txtAppBarTime = findViewById(R.id.txtAppBarTime);
        imgBack.setOnClickListener(this);
        // Any exception from starting the Glide load is ignored so the sender and time still show.
        try {
            Glide.with(this).load(getIntent().getStringExtra("imageURL")).into(imgImage);
        } catch (Exception ignored) {

        }
        txtAppBar.setText("" + getIntent().getStringExtra("sentBy"));
        txtAppBarTime.setText("" + getDate(getIntent().getStringExtra("sentTime")));
    }

    @Override
    public void onClick(View view) {
        if (view == imgBack) {
            finish();
        }
    }

    /**
     * Formats a millisecond timestamp, given as a decimal string, in the device time zone. The
     * input must parse as a long, so a null or non-numeric value throws NumberFormatException. For
     * example, '0' in a UTC zone gives 01/01/1970 12:00 AM.
     */
    static String getDate(String time) {
        Calendar cal = Calendar.getInstance(Locale.ENGLISH);
        cal.setTimeInMillis(Long.parseLong(time));
        return DateFormat.format("dd/MM/yyyy hh:mm aa", cal).toString();
    }

    /**
     * Keep this screen in the LocaleChanger locale both at creation and across configuration
     * changes.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LocaleChanger.onConfigurationChanged();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleChanger.configureBaseContext(base));
    }
}
