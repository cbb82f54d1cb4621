/*
 * Lets the user preview the recorded take with a chosen voice effect, save it as a timestamped
 * WAV, share the saved file, or start a new recording. The effect index comes from the
 * "posicionEfecto" extra and drives both preview and save through Effects. During a preview,
 * TaskPlay polls until playback ends. A save shows a touch-blocking overlay while TaskSave renders
 * into RUTA_MOD and copies it to mFileEffect. The overlay is then hidden and sharing is enabled.
 */
package com.gallanex.free;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.funnyvoicechanger.R;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Random;

public class SaveActivity extends Activity implements View.OnClickListener {
	
	ImageButton optSave;
	ImageButton optShare;
	ImageButton optNew;
	ImageButton optList;
	ImageButton btPlayPause;
	RelativeLayout lockScreen;
	
	AdInterstitial interstitial;
	
	/**
	 * Path of the last saved copy; empty until doSave runs, and shared only after fileSaved
	 * becomes true.
	 */
	String mFileEffect = "";
	boolean fileSaved;
	/**
	 * TaskSave copies the rendered audio from this path once the save pass has ended.
	 */
	public final String RUTA_MOD = Environment.getExternalStorageDirectory().getAbsolutePath()+ "/VoiceChanger/Temp/Modificado.wav";
	
	int posEffect;
	
	ArrayList<String> effectArray;
	
	/**
	 * True while a preview runs; TaskPlay's onPostExecute clears it.
	 */
	boolean statusPlay;
	
	Effects mEffects;
	private TaskPlay mTask;
	   
    @Override
    public void onBackPressed() {
    	AppRater.app_launched(this, true);
    	super.onBackPressed();
    }
    
	@Override
    public void onStart() {
        super.onStart();
        EasyTracker.getInstance(this).activityStart(this);
    }

    @Override
    public void onStop() {
        EasyTracker.getInstance(this).activityStop(this);
        super.onStop();
    }
	
	/**
	 * Inclusive on both ends: randInt(3, 5) computes nextInt(3) + 3, giving 3, 4 or 5. max must be
	 * at least min, or nextInt throws IllegalArgumentException.
	 */
	public static int randInt(int min, int max) {
	    Random rand = new Random();
	    int randomNum = rand.nextInt((max - min) + 1) + min;
	    return randomNum;
	}
	

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_save);

        
        interstitial = new AdInterstitial(this);
        interstitial.request(getResources().getString(R.string.intersticial_garrido));
        interstitial.setOnLoad(true);
        
        MoneyMaker.showBanner(this);
        
        optSave = (ImageButton) findViewById(R.id.optSave);
        optShare = (ImageButton) findViewById(R.id.optShare);
        optNew = (ImageButton) findViewById(R.id.optNew);
        optList = (ImageButton) findViewById(R.id.optList);
        
        btPlayPause = (ImageButton) findViewById(R.id.btPlayPause);
        
        lockScreen = (RelativeLayout) findViewById(R.id.lockScreen);
        
        optSave.setOnClickListener(this);
        optShare.setOnClickListener(this);
        optNew.setOnClickListener(this);
        btPlayPause.setOnClickListener(this);
        optList.setOnClickListener(this);
        
        // Swallows every touch so the screen stays locked while saving
        lockScreen.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				 return true;
			}

        });
        
        fileSaved = false;
        statusPlay = false;
        
        // The launching intent must carry extras; if the key is missing, getInt returns 0, which
        // is treated like effect 0.
        Bundle b = getIntent().getExtras();
        posEffect        = b.getInt("posicionEfecto"); 
        
        
        EasyTracker easyTracker = EasyTracker.getInstance(this);
        easyTracker.send(MapBuilder.createEvent("ui_action",     // Event category (required)
                                        "effect_choosed",  // Event action (required)
                                        posEffect+"",   // Event label
                                        null)            // Event value
                           .build()
                       );     
        
	    // An Effects instance exists before any click so a save can run before any preview; each
	    // preview replaces it with a new one.
	    mEffects = new Effects();
        
        
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.save, menu);
        return true;
    }

    
    public void onClick(View v) {
    	EasyTracker easyTracker = EasyTracker.getInstance(this);
    	switch(v.getId()) {
    		case R.id.optList:
    			Intent listIntent = new Intent(this,BrowseActivity.class);
    			startActivity( listIntent );
    			break;
    		case R.id.optSave:
    			doSave();
    		break;
    		case R.id.btPlayPause:
    			if(!statusPlay)
    			{	
    				// For effects 0 and 10 to 13, effects are cleared and playback started before
    				// the effect is applied; for every other index, the effect is applied first
    				// and playback started after.
    				mEffects  = new Effects();
    				mEffects.startEffects();
    				if ( posEffect==0 || posEffect==10 || posEffect==11 || posEffect==12 || posEffect==13 )
        			{
    					mEffects.cRemoveEffects();
    					mEffects.cPlaySound();
        				mEffects.applyEffects(posEffect);
        			}
    				else
        			{
    					mEffects.applyEffects(posEffect);
    					mEffects.cPlaySound();
        			}
    				// TaskPlay waits in the background for playback to end, then restores
    				// statusPlay and the icon.
    				mTask = new TaskPlay();
        	        mTask.execute(posEffect);
    				statusPlay = true;
    				btPlayPause.setImageResource(R.drawable.stop_record);
    			}
    			else
    			{
    				// statusPlay is not changed here; it returns to false in TaskPlay's
    				// onPostExecute once its polling loop ends.
    				btPlayPause.setImageResource(R.drawable.play_record);
    				mEffects.cStop();
    				mEffects.applyEffects(-1);
    			}
    		break;
    		case R.id.optShare:
    			easyTracker.send(MapBuilder.createEvent("ui_action",     // Event category (required)
    					"button_press",  // Event action (required)
    					"share_button",   // Event label
    					null)            // Event value
    					.build()
    					);
    			// Shares the copy written by the last save through a file Uri; before the first
    			// save only a toast is shown.
    			if( fileSaved ){
	    			Intent share = new Intent(Intent.ACTION_SEND);
	    			share.setType("audio/*");
	    			share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(mFileEffect)));
	    			startActivity(Intent.createChooser(share, "Share Sound File"));
    			}else
    			{
    				Toast.makeText(this,"You must to SAVE before start sharing...",Toast.LENGTH_LONG).show();
    			}
    		break;
    		case R.id.optNew:
    			easyTracker.send(MapBuilder.createEvent("ui_action",     // Event category (required)
    					"button_press",  // Event action (required)
    					"new_button",   // Event label
    					null)            // Event value
    					.build()
    					);
				// Starts a new recording screen and finishes this one.
				Intent newIntent = new Intent(this,RecordingActivity.class);
    			startActivity( newIntent );
				finish();
    		break;
    	}
    }
   
   
    
    public void doSave()
    {
    	// Show the splash loading screen
    	lockScreen.setVisibility(RelativeLayout.VISIBLE);
    	
    	// Names have the form AUD_yyyyMMdd_HHmmss.wav in the default time zone, so two saves
    	// within the same second write to the same file.
    	SimpleDateFormat currentDate = new SimpleDateFormat("yyyyMMdd_HHmmss");
    	String dateNow = currentDate.format(new Date());
    	
    	// Saved directly under VoiceChanger, beside the Temp folder that recording uses.
    	mFileEffect  = Environment.getExternalStorageDirectory().getAbsolutePath() + "/VoiceChanger/AUD_"+dateNow+".wav";
    	
    	// Start the thread to apply the effects on the audio and save it
		new TaskSave().execute();
        
    }

    
    private class TaskSave extends AsyncTask<Void, Void, Void>
    {
		@Override
		protected Void doInBackground(Void... params) {
			
			// Runs on a worker thread while the overlay blocks all touches.
			mEffects.cInitSave();
			
			Log.d("POS","POS");
			
			// Same ordering as the preview: effects 0 and 10 to 13 clear effects and start the
			// save pass before applying, and the others apply first.
			if ( posEffect==0 || posEffect==10 || posEffect==11 || posEffect==12 || posEffect==13 )
			{
				mEffects.cRemoveEffects();
				mEffects.cPlaySave();
				mEffects.applyEffects(posEffect);
			}
			else
			{
				mEffects.applyEffects(posEffect);
				mEffects.cPlaySave();
			}
			
			// Loops until the save pass reports it has ended. Only then are cEndSave and the copy
			// of RUTA_MOD run, so the copy reads the finished render.
			while (mEffects.cIsPlayingSave()) {}
			
			mEffects.cEndSave();
				
			
			try {
				
				// A copy failure is only logged; onPostExecute runs the same way in either case.
				File fin = new File(RUTA_MOD);
				File fout = new File(mFileEffect);
				copy(fin, fout);
				
			}catch ( IOException e )
			{
				Log.e(getPackageName(),"Fail to copy File");
			}
				
			return null;
		}
	
		/**
		 * Copies in 1024-byte chunks, writing only the len bytes each read filled; a 2500-byte
		 * file takes reads of 1024, 1024 and 452. An existing dst is truncated by
		 * FileOutputStream.
		 */
		public void copy(File src, File dst) throws IOException {
			InputStream in = new FileInputStream(src);
			OutputStream out = new FileOutputStream(dst);
			byte[] buf = new byte[1024];
			int len;
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
			in.close();
			out.close();
		}
			
		/**
		 * Back on the UI thread: ends the save session, removes the overlay and marks the file as
		 * shareable.
		 */
		protected void onPostExecute(Void result) {
			
			super.onPostExecute(result);
			mEffects.stopEffectsSave();
			lockScreen.setVisibility(RelativeLayout.GONE);
			Toast.makeText(SaveActivity.this, "Audio saved in " + mFileEffect,Toast.LENGTH_SHORT).show();
			// Operation was performed
			fileSaved = true;
		}
    }
    
    
    private class TaskPlay extends AsyncTask<Integer, Void, Integer>
    {
		@Override
		protected Integer doInBackground(Integer... position) {
			
			// Polls on the worker thread until Effects reports that preview playback is no longer
			// running.
			while ( mEffects.cIsPlayingSound() ){}	
				
				
			return position[0];
		}
    	

		protected void onPostExecute(Integer result) {
			// Resets the preview state so the next tap on btPlayPause starts a new preview.
			statusPlay = false;
			btPlayPause.setImageResource(R.drawable.play_record);
			super.onPostExecute(result);
	
		}
    }
}
