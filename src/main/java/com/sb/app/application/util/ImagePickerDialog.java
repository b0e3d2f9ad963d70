/*
 * Offers a title-less choice between a camera source and a gallery source and passes the pick to a
 * listener as a Bundle. onCreate copies the title and a response type from the arguments.
 * onCreateView binds the two text views to click handlers. Each handler reports the pick, clears
 * AppSettings.isRefreshing and dismisses. A pick is delivered only if setListener was called
 * first.
 */
package com.sb.app.application.util;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.brotecs.phoring.R;
import com.sb.app.application.AppSettings;
import com.sb.sdk.util.AppUtils;
import com.sb.sdk.util.TaggedLogger;

public class ImagePickerDialog extends DialogFragment {

    TaggedLogger logger = new TaggedLogger("KMR", AlertDialogFragment.class.getSimpleName(), true);
    private TextView titleView, cameraView, galleryView;
    private String title;
    private String responseType;
    private ImageListener listener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(0, R.style.DialogAlert);

        AppUtils.logInfo("Morgan","onCreateView: Dialog started");

        Bundle args = getArguments();
        if (args != null) {
            title = args.getString("args_title").toString();
            args.getInt("args_type");
            responseType = args.getString("response_type");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.dialog_choose_image, container, false);

        //initialize views
        titleView = view.findViewById(R.id.dialog_title);
        titleView.setText(title);

        cameraView = view.findViewById(R.id.camera);
        galleryView = view.findViewById(R.id.gallery);

        cameraView.setOnClickListener(cameraClickListener);
        galleryView.setOnClickListener(galleryClickListener);
        return view;
    }

    public void setListener(ImageListener listener) {
        this.listener = listener;
    }

    public interface ImageListener {
        void onFinishImageDialog(Bundle bundle);
    }

    View.OnClickListener cameraClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Bundle bundle = new Bundle();
            // Both picker flags are written, true for the chosen source and false for the other,
            // so a receiver can test either key. TAG_RESULT is true for both options. The dialog
            // has no cancel button, so which picker flag is true carries the choice.
            bundle.putBoolean("camera_picker", true);
            bundle.putBoolean("gallery_picker", false);
            bundle.putBoolean("TAG_RESULT", true);
            if (listener != null) {
                listener.onFinishImageDialog(bundle);
            }
            // The flag is reset after the listener call, so the listener still sees its previous
            // value.
            AppSettings.isRefreshing = false;
            dismiss();
        }
    };

    View.OnClickListener galleryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Bundle bundle = new Bundle();
            // Mirror of the camera handler with the two flags swapped.
            bundle.putBoolean("gallery_picker", true);
            bundle.putBoolean("camera_picker", false);
            bundle.putBoolean("TAG_RESULT", true);
            if (listener != null) {
                listener.onFinishImageDialog(bundle);
            }
            AppSettings.isRefreshing = false;
            dismiss();
        }
    };

}
