/*
 * Shows theme preview images from the app's assets in a RecyclerView, marks the one whose position
 * matches the saved selection, and reports taps through a callback. Each list entry is a path
 * relative to the assets folder. On each bind, the adapter reads the stored selected index from
 * SPUtils and shows or hides the active marker. It then loads the image with Glide, sizes the card
 * from the screen dimensions and wires the image's click to the listener with that position.
 */
package vintage.dream.fullscreenvideocallerid.app.Caller_Id.adpter;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import vintage.dream.fullscreenvideocallerid.app.Caller_Id.my_utils.DisplayUtils;
import vintage.dream.fullscreenvideocallerid.app.Caller_Id.my_utils.SPUtils;
import vintage.dream.fullscreenvideocallerid.app.Caller_Id.my_utils.UiUtils;
import vintage.dream.fullscreenvideocallerid.app.R;

public class ColorAdapter extends RecyclerView.Adapter<ColorAdapter.ViewHolder> {
    private Context mContext;
    private ArrayList<String> themeList;
    private rvClickListener clickListener;
    /**
     * Created once per adapter and read on every bind to find which position is the selected
     * theme.
     */
    private SPUtils sp;

    public ColorAdapter(final Context mContext, final ArrayList<String> themeList, rvClickListener listener) {
        this.mContext = mContext;
        this.themeList = themeList;
        this.clickListener = listener;
        this.sp = new SPUtils(mContext);
    }

    @NonNull
    public ViewHolder onCreateViewHolder(@NonNull final ViewGroup viewGroup, final int n) {
        return new ViewHolder(LayoutInflater.from(this.mContext).inflate(R.layout.rakta_videoringtone_incomingcall_card_theme, viewGroup, false));
    }

    public void onBindViewHolder(@NonNull final ViewHolder viewHolder, final int n) {
        // The default 0 marks the first theme active when nothing has been saved. Because the
        // check runs only at bind time, the adapter must be rebound after the selection changes
        // for the marker to move.
        if(sp.read(sp.SELECTED_THEME,0) == n){
            // Both branches set visibility and padding, so a recycled holder never keeps the
            // previous item's marker state.
            viewHolder.linearActive.setVisibility(View.VISIBLE);
            UiUtils.setPaddingBottom(mContext, viewHolder.ivTheme, 10);
        } else {
            viewHolder.linearActive.setVisibility(View.GONE);
            UiUtils.setPaddingBottom(mContext, viewHolder.ivTheme, 0);
        }

        String url = themeList.get(n);
        Glide.with(mContext).load(Uri.parse("file:///android_asset/" + url)).into(viewHolder.ivTheme);

        // -1 is MATCH_PARENT width. The height is the screen height divided by 2.5, so a 2000 px
        // tall display gives 800 px cards.
        viewHolder.cvMain.setLayoutParams(new LinearLayout.LayoutParams(-1, (int) (DisplayUtils.getDisplayHeight(mContext)/2.5)));
        // The image takes half the screen width (1080 px gives 540) and the same height as its
        // card.
        viewHolder.ivTheme.setLayoutParams(new RelativeLayout.LayoutParams(DisplayUtils.getDisplayWidth(mContext)/2, (int) (DisplayUtils.getDisplayHeight(mContext)/2.5)));
        viewHolder.ivTheme.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                clickListener.onClick(n);
            }
        });
    }

    public int getItemCount() {
        return this.themeList.size();
    }

    /**
     * Receives the adapter position of the tapped theme image.
     */
    public interface rvClickListener {
        void onClick(int position);
    }


    /**
     * Looks up the marker, image and card views once, so binds don't repeat findViewById.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView ivTheme;
        private LinearLayout linearActive;
        private RelativeLayout cvMain;

        public ViewHolder(final View itemView) {
            super(itemView);
            this.ivTheme = (ImageView) itemView.findViewById(R.id.iv_theme);
            this.linearActive = (LinearLayout) itemView.findViewById(R.id.linear_active);
            this.cvMain = (RelativeLayout) itemView.findViewById(R.id.cv_main);
        }
    }
}
