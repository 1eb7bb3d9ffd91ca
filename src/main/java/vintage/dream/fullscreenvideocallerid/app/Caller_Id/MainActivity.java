/*
 * Builds the home screen: a two-column grid of the entries AssetsUtils lists for "themes", three
 * switches backed by SPUtils keys, and a button that picks a video from the media store and passes
 * its file path and display name to VideoCutterActivity. onCreate also starts FakeColorService and
 * asks for any listed runtime permission not yet granted, plus the overlay permission. AutoStart
 * is called only while IS_FIRST reads true, and the flag is set false right after, so later
 * launches skip it. A theme tap opens ColorPhonePreviewActivity with the grid position, and
 * onResume redraws the grid so a theme applied there shows on return.
 */
package vintage.dream.fullscreenvideocallerid.app.Caller_Id;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;

import java.util.ArrayList;

import vintage.dream.fullscreenvideocallerid.app.Caller_Id.VideoCutter.VideoCutterActivity;
import vintage.dream.fullscreenvideocallerid.app.Caller_Id.activity.ColorPhonePreviewActivity;
import vintage.dream.fullscreenvideocallerid.app.Caller_Id.adpter.ColorAdapter;
import vintage.dream.fullscreenvideocallerid.app.Caller_Id.my_utils.AssetsUtils;
import vintage.dream.fullscreenvideocallerid.app.Caller_Id.my_utils.AutoStart;
import vintage.dream.fullscreenvideocallerid.app.Caller_Id.my_utils.GridSpacing;
import vintage.dream.fullscreenvideocallerid.app.Caller_Id.my_utils.SPUtils;
import vintage.dream.fullscreenvideocallerid.app.Caller_Id.service.FakeColorService;
import vintage.dream.fullscreenvideocallerid.app.R;

/**
 * Theme grid, the three feature switches and the custom video pick. A tap on a theme opens its
 * preview, where Apply saves it.
 */
public class MainActivity extends AppCompatActivity implements ColorAdapter.rvClickListener {

    /**
     * Request codes passed with the two requests; onActivityResult acts only on REQ_PICK_VIDEO.
     */
    private static final int REQ_PICK_VIDEO = 11;
    private static final int REQ_PERMISSIONS = 12;
    /**
     * requestMissingPermissions checks each entry in turn and requests only the ones not granted,
     * in this order.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_CALL_LOG, Manifest.permission.CALL_PHONE,
            Manifest.permission.ANSWER_PHONE_CALLS, Manifest.permission.READ_CONTACTS,
            Manifest.permission.RECEIVE_SMS, Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private RecyclerView rvTheme;
    private ColorAdapter colorAdapter;
    private SPUtils sp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        sp = new SPUtils(this);

        // Runs on every onCreate; for a service that is already running, startService delivers a
        // new start command rather than creating a second instance.
        startService(new Intent(this, FakeColorService.class));

        rvTheme = (RecyclerView) findViewById(R.id.rv_theme);
        rvTheme.setLayoutManager(new GridLayoutManager(this, 2));
        rvTheme.addItemDecoration(new GridSpacing(2, 20, true));
        // The adapter gets this activity twice: as its context and as the rvClickListener whose
        // onClick receives the tapped position.
        colorAdapter = new ColorAdapter(this, AssetsUtils.listOfFiles(this, "themes"), this);
        rvTheme.setAdapter(colorAdapter);

        // Each switch shows the stored boolean for its key at start and saves every toggle under
        // the same key, so other readers of SPUtils see the same value.
        bindSwitch(R.id.sw_caller, sp.IS_CALLER);
        bindSwitch(R.id.sw_flash_call, sp.IS_FLASH_CALL);
        bindSwitch(R.id.sw_flash_notification, sp.IS_FLASH_NOTIFICATION);

        findViewById(R.id.btn_custom_video).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_PICK on the external video collection returns a content URI in the result
                // Intent, which onActivityResult resolves to a file path.
                startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI), REQ_PICK_VIDEO);
            }
        });

        // Runs on every onCreate, so a denied permission is asked for again on the next launch or
        // recreation.
        requestMissingPermissions();

        if (sp.readBoolean(sp.IS_FIRST)) {
            AutoStart.autoStartup(this);
            sp.save(sp.IS_FIRST, false);
        }
    }

    /**
     * Reads the stored value before the listener is attached, so the initial setChecked does not
     * write it back.
     */
    private void bindSwitch(int id, final String key) {
        Switch aSwitch = (Switch) findViewById(id);
        aSwitch.setChecked(sp.readBoolean(key));
        aSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                sp.save(key, isChecked);
                // The flash for notifications needs NotificationService to be granted access.
                if (isChecked && key.equals(sp.IS_FLASH_NOTIFICATION)
                        && !NotificationManagerCompat.getEnabledListenerPackages(MainActivity.this).contains(getPackageName())) {
                    // The intent is built from the action string and opens the system list where
                    // notification access is granted; the saved value stays true even if the user
                    // declines there.
                    startActivity(new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"));
                }
            }
        });
    }

    /**
     * Gathers every permission that is not granted so one dialog covers all of them; when all are
     * granted, no request is made. The overlay check runs separately, whatever the first check
     * found.
     */
    private void requestMissingPermissions() {
        ArrayList<String> missing = new ArrayList<>();
        for (String permission : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (!missing.isEmpty()) {
            ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), REQ_PERMISSIONS);
        }
        // The call screen is an overlay window, which needs its own permission screen.
        if (Build.VERSION.SDK_INT >= 23 && !Settings.canDrawOverlays(this)) {
            // The package: URI opens the settings screen on this app's own entry.
            startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName())));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The active mark follows SELECTED_THEME, which the preview screen may have changed.
        colorAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(int position) {
        Intent intent = new Intent(this, ColorPhonePreviewActivity.class);
        intent.putExtra("from", "theme");
        intent.putExtra("position", position);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only on a successful pick that carries a data URI; a cancelled pick or any other
        // request code is ignored.
        if (requestCode == REQ_PICK_VIDEO && resultCode == RESULT_OK && data != null && data.getData() != null) {
            // DATA is the file path column passed on as VideoPath; DISPLAY_NAME becomes VideoName.
            String[] projection = {MediaStore.Video.Media.DATA, MediaStore.Video.Media.DISPLAY_NAME};
            Cursor cursor = getContentResolver().query(data.getData(), projection, null, null, null);
            if (cursor != null) {
                // An empty result starts nothing; the cursor is closed after the row has been
                // read.
                if (cursor.moveToFirst()) {
                    Intent intent = new Intent(this, VideoCutterActivity.class);
                    intent.putExtra("VideoPath", cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA)));
                    intent.putExtra("VideoName", cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME)));
                    startActivity(intent);
                }
                cursor.close();
            }
        }
    }
}
