/*
 * Shows a full-screen incoming-call overlay with a looping background video, the caller's number,
 * name and photo, and accept and reject buttons, and can also strobe the camera flash. onCreate
 * does all the setup in order: preferences, then the foreground notification on API 26 and above,
 * then the overlay window and its view fields, then the pixel-based layout. onStartCommand relies
 * on those view fields already existing when it writes the number and starts a background contact
 * lookup. Either button acts on the call and then calls stopSelf, and onDestroy stops the video,
 * removes the overlay and cancels the flash runnable.
 */
package vintage.dream.fullscreenvideocallerid.app.Caller_Id.service;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.media.session.MediaController;
import android.media.session.MediaSessionManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.provider.ContactsContract;
import android.support.v4.app.NotificationCompat;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.List;

import vintage.dream.fullscreenvideocallerid.app.Caller_Id.my_utils.Constants;
import vintage.dream.fullscreenvideocallerid.app.Caller_Id.my_utils.FlashUtils;
import vintage.dream.fullscreenvideocallerid.app.Caller_Id.my_utils.SPUtils;
import vintage.dream.fullscreenvideocallerid.app.R;

public class ColorPhoneScreenService extends Service {
    private String LOG_TAG = "JNP__ColorPhoneService";

    /**
     * The inflated overlay root. It is added to mWindowManager in addColorScreenView and removed
     * from it in onDestroy, so both steps must use the same window manager.
     */
    private View mFloatingView;
    private WindowManager mWindowManager;

    private TextView tvNumber;

    private TextView tvName;
    private ImageView  ivBg;
    private ImageView ivAccept;
    private ImageView ivReject;
    private LinearLayout linearTop;

    private de.hdodenhof.circleimageview.CircleImageView ivProfile;

    private VideoView vvBg;

    /**
     * Source of the background video, set by playVideo from the saved theme or the bundled
     * default.
     */
    private String path=null;
    private SPUtils sp;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Strobes the flash until onDestroy removes it. When the light is on it is switched off and
     * the next run comes 300 ms later; when it is off it is switched on and the next run comes 150
     * ms later. Each flash therefore lasts about 150 ms in a 450 ms cycle.
     */
    private final Runnable flashOnOff = new Runnable() {
        @Override
        public void run() {
            try {
                if (FlashUtils.isFlashOn()) {
                    FlashUtils.turnOffFlash();
                    handler.postDelayed(flashOnOff, 300);
                } else {

                    FlashUtils.turnOnFlash();
                    handler.postDelayed(flashOnOff, 150);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Created while the service object is built, so it posts to the main thread's looper, where
     * flashOnOff and the view updates run.
     */
    final Handler handler = new Handler();

    /**
     * Looks up the caller's photo and name off the main thread and hands both to the callback on
     * the main thread in onPostExecute. The photo is kept in a field because doInBackground can
     * return only the name.
     */
    public static class GetContactName extends AsyncTask<Void, Void, String> {

        private Context mContext;
        private String number;

        private onTaskFinished taskFinished;

        private Bitmap bitmap;

        public interface onTaskFinished {
            void finished(String result, Bitmap bitmap);
        }

        public GetContactName(Context context, String number, onTaskFinished taskFinished) {
            this.mContext = context;
            this.number = number;
            this.taskFinished = taskFinished;
        }

        @Override
        protected String doInBackground(Void... params) {
            // getContactPhoto falls back to the bundled thumbnail when no contact is found or the
            // contact has no photo.
            bitmap = getContactPhoto(mContext, number);
            return getContactName(number, mContext);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            taskFinished.finished(s, bitmap);
        }
    }

    /**
     * Returns null when the contacts provider gives no cursor, "UNKNOWN" when no contact matches,
     * the phone number itself when the matched display name is null, and the display name
     * otherwise.
     */
    public static String getContactName(final String phoneNumber, Context context) {
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));

        String[] projection = new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME};

        String contactName = "";
        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);

        if (cursor == null) {
            return null;
        } else {
            if (cursor.moveToFirst()) {
                contactName = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
            } else {
                contactName = "UNKNOWN";
            }
        }

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        if (contactName == null)
            return phoneNumber;
        else
            return contactName;
    }

    /**
     * Unlike the overload above, gives an empty string both for a missing cursor and for no match,
     * and reads the only projected column by index 0.
     */
    public static String getContactName(Context context, String phoneNumber) {
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
        Cursor cursor = context.getContentResolver().query(uri, new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);
        String contactName = "";
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                contactName = cursor.getString(0);
            }
            cursor.close();
        }

        return contactName;
    }

    /**
     * Resolves the number to a contact id, then reads that contact's photo stream.
     */
    public static Bitmap getContactPhoto(Context context, String phoneNumber) {
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
        String[] projection = new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup._ID};
        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);

        String contactId = null;
        if (cursor != null) {
            // When the number matches several rows the loop leaves contactId at the last row's id;
            // with no rows it stays null.
            while (cursor.moveToNext()) {
                contactId = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.PhoneLookup._ID));
            }
            cursor.close();
        }

        // The bundled thumbnail is decoded up front so every early return has a bitmap to give
        // back.
        Bitmap photo = BitmapFactory.decodeResource(context.getResources(), R.drawable.thumb_dial);
        InputStream inputStream;
        Bitmap contactPhoto;
        try {
            // With no matching row contactId is null, so Long.valueOf throws NumberFormatException
            // and the catch below returns the thumbnail.
            inputStream = ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(),
                    ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.valueOf(contactId)));
            // A contact without a photo gives a null stream, which also falls back to the
            // thumbnail.
            if (inputStream == null) {
                return photo;
            }
            contactPhoto = BitmapFactory.decodeStream(inputStream);
        } catch (NumberFormatException e) {
            // No matching contact, keep the default thumbnail
            return photo;
        }

        try {
            // The stream is closed only after decoding, and a failure to close is logged without
            // changing the result.
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return contactPhoto;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e(LOG_TAG, "onStartCommand");

        // The number arrives in the "incomingNumber" extra and is shown at once; the name and
        // photo fill in when the lookup finishes.
        String incomingNumber = intent.getStringExtra("incomingNumber");
        tvNumber.setText(incomingNumber);


        new GetContactName(ColorPhoneScreenService.this, incomingNumber, new GetContactName.onTaskFinished() {
            @Override
            public void finished(String result, Bitmap bitmap) {
                // A null result means the contacts provider returned no cursor, so the name view
                // is left as it is.
                if (result != null) {
                    tvName.setText(result);
                }

                ivProfile.setImageBitmap(bitmap);
            }
        }).execute();

        // Not sticky: a restart after the process is killed would come without the caller's intent.
        return START_NOT_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Log.e(LOG_TAG, "onCreate");
        sp = new SPUtils(this);
        // Goes first so the foreground notification is in place before the overlay and video are
        // set up.
        startServiceOreoCondition();
        // Must run before uiDesign, which sets layout parameters on the view fields this call
        // assigns.
        addColorScreenView();

        uiDesign();
    }

    private void addColorScreenView() {
        Log.e(LOG_TAG, "addColorScreenView method");

        mFloatingView = LayoutInflater.from(this).inflate(R.layout.rakta_videoringtone_incomingcall_popup_call, null);

        // Covers the whole screen. TYPE_APPLICATION_OVERLAY is required from API 26, and older
        // releases use TYPE_SYSTEM_ERROR; either type needs the draw-over-other-apps permission
        // for addView to succeed. FLAG_NOT_FOCUSABLE keeps key input going to the windows behind
        // while the overlay still takes touches.
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ?
                        WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY :
                        WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                PixelFormat.TRANSPARENT);

        //Specify the view position
        params.gravity = Gravity.TOP;

        //Add the view to the window
        mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        mWindowManager.addView(mFloatingView, params);


        // Views are looked up only after addView, and the fields set here are used later by
        // onStartCommand, uiDesign and onDestroy.
        tvNumber = (TextView) mFloatingView.findViewById(R.id.tv_number);
        tvName = (TextView) mFloatingView.findViewById(R.id.tv_name);
        ivBg = (ImageView) mFloatingView.findViewById(R.id.iv_bg);
        ivAccept = (ImageView) mFloatingView.findViewById(R.id.iv_accept);
        ivReject = (ImageView) mFloatingView.findViewById(R.id.iv_reject);

        vvBg = (VideoView) mFloatingView.findViewById(R.id.vv_bg);
        linearTop = (LinearLayout)mFloatingView.findViewById(R.id.linear_top);
        ivProfile = (de.hdodenhof.circleimageview.CircleImageView)mFloatingView.findViewById(R.id.iv_profile);



        // The video is the background, so the still-image background is hidden.
        vvBg.setVisibility(View.VISIBLE);
        ivBg.setVisibility(View.GONE);

        // Playback starts here during onCreate, before the incoming number has arrived.
        playVideo();

        ivAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answerCall();
            }
        });

        ivReject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rejectCall();
            }
        });



    }

    /**
     * The saved theme path wins. The bundled default is used when nothing has been saved, or when
     * the saved video cannot be played.
     */
    private void playVideo() {
        // A null read means no theme was saved, and the default video path comes from Constants.
        path = sp.readString(sp.SELECTED_THEME_PATH);

        if (path == null) {
            path = Constants.DEFAULT_VIDEO(this);
        }

        vvBg.setVideoURI(Uri.parse(path));

        vvBg.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                // Level 50 gives a volume of about 0.15 of full; see setVolume.
                setVolume(mediaPlayer, 50);
            }
        });

        // Restarts the video when it ends, so the background loops for as long as the overlay is
        // up.
        vvBg.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                setVolume(mediaPlayer, 50);
                vvBg.start();
            }
        });

        vvBg.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
                // Returning true marks the error as handled, so the completion listener does not
                // also fire. The bundled default then takes the failed source's place.
                vvBg.setVideoURI(Uri.parse(Constants.DEFAULT_VIDEO(ColorPhoneScreenService.this)));
                vvBg.start();
                return true;
            }
        });

        vvBg.start();

        // The strobe starts 3.5 seconds after setup, and only when the device has a flash and the
        // call-flash preference is on; otherwise FlashUtils.error is logged.
        if (FlashUtils.hasSupport(this)) {
            if (sp.readBoolean(sp.IS_FLASH_CALL)) {
                handler.postDelayed(flashOnOff, 3500);
            }

        } else {
            Log.d(LOG_TAG, FlashUtils.error);
        }

    }

    /**
     * Maps a 0-100 level to a logarithmic player volume, 1 - ln(100 - level) / ln(100). For level
     * 50: ln 50 ≈ 3.91 and ln 100 ≈ 4.61, giving about 1 - 0.85 = 0.15. Level 0 gives 0. Levels 99
     * and 100 both give 1, because ln 1 is 0 and a remaining value of 0 is mapped to 0 by the
     * guard.
     */
    private void setVolume(MediaPlayer mediaPlayer, int level) {
        final int remaining = 100 - level;
        final float volume = (float) (1 - ((remaining > 0 ? Math.log(remaining) : 0) / Math.log(100)));
        mediaPlayer.setVolume(volume, volume);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    void answerCall() {
        try {
            // Listing active media sessions needs this app's NotificationService to be enabled as
            // a notification listener. Without it getActiveSessions throws SecurityException,
            // which is logged below.
            MediaSessionManager msm = (MediaSessionManager) getApplicationContext().getSystemService(Context.MEDIA_SESSION_SERVICE);
            List<MediaController> als = msm.getActiveSessions(new ComponentName(getApplicationContext(), NotificationService.class));
            // Only the first session owned by the telecom package gets the headset-hook key-up
            // event; all other sessions are skipped.
            for (MediaController mc : als) {
                if ("com.android.server.telecom".equals(mc.getPackageName())) {
                    mc.dispatchMediaButtonEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK));
                    Log.e(LOG_TAG, "HEADSETHOOK sent to telecom server");
                    break;
                }
            }
        } catch (SecurityException se) {
            Log.e(LOG_TAG, "Permission error. Access to notification not granted to the app.");
        }

        // The overlay is torn down whether or not a telecom session was found.
        stopSelf();
    }

    /**
     * Ends the call through hidden TelephonyManager internals reached by reflection. getITelephony
     * returns the internal telephony object, and its endCall is looked up first but invoked last,
     * after the ringer is silenced. Any reflection failure is caught and logged, and the service
     * stops either way.
     */
    public void rejectCall() {
        try {
            TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            Class c = tm.getClass();
            Method m = c.getDeclaredMethod("getITelephony");
            m.setAccessible(true);
            Object telephonyService = m.invoke(tm); // Get the internal ITelephony object
            c = telephonyService.getClass(); // Get its class
            Method m1 = c.getDeclaredMethod("endCall"); // Get the "endCall()"method
            try {
                m = c.getDeclaredMethod("silenceRinger"); // Get the "silenceRinger()"method
                m.invoke(telephonyService); // Invoke silenceRinger() to mute the ringer.
            } catch (NoSuchMethodException e) { // Not every interface has it; the call still ends
                Log.d(LOG_TAG, "No silenceRinger: " + e);
            }
            m1.invoke(telephonyService);
        } catch (Exception e) { // Many things can go wrong with reflection calls
            Log.d(LOG_TAG, "MyPhoneStateReceiver **" + e.toString());
        }

        stopSelf();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e(LOG_TAG, "onDestroy");

        // Playback is stopped only if it is running; the overlay is then removed from the same
        // WindowManager it was added to.
        if (vvBg.isPlaying()) {
            vvBg.stopPlayback();
        }

        // Removes the foreground notification posted by startServiceOreoCondition, which exists
        // only on API 26 and above.
        stopForeground(true);
        if (mFloatingView != null) mWindowManager.removeView(mFloatingView);

        // Repeats the conditions that started the strobe in playVideo, removing pending flashOnOff
        // runs before FlashUtils.destroy.
        if (FlashUtils.hasSupport(this)) {
            if (sp.readBoolean(sp.IS_FLASH_CALL)) {
                if (handler != null) {
                    handler.removeCallbacks(flashOnOff);
                }
                FlashUtils.destroy();
            }
        }

    }

    /**
     * On API 26 and above, posts a notification with id 101 on an importance-none channel and
     * makes the service foreground. Below that the service is left as a plain started service.
     */
    private void startServiceOreoCondition() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String NOTIFICATION_CHANNEL_ID = "Fake Service";
            String channelName = "My Background Fake Service";
            NotificationChannel chan = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_NONE);
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(chan);

            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);
            Notification notification = notificationBuilder
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setCategory(Notification.CATEGORY_SERVICE)
                    .build();
            startForeground(101, notification);
        }

    }



    /**
     * Sizes are in pixels scaled from a 1080 x 1920 reference screen, and each value is multiplied
     * before it is divided so integer division loses as little as possible.
     */
    private void uiDesign() {
        designLinearMain();
        designProfile();
        designAccept();
        designReject();
    }

    /**
     * On a 720 x 1280 screen the button is 200*720/1080 = 133 wide and 200*1280/1920 = 133 high.
     * Its right margin is 110*720/1080 = 73 and its bottom margin is 260*1280/1920 = 173, anchored
     * to the bottom-right corner.
     */
    private void designAccept() {
        int height = 200 * getResources().getDisplayMetrics().heightPixels / 1920;
        int width = 200 * getResources().getDisplayMetrics().widthPixels / 1080;

        int marginRight = 110 * getResources().getDisplayMetrics().widthPixels / 1080;
        int marginBottom = 260 * getResources().getDisplayMetrics().heightPixels / 1920;

        final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        params.setMargins(0, 0, marginRight, marginBottom);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        ivAccept.setLayoutParams(params);
        ivAccept.setPadding(0, 0, 0, 0);
    }

    /**
     * Mirrors designAccept on the bottom-left corner, with the same size and the horizontal margin
     * on the left.
     */
    private void designReject() {
        int height = 200 * getResources().getDisplayMetrics().heightPixels / 1920;
        int width = 200 * getResources().getDisplayMetrics().widthPixels / 1080;

        int marginLeft = 110 * getResources().getDisplayMetrics().widthPixels / 1080;
        int marginBottom = 260 * getResources().getDisplayMetrics().heightPixels / 1920;

        final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        params.setMargins(marginLeft, 0, 0, marginBottom);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        ivReject.setLayoutParams(params);
        ivReject.setPadding(0, 0, 0, 0);
    }

    /**
     * Width and height scale separately, so the profile image is square only on a 9:16 screen; at
     * 1080 x 2160 it is 275 x 309.
     */
    private void designProfile() {

        int width = 275 * getResources().getDisplayMetrics().widthPixels / 1080;
        int height = 275 * getResources().getDisplayMetrics().heightPixels / 1920;

        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width,height);
        params.setMargins(0,0,0,0);
        ivProfile.setLayoutParams(params);
        ivProfile.setPadding(0,0,0,0);

    }

    /**
     * Centres the top block horizontally, 220 px below the top on a 1920-high screen, with the
     * margin scaled to the screen height.
     */
    private void designLinearMain() {
        int marginTop = 220 * getResources().getDisplayMetrics().heightPixels / 1920;
        final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0,marginTop,0,0);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        linearTop.setLayoutParams(params);
        linearTop.setPadding(0,0,0,0);
        linearTop.setGravity(Gravity.CENTER);
    }
}
