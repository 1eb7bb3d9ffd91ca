package vintage.dream.fullscreenvideocallerid.app.Caller_Id.activity;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;
import android.widget.VideoView;

import vintage.dream.fullscreenvideocallerid.app.Caller_Id.my_utils.SPUtils;
import vintage.dream.fullscreenvideocallerid.app.R;

/**
 * Plays a theme ("from" = "theme", "position" = n) or a video file ("from" = "path", "path")
 * full screen in a loop. Apply makes it the call screen's video.
 */
public class ColorPhonePreviewActivity extends AppCompatActivity {

    private VideoView vvPreview;
    private SPUtils sp;
    private int position;
    private String path;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);
        sp = new SPUtils(this);

        if ("theme".equals(getIntent().getStringExtra("from"))) {
            position = getIntent().getIntExtra("position", 0);
            path = "android.resource://" + getPackageName() + "/raw/video_" + position;
        } else {
            // A file has no theme index, so no theme in the grid is marked active.
            position = -1;
            path = getIntent().getStringExtra("path");
        }

        vvPreview = (VideoView) findViewById(R.id.vv_preview);
        vvPreview.setVideoURI(Uri.parse(path));
        vvPreview.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                mediaPlayer.setLooping(true);
            }
        });
        vvPreview.start();

        findViewById(R.id.btn_apply).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sp.save(sp.SELECTED_THEME, position);
                sp.save(sp.SELECTED_THEME_PATH, path);
                Toast.makeText(ColorPhonePreviewActivity.this, "Theme applied", Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }
}
