/*
 * Lets the user choose a time range and a fixed 8:16 crop rectangle on a video, then runs a
 * bundled ffmpeg binary to write that part to a new MP4 and opens the preview screen on it.
 * onCreate copies the binary out of assets, sizes the crop view to the video's on-screen shape and
 * wires the controls. The seek bar listener stores the range in VideoPlayerState, and
 * StateObserver stops playback at the right thumb. Pressing create converts the crop edges to
 * video pixels in setRealPosition, then CropTask builds the command and runs it off the main
 * thread.
 */
package vintage.dream.fullscreenvideocallerid.app.Caller_Id.VideoCutter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.bumptech.glide.Glide;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import vintage.dream.fullscreenvideocallerid.app.Caller_Id.FileMover;
import vintage.dream.fullscreenvideocallerid.app.Caller_Id.MainActivity;
import vintage.dream.fullscreenvideocallerid.app.Caller_Id.VideoCutter.cropper.CropImageView;
import vintage.dream.fullscreenvideocallerid.app.Caller_Id.activity.ColorPhonePreviewActivity;
import vintage.dream.fullscreenvideocallerid.app.R;

public class VideoCutterActivity extends Activity {
    private ImageView btn_back, btn_createvideo, ivScreen;
    private TextView textViewLeft, textViewRight;
    private RelativeLayout layoutToolbar, relative_controls, rlcontainer;
    private ProgressBar progress_bar;
    private CropImageView cropView;
    private TextView iv_crop;
    private TextView tv_videoName;
    private Context mContext;
    private VideoView videoView;
    /**
     * Holds the selected range and the playback position; after a configuration change it is
     * replaced by the instance retained from the old activity.
     */
    private VideoPlayerState videoPlayerState = new VideoPlayerState();
    private StateObserver videoStateObserver = new StateObserver();
    private VideoSliceSeekBarH videoSliceSeekBar;
    private View videoControlBtn;
    private CropTask cropTask;
    /**
     * Corner coordinates that CropTask fills from tempLeft..tempBottom; only the width, the height
     * and the top-left corner are used from them.
     */
    private int rightBottomX;
    private int rightBottomY;
    private int leftBottomX;
    private int leftBottomY;
    private int rightTopX;
    private int rightTopY;
    private int leftTopX;
    private int leftTopY;

    /**
     * Rotation read from metadata; 90 or 270 swaps the roles of width and height, both in sizing
     * and in setRealPosition.
     */
    private int rotationDegree;
    private int oVWidth;
    private int oVHeight;
    private int screenWidth;
    /**
     * Crop edges in video pixels, written by setRealPosition just before CropTask runs.
     */
    private int tempLeft;
    private int tempRight;
    private int tempTop;
    private int tempBottom;
    private String sourcePath;
    private String video_name;
    private FrameLayout frame_create;
    private FrameLayout frame_back;
    private InterstitialAd interstitialAd;
    /**
     * The asset name is also the file name under the app files directory, and it must match the
     * path built in getFFmpeg.
     */
    String libraryAssets[] = {"ffmpeg"};

    /**
     * Copies the binary out of assets only when the file is absent, so later launches reuse it.
     * chmod 755 runs on every launch so that ProcessBuilder can execute the file. Failures are
     * only printed.
     */
    private void loadLibrary() {
        File ffmpegFile = new File(getFilesDir(), libraryAssets[0]);


        if (!ffmpegFile.exists()) {
            Log.e("in ifalready lb", "");
            try {

                InputStream is = getAssets().open(libraryAssets[0]);
                FileMover fm = new FileMover(is, ffmpegFile.getAbsolutePath());
                fm.moveIt();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
        try {
            String[] cmd = {"/system/bin/chmod", "755", ffmpegFile.getAbsolutePath()};
            ProcessBuilder pb = new ProcessBuilder(cmd);
            Process process = pb.start();
            try {
                // Waits for chmod to finish, so the mode is set before any crop can start.
                process.waitFor();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }


            process.destroy();

        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.rakta_videoringtone_incomingcall_activity_video_cutter);

        mContext = this;
        showFbFullAd();
        loadLibrary();
        // initViews must run before initData, because initData reads screenWidth and the views
        // that initViews looks up.
        initViews();
        initData();
        initActions();
        // An AsyncTask can be executed only once, so each attempt needs its own object;
        // onPostExecute creates a new one after a failure.
        cropTask = new CropTask();
    }

    private void initViews() {
        iv_crop = (TextView) findViewById(R.id.iv_crop);
        layoutToolbar = (RelativeLayout) findViewById(R.id.layoutToolbar);
        relative_controls = (RelativeLayout) findViewById(R.id.relative_controls);

        frame_create = (FrameLayout) findViewById(R.id.frame_create);
        frame_back = (FrameLayout) findViewById(R.id.frame_back);


        // Makes the video container a square as wide as the screen; initData sizes the crop view
        // inside it.
        rlcontainer = (RelativeLayout) findViewById(R.id.rl_container);
        LinearLayout.LayoutParams containerParams = (LinearLayout.LayoutParams) rlcontainer.getLayoutParams();
        screenWidth = getScreenWidth();
        containerParams.width = screenWidth;
        containerParams.height = screenWidth;
        rlcontainer.setLayoutParams(containerParams);

        cropView = (CropImageView) findViewById(R.id.cropperView);
        tv_videoName = (TextView) findViewById(R.id.tv_videoName);
        btn_back = (ImageView) findViewById(R.id.btn_back);
        textViewLeft = (TextView) findViewById(R.id.left_pointer);
        textViewRight = (TextView) findViewById(R.id.right_pointer);
        videoSliceSeekBar = (VideoSliceSeekBarH) findViewById(R.id.seek_bar);
        btn_createvideo = (ImageView) findViewById(R.id.btn_createvideo);
        ivScreen = (ImageView) findViewById(R.id.ivScreen);
        videoControlBtn = findViewById(R.id.buttonply);
        videoView = (VideoView) findViewById(R.id.videoview);
        progress_bar = (ProgressBar) findViewById(R.id.progress_bar);

        // Locks the crop rectangle to 8:16, that is a 1:2 portrait shape.
        cropView.setFixedAspectRatio(true);
        cropView.setAspectRatio(8, 16);

    }

    private void initData() {
        sourcePath = getIntent().getStringExtra("VideoPath");
        video_name = getIntent().getStringExtra("VideoName");
        tv_videoName.setText(video_name);
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        // If a metadata value is missing or not a number, parseInt throws and the reads stop
        // there. Fields not yet read keep their old values, which are 0 on a first create.
        try {
            retriever.setDataSource(sourcePath);
            oVWidth = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            oVHeight = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            rotationDegree = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
            retriever.release();
        } catch (Exception e) {
            Log.e("JNP__VideoCutter", "No video metadata for " + sourcePath + ": " + e);
        }
        // After a rotation the retained state keeps the chosen range and position; on a fresh
        // start the new state only gets the file name.
        Object instance = getLastNonConfigurationInstance();
        if (instance != null) {
            videoPlayerState = (VideoPlayerState) instance;
        }else {
            videoPlayerState.setFilename(sourcePath);
        }

        videoView.setVideoPath(sourcePath);

        // Fits the crop view to the video's displayed shape inside the screen-wide square. With
        // rotation 90 or 270 the stored sizes are swapped on screen: a 1920x1080 file on a
        // 1080-pixel screen gets height 1080 and width 1080/(1920/1080)=607, a portrait view.
        RelativeLayout.LayoutParams imageParams = (RelativeLayout.LayoutParams) cropView.getLayoutParams();
        if (rotationDegree == 90 || rotationDegree == 270) {

            if (oVWidth >= oVHeight) {

                if (oVWidth >= screenWidth) {

                    imageParams.height = screenWidth;

                    imageParams.width = (int) (screenWidth / ((float) oVWidth / oVHeight));

                } else {

                    imageParams.width = screenWidth;

                    imageParams.height = (int) (oVHeight * ((float) screenWidth / oVWidth));
                }
            } else {
                if (oVHeight >= screenWidth) {

                    imageParams.width = screenWidth;

                    imageParams.height =  (int) (screenWidth / ((float) oVHeight / oVWidth));
                } else {

                    imageParams.height = screenWidth;

                    imageParams.width = (int) (oVWidth * ((float) screenWidth / oVHeight));
                }
            }
        } else {
            // Unrotated landscape: a 1920x1080 video on a 1080-pixel screen gets width 1080 and
            // height 607. Both branches set the width to screenWidth and give the same height
            // formula in two forms.
            if (oVWidth >= oVHeight) {

                if (oVWidth >= screenWidth) {

                    imageParams.width = screenWidth;

                    imageParams.height = (int) (screenWidth / ((float) oVWidth / oVHeight));

                } else {




                    imageParams.width = screenWidth;

                    imageParams.height = (int) (oVHeight * ((float) screenWidth / oVWidth));
                }
            } else {
                // Unrotated portrait: a 1080x1920 video gets height 1080 and width
                // 1080/(1920/1080)=607.
                if (oVHeight >= screenWidth) {




                    imageParams.width = (int) (screenWidth / ((float) oVHeight / oVWidth));

                    imageParams.height = screenWidth;
                } else {



                    imageParams.width = (int) (oVWidth * ((float) screenWidth / oVHeight));

                    imageParams.height = screenWidth;
                }
            }
        }
        cropView.setLayoutParams(imageParams);

        // Glide puts a still of the video into ivScreen, which the play button hides and shows.
        Glide.with(mContext).load(sourcePath).into(ivScreen);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                // The default selection is the whole video, and a minimum gap of 0 lets the two
                // thumbs meet.
                videoSliceSeekBar.setMaxValue(mediaPlayer.getDuration());
                videoSliceSeekBar.setLeftProgress(0);
                videoSliceSeekBar.setRightProgress(mediaPlayer.getDuration());
                videoSliceSeekBar.setProgressMinDiff(0);

            }
        });



        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                // When playback reaches the end, the button shows the play icon again.
                videoControlBtn.setBackgroundResource(R.drawable.crop_play);

            }
        });

    }

    /**
     * Builds a new path for each call, inside a folder named after the app_name string at the root
     * of external storage. mkdir creates only that last folder. The file name is app_name +
     * "_temp" + current millis + ".mp4", so every run writes a separate file.
     */
    public static String getOutputPath(Context context) {

        String filePrefix = context.getResources().getString(
                R.string.app_name);
        final String dir = Environment.getExternalStorageDirectory()
                + File.separator + filePrefix;
        File newdir = new File(dir);

        if (!newdir.exists()) {
            newdir.mkdir();
        }
        String final_path = dir + File.separator + filePrefix + "_temp"
                + System.currentTimeMillis() + ".mp4";

        return final_path;


    }
    /**
     * Requests an interstitial ad and shows it as soon as it loads; the other callbacks do
     * nothing.
     */
    private void showFbFullAd() {

        interstitialAd = new InterstitialAd(this, getString(R.string.fb_inter));
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
            }

            @Override
            public void onError(Ad ad, AdError adError) {
            }

            @Override
            public void onAdLoaded(Ad ad) {
                if (interstitialAd != null && interstitialAd.isAdLoaded()) {
                    interstitialAd.show();
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });
interstitialAd.loadAd();
    }
    private void initActions() {
        frame_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        frame_create.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoView != null && videoView.isPlaying())
                    videoView.pause();

                // Crop edges are converted here on the main thread, because CropTask reads only
                // tempLeft..tempBottom.
                setRealPosition();
                // A running task is not started again. After a success the activity finishes;
                // after a failure onPostExecute has already put a fresh task in place.
                if (cropTask.getStatus() == AsyncTask.Status.RUNNING) {
                    Toast.makeText(mContext, "Cropping is already in progress..", Toast.LENGTH_SHORT).show();
                } else {
                    cropTask.execute();
                }
            }
        });
        videoControlBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // The icon and the still are chosen from the state before performVideoViewClick
                // flips it: a playing video gets the play icon and the still shown again.
                if (videoView != null && videoView.isPlaying()) {
                    ivScreen.setVisibility(View.VISIBLE);
                    videoControlBtn.setBackgroundResource(R.drawable.crop_play);

                } else {
                    videoControlBtn.setBackgroundResource(R.drawable.crop_pause);
                    ivScreen.setVisibility(View.GONE);
                }
                performVideoViewClick();
            }
        });
        videoSliceSeekBar.setSeekBarChangeListener(new VideoSliceSeekBarH.SeekBarChangeListener() {
            @Override
            public void SeekBarValueChanged(int leftThumb, int rightThumb) {
                // The video seeks to the left edge only when getSelectedThumb returns 1. Both
                // thumb values are always stored, and CropTask turns them into a start time and a
                // duration.
                if (videoSliceSeekBar.getSelectedThumb() == 1)
                    videoView.seekTo(videoSliceSeekBar.getLeftProgress());
                textViewLeft.setText(getTimeForTrackFormat(leftThumb, true));
                textViewRight.setText(getTimeForTrackFormat(rightThumb, true));
                videoPlayerState.setStart(leftThumb);
                videoPlayerState.setStop(rightThumb);

            }
        });
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        return videoPlayerState;
    }
    /**
     * Pausing unblocks the slice and removes the play marker. Starting always seeks to the left
     * thumb first, so playback restarts from the start of the range, and then starts StateObserver
     * polling.
     */
    private void performVideoViewClick() {
        if (videoView.isPlaying()) {
            videoView.pause();
            videoSliceSeekBar.setSliceBlocked(false);
            videoSliceSeekBar.removeVideoStatusThumb();


        } else {
            videoView.seekTo(videoSliceSeekBar.getLeftProgress());
            videoView.start();
            videoSliceSeekBar.videoPlayingProgress(videoSliceSeekBar.getLeftProgress());
            videoStateObserver.startVideoProgressObserving();


        }
    }

    /**
     * Opens the preview with the uncut source path and skips ffmpeg entirely.
     */
    public void continue_crop(View view){
        Intent intent = new Intent(mContext, ColorPhonePreviewActivity.class);
        intent.putExtra("from", "path");
        intent.putExtra("path", sourcePath);
        mContext.startActivity(intent);
        finish();
    }

    /**
     * Scales the crop edges from crop-view pixels to video pixels, using the ratio of frame size
     * to view size. For rotation 90 or 270 the frame width is the stored height. Example: an
     * unrotated 1920x1080 video shown 1080 wide turns a left edge of 100 into 100*1920/1080=177,
     * with the int cast truncating.
     */
    private void setRealPosition() {
        if (rotationDegree == 90 || rotationDegree == 270) {
            float fWidth = oVHeight;
            float fHeight = oVWidth;

            float sWidth = cropView.getWidth();
            float sHeight = cropView.getHeight();


            tempLeft = (int) (CropImageView.left * fWidth / sWidth);
            tempRight = (int) (CropImageView.right * fWidth / sWidth);

            tempTop = (int) (CropImageView.top * fHeight / sHeight);
            tempBottom = (int) (CropImageView.bottom * fHeight / sHeight);
        } else {

            float fWidth = oVWidth;
            float fHeight = oVHeight;

            float sWidth = cropView.getWidth();
            float sHeight = cropView.getHeight();


            tempLeft = (int) (CropImageView.left * fWidth / sWidth);
            tempRight = (int) (CropImageView.right * fWidth / sWidth);

            tempTop = (int) (CropImageView.top * fHeight / sHeight);
            tempBottom = (int) (CropImageView.bottom * fHeight / sHeight);
        }
    }
    /**
     * Width of the default display in pixels, taken from the system resources and not from this
     * window.
     */
    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }
    /**
     * Splits milliseconds with integer division: 125000 gives minutes 2 and seconds 5. With
     * display true this shows "02:05", and otherwise "2:05". Minutes wrap through %60 and no hour
     * part is shown.
     */
    public String getTimeForTrackFormat(int timeInMills, boolean display) {
        int minutes = timeInMills / (1000 * 60);
        int seconds = (timeInMills - minutes * 60 * 1000) / 1000;

        StringBuilder out = new StringBuilder();
        out.append(display ? (minutes < 10 ? "0" : "") : "")
                .append(minutes % 60).append(":")
                .append(seconds < 10 ? "0" + seconds : "" + seconds);
        return out.toString();
    }
    @Override
    protected void onResume() {
        // Seeks back to the position saved in onPause, or to the retained position after a
        // rotation.
        videoView.seekTo(videoPlayerState.getCurrentTime());
        super.onResume();

    }
    @Override
    protected void onPause() {
        super.onPause();
        // Saves the playback position so that onResume can restore it.
        videoPlayerState.setCurrentTime(videoView.getCurrentPosition());

    }
    @Override
    public void onBackPressed() {
        // Back always goes to MainActivity in a new, cleared task instead of using the default
        // back behaviour; super is not called.
        Intent intent = new Intent(VideoCutterActivity.this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    /**
     * Runs the crop in the background. onPreExecute shows progress, doInBackground builds the
     * ffmpeg arguments and waits for the process, and onPostExecute opens the preview on success.
     */
    @SuppressLint("NewApi")
    private class CropTask extends AsyncTask<Void, Void, Void> {
        private String destinationPath;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();



                progress_bar.setVisibility(View.VISIBLE);

        }
        @Override
        protected Void doInBackground(Void... params) {

            // Builds the four corners of an axis-aligned rectangle from the edges; outW and outH
            // are its width and height in video pixels.
            leftTopX = tempLeft;
            leftTopY = tempTop;

            rightTopX = tempRight;
            rightTopY = tempTop;

            leftBottomX = tempLeft;
            leftBottomY = tempBottom;

            rightBottomX = tempRight;
            rightBottomY = tempBottom;
            int outW = rightTopX - leftTopX;
            int outH = leftBottomY - leftTopY;

            // Converts to whole seconds by integer division: a start of 12750 ms becomes "12" and
            // a 9999 ms range gives duration "9", so fractions of a second are dropped.
            String start = String.valueOf(videoPlayerState.getStart()/1000);
            String duration = String.valueOf(videoPlayerState.getDuration()/1000);



            destinationPath = getOutputPath(mContext);
            try {

                // Width and height are passed one pixel smaller, x one larger and y one smaller
                // than the measured rectangle. For example, edges 100 to 707 give w 606 and x 101.
                args = make(start,
                        duration, sourcePath, destinationPath,
                        "" + (outW - 1), "" + (outH - 1),
                        ""+ (leftTopX + 1), ""+ (leftTopY - 1));




                try {
                    final Process process = new ProcessBuilder(args).redirectErrorStream(true).start();

                    // The encoder's progress output is read off as it comes, so a full pipe never
                    // blocks it.
                    InputStream output = process.getInputStream();
                    byte[] buffer = new byte[4096];
                    while (output.read(buffer) >= 0) {
                    }

                    // After end of output, the loop keeps polling until the process has ended;
                    // only exit code 0 counts as a cut.
                    while (true) {
                        if (isProcessCompleted(process)) {
                            break;
                        }
                    }
                    cropped = process.exitValue() == 0;

                    destroyProcess(process);
                } catch (Throwable e) {
                    // With null nothing is destroyed, and cropped stays false, so the failure
                    // message follows.
                    destroyProcess(null);
                    e.printStackTrace();
                }


            } catch (Exception e) {
                return null;
            }
            return null;
        }

        String[] args;
        /**
         * Read by onPostExecute on the main thread; a fresh task starts with false.
         */
        private boolean cropped;

        @Override
        protected void onPostExecute(Void result) {
            progress_bar.setVisibility(View.GONE);

                // The preview opens only on the cut video. A failed run stays here with a fresh
                // task, so create can be pressed again.
                if (!cropped) {
                    Toast.makeText(mContext, "Cropping failed", Toast.LENGTH_SHORT).show();
                    cropTask = new CropTask();
                    return;
                }
                Intent intent = new Intent(mContext, ColorPhonePreviewActivity.class);
                intent.putExtra("from", "path");
                intent.putExtra("path", destinationPath);
                mContext.startActivity(intent);
                finish();


        }
        /**
         * Destroys the process only when it is not null.
         */
        public void destroyProcess(Process process) {
            if(process != null) {
                process.destroy();
            }
        }
        /**
         * exitValue throws IllegalThreadStateException while the process is still running, so a
         * normal return means it has ended; null counts as ended.
         */
        public boolean isProcessCompleted(Process process) {
            try {
                if(process == null) return true;
                process.exitValue();
                return true;
            } catch (IllegalThreadStateException e) {
                // still running
            }
            return false;
        }
        /**
         * This path must match the file that loadLibrary copies and marks executable.
         */
        public String getFFmpeg(Context c) {
            return c.getFilesDir().getAbsolutePath() + File.separator + "ffmpeg";
        }
        /**
         * Builds a fixed list of 29 arguments. -y overwrites the output, -ss before -i seeks the
         * input to start, and the crop filter takes w, h, x and y. The output is 15 fps mpeg4
         * video at 2500k with the audio copied unchanged. -t limits the output to duration
         * seconds, and the destination path comes last.
         */
        public String[] make(String start, String duration, String filePath, String destinationPath, String w, String h, String x, String y) {
            String[] command = new String[29];
            command[0] = getFFmpeg(mContext);
            command[1] = "-y";
            command[2] = "-ss";
            command[3] = start;
            command[4] = "-i";
            command[5] = filePath;
            command[6] = "-strict";
            command[7] = "experimental";
            command[8] = "-threads";
            command[9] = "2";
            command[10] = "-vf";
            command[11] = "crop=w=" + w + ":h=" + h + ":x=" + x + ":y=" + y;
            command[12] = "-r";
            command[13] = "15";
            command[14] = "-ab";
            command[15] = "128k";
            command[16] = "-vcodec";
            command[17] = "mpeg4";
            command[18] = "-acodec";
            command[19] = "copy";
            command[20] = "-b:v";
            command[21] = "2500k";
            command[22] = "-sample_fmt";
            command[23] = "s16";
            command[24] = "-ss";
            command[25] = "0";
            command[26] = "-t";
            command[27] = duration;
            command[28] = destinationPath;
            return command;
        }
    }


    /**
     * Polls playback every 50 ms on the main thread's looper. It moves the seek bar's play marker
     * and stops playback at the right thumb. alreadyStarted skips sending while a message is
     * already queued.
     */
    private class StateObserver extends Handler {
        private boolean alreadyStarted = false;

        private Runnable observerWork = new Runnable() {
            @Override
            public void run() {
                startVideoProgressObserving();
            }
        };

        private void startVideoProgressObserving() {
            if (!alreadyStarted) {
                alreadyStarted = true;
                sendEmptyMessage(0);
            }
        }
        @Override
        public void handleMessage(Message msg) {
            // The flag is cleared first so that the next delayed run can send again.
            alreadyStarted = false;
            videoSliceSeekBar.videoPlayingProgress(videoView.getCurrentPosition());
            // Polling continues while the video plays and is still before the right thumb.
            // Otherwise playback pauses, the play icon and the still come back, and the slice is
            // unblocked.
            if (videoView.isPlaying() && videoView.getCurrentPosition() < videoSliceSeekBar.getRightProgress()) {
                postDelayed(observerWork, 50);
            } else {
                if (videoView.isPlaying()) {
                    videoView.pause();
                    videoControlBtn.setBackgroundResource(R.drawable.crop_play);
                    ivScreen.setVisibility(View.VISIBLE);
                }
                videoSliceSeekBar.setSliceBlocked(false);
                videoSliceSeekBar.removeVideoStatusThumb();
            }
        }
    }


    /**
     * Range start and stop and the saved position, all in milliseconds. getDuration is stop minus
     * start, and isValid is true only when stop is greater than start.
     */
    public class VideoPlayerState {
        private String filename;
        private int start = 0;

        private int currentTime = 0;
        private String messageText;

        public String getMessageText() {
            return messageText;
        }

        public void setMessageText(String messageText) {
            this.messageText = messageText;
        }

        public String getFilename() {
            return filename;
        }

        public void setFilename(String filename) {
            this.filename = filename;
        }

        public int getStart() {
            return start;
        }

        public void setStart(int start) {
            this.start = start;
        }


        private int stop = 0;

        public int getStop() {
            return stop;
        }

        public void setStop(int stop) {
            this.stop = stop;
        }


        /**
         * Zeroes the range only; the file name and currentTime are kept.
         */
        public void reset() {
            start = stop = 0;
        }

        public int getDuration() {
            return stop - start;
        }

        public int getCurrentTime() {
            return currentTime;
        }

        public void setCurrentTime(int currentTime) {
            this.currentTime = currentTime;
        }

        public boolean isValid() {
            return stop > start;
        }
    }
}
