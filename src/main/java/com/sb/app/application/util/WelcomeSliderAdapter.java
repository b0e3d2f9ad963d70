/*
 * Drives a six-page welcome slider. Every page inflates the same slide layout. onBindViewHolder
 * picks images for each position and rearranges three stacked ImageViews by rewriting the
 * ConstraintLayout's constraints at bind time. Images load through Glide with the memory cache
 * skipped. The next button and the skip text share one slideIndex fixed at construction, so what a
 * click does depends on that value and not on the page shown. A click either opens MainActivity or
 * opens the EULA/privacy screen and finishes the hosting Activity.
 */
package com.sb.app.application.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.brotecs.phoring.R;
import com.bumptech.glide.Glide;
import com.sb.app.application.MainActivity;
import com.sb.app.settings.EULAPrivacyActivity;
import com.sb.sdk.util.AppUtils;
import com.smarteist.autoimageslider.SliderViewAdapter;

public class WelcomeSliderAdapter extends
        SliderViewAdapter<WelcomeSliderAdapter.SlideViewHolder> {
    /**
     * Builds the intents, and in the non-main branch it is cast to Activity to call finish(), so
     * callers must pass an Activity for that path.
     */
    private Context context;
    /**
     * Set once by the constructor and read by both click listeners. The bound page position never
     * changes it, so every page's button behaves the same way.
     */
    private int slideIndex;

    public WelcomeSliderAdapter(Context context, int slideIndex) {
        this.context = context;
        this.slideIndex = slideIndex;

    }

    @Override
    public int getItemPosition(Object object) {
        return super.getItemPosition(object);
    }

    @Override
    public SlideViewHolder onCreateViewHolder(ViewGroup parent) {
        // Inflating with a null parent means the root's layout_* attributes from the XML are not
        // turned into layout params here.
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.welcome_slide, null);
        return new SlideViewHolder(inflate);
    }

    /**
     * Must stay in step with the switch in onBindViewHolder, which handles positions 0 to 5.
     * Raising this count would bind extra pages with no images assigned.
     */
    @Override
    public int getCount() {
        // slides count
        return 6;
    }

    /**
     * When slideIndex is 11 it starts MainActivity and leaves the current screen open. Any other
     * value starts the EULA/privacy screen and finishes the hosting Activity, which throws
     * ClassCastException unless context is an Activity.
     */
    private View.OnClickListener onNextClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            AppUtils.logInfo("Dana", "onClick: slider " + slideIndex);
            if (slideIndex == 11) {
                Intent intent = new Intent(context, MainActivity.class);
                context.startActivity(intent);
            } else {
                AppUtils.logInfo("Dana", "onClick: go to eula");
                Intent intent = new Intent(context, EULAPrivacyActivity.class);
                context.startActivity(intent);
                ((Activity) context).finish();
            }
        }
    };

    /**
     * Same branching and targets as onNextClickListener, attached to the skip text instead of the
     * next button.
     */
    private View.OnClickListener onSkipClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            AppUtils.logInfo("Dana", "onClick: slider " + slideIndex);
            if (slideIndex == 11) {
                Intent intent = new Intent(context, MainActivity.class);
                context.startActivity(intent);
            } else {
                AppUtils.logInfo("Dana", "onClick: go to eula");
                Intent intent = new Intent(context, EULAPrivacyActivity.class);
                context.startActivity(intent);
                ((Activity) context).finish();
            }
        }
    };

    @Override
    public void onBindViewHolder(SlideViewHolder viewHolder, final int position) {
        // Both listeners are shared fields, so each bind attaches the same two instances.
        viewHolder.nextButton.setOnClickListener(onNextClickListener);
        viewHolder.skipText.setOnClickListener(onSkipClickListener);

        // Resets visibilities to the three-image default before the helper for this position runs.
        // A holder bound to another page earlier then does not keep that page's hidden views. Each
        // helper overrides only what it needs.
        viewHolder.welcomeImage.setVisibility(View.INVISIBLE);
        viewHolder.image2.setVisibility(View.VISIBLE);
        viewHolder.image3.setVisibility(View.VISIBLE);
        viewHolder.image4.setVisibility(View.VISIBLE);

        // A fresh set on each bind; each helper fills it from the layout's current state with
        // clone before editing.
        ConstraintSet constraintSet = new ConstraintSet();
        switch (position) {
            case 0:
                applyFirstSlide(viewHolder);
                break;
            case 1:
                applyHiddenImageLayout(viewHolder, constraintSet);
                break;
            case 2:
                applyCascadeLayout(viewHolder, constraintSet);
                break;
            case 3:
                applyStackedLayout(viewHolder, constraintSet);
                break;
            case 4:
                applyTwoImageLayout(viewHolder, constraintSet);
                break;
            case 5:
                applyEndingLayout(viewHolder, constraintSet);
                break;
            // No position above 5 arises while getCount returns 6, so nothing is changed here.
            default:
                break;
        }
    }

    /**
     * Final page: three images stacked top, middle and bottom. This is the only position that
     * shows the next button, and it hides the skip text.
     */
    private void applyEndingLayout(SlideViewHolder viewHolder, ConstraintSet constraintSet) {
        Glide.with(viewHolder.itemView).load(R.drawable.welcome_slide5_top).skipMemoryCache(true).into(viewHolder.image2);
        Glide.with(viewHolder.itemView).load(R.drawable.welcome_slide5_middle).skipMemoryCache(true).into(viewHolder.image3);
        Glide.with(viewHolder.itemView).load(R.drawable.welcome_slide5_bottom).skipMemoryCache(true).into(viewHolder.image4);

        viewHolder.nextButton.setVisibility(View.VISIBLE);
        viewHolder.skipText.setVisibility(View.GONE);

        // clone starts from the layout's current constraints, so anything not set here keeps what
        // the XML or an earlier applyTo on the same view left.
        constraintSet.clone(viewHolder.layout);
        // ConstraintSet.setMargin takes pixels, so 80 is a raw pixel value and looks smaller on
        // denser screens.
        int margin = 80;
        constraintSet.constrainPercentHeight(viewHolder.image2.getId(), 0.15f);
        // Pinning image2 to the top and to both sides centres it horizontally between the 80px
        // start and end margins.
        constraintSet.connect(viewHolder.image2.getId(), ConstraintSet.TOP, viewHolder.layout.getId(), ConstraintSet.TOP);
        constraintSet.connect(viewHolder.image2.getId(), ConstraintSet.START, viewHolder.layout.getId(), ConstraintSet.START);
        constraintSet.connect(viewHolder.image2.getId(), ConstraintSet.END, viewHolder.layout.getId(), ConstraintSet.END);

        constraintSet.setMargin(viewHolder.image2.getId(), ConstraintSet.START, margin);
        constraintSet.setMargin(viewHolder.image2.getId(), ConstraintSet.END, margin);

        // image3 is chained between image2's bottom and image4's top, so it sits centred in the
        // gap. In a 2000px-tall layout the percents give image2 300px, image3 400px and image4
        // 400px.
        constraintSet.constrainPercentHeight(viewHolder.image3.getId(), 0.2f);
        constraintSet.connect(viewHolder.image3.getId(), ConstraintSet.TOP, viewHolder.image2.getId(), ConstraintSet.BOTTOM);
        constraintSet.connect(viewHolder.image3.getId(), ConstraintSet.BOTTOM, viewHolder.image4.getId(), ConstraintSet.TOP);

        constraintSet.constrainPercentHeight(viewHolder.image4.getId(), 0.2f);
        constraintSet.connect(viewHolder.image4.getId(), ConstraintSet.BOTTOM, viewHolder.layout.getId(), ConstraintSet.BOTTOM);

        // applyTo writes the edited constraints back onto the layout's children; until then the
        // set changes nothing on screen.
        constraintSet.applyTo(viewHolder.layout);
    }

    /**
     * Page 3: image2 takes 15% at the top, image3 hangs directly below it, and image4 takes 25% at
     * the bottom.
     */
    private void applyStackedLayout(SlideViewHolder viewHolder, ConstraintSet constraintSet) {
        Glide.with(viewHolder.itemView).load(R.drawable.welcome_slide3_top).skipMemoryCache(true).into(viewHolder.image2);
        Glide.with(viewHolder.itemView).load(R.drawable.welcome_slide3_middle).skipMemoryCache(true).into(viewHolder.image3);
        Glide.with(viewHolder.itemView).load(R.drawable.welcome_slide3_bottom).skipMemoryCache(true).into(viewHolder.image4);

        viewHolder.nextButton.setVisibility(View.GONE);
        viewHolder.skipText.setVisibility(View.VISIBLE);

        constraintSet.clone(viewHolder.layout);
        int margin = 80;
        constraintSet.constrainPercentHeight(viewHolder.image2.getId(), 0.15f);
        constraintSet.connect(viewHolder.image2.getId(), ConstraintSet.TOP, viewHolder.layout.getId(), ConstraintSet.TOP);
        constraintSet.setMargin(viewHolder.image2.getId(), ConstraintSet.START, margin);
        constraintSet.setMargin(viewHolder.image2.getId(), ConstraintSet.END, margin);

        constraintSet.constrainPercentHeight(viewHolder.image3.getId(), 0.2f);
        constraintSet.connect(viewHolder.image3.getId(), ConstraintSet.TOP, viewHolder.image2.getId(), ConstraintSet.BOTTOM);
        // Drops any bottom anchor image3 carries, such as the final page's chain to image4, so
        // that image3 hangs right under image2 instead of centring in the gap.
        constraintSet.clear(viewHolder.image3.getId(), ConstraintSet.BOTTOM);
        constraintSet.setMargin(viewHolder.image3.getId(), ConstraintSet.START, margin);
        constraintSet.setMargin(viewHolder.image3.getId(), ConstraintSet.END, margin);

        constraintSet.constrainPercentHeight(viewHolder.image4.getId(), 0.25f);
        constraintSet.connect(viewHolder.image4.getId(), ConstraintSet.BOTTOM, viewHolder.layout.getId(), ConstraintSet.BOTTOM);

        constraintSet.applyTo(viewHolder.layout);
    }

    /**
     * Page 2: image2 at the top, image4 a short strip at the bottom, and image3 resting on top of
     * image4.
     */
    private void applyCascadeLayout(SlideViewHolder viewHolder, ConstraintSet constraintSet) {
        Glide.with(viewHolder.itemView).load(R.drawable.welcome_slide2_top).skipMemoryCache(true).into(viewHolder.image2);
        Glide.with(viewHolder.itemView).load(R.drawable.welcome_slide2_middle).skipMemoryCache(true).into(viewHolder.image3);
        Glide.with(viewHolder.itemView).load(R.drawable.welcome_slide2_bottom).skipMemoryCache(true).into(viewHolder.image4);

        viewHolder.nextButton.setVisibility(View.GONE);
        viewHolder.skipText.setVisibility(View.VISIBLE);

        constraintSet.clone(viewHolder.layout);
        int margin = 80;
        constraintSet.constrainPercentHeight(viewHolder.image2.getId(), 0.2f);
        constraintSet.connect(viewHolder.image2.getId(), ConstraintSet.TOP, viewHolder.layout.getId(), ConstraintSet.TOP);
        constraintSet.setMargin(viewHolder.image2.getId(), ConstraintSet.START, margin);
        constraintSet.setMargin(viewHolder.image2.getId(), ConstraintSet.END, margin);

        constraintSet.constrainPercentHeight(viewHolder.image3.getId(), 0.3f);

        // Clearing the top anchor leaves image3 hanging from image4's top, so it stacks upward
        // from the bottom. In a 2000px layout image4 takes the bottom 200px, image3 the 600px
        // above it, and image2 400px at the top.
        constraintSet.clear(viewHolder.image3.getId(), ConstraintSet.TOP);
        constraintSet.connect(viewHolder.image3.getId(), ConstraintSet.BOTTOM, viewHolder.image4.getId(), ConstraintSet.TOP);
        constraintSet.setMargin(viewHolder.image3.getId(), ConstraintSet.START, margin);
        constraintSet.setMargin(viewHolder.image3.getId(), ConstraintSet.END, margin);

        constraintSet.constrainPercentHeight(viewHolder.image4.getId(), 0.1f);
        constraintSet.connect(viewHolder.image4.getId(), ConstraintSet.BOTTOM, viewHolder.layout.getId(), ConstraintSet.BOTTOM);
        constraintSet.setMargin(viewHolder.image4.getId(), ConstraintSet.START, margin);
        constraintSet.setMargin(viewHolder.image4.getId(), ConstraintSet.END, margin);

        constraintSet.applyTo(viewHolder.layout);

    }

    /**
     * Page 1: image3 gets no image and is hidden, so only the top and bottom images show, each at
     * 30% of the height.
     */
    private void applyHiddenImageLayout(SlideViewHolder viewHolder, ConstraintSet constraintSet) {
        Glide.with(viewHolder.itemView).load(R.drawable.welcome_slide1_top).skipMemoryCache(true).into(viewHolder.image2);
        Glide.with(viewHolder.itemView).load(R.drawable.welcome_slide1_bottom).skipMemoryCache(true).into(viewHolder.image4);

        viewHolder.nextButton.setVisibility(View.GONE);
        viewHolder.skipText.setVisibility(View.VISIBLE);
        // INVISIBLE, unlike GONE, keeps image3's slot in the layout while hiding whatever it last
        // displayed.
        viewHolder.image3.setVisibility(View.INVISIBLE);

        constraintSet.clone(viewHolder.layout);
        int margin = 80;
        constraintSet.constrainPercentHeight(viewHolder.image2.getId(), 0.3f);
        constraintSet.connect(viewHolder.image2.getId(), ConstraintSet.TOP, viewHolder.layout.getId(), ConstraintSet.TOP);
        constraintSet.setMargin(viewHolder.image2.getId(), ConstraintSet.START, margin);
        constraintSet.setMargin(viewHolder.image2.getId(), ConstraintSet.END, margin);

        constraintSet.constrainPercentHeight(viewHolder.image4.getId(), 0.3f);
        constraintSet.connect(viewHolder.image4.getId(), ConstraintSet.BOTTOM, viewHolder.layout.getId(), ConstraintSet.BOTTOM);

        constraintSet.applyTo(viewHolder.layout);
    }

    /**
     * Page 0 shows only welcomeImage. It needs no ConstraintSet because the three stacked images
     * are hidden, and it undoes the INVISIBLE that onBindViewHolder set on welcomeImage.
     */
    private void applyFirstSlide(SlideViewHolder viewHolder) {
        Glide.with(viewHolder.itemView).load(R.drawable.welcome_logo).skipMemoryCache(true).into(viewHolder.welcomeImage);
        viewHolder.nextButton.setVisibility(View.GONE);
        viewHolder.skipText.setVisibility(View.VISIBLE);

        viewHolder.welcomeImage.setVisibility(View.VISIBLE);
        viewHolder.image2.setVisibility(View.INVISIBLE);
        viewHolder.image3.setVisibility(View.INVISIBLE);
        viewHolder.image4.setVisibility(View.INVISIBLE);
    }

    /**
     * Page 4: two images like page 1, but the top one takes 15% and the bottom one 40%, so the
     * lower image dominates.
     */
    private void applyTwoImageLayout(SlideViewHolder viewHolder, ConstraintSet constraintSet) {
        Glide.with(viewHolder.itemView).load(R.drawable.welcome_slide4_top).skipMemoryCache(true).into(viewHolder.image2);
        Glide.with(viewHolder.itemView).load(R.drawable.welcome_slide4_bottom).skipMemoryCache(true).into(viewHolder.image4);

        viewHolder.nextButton.setVisibility(View.GONE);
        viewHolder.skipText.setVisibility(View.VISIBLE);
        viewHolder.image3.setVisibility(View.INVISIBLE);

        constraintSet.clone(viewHolder.layout);
        int margin = 80;
        constraintSet.constrainPercentHeight(viewHolder.image2.getId(), 0.15f);
        constraintSet.connect(viewHolder.image2.getId(), ConstraintSet.TOP, viewHolder.layout.getId(), ConstraintSet.TOP);
        constraintSet.setMargin(viewHolder.image2.getId(), ConstraintSet.START, margin);
        constraintSet.setMargin(viewHolder.image2.getId(), ConstraintSet.END, margin);

        constraintSet.constrainPercentHeight(viewHolder.image4.getId(), 0.4f);
        constraintSet.connect(viewHolder.image4.getId(), ConstraintSet.BOTTOM, viewHolder.layout.getId(), ConstraintSet.BOTTOM);

        constraintSet.applyTo(viewHolder.layout);
    }

    /**
     * Looks up every child view once per inflated page so that each bind reuses the references.
     * layout's id is the parent id that the ConstraintSet connect calls anchor to.
     */
    class SlideViewHolder extends
            SliderViewAdapter.ViewHolder {
        ConstraintLayout layout;
        ImageView welcomeImage;
        ImageView image2;
        ImageView image3;
        ImageView image4;
        ImageButton nextButton;
        TextView skipText;
        /**
         * Passed to Glide.with, which ties each image load to this view.
         */
        View itemView;

        public SlideViewHolder(View itemView) {
            super(itemView);
            layout = itemView.findViewById(R.id.main_constraint_layout);
            welcomeImage = itemView.findViewById(R.id.welcome_image);
            image2 = itemView.findViewById(R.id.image2);
            image3 = itemView.findViewById(R.id.image3);
            image4 = itemView.findViewById(R.id.image4);
            nextButton = itemView.findViewById(R.id.next);
            skipText = itemView.findViewById(R.id.slide_skip);

            this.itemView = itemView;
        }
    }
}
