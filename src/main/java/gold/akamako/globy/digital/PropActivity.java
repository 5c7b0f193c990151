/*
 * Shows one business profile, received as JSON in the "data" extra, and writes changes to it back
 * to the "prodb" node of Firebase Realtime Database. onCreate runs initialize, which binds views
 * and registers listeners, then asks for call and fine-location permissions; initializeLogic
 * decodes the profile into map and fills the screen. Visitors can rate and comment, and the
 * updated record is written under prodb/<uid>. They can also call, mail, chat, open the site or
 * navigate to the stored position. The owner, whose saved UID matches the profile's uid, cannot
 * rate but can publish live GPS coordinates while the button blinks. Every click handler reads
 * map, so it relies on initializeLogic having already filled it.
 */
package gold.akamako.globy.digital;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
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
import java.util.Timer;
import java.util.TimerTask;

public class PropActivity extends AppCompatActivity  {
	/**
	 * Drives the blinking of the floating button; it is replaced rather than reused after cancel()
	 * because a cancelled java.util.Timer throws IllegalStateException on any later schedule call.
	 */
	private Timer _timer = new Timer();
	
	private FloatingActionButton _fab;
	private ScrollView vscroll1;
	private LinearLayout linear1;
	private LinearLayout linear2;
	private TextView textview6;
	private TextView textviewcoms;
	private LinearLayout linear5;
	private LinearLayout linear6;
	private LinearLayout linear7;
	private LinearLayout linear8;
	private LinearLayout linear9;
	private ImageView imageviewsite;
	private ImageView imageviewmail;
	private LinearLayout linear15;
	private ImageView imageview3;
	private ImageView imageview4;
	private LinearLayout linear14;
	private LinearLayout linear13;
	private LinearLayout linear16;
	private TextView textview1;
	private TextView textview2;
	private LinearLayout linear17;
	private ImageView imageview11;
	private CircleImageView circleimageview1;
	private LinearLayout linear18;
	private TextView nom;
	private TextView type;
	private TextView textviewville;
	private LinearLayout linear10;
	private LinearLayout linear11;
	private LinearLayout linear12;
	private ImageView imageview8;
	private ImageView imageview7;
	private ImageView imageview6;
	private ImageView imageview9;
	private ImageView imageview10;
	private TextView textview4;
	private RatingBar ratingbar1;
	private TextView textview5;
	private EditText edittextcomment;
	private Button button1;
	private LinearLayout linear3;
	private LinearLayout linear4;
	private TextView textview7;
	private TextView details;
	private TextView textview3;
	private TextView adresse;
	
	/**
	 * Shared by several click handlers: some only change its target class, others replace it with
	 * a new ACTION_VIEW or call intent.
	 */
	private Intent i = new Intent();
	private AlertDialog.Builder d;
	/**
	 * Preferences holding the signed-in user's "UID" and "username", used for the owner check and
	 * to sign comments.
	 */
	private SharedPreferences data;
	/**
	 * Preferences used to hand image details to ImgviewActivity, which reads them after it starts.
	 */
	private SharedPreferences HomeTp;
	private AlertDialog.Builder shareDialog;
	private LocationManager gps;
	
	private FirebaseDatabase _firebase = FirebaseDatabase.getInstance();
	
	/**
	 * Root node of the profiles; each child is keyed by the profile's uid and receives this
	 * screen's updates.
	 */
	private DatabaseReference prodb = _firebase.getReference("prodb");
	private ChildEventListener _prodb_child_listener;
	/**
	 * The displayed profile; it stays empty until initializeLogic decodes the intent's JSON into
	 * it.
	 */
	private HashMap<String, Object> map = new HashMap<>();
	
	private String adr = "";
	private String phone = "";
	private String mail = "";
	private double numb = 0;
	private String charseqq = "";
	/**
	 * A tenth of the rating the user picked, used to move the shown score one small step toward
	 * that rating.
	 */
	private double ratingStep = 0;
	private HashMap<String, Object> rating = new HashMap<>();
	/**
	 * The stored score as text; the rating listener parses it again on every change.
	 */
	private String star = "";
	private String comment = "";
	private double rated = 0;
	private String navigation = "";
	/**
	 * Target coordinates for navigation; they are filled only when the profile's latitude is not
	 * "0".
	 */
	private String lat = "";
	private String lng = "";
	/**
	 * The user's rating truncated to a whole number as text, for example 4.5 becomes "4"; it is
	 * quoted in the appended comment.
	 */
	private String stars = "";
	private HashMap<String, Object> sharedLocation = new HashMap<>();
	private Calendar Cal = Calendar.getInstance();
	private Intent homeIntent = new Intent();
	private Intent intent = new Intent();
	private LocationListener _gps_location_listener;
	private TimerTask blinkTask;
	
	@Override
	protected void onCreate(Bundle _savedInstanceState) {
		super.onCreate(_savedInstanceState);
		setContentView(R.layout.prop);
		initialize(_savedInstanceState);
		FirebaseApp.initializeApp(this);
		
		// If either permission is missing, both are requested and setup waits for the result;
		// otherwise the screen is filled at once.
		if ((ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) || (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE, Manifest.permission.ACCESS_FINE_LOCATION}, 1000);
		}
		else {
			initializeLogic();
		}
	}
	
	@Override
	public void onRequestPermissionsResult(int _requestCode, String[] _permissions, int[] _grantResults) {
		super.onRequestPermissionsResult(_requestCode, _permissions, _grantResults);
		// Runs whatever the grant results are, so the call and location handlers check the
		// permission again before they use it.
		if (_requestCode == 1000) {
			initializeLogic();
		}
	}
	
	private void initialize(Bundle _savedInstanceState) {
		_fab = (FloatingActionButton) findViewById(R.id._fab);
		vscroll1 = (ScrollView) findViewById(R.id.vscroll1);
		linear1 = (LinearLayout) findViewById(R.id.linear1);
		linear2 = (LinearLayout) findViewById(R.id.linear2);
		linear9 = (LinearLayout) findViewById(R.id.linear9);
		linear15 = (LinearLayout) findViewById(R.id.linear15);
		linear14 = (LinearLayout) findViewById(R.id.linear14);
		linear13 = (LinearLayout) findViewById(R.id.linear13);
		linear16 = (LinearLayout) findViewById(R.id.linear16);
		textview1 = (TextView) findViewById(R.id.textview1);
		textview2 = (TextView) findViewById(R.id.textview2);
		linear17 = (LinearLayout) findViewById(R.id.linear17);
		imageview11 = (ImageView) findViewById(R.id.imageview11);
		circleimageview1 = (CircleImageView) findViewById(R.id.circleimageview1);
		linear18 = (LinearLayout) findViewById(R.id.linear18);
		nom = (TextView) findViewById(R.id.nom);
		type = (TextView) findViewById(R.id.type);
		textviewville = (TextView) findViewById(R.id.textviewville);
		linear10 = (LinearLayout) findViewById(R.id.linear10);
		linear11 = (LinearLayout) findViewById(R.id.linear11);
		linear12 = (LinearLayout) findViewById(R.id.linear12);
		imageview8 = (ImageView) findViewById(R.id.imageview8);
		imageview7 = (ImageView) findViewById(R.id.imageview7);
		imageview6 = (ImageView) findViewById(R.id.imageview6);
		imageview9 = (ImageView) findViewById(R.id.imageview9);
		imageview10 = (ImageView) findViewById(R.id.imageview10);
		textview4 = (TextView) findViewById(R.id.textview4);
		ratingbar1 = (RatingBar) findViewById(R.id.ratingbar1);
		textview5 = (TextView) findViewById(R.id.textview5);
		edittextcomment = (EditText) findViewById(R.id.edittextcomment);
		button1 = (Button) findViewById(R.id.button1);
		linear3 = (LinearLayout) findViewById(R.id.linear3);
		linear4 = (LinearLayout) findViewById(R.id.linear4);
		textview7 = (TextView) findViewById(R.id.textview7);
		details = (TextView) findViewById(R.id.details);
		textview3 = (TextView) findViewById(R.id.textview3);
		adresse = (TextView) findViewById(R.id.adresse);
		textview6 = (TextView) findViewById(R.id.textview6);
		textviewcoms = (TextView) findViewById(R.id.textviewcoms);
		linear5 = (LinearLayout) findViewById(R.id.linear5);
		linear6 = (LinearLayout) findViewById(R.id.linear6);
		linear7 = (LinearLayout) findViewById(R.id.linear7);
		linear8 = (LinearLayout) findViewById(R.id.linear8);
		imageviewsite = (ImageView) findViewById(R.id.imageviewsite);
		imageviewmail = (ImageView) findViewById(R.id.imageviewmail);
		imageview3 = (ImageView) findViewById(R.id.imageview3);
		imageview4 = (ImageView) findViewById(R.id.imageview4);
		d = new AlertDialog.Builder(this);
		data = getSharedPreferences("data", Activity.MODE_PRIVATE);
		HomeTp = getSharedPreferences("HomeTp", Activity.MODE_PRIVATE);
		shareDialog = new AlertDialog.Builder(this);
		gps = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		
		linear15.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				// The profile owner gets a message instead; anyone else sees the rating panel, and
				// the panels that opened it are hidden.
				if (map.get("uid").toString().equals(data.getString("UID", ""))) {
					SketchwareUtil.showMessage(getApplicationContext(), "Vous ne pouvez pas noter votre entreprise !");
				}
				else {
					linear14.setVisibility(View.VISIBLE);
					linear15.setVisibility(View.GONE);
					linear13.setVisibility(View.GONE);
				}
			}
		});
		
		imageview8.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				i.setClass(getApplicationContext(), ImgviewActivity.class);
				// commit() writes synchronously, so the viewer finds these values when it reads
				// them on start.
				HomeTp.edit().putString("SUrl", map.get("porte1").toString()).commit();
				HomeTp.edit().putString("SImage", map.get("pdp").toString()).commit();
				HomeTp.edit().putString("SName", map.get("nom").toString()).commit();
				HomeTp.edit().putString("STime", "").commit();
				HomeTp.edit().putString("SVerify", "false").commit();
				startActivity(i);
			}
		});
		
		imageview7.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				i.setClass(getApplicationContext(), ImgviewActivity.class);
				HomeTp.edit().putString("SUrl", map.get("porte2").toString()).commit();
				HomeTp.edit().putString("SImage", map.get("pdp").toString()).commit();
				HomeTp.edit().putString("SName", map.get("nom").toString()).commit();
				HomeTp.edit().putString("STime", "").commit();
				HomeTp.edit().putString("SVerify", "false").commit();
				startActivity(i);
			}
		});
		
		imageview6.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				i.setClass(getApplicationContext(), ImgviewActivity.class);
				HomeTp.edit().putString("SUrl", map.get("porte3").toString()).commit();
				HomeTp.edit().putString("SImage", map.get("pdp").toString()).commit();
				HomeTp.edit().putString("SName", map.get("nom").toString()).commit();
				HomeTp.edit().putString("STime", "").commit();
				HomeTp.edit().putString("SVerify", "false").commit();
				startActivity(i);
			}
		});
		
		ratingbar1.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener(){
			@Override
			public void onRatingChanged(RatingBar _param1, float _param2, boolean _param3) {
				// Nudge the displayed score by a tenth of the given rating towards it
				stars = String.valueOf((long)(_param2));
				// Example: the stored star is "3.5". Picking 5 gives a step of 0.5, so 4.0 is
				// shown; picking 2 gives 0.2, so 3.3 is shown; picking 3.5 shows 3.5.
				ratingStep = (_param2) / 10;
				// Exactly one of the three comparisons is true for any rating. parseDouble throws
				// NumberFormatException if star is not numeric text.
				if ((_param2) > Double.parseDouble(star)) {
					textview1.setText(String.valueOf(Double.parseDouble(star) + ratingStep));
				}
				if (Double.parseDouble(star) > (_param2)) {
					textview1.setText(String.valueOf(Double.parseDouble(star) - ratingStep));
				}
				if ((_param2) == Double.parseDouble(star)) {
					textview1.setText(String.valueOf(Double.parseDouble(star)));
				}
				rated = 1;
			}
		});
		
		textview5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				edittextcomment.setVisibility(View.VISIBLE);
			}
		});
		
		button1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				// textview2 keeps the stored score set in initializeLogic, so unchanged text in
				// textview1 is taken to mean no rating was given.
				if (textview1.getText().toString().equals(textview2.getText().toString())) {
					SketchwareUtil.showMessage(getApplicationContext(), "Veuillez noter le service !");
				}
				else {
					// A new map for each submission. Every key is copied from map, and
					// get(...).toString() throws if a required key such as "rank" or "lat" is
					// absent. Only "star" and "comment" get new values.
					rating = new HashMap<>();
					rating.put("nom", map.get("nom").toString());
					rating.put("details", map.get("details").toString());
					rating.put("phone", map.get("phone").toString());
					rating.put("email", map.get("email").toString());
					rating.put("site", map.get("site").toString());
					rating.put("adresse", map.get("adresse").toString());
					rating.put("type", map.get("type").toString());
					rating.put("pdp", map.get("pdp").toString());
					rating.put("porte1", map.get("porte1").toString());
					rating.put("porte2", map.get("porte2").toString());
					rating.put("porte3", map.get("porte3").toString());
					rating.put("uid", map.get("uid").toString());
					rating.put("star", textview1.getText().toString());
					// Example: for a user named "ana" who gives a rating of 4 with the text "Top",
					// the entry "\n\n• ANA : 4\nTop" is added after any comments already stored;
					// with no earlier comments the entry alone is stored.
					if (map.containsKey("comment")) {
						rating.put("comment", map.get("comment").toString().concat("\n\n".concat("• ".concat(data.getString("username", "").toUpperCase().concat(" : ".concat(stars.concat("\n".concat(edittextcomment.getText().toString()))))))));
					}
					else {
						rating.put("comment", "\n\n".concat("• ".concat(data.getString("username", "").toUpperCase().concat(" : ".concat(stars.concat("\n".concat(edittextcomment.getText().toString())))))));
					}
					// Missing "verify" and "ville" are written as "0" and "" so the record always
					// carries both keys.
					if (map.containsKey("verify")) {
						rating.put("verify", map.get("verify").toString());
					}
					else {
						rating.put("verify", "0");
					}
					if (map.containsKey("ville")) {
						rating.put("ville", map.get("ville").toString());
					}
					else {
						rating.put("ville", "");
					}
					rating.put("rank", map.get("rank").toString());
					rating.put("lat", map.get("lat").toString());
					rating.put("lng", map.get("lng").toString());
					// updateChildren writes only the keys in rating under prodb/<uid> and runs
					// asynchronously; the toast and the move to HomeActivity happen without
					// waiting for it to complete.
					prodb.child(map.get("uid").toString()).updateChildren(rating);
					SketchwareUtil.showMessage(getApplicationContext(), "Note envoyé !");
					homeIntent.setClass(getApplicationContext(), HomeActivity.class);
					startActivity(homeIntent);
				}
			}
		});
		
		imageviewsite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				// Replaces the shared intent; the site string is used as the URI without checks,
				// so it should carry a scheme.
				i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(map.get("site").toString()));
				startActivity(i);
			}
		});
		
		imageviewmail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse("mailto:".concat(map.get("email").toString())));
				i.putExtra(Intent.EXTRA_SUBJECT, "Contact venant de AKAMAKO");
				i.putExtra(Intent.EXTRA_TEXT, "");
				startActivity(i);
			}
		});
		
		imageview3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				intent.setClass(getApplicationContext(), PrivatechatActivity.class);
				intent.putExtra("UID", map.get("uid").toString());
				intent.putExtra("type", "msg");
				intent.putExtra("vibes", "");
				intent.putExtra("text", "");
				startActivity(intent);
			}
		});
		
		imageview4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				// Without the call permission the dialer opens with the number instead
				i = new Intent(ContextCompat.checkSelfPermission(PropActivity.this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED ? Intent.ACTION_CALL : Intent.ACTION_DIAL);
				i.setData(Uri.parse("tel:".concat(map.get("phone").toString())));
				startActivity(i);
			}
		});
		
		_fab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				// The owner is offered location sharing; any other user is sent into navigation
				// toward the stored coordinates.
				if (data.getString("UID", "").equals(map.get("uid").toString())) {
					shareDialog.setTitle("Partage d'emplacement");
					shareDialog.setIcon(R.drawable.gpson);
					shareDialog.setMessage("Vous êtes sur le point de partager votre emplacement. ");
					shareDialog.setPositiveButton("Continuer", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface _dialog, int _which) {
							// Checked again because initializeLogic also runs after the permission
							// was refused. With a minimum time and distance of 0, every GPS fix
							// reaches the listener.
							if (ContextCompat.checkSelfPermission(PropActivity.this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
								gps.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, _gps_location_listener);
							}
						}
					});
					shareDialog.setNeutralButton("Annuler", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface _dialog, int _which) {
							
						}
					});
					shareDialog.create().show();
				}
				else {
					// lat and lng are set only when the profile's latitude is not "0"; in that
					// case initializeLogic hides this button.
					_openMap(lat.concat(",".concat(lng)));
				}
			}
		});
		
		// Each callback decodes the child into a map and drops it, so no data from this listener
		// reaches the screen; it is registered here and removed in onDestroy.
		_prodb_child_listener = new ChildEventListener() {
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
		prodb.addChildEventListener(_prodb_child_listener);
		
		_gps_location_listener = new LocationListener() {
			@Override
			public void onLocationChanged(Location _param1) {
				double _lat = _param1.getLatitude();
				double _lng = _param1.getLongitude();
				// Coordinates are stored as decimal strings, and only when the signed-in user owns
				// the profile; any other user only sees the blinking.
				if (data.getString("UID", "").equals(map.get("uid").toString())) {
					sharedLocation = new HashMap<>();
					sharedLocation.put("lat", String.valueOf(_lat));
					sharedLocation.put("lng", String.valueOf(_lng));
					prodb.child(data.getString("UID", "")).updateChildren(sharedLocation);
					sharedLocation.clear();
				}
				_fab.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#4caf50")));
				// Blink the button red/green while the location is being shared; each fix restarts
				// the one blink, so the earlier fix's tasks go with the earlier timer
				_timer.cancel();
				// Each fix needs a fresh timer, because the previous one has just been cancelled
				// and cannot accept new tasks.
				_timer = new Timer();
				blinkTask = new TimerTask() {
					@Override
					public void run() {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Each one-second tick turns the button red and schedules a
								// one-off task that turns it green 500 ms later. With ticks at 0,
								// 1000 and 2000 ms, the button is red at 0, green at 500, red at
								// 1000, and so on.
								blinkTask = new TimerTask() {
									@Override
									public void run() {
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												_fab.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#4caf50")));
											}
										});
									}
								};
								_timer.schedule(blinkTask, 500);
								_fab.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#f44336")));
							}
						});
					}
				};
				// The first tick runs at once, then one runs every 1000 ms until the timer is
				// cancelled by the next fix or by onDestroy.
				_timer.scheduleAtFixedRate(blinkTask, 0, 1000);
			}
			
			@Override
			public void onProviderDisabled(String _param1) {
				
			}
			
			@Override
			public void onProviderEnabled(String _param1) {
				
			}
			
			@Override
			public void onStatusChanged(String _param1, int _param2, Bundle _param3) {
				
			}
		};
	}
	
	private void initializeLogic() {
		rated = 0;
		// Wraps the three photos in rounded white cards with a corner radius of 21, no margin and
		// no elevation.
		_addCardView(imageview6, 0, 21, 0, 0, true, "#ffffff");
		_addCardView(imageview7, 0, 21, 0, 0, true, "#ffffff");
		_addCardView(imageview8, 0, 21, 0, 0, true, "#ffffff");
		textviewville.setTextSize(8);
		imageview11.setVisibility(View.GONE);
		// An anonymous GradientDrawable subclass whose getIns sets the corner radius and fill
		// colour and returns itself, so it can be built in one expression; here it is opaque black
		// with a radius of 21.
		linear14.setBackground(new GradientDrawable() { public GradientDrawable getIns(int a, int b) { setCornerRadius(a); setColor(b); return this; } }.getIns(21, 0xFF000000));
		ratingbar1.setNumStars(5);
		linear5.setVisibility(View.GONE);
		linear6.setVisibility(View.GONE);
		linear14.setVisibility(View.GONE);
		edittextcomment.setVisibility(View.GONE);
		textview5.setBackground(new GradientDrawable() { public GradientDrawable getIns(int a, int b, int c, int d) { setCornerRadius(a); setStroke(b, c); setColor(d); return this; } }.getIns(12, 2, 0xFFBDBDBD, 0xFF000000));
		// The whole profile arrives as a JSON object in the "data" extra; values are kept as
		// Object and read later through toString().
		map = new Gson().fromJson(getIntent().getStringExtra("data"), new TypeToken<HashMap<String, Object>>(){}.getType());
		
		// Latitude "0" means no position is stored, so the navigation and share button is hidden.
		if (map.get("lat").toString().equals("0")) {
			_fab.hide();
		}
		else {
			lat = map.get("lat").toString();
			lng = map.get("lng").toString();
			_fab.show();
		}
		// With no "verify" key the badge stays hidden, as set earlier in this method.
		if (map.containsKey("verify")) {
			if (map.get("verify").toString().equals("1")) {
				imageview11.setVisibility(View.VISIBLE);
			}
			else {
				imageview11.setVisibility(View.GONE);
			}
		}
		if (map.containsKey("ville")) {
			textviewville.setText(map.get("ville").toString());
		}
		star = map.get("star").toString();
		if (map.containsKey("comment")) {
			comment = map.get("comment").toString();
			textviewcoms.setText(map.get("comment").toString());
		}
		// textview1 and textview2 both start at the stored score; button1 later compares them to
		// tell whether the user rated.
		textview1.setText(star);
		if (!map.get("site").toString().equals("")) {
			linear5.setVisibility(View.VISIBLE);
		}
		if (!map.get("email").toString().equals("")) {
			linear6.setVisibility(View.VISIBLE);
		}
		Glide.with(getApplicationContext()).load(Uri.parse(map.get("pdp").toString())).into(circleimageview1);
		Glide.with(getApplicationContext()).load(Uri.parse(map.get("porte1").toString())).into(imageview8);
		Glide.with(getApplicationContext()).load(Uri.parse(map.get("porte2").toString())).into(imageview7);
		Glide.with(getApplicationContext()).load(Uri.parse(map.get("porte3").toString())).into(imageview6);
		adr = map.get("site").toString();
		mail = map.get("email").toString();
		phone = map.get("phone").toString();
		nom.setText(map.get("nom").toString());
		type.setText(map.get("type").toString());
		details.setText(map.get("details").toString());
		adresse.setText(map.get("adresse").toString());
		textview2.setText(map.get("star").toString());
		// The score is truncated before matching, so "3.7" gives 3 and shows star3. Scores below 1
		// or at 6 and above match no branch and leave the image as it is.
		if (String.valueOf((long)(Double.parseDouble(map.get("star").toString()))).equals("1")) {
			imageview9.setImageResource(R.drawable.star1);
		}
		if (String.valueOf((long)(Double.parseDouble(map.get("star").toString()))).equals("2")) {
			imageview9.setImageResource(R.drawable.star2);
		}
		if (String.valueOf((long)(Double.parseDouble(map.get("star").toString()))).equals("3")) {
			imageview9.setImageResource(R.drawable.star3);
		}
		if (String.valueOf((long)(Double.parseDouble(map.get("star").toString()))).equals("4")) {
			imageview9.setImageResource(R.drawable.star4);
		}
		if (String.valueOf((long)(Double.parseDouble(map.get("star").toString()))).equals("5")) {
			imageview9.setImageResource(R.drawable.star5);
		}
		// Same one-expression drawable pattern: the comment box is dark grey and the address,
		// details and comment texts are light grey, all with a radius of 12.
		edittextcomment.setBackground(new GradientDrawable() { public GradientDrawable getIns(int a, int b) { setCornerRadius(a); setColor(b); return this; } }.getIns(12, 0xFF212121));
		adresse.setBackground(new GradientDrawable() { public GradientDrawable getIns(int a, int b) { setCornerRadius(a); setColor(b); return this; } }.getIns(12, 0xFFEEEEEE));
		details.setBackground(new GradientDrawable() { public GradientDrawable getIns(int a, int b) { setCornerRadius(a); setColor(b); return this; } }.getIns(12, 0xFFEEEEEE));
		textviewcoms.setBackground(new GradientDrawable() { public GradientDrawable getIns(int a, int b) { setCornerRadius(a); setColor(b); return this; } }.getIns(12, 0xFFEEEEEE));
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops GPS updates first, so no new fix can start another blink after the timer is
		// cancelled.
		gps.removeUpdates(_gps_location_listener);
		// A blink step already posted still schedules its half step, so it gets an empty timer
		_timer.cancel();
		_timer = new Timer();
		// Detaches the listener added in initialize so prodb stops delivering children to this
		// screen.
		prodb.removeEventListener(_prodb_child_listener);
	}
	
	@Override
	protected void onActivityResult(int _requestCode, int _resultCode, Intent _data) {
		super.onActivityResult(_requestCode, _resultCode, _data);
	}
	@Override
	public void onBackPressed() {
		// super is not called, so this activity is not finished here; HomeActivity is started on
		// top of it.
		i.setClass(getApplicationContext(), HomeActivity.class);
		startActivity(i);
	}
	
	// Wraps the view in a CardView placed inside its LinearLayout parent
	public void _addCardView (final View _v, final double _secondMarginValue, final double _cornerRadiusValue, final double _cardElevationValue, final double _cardMaxElevationValue, final boolean _cardPreventCornerOverlapValue, final String _setCardBackgroundColor) {
		CardView mCard = new CardView(this);
		
		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(-1, -1);
		// The same margin is applied to all four sides; the card fills its parent, since -1 is
		// MATCH_PARENT.
		llp.setMargins((int)_secondMarginValue, (int)_secondMarginValue, (int)_secondMarginValue, (int)_secondMarginValue);
		mCard.setLayoutParams(llp);
		mCard.setCardBackgroundColor(Color.parseColor(_setCardBackgroundColor));
		mCard.setRadius((float)_cornerRadiusValue);
		mCard.setCardElevation((float)_cardElevationValue);
		mCard.setMaxCardElevation((float)_cardMaxElevationValue);
		mCard.setPreventCornerOverlap(_cardPreventCornerOverlapValue);
		// Only a LinearLayout parent is handled; for any other parent the card is dropped and the
		// view stays where it was.
		if (_v.getParent() instanceof LinearLayout) {
			ViewGroup _group = (ViewGroup) _v.getParent();
			_group.removeView(_v);
			// removeAllViews also drops any siblings of the view, so the parent ends up holding
			// only the card with the view inside it.
			_group.removeAllViews();
			_group.addView(mCard);
			mCard.addView(_v);
		}
	}
	
	
	public void _openMap (final String _latlng) {
		// Example: "48.85,2.35" becomes "google.navigation:q=48.85,2.35&mode=d".
		navigation = "google.navigation:q=".concat(_latlng.concat("&mode=d"));
		Uri gmmIntentUri = Uri.parse(navigation);
		Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
		// The intent is tied to the Google Maps app; if that app is not installed, startActivity
		// throws ActivityNotFoundException.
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
		return random.nextInt(_max - _min + 1) + _min;
	}
	
	@Deprecated
	public ArrayList<Double> getCheckedItemPositionsToArray(ListView _list) {
		ArrayList<Double> _result = new ArrayList<Double>();
		SparseBooleanArray _arr = _list.getCheckedItemPositions();
		// Only positions whose checked flag is true are returned, as doubles in the order the
		// sparse array holds them.
		for (int _iIdx = 0; _iIdx < _arr.size(); _iIdx++) {
			if (_arr.valueAt(_iIdx))
			_result.add((double)_arr.keyAt(_iIdx));
		}
		return _result;
	}
	
	@Deprecated
	public float getDip(int _input) {
		// Converts a value in dp to pixels using the display density; on a density of 2.0, 10 dp
		// gives 20.0.
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, _input, getResources().getDisplayMetrics());
	}
	
	@Deprecated
	public int getDisplayWidthPixels() {
		return getResources().getDisplayMetrics().widthPixels;
	}
	
	@Deprecated
	public int getDisplayHeightPixels() {
		return getResources().getDisplayMetrics().heightPixels;
	}
	
}
