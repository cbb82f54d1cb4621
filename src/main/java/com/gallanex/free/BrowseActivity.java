/*
 * Lists the files in the VoiceChanger folder of external storage, one row each with name,
 * last-modified time, a play button and a share button. onCreate reads the folder once and hands
 * the array to ListAdapter. Each row's buttons carry the row position as a tag, which the
 * adapter's shared click handler parses back to pick the file. Playback goes through the
 * activity's mp field, which onDestroy releases.
 */
package com.gallanex.free;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.funnyvoicechanger.R;
import com.google.analytics.tracking.android.EasyTracker;

import java.io.File;
import java.util.Date;

public class BrowseActivity extends Activity {
	MediaPlayer mp;
	ListView fileList;	
	@Override
    public void onStart() {
        super.onStart();
        EasyTracker.getInstance(this).activityStart(this);
    }

	@Override
    public void onStop() {
        super.onStop();
        EasyTracker.getInstance(this).activityStop(this);
    }
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mp != null) mp.release();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_browse);
		MoneyMaker.showBanner(this);
		// get files  from the dir /VoiceChanger 
		File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/VoiceChanger/");	
		// listFiles returns null when the folder is missing or unreadable; then no adapter is set
		// and the list stays empty.
		File[] filelist = dir.listFiles();
	
		// if some files on the storage 
		if(filelist!=null){
			fileList = (ListView)findViewById(R.id.fileList);
			fileList.setDivider(null);

			ListAdapter listAdapter = new ListAdapter(filelist);	
			fileList.setAdapter(listAdapter);	 
		}
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.browse, menu);
		return true;
	}
	

	public class ListAdapter extends BaseAdapter implements View.OnClickListener {

		private File list[];

		public File[] getList() {
			return list;
		}

		public void setList(File list[]) {
			this.list = list;
		}

		public ListAdapter(File list[]) {
			setList(list);
		}

		public int getCount() {
			return list.length;
		}

		public File getItem(int i) {
			return list[i];
		}

		public long getItemId(int i) {
			return i;
		}

		/**
		 * Every call inflates and binds a new row from file_item.
		 */
		public View getView(int i, View view, ViewGroup group) {
			View viewItem = getLayoutInflater().inflate(R.layout.file_item, group,
					false);
			File sItem = getItem(i);
			ViewHolder holder = new ViewHolder();
			holder.filename = (TextView) viewItem.findViewById(R.id.filename);
			holder.filedate = (TextView) viewItem.findViewById(R.id.filedate);
			holder.btPlayRecord = (ImageButton)viewItem.findViewById(R.id.btPlayRecord);
			holder.btShareRecord = (ImageButton)viewItem.findViewById(R.id.btShareRecord);
			
			// The position tag lets one click listener serve every row; onClick parses it back
			// with Integer.parseInt.
			holder.btPlayRecord.setTag(i);
			holder.btShareRecord.setTag(i);
			
			holder.filename.setText(sItem.getName());
			@SuppressWarnings("deprecation")
			Date date = new Date(sItem.lastModified());
			// toLocaleString formats the timestamp in the device's locale.
			holder.filedate.setText(date.toLocaleString());
		
			holder.btPlayRecord.setOnClickListener(this);
			holder.btShareRecord.setOnClickListener(this);
			
			// Hide the directory
			if (sItem.isDirectory()) {
				viewItem.setVisibility(View.INVISIBLE);
				// INVISIBLE alone still reserves the row's space, so the height is also cut to one
				// pixel; the params exist because the row was inflated against the list.
				ViewGroup.LayoutParams p = viewItem.getLayoutParams();
				p.height = 1;
			}
			return viewItem;
		}

		public void onClick(View v) {
			Intent i;
			
			int pos  = Integer.parseInt(v.getTag().toString());
			final File f = getItem(pos);			
			switch (v.getId()) {
			case R.id.btPlayRecord:
				final ImageButton btPlayRecord = (ImageButton)v;				
				// Each play press creates a new player; the icon shows pause until completion
				// restores play and releases that player.
				mp = MediaPlayer.create(BrowseActivity.this,Uri.parse(f.getPath()));
				// create returns null when the file cannot be opened as audio, and the button icon
				// is then left unchanged.
				if (mp == null) break;
				mp.setLooping(false);
				mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {			
					@Override
					public void onCompletion(MediaPlayer mp) {
						btPlayRecord.setImageResource(R.drawable.play_record);		
						// The listener's own parameter is the player that finished.
						mp.release();
					}
				});
				btPlayRecord.setImageResource(R.drawable.pause_record);
				mp.start();
				break;
			case R.id.btShareRecord:
				i = new Intent(Intent.ACTION_SEND);
				i.setType("audio/*");
				// Uri.fromFile gives the receiving app a file URI, and the chooser lets the user
				// pick which app gets it.
				i.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(f));
				startActivity(Intent.createChooser(i, "Share Sound File"));				
				break;
			}
		}
	
		private class ViewHolder {
			private TextView filename,filedate;
			private ImageView mImgIcono;	
			private ImageButton btPlayRecord,btShareRecord;
		}
	}
}
