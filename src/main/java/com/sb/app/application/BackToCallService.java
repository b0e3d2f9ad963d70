/*
 * Draws a small floating call widget over other apps through WindowManager, with the call status
 * or timer and a contact picture. Clients bind and send messages through a Messenger to
 * MessageHandler, which sets the current call and shows the widget, hides it and stops the
 * service, updates the timer or the state, or switches to another call model. The layout is built
 * once in onCreate and is then added or removed. The static widgetShown flag records whether it is
 * attached and is read by isRunning. A single tap returns the user to the call screen, and
 * dragging moves the widget.
 */
package com.sb.app.application;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.text.Html;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brotecs.phoring.R;
import com.sb.app.call.CallModel;
import com.sb.app.contact.ImageCircularViewForContactList;
import com.sb.app.telecom.TelecomGateway;
import com.sb.sdk.ServiceRegistry;
import com.sb.sdk.contactmanager.SoftPhoneContactModel;
import com.sb.sdk.sipmanager.CallState;
import com.sb.sdk.util.AppUtils;
import com.sb.sdk.util.PermissionChecker;

import java.io.IOException;

public class BackToCallService extends Service {
    private static final String TAG = BackToCallService.class.getSimpleName();
    /**
     * Set true by showWidget and false by hideWidget and onDestroy; showWidget uses it to choose
     * between adding the view and re-applying its layout.
     */
    private static boolean widgetShown = false;
    private WindowManager windowManager;
    private WindowManager.LayoutParams widgetParams;
    private RelativeLayout widgetLayout;
    private ImageCircularViewForContactList contactImageView;
    private TextView statusText;
    private GestureDetector gestureDetector;
    /**
     * Null until a code 0 or 4 message arrives. openCallScreen, updateCallStatus and
     * updateContactImage all dereference it, so they may run only after one of those messages.
     */
    private CallModel currentCall;
    /**
     * The handler is created during service construction with no Looper argument, so it uses the
     * main thread's looper, and handleMessage may touch the widget views directly.
     */
    final Messenger messenger = new Messenger(new MessageHandler());

    @Override
    public IBinder onBind(Intent intent) {
        // Every bind returns the same binder, so all clients' messages reach the one
        // MessageHandler.
        return messenger.getBinder();
    }

    @Override
    public void onCreate() {
        AppUtils.logInfo(TAG, "BackToCallService onCreate");
        super.onCreate();

        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        gestureDetector = new GestureDetector(this, new TapGestureListener());

        // Text View for status
        statusText = new TextView(this);
        statusText.setText(Html.fromHtml("<b>00:00</b>"));
        statusText.setTextColor(getApplicationContext().getResources().getColor(R.color.white));
        statusText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        statusText.setGravity(Gravity.CENTER);
        // These sizes are raw pixels (180 wide here, a 175 square image, a 70 top margin), so the
        // widget's physical size changes with screen density; only the text size is in dip.
        RelativeLayout.LayoutParams statusTextParams = new RelativeLayout.LayoutParams(180, RelativeLayout.LayoutParams.WRAP_CONTENT);
        statusTextParams.setMargins(0, 0, 0, 0);
        statusText.setLayoutParams(statusTextParams);

        // Image view for contact image
        contactImageView = new ImageCircularViewForContactList(this);
        contactImageView.setImageDrawable(getApplicationContext().getResources().getDrawable(R.drawable.contact_icon_placeholder));
        RelativeLayout.LayoutParams imageLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The image has no layout rule relative to the text. Both sit at the RelativeLayout's
        // top-left, and the 70-pixel top margin is what places the image below the status text.
        imageLayoutParams.setMargins(0, 70, 0, 0);
        imageLayoutParams.width = 175;
        imageLayoutParams.height = 175;
        contactImageView.setLayoutParams(imageLayoutParams);

        widgetLayout = new RelativeLayout(this);
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.RECTANGLE);
        shape.setCornerRadius(45);
        shape.setColor(getApplicationContext().getResources().getColor(R.color.dark_gray_transparent));
        shape.setStroke(5, getApplicationContext().getResources().getColor(R.color.white));
        widgetLayout.setBackground(shape);
        widgetLayout.setPadding(18, 15, 18, 15);

        // FLAG_NOT_FOCUSABLE keeps key input going to the window underneath, and TRANSLUCENT lets
        // the rounded, semi-transparent background show through at the corners.
        widgetParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, getWindowType(), WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        widgetParams.x = 0;
        widgetParams.y = 100;
        widgetLayout.setOnTouchListener(new View.OnTouchListener() {
            private int startParamX;
            private int startParamY;
            private float downRawX;
            private float downRawY;

            @Override
            public boolean onTouch(View view, MotionEvent event) {

                // The gesture detector sees every event first. ACTION_DOWN still reaches the
                // switch because SimpleOnGestureListener.onDown returns false, so the drag start
                // is recorded.
                if (gestureDetector.onTouchEvent(event)) {
                    return true;
                }

                switch (event.getAction()) {
                    // Example: start position x=0, y=100; press at raw (300, 500); a move to raw
                    // (340, 460) gives x=40, y=60. Offsets are always taken from the press point,
                    // so rounding does not build up across moves.
                    case MotionEvent.ACTION_DOWN:
                        startParamX = widgetParams.x;
                        startParamY = widgetParams.y;
                        downRawX = event.getRawX();
                        downRawY = event.getRawY();
                        return true;

                    case MotionEvent.ACTION_UP:
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        widgetParams.x = startParamX + (int) (event.getRawX() - downRawX);
                        widgetParams.y = startParamY + (int) (event.getRawY() - downRawY);

                        windowManager.updateViewLayout(widgetLayout, widgetParams);
                        return true;
                }
                return false;
            }
        });

        // Created text then circular image ImageView
        widgetLayout.addView(statusText);
        widgetLayout.addView(contactImageView);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppUtils.logInfo(TAG, "BackToCallService onDestroy");
        widgetShown = false;

        // removeView throws if the view is not attached, for instance after hideWidget already
        // removed it; that exception is swallowed here.
        try {
            if (widgetLayout != null) {
                windowManager.removeView(widgetLayout);
            }
        } catch (Exception ignored) {
        }
    }

    public static boolean isRunning() {
        return widgetShown;
    }

    /**
     * Asks the VoIP service manager to open the app's call screen for currentCall, passing its id
     * and the call object. On this path the widget stays shown.
     */
    private void openCallScreen() {
        AppUtils.logInfo(TAG, "BackToCallService startCallScreen()");
        Bundle bundle = new Bundle();
        bundle.putInt("from_which_ui", 1);
        bundle.putInt("call_id", currentCall.getCallId());
        bundle.putInt("call_screen_type", 4);
        bundle.putInt("action_type", 17);
        Message message = new Message();
        message.what = 1;
        message.obj = currentCall;
        message.setData(bundle);
        AppSettings.getVoipServiceManager().sendMessage(message);
    }

    private void showWidget() {
        AppUtils.logInfo(TAG, "BackToCallService startWidgetView()");

        // Adding a view that is already attached makes WindowManager throw, so a repeat show only
        // re-applies the layout params.
        if (!widgetShown) {
            windowManager.addView(widgetLayout, widgetParams);
        } else {
            windowManager.updateViewLayout(widgetLayout, widgetParams);
        }

        widgetShown = true;
    }

    private void hideWidget() {
        AppUtils.logInfo(TAG, "BackToCallService stopWidget()");

        // The flag is cleared and stopSelf runs even when removal fails. While clients remain
        // bound, Android keeps the service alive after stopSelf.
        widgetShown = false;
        try {
            if (widgetLayout != null) {
                windowManager.removeView(widgetLayout);
            }
        } catch (Exception ignored) {
        }
        stopSelf();
    }

    /**
     * Any state not listed, IN_CALL included, shows "00:00". For IN_CALL the handler usually shows
     * the formatted duration instead of calling this.
     */
    private void updateCallStatus() {
        AppUtils.logInfo(TAG, "BackToCallService updateCallStatus()");
        CallState state = currentCall.getState();
        String callStateText;
        switch (state) {
            case CALLING:
                callStateText = "Calling";
                break;
            case IN_COMING_CALL:
                callStateText = "Incoming";
                break;
            case REMOTE_RINGING:
                callStateText = "Ringing";
                break;
            case DISCONNECTED:
                callStateText = "Call End";
                break;
            case NOT_IN_USE:
                callStateText = "Not In Use";
                break;
            default:
                callStateText = "00:00";
        }
        setStatusText(callStateText);
    }

    /**
     * Merged calls get the conference placeholder. A non-zero contact id with contact permission
     * loads the contact's photo, falling back to the placeholder when the bitmap is null or an
     * IOException occurs. If the contact lookup returns null, the image keeps whatever it showed
     * before. All other cases get the placeholder.
     */
    private void updateContactImage() {
        if (currentCall.isMerged()) {
            contactImageView.setImageDrawable(getApplicationContext().getResources().getDrawable(R.drawable.conference_icon_placeholder));
        } else if (currentCall.getContactId() != 0 && PermissionChecker.hasContactPermissions(getApplicationContext())) {
            AppBootstrap.getSdk();
            SoftPhoneContactModel softPhoneContactModel = ServiceRegistry.getContactManager()
                    .getContactById(String.valueOf(currentCall.getContactId()));
            if (softPhoneContactModel != null) {
                try {
                    AppBootstrap.getSdk();
                    Bitmap thumbImageBitmap = ServiceRegistry.getContactManager()
                            .getPhotoBitmap(softPhoneContactModel.getImageUri());
                    if (thumbImageBitmap != null) {
                        contactImageView.setImageBitmap(thumbImageBitmap);
                    } else {
                        contactImageView.setImageDrawable(getApplicationContext().getResources().
                                getDrawable(R.drawable.contact_icon_placeholder));
                    }
                } catch (IOException e) {
                    contactImageView.setImageDrawable(getApplicationContext().getResources().
                            getDrawable(R.drawable.contact_icon_placeholder));
                }
            }
        } else {
            contactImageView.setImageDrawable(getApplicationContext().getResources().
                    getDrawable(R.drawable.contact_icon_placeholder));
        }
    }

    /**
     * Below API 24 returns TYPE_TOAST, for API 24 and 25 TYPE_PHONE, and from API 26
     * TYPE_APPLICATION_OVERLAY, the only overlay type apps may use there.
     */
    protected int getWindowType() {
        // window type
        int windowType = WindowManager.LayoutParams.TYPE_PHONE;
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            windowType = WindowManager.LayoutParams.TYPE_TOAST;
        } else if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            windowType = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }
        return windowType;
    }

    /**
     * With the native account enabled, shows the system in-call screen and hides the widget, which
     * also stops the service. Otherwise sends the message to open the app's call screen and leaves
     * the widget up.
     */
    private class TapGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            if (TelecomGateway.isNativeAccountEnabled()) {
                TelecomGateway.showInCallScreen();
                hideWidget();
            } else {
                openCallScreen();
            }

            return true;
        }
    }

    private void setStatusText(String text) {
        // The text is wrapped in bold tags and parsed as HTML, so both fixed labels and formatted
        // durations render bold.
        statusText.setText(Html.fromHtml("<b>" + text + "</b>"));
    }

    class MessageHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            // Codes 0 and 4 replace currentCall unconditionally. Codes 2 and 3 accept a model only
            // when a call is already set and the ids match: with current id 7, a message for id 8
            // is ignored.
            switch (msg.what) {
                case 0:
                    AppUtils.logInfo(TAG, "BackToCallService START_WIDGET");
                    currentCall = (CallModel) msg.obj;
                    showWidget();
                    updateCallStatus();
                    updateContactImage();
                    break;

                case 1:
                    AppUtils.logInfo(TAG, "BackToCallService STOP_WIDGET");
                    hideWidget();
                    break;

                case 2:
                    AppUtils.logInfo(TAG, "BackToCallService UPDATE_TIMER");
                    CallModel model = (CallModel) msg.obj;
                    if (currentCall != null && currentCall.getCallId() == model.getCallId()) {
                        currentCall = model;
                        // During IN_CALL the widget shows the elapsed duration; in any other state
                        // it shows the state label.
                        if (currentCall.getState() != CallState.IN_CALL) {
                            updateCallStatus();
                        } else {
                            setStatusText(AppUtils.formatMinutesSecondsColon(currentCall.getCallDuration()));
                        }
                    }
                    break;

                case 3:
                    AppUtils.logInfo(TAG, "BackToCallService UPDATE_STATE");
                    CallModel callModel2 = (CallModel) msg.obj;
                    if (currentCall != null && currentCall.getCallId() == callModel2.getCallId()) {
                        currentCall = callModel2;
                        updateCallStatus();
                    }
                    break;

                case 4:
                    AppUtils.logInfo(TAG, "BackToCallService CHANGE_CALL_MODEL");
                    currentCall = (CallModel) msg.obj;
                    updateContactImage();
                    if (currentCall.getState() != CallState.IN_CALL) {
                        updateCallStatus();
                    } else {
                        setStatusText(AppUtils.formatMinutesSecondsColon(currentCall.getCallDuration()));
                    }
                    break;
            }
        }
    }
}
