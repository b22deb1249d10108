/*
 * Backs a sectioned daily-report list whose rows are maps holding a type string, a content value
 * and a section name, drawn as title, news or "more" rows with cached view holders. Section names
 * come from setSections, and the section lookups match them against each row's section key;
 * getTitleState uses those lookups to tell the pinned header whether the current row ends its
 * section. A horizontal swipe on a news row toggles an overlay with email and favorite buttons,
 * and lastview remembers the last overlay shown so that a later touch on a title or news row hides
 * it. The favorite button sends a store or remove request and, on success, flips the news object's
 * flag, syncs the activity's list and refreshes. setAdapterData must run before any view is built,
 * because it supplies the context and the inflater.
 */
package com.renralor.newsmonitor.view.adapter;

import android.content.Context;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.renralor.newsmonitor.Constants;
import com.renralor.newsmonitor.R;
import com.renralor.newsmonitor.UIManager;
import com.renralor.newsmonitor.entity.DailyItemObject;
import com.renralor.newsmonitor.entity.NewsObject;
import com.renralor.newsmonitor.entity.ResultJsonObject;
import com.renralor.newsmonitor.listener.HttpCallbackListener;
import com.renralor.newsmonitor.network.WebServiceFactory;
import com.renralor.newsmonitor.util.Utils;
import com.renralor.newsmonitor.view.TitleBarListView;
import com.renralor.newsmonitor.view.activity.DailyReportActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DailyAdapter extends BaseAdapter implements SectionIndexer {
	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Each row map holds a Constants.TYPE string, a Constants.CONTENT value and an optional
	 * Constants.SECTIONS name; CONTENT is a String for title rows and a NewsObject for news rows.
	 * The list stays null until setAdapterData, and getCount then reports 0.
	 */
	private List<HashMap<String, Object>> mList;
	/**
	 * View type ids must stay in the range 0 to TYPE_COUNT-1, because ListView uses them to index
	 * its recycle bins.
	 */
	private static final int TYPE_TITLE = 0;
	private static final int TYPE_CONTENT = 1;
	private static final int TYPE_MORE = 2;
	private static final int TYPE_COUNT = 3;

	TitleBarListView listView;
	public ItemClickListener itemlistener;
	/**
	 * One description per DailyItemObject, in list order. A null or empty list passed to
	 * setSections leaves the previous array in place.
	 */
	private String[] sections;
	/**
	 * Overlay most recently revealed by a swipe; it is shared across all rows so that touching any
	 * title or news row can hide it.
	 */
	RelativeLayout lastview;

	public interface ItemClickListener {
		public void onClick(int position);
	}

	public void setOnItemClickListener(ItemClickListener listener) {
		this.itemlistener = listener;
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Unknown type strings fall back to the title layout, so such rows render as headers.
	 */
	@Override
	public int getItemViewType(int pos) {
		String type = (String) mList.get(pos).get(Constants.TYPE);
		if (type.equals(Constants.TYPE_TITLE)) {
			return TYPE_TITLE;
		} else if (type.equals(Constants.TYPE_NEWS_CONTENT)) {
			return TYPE_CONTENT;
		} else if (type.equals(Constants.TYPE_MORE_NEWS)) {
			return TYPE_MORE;
		} else
			return TYPE_TITLE;
	}

	@Override
	public int getViewTypeCount() {
		return TYPE_COUNT;
	}

	/**
	 * Scans the rows linearly and returns the first one whose section name equals the requested
	 * one; rows without a section key compare as the empty string. Example: with sections
	 * {"A","B"} and rows A, A, B, section 1 gives 2, and section 2 gives -1.
	 */
	@Override
	public int getPositionForSection(int sectionIndex) {
		if (sectionIndex < sections.length) {
			String section = sections[sectionIndex];
			for (int i = 0; i < mList.size(); i++) {
				String rowSection = mList.get(i).get(Constants.SECTIONS) == null ? ""
						: (String) mList.get(i).get(Constants.SECTIONS);
				if (rowSection.equals(section)) {
					return i;
				}
			}
		}
		return -1;
	}

	/**
	 * Reverse lookup from a row's section name to its index in sections; a name that isn't in the
	 * array gives -1.
	 */
	@Override
	public int getSectionForPosition(int position) {
		String section = (String) mList.get(position).get(Constants.SECTIONS);
		for (int i = 0; i < this.sections.length; i++) {
			if (this.sections[i].equals(section)) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public Object[] getSections() {
		return sections;
	}

	// State of the pinned section title: 0 none, 1 shown, 2 at the last row of its section
	public int getTitleState(int position) {
		int nextSectionPosition;
		if (position < 0 || getCount() == 0)
			return 0;

		int section = getSectionForPosition(position);
		if (section == -1 || section > sections.length)
			return 0;
		// Example: if section 0 starts at row 0 and section 1 at row 5, then position 4 gives
		// state 2 and position 3 gives state 1. For the last section, section+1 is past the array,
		// the lookup returns -1, and the state stays 1.
		nextSectionPosition = getPositionForSection(section+1);
		if (nextSectionPosition != -1 && position == (nextSectionPosition -1))
			return 2;
		else {
			return 1;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ContentViewHolder contentHolder = null;
		TitleViewHolder titleHolder = null;
		MoreViewHolder moreHolder = null;
		int type = getItemViewType(position);

		// Fresh views are inflated per type and their child views are cached in a tag holder. The
		// else branch relies on ListView handing back a convertView of the same view type, so the
		// holder cast matches.
		if (convertView == null) {
			switch (type) {
			case TYPE_TITLE:
				convertView = mInflater.inflate(
						R.layout.layout_daily_list_item_title, null);
				titleHolder = new TitleViewHolder();
				titleHolder.title = (TextView) convertView
						.findViewById(R.id.list_item_title);
				convertView.setTag(titleHolder);
				break;

			case TYPE_CONTENT:
				convertView = mInflater.inflate(
						R.layout.layout_list_item_daily, null);
				contentHolder = new ContentViewHolder();
				contentHolder.title = (TextView) convertView
						.findViewById(R.id.daily_item_news_title);
				contentHolder.relativeLayout = (RelativeLayout) convertView
						.findViewById(R.id.daily_item_news_content_relative);
				contentHolder.source = (TextView) convertView
						.findViewById(R.id.daily_item_news_source);
				contentHolder.count = (TextView) convertView
						.findViewById(R.id.daily_item_news_count);
				contentHolder.alert = (ImageView) convertView
						.findViewById(R.id.daily_item_news_alert);
				contentHolder.isPageNews = (ImageView) convertView
						.findViewById(R.id.is_newspapers);
				contentHolder.isFavorite = (ImageView) convertView
						.findViewById(R.id.daily_item_news_favorite);
				contentHolder.addedView = (RelativeLayout) convertView.findViewById(R.id.news_send_email_relative);
				contentHolder.sendEmail = (ImageView) convertView.findViewById(R.id.news_transmit);
				contentHolder.storeNews = (ImageView) convertView.findViewById(R.id.news_collect);
				convertView.setTag(contentHolder);
				break;
			case TYPE_MORE:
				convertView = mInflater.inflate(
						R.layout.layout_list_item_more, null);
				moreHolder = new MoreViewHolder();
				moreHolder.relativeLayout = (RelativeLayout) convertView
						.findViewById(R.id.list_item_more_relative);
				moreHolder.more = (TextView) convertView
						.findViewById(R.id.list_item_more_news);
				convertView.setTag(moreHolder);
				break;
			}
		} else {
			switch (type) {
			case TYPE_TITLE:
				titleHolder = (TitleViewHolder) convertView.getTag();
				break;
			case TYPE_CONTENT:
				contentHolder = (ContentViewHolder) convertView.getTag();
				break;
			case TYPE_MORE:
				moreHolder = (MoreViewHolder) convertView.getTag();
				break;
			}
		}
		switch (type) {
		case TYPE_TITLE:
			titleHolder.title.setText((String) mList.get(position).get(
					Constants.CONTENT));
			// The touch is consumed (true) after hiding any open overlay, so header rows never
			// pass touches on.
			titleHolder.title.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(lastview!=null){
						lastview.setVisibility(View.GONE);
					}
					return true;
				}
			});
			break;

		case TYPE_CONTENT:
			final NewsObject newsObject = (NewsObject) mList.get(position).get(
					Constants.CONTENT);
			contentHolder.title.setText(newsObject.getTitle());
			// The caution flag must equal "true" exactly, while the favorite flag below is
			// compared ignoring case.
			if (newsObject.getIsCautionary() != null
					&& newsObject.getIsCautionary().equals("true")) {
				contentHolder.alert.setVisibility(View.VISIBLE);
			} else {
				contentHolder.alert.setVisibility(View.GONE);
			}
			if("Newspaper".equals(newsObject.getSpider())){
				contentHolder.isPageNews.setVisibility(View.VISIBLE);
			}else{
				contentHolder.isPageNews.setVisibility(View.GONE);
			}

			if (newsObject.getFavoriteNews() != null
					&& newsObject.getFavoriteNews().equalsIgnoreCase("true")) {
				contentHolder.isFavorite.setVisibility(View.VISIBLE);
			} else {
				contentHolder.isFavorite.setVisibility(View.GONE);
			}

			contentHolder.source.setText(newsObject.getSources());
			// The count is shown as "+N" unless it is null or "0"; INVISIBLE keeps its space in
			// the layout so the row doesn't shift.
			if (newsObject.getCount() != null
					&& !newsObject.getCount().equalsIgnoreCase("0")) {
				contentHolder.count.setText("+" + newsObject.getCount());
				contentHolder.count.setVisibility(View.VISIBLE);
			} else {
				contentHolder.count.setVisibility(View.INVISIBLE);
			}
			// A tap goes to itemlistener with this row's position; the touch listener handles only
			// the swipe.
			contentHolder.relativeLayout
					.setOnClickListener(getonClicklistener(position));
			contentHolder.relativeLayout
					.setOnTouchListener(getListOnTouchListener(getGestureDetector(contentHolder.relativeLayout, newsObject),newsObject));
			// Each rebind hides the overlay, so a recycled row doesn't show a panel opened on
			// another item.
			contentHolder.addedView.setVisibility(View.GONE);
			// Tapping the overlay outside its buttons closes it.
			contentHolder.addedView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					v.setVisibility(View.GONE);
					
				}
			});
			// Both buttons get the same kind of listener, which branches on the clicked view's id.
			contentHolder.sendEmail.setOnClickListener(getaddedviewClick(position, newsObject, contentHolder.relativeLayout));
			contentHolder.storeNews.setOnClickListener(getaddedviewClick(position, newsObject, contentHolder.relativeLayout));
			break;

		case TYPE_MORE:
			moreHolder.more.setText(Utils.getResString(R.string.more_news));
			moreHolder.relativeLayout
					.setOnClickListener(getonClicklistener(position));

			break;
		}

		return convertView;
	}

	/**
	 * Captures the position at bind time; the click is ignored while no ItemClickListener is set.
	 */
	public View.OnClickListener getonClicklistener(final int position) {
		View.OnClickListener listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (itemlistener != null) {
					itemlistener.onClick(position);
				}
			}
		};
		return listener;
	}

	static class ContentViewHolder {
		TextView title;
		RelativeLayout relativeLayout;
		TextView source;
		TextView count;
		ImageView alert;
		ImageView isPageNews;
		ImageView isFavorite;
		RelativeLayout addedView;
		ImageView sendEmail;
		ImageView storeNews;
	}

	static class TitleViewHolder {
		TextView title;
	}

	static class MoreViewHolder {
		TextView more;
		RelativeLayout relativeLayout;
	}

	/**
	 * Title rows are disabled, so ListView doesn't select or click them; every other type stays
	 * enabled.
	 */
	@Override
	public boolean isEnabled(int pos) {

		String type = (String) mList.get(pos).get(Constants.TYPE);
		if (type.equals(Constants.TYPE_TITLE)) {
			return false;
		} else
			return true;
	}

	/**
	 * Stores the caller's list by reference and takes the inflater from this context, so it must
	 * be called before the list asks for views.
	 */
	public void setAdapterData(List<HashMap<String, Object>> mItems,
			Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		this.mList = mItems;
		this.notifyDataSetChanged();
	}

	/**
	 * Replaces the section names only when the list is non-empty.
	 */
	public void setSections(ArrayList<DailyItemObject> oriDailyItems) {
		if (oriDailyItems != null && oriDailyItems.size() > 0) {
			sections = new String[oriDailyItems.size()];
			for (int i = 0; i < oriDailyItems.size(); i++)
				sections[i] = oriDailyItems.get(i).getDescription();
		}
	}

	/**
	 * Writes the row's section name into the pinned header; the given view must be a TextView.
	 */
	public void setTitleText(View view, int position) {
		String str = (String) mList.get(position).get(Constants.SECTIONS);
		TextView textView = (TextView) view;
		textView.setText(str);
	}

	/**
	 * The cast means that only a TitleBarListView may be passed here.
	 */
	public void setListView(ListView mListView) {
		listView = (TitleBarListView) mListView;
	}
	
	/**
	 * Handles the overlay buttons. position, newsObject and the row layout are captured so that
	 * the async callbacks can update the same row later.
	 */
	private View.OnClickListener getaddedviewClick(final int position,final NewsObject newsObject,final RelativeLayout relativeLayout){
		View.OnClickListener listener = new View.OnClickListener() {
			
			
			@Override
			public void onClick(View v) {
				RelativeLayout addedView;
				switch (v.getId()) {
				case R.id.news_transmit:
					// The email body is the summary followed directly by the URL, with no
					// separator between them.
					Utils.sendEmail(mContext,newsObject.getTitle(),newsObject.getSummary()+newsObject.getUrl());
					addedView = (RelativeLayout) relativeLayout.findViewById(R.id.news_send_email_relative);
					addedView.setVisibility(View.GONE);
					break;
				case R.id.news_collect:
					// An item already marked favorite sends a remove request by news ID; otherwise
					// a store request sends the monitor ID and the news ID.
					if(newsObject.getFavoriteNews()!=null&&newsObject.getFavoriteNews().equalsIgnoreCase("true")){
						WebServiceFactory.removeStoreNewsRequest(mContext, new HttpCallbackListener() {
							
							@Override
							public void onHttpcallback(String result) {
								if(result!=null&&result.length()>0){
									ResultJsonObject resultJsonObject = Utils.parseJson(result, ResultJsonObject.class);
									// Success requires the message to equal "sucess", ignoring
									// case; only then are the flag, the row map and the activity's
									// list updated. The overlay is hidden and the progress dialogs
									// are cancelled whatever the outcome.
									if(resultJsonObject!=null&&"sucess".equalsIgnoreCase(resultJsonObject.getMessage())){
										newsObject.setFavoriteNews("false");
										mList.get(position).put(Constants.CONTENT, newsObject);
										DailyReportActivity.removeNewsFromList(newsObject);
										notifyDataSetChanged();
									}
								}
								RelativeLayout addedView = (RelativeLayout) relativeLayout.findViewById(R.id.news_send_email_relative);
								addedView.setVisibility(View.GONE);
								UIManager.cancelAllProgressDialog();
							}
						}, newsObject.getNewsID());
					}else{
						WebServiceFactory.storeNewsRequest(mContext, new HttpCallbackListener() {
						
						@Override
						public void onHttpcallback(String result) {
							if(result!=null&&result.length()>0){
								ResultJsonObject resultJsonObject = Utils.parseJson(result, ResultJsonObject.class);
								// The same success test as the remove path; on success the item is
								// marked favorite, written back to its row, added to the
								// activity's list and redrawn.
								if(resultJsonObject!=null&&"sucess".equalsIgnoreCase(resultJsonObject.getMessage())){
									newsObject.setFavoriteNews("true");
									mList.get(position).put(Constants.CONTENT, newsObject);
									DailyReportActivity.addNewsToList(newsObject);
									notifyDataSetChanged();
								}
							}
							UIManager.cancelAllProgressDialog();
							RelativeLayout addedView = (RelativeLayout) relativeLayout.findViewById(R.id.news_send_email_relative);
							addedView.setVisibility(View.GONE);
						}
					}, newsObject.getMonitorID(),newsObject.getNewsID());
					}
					break;

				default:
					break;
				}
			}
		};
		return listener;
	}
	
	// A horizontal swipe on the row toggles the email/favorite panel
	private View.OnTouchListener getListOnTouchListener(final GestureDetector detector,final NewsObject newsObject) {
		View.OnTouchListener listener = new View.OnTouchListener() {
			float  x; 
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Every touch event first hides the last overlay, so at most one panel stays open
				// at a time.
				if(lastview!=null){
					lastview.setVisibility(View.GONE);
				}
				switch (event.getAction()) {  
				case MotionEvent.ACTION_DOWN:
					// The DOWN x is kept in this listener's own field, and each getView builds a
					// new listener, so it pairs with the UP on the same row.
					x =  event.getX(); 
					
                  break;  
              case MotionEvent.ACTION_UP:
            	  float x2 =event.getX();
            	  // The threshold is 50 pixels. Example: down at 300 and up at 200 gives 100,
            	  // which toggles the panel and consumes the UP so no click fires. A shorter move
            	  // returns false, and the row's click still runs.
            	  if(Math.abs(x-x2)>50){
            		  RelativeLayout relativeLayout = (RelativeLayout) v.findViewById(R.id.news_send_email_relative);
            		  // The panel is sized to the row's current height so it covers the row
            		  // exactly.
            		  RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            		  params.height = v.getHeight();
            		  ImageView storeNews = (ImageView) relativeLayout.findViewById(R.id.news_collect);
            		  // The favorite icon is refreshed from the news object each time the panel
            		  // opens, so it shows the current state.
            		  if(newsObject.getFavoriteNews()!=null&&newsObject.getFavoriteNews().equals("true")){
            			  storeNews.setBackgroundResource(R.drawable.shoucang_fav);
            		  }else{
            			  storeNews.setBackgroundResource(R.drawable.shoucang);
            		  }
            		  relativeLayout.setLayoutParams(params);
            		  lastview = relativeLayout;
            		  // The "hide" animation starts one width to the left and the "show" one
            		  // starts one width to the right; a right-to-left swipe (x > x2) slides the
            		  // panel in from the right.
            		  Animation translateAnimationhide=new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF,0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f); 
            		  translateAnimationhide.setDuration(200); 
            		  
            		  Animation translateAnimationShow=new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF,0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f); 
            		  translateAnimationShow.setDuration(200); 
            		  
            		  // A visible panel is hidden without animation; only opening it animates.
            		  if(relativeLayout.getVisibility()==View.VISIBLE){
            			  relativeLayout.setVisibility(View.INVISIBLE);
            		  }else{
            			  relativeLayout.setVisibility(View.VISIBLE);
            			  if(x>x2){
            				  relativeLayout.setAnimation(translateAnimationShow); 
            				  translateAnimationShow.startNow();
            			  }else{
            				  relativeLayout.setAnimation(translateAnimationhide); 
            				  translateAnimationhide.startNow();
            			  }
            		  }
                      return true;  
            	  }
				}
            return false;
			}
		};
		return listener;
	}
	
	/**
	 * Builds a detector whose listener reacts only to flings.
	 */
	private GestureDetector getGestureDetector(final View view,final NewsObject newsObject){
		return new GestureDetector(mContext, getonGestureListener(view,newsObject));
	}
	
	private GestureDetector.OnGestureListener getonGestureListener(final View view,final NewsObject newsObject){
		GestureDetector.OnGestureListener listener = new GestureDetector.OnGestureListener() {
			
			@Override
			public void onShowPress(MotionEvent e) {
				
			}
			
			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				return false;
			}
			
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2,
					float distanceX, float distanceY) {
				return false;
			}
			
			@Override
			public void onLongPress(MotionEvent e) {
			}
			
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
					float velocityY) {
				if(e1==null||e2==null){
					return false;
				}
				try {
					// A fling counts only with more than 40 pixels of horizontal travel and less
					// than 150 of vertical travel. It then toggles the panel the same way as the
					// ACTION_UP path in getListOnTouchListener.
					if (Math.abs(e1.getX() - e2.getX()) > 40 && Math.abs(e1.getY() - e2.getY()) < 150) {
						RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(R.id.news_send_email_relative);
						RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
						params.height = view.getHeight();
						ImageView storeNews = (ImageView) relativeLayout.findViewById(R.id.news_collect);
						if(newsObject.getFavoriteNews()!=null&&newsObject.getFavoriteNews().equals("true")){
							storeNews.setBackgroundResource(R.drawable.shoucang_fav);
						}else{
							storeNews.setBackgroundResource(R.drawable.shoucang);
						}
						relativeLayout.setLayoutParams(params);
						lastview = relativeLayout;
						Animation translateAnimationhide=new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF,0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f); 
						translateAnimationhide.setDuration(200); 

						Animation translateAnimationShow=new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF,0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f); 
						translateAnimationShow.setDuration(200); 

						if(relativeLayout.getVisibility()==View.VISIBLE){
							relativeLayout.setVisibility(View.INVISIBLE);
						}else{
							relativeLayout.setVisibility(View.VISIBLE);
							if(e1.getX()>e2.getX()){
								relativeLayout.setAnimation(translateAnimationShow); 
								translateAnimationShow.startNow();
							}else{
								relativeLayout.setAnimation(translateAnimationhide); 
								translateAnimationhide.startNow();
							}
						}
						return true;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}			
				return false;
			}
			
			@Override
			public boolean onDown(MotionEvent e) {
				return false;
			}
		};
		return listener;
	}
}
