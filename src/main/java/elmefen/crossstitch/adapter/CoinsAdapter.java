/*
 * Fills a list of coin store offers from CoinsBean entries and reports taps on them. getView
 * inflates item_task_coins for each row, binds the bean at that position, and attaches a click
 * handler to the row's root layout. A caller registers an OnStoreBuyListener through
 * setOnStoreBuyListener. The click handler reads that field only when tapped, so a listener set
 * after rows exist still receives their taps, and taps made before any listener is set are
 * dropped.
 */
package elmefen.crossstitch.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import elmefen.crossstitch.R;
import elmefen.crossstitch.bean.CoinsBean;
import elmefen.crossstitch.view.StrokeTextView;

import java.util.ArrayList;

public class CoinsAdapter extends BaseAdapter {





    /**
     * Created once from the constructor's context and reused by every getView call.
     */
    private LayoutInflater layoutInflater;



    /**
     * Held by reference, and getCount and getItem read it directly, so the caller must pass a
     * non-null list.
     */
    private ArrayList<CoinsBean> coinsList;




    public CoinsAdapter(Context context, ArrayList<CoinsBean> coinsList) {


        // 获得LayoutInflater实例
        layoutInflater = LayoutInflater.from(context);

        this.coinsList = coinsList;

    }


    @Override
    public int getCount() {
        return coinsList.size();
    }

    @Override
    public Object getItem(int position) {
        return coinsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they do not stay with an item when the list changes.
        return position;

}

    @SuppressLint("SetTextI18n")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // 加载布局文件
        View newConvertView = layoutInflater.inflate(R.layout.item_task_coins, null);
        // A new row is inflated on every call and convertView is ignored, so each view below is
        // found and bound from scratch.
        RelativeLayout rlParent = newConvertView.findViewById(R.id.rl_parent);
        ImageView ivCommodity = newConvertView.findViewById(R.id.iv_commodity);
        ImageView ivBest = newConvertView.findViewById(R.id.iv_best);
        TextView tvDiscount = newConvertView.findViewById(R.id.tv_discount);
        TextView tvBuy = newConvertView.findViewById(R.id.tv_buy);
        StrokeTextView tvIntroduce = newConvertView.findViewById(R.id.tv_introduce);
        TextView tvOriginalPrice = newConvertView.findViewById(R.id.tv_original_price);


        // Keeps a position past the list's end from reading out of range; such a row is returned
        // inflated but unbound and without a click handler.
        if(coinsList!=null&&coinsList.size()>position){
            // getCommodity is used as a drawable resource id for the product picture.
            ivCommodity.setBackgroundResource(coinsList.get(position).getCommodity());

            // Only the first offer carries the best-value badge.
            if(position==0) {
                ivBest.setVisibility(View.VISIBLE);
            }else {
                ivBest.setVisibility(View.GONE);
            }

            // A positive discount is shown as a minus percentage, e.g. 15 becomes "-15%"; zero or
            // a negative value hides the label.
            if(coinsList.get(position).getDiscount()>0) {
                tvDiscount.setVisibility(View.VISIBLE);
                tvDiscount.setText("-"+coinsList.get(position).getDiscount()+"%");
            }else {
                tvDiscount.setVisibility(View.GONE);
            }


            tvIntroduce.setBorderColor( coinsList.get(position).getBorderColor());
            // A null intro hides the outlined label, though the border colour is applied either
            // way.
            if(coinsList.get(position).getIntroduce()==null){
                tvIntroduce.setVisibility(View.GONE);
            }else {
                tvIntroduce.setVisibility(View.VISIBLE);
                tvIntroduce.setText(coinsList.get(position).getIntroduce());
            }


            if(coinsList.get(position).getOriginalPrice()==null){
                tvOriginalPrice.setVisibility(View.GONE);
            }else {
                tvOriginalPrice.setVisibility(View.VISIBLE);
                // The old price is struck through and shown only when one exists.
                tvOriginalPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                tvOriginalPrice.setText(coinsList.get(position).getOriginalPrice());
            }


            tvBuy.setText(coinsList.get(position).getPrice());
            // position is captured as final, so the listener gets the index this row was bound
            // with.
            rlParent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onStoreBuyListener != null) {
                        onStoreBuyListener.onStoreBuy(position);
                    }

                }
            });
        }

        return newConvertView;
    }


    public void setOnStoreBuyListener(OnStoreBuyListener onStoreBuyListener) {
        this.onStoreBuyListener = onStoreBuyListener;
    }



    public interface OnStoreBuyListener{
        void onStoreBuy(int position);
    }

    private OnStoreBuyListener onStoreBuyListener;

}
