/*
 * Shows six reaction images for one story and records a tap on one of them as a count increase in
 * the Firebase "Story" node. Start-up reads every Story child once and reverses the list. It picks
 * the entry at the index passed in the "position" extra, shows that entry's six counts and only
 * then enables the images. A tap lifts the image, drops it back, and then writes the whole record
 * back to Story/<UID> with one count raised by one before closing. The listeners share Strmap,
 * Position, the six count fields, one Timer and two animators. By default the screen is styled as
 * a rounded, translucent dialog, which the "dialogTheme" extra can turn off.
 */
package gold.akamako.globy.digital;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.google.firebase.FirebaseApp;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.GenericTypeIndicator;
import com.google.firebase.database.ValueEventListener;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Holds a single screen's state: the views bound in initialize, the story list from one database
 * read, and the scratch map used to build each write.
 */
public class ReactionActivity extends AppCompatActivity {
	
	/**
	 * Runs every delayed step of the tap sequence; its tasks run on the Timer's own thread, so
	 * each one hands its work to the UI thread.
	 */
	private Timer _timer = new Timer();
	
	/**
	 * The default database instance, taken when the activity object is built; StoryDB below is
	 * derived from it.
	 */
	private FirebaseDatabase _firebase = FirebaseDatabase.getInstance();
	
	private LinearLayout linear1;
	private LinearLayout linear2;
	private LinearLayout linear3;
	private LinearLayout linear4;
	private LinearLayout linear5;
	private LinearLayout linear6;
	private LinearLayout linear7;
	private ImageView imageview1;
	private TextView textviewwink;
	private ImageView imageview2;
	private TextView textviewcheers;
	private ImageView imageview3;
	private TextView textviewiseeyou;
	private ImageView imageview4;
	private TextView textviewalright;
	private ImageView imageview5;
	private TextView textviewcool;
	private ImageView imageview6;
	private TextView textviewilove;
	
	private String url = "";
	private String url1 = "";
	private String url2 = "";
	private String url3 = "";
	private String url4 = "";
	private String url5 = "";
	/**
	 * Index into the reversed Strmap, parsed from the "position" extra; it is kept as a double and
	 * cast to int at each use, so "2" becomes 2.0 and selects element 2.
	 */
	private double Position = 0;
	/**
	 * Scratch map for one update; each tap's write replaces it with a fresh map, fills it and
	 * clears it after sending.
	 */
	private HashMap<String, Object> map = new HashMap<>();
	/**
	 * The six counts of the selected story, parsed in onDataChange; a tap writes the matching
	 * count plus one as a whole number, so a wink count of 4.0 is written as "5".
	 */
	private double wink = 0;
	private double cheers = 0;
	private double iseeyou = 0;
	private double alright = 0;
	private double cool = 0;
	private double ilove = 0;
	
	/**
	 * Every Story child read at start-up, in reversed snapshot order; the taps read the record to
	 * copy from it at index Position.
	 */
	private ArrayList<HashMap<String, Object>> Strmap = new ArrayList<>();
	
	/**
	 * One animator shared by all six images; each tap retargets it and resets its property, values
	 * and duration before starting it.
	 */
	private ObjectAnimator moveUpAnimator = new ObjectAnimator();
	/**
	 * Holds only the latest task built; both tasks of a tap still run because each is passed to
	 * schedule before the field is reassigned.
	 */
	private TimerTask timerTask;
	private ObjectAnimator moveBackAnimator = new ObjectAnimator();
	/**
	 * The "Story" node; the writes address children by the record's UID value, so each story is
	 * stored under its owner's UID key.
	 */
	private DatabaseReference StoryDB = _firebase.getReference("Story");
	private ChildEventListener _StoryDB_child_listener;
	private Calendar cal = Calendar.getInstance();
	private Calendar excal = Calendar.getInstance();
	
	/**
	 * Order matters: setContentView applies the dialog styling before the layout is set,
	 * initialize binds the views that initializeLogic then fills.
	 */
	@Override
	protected void onCreate(Bundle _savedInstanceState) {
		super.onCreate(_savedInstanceState);
		setContentView(R.layout.reaction);
		initialize(_savedInstanceState);
		FirebaseApp.initializeApp(this);
		initializeLogic();
	}
	
	/**
	 * Binds the views and gives each image a tap listener. The six listeners differ only in the
	 * image they animate and in which count they raise. The method also registers the child
	 * listener on StoryDB.
	 */
	private void initialize(Bundle _savedInstanceState) {
		linear1 = findViewById(R.id.linear1);
		linear2 = findViewById(R.id.linear2);
		linear3 = findViewById(R.id.linear3);
		linear4 = findViewById(R.id.linear4);
		linear5 = findViewById(R.id.linear5);
		linear6 = findViewById(R.id.linear6);
		linear7 = findViewById(R.id.linear7);
		imageview1 = findViewById(R.id.imageview1);
		textviewwink = findViewById(R.id.textviewwink);
		imageview2 = findViewById(R.id.imageview2);
		textviewcheers = findViewById(R.id.textviewcheers);
		imageview3 = findViewById(R.id.imageview3);
		textviewiseeyou = findViewById(R.id.textviewiseeyou);
		imageview4 = findViewById(R.id.imageview4);
		textviewalright = findViewById(R.id.textviewalright);
		imageview5 = findViewById(R.id.imageview5);
		textviewcool = findViewById(R.id.textviewcool);
		imageview6 = findViewById(R.id.imageview6);
		textviewilove = findViewById(R.id.textviewilove);
		
		// Tap timeline: at 0 ms the image rises, at 250 ms it falls back, and at 500 ms the record
		// is written and the screen closes.
		imageview1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				moveUpAnimator.setTarget(imageview1);
				
				moveUpAnimator.setPropertyName("translationY");
				moveUpAnimator.setFloatValues(0);
				// The later two-value call sets the range that is used: translationY goes from 0
				// to -30 pixels, moving the image up over 250 ms.
				moveUpAnimator.setFloatValues(0, -30);
				moveUpAnimator.setDuration(250);
				moveUpAnimator.start();
				timerTask = new TimerTask() {
					@Override
					public void run() {
						// Views and animators belong to the UI thread, so the timer thread posts
						// the fall-back animation there.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								moveBackAnimator.setTarget(imageview1);
								
								moveBackAnimator.setPropertyName("translationY");
								moveBackAnimator.setFloatValues(-30);
								// Mirrors the rise: from -30 back to 0 over 250 ms, returning the
								// image to its resting place.
								moveBackAnimator.setFloatValues(-30, 0);
								moveBackAnimator.setDuration(250);
								moveBackAnimator.start();
							}
						});
					}
				};
				// The 250 ms delay equals the rise duration, so the fall starts as the rise ends.
				_timer.schedule(timerTask, 250);
				timerTask = new TimerTask() {
					@Override
					public void run() {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Builds the full record from the selected story, converting every
								// field to a string. Every listed key must exist in that record,
								// since toString is called on each value. Only the wink entry
								// differs from the stored record.
								map = new HashMap<>();
								map.put("Username", Strmap.get((int)Position).get("Username").toString());
								map.put("ProfilePic", Strmap.get((int)Position).get("ProfilePic").toString());
								map.put("Verify", Strmap.get((int)Position).get("Verify").toString());
								map.put("Time", Strmap.get((int)Position).get("Time").toString());
								map.put("ExTime", Strmap.get((int)Position).get("ExTime").toString());
								map.put("StoryImg", Strmap.get((int)Position).get("StoryImg").toString());
								map.put("Pushkey", Strmap.get((int)Position).get("Pushkey").toString());
								map.put("UID", Strmap.get((int)Position).get("UID").toString());
								map.put("lat", Strmap.get((int)Position).get("lat").toString());
								map.put("lng", Strmap.get((int)Position).get("lng").toString());
								map.put("vue", Strmap.get((int)Position).get("vue").toString());
								map.put("comment", Strmap.get((int)Position).get("comment").toString());
								// Uses the count read at start-up rather than the stored string; a
								// loaded 7.0 becomes (long) 8 and is written as "8".
								map.put("wink", String.valueOf((long)(wink + 1)));
								map.put("cheers", Strmap.get((int)Position).get("cheers").toString());
								map.put("iseeyou", Strmap.get((int)Position).get("iseeyou").toString());
								map.put("alright", Strmap.get((int)Position).get("alright").toString());
								map.put("cool", Strmap.get((int)Position).get("cool").toString());
								map.put("ilove", Strmap.get((int)Position).get("ilove").toString());
								// updateChildren sets each listed key under Story/<UID> and leaves
								// keys that are not in the map unchanged.
								StoryDB.child(Strmap.get((int)Position).get("UID").toString()).updateChildren(map);
								map.clear();
								// Closes the screen right after the update is issued; the call
								// does not wait for the database to confirm it.
								finish();
							}
						});
					}
				};
				// The 500 ms delay equals rise plus fall, so the write waits for the animation to
				// finish.
				_timer.schedule(timerTask, 500);
			}
		});
		
		// Same sequence as the first image, but the write raises the cheers count.
		imageview2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				moveUpAnimator.setTarget(imageview2);
				
				moveUpAnimator.setPropertyName("translationY");
				moveUpAnimator.setFloatValues(0);
				moveUpAnimator.setFloatValues(0, -30);
				moveUpAnimator.setDuration(250);
				moveUpAnimator.start();
				timerTask = new TimerTask() {
					@Override
					public void run() {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								moveBackAnimator.setTarget(imageview2);
								
								moveBackAnimator.setPropertyName("translationY");
								moveBackAnimator.setFloatValues(-30);
								moveBackAnimator.setFloatValues(-30, 0);
								moveBackAnimator.setDuration(250);
								moveBackAnimator.start();
							}
						});
					}
				};
				_timer.schedule(timerTask, 250);
				timerTask = new TimerTask() {
					@Override
					public void run() {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								map = new HashMap<>();
								map.put("Username", Strmap.get((int)Position).get("Username").toString());
								map.put("ProfilePic", Strmap.get((int)Position).get("ProfilePic").toString());
								map.put("Verify", Strmap.get((int)Position).get("Verify").toString());
								map.put("Time", Strmap.get((int)Position).get("Time").toString());
								map.put("ExTime", Strmap.get((int)Position).get("ExTime").toString());
								map.put("StoryImg", Strmap.get((int)Position).get("StoryImg").toString());
								map.put("Pushkey", Strmap.get((int)Position).get("Pushkey").toString());
								map.put("UID", Strmap.get((int)Position).get("UID").toString());
								map.put("lat", Strmap.get((int)Position).get("lat").toString());
								map.put("lng", Strmap.get((int)Position).get("lng").toString());
								map.put("vue", Strmap.get((int)Position).get("vue").toString());
								map.put("comment", Strmap.get((int)Position).get("comment").toString());
								map.put("wink", Strmap.get((int)Position).get("wink").toString());
								// Cheers count plus one, truncated to a whole number; for example
								// 0.0 becomes "1".
								map.put("cheers", String.valueOf((long)(cheers + 1)));
								map.put("iseeyou", Strmap.get((int)Position).get("iseeyou").toString());
								map.put("alright", Strmap.get((int)Position).get("alright").toString());
								map.put("cool", Strmap.get((int)Position).get("cool").toString());
								map.put("ilove", Strmap.get((int)Position).get("ilove").toString());
								StoryDB.child(Strmap.get((int)Position).get("UID").toString()).updateChildren(map);
								map.clear();
								finish();
							}
						});
					}
				};
				_timer.schedule(timerTask, 500);
			}
		});
		
		// Same sequence, but the write raises the iseeyou count.
		imageview3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				moveUpAnimator.setTarget(imageview3);
				
				moveUpAnimator.setPropertyName("translationY");
				moveUpAnimator.setFloatValues(0);
				moveUpAnimator.setFloatValues(0, -30);
				moveUpAnimator.setDuration(250);
				moveUpAnimator.start();
				timerTask = new TimerTask() {
					@Override
					public void run() {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								moveBackAnimator.setTarget(imageview3);
								
								moveBackAnimator.setPropertyName("translationY");
								moveBackAnimator.setFloatValues(-30);
								moveBackAnimator.setFloatValues(-30, 0);
								moveBackAnimator.setDuration(250);
								moveBackAnimator.start();
							}
						});
					}
				};
				_timer.schedule(timerTask, 250);
				timerTask = new TimerTask() {
					@Override
					public void run() {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								map = new HashMap<>();
								map.put("Username", Strmap.get((int)Position).get("Username").toString());
								map.put("ProfilePic", Strmap.get((int)Position).get("ProfilePic").toString());
								map.put("Verify", Strmap.get((int)Position).get("Verify").toString());
								map.put("Time", Strmap.get((int)Position).get("Time").toString());
								map.put("ExTime", Strmap.get((int)Position).get("ExTime").toString());
								map.put("StoryImg", Strmap.get((int)Position).get("StoryImg").toString());
								map.put("Pushkey", Strmap.get((int)Position).get("Pushkey").toString());
								map.put("UID", Strmap.get((int)Position).get("UID").toString());
								map.put("lat", Strmap.get((int)Position).get("lat").toString());
								map.put("lng", Strmap.get((int)Position).get("lng").toString());
								map.put("vue", Strmap.get((int)Position).get("vue").toString());
								map.put("comment", Strmap.get((int)Position).get("comment").toString());
								map.put("wink", Strmap.get((int)Position).get("wink").toString());
								map.put("cheers", Strmap.get((int)Position).get("cheers").toString());
								// The iseeyou count from start-up plus one, written as a
								// whole-number string.
								map.put("iseeyou", String.valueOf((long)(iseeyou + 1)));
								map.put("alright", Strmap.get((int)Position).get("alright").toString());
								map.put("cool", Strmap.get((int)Position).get("cool").toString());
								map.put("ilove", Strmap.get((int)Position).get("ilove").toString());
								StoryDB.child(Strmap.get((int)Position).get("UID").toString()).updateChildren(map);
								map.clear();
								finish();
							}
						});
					}
				};
				_timer.schedule(timerTask, 500);
			}
		});
		
		// Same sequence, but the write raises the alright count.
		imageview4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				moveUpAnimator.setTarget(imageview4);
				
				moveUpAnimator.setPropertyName("translationY");
				moveUpAnimator.setFloatValues(0);
				moveUpAnimator.setFloatValues(0, -30);
				moveUpAnimator.setDuration(250);
				moveUpAnimator.start();
				timerTask = new TimerTask() {
					@Override
					public void run() {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								moveBackAnimator.setTarget(imageview4);
								
								moveBackAnimator.setPropertyName("translationY");
								moveBackAnimator.setFloatValues(-30);
								moveBackAnimator.setFloatValues(-30, 0);
								moveBackAnimator.setDuration(250);
								moveBackAnimator.start();
							}
						});
					}
				};
				_timer.schedule(timerTask, 250);
				timerTask = new TimerTask() {
					@Override
					public void run() {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								map = new HashMap<>();
								map.put("Username", Strmap.get((int)Position).get("Username").toString());
								map.put("ProfilePic", Strmap.get((int)Position).get("ProfilePic").toString());
								map.put("Verify", Strmap.get((int)Position).get("Verify").toString());
								map.put("Time", Strmap.get((int)Position).get("Time").toString());
								map.put("ExTime", Strmap.get((int)Position).get("ExTime").toString());
								map.put("StoryImg", Strmap.get((int)Position).get("StoryImg").toString());
								map.put("Pushkey", Strmap.get((int)Position).get("Pushkey").toString());
								map.put("UID", Strmap.get((int)Position).get("UID").toString());
								map.put("lat", Strmap.get((int)Position).get("lat").toString());
								map.put("lng", Strmap.get((int)Position).get("lng").toString());
								map.put("vue", Strmap.get((int)Position).get("vue").toString());
								map.put("comment", Strmap.get((int)Position).get("comment").toString());
								map.put("wink", Strmap.get((int)Position).get("wink").toString());
								map.put("cheers", Strmap.get((int)Position).get("cheers").toString());
								map.put("iseeyou", Strmap.get((int)Position).get("iseeyou").toString());
								// The alright count plus one, written as a whole-number string.
								map.put("alright", String.valueOf((long)(alright + 1)));
								map.put("cool", Strmap.get((int)Position).get("cool").toString());
								map.put("ilove", Strmap.get((int)Position).get("ilove").toString());
								StoryDB.child(Strmap.get((int)Position).get("UID").toString()).updateChildren(map);
								map.clear();
								finish();
							}
						});
					}
				};
				_timer.schedule(timerTask, 500);
			}
		});
		
		// Same sequence, but the write raises the cool count.
		imageview5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				moveUpAnimator.setTarget(imageview5);
				
				moveUpAnimator.setPropertyName("translationY");
				moveUpAnimator.setFloatValues(0);
				moveUpAnimator.setFloatValues(0, -30);
				moveUpAnimator.setDuration(250);
				moveUpAnimator.start();
				timerTask = new TimerTask() {
					@Override
					public void run() {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								moveBackAnimator.setTarget(imageview5);
								
								moveBackAnimator.setPropertyName("translationY");
								moveBackAnimator.setFloatValues(-30);
								moveBackAnimator.setFloatValues(-30, 0);
								moveBackAnimator.setDuration(250);
								moveBackAnimator.start();
							}
						});
					}
				};
				_timer.schedule(timerTask, 250);
				timerTask = new TimerTask() {
					@Override
					public void run() {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								map = new HashMap<>();
								map.put("Username", Strmap.get((int)Position).get("Username").toString());
								map.put("ProfilePic", Strmap.get((int)Position).get("ProfilePic").toString());
								map.put("Verify", Strmap.get((int)Position).get("Verify").toString());
								map.put("Time", Strmap.get((int)Position).get("Time").toString());
								map.put("ExTime", Strmap.get((int)Position).get("ExTime").toString());
								map.put("StoryImg", Strmap.get((int)Position).get("StoryImg").toString());
								map.put("Pushkey", Strmap.get((int)Position).get("Pushkey").toString());
								map.put("UID", Strmap.get((int)Position).get("UID").toString());
								map.put("lat", Strmap.get((int)Position).get("lat").toString());
								map.put("lng", Strmap.get((int)Position).get("lng").toString());
								map.put("vue", Strmap.get((int)Position).get("vue").toString());
								map.put("comment", Strmap.get((int)Position).get("comment").toString());
								map.put("wink", Strmap.get((int)Position).get("wink").toString());
								map.put("cheers", Strmap.get((int)Position).get("cheers").toString());
								map.put("iseeyou", Strmap.get((int)Position).get("iseeyou").toString());
								map.put("alright", Strmap.get((int)Position).get("alright").toString());
								// The cool count plus one, written as a whole-number string.
								map.put("cool", String.valueOf((long)(cool + 1)));
								map.put("ilove", Strmap.get((int)Position).get("ilove").toString());
								StoryDB.child(Strmap.get((int)Position).get("UID").toString()).updateChildren(map);
								map.clear();
								finish();
							}
						});
					}
				};
				_timer.schedule(timerTask, 500);
			}
		});
		
		// Same sequence, but the write raises the ilove count.
		imageview6.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				moveUpAnimator.setTarget(imageview6);
				
				moveUpAnimator.setPropertyName("translationY");
				moveUpAnimator.setFloatValues(0);
				moveUpAnimator.setFloatValues(0, -30);
				moveUpAnimator.setDuration(250);
				moveUpAnimator.start();
				timerTask = new TimerTask() {
					@Override
					public void run() {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								moveBackAnimator.setTarget(imageview6);
								
								moveBackAnimator.setPropertyName("translationY");
								moveBackAnimator.setFloatValues(-30);
								moveBackAnimator.setFloatValues(-30, 0);
								moveBackAnimator.setDuration(250);
								moveBackAnimator.start();
							}
						});
					}
				};
				_timer.schedule(timerTask, 250);
				timerTask = new TimerTask() {
					@Override
					public void run() {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								map = new HashMap<>();
								map.put("Username", Strmap.get((int)Position).get("Username").toString());
								map.put("ProfilePic", Strmap.get((int)Position).get("ProfilePic").toString());
								map.put("Verify", Strmap.get((int)Position).get("Verify").toString());
								map.put("Time", Strmap.get((int)Position).get("Time").toString());
								map.put("ExTime", Strmap.get((int)Position).get("ExTime").toString());
								map.put("StoryImg", Strmap.get((int)Position).get("StoryImg").toString());
								map.put("Pushkey", Strmap.get((int)Position).get("Pushkey").toString());
								map.put("UID", Strmap.get((int)Position).get("UID").toString());
								map.put("lat", Strmap.get((int)Position).get("lat").toString());
								map.put("lng", Strmap.get((int)Position).get("lng").toString());
								map.put("vue", Strmap.get((int)Position).get("vue").toString());
								map.put("comment", Strmap.get((int)Position).get("comment").toString());
								map.put("wink", Strmap.get((int)Position).get("wink").toString());
								map.put("cheers", Strmap.get((int)Position).get("cheers").toString());
								map.put("iseeyou", Strmap.get((int)Position).get("iseeyou").toString());
								map.put("alright", Strmap.get((int)Position).get("alright").toString());
								map.put("cool", Strmap.get((int)Position).get("cool").toString());
								// The ilove count plus one, written as a whole-number string.
								map.put("ilove", String.valueOf((long)(ilove + 1)));
								StoryDB.child(Strmap.get((int)Position).get("UID").toString()).updateChildren(map);
								map.clear();
								finish();
							}
						});
					}
				};
				_timer.schedule(timerTask, 500);
			}
		});
		
		// Each callback converts the child into a map that goes unused, so later changes to Story
		// do not alter the counts on screen or the values a tap writes.
		_StoryDB_child_listener = new ChildEventListener() {
			@Override
			public void onChildAdded(DataSnapshot _param1, String _param2) {
				GenericTypeIndicator<HashMap<String, Object>> _ind = new GenericTypeIndicator<HashMap<String, Object>>() {};
				final HashMap<String, Object> _childValue = _param1.getValue(_ind);
			}
			
			@Override
			public void onChildChanged(DataSnapshot _param1, String _param2) {
				GenericTypeIndicator<HashMap<String, Object>> _ind = new GenericTypeIndicator<HashMap<String, Object>>() {};
				final HashMap<String, Object> _childValue = _param1.getValue(_ind);
			}
			
			@Override
			public void onChildMoved(DataSnapshot _param1, String _param2) {
				
			}
			
			@Override
			public void onChildRemoved(DataSnapshot _param1) {
				GenericTypeIndicator<HashMap<String, Object>> _ind = new GenericTypeIndicator<HashMap<String, Object>>() {};
				final HashMap<String, Object> _childValue = _param1.getValue(_ind);
			}
			
			@Override
			public void onCancelled(DatabaseError _param1) {
				
			}
		};
		// Registered while the views are bound and removed in onDestroy.
		StoryDB.addChildEventListener(_StoryDB_child_listener);
	}
	
	/**
	 * Styles the window, loads the six images and reads the story list. The images stay disabled
	 * until the read has filled the counts a tap needs.
	 */
	private void initializeLogic() {
		// The extra defaults to true, so the dialog look applies unless a caller passes false.
		if (getIntent().getBooleanExtra("dialogTheme", true)){
			getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);
			GradientDrawable gd = new GradientDrawable();
			// The screen density is cast to int, so a density of 2.75 gives 2. The corner radius
			// is then 360 × 2 = 720 px, which rounds the content corners as far as the view's size
			// allows.
			int radius = (int) getApplicationContext().getResources().getDisplayMetrics().density;
			gd.setColor(Color.WHITE); gd.setCornerRadius(360 * radius);
			((ViewGroup)getWindow().getDecorView()).getChildAt(0).setBackground(gd);
		}
		// setNavigationBarColor exists only from API 21 (Lollipop), hence the version check.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			getWindow().setNavigationBarColor(Color.parseColor("#2196F3"));
		}
		// android.resource URIs address each image by drawable name within this app's package, and
		// Glide loads them from there.
		url = "android.resource://" + getPackageName() + "/drawable/un";
		Glide.with(getApplicationContext()).load(Uri.parse(url)).into(imageview1);
		url1 = "android.resource://" + getPackageName() + "/drawable/deux";
		Glide.with(getApplicationContext()).load(Uri.parse(url1)).into(imageview2);
		url2 = "android.resource://" + getPackageName() + "/drawable/trois";
		Glide.with(getApplicationContext()).load(Uri.parse(url2)).into(imageview3);
		url3 = "android.resource://" + getPackageName() + "/drawable/quatre";
		Glide.with(getApplicationContext()).load(Uri.parse(url3)).into(imageview4);
		url4 = "android.resource://" + getPackageName() + "/drawable/cinq";
		Glide.with(getApplicationContext()).load(Uri.parse(url4)).into(imageview5);
		url5 = "android.resource://" + getPackageName() + "/drawable/six";
		Glide.with(getApplicationContext()).load(Uri.parse(url5)).into(imageview6);
		// The "position" extra must be a numeric string such as "3"; parseDouble throws if the
		// extra is missing or not a number.
		Position = Double.parseDouble(getIntent().getStringExtra("position"));
		// The taps write from Strmap, so the images take taps only once the story is read
		for (View _image : new View[] {imageview1, imageview2, imageview3, imageview4, imageview5, imageview6}) {
			_image.setEnabled(false);
		}
		// Reads the node once; the result is not refreshed after this.
		StoryDB.addListenerForSingleValueEvent(new ValueEventListener() {
			@Override
			public void onDataChange(DataSnapshot _dataSnapshot) {
				// Starts a fresh list so the read fills it from empty.
				Strmap = new ArrayList<>();
				try {
					GenericTypeIndicator<HashMap<String, Object>> _ind = new GenericTypeIndicator<HashMap<String, Object>>() {};
					// Appends children in snapshot order. If one fails to convert, the catch stops
					// the loop, and Strmap keeps only the children added before the failure.
					for (DataSnapshot _data : _dataSnapshot.getChildren()) {
						HashMap<String, Object> _map = _data.getValue(_ind);
						Strmap.add(_map);
					}
				}
				catch (Exception _e) {
					_e.printStackTrace();
				}
				// Reverses the list so index 0 is the last child. With five children, Position 0
				// selects the fifth and Position 4 selects the first.
				Collections.reverse(Strmap);
				// Counts are stored as strings and parsed here, so a stored "12" becomes 12.0,
				// which the tap handlers then raise by one.
				wink = Double.parseDouble(Strmap.get((int)Position).get("wink").toString());
				cheers = Double.parseDouble(Strmap.get((int)Position).get("cheers").toString());
				iseeyou = Double.parseDouble(Strmap.get((int)Position).get("iseeyou").toString());
				alright = Double.parseDouble(Strmap.get((int)Position).get("alright").toString());
				cool = Double.parseDouble(Strmap.get((int)Position).get("cool").toString());
				ilove = Double.parseDouble(Strmap.get((int)Position).get("ilove").toString());
				// The labels show the stored strings as they are, not the parsed doubles.
				textviewwink.setText(Strmap.get((int)Position).get("wink").toString());
				textviewcheers.setText(Strmap.get((int)Position).get("cheers").toString());
				textviewiseeyou.setText(Strmap.get((int)Position).get("iseeyou").toString());
				textviewalright.setText(Strmap.get((int)Position).get("alright").toString());
				textviewcool.setText(Strmap.get((int)Position).get("cool").toString());
				textviewilove.setText(Strmap.get((int)Position).get("ilove").toString());
				// The taps can run only from this point, once Strmap and the counts hold the
				// selected story.
				for (View _image : new View[] {imageview1, imageview2, imageview3, imageview4, imageview5, imageview6}) {
					_image.setEnabled(true);
				}
			}
			
			// If the read is cancelled, nothing runs here, so the images stay disabled and the
			// labels keep their layout text.
			@Override
			public void onCancelled(DatabaseError _databaseError) {
			}
		});
	}
	
	/**
	 * Removes the child listener added in initialize.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		StoryDB.removeEventListener(_StoryDB_child_listener);
	}
	
	/**
	 * Passes results straight to the superclass.
	 */
	@Override
	protected void onActivityResult(int _requestCode, int _resultCode, Intent _data) {
		super.onActivityResult(_requestCode, _resultCode, _data);
	}
	
	/**
	 * Overridden so the window feature and theme are applied before the layout is set, which the
	 * no-title request needs.
	 */
	@Override
	public void setContentView(int layoutResID){
		if (getIntent().getBooleanExtra("dialogTheme", true)){
			// Drops the title bar, uses the light dialog theme, and lets a touch outside the
			// window close the activity.
			supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
			setTheme(R.style.Theme_AppCompat_Light_Dialog);
			setFinishOnTouchOutside(true);
			try {
				// Make the dialog-styled activity translucent through hidden Activity methods
				Method method = Activity.class.getDeclaredMethod("getActivityOptions");
				method.setAccessible(true);
				Object options = method.invoke(this);
				Class<?>[] classes = Activity.class.getDeclaredClasses();
				Class<?> translucentConversionListenerClazz = null;
				// Keeps the last nested class of Activity whose simple name contains the searched
				// text.
				for (Class<?> clazz : classes) {
					if (clazz.getSimpleName().contains("TranslucentConversionListener")) {
						translucentConversionListenerClazz = clazz;
					}
				}
				// Any failure in these reflective calls is caught and ignored, so the
				// dialog-styled window stays as set up and setContentView still runs.
				Method convertToTranslucent = Activity.class.getDeclaredMethod("convertToTranslucent", translucentConversionListenerClazz, ActivityOptions.class);
				convertToTranslucent.setAccessible(true);
				// Calls the conversion with no listener and with the options taken above.
				convertToTranslucent.invoke(this, null, options);
			} catch (Throwable ex) { }
		}
		// Sets the layout once the window setup above is done.
		super.setContentView(layoutResID);
	}
	
	
/**
 * Shows the text as a short toast in the application context.
 */
@Deprecated
	public void showMessage(String _s) {
		Toast.makeText(getApplicationContext(), _s, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Returns the view's x offset within its window, not on the screen.
	 */
	@Deprecated
	public int getLocationX(View _v) {
		int _location[] = new int[2];
		_v.getLocationInWindow(_location);
		return _location[0];
	}
	
	/**
	 * Returns the view's y offset within its window.
	 */
	@Deprecated
	public int getLocationY(View _v) {
		int _location[] = new int[2];
		_v.getLocationInWindow(_location);
		return _location[1];
	}
	
	/**
	 * Both bounds are included: for 3 to 5, nextInt(3) gives 0 to 2, and adding 3 yields 3 to 5. A
	 * _max below _min makes the bound zero or negative, and nextInt throws.
	 */
	@Deprecated
	public int getRandom(int _min, int _max) {
		Random random = new Random();
		return random.nextInt(_max - _min + 1) + _min;
	}
	
	/**
	 * Walks the sparse array of checked positions and keeps only the keys whose flag is true, as
	 * doubles; with positions 1 and 4 checked the result is [1.0, 4.0].
	 */
	@Deprecated
	public ArrayList<Double> getCheckedItemPositionsToArray(ListView _list) {
		ArrayList<Double> _result = new ArrayList<Double>();
		SparseBooleanArray _arr = _list.getCheckedItemPositions();
		for (int _iIdx = 0; _iIdx < _arr.size(); _iIdx++) {
			if (_arr.valueAt(_iIdx))
			_result.add((double)_arr.keyAt(_iIdx));
		}
		return _result;
	}
	
	/**
	 * Converts dp to pixels with the current display metrics; 16 dp at density 2 gives 32.0.
	 */
	@Deprecated
	public float getDip(int _input){
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, _input, getResources().getDisplayMetrics());
	}
	
	/**
	 * Width of the current display in pixels, from the resources' display metrics.
	 */
	@Deprecated
	public int getDisplayWidthPixels(){
		return getResources().getDisplayMetrics().widthPixels;
	}
	
	/**
	 * Height of the current display in pixels, from the resources' display metrics.
	 */
	@Deprecated
	public int getDisplayHeightPixels(){
		return getResources().getDisplayMetrics().heightPixels;
	}
	
	public void _dialogTheme() {
	}
	
}
