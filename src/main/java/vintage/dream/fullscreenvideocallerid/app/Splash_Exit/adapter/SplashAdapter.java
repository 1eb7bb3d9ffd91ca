package vintage.dream.fullscreenvideocallerid.app.Splash_Exit.adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import vintage.dream.fullscreenvideocallerid.app.R;
import vintage.dream.fullscreenvideocallerid.app.Splash_Exit.modal.AppList;

/**
 * Shows each app's icon and name; a tap opens its store page.
 */
public class SplashAdapter extends RecyclerView.Adapter<SplashAdapter.ViewHolder> {

    private Context mContext;
    private ArrayList<AppList> appList;

    public SplashAdapter(Context mContext, ArrayList<AppList> appList) {
        this.mContext = mContext;
        this.appList = appList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int n) {
        // Every position uses the same layout; the view type argument is ignored.
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_splash_app, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int n) {
        final AppList app = appList.get(n);
        viewHolder.tvAppName.setText(app.getName());
        // Glide loads asynchronously and, for a recycled row, replaces the request that view had
        // before.
        Glide.with(mContext).load(app.getIcon()).into(viewHolder.ivAppIcon);
        // The listener is set again on each bind, so a recycled row opens the app now at its
        // position.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The market scheme is handled only by an installed store app; without one,
                    // startActivity throws ActivityNotFoundException and a toast is shown instead.
                    mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + app.getPackageName())));
                } catch (ActivityNotFoundException anfe) {
                    Toast.makeText(mContext, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Reads the size at call time, so the count follows the shared list.
        return appList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView ivAppIcon;
        private TextView tvAppName;

        public ViewHolder(View itemView) {
            super(itemView);
            ivAppIcon = (ImageView) itemView.findViewById(R.id.iv_app_icon);
            tvAppName = (TextView) itemView.findViewById(R.id.tv_app_name);
        }
    }
}
