/*
 * Grid adapter over a list of file paths. Each cell is a square one third of the screen width, and
 * Glide loads the path into it: as an animated GIF for extension "gif", and with a plain load for
 * "mp4". The list is the caller's own instance, so any change to it shows up on both sides.
 */
package brivador.textonvideo.intromaker.introtext;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;

import video.AnimatedText.hypetext.animatedtype.R;

public class TextimageAdapter extends BaseAdapter {

	Context context;
	LayoutInflater inflater;
	String extension;
	String applicationname;
	ArrayList<String> paths = new ArrayList<String>();
	File[] listFile;
	final int THUMBSIZE = 110;
	int width,height;

	public TextimageAdapter(Context c) {
		context = c;
	}
	public TextimageAdapter(Context context,ArrayList<String> arrayList,String ext)
	{
		inflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		this.context=context;
		this.paths=arrayList;
		this.extension=ext;
		
		// For example, a 1080 px wide screen gives 360 px cells; height becomes 433, but getView
		// never reads it.
		width = context.getResources().getDisplayMetrics().widthPixels / 3;
		height = width + 73;
		
	}
	public int getCount() {
		return paths.size();
	}
	public String getItem(int position) {
		return paths.get(position);
	}
	public long getItemId(int position) {
		return position;
	}
	@SuppressLint("InflateParams")
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		
		if(convertView==null)
		{
			holder = new ViewHolder();
			convertView=inflater.inflate(R.layout.imageiew_xml, null);
			// Both sides use width, so each cell is square whatever the grid's column width.
			convertView.setLayoutParams(new AbsListView.LayoutParams(width, width));
			holder.imageview = (ImageView)convertView.findViewById(R.id.grid_item);
			holder.imageview.setAdjustViewBounds(true);
			holder.imageview.setScaleType(ImageView.ScaleType.FIT_XY);
			convertView.setTag(holder);
		}
		
		// A path without the expected substring gets no Glide load, so a recycled cell keeps
		// whatever image it showed before.
		if(extension.equals("gif"))
		{
			if (paths.get(position).contains(".gif")) {
				Glide.with(context).load(paths.get(position)).asGif().into(((ViewHolder) convertView.getTag()).imageview);
			}
		}
		else if(extension.equals("mp4"))
		{
			if (paths.get(position).contains(".mp4")) {
				Glide.with(context).load(paths.get(position)).into(((ViewHolder) convertView.getTag()).imageview);
			}
		}
		
		return convertView;
	}
	/**
	 * position must be a valid index. This shrinks the shared list and redraws the grid.
	 */
	public void deleteData(int position){
		paths.remove(position);
		// The GridView then calls getCount again and rebinds its visible cells, so indices after
		// the removed one shift down by one.
		notifyDataSetChanged();
	}
	class ViewHolder{
		ImageView imageview;
	}
}
