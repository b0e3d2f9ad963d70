/*
 * Runs a profile page where the user edits first name, last name and email and picks a photo from
 * the camera or the document picker. On start it fills the fields from AppPreferences and loads
 * any saved image with Picasso, and edits tint the save button and toggle the verification notice.
 * Pressing save validates the input, then either calls ApiClient.updateProfile, whose callback
 * stores the fields and image, or skips the server when only the photo changed. A picked photo
 * arrives in onActivityResult, where Glide decodes a small bitmap into imageBitmap, and
 * saveProfileImage later writes that bitmap to a cache file. Each finished save ends in
 * sendResponseToParentActivity, which reports to the listener chosen in onAttach.
 */
package com.sb.app.application.appwizard;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.brotecs.phoring.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.sb.app.application.ApiClient;
import com.sb.app.application.AppPreferences;
import com.sb.app.application.AppSettings;
import com.sb.app.application.CountryRate;
import com.sb.app.application.FragmentInteractionListener;
import com.sb.app.application.ActivityInteractionListener;
import com.sb.app.application.util.AlertDialogFragment;
import com.sb.app.application.util.ImagePickerDialog;
import com.sb.sdk.util.PermissionChecker;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Objects;
import java.util.regex.Matcher;

import pl.droidsonroids.gif.GifImageView;

/**
 * Of the four interfaces, only ImagePickerDialog.ImageListener does work here, through
 * onFinishImageDialog; the activity, rate and alert-dialog callbacks have empty bodies.
 */
public class ProfileFragment extends Fragment implements ActivityInteractionListener, ApiClient.AllRateCallback, AlertDialogFragment.DialogResultListener, ImagePickerDialog.ImageListener {
    /**
     * onActivityResult compares the returned request code with these two values to choose between
     * the camera branch and the gallery branch.
     */
    private static final int CAMERA_REQUEST_CODE = 321;
    private static final int GALLERY_REQUEST_CODE = 123;
    private ImageView profile_image;
    private EditText profile_first_name, profile_last_name, profile_email;
    private Button profile_save;
    private Context context;
    private View rootView;
    private GifImageView progressBar;
    /**
     * Content URI of the picked image: a FileProvider URI for the camera file temp_pic.jpg, or the
     * URI returned by the document picker. saveProfileImage treats null or an empty string as "no
     * new photo".
     */
    private Uri imageUri;
    private LinearLayout not_verified_container, verified_container,
            verificationTextAlert;

    private String account_first_name, account_last_name, account_email, account_number;
    /**
     * Set in onAttach, from the parent fragment first and otherwise from the host context;
     * sendResponseToParentActivity calls it without a null check.
     */
    private FragmentInteractionListener onActivityFromFragmentInteractionListener;
    /**
     * Filled asynchronously by Glide's onResourceReady after a pick. It holds the small decoded
     * bitmap, not the full image, and getImageUri compresses it to disk.
     */
    private Bitmap imageBitmap;
    /**
     * Set on any RESULT_OK in onActivityResult and cleared when a save uses it, so a change to the
     * photo alone can be saved without a server call.
     */
    private boolean profileImageChanged = false;

    // Event Listener
    View.OnClickListener profileImageClickEvent = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // When permission is missing, checkStoragePermission starts the system request and
            // returns false, so the picker dialog opens only on a tap made while permission is
            // already held.
            if (checkStoragePermission()) {
                showChangePhotoDialog();
            }
        }
    };

    View.OnClickListener profileSaveClickEvent = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // With no connection nothing is validated; the spinner is hidden and the connectivity
            // dialog is shown instead.
            if (com.sb.app.application.util.AppUtils.isNetworkConnected(context)) {
                com.sb.sdk.util.AppUtils.logInfo("Dana", "Save Clicked");

                account_first_name = profile_first_name.getText().toString().trim();
                account_last_name = profile_last_name.getText().toString().trim();
                account_email = profile_email.getText().toString().trim();
                // The phone number comes from preferences, not from a field, and goes with every
                // update request.
                account_number = AppPreferences.getPhoneNumber();

                // The checks run in order and stop at the first failure: blank names, then empty
                // email, then the platform email pattern. Example: first "Ann", last "" and email
                // "x" shows provide_full_name only.
                if (isBlank(account_first_name) || isBlank(account_last_name)) {
                    Toast.makeText(context, getString(R.string.provide_full_name), Toast.LENGTH_SHORT).show();
                } else if (account_email.isEmpty()) {
                    Toast.makeText(context, getString(R.string.email_validation_msg), Toast.LENGTH_SHORT).show();
                } else if (!validateEmail(account_email)) {
                    Toast.makeText(context, getString(R.string.email_validation), Toast.LENGTH_SHORT).show();
                } else {
                    if (account_first_name.equals(AppPreferences.getAccountFirstName()) && account_last_name.equals(AppPreferences.getAccountLastName()) && account_email.equals(AppPreferences.getAccountEmail())) {
                        if (profileImageChanged) {
                            // Photo-only change: the image is written locally and the page
                            // finishes without contacting the server.
                            saveProfileImage();
                            profileImageChanged = false;
                            sendResponseToParentActivity();
                        } else {
                            // With unchanged text, the update is sent again only while the stored
                            // email is not verified; a verified account simply finishes.
                            if (com.sb.sdk.util.AppUtils.isTruthy(AppPreferences.getEmailVerified())) {
                                sendResponseToParentActivity();
                            } else {
                                requestProfileApi(account_first_name, account_last_name, account_email, account_number);
                            }
                        }


                    } else {
                        // The flag is cleared before the request. The success callback still saves
                        // the image, because saveProfileImage checks imageUri and not this flag.
                        profileImageChanged = false;
                        requestProfileApi(account_first_name, account_last_name, account_email, account_number);
                        if (!account_email.equals(AppPreferences.getAccountEmail())) {
                            com.sb.sdk.util.AppUtils.logInfo("Dana", "onClick: Api Calling");
                        }

                    }

                }
            } else {
                progressBar.setVisibility(View.GONE);
                showConnectivityDialog();
            }

        }
    };

    /**
     * Callback for ApiClient.updateProfile. The literal message "error_response" is handled as a
     * connection failure and shows the dialog, while isSuccess false shows a toast instead. It
     * uses views and getResources, so it needs the fragment to still be attached when it fires.
     */
    private ApiClient.ProfileCallback profileUpdateListener = new ApiClient.ProfileCallback() {
        @Override
        public void onProfileUpdated(boolean isSuccess, String message) {
            progressBar.setVisibility(View.GONE);

            if (message.equalsIgnoreCase("error_response")) {
                profile_save.setBackgroundColor(getResources().getColor(R.color.dark_blue));
                showConnectivityDialog();
            } else {
                com.sb.sdk.util.AppUtils.logInfo("Dana", "onProfileUpdated: " + isSuccess);

                if (isSuccess) {
                    // Preferences take the field text as it is when the callback fires, trimmed
                    // the same way as on click.
                    AppPreferences.setAccountFirstName(profile_first_name.getText().toString().trim());
                    AppPreferences.setAccountLastName(profile_last_name.getText().toString().trim());
                    AppPreferences.setAccountEmail(profile_email.getText().toString().trim());

                    // Runs on each success, whether or not the photo changed; saveProfileImage
                    // returns without writing when imageUri is null.
                    saveProfileImage();
                    sendResponseToParentActivity();
                } else {
                    Toast.makeText(context, getString(R.string.account_information_not_saved), Toast.LENGTH_SHORT).show();
                    profile_save.setBackgroundColor(getResources().getColor(R.color.dark_blue));
                }
            }
        }

    };


    /*
     * Private Method
     * */
    private void checkSharedPreferences() {
        // Fills the form from stored values. An empty stored string leaves that field as it was
        // inflated.
        String fnames = AppPreferences.getAccountFirstName();
        String lnames = AppPreferences.getAccountLastName();
        String emails = AppPreferences.getAccountEmail();
        String localImageUri = AppPreferences.getAccountImage();


        if (!fnames.isEmpty()) {
            profile_first_name.setText(fnames);
        }
        if (!lnames.isEmpty()) {
            profile_last_name.setText(lnames);
        }
        // setText fires the email watcher, which hides the alert because the text equals the
        // stored email. The branch below runs afterwards and sets the final visibility from the
        // verified flag, so with no stored email the layout defaults remain.
        if (!emails.isEmpty()) {
            profile_email.setText(emails);

            if (com.sb.sdk.util.AppUtils.isTruthy(AppPreferences.getEmailVerified())) {
                verified_container.setVisibility(View.VISIBLE);
                not_verified_container.setVisibility(View.GONE);
                verificationTextAlert.setVisibility(View.GONE);
            } else {
                verified_container.setVisibility(View.GONE);
                not_verified_container.setVisibility(View.VISIBLE);
                verificationTextAlert.setVisibility(View.VISIBLE);
            }

        }


        // The saved image is shown only while storage permission is held; otherwise the layout's
        // own image stays. NO_CACHE keeps Picasso from serving a stale copy from memory, because
        // getImageUri overwrites profile_image.jpg under the same URI.
        boolean hasStoragePermission = PermissionChecker.hasStoragePermissions(context);
        if (localImageUri != null && hasStoragePermission) {
            com.sb.sdk.util.AppUtils.logInfo("Dana", "checkSharedPreferences: " + Uri.parse(localImageUri));

            RequestCreator mRequest = Picasso.get()
                    .load(Uri.parse(localImageUri));
            mRequest.placeholder(context.getResources().getDrawable(R.drawable.ic_ph_avatar_icon_01, null));
            mRequest.fit();
            mRequest.centerCrop();
            mRequest.memoryPolicy(com.squareup.picasso.MemoryPolicy.NO_CACHE, new com.squareup.picasso.MemoryPolicy[0]);
            mRequest.into(profile_image);

        }

    }

    /**
     * Returns true at once below API 23 or when WRITE_EXTERNAL_STORAGE is granted. Otherwise it
     * starts an asynchronous permission request with request code 1 and returns false, so the
     * caller must not go on with that tap.
     */
    private boolean checkStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Objects.requireNonNull(getActivity()).checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                com.sb.sdk.util.AppUtils.logInfo("Dana", "Permission is granted");
                return true;

            } else {
                com.sb.sdk.util.AppUtils.logInfo("Dana", "Permission is revoked");
                ActivityCompat.requestPermissions(Objects.requireNonNull(getActivity()), new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                return false;
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            com.sb.sdk.util.AppUtils.logInfo("Dana", "Permission is granted");
            return true;
        }
    }

    /**
     * Must run after rootView is inflated and before checkSharedPreferences, which writes into
     * these views. The text watchers are attached here, so that method's setText calls also
     * trigger them.
     */
    private void initWidgets() {
        progressBar = rootView.findViewById(R.id.profile_progress_bar);
        profile_save = rootView.findViewById(R.id.save_button);
        profile_image = rootView.findViewById(R.id.profile_image);
        profile_first_name = rootView.findViewById(R.id.first_name);
        profile_last_name = rootView.findViewById(R.id.last_name);
        profile_email = rootView.findViewById(R.id.profile_email);
        not_verified_container = rootView.findViewById(R.id.not_verified_container);
        verified_container = rootView.findViewById(R.id.verified_container);
        profile_image.setOnClickListener(profileImageClickEvent);
        profile_save.setOnClickListener(profileSaveClickEvent);
        verificationTextAlert = rootView.findViewById(R.id.verification_text_alert_container);
        textWatcher();


    }


    /**
     * Creates the fragment with an empty arguments bundle.
     */
    public static ProfileFragment newInstance() {
        ProfileFragment fragment = new ProfileFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The camera app writes the full image to temp_pic.jpg in the external cache through a
     * FileProvider URI with the authority "<package>.provider". imageUri is set before launch
     * because onActivityResult reads it for the camera branch.
     */
    private void pickFromCamera() {
        File imagesFolder = new File(context.getExternalCacheDir(), "temp_pic.jpg");

        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        imageUri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", imagesFolder);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        startActivityForResult(cameraIntent, CAMERA_REQUEST_CODE);
    }

    private void pickFromGallery() {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.setType("image/*");
        String[] mimetypes = {"image/jpeg", "image/png"};
        intent.putExtra(Intent.EXTRA_MIME_TYPES, mimetypes);
        intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivityForResult(intent, GALLERY_REQUEST_CODE);
    }

    /**
     * Shows the spinner and starts the update. The spinner is hidden by profileUpdateListener, or
     * here when updateProfile throws MalformedURLException.
     */
    private void requestProfileApi(String at_account_first_name, String at_account_last_name, String at_account_email, String account_number) {
        progressBar.setVisibility(View.VISIBLE);
        com.sb.sdk.util.AppUtils.logInfo("Dana", "requestApiCall: Started");


        try {
            ApiClient.updateProfile(at_account_first_name, at_account_last_name, at_account_email, account_number, profileUpdateListener);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            progressBar.setVisibility(View.GONE);
            profile_save.setBackgroundColor(getResources().getColor(R.color.dark_blue));

        }
    }

    private boolean validateEmail(String email) {
        Matcher matcher = Patterns.EMAIL_ADDRESS.matcher(email);
        return matcher.matches();
    }

    /**
     * Callers already pass trimmed text, so this works as an emptiness check; whitespace-only
     * input such as "   " counts as blank.
     */
    private boolean isBlank(String name) {
        if (name.trim().isEmpty()) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * imageUri serves as the marker that a photo was picked. With one set, getImageUri writes the
     * decoded bitmap to the cache, and that file's URI, not the picker's, becomes the stored
     * account image. Any exception, including a bitmap that Glide has not yet delivered, is logged
     * and leaves the stored image unchanged.
     */
    private void saveProfileImage() {

        if (imageUri == null || imageUri.toString().isEmpty()) {

        } else {
            getActivity().getContentResolver().notifyChange(imageUri, null);
            ContentResolver cr = getActivity().getContentResolver();
            String address = null;
            try {
                address = getImageUri(imageBitmap);
            } catch (Exception e) {
                com.sb.sdk.util.AppUtils.logInfo("Dana", e.toString());
            }

            if (address != null && !address.isEmpty()) {
                AppPreferences.setAccountImage(address);
            }
        }

    }

    /**
     * Reports that the page is finished to the listener chosen in onAttach, under the key
     * app_wizard_fragment.
     */
    private void sendResponseToParentActivity() {
        Bundle bundle = new Bundle();
        bundle.putInt("app_wizard_fragment", 6);
        onActivityFromFragmentInteractionListener.onFragmentInteraction(bundle);
    }

    /**
     * Opens the picker dialog with this fragment as its listener, so the user's choice comes back
     * through onFinishImageDialog.
     */
    private void showChangePhotoDialog() {
        com.sb.sdk.util.AppUtils.logInfo("Dana", "showCheckNumberDialog: Start");
        ImagePickerDialog imagePickerDialog = new ImagePickerDialog();
        imagePickerDialog.setListener(this);
        Bundle bundle = new Bundle();
        bundle.putString("args_title", getString(R.string.change_photo));
        bundle.putInt("args_type", 7);
        imagePickerDialog.setArguments(bundle);

        imagePickerDialog.show(getActivity().getSupportFragmentManager(), null);

    }

    /**
     * Its result goes to onFinishDialog, which is empty, so closing it only dismisses it and the
     * user must press save again.
     */
    private void showConnectivityDialog() {
        AlertDialogFragment alertDialogFragment = new AlertDialogFragment();
        alertDialogFragment.setResultListener(this);
        Bundle bundle = new Bundle();
        bundle.putString("args_title", getString(R.string.Conncetivity_title));
        bundle.putString("args_message", getString(R.string.Conncetivity_message));
        bundle.putInt("args_type", 1);

        alertDialogFragment.setArguments(bundle);

        alertDialogFragment.show(getActivity().getSupportFragmentManager(), "connectivityDialog");
    }

    /**
     * Any change in any field tints the save button dark_blue.
     */
    private void textWatcher() {

        profile_first_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                profile_save.setBackgroundColor(getResources().getColor(R.color.dark_blue));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        profile_last_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                profile_save.setBackgroundColor(getResources().getColor(R.color.dark_blue));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        profile_email.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                profile_save.setBackgroundColor(getResources().getColor(R.color.dark_blue));

                // The notice is hidden whenever the text equals the stored email, whatever the
                // verified flag, and any other text shows it. Typing the stored address back in
                // therefore hides it again.
                if (s.toString().equals(AppPreferences.getAccountEmail())) {
                    verificationTextAlert.setVisibility(View.GONE);
                } else {
                    verificationTextAlert.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Compresses the bitmap as JPEG at quality 90 into profile_image.jpg in the external cache,
     * replacing the previous file, and returns that file's FileProvider URI as a string. An
     * IOException is printed and the URI is still returned.
     */
    public String getImageUri(Bitmap inImage) {
        File imagesFolder = new File(context.getExternalCacheDir(), "profile_image.jpg");
        try {

            FileOutputStream out = new FileOutputStream(imagesFolder);

            inImage.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            out.close();

        } catch (IOException e) {
            e.printStackTrace();
        }


        Uri outPutValue = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", imagesFolder);
        // The camera's full-size temp_pic.jpg is deleted once the compressed copy exists.
        File fdelete = new File(context.getExternalCacheDir(), "temp_pic.jpg");
        if (fdelete.exists()) {
            fdelete.delete();
        }
        return outPutValue.toString();
    }
    /*
     * LifeCycle Section
     * */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Records in preferences that the profile page was opened, as soon as the fragment is
        // created and before any view exists.
        AppPreferences.setProfileOpened(true);
        // The camera writes to imageUri, and this page may be made again while it runs.
        if (savedInstanceState != null) {
            imageUri = savedInstanceState.getParcelable("image_uri");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores null as well when nothing has been picked; onCreate then restores null, and
        // saveProfileImage sees no photo.
        outState.putParcelable("image_uri", imageUri);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.profile_fragment, container, false);

        // Clears the pause flag and removes FLAG_NOT_TOUCHABLE from the host window, so the new
        // page accepts touches.
        AppSettings.isPaused = false;
        Objects.requireNonNull(getActivity()).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        initWidgets();
        checkSharedPreferences();
        AppPreferences.setProfileViewCreated(true);
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        // The parent fragment is checked before the host. If neither implements
        // FragmentInteractionListener, attaching fails with a ClassCastException.
        if (context == null) {
            context = getContext();
        }
        super.onAttach(context);

        this.context = context;
        Fragment parentFragment = this.getParentFragment();
        if (parentFragment != null && parentFragment instanceof FragmentInteractionListener) {
            onActivityFromFragmentInteractionListener = (FragmentInteractionListener) parentFragment;
        } else if (context instanceof FragmentInteractionListener) {
            onActivityFromFragmentInteractionListener = (FragmentInteractionListener) context;
        } else {
            throw new ClassCastException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onActivityInteraction(Bundle bundle) {

    }

    @Override
    public void onAllRateReceived(boolean isSuccess, String message, ArrayList<CountryRate> rateList) {

    }

    @Override
    public void onFinishDialog(Bundle bundle) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than OK, such as a cancelled camera or picker, returns before any state
        // is touched, so the earlier photo and flags stay as they were.
        if (resultCode == Activity.RESULT_OK) {
            // Save is enabled and tinted before the branch, so a pick counts as a change even if
            // the Glide load later fails.
            profile_save.setEnabled(true);
            profileImageChanged = true;
            profile_save.setBackgroundColor(getResources().getColor(R.color.dark_blue));
        } else {
            return;
        }


        if (requestCode == GALLERY_REQUEST_CODE) {

            //Glide Method for picked from gallery
            Uri selectedImage = data.getData();
            // imageUri takes the document URI, so saveProfileImage sees that a photo was picked;
            // the file it writes is still built from the decoded bitmap.
            imageUri = data.getData();
            com.sb.sdk.util.AppUtils.logInfo("Dana", "selectedImage: " + selectedImage);

            // The picker grants read access only (see pickFromGallery), so only read is kept.
            final int takeFlags = Intent.FLAG_GRANT_READ_URI_PERMISSION;
            context.getContentResolver().takePersistableUriPermission(selectedImage, takeFlags);

            // Glide decodes a 100×100 bitmap and circle-crops it into the view. The listener keeps
            // the transformed bitmap in imageBitmap for saving, and returning false lets Glide
            // still set the view itself.
            Glide.with(this)
                    .asBitmap()
                    .load(selectedImage)
                    .apply(new RequestOptions().override(100, 100))
                    .listener(new RequestListener<Bitmap>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                            imageBitmap = resource;
                            return false;
                        }
                    })
                    .circleCrop()
                    .into(profile_image);

        }
        // For taking image
        else if (requestCode == CAMERA_REQUEST_CODE) {
            // The camera result intent is not read. The URI comes from pickFromCamera, or from
            // onCreate after the page is recreated.
            Uri selectedImage = imageUri;

            // Glide way
            Objects.requireNonNull(getActivity()).getContentResolver().notifyChange(selectedImage, null);
            try {
                // Disk and memory caches are skipped because every capture reuses the same
                // temp_pic.jpg URI, and a cached copy would show the previous photo.
                Glide.with(this)
                        .asBitmap()
                        .load(selectedImage)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true)
                        .apply(new RequestOptions().override(100, 100))
                        .listener(new RequestListener<Bitmap>() {
                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                imageBitmap = resource;
                                return false;
                            }
                        })
                        .circleCrop()
                        .into(profile_image);
            } catch (Exception e) {
                com.sb.sdk.util.AppUtils.logInfo("Dana", e.toString());
            }
        }

    }

    @Override
    public void onFinishImageDialog(Bundle bundle) {
        // A false TAG_RESULT means no choice was made, and nothing happens. If both flags are set,
        // the camera wins. A failure to launch, for example when no app handles the intent, is
        // only printed.
        boolean returnValue = bundle.getBoolean("TAG_RESULT");

        if (returnValue) {
            boolean isCameraSelected = bundle.getBoolean("camera_picker");
            boolean isGallerySelected = bundle.getBoolean("gallery_picker");


            if (isCameraSelected) {
                try {
                    pickFromCamera();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (isGallerySelected) {
                try {
                    pickFromGallery();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(context, "No Image Selected", Toast.LENGTH_SHORT).show();

            }


        }
    }
}
