/*
 * Shows and edits the account profile (first name, last name, email and picture) and saves changes
 * to the server and to AppPreferences. onCreate restores the pending camera URI, asks ApiClient
 * for account data and fills the form from stored preferences. allDataCallback may move every
 * stored ProfileDataModel to a new domain and port, and it shows the email-verification state. Any
 * edit enables the save button; saving checks the input and either sends a profile update or, when
 * only the picture changed, stores the picture locally. A picked or captured picture is loaded by
 * Glide into profileBitmap, and saveProfileImage writes it to the external cache and stores its
 * content URI as the account image.
 */
package com.sb.app.application;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.brotecs.phoring.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.sb.app.application.util.AlertDialogFragment;
import com.sb.app.application.util.ImagePickerDialog;
import com.sb.sdk.ServiceRegistry;
import com.sb.sdk.dbmanager.ProfileDataModel;
import com.sb.sdk.util.AppUtils;
import com.sb.sdk.util.PermissionChecker;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.MemoryPolicy;

import app.base.BaseActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.List;

import pl.droidsonroids.gif.GifImageView;

public class ProfileActivity extends BaseActivity
    implements ImagePickerDialog.ImageListener, AlertDialogFragment.DialogResultListener {

  /**
   * True after a successful picker or camera result and until the picture is saved; a text update
   * clears it because profileUpdateCallback saves the picture itself on success.
   */
  private boolean imageChanged = false;

  private Button saveButton;
  private TextView profileNumber;
  private ImageView profileImage;
  private EditText firstNameInput, lastNameInput, emailInput;
  private LinearLayout notVerifiedContainer, verifiedContainer, verificationTextAlertContainer;
  private GifImageView progressBar;

  /**
   * Captured on each save click that gets past the network check, so onFinishDialog can resend the
   * same update later.
   */
  private String firstName, lastName, email, authToken;

  /**
   * Bitmap of about 100x100 set by the Glide listeners in onActivityResult; saveBitmapToCache
   * compresses it. It stays null until a picture has loaded.
   */
  private Bitmap profileBitmap;
  /**
   * Holds either the gallery document URI or the camera output URI. It is kept in the instance
   * state so a camera result can still find its file.
   */
  private Uri imageUri;

  @Override
  public void onBackPressed() {
    super.onBackPressed();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_profile);
    // The camera writes to imageUri, and this activity may be made again while it runs.
    if (savedInstanceState != null) {
      // Reads the key written by onSaveInstanceState; on a fresh start imageUri stays null.
      imageUri = savedInstanceState.getParcelable("image_uri");
    }

    try {
      // The result arrives in allDataCallback. A MalformedURLException is only printed, and the
      // form is still filled from stored values.
      ApiClient.getAllData(
          AppPreferences.getPhoneNumber(),
          AppPreferences.getPurchaseToken(),
          allDataCallback);
    } catch (MalformedURLException e) {
      e.printStackTrace();
    }
    AppUtils.logInfo("Dana", "onCreate: Profile Activity");
    initWidgets();
    // Must follow initWidgets, because it writes into the views found there.
    loadProfile();
  }

  private void initWidgets() {
    profileNumber = findViewById(R.id.profile_number);
    progressBar = findViewById(R.id.profile_progress_bar);
    saveButton = findViewById(R.id.save_button);
    profileImage = findViewById(R.id.profile_image);
    firstNameInput = findViewById(R.id.first_name);
    lastNameInput = findViewById(R.id.last_name);
    emailInput = findViewById(R.id.profile_email);

    notVerifiedContainer = findViewById(R.id.not_verified_container);
    verifiedContainer = findViewById(R.id.verified_container);
    verificationTextAlertContainer = findViewById(R.id.verification_text_alert_container);
    // Shows the raw selected number; loadProfile replaces it with the formatted number when that
    // is not empty.
    profileNumber.setText(AppPreferences.getSelectedDid());

    profileImage.setOnClickListener(imageClickListener);
    saveButton.setOnClickListener(saveClickListener);

    addTextWatchers();

    Toolbar myToolbar = findViewById(R.id.profile_toolbar);
    this.setSupportActionBar(myToolbar);
    if (this.getSupportActionBar() != null) {
      this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      this.getSupportActionBar().setDisplayShowHomeEnabled(true);
    }
  }

  /**
   * The picker opens only if storage permission is already held. Otherwise checkStoragePermission
   * asks for it, this listener does nothing more, and the user has to tap again.
   */
  View.OnClickListener imageClickListener =
      new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          boolean permitted = checkStoragePermission();
          if (permitted) {
            showImagePickerDialog();
          }
        }
      };

  private View.OnClickListener topupClickListener =
          new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              Intent intent = new Intent(ProfileActivity.this, CreditActivity.class);
              startActivity(intent);
            }
          };

  View.OnClickListener saveClickListener =
      new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (com.sb.app.application.util.AppUtils.isNetworkConnected(context)) {
            AppUtils.logInfo("Dana", "Save Clicked");
            firstName = firstNameInput.getText().toString().trim();
            lastName = lastNameInput.getText().toString().trim();
            email = emailInput.getText().toString().trim();
            // The stored phone number is the value passed as the auth token.
            authToken = AppPreferences.getPhoneNumber();
            if (!isBlank(firstName) && !isBlank(lastName)) {
              if (!email.isEmpty()) {
                if (isValidEmail(email)) {
                  if (!firstName.equals(AppPreferences.getAccountFirstName())
                      || !lastName.equals(AppPreferences.getAccountLastName())
                      || !email.equals(AppPreferences.getAccountEmail())) {

                    // Cleared because a successful update saves the picture in
                    // profileUpdateCallback anyway.
                    imageChanged = false;
                    requestProfileUpdate(firstName, lastName, email, authToken);

                    // Compares against the stored email, which profileUpdateCallback overwrites on
                    // success, so the not-verified state shows as soon as the request is sent.
                    if (!email
                        .equals(
                            AppPreferences
                                .getAccountEmail())) { // to give the verification message when
                      // user
                      // changes his/her email address
                      AppUtils.logInfo("Dana", "onClick: Api Calling");
                      verifiedContainer.setVisibility(View.GONE);
                      notVerifiedContainer.setVisibility(View.VISIBLE);
                      verificationTextAlertContainer.setVisibility(View.VISIBLE);
                    }
                  } else {
                    // Reached only when all three texts equal the stored values.
                    if (imageChanged) {
                      saveProfileImage();
                      imageChanged = false;
                      saveButton.setEnabled(false);
                      saveButton.setBackgroundColor(getResources().getColor(R.color.gray_dark));
                      Toast.makeText(context, getString(R.string.profile_image_updated), Toast.LENGTH_SHORT).show();
                    } else {
                      saveButton.setEnabled(false);
                      saveButton.setBackgroundColor(getResources().getColor(R.color.gray_dark));
                      Toast.makeText(
                              context,
                              getString(R.string.Please_change_profile_info),
                              Toast.LENGTH_SHORT)
                              .show();
                    }
                  }
                } else {
                  Toast.makeText(
                          context, getString(R.string.email_validation), Toast.LENGTH_SHORT)
                          .show();
                }
              } else {
                Toast.makeText(
                        context, getString(R.string.email_validation_msg), Toast.LENGTH_SHORT)
                        .show();
              }
            } else {
              Toast.makeText(
                      context, getString(R.string.provide_full_name), Toast.LENGTH_SHORT)
                      .show();
            }
          } else {
            // Hides the spinner in case an earlier request left it showing.
            progressBar.setVisibility(View.GONE);
            showConnectivityDialog();
          }
        }
      };

  /**
   * The response string "error_response" means the server was not reached: the button is
   * re-enabled and the connectivity dialog shown. Otherwise success decides whether the values are
   * stored.
   */
  private ApiClient.ProfileCallback profileUpdateCallback =
      new ApiClient.ProfileCallback() {
        @Override
        public void onProfileUpdated(boolean success, String response) {
          if (response.equalsIgnoreCase("error_response")) {
            progressBar.setVisibility(View.GONE);
            saveButton.setEnabled(true);
            saveButton.setBackgroundColor(getResources().getColor(R.color.dark_blue));
            showConnectivityDialog();
          } else {
            AppUtils.logInfo("Dana", "onProfileUpdated: " + success);
            if (success) {
              // Reads the inputs again at callback time, not the values captured on the click.
              AppPreferences.setAccountFirstName(firstNameInput.getText().toString().trim());
              AppPreferences.setAccountLastName(lastNameInput.getText().toString().trim());
              AppPreferences.setAccountEmail(emailInput.getText().toString().trim());
              // Stores the picture only if imageUri is set; see saveProfileImage.
              saveProfileImage();
              progressBar.setVisibility(View.GONE);
              Toast.makeText(
                      context, getString(R.string.account_information_saved), Toast.LENGTH_SHORT)
                      .show();
            } else {
              progressBar.setVisibility(View.GONE);
              Toast.makeText(
                      context, getString(R.string.account_information_not_saved), Toast.LENGTH_SHORT)
                      .show();
              saveButton.setEnabled(true);
              saveButton.setBackgroundColor(getResources().getColor(R.color.dark_blue));
            }
          }
        }
      };

  /**
   * Of all the values passed in, only domain and port are read. The email-verification view is
   * driven by stored preferences.
   */
  private ApiClient.AllDataCallback allDataCallback =
          new ApiClient.AllDataCallback() {
            @Override
            public void onGetAllData(
                    boolean isSuccess,
                    String errorMessage,
                    String firstName,
                    String lastName,
                    String email,
                    String accountCreationDate,
                    String balance,
                    String did,
                    String dndStatus,
                    String voipStatus,
                    String forwardCallStatus,
                    String mobileUsername,
                    String mobilePassword,
                    String domain,
                    String port,
                    boolean isSubscriptionActive,
                    boolean countryChangeStatus,
                    boolean didCountryChangeStatus,
                    String countryCode,
                    String dialCode) {

              // Runs only when the server domain or port differs from the stored one. Example:
              // stored port "5060" and received "5080" updates every profile to 5080.
              if (!AppPreferences.getDomain().equals(domain)
                      || !AppPreferences.getPort().equals(port)) {
                AppPreferences.setPort(port);
                AppPreferences.setDomain(domain);

                AppBootstrap.getSdkManager();
                ServiceRegistry.getInstance();
                // Every stored profile gets the new address and port, is written back, and then
                // gets a sync message followed by an update message for its id.
                List<ProfileDataModel> profileDataModelList =
                        ServiceRegistry.getDatabaseInitiator()
                                .profileDAOManager
                                .getProfiles();
                for (ProfileDataModel model : profileDataModelList) {
                  model.setServer_port(port);
                  model.setServer_address(domain);

                  AppBootstrap.getSdkManager();
                  ServiceRegistry.getInstance();
                  ServiceRegistry.getDatabaseInitiator()
                          .profileDAOManager
                          .update(model);

                  sendAccountSync(model.getId());
                  sendAccountUpdate(model.getId());
                }
              }
              // With no stored email, both containers keep whatever visibility they already have.
              if (!AppPreferences.getAccountEmail().isEmpty()) {
                // isTruthy reads the stored verified flag, which may be a string.
                if (AppUtils.isTruthy(AppPreferences.getEmailVerified())) {
                  verifiedContainer.setVisibility(View.VISIBLE);
                  notVerifiedContainer.setVisibility(View.GONE);
                  verificationTextAlertContainer.setVisibility(View.GONE);
                } else {
                  verifiedContainer.setVisibility(View.GONE);
                  notVerifiedContainer.setVisibility(View.VISIBLE);
                  verificationTextAlertContainer.setVisibility(View.VISIBLE);
                }
              }
            }
          };

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Only RESULT_OK does anything. The save button and imageChanged are set before the request
    // code is checked.
    switch (resultCode) {
      case Activity.RESULT_OK:
        saveButton.setEnabled(true);
        imageChanged = true;
        saveButton.setBackgroundColor(getResources().getColor(R.color.dark_blue));
        switch (requestCode) {
          // 123 is the request code used by launchGallery.
          case 123:
            Uri selectedImage = data.getData();

            imageUri = data.getData();
            AppUtils.logInfo("Dana", "selectedImage: " + selectedImage);
            // The picker grants read access only (see launchGallery), so only read is kept.
            final int takeFlags = Intent.FLAG_GRANT_READ_URI_PERMISSION;

            // Keeps read access to the chosen document after this activity ends. This needs the
            // persistable grant flag that launchGallery adds.
            context.getContentResolver().takePersistableUriPermission(selectedImage, takeFlags);

            // Resizes to 100x100. The listener keeps the loaded bitmap in profileBitmap and
            // circleCrop shapes the displayed image.
            RequestBuilder<Bitmap> requestBuilder = Glide.with(this).asBitmap();
            requestBuilder.load(selectedImage);
            RequestBuilder<Bitmap> requestBuilderForBitmap =
                requestBuilder.apply(
                    new RequestOptions()
                        .override(100, 100));
            requestBuilderForBitmap.listener(
                new RequestListener<Bitmap>() {
                  @Override
                  public boolean onLoadFailed(
                      GlideException e,
                      Object model,
                      Target<Bitmap> target,
                      boolean isFirstResource) {

                    // Returning false lets Glide go on with its own failure handling for the
                    // target.
                    return false;
                  }

                  @Override
                  public boolean onResourceReady(
                      Bitmap resource,
                      Object model,
                      Target<Bitmap> target,
                      DataSource dataSource,
                      boolean isFirstResource) {
                    profileBitmap = resource;
                    // Returning false lets Glide still put the bitmap into profileImage.
                    return false;
                  }
                });
            RequestBuilder<Bitmap> requestBuilderForImage =
                ((RequestBuilder<Bitmap>) requestBuilderForBitmap.circleCrop());
            requestBuilderForImage.into(profileImage);

            break;
          // 321 is the request code used by launchCamera. imageUri was set there or restored from
          // the saved state.
          case 321:
            Uri photoUri = imageUri;
            getContentResolver().notifyChange(photoUri, null);
            try {
              requestBuilder = Glide.with(this).asBitmap();
              requestBuilder.load(photoUri);
              // Both caches are skipped because the camera always writes the same temp_pic.jpg, so
              // a cached copy would show an older photo.
              requestBuilderForBitmap =
                  ((RequestBuilder<Bitmap>)
                      requestBuilder.diskCacheStrategy(DiskCacheStrategy.NONE)
                          .skipMemoryCache(true)
                          .apply(
                              new RequestOptions()
                                  .override(100, 100)));
              requestBuilderForBitmap.listener(
                  new RequestListener<Bitmap>() {
                    @Override
                    public boolean onLoadFailed(
                        GlideException e,
                        Object model,
                        Target<Bitmap> target,
                        boolean isFirstResource) {
                      return false;
                    }

                    @Override
                    public boolean onResourceReady(
                        Bitmap resource,
                        Object model,
                        Target<Bitmap> target,
                        DataSource dataSource,
                        boolean isFirstResource) {
                      profileBitmap = resource;
                      return false;
                    }
                  });
              requestBuilderForImage = ((RequestBuilder<Bitmap>) requestBuilderForBitmap.circleCrop());

              requestBuilderForImage.into(profileImage);
            } catch (Exception e) {
              AppUtils.logInfo("Dana", e.toString());
            }
            break;
        }
        break;
      case Activity.RESULT_CANCELED:
        break;
      default:
        break;
    }
  }

  @Override
  public void onFinishDialog(Bundle result) {
    // Only a positive result counts. The update is resent with the values captured on the last
    // save click, and only for the dialog whose tag matches that string.
    if (result.getBoolean("TAG_RESULT", false)) {
      if (result
          .getString("TAG_DIALOG_TAG")
          .equals(getString(R.string.email_verification_send_status))) {
        requestProfileUpdate(firstName, lastName, email, authToken);
      }
    }
  }

  @Override
  public void onFinishImageDialog(Bundle result) {
    if (result.getBoolean("TAG_RESULT", false)) {
      // Camera is checked before gallery. If neither flag is set, the user is told that no image
      // was chosen.
      if (result.getBoolean("camera_picker") == true) {
        try {launchCamera();} catch (Exception e1) {e1.printStackTrace();}
      } else if (result.getBoolean("gallery_picker") == true) {
        try {launchGallery();} catch (Exception e) {e.printStackTrace();}
      } else Toast.makeText(context, "No Image Selected", Toast.LENGTH_SHORT).show();
    }
  }

  @Override
  public boolean onSupportNavigateUp() {
    onBackPressed();
    return true;
  }

  /** Fills the form with the stored account information */
  private void loadProfile() {
    // Empty stored values leave the matching field as it is.
    String firstName = AppPreferences.getAccountFirstName();
    String lastName = AppPreferences.getAccountLastName();
    String email = AppPreferences.getAccountEmail();
    String url = AppPreferences.getAccountImage();
    String did =
        AppUtils.formatPhoneNumber(AppPreferences.getSelectedDid(), getApplicationContext());
    if (!did.isEmpty()) {
      profileNumber.setText(did);
    }
    if (!firstName.isEmpty()) {
      firstNameInput.setText(firstName);
    }
    if (!lastName.isEmpty()) {
      lastNameInput.setText(lastName);
    }
    if (!email.isEmpty()) {
      emailInput.setText(email);
    }
    boolean isPermitted = PermissionChecker.hasStoragePermissions(context);
    // The picture loads only when a stored URI exists and storage permission is held. NO_CACHE is
    // used because profile_image.jpg is rewritten under the same name on each save.
    if (url != null && isPermitted) {
      AppUtils.logInfo("Dana", "checkSharedPreferences: " + Uri.parse(url));
      int resourceId = R.drawable.ic_ph_avatar_icon_01;
      Drawable draw = context.getResources().getDrawable(resourceId, null);
      RequestCreator creator = Picasso.get().load(Uri.parse(url));
      creator.placeholder(draw);
      creator.fit();
      creator.centerCrop();
      creator.memoryPolicy(MemoryPolicy.NO_CACHE);
      creator.into(profileImage);
    }
  }

  private boolean checkStoragePermission() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      // 0 is PackageManager.PERMISSION_GRANTED. On a denial the permission is requested with
      // request code 1 and false is returned right away.
      if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
          == 0) {
        AppUtils.logInfo("Dana", "Permission is granted");
        return true;
      } else {

        AppUtils.logInfo("Dana", "Permission is revoked");
        ActivityCompat.requestPermissions(
            this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        return false;
      }
    } else { // permission is automatically granted on sdk<23 upon installation
      AppUtils.logInfo("Dana", "Permission is granted");
      return true;
    }
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Pairs with the "image_uri" read in onCreate.
    outState.putParcelable("image_uri", imageUri);
  }

  //  This launches camera application
  private void launchCamera() {
    Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
    // Always the same file in the external cache, so each capture overwrites the one before.
    // saveBitmapToCache deletes it after saving.
    File photo = new File(context.getExternalCacheDir(), "temp_pic.jpg");
    // The authority is the package name plus ".provider", which must match the FileProvider in the
    // manifest. imageUri is set before the camera starts so the 321 case can read it.
    imageUri =
        FileProvider.getUriForFile(
            context, context.getApplicationContext().getPackageName() + ".provider", photo);
    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
    startActivityForResult(cameraIntent, 321);
  }

  //  This launches gallery application
  private void launchGallery() {
    Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);

    // Filter to show only images, using the image MIME data type.
    intent.setType("image/*");
    // setType accepts any image, and EXTRA_MIME_TYPES narrows the choice to JPEG and PNG.
    intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/jpeg", "image/png"});
    // Needed so onActivityResult can call takePersistableUriPermission on the result.
    intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);


    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

    startActivityForResult(intent, 123);
  }

  private void saveProfileImage() {
    // Does nothing if no picture was picked or captured in this activity or its restored state.
    if (imageUri != null && !imageUri.toString().isEmpty()) {
      // Notify observers of the image URI, then cache the bitmap and store its URI
      getContentResolver().notifyChange(imageUri, null);
      ContentResolver cr = getContentResolver();
      String path = null;
      try {
        // If profileBitmap is still null, compress throws. The exception is logged here, path
        // stays null, and the stored image is left unchanged.
        path = saveBitmapToCache(profileBitmap);
      } catch (Exception e) {
        AppUtils.logInfo("Dana", e.toString());
      }
      if (path != null && !path.isEmpty()) {
        AppPreferences.setAccountImage(path);
      }
    }
  }

  private void showImagePickerDialog() {
    AppUtils.logInfo("Dana", "showCheckNumberDialog: Start");
    // This activity is the listener, so the choice comes back through onFinishImageDialog.
    ImagePickerDialog dlgFragment = new ImagePickerDialog();
    dlgFragment.setListener(this);
    Bundle args = new Bundle();
    args.putString("args_title", getString(R.string.change_photo));
    args.putInt("args_type", 7);
    dlgFragment.setArguments(args);
    dlgFragment.show(getSupportFragmentManager(), null);
  }

  private void showConnectivityDialog() {
    AlertDialogFragment alertDialogFragment = new AlertDialogFragment();
    // load the params to the bundle
    Bundle bundleParams = new Bundle();
    bundleParams.putString("args_title", getString(R.string.Conncetivity_title));
    bundleParams.putString(
        "args_message", getString(R.string.Conncetivity_message));
    bundleParams.putInt(
        "args_type", 1);
    // The dialog result comes back through onFinishDialog.
    alertDialogFragment.setResultListener(this);

    // pass the bundle params to the dialog fragment as arguments
    alertDialogFragment.setArguments(bundleParams);
    alertDialogFragment.show(this.getSupportFragmentManager(), "connectivityDialog");
  }

  /**
   * All three watchers act the same way. Because loadProfile runs after they are added, its
   * setText calls also fire them and enable the save button.
   */
  private void addTextWatchers() {
    firstNameInput.addTextChangedListener(
        new TextWatcher() {

          @Override
          public void beforeTextChanged(CharSequence s, int start, int count, int after) {
          }

          @Override
          public void onTextChanged(CharSequence s, int start, int before, int count) {
            // when there is no text changing this method doesn't execute

            saveButton.setEnabled(true);
            saveButton.setBackgroundColor(getResources().getColor(R.color.dark_blue));
          }

          @Override
          public void afterTextChanged(Editable s) {}
        });

    lastNameInput.addTextChangedListener(
        new TextWatcher() {

          @Override
          public void beforeTextChanged(CharSequence s, int start, int count, int after) {
          }

          @Override
          public void onTextChanged(CharSequence s, int start, int before, int count) {
            // when there is no text changing this method doesn't execute

            saveButton.setEnabled(true);
            saveButton.setBackgroundColor(getResources().getColor(R.color.dark_blue));
          }

          @Override
          public void afterTextChanged(Editable s) {}
        });

    emailInput.addTextChangedListener(
        new TextWatcher() {

          @Override
          public void beforeTextChanged(CharSequence s, int start, int count, int after) {
          }

          @Override
          public void onTextChanged(CharSequence s, int start, int before, int count) {
            // when there is no text changing this method doesn't execute

            saveButton.setEnabled(true);
            saveButton.setBackgroundColor(getResources().getColor(R.color.dark_blue));
          }

          @Override
          public void afterTextChanged(Editable s) {}
        });
  }

  private boolean isValidEmail(String email) {
    return android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches();
  }

  private boolean isBlank(String s) {
    // Inputs are already trimmed on the save click; the trim here also covers other callers.
    return s.trim().isEmpty();
  }

  /**
   * Sends the bundle from createAccountActionBundle to the VoIP service manager as a message with
   * what set to 1.
   */
  private void sendAccountSync(int accountID) {
    Bundle bundle = createAccountActionBundle(accountID);
    // Both bundle builders always return a new Bundle.
    if (bundle != null) {
      android.os.Message uiEvent = new android.os.Message();
      uiEvent.what = 1;
      uiEvent.setData(bundle);
      AppSettings.getVoipServiceManager().sendMessage(uiEvent);
    }
  }

  /**
   * Same as sendAccountSync, but sends the bundle from createAccountBundle.
   */
  protected void sendAccountUpdate(int accountID) {
    Bundle bundle = createAccountBundle(accountID);
    if (bundle != null) {
      android.os.Message uiEvent = new android.os.Message();
      uiEvent.what = 1;
      uiEvent.setData(bundle);
      AppSettings.getVoipServiceManager().sendMessage(uiEvent);
    }
  }

  /**
   * Builds the same keys as createAccountActionBundle, with different values.
   */
  protected Bundle createAccountBundle(int accountID) {
    Bundle bundle = new Bundle();
    bundle.putInt("from_which_ui", 6);
    bundle.putInt("action_type", 20);
    bundle.putInt("account_id", accountID);
    return bundle;
  }

  /**
   * Writes bitm as JPEG at quality 90 to profile_image.jpg in the external cache, overwriting any
   * earlier file. It returns the FileProvider content URI as a string.
   */
  public String saveBitmapToCache(Bitmap bitm) {
    File file = new File(
            context.getExternalCacheDir(),
            "profile_image.jpg");
    FileOutputStream out = null;
    try {
      out = new FileOutputStream(file);
      bitm.compress(Bitmap.CompressFormat.JPEG, 90, out);
      out.flush();
      out.close();
    } catch (IOException e) {
      e.printStackTrace();
    }

    Uri    fileUri = FileProvider.getUriForFile(
            context,
            context.getApplicationContext().getPackageName() + ".provider",
            file);

    File photo = new File(context.getExternalCacheDir(), "temp_pic.jpg");
    // Removes the camera's temporary capture once its bitmap has been saved under the profile file
    // name.
    if (photo.exists()) photo.delete();
    return fileUri.toString();
  }

  private void requestProfileUpdate(String firstName, String lastName, String email, String authToken){
    // The spinner shows and the button stays disabled and gray until profileUpdateCallback
    // answers.
    progressBar.setVisibility(View.VISIBLE);
    saveButton.setEnabled(false);
    saveButton.setBackgroundColor(getResources().getColor(R.color.gray_dark));
    AppUtils.logInfo("Dana", "requestApiCall: Started");
    try {
      ApiClient.updateProfile(firstName, lastName, email, authToken, profileUpdateCallback);
    } catch (MalformedURLException e) {
      e.printStackTrace();
      // A bad URL never reaches the callback, so the spinner and button are restored here.
      progressBar.setVisibility(View.GONE);
      saveButton.setEnabled(true);
      saveButton.setBackgroundColor(getResources().getColor(R.color.dark_blue));
    }
  }

  /**
   * Builds the same three keys as createAccountBundle, with different values.
   */
  private Bundle createAccountActionBundle(int accountID) {
    Bundle bundle = new Bundle();
    bundle.putInt("from_which_ui", 5);
    bundle.putInt("action_type", 22);
    bundle.putInt("account_id", accountID);
    return bundle;
  }
}
