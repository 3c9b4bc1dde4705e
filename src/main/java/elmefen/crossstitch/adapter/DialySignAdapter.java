/*
 * Shows a fixed row of five daily reward cells in a RecyclerView: cells before the current index
 * show a collected marker, the current cell is labelled as today, and the others show their coin
 * count from the supplied array. The current index is the only state that changes; update advances
 * it by one and rebinds every cell.
 */
package elmefen.crossstitch.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import elmefen.crossstitch.R;

public class DialySignAdapter extends RecyclerView.Adapter {

    private Context mContext;
    private int mDaily;

    /**
     * Zero-based index of today's cell; at 5 or more, all five cells show as collected and none is
     * labelled today.
     */
    private int mCurrent;


    /**
     * Read only at positions at or after mCurrent, so it needs an entry for each such position up
     * to 4.
     */
    private String[] coinNumber;


    public DialySignAdapter(Context context, int daily, int current, String[] coins){
        this.mContext = context;
        this.mDaily = daily;
        this.mCurrent = current;
        this.coinNumber = coins;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder,final int position) {
        DailySignViewHolder dayHolder = (DailySignViewHolder)holder;
        // With mCurrent 2, cell 0 gets the day string followed by "1", and cell 2 gets the today
        // string.
        if (position == this.mCurrent) {
            dayHolder.day.setText(mContext.getString(R.string.daily_sign_today));
        } else {
            dayHolder.day.setText(mContext.getString(R.string.daily_sign_day) + (position +1));
        }
        // Both branches set the collected marker and the reward layout, because recycled holders
        // keep their previous visibility.
        if (position < this.mCurrent) {

            dayHolder.rewardLayout.setVisibility(View.GONE);
            dayHolder.got.setVisibility(View.VISIBLE);
        } else {
            dayHolder.rewardLayout.setVisibility(View.VISIBLE);
            dayHolder.coin.setText(this.coinNumber[position]);

            // Only positions 1 and 4 show the extra badge text; every other cell hides it.
            if (position == 1) {
                dayHolder.protect.setText("x3");
                dayHolder.protect.setVisibility(View.VISIBLE);
            } else if (position == 4 ) {
                dayHolder.protect.setText("x8");
                dayHolder.protect.setVisibility(View.VISIBLE);
            } else {
                dayHolder.protect.setVisibility(View.GONE);
            }
            dayHolder.got.setVisibility(View.GONE);
        }
    }


    public void update() {
        // Has no upper bound, so repeated calls move past the last cell.
        this.mCurrent++;
        this.notifyDataSetChanged();
    }
    @NonNull
    @Override
    public DailySignViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new DailySignViewHolder(LayoutInflater.from(mContext).inflate(R.layout.daily_item,null,false));
    }

    @Override
    public int getItemCount() {
        // Fixed at five, whatever the coin array's length.
        return 5;
    }

    private class DailySignViewHolder extends RecyclerView.ViewHolder {
        private TextView day;
        private TextView coin;
        private TextView got;

        private TextView protect;

        private RelativeLayout rewardLayout;
        public DailySignViewHolder(View itemView) {
            super(itemView);
            coin = itemView.findViewById(R.id.coin_number);
            protect = itemView.findViewById(R.id.protect_number);
            day = itemView.findViewById(R.id.day_text);
            rewardLayout = itemView.findViewById(R.id.reward_layout);
            got = itemView.findViewById(R.id.got);

        }
    }


}
