/*
 * Binds a list of Search items to list rows that each show two users side by side, with a name, an
 * alter value, a region and a picture for each. Rows are recycled through a ViewHolder kept as the
 * view's tag. The holder also records which Search the row currently shows, so the picture
 * downloads started in getView only update the row if it still belongs to the same item.
 * Downloaded pictures are rounded by getRoundedCornerBitmap and cached on the Search through
 * setBitmap and setBitmap2, so later binds skip the network. Tapping either half of a row sends a
 * broadcast carrying that half's name.
 */
package zenrero.chat.english;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;

import org.apache.http.Header;

public class AwesomeAdapterSearch extends BaseAdapter {
	
	private Context mContext;
	/**
	 * The list passed in is kept, not copied, so getCount and getItem always read its current
	 * contents.
	 */
	private ArrayList<Search> mSearch;
	/**
	 * Used only as the sender of the profile broadcasts in the row click listeners.
	 */
	private Activity activity;

	public AwesomeAdapterSearch(Context context, ArrayList<Search> search, Activity ac) {
		activity = ac;
		mContext = context;
		mSearch = search;
	}

	@Override
	public int getCount() {
		return mSearch.size();
	}

	@Override
	public Object getItem(int position) {
		return mSearch.get(position);
	}



	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so an item's id changes when items before it are added or
		// removed.
		return position;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		final Search search = (Search)getItem(position);

		ViewHolder holder;
		// A row view is inflated only when there is none to recycle. Its child views are looked up
		// once and kept in the holder, which is set as the tag so recycled rows skip findViewById.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.user_row, parent, false);
			holder.img = (ImageView) convertView.findViewById(R.id.imageView1);
			holder.name = (TextView)convertView.findViewById(R.id.text_name);
			holder.alter = (TextView)convertView.findViewById(R.id.TextView01);
			holder.aus = (TextView)convertView.findViewById(R.id.TextView04);
			holder.online = (ImageView) convertView.findViewById(R.id.ImageView02);
			
			
			
			holder.img2 = (ImageView) convertView.findViewById(R.id.ImageView03);
			holder.name2 = (TextView)convertView.findViewById(R.id.TextView05);
			holder.alter2 = (TextView)convertView.findViewById(R.id.TextView03);
			holder.aus2 = (TextView)convertView.findViewById(R.id.TextView02);
			holder.online2 = (ImageView) convertView.findViewById(R.id.ImageView04);
			
			holder.layout = (LinearLayout)convertView.findViewById(R.id.layout1);
			holder.layout2 = (LinearLayout)convertView.findViewById(R.id.layout2);
			
			
			holder.img.setImageResource(R.drawable.hey6);
			holder.img2.setImageResource(R.drawable.hey6);
			
			convertView.setTag(holder);
		}
		else {
			holder = (ViewHolder)convertView.getTag();
		}
		// Download callbacks compare against this field and drop results that arrive after the row
		// was recycled for another item.
		holder.search = search;


		holder.name.setText(search.getName());
		holder.name2.setText(search.getName2());
		
		// The empty-string prefix makes setText receive a String; if the value is an int, passing
		// it directly would select the resource-id overload of setText.
		holder.alter.setText(""+search.getAlter());
		holder.alter2.setText(""+search.getAlter2());

		
		int aus = search.getAus();
		int aus2 = search.getAus2();
		
		// Region codes map as follows: below 10 is Germany, 10 is Austria, 11 is Switzerland, 99
		// is International, and anything else is N/A. For example, 3 gives Germany and 12 gives
		// N/A. The same mapping is repeated for the second user.
		if(aus < 10)
		{
			holder.aus.setText("Germany");
		}
		else if(aus == 10)
		{
			holder.aus.setText("Austria");
		}
		else if(aus == 11)
		{
			holder.aus.setText("Switzerland");
		}
		else if(aus == 99)
		{
			holder.aus.setText("International");
		}
		else
		{
			holder.aus.setText("N/A");
		}
		
		
		if(aus2 < 10)
		{
			holder.aus2.setText("Germany");
		}
		else if(aus2 == 10)
		{
			holder.aus2.setText("Austria");
		}
		else if(aus2 == 11)
		{
			holder.aus2.setText("Switzerland");
		}
		else if(aus2 == 99)
		{
			holder.aus2.setText("International");
		}
		else
		{
			holder.aus2.setText("N/A");
		}
		
		
		
		
		// Both pictures are reset to the placeholder on every bind, so a recycled row does not
		// keep the previous item's picture while a download is pending.
		holder.img.setImageResource(R.drawable.hey6);
		holder.img2.setImageResource(R.drawable.hey6);


		// Profilbilder
		if(search.getBitmap() == null)
		{
			// Only items without a cached bitmap trigger a download from the URL returned by
			// getBild. Each bind of such an item starts its own request until one succeeds and
			// fills the cache.
			AsyncHttpClient client = new AsyncHttpClient();
			client.get(search.getBild(), null, new AsyncHttpResponseHandler() {
				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					try {
						// On failure the error image replaces the placeholder, but only if the row
						// still shows this item; any exception here is ignored.
						if(holder.search == search) holder.img.setImageResource(R.drawable.no);
					} catch(Exception ex)
					{}

				}
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					// The decoded image is rounded with a 30 pixel radius and cached on the item
					// before the row check, so the cache is filled even when the row has moved on.
					Bitmap image = BitmapFactory.decodeByteArray(responseBody, 0, responseBody.length);
					image = getRoundedCornerBitmap(image, 30);	

					search.setBitmap(image);

					if(holder.search == search) holder.img.setImageBitmap(image);

				}
			});
		}
		else
		{
			holder.img.setImageBitmap(search.getBitmap());
		}

		// Profilbilder
		if(search.getBitmap2() == null)
		{
			AsyncHttpClient client2 = new AsyncHttpClient();
			client2.get(search.getBild2(), null, new AsyncHttpResponseHandler() {
				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					try {
						if(holder.search == search) holder.img2.setImageResource(R.drawable.no);
					} catch(Exception ex)
					{}

				}
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					Bitmap image2 = BitmapFactory.decodeByteArray(responseBody, 0, responseBody.length);
					image2 = getRoundedCornerBitmap(image2, 30);	

					// Same flow as the first picture, using getBild2 and setBitmap2 for the
					// right-hand user.
					if(holder.search == search) holder.img2.setImageBitmap(image2);
					search.setBitmap2(image2);

				}
			});
		}
		else
		{
			holder.img2.setImageBitmap(search.getBitmap2());
		}


	    // Listeners are reassigned on every bind so a recycled row opens its current item. Both
	    // send a NEW_GCM broadcast whose openProfil extra is the name from that half of the row.
	    holder.layout.setOnClickListener(new View.OnClickListener() {

	        @Override
	        public void onClick(View view) {
	    		Intent intent = new Intent();
	    		intent.setAction("NEW_GCM");
	    		intent.putExtra("openProfil", search.getName());
	    		activity.sendBroadcast(intent);
	        }
	    });
	    holder.layout2.setOnClickListener(new View.OnClickListener() {

	        @Override
	        public void onClick(View view) {
	    		Intent intent = new Intent();
	    		intent.setAction("NEW_GCM");
	    		intent.putExtra("openProfil", search.getName2());
	    		activity.sendBroadcast(intent);
	        }
	    });
	    
		return convertView;
	}
	
	
	/**
	 * Per-row cache of child views, plus the Search currently bound to the row.
	 */
	private static class ViewHolder {
		TextView name;
		TextView alter;
		TextView aus;
		TextView aus2;
		ImageView img;
		ImageView img2;
		ImageView online, online2;
		TextView name2;
		TextView alter2;
		public LinearLayout layout;
		public LinearLayout layout2;
		Search search;
	}




	/**
	 * Returns a new ARGB_8888 copy of the bitmap whose corners, of radius pixels, are transparent.
	 * The canvas is cleared, an opaque rounded rectangle is drawn on it, and the source is drawn
	 * over it with SRC_IN, so the source is kept only inside the rectangle. Any exception returns
	 * the input unchanged, so a null input comes back as null.
	 */
	public Bitmap getRoundedCornerBitmap(Bitmap bitmap, int pixels) {

		Bitmap roundedBitmap;
		try 
		{
			roundedBitmap = Bitmap.createBitmap(bitmap
					.getWidth(), bitmap.getHeight(), 
					Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(roundedBitmap);

			// Only the full alpha of this colour matters, since SRC_IN keeps source pixels where
			// the destination is opaque.
			final int color = 0xff424242;		
			final Paint paint = new Paint();
			final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
			final RectF rectF = new RectF(rect);
			final float roundPx = pixels;

			paint.setAntiAlias(true);
			canvas.drawARGB(0, 0, 0, 0);
			paint.setColor(color);
			canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			canvas.drawBitmap(bitmap, rect, rect, paint);
		} catch(Exception ex) 
		{
			roundedBitmap = bitmap;
		} 

		return roundedBitmap;
	}



}
