/*
 * Shows the voice effects from the effect_array resource and lets the user preview each one
 * through a shared Effects engine before choosing it. A play press applies the effect, starts
 * playback and launches TaskPlay, which waits in the background until playback ends or the row is
 * stopped, then clears the row's flag and redraws the list. An effect can be confirmed only after
 * it has been played once; that opens SaveActivity with its position and closes this screen.
 */
package com.gallanex.free;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.funnyvoicechanger.R;
import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;
import java.util.Arrays;

public class EditActivity extends Activity {
	ArrayList<String> effectArray;
	Effects mEffects;
	ListView listEffects;

	@Override
	public void onBackPressed() {
		// Only a started engine is stopped, which removes effects and stops the audio device
		// before returning to RecordingActivity.
		if(mEffects.getEstado() == Effects.Estado.START){
			mEffects.stopEffects();
			mEffects = null;
		}
		startActivity(new Intent(this, RecordingActivity.class));
		finish();
		super.onBackPressed();
	}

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
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit);
		MoneyMaker.showBanner(this);
		effectArray = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.effect_array)));
		listEffects = (ListView)findViewById(R.id.listEffects);
		EffectListAdapter effectListAdapter = new EffectListAdapter(effectArray);
		listEffects.setAdapter(effectListAdapter);
		listEffects.setDivider(null);

		// startEffects sets the engine's state to START, which onBackPressed checks.
		if (mEffects == null)
			mEffects = new Effects();
		mEffects.startEffects();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.edit, menu);
		return true;
	}

	public class EffectListAdapter extends BaseAdapter implements View.OnClickListener{
		private ArrayList<String> list;
		private TaskPlay mTask;
		private int mPosActual;

		/**
		 * Per-row flags indexed by position and sized to the list in the constructor: mStatusPlay
		 * marks a row as playing, mStatusOk marks it as played at least once.
		 */
		private ArrayList<Boolean> mStatusPlay;
		private ArrayList<Boolean> mStatusOk;

		public ArrayList<String> getList() {
			return list;
		}
		public void setList(ArrayList<String> list) {
			this.list = list;
		}
		public EffectListAdapter(ArrayList<String> list) {
			setList(list);
			mStatusPlay = new ArrayList<Boolean>();
			mStatusOk = new ArrayList<Boolean>();
			for(int i=0;i<list.size();i++){
				mStatusPlay.add(false);
				mStatusOk.add(false);
			}
		}

		public int getCount() {
			return list.size();
		}
		public String getItem(int i) {
			return list.get(i);
		}
		public long getItemId(int i) {
			return i;
		}
		public View getView(int i, View view, ViewGroup group) {
			View viewItem = getLayoutInflater().inflate(R.layout.effect_item, group,false);
			ViewHolder holder = new ViewHolder();

			holder.mBar = (RelativeLayout)viewItem.findViewById(R.id.effectItem);
			holder.mTxtItem = (TextView)viewItem.findViewById(R.id.effectName);
			holder.mBtnPlay = (ImageButton)viewItem.findViewById(R.id.btPlayEffect);
			holder.mBtnOk = (ImageButton)viewItem.findViewById(R.id.btOkEffect);
			holder.mImgIcono = (ImageView)viewItem.findViewById(R.id.imageEffect);

			viewItem.setTag(holder);
			
			holder.mBtnPlay.setTag(i);
			holder.mBtnOk.setTag(i);			

			// The icon is looked up by a name built from the label; for example a label "Old
			// Radio" gives "efecto_oldradio".
			String name = "efecto_"+list.get(i).replace("-", "").replace(" ", "");
			name = name.toLowerCase(); 
			holder.mImgIcono.setImageResource(getResources().getIdentifier(name,"drawable",EditActivity.this.getPackageName()));
			String item = getItem(i);
			holder.mTxtItem.setText(item);

			holder.mBtnPlay.setOnClickListener(this);
			holder.mBtnOk.setOnClickListener(this);

			return viewItem;
		}
		public void onClick(View v) {
			// Both buttons carry the row position as their tag, so one handler serves OK and play.
			mPosActual = Integer.parseInt(v.getTag().toString());

			if (v.getId() == R.id.btOkEffect){

				boolean isPlayed = mStatusOk.get(mPosActual);
				if(!isPlayed){
					Toast.makeText(EditActivity.this, "Please, play this effect first...", Toast.LENGTH_LONG).show();
				}else{	
					Intent intent = new Intent(EditActivity.this, SaveActivity.class);
					intent.putExtra("posicionEfecto", mPosActual);
					startActivity(intent);
					EditActivity.this.finish();	
				}			
			}else{
				boolean isPlaying = mStatusPlay.get(mPosActual);
				// Any play press, start or stop, marks the row as played, which the OK button
				// requires.
				mStatusOk.set(mPosActual, true);
				
				ImageButton btPlay = (ImageButton)((RelativeLayout)v.getParent()).findViewById(R.id.btPlayEffect);
				if(isPlaying){

					Log.d("VAII","SIM");
					btPlay.setImageResource(R.drawable.play_record);
					mEffects.cStop();
					// Index -1 makes applyEffects remove all effects, and clearing the flag below
					// also ends TaskPlay's wait loop.
					mEffects.applyEffects(-1);			
					mStatusPlay.set(mPosActual, false);
				}else {
					Log.d("FOI","SIM");			
					btPlay.setImageResource(R.drawable.stop_record);

					Log.d("EFFECT",mPosActual+"");
					// These positions map in applyEffects to reverse, drunk, minion, exorcism and
					// bee, the presets that do not clear earlier effects themselves, so effects
					// are removed here and playback starts before the preset is applied; the other
					// presets clear the chain themselves and are applied before playback.
					if(mPosActual == 0 || mPosActual == 10 || mPosActual == 11 || mPosActual == 12 || mPosActual == 13){
						Log.d("OLHA","O DIFERENTE");
						mEffects.cRemoveEffects();
						mEffects.cPlaySound();
						mEffects.applyEffects(mPosActual);

					}else{
						mEffects.applyEffects(mPosActual);
						mEffects.cPlaySound();
					}

					mTask = new TaskPlay();
					mTask.execute(mPosActual);					
					mStatusPlay.set(mPosActual, true);
				}
			}
		}
		private class TaskPlay extends AsyncTask<Integer,Void,Integer>
		{
			@Override
			protected Integer doInBackground(Integer... position) {
				while(mEffects.cIsPlayingSound() && mStatusPlay.get(position[0]));				
				return position[0]; //--Returns position to the Post-Execution
			}				
			protected void onPostExecute(Integer result) {				
				// Runs on the UI thread; invalidateViews rebinds every row through getView.
				mStatusPlay.set(result, false);
				listEffects.invalidateViews();
				super.onPostExecute(result);
			}				
		}

		private class ViewHolder {
			private TextView mTxtItem;
			private ImageButton mBtnPlay,mBtnOk;
			private ImageView mImgIcono;
			private RelativeLayout mBar;
		}		
	}
}
