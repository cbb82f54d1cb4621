/*
 * Records microphone audio to a fixed WAV file on external storage and lets the user replay it,
 * record again, or move on to EditActivity. onCreate starts recording immediately. btRecord then
 * stops the take, and afterwards toggles replay, driven by the recording, stopped and playing
 * flags. getFilename gives the one path shared by recording and playback, and each new take
 * overwrites it.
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
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.funnyvoicechanger.R;
import com.google.analytics.tracking.android.EasyTracker;

import java.io.File;

public class RecordingActivity extends Activity implements View.OnClickListener {
	
    ImageButton btRecord;
    ImageButton btRepeat;
    ImageButton btSave;
    RelativeLayout vwActions;
    ExtAudioRecorder extAudioRecorder;
    /**
     * State flags: recording while capturing, stopped once a take exists and may be replayed,
     * playing while mp runs.
     */
    Boolean stopped  = false;
    Boolean playing  = false;
    Boolean recording = false;
    MediaPlayer mp;
    
    Effects mEffects;
    
    private static final String AUDIO_RECORDER_FILE_EXT_WAV = ".wav";
    private static final String AUDIO_RECORDER_FOLDER       = "VoiceChanger/Temp";
    private static final String AUDIO_RECORDER_FILE         = "Temp";
   
    /**
     * Returns <external storage>/VoiceChanger/Temp/Temp.wav, creating the folder first if needed.
     * Every take writes to and every replay reads from this one path, so a new take replaces the
     * last.
     */
    public static String getFilename(){
    	String filepath = Environment.getExternalStorageDirectory().getPath();
    	File file = new File(filepath, AUDIO_RECORDER_FOLDER);
    	if(!file.exists()) {
    		file.mkdirs();
    	}

    	return (file.getAbsolutePath() + "/" + AUDIO_RECORDER_FILE + AUDIO_RECORDER_FILE_EXT_WAV);
    }
    
    @Override
    public void onStart() {
        super.onStart();
        // Paired with activityStop in onStop so analytics covers the span in which the screen is
        // visible.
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
        setContentView(R.layout.activity_recording);
        MoneyMaker.showBanner(this);
        // The ad dialog appears whenever its background fetch finishes, which can be while a take
        // is running.
        new ExternalAdJSON(this);
        
        
        btRecord = (ImageButton) findViewById(R.id.btRecord);
        btRepeat = (ImageButton) findViewById(R.id.btRepeat);
        btSave   = (ImageButton) findViewById(R.id.btSave);
        
        vwActions = (RelativeLayout) findViewById(R.id.vwActions);
        
        // Creates the folder getFilename uses. A failure is only printed, and the finally block
        // still starts recording.
        try {
	        String extstoragedir = Environment.getExternalStorageDirectory().getAbsolutePath();
	    	String path          = extstoragedir + "/VoiceChanger/Temp/";
	    	
	    	File folder = new File(path);
	    	
	    	folder.mkdirs();
    	} catch(Exception e) {
    		e.printStackTrace();
    	} finally {
    		btRecord.setOnClickListener(this);
    		
    		// Recording begins as soon as the screen opens, without a tap.
    		startRecording();
  
    	}
    	
    	
    	
    	btRepeat.setOnClickListener(this);
    	btSave.setOnClickListener(this);
    }
    
    
    public void startRecording() {
    	// Any replay of the previous take is stopped before its file is overwritten, and all flags
    	// are cleared before recording is set true.
    	stopSound();
    	stopped = false;
        playing = false;
        recording = false;
        
        mp = null;
        
    	btRecord.setImageResource(R.drawable.stop_record);
    	extAudioRecorder = ExtAudioRecorder.getInstance(false);
		extAudioRecorder.setOutputFile(getFilename());
		extAudioRecorder.prepare();
		extAudioRecorder.start();
		recording = true;
		// Repeat and save are hidden during a take and shown again by stopRecording.
		vwActions.setVisibility(RelativeLayout.GONE);
    }

    public void stopRecording() {
    	if(extAudioRecorder!=null) {
			extAudioRecorder.stop(); 
			extAudioRecorder.release();
		}
		btRecord.setImageResource(R.drawable.play_record);
		stopped = true;
		recording = false;
		vwActions.setVisibility(RelativeLayout.VISIBLE);
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.recording, menu);
        return true;
    }
    
    public void onClick(View v) {
    	switch(v.getId()) {
    		case R.id.btRecord:
    			// btRecord stops a running take, or, once a take exists, toggles replay; a tap
    			// when neither recording nor stopped is true does nothing.
    			if(recording) { 
    				//Pare de gravar...
    				stopRecording();	
    			} else if(stopped) {
    				if(playing) {
    					stopSound();
    				} else {
    					playSound();
    				}
    			}
    			
    		break;
    		case R.id.btSave:
    			// This screen is finished, so going back from EditActivity does not return to it.
    			Intent myIntent = new Intent(this,EditActivity.class);
    			startActivity( myIntent );
    			finish();
    		break;
    		case R.id.btRepeat:
    			startRecording();
    		break;
    	}
    }
    
    
    public void playSound() {
    	// MediaPlayer.create returns null when the file cannot be opened, which is reported with a
    	// toast instead of a crash.
    	mp = MediaPlayer.create(this, Uri.parse(getFilename()));
    	if(mp==null) {
    		Toast.makeText(this, "We are unable to play this sound. Maybe your device do not supports this feature.", Toast.LENGTH_LONG).show();
    	} else {
    		mp.setLooping(false);
    		// On completion the icon and flags go back to the stopped state and the field is
    		// cleared, so the next tap creates a new player.
    		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
    			@Override
    			public void onCompletion(MediaPlayer mp) {
    				//Atualiza o player...
    				btRecord.setImageResource(R.drawable.play_record);
    				//Liberar recursos...
    				if(RecordingActivity.this.mp!=null) {
    					try {
    					if(RecordingActivity.this.mp.isPlaying()) {
    						RecordingActivity.this.mp.stop();
    						RecordingActivity.this.mp.release();
    					}} catch(Exception e) {}
    					RecordingActivity.this.mp = null;
    				}
    					
    				//Atualiza o estado...
    				stopped = true;
    				playing = false;
    				
    				
    			}
		    });
    		mp.start();
    		btRecord.setImageResource(R.drawable.stop_record);
    		playing = true;
    	}
    }
    
    public void stopSound() {
    	// Only a player that is still playing is stopped and released; exceptions from either call
    	// are ignored.
    	if(mp!=null) {
    		try {
			if(mp.isPlaying()) {
				mp.stop();
				mp.release();
    		}}  catch(Exception e) {}
    	}
    	btRecord.setImageResource(R.drawable.play_record);
    	playing = false;
    }
}
