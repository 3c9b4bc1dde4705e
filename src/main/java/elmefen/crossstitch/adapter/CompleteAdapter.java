/*
 * Shows finished and in-progress works in a two-column grid, sized the same way as the collection
 * list, and decides what a tap opens. clickDraw computes the percentage already stitched. It sends
 * complete works to ShareActivity, works under 20 percent straight to CrossStitchActivity, and the
 * rest through the type 1 dialog at price 0. A long press toggles the collected flag in place: the
 * item keeps its position in mData, the flag is saved through the DAO, MenuUtil is told, and only
 * this cell's badge changes. The unlock dialog casts mContext to MainActivity, so the host must be
 * one.
 */
package elmefen.crossstitch.adapter;

import android.content.Intent;
import android.graphics.Point;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import elmefen.crossstitch.CrossStitchApplication;
import elmefen.crossstitch.R;
import elmefen.crossstitch.activity.CrossStitchActivity;
import elmefen.crossstitch.activity.MainActivity;
import elmefen.crossstitch.activity.ShareActivity;
import elmefen.crossstitch.model.CrossStitch;
import elmefen.crossstitch.util.Constant;
import elmefen.crossstitch.util.MenuUtil;
import elmefen.crossstitch.view.DialogHelper;
import elmefen.crossstitch.view.RippleLayout;
import elmefen.crossstitch.view.UnlockDialog;
import elmefen.crossstitch.view.WorkShowView;

import java.util.List;

public class CompleteAdapter extends  RecyclerView.Adapter<CompleteAdapter.CompleteViewHolder>{

	private static class InteralHandler extends Handler{}
	private List<CrossStitch> mData;
	private static final InteralHandler MHANDLER = new InteralHandler();
	private FragmentActivity mContext;
	private int moreWidth=0;
	public class CompleteViewHolder extends RecyclerView.ViewHolder{
		private View mItem;
		private WorkShowView mCv;
		private RippleLayout mView;
		private ImageView mCollection;
		public CompleteViewHolder(View itemView) {
			super(itemView);
			mItem=itemView;
			mCv=mItem.findViewById(R.id.complete);
			mCollection=mItem.findViewById(R.id.iv_collection);
			mView=mItem.findViewById(R.id.view);
			mView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

					// An empty or null list leaves taps with nothing to open, and a stale or
					// NO_POSITION index is skipped below.
					if(null==mData||mData.size()==0) return;
					int position=getAdapterPosition();
					if(position!=RecyclerView.NO_POSITION&&position<mData.size()){
						clickDraw(position);
					}
				}

			});
			mView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View view) {
					int pos=getAdapterPosition();
					// Returning false leaves the long press unconsumed when the holder is no
					// longer bound.
					if(pos==RecyclerView.NO_POSITION) return false;
					CrossStitch cs=mData.get(pos);
					if(cs.getCollected()==1)
					{
						cs.setCollected(0);
						// The item keeps its place, so the badge is changed directly on this
						// holder and no rebind is requested.
						mData.set(pos,cs);
						CrossStitchApplication.getInstance().getDaoSession().getCrossStitchDao().update(cs);

						// true tells MenuUtil the work was uncollected; false, below, that it was
						// collected. Both are tagged with this list's name.
						MenuUtil.updateCollectionData(cs,mContext,true,"complete");
						mCollection.setVisibility(View.GONE);


					}
					else
					{

						cs.setCollected(1);
						mData.set(pos,cs);
						CrossStitchApplication.getInstance().getDaoSession().getCrossStitchDao().update(cs);
						MenuUtil.updateCollectionData(cs,mContext,false,"complete");
						mCollection.setVisibility(View.VISIBLE);
					}
					return true;
				}
			});
		}

	}
	public CompleteAdapter(FragmentActivity context,List<CrossStitch> data,RecyclerView recyclerView){
		mContext=context;
		mData=data;

	}
    private void goColor(int position) {
        Intent intent = new Intent(mContext, CrossStitchActivity.class);
        intent.putExtra("path", mData.get(position).getName());
        // assert is true unless the work's isWeek is 1. No first-time guide is shown from this
        // list.
        intent.putExtra("assert", mData.get(position).getIsWeek() != 1);
        mContext.startActivityForResult(intent, Constant.COLOR_RESULT);
    }

	private void goShare(CrossStitch cs){
		Intent intent = new Intent(mContext, ShareActivity.class);
		intent.putExtra("data", cs);
		mContext.startActivity(intent);
	}

	/**
	 * On success, the work is marked unlocked and saved through the DAO before coloring opens.
	 */
	private void unlockDraw(final CrossStitch crossStitch, int unlockType, int price,
							final int position) {
		DialogHelper.showUnlock(((MainActivity) mContext).getFragmentManager(),
                (MainActivity) mContext, crossStitch, unlockType, price, true, null,
					new UnlockDialog.UnlockListener() {
					@Override
					public void unlock() {
					crossStitch.setIsLock(1);
					CrossStitchApplication.getInstance().getDaoSession().getCrossStitchDao().update(crossStitch);
					goColor(position);
				}
			});
	}

	/**
	 * Uses the same two-column sizing as the collection list. The cell width is half the screen
	 * minus six swidth gaps, plus two gaps, and the height follows the work's height-to-width
	 * ratio with integer division. E.g. a 720 px screen with swidth 12 gives an image width of 324
	 * and a cell width of 348. Returns the width and height.
	 */
	public int[] ItemSetMargin(CompleteViewHolder holder, int position, int swidth){
		RecyclerView.LayoutParams margin=new RecyclerView.LayoutParams(0,0);
		Point outSize=new Point();

		int[] size=new  int[2];

		mContext.getWindowManager().getDefaultDisplay().getSize(outSize);
		int wth=(outSize.x-6*swidth)/2;
		margin.width=wth+2*swidth;
		margin.height=(mData.get(position).getHeight()*wth)/mData.get(position).getWidth()+2*swidth;

		holder.itemView.setLayoutParams(margin);

		size[0]=margin.width;
		size[1]=margin.height;

		return size;
	}

    public void clickDraw(int position) {
        CrossStitch crossStitch = mData.get(position);
        float progress = 0;

        if (crossStitch != null) {
            char[][] pieces = crossStitch.getPieceArr();
            // The percentage already stitched: a work past 20% shows the carry-on dialog first.
            progress = 100 - crossStitch.getRemainNum() * 100F / (pieces.length * pieces[0].length);
        }
        int drawType = 1;
        if (crossStitch.getComplete() == 1) {//分享
            goShare(crossStitch);
        } else {
                // Under 20 percent stitched opens coloring directly; 20 or more, e.g. 60, shows
                // the type 1 dialog with price 0 first.
                if (progress < 20) {
                    goColor(position);
                } else {
                    unlockDraw(crossStitch, drawType, 0, position);
                }
        }

    }


	@Override
	public int getItemCount() {
		return mData==null?0:mData.size();
	}

	@Override
	public void onBindViewHolder(CompleteViewHolder holder, int position) {
		// The 6dp dimension in pixels is the gap used for cell sizing.
		int width=mContext.getResources().getDimensionPixelOffset(R.dimen.dimen_6dp);
		int[] size=ItemSetMargin(holder,position,width);
		if(mData.get(position)==null)return;
		// Here the badge follows the stored collected flag rather than always showing.
		holder.mCollection.setVisibility(mData.get(position).getCollected()==1?View.VISIBLE:View.GONE);
		if(mData.get(position).getSavePath()!=null)
			holder.mCv.setSrcBitmap(mData.get(position).getSavePath(),mData.get(position).getName(),true,mData.get(position).getNoAssert()!=1,size[0],size[1]);
		else
			holder.mCv.setSrcBitmap(mData.get(position).getSavePath(),mData.get(position).getName(),true,mData.get(position).getNoAssert()!=1,size[0],size[1]);
	}

	@Override
	public CompleteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		LayoutInflater inflater=LayoutInflater.from(mContext);
		View view=inflater.inflate(R.layout.complete_item,null,false);
		return new CompleteViewHolder(view);
	}
}
