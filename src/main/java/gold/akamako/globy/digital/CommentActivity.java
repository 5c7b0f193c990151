/*
 * Shows one event post whose fields arrive as intent extras, and lets the signed-in user join it
 * or withdraw. The activity registers two database child listeners. The Users listener copies the
 * signed-in user's name, picture and badge into fields. The Post listener finds the child whose
 * key equals Push_key, parses its "Comment" JSON string into commentmap and rebinds the list.
 * Joining appends an entry to commentmap and writes the whole list back as one JSON string. A
 * long-press withdrawal removes the entry, writes the list the same way and closes the screen.
 * Both listeners are detached in onDestroy.
 */
package gold.akamako.globy.digital;

import android.app.Activity;
import android.app.ActivityOptions;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.ScaleAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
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
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Random;

public class CommentActivity extends AppCompatActivity {
	
	/**
	 * Shared database handle; the Users and Post references below are both taken from it when the
	 * activity is constructed.
	 */
	private FirebaseDatabase _firebase = FirebaseDatabase.getInstance();
	
	/**
	 * Filled by the Users listener for the signed-in user and copied into the participant entry
	 * when button2 is pressed; each stays empty until that user's child is read.
	 */
	private String Username = "";
	private String ProfilePic = "";
	private String Verify = "";
	private String Bio = "";
	private double postTime = 0;
	private double difference = 0;
	/**
	 * Key of the shown post under "Post", set from the "Pushkey" extra in _MainUi; both Post
	 * callbacks match on it, and every write goes to Post.child(Push_key).
	 */
	private String Push_key = "";
	
	/**
	 * Scratch entry for one join; a copy is appended to commentmap, then this map is cleared.
	 */
	private HashMap<String, Object> map = new HashMap<>();
	private HashMap<String, Object> postUpdate = new HashMap<>();
	private HashMap<String, Object> pam = new HashMap<>();
	private double number = 0;
	private String uid = "";
	private String mapUrl = "";
	
	/**
	 * In-memory participant list; it is replaced wholesale each time the post child is read, and
	 * the adapter and the click handlers index into it by position.
	 */
	private ArrayList<HashMap<String, Object>> commentmap = new ArrayList<>();
	
	private LinearLayout linear17;
	private ScrollView vscroll1;
	private LinearLayout linear3;
	private LinearLayout linear5;
	private LinearLayout linear4;
	private TextView cmtusernametxt;
	private TextView date;
	private LinearLayout linear24;
	private RelativeLayout linear1;
	private LinearLayout Base;
	private LinearLayout UserBase;
	private LinearLayout linear22;
	private LinearLayout linearoverlay;
	private ImageView postimgthubimg;
	private LinearLayout linearov2;
	private LinearLayout linear10;
	private LinearLayout linear18;
	private LinearLayout linear11;
	private CircleImageView cmtuserimg;
	private ImageView verifiedimg;
	private TextView textviewtitre;
	private LinearLayout linear12;
	private LinearLayout linear13;
	private LinearLayout linear14;
	private LinearLayout linear15;
	private LinearLayout linear16;
	private ImageView imageview1;
	private TextView textviewville;
	private ImageView imageview2;
	private TextView textviewheure;
	private ImageView imageview3;
	private TextView textviewplace;
	private LinearLayout basefront;
	private LinearLayout textbase;
	private LinearLayout linear23;
	private LinearLayout Postbase;
	private LinearLayout linear9;
	private Button button1;
	private Button button2;
	private TextView textview2;
	private LinearLayout linear19;
	private LinearLayout linear_horizontal2;
	private ListView listview2;
	private LinearLayout linear20;
	private TextView Posttxt;
	private TextView textview6;
	private LinearLayout linear21;
	
	/**
	 * Staging area for the values of a join entry; the entry map is then filled back from these
	 * keys.
	 */
	private SharedPreferences cmt;
	private AlertDialog.Builder withdrawDialog;
	/**
	 * Holds the signed-in user's id under "UID", read with an empty default wherever the code
	 * checks ownership.
	 */
	private SharedPreferences data;
	/**
	 * One intent object is reused by every click handler, so extras put by an earlier click stay
	 * on it.
	 */
	private Intent intent = new Intent();
	/**
	 * Hand-off store read by the image viewer screen, filled just before it is opened.
	 */
	private SharedPreferences HomeTp;
	
	private DatabaseReference Users = _firebase.getReference("Users");
	private ChildEventListener _Users_child_listener;
	private Calendar cal = Calendar.getInstance();
	private DatabaseReference Post = _firebase.getReference("Post");
	private ChildEventListener _Post_child_listener;
	
	@Override
	protected void onCreate(Bundle _savedInstanceState) {
		super.onCreate(_savedInstanceState);
		setContentView(R.layout.comment);
		// Listeners and click handlers are registered here, while initializeLogic then fills the
		// views and sets uid and Push_key from the extras.
		initialize(_savedInstanceState);
		FirebaseApp.initializeApp(this);
		initializeLogic();
	}
	
	private void initialize(Bundle _savedInstanceState) {
		linear17 = findViewById(R.id.linear17);
		vscroll1 = findViewById(R.id.vscroll1);
		linear3 = findViewById(R.id.linear3);
		linear5 = findViewById(R.id.linear5);
		linear4 = findViewById(R.id.linear4);
		cmtusernametxt = findViewById(R.id.cmtusernametxt);
		date = findViewById(R.id.date);
		linear24 = findViewById(R.id.linear24);
		linear1 = findViewById(R.id.linear1);
		Base = findViewById(R.id.Base);
		UserBase = findViewById(R.id.UserBase);
		linear22 = findViewById(R.id.linear22);
		linearoverlay = findViewById(R.id.linearoverlay);
		postimgthubimg = findViewById(R.id.postimgthubimg);
		linearov2 = findViewById(R.id.linearov2);
		linear10 = findViewById(R.id.linear10);
		linear18 = findViewById(R.id.linear18);
		linear11 = findViewById(R.id.linear11);
		cmtuserimg = findViewById(R.id.cmtuserimg);
		verifiedimg = findViewById(R.id.verifiedimg);
		textviewtitre = findViewById(R.id.textviewtitre);
		linear12 = findViewById(R.id.linear12);
		linear13 = findViewById(R.id.linear13);
		linear14 = findViewById(R.id.linear14);
		linear15 = findViewById(R.id.linear15);
		linear16 = findViewById(R.id.linear16);
		imageview1 = findViewById(R.id.imageview1);
		textviewville = findViewById(R.id.textviewville);
		imageview2 = findViewById(R.id.imageview2);
		textviewheure = findViewById(R.id.textviewheure);
		imageview3 = findViewById(R.id.imageview3);
		textviewplace = findViewById(R.id.textviewplace);
		basefront = findViewById(R.id.basefront);
		textbase = findViewById(R.id.textbase);
		linear23 = findViewById(R.id.linear23);
		Postbase = findViewById(R.id.Postbase);
		linear9 = findViewById(R.id.linear9);
		button1 = findViewById(R.id.button1);
		button2 = findViewById(R.id.button2);
		textview2 = findViewById(R.id.textview2);
		linear19 = findViewById(R.id.linear19);
		linear_horizontal2 = findViewById(R.id.linear_horizontal2);
		listview2 = findViewById(R.id.listview2);
		linear20 = findViewById(R.id.linear20);
		Posttxt = findViewById(R.id.Posttxt);
		textview6 = findViewById(R.id.textview6);
		linear21 = findViewById(R.id.linear21);
		cmt = getSharedPreferences("cmt", Activity.MODE_PRIVATE);
		withdrawDialog = new AlertDialog.Builder(this);
		data = getSharedPreferences("data", Activity.MODE_PRIVATE);
		HomeTp = getSharedPreferences("HomeTp", Activity.MODE_PRIVATE);
		
		// Before opening the viewer, writes the post image URL, the author picture and the author
		// name under the S* keys, with an empty time and "false" for verify.
		postimgthubimg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				intent.setClass(getApplicationContext(), ImgviewActivity.class);
				HomeTp.edit().putString("SUrl", getIntent().getStringExtra("PImage")).commit();
				HomeTp.edit().putString("SImage", getIntent().getStringExtra("PProfilepic")).commit();
				HomeTp.edit().putString("SName", getIntent().getStringExtra("PUsername")).commit();
				HomeTp.edit().putString("STime", "").commit();
				HomeTp.edit().putString("SVerify", "false").commit();
				startActivity(intent);
			}
		});
		
		cmtuserimg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				// The post author's uid is compared with the signed-in UID: a match opens the
				// user's own profile, and anyone else's opens the other-user profile with their id
				// as "SecUID"; both use the shared-element transition named "image".
				if (getIntent().getStringExtra("uid").equals(data.getString("UID", ""))) {
					intent.setClass(getApplicationContext(), ProfileActivity.class);
					_TransitionManager(cmtuserimg, "image", intent);
				}
				else {
					intent.setClass(getApplicationContext(), UsersprofileActivity.class);
					intent.putExtra("SecUID", getIntent().getStringExtra("uid"));
					_TransitionManager(cmtuserimg, "image", intent);
				}
			}
		});
		
		linear12.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				// A "Lat" extra of "0" means no place was given. Otherwise "Lat,Lng" is passed on,
				// e.g. "48.85" and "2.35" become "48.85,2.35".
				if (getIntent().getStringExtra("Lat").equals("0")) {
					SketchwareUtil.showMessage(getApplicationContext(), "Lieu non spécifié");
				}
				else {
					_openMap(getIntent().getStringExtra("Lat").concat(",".concat(getIntent().getStringExtra("Lng"))));
				}
			}
		});
		
		linear16.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				
			}
		});
		
		// Opens a private chat with the post's author, whose id was read from the "uid" extra.
		button1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				_clickAnimation(button1);
				intent.setClass(getApplicationContext(), PrivatechatActivity.class);
				intent.putExtra("UID", uid);
				intent.putExtra("type", "msg");
				startActivity(intent);
			}
		});
		
		// Join flow: stage the signed-in user's values, build one entry, append it, and write the
		// whole list as a Gson JSON string under the post's "Comment" child. updateChildren
		// replaces only that key, so the post's other fields are untouched.
		button2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				_clickAnimation(button2);
				cmt.edit().putString("Username", Username).commit();
				cmt.edit().putString("ProfilePic", ProfilePic).commit();
				cmt.edit().putString("Verify", Verify).commit();
				cmt.edit().putString("UID", data.getString("UID", "")).commit();
				cmt.edit().putString("CommentMsg", "Je participe").commit();
				cmt.edit().putString("Pushkey", Push_key).commit();
				map = new HashMap<>();
				map.put("Username", cmt.getString("Username", ""));
				map.put("ProfilePic", cmt.getString("ProfilePic", ""));
				map.put("CommentMsg", cmt.getString("CommentMsg", ""));
				map.put("Pushkey", cmt.getString("Pushkey", ""));
				map.put("UID", cmt.getString("UID", ""));
				map.put("Verify", cmt.getString("Verify", ""));
				// A copy is appended because map.clear() runs a few lines later and would
				// otherwise empty the entry held in the list.
				commentmap.add(new HashMap<>(map));
				postUpdate = new HashMap<>();
				postUpdate.put("Comment", new Gson().toJson(commentmap));
				Post.child(Push_key).updateChildren(postUpdate);
				postUpdate.clear();
				map.clear();
				// The disabled button and its restyled background match what the Post listener
				// shows when the list already holds this user's UID.
				button2.setEnabled(false);
				button2.setBackground(new GradientDrawable() { public GradientDrawable getIns(int a, int b) { setCornerRadius(a); setColor(b); return this; } }.getIns(21, 0x664CAF50));
				button2.setText("VOUS PARTICIPEZ");
				// The counter is updated locally from the extras rather than from the server:
				// "Commentcount" "3" parses to 3.0, plus 1, and is cast to long to drop ".0", so
				// with "Participants" "10" it reads "4 / 10".
				textviewplace.setText(String.valueOf((long) (Double.parseDouble(getIntent().getStringExtra("Commentcount")) + 1)).concat(" / ".concat(getIntent().getStringExtra("Participants"))));
			}
		});
		
		// onChildAdded runs once for each existing user and then for each new one. Only the child
		// whose key equals the stored UID is copied, and a missing key leaves the previous value,
		// initially "".
		_Users_child_listener = new ChildEventListener() {
			@Override
			public void onChildAdded(DataSnapshot _param1, String _param2) {
				GenericTypeIndicator<HashMap<String, Object>> _ind = new GenericTypeIndicator<HashMap<String, Object>>() {};
				final String _childKey = _param1.getKey();
				final HashMap<String, Object> _childValue = _param1.getValue(_ind);
				if (_childKey.equals(data.getString("UID", ""))) {
					if (_childValue.containsKey("Username")) {
						Username = _childValue.get("Username").toString();
					}
					if (_childValue.containsKey("ProfilePic")) {
						ProfilePic = _childValue.get("ProfilePic").toString();
					}
					if (_childValue.containsKey("Verify")) {
						Verify = _childValue.get("Verify").toString();
					}
					if (_childValue.containsKey("Bio")) {
						Bio = _childValue.get("Bio").toString();
					}
				}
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
		Users.addChildEventListener(_Users_child_listener);
		
		_Post_child_listener = new ChildEventListener() {
			@Override
			public void onChildAdded(DataSnapshot _param1, String _param2) {
				GenericTypeIndicator<HashMap<String, Object>> _ind = new GenericTypeIndicator<HashMap<String, Object>>() {};
				final String _childKey = _param1.getKey();
				final HashMap<String, Object> _childValue = _param1.getValue(_ind);
				// Only the shown post is handled. Enabling button2 here means a join can only be
				// written once the current list has been read, so the write builds on it.
				if (_childKey.equals(Push_key)) {
					button2.setEnabled(true);
					// A post with no "Comment" key leaves commentmap as its initial empty list, so
					// the first join writes a one-entry list.
					if (_childValue.containsKey("Comment")) {
						commentmap = new Gson().fromJson(_childValue.get("Comment").toString(), new TypeToken<ArrayList<HashMap<String, Object>>>(){}.getType());
						// A new adapter is built on the freshly parsed list so that its rows and
						// the click positions match commentmap.
						listview2.setAdapter(new Listview2Adapter(commentmap));
						((BaseAdapter)listview2.getAdapter()).notifyDataSetChanged();
						// The user already takes part when the participant list holds their UID
						if (_childValue.get("Comment").toString().contains("\"UID\":\"".concat(data.getString("UID", "")).concat("\""))) {
							button2.setEnabled(false);
							button2.setText("VOUS PARTICIPEZ");
							button2.setBackground(new GradientDrawable() { public GradientDrawable getIns(int a, int b) { setCornerRadius(a); setColor(b); return this; } }.getIns(21, 0x664CAF50));
						}
					}
				}
			}
			
			// Runs for any change to the post, including this activity's own writes, so the list
			// shows the stored state; button2 is not touched here.
			@Override
			public void onChildChanged(DataSnapshot _param1, String _param2) {
				GenericTypeIndicator<HashMap<String, Object>> _ind = new GenericTypeIndicator<HashMap<String, Object>>() {};
				final String _childKey = _param1.getKey();
				final HashMap<String, Object> _childValue = _param1.getValue(_ind);
				if (_childKey.equals(Push_key)) {
					if (_childValue.containsKey("Comment")) {
						commentmap = new Gson().fromJson(_childValue.get("Comment").toString(), new TypeToken<ArrayList<HashMap<String, Object>>>(){}.getType());
						listview2.setAdapter(new Listview2Adapter(commentmap));
						((BaseAdapter)listview2.getAdapter()).notifyDataSetChanged();
					}
				}
				
			}
			
			@Override
			public void onChildMoved(DataSnapshot _param1, String _param2) {
				
			}
			
			// Rebinds from the last value carried by the removal snapshot, so the rows shown are
			// the list the post held before it was deleted.
			@Override
			public void onChildRemoved(DataSnapshot _param1) {
				GenericTypeIndicator<HashMap<String, Object>> _ind = new GenericTypeIndicator<HashMap<String, Object>>() {};
				final String _childKey = _param1.getKey();
				final HashMap<String, Object> _childValue = _param1.getValue(_ind);
				if (_childKey.equals(Push_key)) {
					if (_childValue.containsKey("Comment")) {
						commentmap = new Gson().fromJson(_childValue.get("Comment").toString(), new TypeToken<ArrayList<HashMap<String, Object>>>(){}.getType());
						listview2.setAdapter(new Listview2Adapter(commentmap));
						((BaseAdapter)listview2.getAdapter()).notifyDataSetChanged();
					}
				}
				
			}
			
			@Override
			public void onCancelled(DatabaseError _param1) {
				
			}
		};
		Post.addChildEventListener(_Post_child_listener);
	}
	
	private void initializeLogic() {
		_MainUi();
		// Both buttons get the same rounded background with a corner radius of 21 pixels.
		button1.setBackground(new GradientDrawable() { public GradientDrawable getIns(int a, int b) { setCornerRadius(a); setColor(b); return this; } }.getIns(21, 0x669C27B0));
		button2.setBackground(new GradientDrawable() { public GradientDrawable getIns(int a, int b) { setCornerRadius(a); setColor(b); return this; } }.getIns(21, 0x669C27B0));
		// Participating rewrites the post's whole list, so it waits until the post is read
		button2.setEnabled(false);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Detaching stops further callbacks, which would otherwise keep updating this activity's
		// views and fields after it is destroyed.
		Users.removeEventListener(_Users_child_listener);
		Post.removeEventListener(_Post_child_listener);
	}
	
	@Override
	protected void onActivityResult(int _requestCode, int _resultCode, Intent _data) {
		super.onActivityResult(_requestCode, _resultCode, _data);
	}
	
	/**
	 * Gives the view the transition name and starts the intent with a scene transition keyed on
	 * that name, so the target screen can animate a matching shared element.
	 */
	public void _TransitionManager(final View _view, final String _transitionName, final Intent _intent) {
		_view.setTransitionName(_transitionName);
		startActivity(_intent, android.app.ActivityOptions.makeSceneTransitionAnimation(this, _view, _transitionName).toBundle()); 
	}
	
	
	public void _setTransitionName(final View _view, final String _s) {
		_view.setTransitionName(_s);
	}
	
	
	/**
	 * Above API level 19 the window flags are changed and the status bar is set to white. The
	 * three icons are tinted white, and every text comes from intent extras.
	 */
	public void _MainUi() {
		if (Build.VERSION.SDK_INT > 19) {
			Window window = getWindow();
			
			window.clearFlags(67108864);
			
			window.addFlags(-2147483648);
			
			window.setStatusBarColor(0xFFFFFFFF);
		}
		_Icon_Colour(imageview1, "#ffffff");
		_Icon_Colour(imageview2, "#ffffff");
		_Icon_Colour(imageview3, "#ffffff");
		_setTransitionName(cmtuserimg, "image");
		textviewtitre.setText(getIntent().getStringExtra("Titre"));
		// The prefix and the author name are joined before toUpperCase, so the whole label is
		// uppercased.
		cmtusernametxt.setText("PROPOSÉ PAR ".concat(getIntent().getStringExtra("PUsername")).toUpperCase());
		Posttxt.setText(getIntent().getStringExtra("Description"));
		// The middle "/n/" segment becomes a French month name between spaces, while the day and
		// year stay as they are. Each pattern includes both slashes, so "/1/" cannot match inside
		// "/10/", "/11/" or "/12/".
		date.setText(getIntent().getStringExtra("Date").replace("/1/", " Janvier ").replace("/2/", " Février ").replace("/3/", " Mars ").replace("/4/", " Avril ").replace("/5/", " Mai ").replace("/6/", " Juin ").replace("/7/", " Juillet ").replace("/8/", " Août ").replace("/9/", " Septembre ").replace("/10/", " Octobre ").replace("/11/", " Novembre ").replace("/12/", " Décembre "));
		textviewville.setText(getIntent().getStringExtra("Ville"));
		// The hour and minute are joined as given, with no zero padding, so "9" and "5" show
		// "9:5".
		textviewheure.setText(getIntent().getStringExtra("Heure").concat(":".concat(getIntent().getStringExtra("Minute"))));
		textviewplace.setText(getIntent().getStringExtra("Commentcount").concat(" / ".concat(getIntent().getStringExtra("Participants"))));
		Glide.with(getApplicationContext()).load(Uri.parse(getIntent().getStringExtra("PProfilepic"))).into(cmtuserimg);
		uid = getIntent().getStringExtra("uid");
		Push_key = getIntent().getStringExtra("Pushkey");
		// Text posts hide the image and center the text block, while any other type loads the
		// "PImage" URL into the thumbnail.
		if (getIntent().getStringExtra("Type").equals("Text")) {
			postimgthubimg.setVisibility(View.GONE);
			textbase.setGravity(Gravity.CENTER);
		}
		else {
			postimgthubimg.setVisibility(View.VISIBLE);
			Glide.with(getApplicationContext()).load(Uri.parse(getIntent().getStringExtra("PImage"))).into(postimgthubimg);
		}
		// The comparison is case-sensitive, so only "True" shows the badge.
		if (getIntent().getStringExtra("Verified").equals("True")) {
			verifiedimg.setVisibility(View.VISIBLE);
		}
		else {
			verifiedimg.setVisibility(View.INVISIBLE);
		}
	}
	
	
	/**
	 * Shows the time elapsed since the "PTime" extra, in milliseconds, and does nothing when that
	 * extra is absent; _time is not read. Example: a difference of 125000 is at least 60000 and
	 * below 3600000, so 125000 / 60000 is truncated to "2 min ago".
	 */
	public void _Time(final double _time, final TextView _tv) {
		if (getIntent().hasExtra("PTime")) {
			postTime = Double.parseDouble(getIntent().getStringExtra("PTime"));
			cal = Calendar.getInstance();
			difference = cal.getTimeInMillis() - postTime;
			if (difference < 60000) {
				_tv.setText(String.valueOf((long) (difference / 1000)).concat(" sec ago"));
			}
			else {
				if (difference < 3600000) {
					_tv.setText(String.valueOf((long) (difference / 60000)).concat(" min ago"));
				}
				else {
					if (difference < 86400000) {
						_tv.setText(String.valueOf((long) (difference / 3600000)).concat(" hour ago"));
					}
					else {
						_tv.setText(String.valueOf((long) (difference / 86400000)).concat(" day ago"));
					}
				}
			}
		}
	}
	
	
	/**
	 * Hides both scroll bars of the given view; scrolling itself still works.
	 */
	public void _removeScollBar(final View _view) {
		_view.setVerticalScrollBarEnabled(false);
		_view.setHorizontalScrollBarEnabled(false);
	}
	
	
	/**
	 * Scales the view from 90% to full size over 300 ms, pivoting at its horizontal center and 70%
	 * of its height. setFillAfter keeps the final state once the animation ends.
	 */
	public void _clickAnimation(final View _view) {
		android.view.animation.ScaleAnimation scale = new android.view.animation.ScaleAnimation(0.9f,1.0f,0.9f,1.0f,android.view.animation.ScaleAnimation.RELATIVE_TO_SELF,0.5f,android.view.animation.ScaleAnimation.RELATIVE_TO_SELF,0.7f);
		scale.setDuration(300);
		scale.setFillAfter(true);
		_view.startAnimation(scale);
	}
	
	
	public void _Icon_Colour(final ImageView _ic, final String _color) {
		
		// SRC_IN paints the drawable in the given color while keeping its alpha shape, so the
		// icon's outline stays the same.
		_ic.getDrawable().setColorFilter(Color.parseColor(_color), PorterDuff.Mode.SRC_IN);
	}
	
	
	public void _openMap(final String _map) {
		// Builds a navigation URI with driving mode, e.g. "google.navigation:q=48.85,2.35&mode=d",
		// and restricts the view intent to the maps package named below.
		mapUrl = "google.navigation:q=".concat(_map.concat("&mode=d"));
		Uri gmmIntentUri = Uri.parse(mapUrl);
		Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
		mapIntent.setPackage("com.google.android.apps.maps");
		startActivity(mapIntent);
	}
	
	
	@Deprecated
	public void showMessage(String _s) {
		Toast.makeText(getApplicationContext(), _s, Toast.LENGTH_SHORT).show();
	}
	
	@Deprecated
	public int getLocationX(View _v) {
		int _location[] = new int[2];
		_v.getLocationInWindow(_location);
		return _location[0];
	}
	
	@Deprecated
	public int getLocationY(View _v) {
		int _location[] = new int[2];
		_v.getLocationInWindow(_location);
		return _location[1];
	}
	
	@Deprecated
	public int getRandom(int _min, int _max) {
		Random random = new Random();
		// Both bounds are inclusive: for 1 and 6, nextInt(6) gives 0 to 5, and adding 1 gives 1 to
		// 6.
		return random.nextInt(_max - _min + 1) + _min;
	}
	
	@Deprecated
	public ArrayList<Double> getCheckedItemPositionsToArray(ListView _list) {
		ArrayList<Double> _result = new ArrayList<Double>();
		SparseBooleanArray _arr = _list.getCheckedItemPositions();
		// Only positions whose checked flag is true are collected, in the array's key order, each
		// as a double.
		for (int _iIdx = 0; _iIdx < _arr.size(); _iIdx++) {
			if (_arr.valueAt(_iIdx))
			_result.add((double)_arr.keyAt(_iIdx));
		}
		return _result;
	}
	
	@Deprecated
	public float getDip(int _input){
		// Converts density-independent pixels to pixels with the current display metrics.
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, _input, getResources().getDisplayMetrics());
	}
	
	@Deprecated
	public int getDisplayWidthPixels(){
		return getResources().getDisplayMetrics().widthPixels;
	}
	
	@Deprecated
	public int getDisplayHeightPixels(){
		return getResources().getDisplayMetrics().heightPixels;
	}
	
	/**
	 * getCount uses the list passed in, while getView reads the activity's commentmap. Every
	 * rebinding passes the current commentmap, so both refer to the same list.
	 */
	public class Listview2Adapter extends BaseAdapter {
		
		ArrayList<HashMap<String, Object>> _data;
		
		public Listview2Adapter(ArrayList<HashMap<String, Object>> _arr) {
			_data = _arr;
		}
		
		@Override
		public int getCount() {
			return _data.size();
		}
		
		@Override
		public HashMap<String, Object> getItem(int _index) {
			return _data.get(_index);
		}
		
		@Override
		public long getItemId(int _index) {
			return _index;
		}
		
		@Override
		public View getView(final int _position, View _v, ViewGroup _container) {
			// A recycled row view is reused as it is, and a new one is inflated without a parent
			// only when none is supplied.
			LayoutInflater _inflater = (LayoutInflater)getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View _view = _v;
			if (_view == null) {
				_view = _inflater.inflate(R.layout.userss, null);
			}
			
			final LinearLayout linear1 = _view.findViewById(R.id.linear1);
			final CircleImageView circleimageview1 = _view.findViewById(R.id.circleimageview1);
			final TextView textviewname = _view.findViewById(R.id.textviewname);
			final TextView distance = _view.findViewById(R.id.distance);
			final ImageView verifiedimg = _view.findViewById(R.id.verifiedimg);
			
			// Rows show only the picture and badge; the distance is hidden, and the name appears
			// only in the tap message.
			distance.setVisibility(View.GONE);
			textviewname.setVisibility(View.INVISIBLE);
			// An empty "ProfilePic" falls back to the bundled default image instead of a Glide
			// load.
			if (commentmap.get(_position).get("ProfilePic").toString().equals("")) {
				circleimageview1.setImageResource(R.drawable.deed_64);
			}
			else {
				Glide.with(getApplicationContext()).load(Uri.parse(commentmap.get(_position).get("ProfilePic").toString())).into(circleimageview1);
			}
			if (commentmap.get(_position).get("Verify").toString().equals("True")) {
				verifiedimg.setVisibility(View.VISIBLE);
			}
			else {
				verifiedimg.setVisibility(View.INVISIBLE);
			}
			// Only the signed-in user's own entry opens the withdraw dialog. "Oui" removes that
			// position, writes the whole list back under "Comment" and closes the activity.
			// Returning true in every case consumes the long press, so the tap handler does not
			// also fire.
			linear1.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View _view) {
					if (commentmap.get(_position).get("UID").toString().equals(data.getString("UID", ""))) {
						withdrawDialog.setTitle("Ne plus participer ?");
						withdrawDialog.setPositiveButton("Oui", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface _dialog, int _which) {
								commentmap.remove(_position);
								postUpdate = new HashMap<>();
								postUpdate.put("Comment", new Gson().toJson(commentmap));
								Post.child(Push_key).updateChildren(postUpdate);
								postUpdate.clear();
								finish();
							}
						});
						withdrawDialog.setNegativeButton("Non", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface _dialog, int _which) {
								
							}
						});
						withdrawDialog.create().show();
					}
					return true;
				}
			});
			// A tap shows the participant's username in a short message.
			linear1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View _view) {
					SketchwareUtil.showMessage(getApplicationContext(), "Pseudo : ".concat(commentmap.get(_position).get("Username").toString()));
				}
			});
			
			return _view;
		}
	}
	
}
