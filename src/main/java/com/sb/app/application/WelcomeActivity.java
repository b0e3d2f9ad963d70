/*
 * Shows a welcome screen with an image slider whose adapter receives a start index from the
 * launching intent. The index defaults to 0 when the extra under AppSettings.fromMainActivityKey
 * is absent. AppUtils.prepareActivity runs before the layout is inflated, and the slider's
 * adapter, animations and indicator are then set up.
 */
package com.sb.app.application;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.brotecs.phoring.R;
import com.sb.app.application.util.WelcomeSliderAdapter;
import com.sb.sdk.util.AppUtils;
import com.smarteist.autoimageslider.IndicatorAnimations;
import com.smarteist.autoimageslider.SliderAnimations;
import com.smarteist.autoimageslider.SliderView;

public class WelcomeActivity extends AppCompatActivity
{
	SliderView imageSlider;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
		AppUtils.prepareActivity(this);

		AppUtils.logInfo("Kim", "onCreate: Welcome activity");
		int ImageListStartIndex = 0;
        Intent intent = getIntent();
        // Without the extra the slider gets index 0; an extra of 2, for example, is handed to
        // WelcomeSliderAdapter as 2.
        if (intent != null && getIntent().hasExtra(AppSettings.fromMainActivityKey))
		{
			ImageListStartIndex = getIntent().getIntExtra(AppSettings.fromMainActivityKey, 0);
			AppUtils.logInfo("Kim", "onCreate: welcome activity " + ImageListStartIndex);
		}

		setContentView(R.layout.activity_welcome);

		imageSlider = findViewById(R.id.imageSlider);
		ImageView watermarkLogo = findViewById(R.id.phoring_watermark_logo);

		WelcomeSliderAdapter welcomeSliderAdapter = new WelcomeSliderAdapter(this, ImageListStartIndex);
		imageSlider.setSliderAdapter(welcomeSliderAdapter);
		imageSlider.setSliderTransformAnimation(SliderAnimations.SIMPLETRANSFORMATION);

		// Switches the slider view to software layer rendering before the indicator animation is
		// set.
		imageSlider.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		imageSlider.setIndicatorAnimation(IndicatorAnimations.DROP);

    }
}
